/*
 * Static helpers around the download table's ContentValues and the strings and files they name.
 * String values are stored wrapped in single quotes; putEscapedString first doubles inner quotes
 * through escapeQuotes. unquoteValues strips that wrapping from a ContentValues again, and
 * createNullValues gives a map with every listed column set to null. The remaining helpers check
 * URLs and IDs, rebuild a URL in ASCII form, build paths under external storage, rename and delete
 * files, format the current time in GMT and turn bytes into hex. Nothing here keeps state of its
 * own; currentTimestamp does change the time zone of the shared ServerConfig formatter.
 */
package jp.co.welrirel.bsfw.serversync;

import android.content.ContentValues;
import android.webkit.URLUtil;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import jp.co.welrirel.bsfw.serversync.provider.DownloadsTable;
import jp.co.welrirel.bsfw.utils.ErrorReportLogger;
import jp.co.welrirel.bsfw.utils.ExternalStorage;

/**
 * <p>
 * DBValue Utility クラス。
 * </p>
 */
public class DbValueUtils {

    private static final String TAG = DbValueUtils.class.getSimpleName();

    /**
     * 全カラムNULL値検査用オブジェクトを生成する。
     *
     * @return 全カラムNULL値検査用オブジェクト
     */
    public static ContentValues createNullValues() {
        // Each of the 34 columns below gets an explicit null, so the map carries every one of
        // these keys with no value; a column not listed here has no key at all.
        ContentValues strValues = new ContentValues();
        strValues.putNull(DownloadsTable.ACTION);
        strValues.putNull(DownloadsTable.CONTENTS_ID);
        strValues.putNull(DownloadsTable.CONTENT_URL);
        strValues.putNull(DownloadsTable.CONTENT_FILE);
        strValues.putNull(DownloadsTable.CONTENT_TMPFILE);
        strValues.putNull(DownloadsTable.THUMB_URL);
        strValues.putNull(DownloadsTable.THUMB_FILE);
        strValues.putNull(DownloadsTable.THUMB_TMPFILE);
        strValues.putNull(DownloadsTable.BOOKINFO_URL);
        strValues.putNull(DownloadsTable.STATUS);
        strValues.putNull(DownloadsTable.DOWNLOADFLAG);
        strValues.putNull(DownloadsTable.DOWNLOADDATE);
        strValues.putNull(DownloadsTable.REASON);
        strValues.putNull(DownloadsTable.ALT);
        strValues.putNull(DownloadsTable.CATEGORY);
        strValues.putNull(DownloadsTable.TICKET_URL);
        strValues.putNull(DownloadsTable.CHECKSUM);
        strValues.putNull(DownloadsTable.NETWORK);
        strValues.putNull(DownloadsTable.FONT_ID);
        strValues.putNull(DownloadsTable.FONT_URL);
        strValues.putNull(DownloadsTable.TICKET_FILE);
        strValues.putNull(DownloadsTable.TICKET_TMPFILE);
        strValues.putNull(DownloadsTable.SOFTWARE_URL);
        strValues.putNull(DownloadsTable.RELEASE);
        strValues.putNull(DownloadsTable.MSG_ID);
        strValues.putNull(DownloadsTable.MSG_TYPE);
        strValues.putNull(DownloadsTable.MSG_ISSUE_TIME);
        strValues.putNull(DownloadsTable.MSG_NOT_AFTER);
        strValues.putNull(DownloadsTable.SUBSCRIPTION_ID);
        strValues.putNull(DownloadsTable.CONTROL);
        strValues.putNull(DownloadsTable.ACK_URL);
        strValues.putNull(DownloadsTable.REC_NOT_AFTER);
        strValues.putNull(DownloadsTable.FONT_FILE);
        strValues.putNull(DownloadsTable.FONT_TMPFILE);
        return strValues;
    }

    /**
     * ContentValuesに格納された文字列からのクォーテーション除去
     *
     * @param cv Stringに変換対象の値を格納したContentValues
     * @return Stringに置き換えた新しいContentValues。cvが空の場合はnull。
     * nullが格納されていた場合は、そのタグにnullが追加される。
     */
    @SuppressWarnings("deprecation")
    public static ContentValues unquoteValues(ContentValues cv) {
        // Stays null until the first entry is seen, which is how an empty cv yields null instead
        // of an empty map; cv itself must be non-null because valueSet is called on it.
        ContentValues retValue = null;
        Set<Map.Entry<String, Object>> s = cv.valueSet();
        Iterator<Map.Entry<String, Object>> it = s.iterator();
        while (it.hasNext()) {
            if (retValue == null) {
                retValue = new ContentValues();
            }
            Map.Entry<String, Object> entry = it.next();
            Object obj = entry.getValue();
            if (obj == null) {
                // The cast selects the String overload of put, so the key is kept with a null
                // value.
                retValue.put(entry.getKey(), (String) null);
            } else {
                // Non-string values are turned into their text form, so the result holds only
                // strings; an Integer 5 becomes "5".
                String value = obj.toString();
                // Only one matching pair of quotes is removed, for example 'abc' becomes abc. A
                // single quote character on its own, or mismatched quotes such as 'abc", pass
                // through unchanged. Inside single quotes a doubled quote is one: 'it''s' is it's.
                if (value.length() >= 2 && value.startsWith("'") && value.endsWith("'")) {
                    // Example: a stored 'it''s' loses its outer quotes to become it''s, then the
                    // doubled quote collapses to it's, undoing what putEscapedString wrote.
                    retValue.put(entry.getKey(), value.substring(1, value.length() - 1).replace("''", "'"));
                } else if (value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"")) {
                    // Double quotes are only stripped; nothing inside them is collapsed.
                    retValue.put(entry.getKey(), value.substring(1, value.length() - 1));
                } else {
                    retValue.put(entry.getKey(), value);
                }
            }
        }
        return retValue;
    }

    /**
     * シングルクォーテーションをエスケープ。<br>
     *
     * @param inputString 変換対象文字列
     * @return 変換済文字列(nullまたは空文字列を渡された場合はnullを戻す)
     */
    public static String escapeQuotes(String inputString) {

        // 引数の入った文字列が空でないか確認する
        String retVal = null;
        // null and "" both return null, so callers cannot tell them apart; putEscapedString relies
        // on this to store a database null for either.
        if (inputString == null || "".equals(inputString)) {
            // 空値
            // 処理無し

        } else if (true == inputString.contains("'")) {
            // シングルクォートが含まれている場合
            ErrorReportLogger.logVerbose(TAG, "true == inputString.contains(\"\'\")");
            // Each ' becomes '', so it's turns into it''s, the SQL form of a quote inside a quoted
            // literal.
            retVal = inputString.replace("\'", "\'\'");
        } else {
            // シングルクォートが無い場合
            retVal = inputString;
        }
        return retVal;
    }

    /**
     * changeExtension<br>
     *
     * @param inputString ファイルパス
     * @param beforeExt 変更前の拡張子
     * @param afterExt 変更後の拡張子
     * @return 変更後ファイルパス(変更前の拡張子が見つからない場合は入力値)
     */
    public static String changeExtension(String inputString, String beforeExt, String afterExt) {
        String retVal = null;

        if (inputString == null) {
            ; // 処理無し
        } else {
            // lastIndexOf finds the last occurrence anywhere, not only at the end, and everything
            // after it is dropped. Changing ".tmp" to ".zip" turns a/b.tmp into a/b.zip, and
            // a/b.tmp.old into a/b.zip too. An empty beforeExt matches at the end and simply
            // appends afterExt.
            int beforeExtIdx = inputString.lastIndexOf(beforeExt);
            if (beforeExtIdx == -1) {
                // 想定外のuriが渡されている
                ErrorReportLogger.logVerbose(TAG, "changeExtension: not found beforeExt");
                retVal = inputString;
            } else {
                retVal = inputString.substring(0, beforeExtIdx) + afterExt;
            }
        }

        return retVal;
    }

    /**
     * toHexString<br>
     *
     * @param b byte配列
     * @return 変換済文字列
     */
    public static String toHexString(byte[] b) {
        int n = 0;
        StringBuffer strbuf = new StringBuffer();
        while (n < b.length) {
            // b[n] & 0xff maps the signed byte to 0..255, and values below 16 get a leading 0, so
            // every byte is two lowercase hex digits: 0x0a gives "0a" and -1 gives "ff"; an empty
            // array gives "".
            if ((b[n] & 0xff) < 0x10) {
                strbuf.append("0" + Integer.toHexString((b[n] & 0xff)));
            } else {
                strbuf.append(Integer.toHexString((b[n] & 0xff)));
            }
            n++;
        }
        return strbuf.toString();
    }

    /**
     * ContentValuesに値を格納(隠蔽用)
     * @param cv ContentValues値
     * @param key キー
     * @param intValue Integer値
     */
    public static void putIntData(ContentValues cv, String key, int intValue) {
        if (null == cv) {
            // A null cv is only logged; the caller gets no exception and nothing is stored.
            ErrorReportLogger.logWarn(TAG, "putData: cv == null");
            return;
        }
        cv.put(key, Integer.valueOf(intValue));
    }

    /**
     * ContentValuesに値を格納(隠蔽用)<br>
     * シングルクォーテーションエスケープ処理無し
     * @param cv ContentValues値
     * @param key キー
     * @param inputString String値
     */
    public static void putStringData(ContentValues cv, String key, String inputString) {
        if (null == cv) {
            ErrorReportLogger.logWarn(TAG, "putData: cv == null");
        } else if (null != inputString && !"".equals(inputString)) {
            // Wraps the value in single quotes without doubling inner quotes; null and "" store a
            // database null instead of ''.
            cv.put(key, "\'" + inputString + "\'");
        } else {
            cv.putNull(key);
        }
    }

    /**
     * putData<br>
     * @param cv ContentValues値
     * @param key キー
     * @param valueStr String値
     */
    public static void putEscapedString(ContentValues cv, String key, String valueStr) {
        if (null == cv) {
            ErrorReportLogger.logWarn(TAG, "putData: cv == null");
        } else {
            // escapeQuotes returns null for null or "", which becomes a real null here; otherwise
            // the stored form is the escaped text in single quotes, so it's becomes 'it''s'.
            String escaped = escapeQuotes(valueStr);
            if (null == escaped) {
                cv.putNull(key);
            } else {
                cv.put(key, "\'" + escaped + "\'");
            }
        }
    }

    /**
     * ログ出力<br>
     *
     * @param table table
     * @param cv cv
     * @param whereClause whereClause
     * @param whereArgs whereArgs
     * @param sql sql
     */
    public static void logQuery(String table, ContentValues cv, String whereClause, String[] whereArgs, String sql) {
        int count;

        // Every part is written under the fixed tag "Test" at verbose level; a null cv or
        // whereArgs is skipped, and the other parts are still logged.
        ErrorReportLogger.logVerbose("Test", " table = " + table);
        if (cv != null) {
            Set<Map.Entry<String, Object>> s = cv.valueSet();
            Iterator<Map.Entry<String, Object>> it = s.iterator();
            // ContentValuesのイテレータを回して表示
            while (it.hasNext()) {
                Map.Entry<String, Object> entry = it.next();
                Object obj = entry.getValue();
                ErrorReportLogger.logVerbose("Test", " Cv Key=" + entry.getKey() + " Value=" + obj);
            }
        }
        ErrorReportLogger.logVerbose("Test", " whereClause=" + whereClause);

        if (whereArgs != null) {
            // String[]のwhereArgsを回して表示
            for (count = 0; count < whereArgs.length; count++) {
                ErrorReportLogger.logVerbose("Test", " cmc whereArgs=" + whereArgs[count]);
            }
        }
        ErrorReportLogger.logVerbose("Test", " sql=" + sql);
    }

    /**
     * ファイル名の移動/変更<br>
     *
     * @param before String
     * @param after String
     * @return 成功の場合<code>true</code>を返す
     */
    public static boolean renameFile(String before, String after) {
        boolean ret = false;

        // A null for either path returns false without touching the file system.
        if (before == null || after == null) {
            ErrorReportLogger.logVerbose(TAG, " setFilename: parameter == null.");
        } else {

            File beforeFile = new File(before);
            File afterFile = new File(after);

            if (beforeFile == null || afterFile == null) {
                ErrorReportLogger.logVerbose(TAG, "Error: setFilename: file == null.");
            } else {
                // File.renameTo performs the move, and its boolean result is returned as is.
                ret = beforeFile.renameTo(afterFile);
            }
        }
        return ret;
    }

    /**
     * 現在日時の文字列を作成<br>
     *
     * @return Stringのデータ
     */
    public static String currentTimestamp() {
        // The pattern comes from the shared ServerConfig.DATE_TIME_FORMAT; every call sets its
        // time zone to GMT, so the shared formatter stays in GMT afterwards.
        String retString = null;

        // GMTタイムゾーンとして時間表記
        ServerConfig.DATE_TIME_FORMAT.setTimeZone(ServerConfig.TIMEZONE_GMT);
        Date d = new Date();
        retString = ServerConfig.DATE_TIME_FORMAT.format(d);
        return retString;
    }

    /**
     * パス名作成<br>
     *
     * @param dirPath String
     * @param fileName String
     * @return 作成後パス名
     */
    public static String buildPath(String dirPath, String fileName) {
        String retPath = null;

        if (dirPath == null || fileName == null) {

        } else {
            // Plain concatenation with no separator added, so dirPath and fileName must carry
            // their own slashes: storage path S with "/dl/" and "a.bin" gives S/dl/a.bin. A null
            // for either part returns null.
            retPath = ExternalStorage.getStorageDirectory().getPath() + dirPath + fileName;
        }
        return retPath;
    }

    /**
     * putIntValue<br>
     *
     * @param cv cv
     * @param key key
     * @param intValue intValue
     */
    public static void putIntValue(ContentValues cv, String key, int intValue) {
        putIntData(cv, key, intValue);
    }

    /**
     * putEscapedValue
     * @param cv cv
     * @param key key
     * @param valueStr valueStr
     */
    public static void putEscapedValue(ContentValues cv, String key, String valueStr) {
        putEscapedString(cv, key, valueStr);
    }

    /**
     * 有効なURLかどうかチェックする（http, httpsのみ対応）
     *
     * <p>
     * 以下を検証する
     * <ul>
     *   <li>http, httpsのURLか</li>
     *   <li>URIとして変換できるか</li>
     * </ul>
     * </p>
     *
     * @param url URL
     * @return true=有効なURL
     */
    public static boolean isValidUrl(String url) {
        boolean ret = false;

        // Three checks in order: empty input is rejected, then only strings URLUtil accepts as
        // http or https pass, then normalizeUri must be able to rebuild the string as a URI. Only
        // when all three pass is the result true.
        if (url == null || "".equals(url)) {
            // NULLか空文字列
            ErrorReportLogger.logVerbose(TAG, "url == null");
        } else {
            // 形式チェック
            if (false == URLUtil.isHttpUrl(url) && false == URLUtil.isHttpsUrl(url)) {
                ErrorReportLogger.logWarn(TAG, "false == URLUtil.isHttpUrl(url) && false == URLUtil.isHttpsUrl(url): url = " + url);
            } else {
                try {
                    // 変換できない場合はURISyntaxExceptionが発生する
                    normalizeUri(url);
                    // The normalized string is discarded; the call serves only as a parse check.
                    ret = true;
                } catch (URISyntaxException e) {
                    // 文字列を変換できない
                    ErrorReportLogger.logWarn(TAG, "URISyntaxException: url = " + url);
                    e.printStackTrace();
                }
            }
        }

        return ret;
    }

    /**
     * 文字列が空文字列もしくはNULLの場合trueを返す<br>
     *
     * @param inputString 入力値
     * @return inputStringがNULLもしくは空の場合戻り値true 
     */
    public static boolean isEmpty(String inputString) {
        boolean retVal = false;

        if (inputString == null || "".equals(inputString)) {
            retVal = true;
        } else {
            retVal = false;
        }

        return retVal;
    }

    /**
     * URL文字列をスキーム、ホスト、パス、クエリ、フラグメントに分割し、
     * URIとしてASCII文字列に変換する<br>
     *
     * @param urlStr URL文字列
     * @return 変換後文字列
     * @throws URISyntaxException 変換できない場合
     */
    public static String normalizeUri(String urlStr) throws URISyntaxException {
        if (urlStr == null) {
            ErrorReportLogger.logWarn(TAG, "uri == null");
            throw new URISyntaxException("null", "Invalid Url");
        }

        try {
            // URLを各部に切り分ける
            int conPos = urlStr.indexOf("://");
            // Searching from conPos + 3 skips the "://", so pathSt is the first slash after the
            // host. Without "://", conPos is -1 and the substring below throws, which the catch
            // turns into URISyntaxException.
            int pathSt = urlStr.indexOf("/", conPos + 3);
            int query  = urlStr.indexOf("?");
            int frag   = urlStr.indexOf("#");

            if (query != -1 && frag != -1 && frag < query) {
                query = -1;
            }

            String scheme = urlStr.substring(0, conPos);
            if (pathSt == -1) {
                pathSt = urlStr.length();
            }
            String domain = urlStr.substring(conPos + 3, pathSt);
            String path = null;
            String queryStr = null;
            String flagStr = null;

            if (query != -1) {
                // domainストリング後に、パラメーターがあるケース
                path = urlStr.substring(pathSt, query);
                queryStr = frag != -1 ? urlStr.substring(query + 1, frag) : urlStr.substring(query + 1);
            } else if (frag != -1) {
                path = urlStr.substring(pathSt, frag);
            } else {
                path = urlStr.substring(pathSt);
            }

            if (frag != -1) {
                flagStr = urlStr.substring(frag + 1);
            }

            URI uri = new URI(scheme, domain, path, queryStr, flagStr);
            return uri.toASCIIString();
        } catch (Exception e) {
            // Every failure, including index errors from the slicing above, is reported as
            // URISyntaxException carrying the original string.
            throw new URISyntaxException(urlStr, "Invalid Url");
        }
    }

    /**
     * IDの有効性チェック<br>
     *
     * @param targetId 対象ID
     * @return 成功の場合<code>true</code>を返す
     */
    public static boolean isValidId(String targetId) {

        boolean result = false;

        if (targetId == null) {
            ErrorReportLogger.logWarn(TAG, "id == null");
        } else {
            // The whole string must be one or more ASCII letters, digits, underscores or hyphens:
            // "ab_1-2" passes, while "" and "a.b" fail.
            result = targetId.matches("^[0-9a-zA-Z_\\-]+$");
        }

        return result;
    }

    /**
     * ファイル削除
     *
     * @param filepath ファイルパス
     * @return true：成功
     */
    public static boolean deleteFile(String filepath) {
        boolean result = false;

        File file = new File(filepath);
        // A missing file returns false without logging, the same result as a failed delete.
        if (file.exists()) {
            if (file.delete()) {
                result = true;
            } else {
                ErrorReportLogger.logVerbose(TAG, "Failed to delete file. filepath = " + filepath);
            }
        }
        return result;
    }

}
