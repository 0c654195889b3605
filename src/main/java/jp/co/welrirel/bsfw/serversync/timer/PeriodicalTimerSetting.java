package jp.co.welrirel.bsfw.serversync.timer;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import jp.co.welrirel.bsfw.utils.ErrorReportLogger;

/**
 * 定期ダウンロードタイマーの中身をセットするために、contentproviderに
 * 書き込むためのクラス
 */
public class PeriodicalTimerSetting extends ContentProvider {

    /*
     * Log Tag 識別用タグ
     */
    private static final String LogTag = "PeriodicalTimerSetting";

    /**
     * Configuration content URI
     * contentproviderの名前
     */
    public static final Uri CONTENT_URI = Uri
            .parse("content://jp.co.welrirel.bsfw.periodical.timer");

    /**
     * 自動ダウンロードの情報を保持するテーブル名。
     */
    public static final String TABLE_NAME_AUTO = "auto";

    /**
     * サーバ指定タイマーテーブル名。
     */
    public static final String TABLE_NAME_SERVER = "server";

    /**
     * ユーザ指定タイマーテーブル名。
     */
    public static final String TABLE_NAME_USER = "user";

    /**
     * 定期ダウンロードの成功履歴情報を保持するテーブル名。
     */
    public static final String TABLE_NAME_SUCCESS = "success";

    /**
     * 定期ダウンロードの失敗履歴情報を保持するテーブル名。
     */
    public static final String TABLE_NAME_FAILURE = "failue";

    /**
     * 上記のタイムを格納するカラム
     */
    public static final String COL_NAME_TIME = "time";

    /**
     * @see android.content.ContentProvider#delete(android.net.Uri,
     *      java.lang.String, java.lang.String[])
     *      指定したタイマーの設定を消す。
     * @param uri
     *            テーブル名、エントリ名を指定する URI。
     * @param aWhere
     *            ここでは意味がない。
     * @param aSelectArgs
     *            ここでは意味がない。
     * @return uriの情報をもとに処理した結果を返す。 成功時は1
     */
    @Override
    public int delete(Uri uri, String aWhere, String[] aSelectArgs) {

        // A URI of the form …/user/2 gives table "user" and id 2. Both segments are required;
        // otherwise 0 is returned.
        String table;
        int id;

        // check the specified uri
        if (uri != null && uri.getPathSegments() != null) {
            // The first path segment names the table: auto, user or server.
            table = uri.getPathSegments().get(0);
        } else {
            table = null;
        }
        if (table == null) {
            ErrorReportLogger.logError(LogTag, "delete(): invalid uri specified:"
                    + uri);
            return 0;
        }
        // With no second segment, sId is null and the call returns 0 without changing anything.
        String sId = uri.getPathSegments().size() > 1 ? uri.getPathSegments().get(1) : null;
        if (sId == null) {
            ErrorReportLogger.logError(LogTag,
                    "delete(): invalid uri specified:" + uri);
            return 0;
        }
        try {
            // A non-numeric id such as …/auto/x is logged and returns 0.
            id = Integer.valueOf(sId);
        } catch (NumberFormatException e) {
            ErrorReportLogger.logError(LogTag,
                    "delete(): invalid uri specified:" + uri);
            return 0;
        }

        ErrorReportLogger.logVerbose(LogTag, "table=" + table);

        // 自動タイマの場合、次回アラームの指定をクリアする。
        if (table.equals(TABLE_NAME_AUTO)) {
            // Auto ids 1, 2 and 3 clear stored slots 3, 4 and 5. Any other id returns 0.
            if (id == 1) {
                PeriodicalTimerProperties.clearAutoTime(getContext(), 3);
                return 1;
            } else if (id == 2) {
                PeriodicalTimerProperties.clearAutoTime(getContext(), 4);
                return 1;
            } else if (id == 3) {
                PeriodicalTimerProperties.clearAutoTime(getContext(), 5);
                return 1;
            } else {
                ErrorReportLogger.logError(LogTag, "delete(): invalid id specified: " + table
                        + "[" + id + "]");
                return 0;
            }
        } else if (table.equals(TABLE_NAME_USER)) {
            if (id == 1) {
                // Deleting a user hour writes -7791, the value query reports as null. 1 is
                // returned only when saveUserHour reports success; otherwise control falls through
                // to the final return 0.
                if (PeriodicalTimerProperties.saveUserHour(getContext(), 1, -7791)) {
                    return 1;
                }
            } else if (id == 2) {
                if (PeriodicalTimerProperties.saveUserHour(getContext(), 2, -7791)) {
                    return 1;
                }
            } else {
                ErrorReportLogger.logError(LogTag, "delete(): invalid id specified: " + table
                        + "[" + id + "]");
                return 0;
            }
        } else if (table.equals(TABLE_NAME_SERVER)) {
            // The server table has only id 1.
            if (id == 1) {
                PeriodicalTimerProperties.clearServerTime(getContext());
                return 1;
            } else {
                ErrorReportLogger.logError(LogTag, "delete(): invalid id specified: " + table
                        + "[" + id + "]");
                return 0;
            }
        } else {
            ErrorReportLogger.logError(LogTag,
                    "delete(): invalid table specified: " + table);
            return 0;
        }
        // Reached only when a user-hour save fails.
        return 0;
    }

    /**
     * @see android.content.ContentProvider#getType(android.net.Uri)
     * @param aUri
     *            URI
     * @return 常に "plain/text"
     */
    @Override
    public String getType(Uri aUri) {
        // Every URI gets the same type string, whatever its table.
        return ("plain/text");
    }

    /**
     * @see android.content.ContentProvider#insert(android.net.Uri,
     *      android.content.ContentValues)
     */
    @Override
    public Uri insert(Uri aUri, ContentValues aInitialValues) {
        // 未対応。
        return null;
    }

    /**
     * @see android.content.ContentProvider#onCreate()
     */
    @Override
    public boolean onCreate() {
        return false;
    }

    /**
     * @see android.content.ContentProvider#query(android.net.Uri,
     *      java.lang.String[], java.lang.String, java.lang.String[],
     *      java.lang.String) テーブル情報を外部に渡す。
     */
    @Override
    public Cursor query(Uri uri, String[] aProjection, String aWhere,
            String[] aWhereArgs, String aSortOrder) {

        String table;

        // check the specified uri
        if (uri != null && uri.getPathSegments() != null) {
            // Same table parsing as delete. The error text names delete although this is query.
            table = uri.getPathSegments().get(0);
        } else {
            table = null;
        }
        if (table == null) {
            ErrorReportLogger.logError(LogTag, "delete(): invalid uri specified:"
                    + uri);
            return null;
        }

        // The cursor has a single "time" column.
        String[] where = new String[1];
        where[0] = COL_NAME_TIME;

        MatrixCursor cursor = new MatrixCursor(where);

        try {
            ErrorReportLogger.logVerbose(LogTag, "table=" + table);
            // ユーザ指定タイマーのみ対応。
            if (table.equals(TABLE_NAME_USER)) {
                // For the user table, two rows come back in fixed order: user 1, then user 2. Each
                // holds the hour as a decimal string, or null when -7791 is stored.
                String[] retValues = new String[1];

                // 設定値を取得。
                int currHour1 = PeriodicalTimerProperties.getUser1Hour(getContext());
                // Example: stored hours 7 and -7791 give rows "7" and null.
                if (currHour1 == -7791) {
                    retValues[0] = null;
                    ErrorReportLogger.logVerbose(LogTag, "retValues[0]=nul(deleted)");
                } else {
                    retValues[0] = Integer.toString(currHour1);
                    ErrorReportLogger.logVerbose(LogTag, "retValues[0]=" + currHour1);
                }
                cursor.addRow(retValues);

                int currHour2 = PeriodicalTimerProperties.getUser2Hour(getContext());
                if (currHour2 == -7791) {
                    retValues[0] = null;
                    ErrorReportLogger.logVerbose(LogTag, "retValues[0]=nul(deleted)");
                } else {
                    retValues[0] = Integer.toString(currHour2);
                }
                // This log line runs for both stored and deleted values of user 2.
                ErrorReportLogger.logVerbose(LogTag, "retValues[1]=" + currHour2);
                cursor.addRow(retValues);
            }
        } catch (NullPointerException e) {
            return null;
        }
        return cursor;
    }

    /**
     * @see android.content.ContentProvider#update(android.net.Uri,
     *      android.content.ContentValues, java.lang.String,
     *      java.lang.String[]) contentproviderのデータを更新する
     * @param uri
     *            テーブル名を指定する URI。
     * @param aValues
     *            変更内容を含む ContentValeus オブジェクト。
     * @param aWhere
     *            ここでは意味がない。
     * @param aSelectArgs
     *            ここでは意味がない。
     * @return 更新した件数を返す 更新が失敗すると、0が返ってくる。
     */
    @Override
    public int update(Uri uri, ContentValues aValues, String aWhere,
            String[] aSelectArgs) {

        String table;
        // check the specified uri
        if (uri != null && uri.getPathSegments() != null) {
            // The table comes from the first path segment only, and any id segment is ignored. The
            // error text names delete.
            table = uri.getPathSegments().get(0);
        } else {
            table = null;
        }
        if (table == null) {
            ErrorReportLogger.logError(LogTag, "delete(): invalid uri specified:"
                    + uri);
            return 0;
        }

        int updated = 0;
        ErrorReportLogger.logVerbose(LogTag, "table=" + table);

        long nextTime;
        Integer iTemp;

        // 3つの自動指定テーブルの情報を全て更新する
        if (table.equals(TABLE_NAME_AUTO)) {
            // The auto table ignores aValues: all three slots are recomputed and 3 is counted
            // whatever times come back.
            nextTime = PeriodicalTimerProperties.rescheduleAutoTime(getContext(), 3);
            ErrorReportLogger.logVerbose(LogTag,
                    "update(): new auto timer [1/3] set to " + nextTime);

            nextTime = PeriodicalTimerProperties.rescheduleAutoTime(getContext(), 4);
            ErrorReportLogger.logVerbose(LogTag,
                    "update(): new auto timer [2/3] set to " + nextTime);

            nextTime = PeriodicalTimerProperties.rescheduleAutoTime(getContext(), 5);
            ErrorReportLogger.logVerbose(LogTag,
                    "update(): new auto timer [3/3] set to " + nextTime);

            updated += 3;
        } else if (table.equals(TABLE_NAME_USER)) {
            // ユーザ指定の情報を取得する。
            // 更新したユーザ指定タイマーをセットする。
            iTemp = aValues.getAsInteger("1");
            // Keys "1" and "2" carry user hours. A missing value or one outside 0–23 is skipped
            // without an error. For example, {"1": 7, "2": 25} saves and arms slot 1 only and
            // returns 1.
            if (iTemp != null && iTemp >= 0 && iTemp <= 23) {
                if (PeriodicalTimerProperties.saveUserHour(getContext(), 1, iTemp)) {
                    ErrorReportLogger
                            .logVerbose(LogTag, "update(): user timer [1/2] updated with " + iTemp);
                    // The alarm is re-armed only after the hour has been saved, so setUserTimer
                    // reads the new value.
                    PeriodicalTimerExpiredReceiver.setUserTimer(getContext(), 1);
                    updated++;
                } else {
                    ErrorReportLogger.logError(LogTag,
                            "update(): failed to update user timer [1/2] with " + iTemp);
                }
            }

            iTemp = aValues.getAsInteger("2");
            if (iTemp != null && iTemp >= 0 && iTemp <= 23) {
                if (PeriodicalTimerProperties.saveUserHour(getContext(), 2, iTemp)) {
                    ErrorReportLogger
                            .logVerbose(LogTag, "update(): user timer [2/2] updated with " + iTemp);
                    PeriodicalTimerExpiredReceiver.setUserTimer(getContext(), 2);
                    updated++;
                } else {
                    ErrorReportLogger.logError(LogTag,
                            "update(): failed to update user timer [2/2] with " + iTemp);
                }
            }
        } else if (table.equals(TABLE_NAME_SERVER)) {
            // Key "1" carries the server time text. setServerTimeText decides whether it is valid,
            // and no alarm is armed here.
            String defTime = aValues.getAsString("1");

            if (defTime != null) {
                if (PeriodicalTimerProperties.setServerTimeText(getContext(), defTime)) {
                    updated++;
                } else {
                    ErrorReportLogger.logError(LogTag,
                            "update(): invalid server timer specified: " + defTime);
                }
            }
        } else {
            ErrorReportLogger.logError(LogTag,
                    "update(): invalid table specified: " + table);
        }

        // Zero updates are logged together with the supplied values. The auto table always counts
        // 3, so it never reaches this log.
        if (updated == 0) {
            ErrorReportLogger.logError(LogTag, "update() causes no update: "
                    + aValues.toString());
        }
        // The count is between 0 and 2 for the user table, 0 or 1 for the server table, 3 for the
        // auto table, and 0 for any other table.
        return (updated);
    }
}
