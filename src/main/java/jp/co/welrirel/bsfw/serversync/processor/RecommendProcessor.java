/*
 * Turns one parsed recommend document into a pending row in the downloads table. The parse
 * callbacks onStartTag and onEndTag require a single recommend element that holds content one
 * level deeper. validateAttribute screens each attribute and records the category, control and
 * network codes. process reads the attribute values from the recommendValues and contentValues
 * maps, which resetValues registers under their tag names in elementAttributes. process rejects a
 * not_after that is not in the future. addDownloadList then checks the required fields, builds the
 * row, and inserts it only when the content id is found in neither the contents provider nor the
 * downloads provider.
 */
package jp.co.welrirel.bsfw.serversync.processor;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteFullException;
import android.net.Uri;
import android.webkit.URLUtil;

import java.text.ParseException;
import java.text.ParsePosition;
import java.util.Date;
import java.util.HashMap;

import jp.co.welrirel.bsfw.cmc.provider.ContentsTable;
import jp.co.welrirel.bsfw.cmc.provider.ProviderHelper;
import jp.co.welrirel.bsfw.serversync.DbValueUtils;
import jp.co.welrirel.bsfw.serversync.DownloadCallbackList;
import jp.co.welrirel.bsfw.serversync.ServerConfig;
import jp.co.welrirel.bsfw.serversync.provider.DownloadsTable;
import jp.co.welrirel.bsfw.serversync.provider.ScProviderContract;
import jp.co.welrirel.bsfw.utils.ErrorReportLogger;

import org.xmlpull.v1.XmlPullParser;

public class RecommendProcessor extends XmlProcessor {
    private static final String LOG_TAG = "SCRecommendProcessor";

    private static final String TAG_RECOMMEND = "recommend";
    /**
     * Holds the same string as TAG_RECOMMEND, so the not_after branch of validateAttribute applies
     * to the recommend element itself.
     */
    private static final String TAG_ALT_RECOMMEND = "recommend";
    private static final String TAG_CONTENT = "content";

    /**
     * not_after belongs to the recommend element and the other names to the content element. The
     * same strings are the keys of recommendValues and contentValues.
     */
    public static final String KEY_NOT_AFTER = "not_after";
    public static final String KEY_CONTENT_ID = "content_id";
    public static final String KEY_CONTENT_CATEGORY = "content_category";
    public static final String KEY_TICKET_URL = "ticket_url";
    public static final String KEY_THUMBNAIL_URL = "thumbnail_url";
    public static final String KEY_THUMBNAIL2_URL = "thumbnail2_url";
    public static final String KEY_BOOKINFO_URL = "bookinfo_url";
    public static final String KEY_CONTROL = "control";
    public static final String KEY_ALT = "alt";
    public static final String KEY_CHECKSUM = "checksum";
    public static final String KEY_NETWORK = "network";
    public static final String KEY_ACK_URL = "ack_url";
    public static final String KEY_CONTENT_URL = "content_url";
    public static final String KEY_FONT_ID = "font_id";
    public static final String KEY_FONT_URL = "font_url";
    public static final String KEY_SCORE = "score";

    /**
     * Same value as KEY_CONTENT_CATEGORY. validateAttribute and addDownloadList both map the
     * category strings to these codes: book 1, mgzn 2, papr 3.
     */
    public static final String KEY_CATEGORY_TAG = "content_category";
    public static final String VALUE_BOOK = "book";
    public static final String VALUE_MAGAZINE = "mgzn";
    public static final String VALUE_PAPER = "papr";
    public static final int CATEGORY_BOOK_ID = 1;
    public static final int CATEGORY_MAGAZINE_ID = 2;
    public static final int CATEGORY_PAPER_ID = 3;

    /**
     * controlType keeps these codes, but addDownloadList compares the raw control string against
     * VALUE_ENTITY_TAG and VALUE_REFERENCE_TAG instead.
     */
    public static final String VALUE_ENTITY_TAG = "entity";
    public static final String VALUE_REFERENCE_TAG = "reference";
    public static final int CONTROL_ENTITY = 1;
    public static final int CONTROL_REFERENCE = 2;

    /**
     * getNetworkType reports NETWORK_ANY (1) or NETWORK_LAN (2). The downloads row stores 0 and 1
     * for the same strings instead.
     */
    public static final String NETWORK_VALUE_ANY = "any";
    public static final String NETWORK_VALUE_LAN = "lan";
    public static final int NETWORK_ANY = 1;
    public static final int NETWORK_LAN = 2;

    /**
     * Set while the recommend element is open. onStartTag throws on a second recommend start while
     * it is set, and onEndTag throws on a recommend end while it is clear.
     */
    private boolean inRecommend;
    /**
     * Keyed by the KEY_ constants. resetValues seeds every key with null, so an attribute that
     * never appeared reads back as null in process.
     */
    private HashMap recommendValues = new HashMap();
    private HashMap contentValues = new HashMap();
    
    /**
     * Each stays -1 until validateAttribute accepts the matching content attribute. Neither reset
     * nor resetValues sets them back.
     */
    private int categoryType = -1;
    private int controlType = -1;
    private int networkType = -1;

    /**
     * Maps a tag name to that tag's attribute map. It holds the very map objects that process
     * reads, so values put through getElementAttributes are the ones that get stored.
     */
    private HashMap elementAttributes = new HashMap();

    /***
     * Get value from content element.
     * @param key key
     * @return value value(String)
     */
    public String getContentValue(String key) {
        // Returns null both for an unknown key and for a known attribute that was not set.
        return (String) contentValues.get(key);
    }
    /**
     * Passes both attribute maps to the base class clearValues. elementAttributes still refers to
     * the same two map objects afterwards.
     */
    @Override
    public void reset() {
        clearValues( recommendValues );
        clearValues( contentValues );
    }
    /**
     * Returns false without touching the database when not_after is missing, unparsable, or not
     * later than now. Otherwise it returns what addDownloadList reports. Only the context's
     * ContentResolver is used, and listener is ignored.
     */
    @Override
    public boolean process(Context context, DownloadCallbackList listener) {

        boolean bReturn = false;

        // notAfter is past date.
        if ( false == isFutureDate( (String) recommendValues.get(KEY_NOT_AFTER) ) ) {
            ErrorReportLogger.logVerbose( LOG_TAG, "notAfter is past." );
            return false;
        }

        // store recommend info to database.
        if ( true == 
        addDownloadList( 
        context.getContentResolver(), 
        (String) recommendValues.get(KEY_NOT_AFTER), 
        (String) contentValues.get(KEY_CONTENT_ID), 
        (String) contentValues.get(KEY_CONTENT_CATEGORY), 
        (String) contentValues.get(KEY_TICKET_URL), 
        (String) contentValues.get(KEY_THUMBNAIL_URL), 
        (String) contentValues.get(KEY_THUMBNAIL2_URL), 
        (String) contentValues.get(KEY_BOOKINFO_URL), 
        (String) contentValues.get(KEY_CONTROL), 
        (String) contentValues.get(KEY_ALT), 
        (String) contentValues.get(KEY_CHECKSUM), 
        (String) contentValues.get(KEY_NETWORK), 
        (String) contentValues.get(KEY_ACK_URL),
        (String) contentValues.get(KEY_CONTENT_URL),
        (String) contentValues.get(KEY_FONT_ID),
        (String) contentValues.get(KEY_FONT_URL)
        ) == true ) {
            // true means a row was inserted. It can also mean that upsertDownload hit a query
            // error, a null cursor, several matches or an insert exception, all of which it also
            // reports as true.
            bReturn = true;
        }

        return bReturn;
    }
    /**
     * Returns true when an attribute may be kept. On content, category, control and network must
     * be one of their known strings, and a match also sets the type field. ticket_url, ack_url and
     * font_url may be empty. thumbnail_url, thumbnail2_url, bookinfo_url and content_url must pass
     * DbValueUtils.isValidUrl. score and any unlisted name are accepted. On recommend only
     * not_after can pass. Any other tag or attribute yields false, and lineNum is unused.
     */
    @Override
    public boolean validateAttribute(String tagName, String attributeName, String attributeValue, int lineNum) {

        boolean returnValue = false;

        if ( TAG_CONTENT.equals( tagName ) == true ) {
            // Example: content_category="mgzn" sets categoryType to 2 and returns true. Any other
            // string returns false and leaves categoryType unchanged.
            if ( KEY_CATEGORY_TAG.equals( attributeName ) == true ) {
                if ( VALUE_BOOK.equals( attributeValue ) == true ) {
                    this.categoryType = CATEGORY_BOOK_ID;
                    returnValue = true;
                } else if ( VALUE_MAGAZINE.equals( attributeValue ) == true ) {
                    this.categoryType = CATEGORY_MAGAZINE_ID;
                    returnValue = true;
                } else if ( VALUE_PAPER.equals( attributeValue ) == true ) {
                    this.categoryType = CATEGORY_PAPER_ID;
                    returnValue = true;
                } else {
                    returnValue = false;
                }
            } else if ( KEY_CONTROL.equals( attributeName ) == true ) {
                if (VALUE_ENTITY_TAG.equals( attributeValue ) == true ) {
                    this.controlType = CONTROL_ENTITY;
                    returnValue = true;
                } else if ( VALUE_REFERENCE_TAG.equals( attributeValue ) == true ) {
                    this.controlType = CONTROL_REFERENCE;
                    returnValue = true;
                } else {
                    returnValue = false;
                }
            } else if ( KEY_NETWORK.equals( attributeName ) == true ) {
                if (NETWORK_VALUE_ANY.equals( attributeValue ) == true ) {
                    this.networkType = NETWORK_ANY;
                    returnValue = true;
                } else if ( NETWORK_VALUE_LAN.equals( attributeValue ) == true ) {
                    this.networkType = NETWORK_LAN;
                    returnValue = true;
                } else {
                    returnValue = false;
                }
            } else if ( KEY_TICKET_URL.equals( attributeName ) == true ) {
                // An empty ticket_url is accepted because addDownloadList writes NULL for it.
                if(DbValueUtils.isEmpty(attributeValue) == true) {
                	// special case
                	returnValue = true;
                } else if (DbValueUtils.isValidUrl( attributeValue ) == false) {
                    ErrorReportLogger.logWarn( LOG_TAG, "false == SCUtil.isValidUrl(attributeValue)" );
                } else {
                    returnValue = true;
                }
            } else if ( KEY_THUMBNAIL_URL.equals( attributeName ) == true ) {	// required attribute
                if (DbValueUtils.isValidUrl( attributeValue ) == false) {
                	// blank is invalid, not special case
            	    ErrorReportLogger.logWarn( LOG_TAG, "false == SCUtil.isValidUrl(attributeValue)" );
                } else {
                    returnValue = true;
                }
            } else if ( KEY_THUMBNAIL2_URL.equals( attributeName ) == true ) {	// required attribute
                if (DbValueUtils.isValidUrl( attributeValue ) == false) {
                	// blank is invalid, not special case
            	    ErrorReportLogger.logWarn( LOG_TAG, "false == SCUtil.isValidUrl(attributeValue)" );
                } else {
                    returnValue = true;
                }
            } else if ( KEY_BOOKINFO_URL.equals( attributeName ) == true ) {	// with http(s), required attribute
                if (DbValueUtils.isValidUrl( attributeValue ) == false) {
                	// blank is invalid, not special case
            	    ErrorReportLogger.logWarn( LOG_TAG, "false == SCUtil.isValidUrl(attributeValue)" );
                } else {
                    returnValue = true;
                }
            } else if ( KEY_ACK_URL.equals( attributeName ) == true ) {
                if(DbValueUtils.isEmpty(attributeValue) == true) {
                	// special case
                	returnValue = true;
                } else if (DbValueUtils.isValidUrl( attributeValue ) == false) {
                    ErrorReportLogger.logWarn( LOG_TAG, "false == SCUtil.isValidUrl(attributeValue)" );
                } else {
                    returnValue = true;
                }
            } else if ( KEY_CONTENT_URL.equals( attributeName ) == true ) {	// with http(s), required attribute
                if (DbValueUtils.isValidUrl( attributeValue ) == false) {
                	// blank is invalid, not special case
            	    ErrorReportLogger.logWarn( LOG_TAG, "false == SCUtil.isValidUrl(attributeValue)" );
                } else {
                    returnValue = true;
                }
            } else if ( KEY_FONT_URL.equals( attributeName ) == true ) {
                if(DbValueUtils.isEmpty(attributeValue) == true) {
                	// special case
                	returnValue = true;
                } else if (DbValueUtils.isValidUrl( attributeValue ) == false) {
                	returnValue = true;
                    ErrorReportLogger.logWarn( LOG_TAG, "false == SCUtil.isValidUrl(attributeValue)" );
                } else {
                    returnValue = true;
                }
            } else if ( KEY_SCORE.equals( attributeName ) == true ) {
                returnValue = true;
            } else {
                returnValue = true;
            }
        } else if ((TAG_ALT_RECOMMEND.equals( tagName ) == true) && (KEY_NOT_AFTER.equals( attributeName ) == true)) {
            try {
                ValueUtil.parseDate( attributeValue );
                returnValue = true;
            } catch ( ParseException e ) {
            	returnValue = false;
                e.printStackTrace();
            }
        }
        return returnValue;
    }
    /**
     * Always returns false. Its only effect is closing the recommend element, and it throws when
     * no recommend is open. All other end tags are ignored.
     */
    @Override
    protected boolean onEndTag(XmlPullParser parser) throws XmlParseException {

        boolean bReturn = false;

        if ( TAG_RECOMMEND.equals( parser.getName() ) == true ) {
            if ( inRecommend == false ) {
                throw new XmlParseException( "unexpected nested tag \"recommend\"" );
            }
            inRecommend = false;                
        } else {
            bReturn = false;
        }

        return bReturn;
    }

    @Override
    public HashMap getElementAttributes() {
        return elementAttributes;
    }

    /**
     * Accepts recommend only at relative depth 0 and content only at relative depth 1, as computed
     * by super.toRelativeDepth. Any other tag name, a second recommend, or either tag at another
     * depth throws XmlParseException. content is checked by depth alone, not against inRecommend.
     * It returns false whenever it does not throw.
     */
    @Override
    protected boolean onStartTag(XmlPullParser parser) throws XmlParseException {
        
        boolean bReturn = false;

        if ( TAG_RECOMMEND.equals( parser.getName() ) == true ) {
            if ( inRecommend == true ) {
                throw new XmlParseException( "unexpected nested tag \"recommend\"" );
            }
            // This is set before the depth check, so a recommend at the wrong depth leaves
            // inRecommend true when the exception is thrown.
            inRecommend = true;

            if ( super.toRelativeDepth( parser.getDepth() ) != 0 ) {
                ErrorReportLogger.logVerbose( LOG_TAG, "super.getRelativeDepth( parser.getDepth() ) = " + super.toRelativeDepth( parser.getDepth() ) );
                ErrorReportLogger.logVerbose( LOG_TAG, "reco.parser.getDepth() = " + parser.getDepth() );
                if ( inRecommend == false ) {
                    throw new XmlParseException( "unexpected tag \"" + TAG_CONTENT + "\" outside of \"" + TAG_RECOMMEND + "\"" );
                }
                throw new XmlParseException( "unexpected depth: \"recommend\" tag in recommend" );
            }
        } else if ( TAG_CONTENT.equals( parser.getName() ) == true ) {
            ErrorReportLogger.logVerbose( LOG_TAG, "con.parser.getDepth() = " + parser.getDepth() );
            if ( super.toRelativeDepth( parser.getDepth() ) != 1 ) {
                throw new XmlParseException( "unexpected depth: \"content\" tag in recommend" );
            }            
        } else {
            throw new XmlParseException( "unexpected tag: \"" + parser.getName() + "\" in recommend" );            
        }

        return bReturn;
    }
    @Override
    public int getType() {
        return 16;
    }

    /**
     * Registers both maps in elementAttributes under recommend and content, and puts every known
     * key back to null. The maps are reused rather than replaced, so existing references to them
     * stay current.
     */
    @Override
    public void resetValues() {        
        elementAttributes.put( TAG_RECOMMEND, recommendValues );
        recommendValues.put( KEY_NOT_AFTER, null );
        contentValues.put( KEY_CONTENT_ID, null );
        contentValues.put( KEY_CONTENT_CATEGORY, null );
        contentValues.put( KEY_TICKET_URL, null );
        contentValues.put( KEY_THUMBNAIL_URL, null );
        contentValues.put( KEY_THUMBNAIL2_URL, null );
        contentValues.put( KEY_BOOKINFO_URL, null );
        contentValues.put( KEY_CONTROL, null );
        contentValues.put( KEY_ALT, null );
        contentValues.put( KEY_CHECKSUM, null );
        contentValues.put( KEY_NETWORK, null );
        contentValues.put( KEY_ACK_URL, null );
        contentValues.put( KEY_CONTENT_URL, null );
        contentValues.put( KEY_FONT_ID, null );
        contentValues.put( KEY_FONT_URL, null );
        contentValues.put( KEY_SCORE, null );
        elementAttributes.put( TAG_CONTENT, contentValues );
    }
    /**
     * Returns the raw ISO string as read. Only addDownloadList reformats it, via formatDate.
     */
    public String getNotAfter() {
        return (String) recommendValues.get( KEY_NOT_AFTER );
    }
    public int getCategoryType() {
        return categoryType;
    }
    public int getControlType() {
        return controlType;
    }
    public int getNetworkType() {
        return networkType;
    }
    @Override
    public String getRootTag() {
        return TAG_RECOMMEND;
    }

    /**
     * Builds a downloads row field by field. It returns false at the first missing or unsupported
     * required value, before any database access. Every row needs control, not_after, content_id,
     * a category of book, mgzn or papr, a thumbnail, bookinfo_url, alt and content_url. entity
     * also needs checksum, network any or lan, and ack_url. reference needs none of those.
     * ticket_url, font_id and font_url are optional. The row is written only if isContentAbsent
     * allows it.
     */
    private boolean addDownloadList(
    ContentResolver cr, 
    String recNotAfter, 
    String contentId, 
    String contentsCategory, 
    String ticketUrl, 
    String thumbnailUrl, 
    String thumbnail2Url, 
    String bookinfoUrl, 
    String control, 
    String alt, 
    String checksum, 
    String network, 
    String ackUrl,
    String contentUrl,
    String fontId,
    String fontUrl) {

        boolean bRet = false;
        boolean executable = false;

        ContentValues cv = new ContentValues();

        // Here control only has to be non-empty. Whether it is entity or reference is decided
        // after the common fields.
        if ( true == isNotEmpty( control ) ) {
            DbValueUtils.putEscapedString( cv, DownloadsTable.CONTROL, control );
        } else {
            ErrorReportLogger.logVerbose( LOG_TAG, "addDownloadList: control = null." );
            return bRet;
        }

        if ( true == isNotEmpty( recNotAfter ) ) {
            // process already parsed this same string with the same ISO format in isFutureDate, so
            // formatDate succeeds here and the stored value is in DATE_TIME_FORMAT.
            DbValueUtils.putEscapedString( cv, DownloadsTable.REC_NOT_AFTER, formatDate( recNotAfter ) );
        } else {
            ErrorReportLogger.logVerbose( LOG_TAG, "addDownloadList: not_after = null." );
            return bRet;
        }

        if ( true == isNotEmpty( contentId ) ) {
            DbValueUtils.putEscapedString( cv, DownloadsTable.CONTENTS_ID, contentId );
        } else {
            ErrorReportLogger.logVerbose( LOG_TAG, "addDownloadList: contentsId = null." );
            return bRet;
        }

        if ( true == isNotEmpty( contentsCategory ) ) {
            // The category string is mapped again here rather than read from categoryType.
            // Example: papr stores CATEGORY 3, and any other string ends the method with false.
            if ( VALUE_BOOK.equals( contentsCategory ) ) {
                DbValueUtils.putIntValue(cv, DownloadsTable.CATEGORY, CATEGORY_BOOK_ID);
            } else if ( VALUE_MAGAZINE.equals ( contentsCategory ) ) {
                DbValueUtils.putIntValue(cv, DownloadsTable.CATEGORY, CATEGORY_MAGAZINE_ID);
            } else if ( VALUE_PAPER.equals ( contentsCategory ) ) {
                DbValueUtils.putIntValue(cv, DownloadsTable.CATEGORY, CATEGORY_PAPER_ID);
            } else {
                ErrorReportLogger.logVerbose( LOG_TAG, "addDownloadList: Not support category." );
                return bRet;
            }
        } else {
            ErrorReportLogger.logVerbose( LOG_TAG, "addDownloadList: category = null." );
            return bRet;
        }

        if ( ( true == isNotEmpty( thumbnail2Url ) ) || ( true == isValidHttpUrl( thumbnail2Url ) ) ) {
            DbValueUtils.putEscapedString( cv, DownloadsTable.THUMB_URL, thumbnail2Url );
        } else if ( ( true == isNotEmpty( thumbnailUrl ) ) || ( true == isValidHttpUrl( thumbnailUrl ) ) ) {
            DbValueUtils.putEscapedString( cv, DownloadsTable.THUMB_URL, thumbnailUrl );
        } else {
        	// if no URL, error
            ErrorReportLogger.logVerbose( LOG_TAG, "addDownloadList: thumbnailUrl and thumbnail2Url = null." );
            return bRet;
        }

        if ( ( true == isNotEmpty( bookinfoUrl ) ) || ( true == isValidHttpUrl( bookinfoUrl ) ) ) {
        	DbValueUtils.putEscapedString( cv, DownloadsTable.BOOKINFO_URL, bookinfoUrl );
        } else {
        	// if no URL, error
            ErrorReportLogger.logVerbose( LOG_TAG, "addDownloadList: bookinfoUrl = null." );
            return bRet;
        }
        
        if ( true == isNotEmpty( alt ) ) {
            DbValueUtils.putEscapedString( cv, DownloadsTable.ALT, alt );
        } else {
            ErrorReportLogger.logVerbose( LOG_TAG, "addDownloadList: alt = null." );
            return bRet;
        }

        if ( ( true == isNotEmpty( contentUrl ) ) || ( true == isValidHttpUrl( contentUrl ) ) ) {
            DbValueUtils.putEscapedString( cv, DownloadsTable.CONTENT_URL, contentUrl );
        } else {
            // content/contentUrl needed for now
            ErrorReportLogger.logVerbose( LOG_TAG, "addDownloadList: contentUrl = null." );
            return bRet;
        }

        // entity rows must carry checksum, network and ack_url. reference rows skip straight to
        // the optional fields, and any other control string ends with false.
        if ( VALUE_ENTITY_TAG.equals ( control ) ) {

            if ( true == isNotEmpty( checksum ) ) {
                DbValueUtils.putEscapedString( cv, DownloadsTable.CHECKSUM, checksum );
            } else {
                ErrorReportLogger.logVerbose( LOG_TAG, "addDownloadList: checksum = null." );
                return bRet;
            }

            if ( true == isNotEmpty( network ) ) {
                // any is stored as 0 and lan as 1, unlike the NETWORK_ANY and NETWORK_LAN codes
                // that validateAttribute uses.
                if ( NETWORK_VALUE_ANY.equals( network ) ) {
                    DbValueUtils.putIntValue(cv, DownloadsTable.NETWORK, 0);
                }
                else if ( NETWORK_VALUE_LAN.equals( network ) ) {
                    DbValueUtils.putIntValue(cv, DownloadsTable.NETWORK, 1);
                }
                else {
                    ErrorReportLogger.logVerbose( LOG_TAG, "addDownloadList: Not support category." );
                    return bRet;
                }
            } else {
                ErrorReportLogger.logVerbose( LOG_TAG, "addDownloadList: network = null." );
                return bRet;
            }

            if ( ( true == isNotEmpty( ackUrl ) ) || ( true == isValidHttpUrl( ackUrl ) ) ) {
            	DbValueUtils.putEscapedString( cv, DownloadsTable.ACK_URL, ackUrl );
            } else {
            	// if no URL, error
                ErrorReportLogger.logVerbose( LOG_TAG, "addDownloadList: ack_url = null." );
                return bRet;
            }
            
        } else if ( VALUE_REFERENCE_TAG.equals ( control ) ) {
            // no processing
        } else {
            ErrorReportLogger.logVerbose( LOG_TAG, "Not Support Control." );
            return bRet;
        }

        // Optional fields are written as explicit NULL columns rather than left out of the
        // ContentValues.
        if ( true == isNotEmpty( ticketUrl ) ) {
            DbValueUtils.putEscapedString( cv, DownloadsTable.TICKET_URL, ticketUrl );
        } else {
        	// blank allowed
            ErrorReportLogger.logVerbose( LOG_TAG, "addDownloadList: ticketUrl = null." );
            cv.putNull( DownloadsTable.TICKET_URL );
        }

        // No need to check both isNotEmpty and isValidHttpUrl,
        // as fontId is not URL
        if ( true == isNotEmpty( fontId ) ) {
            DbValueUtils.putEscapedString( cv, DownloadsTable.FONT_ID, fontId );
        } else {
        	// blank allowed
            ErrorReportLogger.logVerbose( LOG_TAG, "addDownloadList: fontId = null." );
            cv.putNull( DownloadsTable.FONT_ID );
        }

        if ( true == isNotEmpty( fontUrl ) ) {
        	DbValueUtils.putEscapedString( cv, DownloadsTable.FONT_URL, fontUrl );
        } else {
        	// blank allowed
            ErrorReportLogger.logVerbose( LOG_TAG, "addDownloadList: fontUrl = null." );
            cv.putNull( DownloadsTable.FONT_URL );
        }

        // Every recommended row starts with these fixed action, status and download-flag values.
        DbValueUtils.putIntValue(cv, DownloadsTable.ACTION, 6 );
        DbValueUtils.putIntValue(cv, DownloadsTable.STATUS, 4 );
        DbValueUtils.putIntValue(cv, DownloadsTable.DOWNLOADFLAG, 8 );
        // Insert into the downloads table only if the content is not stored yet.
        if ( true == isContentAbsent( cr, contentId ) ) {
            executable = upsertDownload( cr, contentId, cv );
        } else {
            ErrorReportLogger.logVerbose( LOG_TAG, "NOT INSERT or UPDATE KJFDownloadsTable." );
            executable = false;
        }

        return executable;
    }

    /**
     * check a value is empty or not.
     * @param str string
     * @return true: not empty false: empty
     */
    private boolean isNotEmpty( String str ) {
        // Only null and "" count as empty. Example: " " returns true.
        if ( ( str != null ) && ( !"".equals( str ) ) ) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Queries the contents provider under ProviderHelper.MW_URI/contents for this content id. It
     * returns false for an empty id or exactly one matching row. No match, more than one match, a
     * null cursor or any query exception all return true, so addDownloadList goes on to
     * upsertDownload.
     */
    private boolean isContentAbsent(ContentResolver resolver, String contentsId) {
        boolean bRet   = false;
        Cursor cur;

        if ( true == DbValueUtils.isEmpty( contentsId ) ) {
            // not insert download info.
        	ErrorReportLogger.logWarn( LOG_TAG, "KJFContentsTable.CONTENTS_ID : invalid data" );
        } else {
            String fieldList[] = { ContentsTable.CONTENTS_ID, ContentsTable.DETAILINFO };
            Uri uri = Uri.withAppendedPath( ProviderHelper.MW_URI, "contents" );
            // The id is inlined into the selection after DbValueUtils.escapeQuotes, and
            // selectionArgs is null.
            String sqlReason = "" + ContentsTable.CONTENTS_ID + "='" + DbValueUtils.escapeQuotes( contentsId ) + "'";
            try {
                cur = resolver.query( uri, fieldList, sqlReason, null, null );
            } catch ( SQLiteFullException e ) {
                ErrorReportLogger.logVerbose( LOG_TAG, "SQLiteFullException = " + e.getMessage() );
                return true;
            } catch ( Exception e ) {
                ErrorReportLogger.logError( LOG_TAG, "Exception = " + e.getMessage() );
                return true;
            }
            if( cur == null ) {
                ErrorReportLogger.logVerbose( LOG_TAG, "cur == null" );
                bRet = true;
            } else {
                int count = cur.getCount();
                // Only the row count is used. The cursor is closed before the count is examined,
                // and its columns are never read.
                cur.close();

                if ( 1 == count ) {
                    ErrorReportLogger.logVerbose( LOG_TAG, "Recommend (KJFDownloadsTable): Same contentsID exist. contentsID = " + contentsId );
                    // not insert download info.
                    bRet = false;
                } else if ( 0 == count ) {
                    // insert download info.
                    bRet = true;
                } else {
                    ErrorReportLogger.logWarn( LOG_TAG, "count != 1, count != 0" );
                    bRet = true;
                }
            }
        }
        
        return bRet;
    }

    /**
     * Runs the same single-id check against the downloads provider under
     * ScProviderContract.CONTENT_URI and inserts cv only when no row matches; it never updates an
     * existing row. It returns false for an empty id or exactly one existing row. It returns true
     * after an insert, and also when the query throws, the cursor is null, several rows match, or
     * the insert throws.
     */
    private boolean upsertDownload( ContentResolver contentsResolver, String contentsID, ContentValues cv ) {
        
        boolean result = false;
        Cursor cur_dl;
        
        if ( true == DbValueUtils.isEmpty( contentsID ) ) {
            // not insert download info.
            ErrorReportLogger.logWarn( LOG_TAG, "KJFContentsTable.CONTENTS_ID : invalid data" );
        } else {
            Uri uri_dl = Uri.withAppendedPath( ScProviderContract.CONTENT_URI, "downloads" );
            String[] fieldList = { DownloadsTable.CONTENTS_ID, DownloadsTable.ACTION };
            
        	String sqlReason = DownloadsTable.CONTENTS_ID + "='" + DbValueUtils.escapeQuotes( contentsID ) + "'";
            try {
                cur_dl = contentsResolver.query( uri_dl, fieldList, sqlReason, null, null );
            } catch ( Exception e ) {
                ErrorReportLogger.logError( LOG_TAG, "Exception = " + e.getMessage() );
                return true;
            }
            if( cur_dl == null ) {
                ErrorReportLogger.logWarn( LOG_TAG, "cur_dl == null" );
                result = true;
            } else {
                int count_dl = cur_dl.getCount();
                cur_dl.close();

                if ( 1 == count_dl ) {
                    // not insert download info.
                    ErrorReportLogger.logVerbose( LOG_TAG, "Recommend (KJFDownloadsTable): Same contentsID exist. contentsID = " + contentsID );
                    result = false;
                } else if ( 0 == count_dl ) {
                    // insert download info.
                    try {
                        // The Uri returned by insert is not checked. Reaching the next line counts
                        // as success.
                        contentsResolver.insert( uri_dl, cv );
                        result = true;
                    } catch ( Exception e ) {
                        ErrorReportLogger.logWarn( LOG_TAG, "Exception = " + e.getMessage() );
                        result = true;
                    }
                } else {
                    ErrorReportLogger.logWarn( LOG_TAG, "count_dl != 1, count_dl != 0" );
                    result = true;
                }
            }
        }
        
        return result;
    }

    /**
     * Reformat an ISO 8601 date string (GMT) into the slash date-time format (GMT).
     * @param inDate date(abstract GMT time)
     * @return formatted date, or null if it cannot be parsed
     */
    private String formatDate( String inDate ) {
        
        // Parsing with a ParsePosition reports failure as a null Date instead of a ParseException.
        // Because only a leading date is read, trailing text after a valid date still parses.
        String outStrDate = null;

        // These calls change the zone on ServerConfig's shared static formats, which isFutureDate
        // and ValueUtil.parseDate also use.
        ServerConfig.ISO_DATE_FORMAT.setTimeZone( ServerConfig.TIMEZONE_GMT );
        ServerConfig.DATE_TIME_FORMAT.setTimeZone( ServerConfig.TIMEZONE_GMT );

        if ( inDate == null ) {
            ErrorReportLogger.logVerbose( LOG_TAG, "Error: changeTimeDisplay: Date info is null." );
        } else {
            ParsePosition pp_data = new ParsePosition( 0 );
            Date date = ServerConfig.ISO_DATE_FORMAT.parse( inDate, pp_data );

            if ( date == null ) {
                ErrorReportLogger.logVerbose( LOG_TAG, "Error: changeTimeDisplay: Date format is wrong. inDate = " + inDate );
            } else {
                outStrDate = ServerConfig.DATE_TIME_FORMAT.format( date );
            }
        }

        return outStrDate;
    }
    
    /**
     * check inDate is future date or past date.
     * @param inDate date(abstract GMT time)
     * @return true: future date false: past date
     */
    private boolean isFutureDate( String inDate ) {

        // Returns true only when the date is strictly after now. A null, unparsable or equal time
        // gives false.
        boolean result = false;

        ServerConfig.ISO_DATE_FORMAT.setTimeZone( ServerConfig.TIMEZONE_GMT );

        if ( inDate == null ) {
            ErrorReportLogger.logVerbose( LOG_TAG, "inDate == null" );
        } else {
            // get current date:UTC
            Date currentDate = new Date();

            ParsePosition pp_data = new ParsePosition( 0 );
            Date keyDate = ServerConfig.ISO_DATE_FORMAT.parse( inDate, pp_data );

            if ( keyDate == null ) {
                ErrorReportLogger.logVerbose( LOG_TAG, "changeTimeDisplay: Date format is wrong. inDate = " + inDate );
            } else {
                // Example: a not_after one second in the past gives false, so process stops before
                // any database access.
                result = keyDate.after( currentDate );
            }
        }

        return result;
    }

    /**
     * check inString is valid Http(s) Url or not.
     * @param inString url string
     * @return true: http or https url false: otherwise
     */
    private boolean isValidHttpUrl( String inString ) {

    	boolean result = true;

    	// Invalid condition: not(Https or Http)
        if ( (false == URLUtil.isHttpsUrl( inString )) && (false == URLUtil.isHttpUrl( inString )) ) {
            result = false;
            ErrorReportLogger.logVerbose( LOG_TAG, "url is wrong." );
        }

        return result;
    }
}
