/*
 * Turns a parsed download-list document into database rows and a timer setting. While the
 * XmlProcessor base class walks the document, the maps from getElementAttributes collect software,
 * message and schedule values. onEndTag copies each finished message into a list, and
 * onChildParsed keeps the child processors of subscription and recommend elements. After parsing,
 * process writes the messages into the downloads table, stores the schedule time, then runs each
 * child processor; updateSoftware is a separate public entry that compares firmware versions
 * before updating one row. resetValues must fill the attribute maps with their keys before
 * parsing, and reset empties the collected lists between runs.
 */
package jp.co.welrirel.bsfw.serversync.processor;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteFullException;
import android.net.Uri;

import java.text.ParseException;
import java.text.ParsePosition;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import jp.co.welrirel.bsfw.cmc.provider.InformationTable;
import jp.co.welrirel.bsfw.cmc.provider.ProviderHelper;
import jp.co.welrirel.bsfw.serversync.DbValueUtils;
import jp.co.welrirel.bsfw.serversync.DownloadCallbackList;
import jp.co.welrirel.bsfw.serversync.ServerConfig;
import jp.co.welrirel.bsfw.serversync.provider.DownloadsTable;
import jp.co.welrirel.bsfw.serversync.provider.ScProviderContract;
import jp.co.welrirel.bsfw.serversync.timer.PeriodicalTimerProperties;
import jp.co.welrirel.bsfw.utils.ErrorReportLogger;

import org.xmlpull.v1.XmlPullParser;

/**
 * Processes the download list: software, messages, schedule, subscriptions and recommendations.
 */
public class SDDlListProcessor extends XmlProcessor {
    
    /**
     * Kind codes pick the branch in buildContentValues and checkAttributes; only software and
     * message produce ContentValues, and checkAttributes reports false for subscription and
     * recommend because their case leaves the result unset.
     */
    public static final int KIND_SOFTWARE         = 1;
    public static final int KIND_MESSAGE          = 2;
    public static final int KIND_SCHEDULE         = 3;
    public static final int KIND_SUBSCRIPTION     = 4;
    public static final int KIND_RECOMMEND        = 5;
    
    
    /**
     * Element names of the download list, matched against the parent name in validateAttribute,
     * the tag name in onEndTag and the child name in onChildParsed.
     */
    public static final String SOFTWARE        = "software";
    public static final String MESSAGE         = "message";
    public static final String SCHEDULE        = "schedule";
    public static final String SUBSCRIPTION    = "subscription";
    public static final String RECOMMEND       = "recommend";
    
    /**
     * Attribute names used as keys of the per-kind attribute maps; resetValues puts each one with
     * a null value, and the update methods read them back by the same key.
     */
    public static final String VERSION         = "version";
    public static final String DOWNLOAD_URL    = "download_url";
    public static final String RELEASE         = "release";
    public static final String MSG_ID          = "msg_id";
    public static final String TYPE            = "type";
    public static final String ISSUE_TIME      = "issue_time";
    public static final String NOT_AFTER       = "not_after";
    public static final String TITLE           = "title";
    public static final String CONTENT_URL     = "content_url";
    public static final String TIME            = "time";

    /**
     * Log tag passed to every ErrorReportLogger call in this class.
     */
    private static final String TAG = "SDDlListProcessor";

    /**
     * Set from the argument on each process call; the update methods take the session as a
     * parameter rather than reading this field.
     */
    private DownloadCallbackList session;
    
    /**
     * Keyed by the element names software, message and schedule, each value being the matching
     * attribute map below, so values placed through getElementAttributes land in the same map
     * objects the update methods read.
     */
    private HashMap/*<String, Object>*/ kindAttributes      = new HashMap/*<String, Object>*/();
    /**
     * softwareAttributes and scheduleAttributes are read directly by updateSoftware and
     * updateDBForSchedule, unlike message values, which are copied into messages at each message
     * end tag.
     */
    private HashMap/*<String, String>*/ softwareAttributes  = new HashMap/*<String, String>*/();
    /**
     * Holds only the message currently being parsed; onEndTag copies it into messages and clears
     * it for the next message element.
     */
    private HashMap/*<String, String>*/ messageAttributes   = new HashMap/*<String, String>*/();
    private HashMap/*<String, String>*/ scheduleAttributes  = new HashMap/*<String, String>*/();
    
    /**
     * Maps child element names to the codes returned by getChildTypes; filled in resetValues.
     */
    private HashMap/*<String, Integer>*/ kindCodes = new HashMap/*<String, Integer>*/();
    
    /**
     * Child processors collected by onChildParsed and run in list order by updateDBForSubscription
     * and updateDBForRecommend.
     */
    private ArrayList/*<XmlProcessor>*/ subscriptions   = new ArrayList/*<XmlProcessor>*/();
    private ArrayList/*<XmlProcessor>*/ recommends      = new ArrayList/*<XmlProcessor>*/();
    /**
     * Copies of messageAttributes, one per finished message element, consumed by
     * updateDBForMessage.
     */
    private ArrayList/*<HashMap<String, String>>*/ messages = new ArrayList/*<HashMap<String, String>>*/();
    
    /**
     * Builds the ContentValues for a row of the downloads table.
     * 
     * @param kind
     * @param attributes
     * @return ContentValues, or null if the kind is unsupported or a value is invalid
     */
    private ContentValues buildContentValues(int kind, HashMap/*<String, String>*/ attributes) {

        // Only the software and message kinds produce a row; any other kind, schedule included,
        // returns null, and callers treat null as a row to skip.
        ContentValues contentValues = new ContentValues();
        switch (kind) {
        case KIND_SOFTWARE:
            // The status, action and network integers are fixed per kind and written as given,
            // while the received text values go through putEscapedString.
            DbValueUtils.putIntValue(contentValues, DownloadsTable.STATUS, 3);
            DbValueUtils.putIntValue(contentValues, DownloadsTable.ACTION, 2);
            DbValueUtils.putEscapedString(contentValues, DownloadsTable.ALT, (String)attributes.get(VERSION));
            DbValueUtils.putEscapedString(contentValues, DownloadsTable.SOFTWARE_URL, (String)attributes.get(DOWNLOAD_URL));
            // The ISO release date is reformatted with changeTimeDisplay; callers run
            // checkAttributes first, which already requires this same conversion to succeed.
            DbValueUtils.putEscapedString(contentValues, DownloadsTable.RELEASE, changeTimeDisplay((String)attributes.get(RELEASE)));
            DbValueUtils.putIntValue(contentValues, DownloadsTable.NETWORK, 1);
            break;
        case KIND_MESSAGE:
            DbValueUtils.putIntValue(contentValues, DownloadsTable.STATUS, 4);
            DbValueUtils.putIntValue(contentValues, DownloadsTable.ACTION, 5);
            // The stored message id carries the msg- prefix, so msg_id 1234 becomes msg-1234, the
            // same form updateDBForMessage uses in its where clauses on DownloadsTable.MSG_ID.
            DbValueUtils.putEscapedString(contentValues, DownloadsTable.MSG_ID, makeInformationId((String)attributes.get(MSG_ID)));
            try {
                // TYPE must parse as a decimal int, so "2" stores 2; a non-numeric value such as
                // "a" makes the whole result null instead of storing a partial row.
                DbValueUtils.putIntValue(contentValues, DownloadsTable.MSG_TYPE, Integer.parseInt((String)attributes.get(TYPE)));
            } catch (NumberFormatException nfe) {
                ErrorReportLogger.logVerbose(TAG, "Error : NumberFormatException: MSG_TYPE: " + nfe.getMessage());
                return null;
            }
            DbValueUtils.putEscapedString(contentValues, DownloadsTable.MSG_ISSUE_TIME, changeTimeDisplay((String)attributes.get(ISSUE_TIME)));
            DbValueUtils.putEscapedString(contentValues, DownloadsTable.MSG_NOT_AFTER, changeTimeDisplay((String)attributes.get(NOT_AFTER)));
            DbValueUtils.putEscapedString(contentValues, DownloadsTable.ALT, (String)attributes.get(TITLE));
            DbValueUtils.putEscapedString(contentValues, DownloadsTable.CONTENT_URL, (String)attributes.get(CONTENT_URL));
            DbValueUtils.putIntValue(contentValues, DownloadsTable.NETWORK, 0);
            break;
        default:
            ErrorReportLogger.logVerbose(TAG, "not support kind.");
            return null;
        }
        
        return contentValues;
    }

    /**
     * Converts an ISO 8601 date into the slash date-time format.
     * 
     * @param inDate
     * @return the converted date, or null if it is missing or malformed
     */
    private String changeTimeDisplay(String inDate) {
        
        // Both shared formats are set to GMT on every call, before the null check, so the parse
        // and the format use one zone and the output is rendered in GMT.
        String outDate = null;
        ServerConfig.ISO_DATE_FORMAT.setTimeZone(ServerConfig.TIMEZONE_GMT);
        ServerConfig.DATE_TIME_FORMAT.setTimeZone(ServerConfig.TIMEZONE_GMT);
        if (inDate == null) {
            ErrorReportLogger.logVerbose(TAG, "changeTimeDisplay: Date info is null.");
            return outDate;
        }
        // Parsing with a ParsePosition makes parse return null on failure instead of throwing;
        // text after a valid date is ignored because the end position is not checked.
        ParsePosition pos = new ParsePosition(0);
        Date date = ServerConfig.ISO_DATE_FORMAT.parse(inDate, pos);
        if (date == null) {
            ErrorReportLogger.logVerbose(TAG, "changeTimeDisplay: Date format is wrong. inDate = " + inDate);
            return outDate;
        }
        outDate = ServerConfig.DATE_TIME_FORMAT.format(date);
        return outDate;
    }

    /**
     * Checks that the required attributes of a kind are present and valid.
     * 
     * @param kind
     * @param attributes
     * @return false if an attribute is missing or invalid
     */
    private boolean checkAttributes(int kind, HashMap/*<String, String>*/ attributes ) {
        // Starts false, so any kind whose case does not set it, such as subscription and
        // recommend, reports invalid.
        boolean checkResult = false;
        if (attributes == null) {
            ErrorReportLogger.logVerbose(TAG, "attibutes == null.");
            return checkResult;
        }

        switch (kind) {
        case KIND_SOFTWARE:
            // A date attribute counts as valid only when changeTimeDisplay can parse it, so the
            // same conversion later done in buildContentValues is known to give a value.
            if (isNotEmpty((String)attributes.get(VERSION))
                    && isNotEmpty((String)attributes.get(DOWNLOAD_URL))
                    && changeTimeDisplay((String)attributes.get(RELEASE)) != null) {
                checkResult = true;
            } else {
                ErrorReportLogger.logVerbose(TAG, "KIND_SOFTWARE: parameter is wrong.");
                checkResult = false;
            }
            break;
        case KIND_MESSAGE:
            if (isNotEmpty((String)attributes.get(MSG_ID))
                    && isNotEmpty((String)attributes.get(TYPE))
                    && isNotEmpty((String)attributes.get(TITLE))
                    && isNotEmpty((String)attributes.get(CONTENT_URL))
                    && changeTimeDisplay((String)attributes.get(ISSUE_TIME)) != null
                    && changeTimeDisplay((String)attributes.get(NOT_AFTER)) != null) {
                checkResult = true;
            } else {
                ErrorReportLogger.logVerbose(TAG, "KIND_MESSAGE: parameter is wrong.");
                checkResult = false;
            }
            break;
        case KIND_SCHEDULE:
            // Only presence is checked here; updateDBForSchedule separately requires the time to
            // parse and lie in the future.
            if (isNotEmpty((String)attributes.get(TIME))) {
                checkResult = true;
            } else {
                ErrorReportLogger.logVerbose(TAG, "KIND_SCHEDULE: parameter is wrong.");
                checkResult = false;
            }
            break;
        case KIND_SUBSCRIPTION:
        case KIND_RECOMMEND:
            break;
        default:
            ErrorReportLogger.logWarn(TAG, "not support kind.");
            checkResult = false;
        }
        return checkResult;
    }
    
    
    /**
     * Writes the received messages into the downloads table.
     * 
     * @param context Context
     * @return true on success, false otherwise
     */
    private boolean updateDBForMessage(Context context) {
        // Each message is handled on its own: a failed check or database call moves on to the next
        // message with continue, and the method still returns true after the loop.
        boolean updateResult = false;
        
        if (messages == null) {
            ErrorReportLogger.logVerbose(TAG, "messages = null.");
            return updateResult;
        }

        ContentResolver contentResolver = context.getContentResolver();
        // Message rows go to the downloads table of this module's provider, while the lookup of
        // existing messages uses the information table under ProviderHelper.MW_URI.
        Uri uri = Uri.withAppendedPath(ScProviderContract.CONTENT_URI, "downloads");

        String id_message   = null;
        String date_issue   = null;
        String date_notAfter    = null;
        
        String msgID_released = null;
        int count_message   = -1;
        
        for (Iterator/*<HashMap<String, String>>*/ itMessages = messages.iterator(); itMessages.hasNext();) {
            HashMap/*<String, String>*/ msgAttribute = (HashMap/*<String, String>*/)itMessages.next();

            if (!checkAttributes(KIND_MESSAGE, msgAttribute)) {
                ErrorReportLogger.logVerbose(TAG, "KIND_MESSAGE: checkNull == false");
                continue;
            }

            id_message = (String)msgAttribute.get(MSG_ID);
            String information_id = makeInformationId(id_message);    // msg-XXXX
            
            /* 
             * Skip messages whose notAfter date has already passed
             */
            date_notAfter = (String)msgAttribute.get(NOT_AFTER);
            // checkDate parses the raw ISO notAfter value, not the converted one, and returns
            // false when it equals or precedes the current time, so an expired message writes
            // nothing.
            if (false == checkDate(date_notAfter)) {
                ErrorReportLogger.logVerbose(TAG, "notAfter is past.");
                continue;
            }

            
            
            // Give existing information rows with the bare message id the "msg-" prefix
            Uri mInformationUri = Uri.withAppendedPath(ProviderHelper.MW_URI, "information");
            // This rename runs before the query by information_id below, so a row stored under the
            // bare id 1234 becomes msg-1234 and is then found by that query.
            String whereIds = InformationTable.COLUMN_ID + "='" + DbValueUtils.escapeQuotes(id_message) + "'";
            ContentValues values = new ContentValues();
            DbValueUtils.putStringData(values, InformationTable.COLUMN_ID, "msg-" + id_message);
            try{
                // A zero count means no row had the bare id; a database error skips this message
                // entirely, including the downloads write.
                int count = context.getContentResolver().update(mInformationUri, values, whereIds, null);
                if (count > 0) {
                    ErrorReportLogger.logVerbose(TAG, "setPrefixMessageID: msgID == " + id_message);
                }
            } catch(SQLiteFullException e){
                ErrorReportLogger.logVerbose(TAG, "SQLiteFullException = " + e.getMessage());
            	continue;
            } catch(SQLiteException e){
                ErrorReportLogger.logError(TAG, "SQLiteException = " + e.getMessage());
            	continue;
            }
            
            
            
            

            String information_column[] = { InformationTable.COLUMN_ID,
                    InformationTable.COLUMN_RELEASE_DATE };

            if (DbValueUtils.isEmpty(id_message)) {
                ErrorReportLogger.logWarn(TAG, "KJFInformationTable.INFORMATION_ID : invalid data");
                continue;
            }

            // The id is quoted with escapeQuotes because the where clause is built as text rather
            // than passed as selection arguments.
            String where = InformationTable.COLUMN_ID + "='"
                    + DbValueUtils.escapeQuotes(information_id) + "'";

            Cursor cur_message = null;

            try {
                cur_message = contentResolver.query(
                                                mInformationUri,
                                                information_column,
                                                where,
                                                null,
                                                null);
            } catch(SQLiteFullException e){
                ErrorReportLogger.logVerbose(TAG, "SQLiteFullException = " + e.getMessage());
            	continue;
            } catch (Exception e) {
            	ErrorReportLogger.logError(TAG, "Exception = " + e.getMessage());
            	continue;
            }

            if (cur_message != null) {
                // The branch depends on how many information rows carry the prefixed id: one means
                // a known message compared by date, zero means a new message, and more than one is
                // logged and skipped.
                count_message = cur_message.getCount();

                if (count_message == 1) {
                    if (cur_message.moveToFirst()) {
                        // The release date read here goes into checkDates, so it must be in the
                        // slash date-time layout DATE_TIME_FORMAT parses; otherwise checkDates
                        // returns false and this message is not written.
                        msgID_released = cur_message.getString(cur_message
                                .getColumnIndex(InformationTable.COLUMN_RELEASE_DATE));
                        
                        // issue_time is converted to the same slash layout so both sides of
                        // checkDates parse with one formatter; an issue time one hour after the
                        // stored release date passes, an equal time does not.
                        date_issue = changeTimeDisplay((String)msgAttribute.get(ISSUE_TIME));
                        
                        // Closed before the nested query because only the strings read above are
                        // needed from this cursor.
                        cur_message.close();
                        // Only store the message if it was issued after the existing release date
                        if (checkDates(date_issue, msgID_released)) {
                            String table_downloads[] = { DownloadsTable.ID };
                            where = DownloadsTable.MSG_ID + "='"
                                    + DbValueUtils.escapeQuotes(information_id) + "'";

                            Cursor cur = null;
                            try {
                                // Looks for an existing downloads row with the same prefixed
                                // message id to choose between update and insert.
                                cur = contentResolver.query(
                                                        uri,
                                                        table_downloads,
                                                        where,
                                                        null,
                                                        null);

                            } catch (Exception e) {
                                ErrorReportLogger.logError(TAG, "Exception = " + e.getMessage());
                                continue;
                            }

                            if (cur != null) {
                                int count = cur.getCount();
                                cur.close();

                                // Built only after the count is known; a non-numeric type skips
                                // the message without touching the table.
                                ContentValues updateCV = buildContentValues(
                                        KIND_MESSAGE, msgAttribute);
                                if (updateCV == null) {
                                    ErrorReportLogger.logVerbose(TAG,
                                            "Error:  getContentValues == null");
                                    continue;
                                }

                                // One matching row is overwritten, none leads to an insert, and
                                // more than one is only logged, so existing duplicates stay as
                                // they are.
                                if (count == 1) {

                                    where = DownloadsTable.MSG_ID + "='"
                                            + DbValueUtils.escapeQuotes(information_id) + "'";

                                    try {
                                        contentResolver.update(
                                                uri,
                                                updateCV,
                                                where,
                                                null);
                                    } catch (Exception e) {
                                    	ErrorReportLogger.logError(TAG, "Exception = " + e.getMessage());
                                        continue;
                                    }

                                } else if (count == 0) {

                                    try {
                                        contentResolver.insert(uri, updateCV);
                                    } catch (Exception e) {
                                    	ErrorReportLogger.logError(TAG, "Exception = " + e.getMessage());
                                        continue;
                                    }

                                } else {
                                    ErrorReportLogger.logWarn(TAG, "count = " + count);
                                }
                            } else {
                                ErrorReportLogger.logVerbose(TAG, "cur == null.");
                                continue;
                            }

                        }
                    } else {
                        ErrorReportLogger.logWarn(TAG, "false == cur_message.moveToFirst()");
                        cur_message.close();
                        continue;
                    }
                } else if (count_message == 0) {
                    // With no information row there is no release date to compare, so the message
                    // is written without the date check, using the same update-or-insert rule as
                    // the branch above.
                    cur_message.close();

                    String table_downloads[] = { DownloadsTable.ID };
                    where = DownloadsTable.MSG_ID + "='" + DbValueUtils.escapeQuotes(information_id)
                            + "'";

                    Cursor cur = null;
                    try {
                        cur = contentResolver.query(
                                                uri,
                                                table_downloads,
                                                where,
                                                null,
                                                null);

                    } catch (Exception e) {
                        ErrorReportLogger.logError(TAG, "Exception = " + e.getMessage());
                        continue;
                    }

                    if (cur != null) {
                        int count = cur.getCount();
                        cur.close();

                        ContentValues updateCV = buildContentValues(KIND_MESSAGE,
                                msgAttribute);
                        if (updateCV == null) {
                            ErrorReportLogger.logVerbose(TAG, "Error:  getContentValues == null");
                            continue;
                        }

                        if (count == 1) {

                            where = DownloadsTable.MSG_ID + "='"
                                    + DbValueUtils.escapeQuotes(information_id) + "'";

                            try {
                                contentResolver.update(uri, updateCV, where, null);
                            } catch (Exception e) {
                            	ErrorReportLogger.logError(TAG, "Exception = " + e.getMessage());
                                continue;
                            }

                        } else if (count == 0) {
                            try {
                                contentResolver.insert(uri, updateCV);
                            } catch (Exception e) {
                            	ErrorReportLogger.logError(TAG, "Exception = " + e.getMessage());
                                continue;
                            }

                        } else {
                            ErrorReportLogger.logWarn(TAG, " count = " + count);
                        }
                    } else {
                        ErrorReportLogger.logVerbose(TAG, "cur == null.");
                        continue;
                    }

                } else {
                    ErrorReportLogger.logWarn(TAG, "count_message = " + count_message);
                    cur_message.close();
                    continue;
                }
            } else {    // (cur_message == null)
                // A null cursor is only logged; the loop then goes on to the next message.
                ErrorReportLogger.logVerbose(TAG, "cur_message == null.");
            }
        }

        // True means the loop ran to its end, not that any message was stored.
        updateResult = true;
        return updateResult;
    }

    /**
     * Lets every subscription processor update the database.
     * 
     * @param context    Context
     * @param session
     * @return true on success, false otherwise
     */
    private boolean updateDBForSubscription(Context context, DownloadCallbackList session) {
        // Each child processor's result is ignored, so one failing subscription does not stop the
        // others, and the method returns true once the list has been walked.
        boolean updateResult = false;

        if (subscriptions == null) {
            ErrorReportLogger.logVerbose(TAG, " subscriptions == null");
            return updateResult;
        }

        for (Iterator it = subscriptions.iterator(); it.hasNext();) {
            XmlProcessor subscription = (XmlProcessor)it.next();

            subscription.process(context, session);
        }

        updateResult = true;
        return updateResult;
    }
    
    /**
     * Checks whether inDate lies in the future.
     * 
     * @param inDate ISO 8601 date
     * @return date > now
     */
    private boolean checkDate(String inDate) {
    	
    
    	// Only ISO_DATE_FORMAT is switched to GMT here, since this method parses the raw ISO value
    	// and never formats one.
    	boolean isAfter = false;
    	
        ServerConfig.ISO_DATE_FORMAT.setTimeZone(ServerConfig.TIMEZONE_GMT);
        
        if (inDate == null) {
            ErrorReportLogger.logVerbose(TAG, "checkDate: inDate == null");
            return false;
        }
        
        // now is taken before parsing, and Date.after is strict, so a date equal to now counts as
        // past while one a second later returns true.
        Date now = new Date();
        ParsePosition pos = new ParsePosition(0);
        Date date = ServerConfig.ISO_DATE_FORMAT.parse(inDate, pos);
        // A malformed date leaves isAfter false, so callers treat it the same as a date already
        // past.
        if (date == null) {
            ErrorReportLogger.logVerbose(TAG, "checkDate: Date format is wrong. inDate = " + inDate);
        } else {
            isAfter = date.after(now);
        }
        
        return isAfter;
    }
    
    /**
     * Checks whether date1 is later than date2.
     * 
     * @param date1 date in the slash date-time format
     * @param date2 date in the slash date-time format
     * @return true if date1 is after date2; false otherwise or if a date is missing or malformed
     */
    private boolean checkDates(String date1, String date2) {
        // Both arguments are parsed with DATE_TIME_FORMAT in GMT, the layout that
        // changeTimeDisplay produces.
        boolean result = false;
        ServerConfig.DATE_TIME_FORMAT.setTimeZone(ServerConfig.TIMEZONE_GMT);

        if (date1 == null || date2 == null) {
            ErrorReportLogger.logVerbose(TAG, "checkDates: firstDate == null || secondDate == null" );
            return result;
        }

        ParsePosition pos1 = new ParsePosition(0);
        Date d1 = ServerConfig.DATE_TIME_FORMAT.parse(date1, pos1);

        ParsePosition pos2 = new ParsePosition(0);
        Date d2 = ServerConfig.DATE_TIME_FORMAT.parse(date2, pos2);

        if (d1 == null || d2 == null) {
            ErrorReportLogger.logVerbose(TAG, "Date format is wrong.");
        } else {
            // Strictly later wins: two equal dates give false.
            result = d1.after(d2);
        }

        return result;
    }
    
    /**
     * Converts a version part to a number; "X", "Y" and "Z" stand for 10, 11 and 12.
     * 
     * @param part
     * @return the numeric value, or -1 if the part is not a number
     */
    private int parseVersionPart(String part) {
        
        // Decimal parts parse directly, so "07" gives 7; only the single letters X, Y and Z map to
        // 10, 11 and 12, so "XY" passes the regex but still ends at -1.
        int retInt = -1;
        
        try {
            retInt = Integer.parseInt(part);
        } catch (NumberFormatException e) {
            if (part.matches("^[X-Z]+$")) {
                if ("X".equals(part)) {
                    return 10;
                }
                if ("Y".equals(part)) {
                    return 11;
                }
                if ("Z".equals(part)) {
                    return 12;
                }
            }
            ErrorReportLogger.logVerbose(TAG, "NumberFormatException: " + e.getMessage());
            retInt = -1;
        }
        
        return retInt;
    }

    /**
     * Compares a part of the received version with the same part of the local version.
     * 
     * @param first     part of the received version
     * @param second    part of the local version
     * @return 0        : equal
     *         1        : first is newer
     *        -1        : second is newer or a part is invalid
     */
    private int compareVersionPart(String first, String second) {
        
        // Starts at -1, so an unparsable part on either side is reported the same as an older
        // received part and ends the comparison in isNewerVersion.
        int result = -1;
        
        ErrorReportLogger.logVerbose(TAG, "first = " + first);
        ErrorReportLogger.logVerbose(TAG, "second = " + second);
        
        int part_new = parseVersionPart(first);
        int part_old = parseVersionPart(second);
        
        // For "1X" against "12", "1X" is neither a number nor a lone letter, so the result is -1
        // even though the local part is valid.
        if (part_new == -1 || part_old == -1) {
            return result;
        }
        
        // The comparison uses the numeric values, so "X" (10) beats "9" and "07" equals "7".
        if (part_old == part_new) {
            result = 0;
        } else if (part_old > part_new) {
            ErrorReportLogger.logVerbose(TAG,"Second is new");
        } else if (part_old < part_new) {
            result = 1;
        } else {
            ErrorReportLogger.logVerbose(TAG,"unknown....");
        }
        
        return result;
    }
    
    /**
     * Stores the received schedule time as the server timer setting.
     * 
     * @param context Context
     * @return true on success, false otherwise
     */
    private boolean updateDBForSchedule(Context context) {
        // The schedule time is stored in its received ISO text, not converted, and only when it
        // parses and lies in the future; a past or equal time leaves the timer setting unchanged.
        boolean updateResult = false;
        
        if (!checkAttributes(KIND_SCHEDULE, scheduleAttributes)) {
            ErrorReportLogger.logVerbose(TAG, "KIND_SCHEDULE: checkNull == false");
            return updateResult;
        }
        
        String schedule_time = (String)scheduleAttributes.get(TIME);
        if (schedule_time == null) {
            ErrorReportLogger.logVerbose(TAG, "Schedule_time == null.");
            return updateResult;
        }
        
        if (!checkDate(schedule_time)) {
            ErrorReportLogger.logVerbose(TAG, "Schedule_time is past.");
            return updateResult;
        }
        
        // A false return from the setter counts as failure of the whole method.
        if (!PeriodicalTimerProperties.setServerTimeText(context, schedule_time)) {
            ErrorReportLogger.logVerbose(TAG, "Fail: PeriodicalTimerProperties.putServerTimerSetting");
            return updateResult;
        }
        
        ErrorReportLogger.logVerbose(TAG, "SCHEDULE_TIME = " + (String)scheduleAttributes.get(TIME));

        updateResult = true;
        return updateResult;
    }

    /**
     * Lets every recommend processor update the database.
     * 
     * @param context    Context
     * @param session
     * @return true on success, false otherwise
     */
    private boolean updateDBForRecommend(Context context, DownloadCallbackList session) {
        // Unlike the subscription loop, a false result from a child is logged, but the loop still
        // goes on and the method returns true.
        boolean updateResult = false;
        
        if (recommends == null) {
            ErrorReportLogger.logVerbose(TAG, " recommends == null");
            return updateResult;
        }
        
        for (Iterator it = recommends.iterator(); it.hasNext();) {
            XmlProcessor recommend = (XmlProcessor)it.next();

            if (!recommend.process(context, session)) {
                ErrorReportLogger.logVerbose(TAG, "false == updateDB.");
            }
        }
        
        updateResult = true;
        return updateResult;
    }

    /**
     * Adds the msg- prefix used as the id in both the information table and DownloadsTable.MSG_ID;
     * a null msgId gives the text msg-null through string concatenation.
     */
    private String makeInformationId(String msgId) {

        return "msg-" + msgId;
    }
    
    /**
     * Checks that an attribute is neither null nor empty.
     * 
     * @param attribute 
     * @return true if the attribute has a value
     */
    private boolean isNotEmpty(String attribute) {
        // Whitespace counts as a value, so " " returns true.
        if (attribute != null && !"".equals(attribute)) {
            return true;
        } else {
            return false;
        }
    }
    
    @Override
    public void reset() {
        // The subscription, recommend and messages lists are cleared as well, so each parse of the
        // same instance starts empty.
        subscriptions.clear();
        recommends.clear();
        messages.clear();
        // clearValues comes from the base class; the maps stay the same objects, so kindAttributes
        // keeps pointing at them after a reset.
        clearValues(softwareAttributes);
        clearValues(messageAttributes);
        clearValues(scheduleAttributes);
    }

    /**
     * Writes a newer received software version into the downloads table.
     * 
     * @param context    Context
     * @return true on success, false otherwise
     */
    public boolean updateSoftware(Context context) {
        // process does not call this method, so the software part of a parsed list takes effect
        // only when a caller invokes it after parsing.
        boolean updateResult = false;
        if (!checkAttributes(KIND_SOFTWARE, softwareAttributes)) {
            ErrorReportLogger.logVerbose(TAG, "KIND_SOFTWARE: checkNull == false");
            return updateResult;
        }
        
        ContentResolver contentResolver = context.getContentResolver();
        
        String versionReceived  = (String)softwareAttributes.get(VERSION);

        // The local firmware version comes from ServerConfig; a null value stops here, before
        // isNewerVersion would read its characters.
        String versionOld       = ServerConfig.getFirmwareVersion();
        ErrorReportLogger.logVerbose(TAG, "Received version = " + versionReceived);
        ErrorReportLogger.logVerbose(TAG, "Local version = " + versionOld);
        
        if (versionOld == null) {
            ErrorReportLogger.logVerbose(TAG, "Local Software version == null");
            return updateResult;
        }
        
        if (!isNewerVersion(versionReceived, versionOld)) {
            ErrorReportLogger.logVerbose(TAG, "Received Version is old");
            return updateResult;
        }
        

        Uri uri = Uri.withAppendedPath(ScProviderContract.CONTENT_URI, "downloads");
        // Only the row whose ID is 0 is updated and there is no insert, so a missing row gives
        // count 0 and the method returns false.
        String where = DownloadsTable.ID + "='0'";
        
        ContentValues updateCV = buildContentValues(KIND_SOFTWARE, softwareAttributes);
        if (updateCV == null) {
            ErrorReportLogger.logVerbose(TAG, "Error:  getContentValues == null");
            return updateResult;
        }
        
        try {
            int count = contentResolver.update(uri, updateCV, where, null);
            if (count == 1) {
                updateResult = true;
            } else {
                ErrorReportLogger.logWarn(TAG, "ID_SOFTWARE count != 1");
            }
        } catch (Exception e) {
        	ErrorReportLogger.logError(TAG, "Exception = " + e.getMessage());
            return updateResult;
        }
        
        return updateResult;
    }
    

    /**
     * Updates the database with the parsed messages, schedule, subscriptions and recommendations.
     * 
     * @param context    Context
     * @param session
     * @return always true
     */
    @Override
    public boolean process(Context context, DownloadCallbackList session) {

        // The steps run in a fixed order, messages, schedule, subscriptions, then recommendations,
        // and a failing step is only logged, so later steps still run.
        this.session = session;

        if (!updateDBForMessage(context)) {
            ErrorReportLogger.logVerbose(TAG, "not run updateDBForMessage.");
        }

        if (!updateDBForSchedule(context)) {
            ErrorReportLogger.logVerbose(TAG, "not run updateDBForSchedule.");
        }

        if (!updateDBForSubscription(context, session)) {
            ErrorReportLogger.logVerbose(TAG, "not run updateDBForSubscription.");
        }

        if (!updateDBForRecommend(context, session)) {
            ErrorReportLogger.logVerbose(TAG, "not run updateDBForRecommend.");
        }
        // Always true, so callers cannot tell from the result whether any step failed.
        return true;
    }
    
    /**
     * Checks whether the received version is newer than the local one.
     * Characters 0-1 are the lot number, followed by the parts 2-3, 4, 5-6 and 7.
     * 
     * @param recVersion
     * @param localVersion
     * @return true if recVersion is newer, false otherwise
     */
    public boolean isNewerVersion(String recVersion, String localVersion) {
        
        // Both versions need at least eight characters because the substrings reach index 8; a
        // shorter string makes substring throw StringIndexOutOfBoundsException.
        boolean result = false;
        
        if (recVersion == null || localVersion == null) {
            ErrorReportLogger.logVerbose(TAG, "recVersion == null || localVersion == null");
            return result;
        }
        
        if (localVersion.equals(recVersion)) {
            ErrorReportLogger.logVerbose(TAG,"Software version is same. version = " + localVersion);
            return result;
        }
        
        // A different lot number, the first two characters, ends the check with false, so a
        // version from another lot is never newer.
        String lotNumberRec = recVersion.substring(0, 2);
        String lotNumberLocal = localVersion.substring(0, 2);
        if (!lotNumberLocal.equals(lotNumberRec)) {
            ErrorReportLogger.logVerbose(TAG,"Lot number is wrong.");
            return result;
        }
        
        String major_old    = null;
        String major_new    = null;
        String minor1_old   = null;
        String minor1_new   = null;
        String minor2_old   = null;
        String minor2_new   = null;
        String revision_old = null;
        String revision_new = null;
        
        // Parts are compared from most to least significant and the first unequal part decides:
        // local AB012034 against received AB012104 matches lot AB, 01 equals 01, 2 equals 2, then
        // 10 beats 03, giving true without reading the revision.
        major_new   = recVersion.substring(2, 4);
        major_old   = localVersion.substring(2, 4);
        int result_major = compareVersionPart(major_new, major_old);
        if (result_major < 0) {
            return result;
        } else if (result_major > 0) {
            result = true;
            return result;
        }

        // Minor1 is a single character, so letter values apply: received X against local 9
        // compares 10 with 9 and returns true.
        minor1_new  = recVersion.substring(4, 5);
        minor1_old  = localVersion.substring(4, 5);
        
        int result_minor1 = compareVersionPart(minor1_new, minor1_old);
        if (result_minor1 < 0) {
            return result;
        } else if (result_minor1 > 0) {
            result = true;
            return result;
        }
        
        minor2_new  = recVersion.substring(5, 7);
        minor2_old  = localVersion.substring(5, 7);
        
        int result_minor2 = compareVersionPart(minor2_new, minor2_old);
        if (result_minor2 < 0) {
            return result;
        } else if (result_minor2 > 0) {
            result = true;
            return result;
        }
        
        // If all four parts are equal but the strings differ, for instance after index 8, result
        // stays false.
        revision_new    = recVersion.substring(7, 8);
        revision_old    = localVersion.substring(7, 8);

        int result_revision = compareVersionPart(revision_new, revision_old);
        if (result_revision < 0) {
            return result;
        } else if (result_revision > 0) {
            result = true;
        }
        
        return result;
    }
    
    @Override
    public boolean validateAttribute(String parent, String attribute, String attributeValue, int depth)
    {
        // Only attributes with a format rule can fail: the URLs must pass isValidUrl and the dates
        // must parse with ValueUtil.parseDate; everything else ends in the final else and returns
        // true.
        boolean result = false;
        
        // version is excluded from the software checks, so it reaches the final else and is
        // accepted as is.
        if (SOFTWARE.equals(parent) && !VERSION.equals(attribute)){
            if (DOWNLOAD_URL.equals(attribute)){
                if (!DbValueUtils.isValidUrl(attributeValue)) {
                    ErrorReportLogger.logWarn(TAG, "false == SCUtil.isValidUrl(attributeValue)");
                    return result;
                }

                return true;
            }
            if (RELEASE.equals(attribute)){

                try {
                    ValueUtil.parseDate(attributeValue);
                    return true;
                } catch (ParseException e) {
                    e.printStackTrace();
                    return result;
                }
            }
        }//software
        // msg_id and type skip the message checks; title returns true without a check, so an empty
        // title passes here and is rejected later by checkAttributes.
        if (MESSAGE.equals(parent) && !MSG_ID.equals(attribute) && !TYPE.equals(attribute)){

            if (ISSUE_TIME.equals(attribute)){
                try {
                    ValueUtil.parseDate(attributeValue);
                    return true;
                } catch (ParseException e) {
                    e.printStackTrace();
                    return result;
                }
            }
            if (NOT_AFTER.equals(attribute)){
                try {
                    ValueUtil.parseDate(attributeValue);
                    return true;
                } catch (ParseException e) {
                    e.printStackTrace();
                    return result;
                }
            }
            if (TITLE.equals(attribute)){

                return true;
            }
            if (CONTENT_URL.equals(attribute)){
                if (!DbValueUtils.isValidUrl(attributeValue)) {
                    ErrorReportLogger.logWarn(TAG, "false == SCUtil.isValidUrl(attributeValue)");
                    return result;
                }

                return true;
            }
        } //message
        // Reached by any attribute not returned above: parent schedule, attribute time with a
        // value parseDate rejects gives false, while parent subscription with any attribute gives
        // true.
        if (SCHEDULE.equals(parent) && TIME.equals(attribute)){
            try {
                ValueUtil.parseDate(attributeValue);
                result = true;
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        else {
            result = true;
        }
        return result;
    }

    @Override
    public boolean onChildParsed(String name, XmlProcessor child) {
        
        // A null name or child is only logged and handling continues with the checks below.
        if (name == null || child == null) {
            ErrorReportLogger.logVerbose(TAG, "Parameter(childElement or processor) == null.");
        }
        
        // Children are kept in arrival order under their element name; names other than
        // subscription and recommend are not kept.
        if (SUBSCRIPTION.equals(name)) {
            subscriptions.add(child);
        } else if (RECOMMEND.equals(name)) {
            recommends.add(child);
        }
        
        // Returns false whatever name was passed.
        return false;
    }

    @Override
    protected boolean onEndTag(XmlPullParser parser) throws XmlParseException {
        // Only the end of a message element is handled here; every end tag, message included, is
        // still passed on to the base class.
        if (MESSAGE.equals(parser.getName())){

            // Keep a copy of the finished message, then clear the attributes for the next one
            messages.add(((HashMap)messageAttributes.clone()));
            
            // HashMap.clone is shallow, but the values are strings, so the copy in messages keeps
            // its values when the shared map is cleared.
            clearValues(messageAttributes);
        }
        return super.onEndTag(parser);
    }

    @Override
    public HashMap getElementAttributes() {
        // Returns the live map rather than a copy, so values written into its nested maps land
        // directly in the attribute fields.
        return kindAttributes;
    }
    
    @Override
    public int getType() {
        return 1;
    }
    
    @Override
    public void resetValues() {
        // Every expected key is put with a null value, so an attribute missing from the document
        // reads as null and checkAttributes rejects it; the nested maps are then registered under
        // their element names.
        ErrorReportLogger.logVerbose(TAG, "initializeAttributes");
        
        softwareAttributes.put(VERSION, null);
        softwareAttributes.put(DOWNLOAD_URL, null);
        softwareAttributes.put(RELEASE, null);
        messageAttributes.put(MSG_ID, null);
        messageAttributes.put(TYPE, null);
        messageAttributes.put(ISSUE_TIME, null);
        messageAttributes.put(NOT_AFTER, null);
        messageAttributes.put(TITLE, null);
        messageAttributes.put(CONTENT_URL, null);
        scheduleAttributes.put(TIME, null);
        
        kindAttributes.put("software", softwareAttributes);
        kindAttributes.put("message", messageAttributes);
        kindAttributes.put("schedule", scheduleAttributes);

        // The child codes are registered here as well, so getChildTypes returns an empty map until
        // resetValues has been called.
        kindCodes.put("subscription", 2);
        kindCodes.put("recommend", 16);
    }

    @Override
    public HashMap/*<String, Integer>*/ getChildTypes() {
        return kindCodes;
    }
}
