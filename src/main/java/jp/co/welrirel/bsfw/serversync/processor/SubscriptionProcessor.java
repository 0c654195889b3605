/*
 * Acts as the XmlProcessor for a subscription element: resetValues builds the attribute maps that
 * parsing fills, validateAttribute checks each content attribute as it arrives, and onChildParsed
 * collects topic_index children as revision-to-URL pairs. process then hands the collected
 * subscription and content values to addDownloadList, which converts and checks them and writes a
 * downloads-table row through the content resolver. Before writing, canInsertContent consults the
 * contents table, and upsertDownload chooses between insert, update and refusal from an existing
 * downloads row's STATUS and ACTION. The listener passed to process is kept in a field and used by
 * upsertDownload to announce writes, so process must run before those writes.
 */
package jp.co.welrirel.bsfw.serversync.processor;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteFullException;
import android.net.Uri;
import android.webkit.URLUtil;

import java.util.HashMap;

import jp.co.welrirel.bsfw.cmc.provider.ContentsTable;
import jp.co.welrirel.bsfw.cmc.provider.ProviderHelper;
import jp.co.welrirel.bsfw.serversync.ContentDownloader;
import jp.co.welrirel.bsfw.serversync.DownloadCallbackList;
import jp.co.welrirel.bsfw.serversync.DbValueUtils;
import jp.co.welrirel.bsfw.serversync.SyncFlag;
import jp.co.welrirel.bsfw.serversync.provider.DownloadsTable;
import jp.co.welrirel.bsfw.serversync.provider.ScProviderContract;
import jp.co.welrirel.bsfw.serversync.service.SCDownloadService;
import jp.co.welrirel.bsfw.utils.ErrorReportLogger;

/**
 * topicのsubscription要素に対するパーサ
 */
public class SubscriptionProcessor extends XmlProcessor {
    
    /** subscription */
    public static final String SUBSCRIPTION_KEY = "subscription";
    
    /** content */
    public static final String CONTENT_KEY = "content";
    
    /** subscription_id */
    public static final String SUBSCRIPTION_ID_KEY = "subscription_id";
    
    /** ContentID */
    public static final String CONTENT_ID_KEY = "content_id";
    
    /** content_category */
    public static final String CONTENT_CATEGORY_KEY = "content_category";
    
    /** ticket_url */
    public static final String TICKET_URL_KEY = "ticket_url";
    
    /** thumbnail_url */
    public static final String THUMBNAIL_URL_KEY = "thumbnail_url";
    
    /** bookinfo_url */
    public static final String BOOKINFO_URL_KEY = "bookinfo_url";
    
    /** control */
    public static final String CONTROL_KEY = "control";
    
    /** alt */
    public static final String ALT_KEY = "alt";
    
    /** checksum */
    public static final String CHECKSUM_KEY = "checksum";
    
    /** network */
    public static final String NETWORK_KEY = "network";
    
    /** ack_url */
    public static final String ACK_URL_KEY = "ack_url";
    
    /** content_url */
    public static final String CONTENT_URL_KEY = "content_url";
    
    /** font_id */
    public static final String FONT_ID_KEY = "font_id";
    
    /** font_url */
    public static final String FONT_URL_KEY = "font_url";

    /**
     * パーサ固有の属性のマップ
     */
    private HashMap sections = new HashMap();

    /**
     * subscription要素の保存先
     */
    private HashMap subscriptionParams = new HashMap();

    /**
     * content要素の保存先
     */
    private HashMap contentParams = new HashMap();

    /**
     * topic_indexへのリンク辞書
     */
    private HashMap topicIndex = new HashMap();

    /**
     * サブスクリプション追加通知クラス
     */
    private DownloadCallbackList listener;


    /**
     * 子要素topic_indexの保存先
     * 
     * revisionをキーに保持し、urlが値となる。
     */
    private HashMap revisionUrls = new HashMap();

    /**
     * LOG TAG
     */
    private static final String LOG_TAG = "SDSubscriptionProcessor";

    /** BSFW用ログタグの出力ベース文字列 */
    private static final String LOG_TAG_COPY ="SDSubscriptionProcessor";

    /** ルートタグ名 */
    private static final String ROOT_TAG = "subscription";


    /**
     * 同一contentsIDのレコードが登録可能かを判定
     * @param resolver コンテントリゾルバ
     * @param contentsId コンテンツID
     * @return 判定結果（true:登録可能、false:登録不可）
     *
     * <pre>
     * (1) contentsIdがnullまたは長さ0の場合、falseを返す。
     * (2) 検索に失敗した場合、またはカーソルがnullの場合、trueを返す。
     * (3) レコードが1件で、DETAILINFOが’EOF（８）’以外の場合、falseを返す。
     * (4) 上記以外の場合、trueを返す。
     * </pre>
     */
    private boolean canInsertContent(final ContentResolver resolver, String contentsId) {
        // Checked first so an empty id never reaches the query; a false result here makes
        // addDownloadList skip the downloads table entirely.
        if (DbValueUtils.isEmpty(contentsId)) {
            // nullまたは長さ0の場合、warnﾛｸﾞを記録し、falseを返却。
            ErrorReportLogger.logWarn(LOG_TAG_COPY, "KJFContentsTable.CONTENTS_ID : invalid data");
            return false;
        }
        // 検索実行。
        Uri mwUri = Uri.withAppendedPath(ProviderHelper.MW_URI, "contents");
        // Only the id and DETAILINFO columns are read; the DETAILINFO of a single match decides
        // the verdict below.
        String[] columns = {ContentsTable.CONTENTS_ID , ContentsTable.DETAILINFO};
        // The id is embedded in the selection as a quoted literal after DbValueUtils.escapeQuotes,
        // and no selection arguments are passed.
        String condition = ContentsTable.CONTENTS_ID + "='"
                + DbValueUtils.escapeQuotes(contentsId) + "'";
        Cursor cur;
        // Any query failure, including a full database, is treated as permission to register, so a
        // failing contents-table lookup does not stop the downloads-table step.
        try {
            // 検索実行。
            cur = resolver.query(mwUri, columns, condition, null, null);
        } catch (SQLiteFullException e) {
            // 失敗した場合、SQLiteFullExceptionメッセージを記録し、trueを返却。
            ErrorReportLogger.logVerbose(LOG_TAG_COPY, "SQLiteFullException = " + e.getMessage());
            // 判定結果は「登録可」を返す。
            return true;
        } catch (Exception e) {
            // 失敗した場合、Exceptionメッセージを記録し、trueを返却。
            ErrorReportLogger.logError(LOG_TAG_COPY, "Exception = " + e.getMessage());
            // 判定結果は「登録可」を返す。
            return true;
        }
        if (cur == null){
            // curがない場合は登録可
            ErrorReportLogger.logVerbose(LOG_TAG_COPY, "cur == null");
            return true;
        }
        // Verdict by row count: one row refuses unless DETAILINFO is 8, zero rows allow, and two
        // or more rows also allow after a warning. For example, one row with DETAILINFO 5 returns
        // false, while one row with DETAILINFO 8 falls through to true.
        int count = cur.getCount();
        int detailinfo;
        if (count == 1) {
            // 1件のみ存在する場合
            // データを取得
            cur.moveToFirst();
            detailinfo = cur.getInt(cur.getColumnIndex(ContentsTable.DETAILINFO));
            // The cursor is closed on every branch before returning, and here only after the value
            // has been read from it.
            cur.close();
            // DETAILINFOが’EOF（８）’以外の場合。
            if (detailinfo != 8){  // EOF
                ErrorReportLogger.logVerbose(LOG_TAG_COPY,
                        "subscription(KJFContentsTable): Same contentsID exist."
                        + " contentsID = " + contentsId);
                // 登録不可
                return false;
            }
        } else if (count == 0) {
            // レコード無しのとき。登録可
            cur.close();
        } else {
            // For two or more matches the cursor is closed and registration allowed; the warning
            // is the only trace of the duplicate.
            ErrorReportLogger.logWarn(LOG_TAG_COPY, "count != 1, count != 0");
            cur.close();
            return true;
        }
        // Reached for a zero-row result or for a single row whose DETAILINFO is 8.
        return true;
    }

    /**
     * 同一contentsIDのレコードを判定し、KJFDownloadsTableに登録または更新する
     * @param resolver コンテントリゾルバ
     * @param contentsId コンテンツID
     * @param values 追加用データ
     * @return 判定結果（true:登録可、false:登録不可）
     *
     * <pre>
     * (1)引数がNull、長さがゼロの場合、WARNログを記録しfalseを返却する。
     * (2)KJFDownloadsTable検索。失敗した場合はtrueを返却する。
     * (3)検索結果(cur)がnullの場合、VERBOSEログを記録しtrueを返却する。
     * (4)データ件数の判定
     * (5)1件の場合、カーソルからACTION ID STATUS CHECKSUMを取得する。
     * 　　cur.close()を実行する。
     * (6)STATUSが「作業中（０）」の場合、VERBOSEログを記録しfalseを返却する。
     * (7)ACTIONが「削除（６）」の場合、updateを行いtrueを返却する。
     * (8)ACTIONが「追記（３）」の場合
     * 　　checksumが異なる場合はdeleteTempFilesをコールし、同じ場合は
     * 　　ContentValues valuesからCONTENT_FILEとCONTENT_TMPFILEを消す。
     * (9)(8)の後、STATUSが「２」のレコードをupdateし、
     * 　　1件更新した場合は通知する。trueを返却する。
     * (10)ACTIONが上記以外の場合
     * 　　　VERBOSEログを記録し、falseを返却する。
     * (11)0件の場合、insertを行い、成功した場合は通知する。trueを返却する。
     * (12)2件以上の場合、WARNログを記録しtrueを返却する。
     * </pre>
     */
    private boolean upsertDownload(ContentResolver resolver, String contentsId,
            ContentValues values){
        // (1)
        if (DbValueUtils.isEmpty(contentsId)) {
            // nullまたは長さ0の場合、warnﾛｸﾞを記録し、falseを返却。
            ErrorReportLogger.logWarn(LOG_TAG_COPY, "KJFContentsTable.CONTENTS_ID : invalid data");
            return false;
        }
        // KJFDownloadsTable検索
        Uri dlUri = Uri.withAppendedPath(ScProviderContract.CONTENT_URI,
                "downloads");
        // ID, ACTION, STATUS and CHECKSUM of the existing row drive the decision below; ID also
        // selects the temporary files to delete and is passed to the listener.
        String[] columns = {DownloadsTable.ID, DownloadsTable.CONTENTS_ID,
                DownloadsTable.ACTION, DownloadsTable.STATUS, DownloadsTable.CHECKSUM};
        String condition_dl = DownloadsTable.CONTENTS_ID + "='"
                + DbValueUtils.escapeQuotes(contentsId) + "'";
        Cursor cur_dl;
        // All query failures share one catch and return true, so addDownloadList reports success
        // although nothing was written.
        try {
            cur_dl = resolver.query(dlUri,
                    columns, condition_dl, null, null);
        } catch (Exception e) {
            // 失敗した場合、Exceptionメッセージを記録し、trueを返却。
            ErrorReportLogger.logError(LOG_TAG_COPY, "Exception = " + e.getMessage());
            // 判定結果は「登録可」を返す。
            return true;
        }
        if (cur_dl == null) {
            // (3)curがない場合は登録可
            ErrorReportLogger.logVerbose(LOG_TAG_COPY, "cur_dl == null");
            return true;
        }
        // (4)
        int count_dl = cur_dl.getCount();
        // These defaults are only kept on the zero-row and many-row branches, which never read
        // them.
        int _ID = 0;
        int col_action = 0;
        int col_status = 0;
        String col_checksum = null;
        // Single-row checks run in a fixed order: STATUS 0 first, then ACTION 6, then ACTION 3, so
        // a row in the working state is refused whatever its ACTION.
        if (count_dl == 1) {
            // (5) データを取得
            cur_dl.moveToFirst();
            col_action = cur_dl.getInt(cur_dl.getColumnIndex(DownloadsTable.ACTION));
            _ID = cur_dl.getInt(cur_dl.getColumnIndex(DownloadsTable.ID));
            col_status = cur_dl.getInt(cur_dl.getColumnIndex(DownloadsTable.STATUS));
            col_checksum = cur_dl.getString(cur_dl.getColumnIndex(DownloadsTable.CHECKSUM));
            // The cursor is closed before any update, so none of the branches below uses it.
            cur_dl.close();
            // (6)
            if ((0 == col_status)) {
                // STATUSが「作業中（０）」の場合
                ErrorReportLogger.logVerbose(LOG_TAG_COPY,
                        "status == SCRequest.STATUS_WORKING");
                // 登録不可
                return false;
            } else if (col_action == 6) {
                // (7)
                String condition_dl2 = DownloadsTable.CONTENTS_ID + "='"
                        + DbValueUtils.escapeQuotes(contentsId) + "'";
                // The delete-marked row is overwritten with the new values, including the fixed
                // ACTION 3 and STATUS 4 set by addDownloadList; no listener call follows this
                // update.
                try {
                    // 「削除（６）」ノレコードを検索時見つかった場合。
                    // KJFDownloadsTable に Update を実行。
                    resolver.update(dlUri, values, condition_dl2, null);
                    // update成功の場合
                    // そのままtrueを返却する。
                    return true;
                } catch (Exception e) {
                    // update失敗の場合
                    // Exceptionのメッセージを記録し、trueを返却する。
                    ErrorReportLogger.logError(LOG_TAG_COPY, "Exception = " + e.getMessage());
                    // 判定結果は「登録可」を返す。
                    return true;
                }
            } else if (col_action == 3) {
                // (8)
                // checksumが同じ場合、ContentValues valuesからCONTENT_FILEとCONTENT_TMPFILEを消す。
                if (!SCDownloadService.isChecksumUnchanged(values, col_checksum)) {
                    // checksumが異なるケース
                    ContentDownloader.deleteTemporaryFiles(resolver, _ID,
                            7, true, true, true);
                } else {
                    // checksumが同じケース
                    values.remove(DownloadsTable.CONTENT_FILE);
                    // Removing both file keys means the update below leaves the row's existing
                    // file columns as they are when the checksum is unchanged; when it changed,
                    // deleteTemporaryFiles was called for this row's _ID instead.
                    values.remove(DownloadsTable.CONTENT_TMPFILE);
                }
                // (9)
                String condition_dl2 = DownloadsTable.CONTENTS_ID + "='"
                + DbValueUtils.escapeQuotes(contentsId) + "'";
                // The update is narrowed to rows of this id whose STATUS is '2'; if the single row
                // has another status nothing changes, count is 0 and no broadcast is sent, yet
                // true is still returned.
                condition_dl2 += " AND (";
                // For contents id abc the finished selection reads CONTENTS_ID column = 'abc' AND
                // (STATUS column = '2'), with the status compared as a quoted literal.
                condition_dl2 += DownloadsTable.STATUS + "=" + "'"
                + "2" + "')";
                int count;
                try {
                    count = resolver.update(dlUri,
                            values, condition_dl2, null);
                } catch (Exception e) {
                    // update失敗の場合
                    // Exceptionのメッセージを記録し、trueを返却する。
                    ErrorReportLogger.logError(LOG_TAG_COPY, "Exception = " + e.getMessage());
                    // 判定結果は「登録可」を返す。
                    return true;
                }
                // Only an update that changed exactly one row triggers broadcastDownloadTotals
                // with the row's _ID, using the listener stored by process.
                if (count == 1){
                    // download_infoに登録(downloadedItemAdded)
                    listener.broadcastDownloadTotals(_ID, 4);
                }
                return true;
            } else {
                // (10)
                // 上記以外の場合
                ErrorReportLogger.logVerbose(LOG_TAG_COPY,
                        "subscription(KJFDownloadsTable): Same contentsID exist."
                        + " contentsID = " + contentsId);
                // Any other ACTION on a row not in the working state is refused, and the row is
                // left unchanged.
                return false;
            }
        } else if (count_dl == 0) {
            // レコード無しの場合
            // (11) Insert実行。
            cur_dl.close();
            Uri ret;
            try {
                // The URI of the new row is expected to end in its numeric id, which
                // Integer.parseInt turns into the argument for postItemAdded.
                ret = resolver.insert(dlUri, values);
            } catch (Exception e) {
                ErrorReportLogger.logError(LOG_TAG_COPY  , "Exception = " + e.getMessage());
                // 判定結果は「登録可」を返す。
                return true;
            }
            // Insert成功時。
            if (ret != null) {
                // download_infoに登録(downloadedItemAdded)
                listener.postItemAdded(Integer.parseInt(ret.getLastPathSegment()));
            }
            return true;
        } else {
            // (12) 該当レコードが２件以上の場合。
            ErrorReportLogger.logWarn(LOG_TAG_COPY  , "count_dl != 1, count_dl != 0");
            // Duplicate rows are not resolved here; the table is left as it is and true is
            // returned.
            cur_dl.close();
            return true;
        }
    }

    /**
     * dlListリストに追記
     *
     * @param resolver コンテントリゾルバ
     * @param subscriptionId 追加するファイルのサブスクリプションID
     * @param contentsId 追加するファイルのID
     * @param category 追加するファイルのカテゴリ
     * @param ticketUrl 追加するファイルのチケットURL
     * @param thumbnailUrl 追加するファイルのサムネイルURL
     * @param bookinfoUrl 追加するファイルの詳細情報URL
     * @param control 追加するファイルのコントロール
     * @param alt add alt block
     * @param checksum 追加するファイルのチェックサム値
     * @param network 追加するファイルのネットワーク
     * @param ackUrl 追加するファイルのACK URL
     * @param contentUrl 追加するファイルのコンテンツファイルURL
     * @param font_id フォントID（対象が無い場合はnull）
     * @param font_url フォントURL（対象が無い場合、URLの指定が無い場合はnull）
     * @return true:成功
     *         false:失敗
     */
    private boolean addDownloadList(ContentResolver resolver, String subscriptionId, String contentsId,
            String category, String ticketUrl, String thumbnailUrl,
            String bookinfoUrl, String control,String alt,
            String checksum, String network, String ackUrl, String contentUrl,
            String font_id, String font_url) {
        // Each raw value is logged at verbose level before any validation, so a rejected entry can
        // be traced in the log.
        ErrorReportLogger.logVerbose(LOG_TAG_COPY, "subscription_id = " + subscriptionId);
        ErrorReportLogger.logVerbose(LOG_TAG_COPY, "contentsid = " + contentsId);
        ErrorReportLogger.logVerbose(LOG_TAG_COPY, "category = " + category);
        ErrorReportLogger.logVerbose(LOG_TAG_COPY, "ticket_url = " + ticketUrl);
        ErrorReportLogger.logVerbose(LOG_TAG_COPY, "thumbnail_url = " + thumbnailUrl);
        ErrorReportLogger.logVerbose(LOG_TAG_COPY, "bookinfo_url = " + bookinfoUrl);
        ErrorReportLogger.logVerbose(LOG_TAG_COPY, "control = " + control);
        ErrorReportLogger.logVerbose(LOG_TAG_COPY, "alt = " + alt);
        ErrorReportLogger.logVerbose(LOG_TAG_COPY, "checksum = " + checksum);
        ErrorReportLogger.logVerbose(LOG_TAG_COPY, "network = " + network);
        ErrorReportLogger.logVerbose(LOG_TAG_COPY, "ack_url = " + ackUrl);
        ErrorReportLogger.logVerbose(LOG_TAG_COPY, "contents_url = " + contentUrl);
        ErrorReportLogger.logVerbose(LOG_TAG_COPY, "font_id = " + font_id);
        ErrorReportLogger.logVerbose(LOG_TAG_COPY, "font_url = " + font_url);
        // values is filled column by column; every required field that fails returns false before
        // any database access, so nothing is written for an incomplete entry.
        ContentValues values = DbValueUtils.createNullValues();

        // 各パラメータを設定
        // subscription_id
        if (isNonEmpty(subscriptionId)) {
            // The checks run in a fixed order, so the first missing required field decides the log
            // message and ends the method.
            DbValueUtils.putEscapedString(values, DownloadsTable.SUBSCRIPTION_ID, subscriptionId);
        } else {
            // id is null.
            ErrorReportLogger.logVerbose(LOG_TAG_COPY, "addDownloadList: subscription_id = null.");
            return false;
        }
        // 1:contents_id
        if (isNonEmpty(contentsId)) {
            DbValueUtils.putEscapedString(values, DownloadsTable.CONTENTS_ID,contentsId);
        } else {
            // contentsId is null.
            ErrorReportLogger.logVerbose(LOG_TAG_COPY, "addDownloadList: contentsId = null.");
            return false;
        }
        // 2:category
        if (isNonEmpty(category)) {
            // category text maps to an integer code: book to 1, mgzn to 2, papr to 3. Any other
            // text, for example comic, returns false.
            if ("book".equals(category)) {
                DbValueUtils.putIntValue(values, DownloadsTable.CATEGORY, 1);           // 0x00000001:書籍
            } else if ("mgzn".equals(category)) {
                DbValueUtils.putIntValue(values, DownloadsTable.CATEGORY, 2);      // 0x00000002:雑誌
            } else if ("papr".equals(category)) {
                DbValueUtils.putIntValue(values, DownloadsTable.CATEGORY, 3);    // 0x00000003:新聞
            } else {
                ErrorReportLogger.logVerbose(LOG_TAG_COPY,
                "addDownloadList: Not support category.");
                return false;
            }
        } else {
            // category is null.
            ErrorReportLogger.logVerbose(LOG_TAG_COPY  , "addDownloadList: category = null.");
            return false;
        }
        // 3:ticket_url    null可
        if (isNonEmpty(ticketUrl)) {
            DbValueUtils.putEscapedString(values, DownloadsTable.TICKET_URL, ticketUrl);
        } else {
            ErrorReportLogger.logVerbose(LOG_TAG_COPY  , "addDownloadList: ticketUrl = null.");

            // null制約のない項目に、nullを設定する。
            values.putNull(DownloadsTable.TICKET_URL);
        }
        // 4:thumbnail_url
        if (!isNonEmpty(thumbnailUrl) && !isValidUrl(thumbnailUrl)) {
            // thumbnailUrl is null.
            ErrorReportLogger.logVerbose(LOG_TAG_COPY,
                    "addDownloadList: thumbnailUrl = null.");
            return false;
        } else {
            DbValueUtils.putEscapedString(values, DownloadsTable.THUMB_URL, thumbnailUrl);
        }
        // 5:bookinfo_url
        if (!isNonEmpty(bookinfoUrl) && !isValidUrl(bookinfoUrl)) {
            // bookinfoUrl is null.
            ErrorReportLogger.logVerbose(LOG_TAG_COPY  , "addDownloadList: bookinfoUrl = null.");
            return false;
        } else {
            DbValueUtils.putEscapedString(values, DownloadsTable.BOOKINFO_URL, bookinfoUrl);
        }
        // 6:control
        if (isNonEmpty(control)) {
            DbValueUtils.putEscapedString(values, DownloadsTable.CONTROL, control);
        } else {
            // control is null.
            ErrorReportLogger.logVerbose(LOG_TAG_COPY  , "addDownloadList: control = null.");
            return false;
        }
        // 7:alt
        if (isNonEmpty(alt)) {
            DbValueUtils.putEscapedString(values, DownloadsTable.ALT, alt);
        } else {
            // alt is null.
            ErrorReportLogger.logVerbose(LOG_TAG_COPY  , "addDownloadList: alt = null.");
            return false;
        }
        // 8:checksum
        if (isNonEmpty(checksum)) {
            DbValueUtils.putEscapedString(values, DownloadsTable.CHECKSUM, checksum);
        } else {
            // checksum is null.
            ErrorReportLogger.logVerbose(LOG_TAG_COPY  , "addDownloadList: checksum = null.");
            return false;
        }
        // 9:network
        if (isNonEmpty(network)) {
            // network maps any to 0 and lan to 1; other values such as wifi return false. Matching
            // uses equals, which is case-sensitive, so LAN is rejected too.
            if ("any".equals(network)) {
                DbValueUtils.putIntValue(values, DownloadsTable.NETWORK, 0);     // 0x00000000:“any”（常に通信）
            } else if ("lan".equals(network)) {
                DbValueUtils.putIntValue(values, DownloadsTable.NETWORK, 1);     // 0x00000001:“lan”（WiFi環境でのみ通信）
            } else {
                ErrorReportLogger.logVerbose(LOG_TAG_COPY,
                "addDownloadList: Not support category.");
                return false;
            }
        } else {
            // network is null.
            ErrorReportLogger.logVerbose(LOG_TAG_COPY  , "addDownloadList: network = null.");
            return false;
        }
        // 10:ack_url
        if (!isNonEmpty(ackUrl) && !isValidUrl(ackUrl)) {
            // ackUrl is null.
            ErrorReportLogger.logVerbose(LOG_TAG_COPY  , "addDownloadList: ack_url = null.");
            return false;
        } else {
            DbValueUtils.putEscapedString(values, DownloadsTable.ACK_URL, ackUrl);
        }
        // 11:content_url
        if (!isNonEmpty(contentUrl) && !isValidUrl(contentUrl)) {
            // contentUrl is null.
            ErrorReportLogger.logVerbose(LOG_TAG_COPY  ,"addDownloadList: contentUrl = null.");
            return false;
        } else {
            DbValueUtils.putEscapedString(values, DownloadsTable.CONTENT_URL, contentUrl);
        }
        // 12:font_id    null可
        if (isNonEmpty(font_id)) {
            // A font_id given in the XML is written to the downloads table. Otherwise null is
            // stored.
            DbValueUtils.putEscapedString(values, DownloadsTable.FONT_ID, font_id);                 //  フォントID（対象が無い場合はnull）
        } else {
            ErrorReportLogger.logVerbose(LOG_TAG_COPY  ,"addDownloadList: fontId = null.");
            // nullをセットする。
            values.putNull(DownloadsTable.FONT_ID);
        }
        // 13:font_url    null可
        if (isNonEmpty(font_url)) {
            DbValueUtils.putEscapedString(values, DownloadsTable.FONT_URL, font_url);
        } else {
            ErrorReportLogger.logVerbose(LOG_TAG_COPY  ,"addDownloadList: fontUrl = null.");
            // nullをセットする。
            values.putNull(DownloadsTable.FONT_URL);
        }
        // 固定値をセット
        DbValueUtils.putIntValue(values, DownloadsTable.ACTION, 3);               //  3:追記（Fixed）
        // ACTION 3, STATUS 4 and DOWNLOADFLAG 0 go into every entry; in upsertDownload's update
        // branches they also overwrite the existing row's ACTION and STATUS.
        DbValueUtils.putIntValue(values, DownloadsTable.STATUS, 4);               //  4:未処理（Fixed）
        //download_flag
        DbValueUtils.putIntValue(values, DownloadsTable.DOWNLOADFLAG, 0);      //  0:未ダウンロード（Fixed）
        boolean res;
        // Two gates apply in order: the contents table must not hold a non-EOF record for this id,
        // then upsertDownload decides against the downloads table; either one can refuse with
        // false.
        if (true == canInsertContent(resolver, contentsId)) {
            res = upsertDownload(resolver, contentsId, values);
        } else {
            ErrorReportLogger.logVerbose(LOG_TAG_COPY, "NOT INSERT or UPDATE KJFDownloadsTable.");
            res = false;
        }
        // true can also mean that a lookup or write failed, since both helpers return true when
        // the resolver throws.
        return res;
    }

    /**
     * 文字列が空でないかどうか判定する
     */
    private boolean isNonEmpty(String str) {
        // Only null and the empty string count as empty; a string of spaces counts as non-empty.
        return str != null && !"".equals(str);
    }

    /**
     * 引数urlが正常系かを判定し、その結果を報告する
     * @param url 判定するurl
     * @return httpまたはhttpsのURLの場合true
     */
    private boolean isValidUrl(String url) {
        // Accepts only strings that URLUtil classifies as http or https URLs; anything else is
        // logged and rejected.
        if (!URLUtil.isHttpsUrl(url) && !URLUtil.isHttpUrl(url)) {
            ErrorReportLogger.logVerbose(LOG_TAG_COPY  , "url is wrong.");
            return false;
        }
        return true;
    }

    /**
     * 親クラスの抽象メソッドをオーバライド
     * @see XmlProcessor#reset()
     */
    @Override
    public void reset() {
        // Clears the values of both attribute maps through the inherited clearValues; the maps
        // themselves stay registered in sections.
        clearValues(subscriptionParams);
        clearValues(contentParams);
    }

    /**
     * 親クラスの抽象メソッドをオーバライド
     * @see XmlProcessor#process(Context, DownloadCallbackList)
     */
    @Override
    public boolean process(Context applicationContext, DownloadCallbackList listener) {
        // 保持したデータを渡して保存し、必要ならば通知する
        this.listener = listener;
        // The listener is stored before addDownloadList runs because upsertDownload calls it after
        // a successful insert or single-row update.
        ContentResolver resolver = applicationContext.getContentResolver();
        // Attributes are read by key from the maps filled during parsing; a key never filled
        // yields null, which addDownloadList rejects for every required field.
        return addDownloadList(resolver,
                               (String) subscriptionParams.get(SUBSCRIPTION_ID_KEY),
                               (String) contentParams.get(CONTENT_ID_KEY),
                               (String) contentParams.get(CONTENT_CATEGORY_KEY),
                               (String) contentParams.get(TICKET_URL_KEY),
                               (String) contentParams.get(THUMBNAIL_URL_KEY),
                               (String) contentParams.get(BOOKINFO_URL_KEY),
                               (String) contentParams.get(CONTROL_KEY),
                               (String) contentParams.get(ALT_KEY),
                               (String) contentParams.get(CHECKSUM_KEY),
                               (String) contentParams.get(NETWORK_KEY),
                               (String) contentParams.get(ACK_URL_KEY),
                               (String) contentParams.get(CONTENT_URL_KEY),
                               (String) contentParams.get(FONT_ID_KEY),
                               (String) contentParams.get(FONT_URL_KEY));
    }

    /**
     * 親クラスの抽象メソッドをオーバライド。
     * @see XmlProcessor#validateAttribute(String, String, String, int)
     *
     * @param name 要素名
     * @param attrKey 属性名
     * @param attrValue 属性値
     * @param isLimit 属性が長さの条件を満たすかの判定結果
     * @return 大丈夫な場合true、駄目な場合false
     */
    @Override
    public boolean validateAttribute(String name, String attrKey, String attrValue, int isLimit) {

         //    要素名		属性名		値
        // <xxxx>           <ttt>　　　　<yyyy> </xxxx>
        // の順番で上記1行を処理する。
        boolean ret = true;
        // Attributes of the subscription element pass without checks; only content attributes can
        // turn the result false.
        if (SUBSCRIPTION_KEY.equals(name)) {
            // subscription_idチェック不要。
            if (SUBSCRIPTION_ID_KEY.equals(attrKey)) {

            }
        } else if (CONTENT_KEY.equals(name)) {
            // An attribute name not listed in this chain is accepted, since ret stays true.
            if (CONTENT_ID_KEY.equals(attrKey)) {
                // 既に同じcontentsIDが存在するかのチェックはprocess()で行う。
            } else if (CONTENT_CATEGORY_KEY.equals(attrKey)) {
                // パラメータ判定不要。
            } else if (TICKET_URL_KEY.equals(attrKey)) {
                // パラメータがnullまたは長さが0でない場合のみ判定する。
                if(!DbValueUtils.isEmpty(attrValue)) {
                    // 不正な書式の場合、falseを返却。
                    if(!DbValueUtils.isValidUrl(attrValue)){
                        ErrorReportLogger.logWarn(LOG_TAG_COPY,
                                "false == SCUtil.isValidUrl(attributeValue)");
                        // 不正なチケットURL書式の場合は、チェックをスルーさせない
                        ret = false;
                    } else {
                    // チケットありに設定
                    ErrorReportLogger.logVerbose(LOG_TAG_COPY,
                            "hasTicket is "
                            + SyncFlag.isEnabled() + " and set true");
                 // A valid ticket_url also sets the shared SyncFlag to enabled; nothing in this
                 // class clears it, so it stays set while later elements are parsed.
                 SyncFlag.setEnabled(true);
                    }
                }
            } else if (THUMBNAIL_URL_KEY.equals(attrKey)) {
                // 不正な書式の場合、falseを返却。
                if(!DbValueUtils.isValidUrl(attrValue)){
                    // The thumbnail, bookinfo, ack and content URLs have no emptiness guard; each
                    // value goes straight to DbValueUtils.isValidUrl.
                    ErrorReportLogger.logWarn(LOG_TAG_COPY,
                            "false == SCUtil.isValidUrl(attributeValue)");
                    ret = false;
                }
            } else if (BOOKINFO_URL_KEY.equals(attrKey)) {
                // 不正な書式の場合、falseを返却。
                if(!DbValueUtils.isValidUrl(attrValue)){
                    ErrorReportLogger.logWarn(LOG_TAG_COPY,
                            "false == SCUtil.isValidUrl(attributeValue)");
                    ret = false;
                }
            } else if (CONTROL_KEY.equals(attrKey)) {
                // control は値のチェック不要。
            } else if (ALT_KEY.equals(attrKey)) {
                // alt は値のチェック不要。
            } else if (CHECKSUM_KEY.equals(attrKey)) {
                // 不正な書式の場合、falseを返却。
                ret = ValueUtil.isHexOfLength(32, attrValue);
            } else if (NETWORK_KEY.equals(attrKey)) {
                // network は値のチェック不要。
            } else if (ACK_URL_KEY.equals(attrKey)) {
                // 不正な書式の場合、falseを返却。
                if(!DbValueUtils.isValidUrl(attrValue)){
                    ErrorReportLogger.logWarn(LOG_TAG_COPY,
                            "false == SCUtil.isValidUrl(attributeValue)");
                    ret = false;
                }
            } else if (CONTENT_URL_KEY.equals(attrKey)) {
                // 不正な書式の場合、falseを返却。
                if(!DbValueUtils.isValidUrl(attrValue)){
                    ErrorReportLogger.logWarn(LOG_TAG_COPY,
                            "false == SCUtil.isValidUrl(attributeValue)");
                    ret = false;
                }
            } else if (FONT_ID_KEY.equals(attrKey)) {
                // フォントIDは値のチェック入らず。
            } else if (FONT_URL_KEY.equals(attrKey)) {
                // フォントURLはnull可
                if (!DbValueUtils.isEmpty(attrValue)) {
                    // 不正な書式の場合もログのみ記録し、許可とする。
                    if(!DbValueUtils.isValidUrl(attrValue)){
                        // An invalid font_url only logs a warning; ret stays true, so the element
                        // is still accepted.
                        ErrorReportLogger.logWarn(LOG_TAG_COPY,
                                "false == SCUtil.isValidUrl(attributeValue)");
                    }
                }
            }
        }
        // ret is only lowered to false by the URL checks, while the checksum branch assigns the
        // result of ValueUtil.isHexOfLength(32, value) to it directly.
        return ret;
    }

    /**
     * 子要素のパースが終了したイベントを処理する
     */
    @Override
    public boolean onChildParsed(String name, XmlProcessor processor) {

        // Each topic_index child handled by a TopicProcessor adds its rev-to-url pair; a repeated
        // rev replaces the earlier url because revisionUrls is a HashMap.
        if (processor instanceof TopicProcessor) {
            // 子要素からのデータを保存する
            this.revisionUrls.put(((TopicProcessor)processor).getRevision(),
                                  ((TopicProcessor)processor).getUrl());
        } else {
            // A child from any other processor type is only logged, and the method still returns
            // true.
            ErrorReportLogger.logError(LOG_TAG, "ERROR: returned from an unknown processor!!: id=" + processor.getType());
        }

        return true;
    }

    /**
     * 親クラスの抽象メソッドをオーバライド
     * @see XmlProcessor#getElementAttributes()
     */
    @Override
    public HashMap getElementAttributes() {
        // Returns the same sections map that resetValues fills, so callers reach
        // subscriptionParams and contentParams through it.
        return sections;
    }

    /**
     * 親クラスの抽象メソッドをオーバライド
     * サブスクリプションのパーサとして定数"2"を返す
     * @see XmlProcessor#getType()
     */
    @Override
    public int getType() {
        // 2 identifies this processor; TopicProcessor returns 3, the value this class maps to
        // topic_index in getChildTypes.
        return 2;
    }

    /**
     * 親クラスの抽象メソッドをオーバライド
     * 各要素のタグと属性をマップに保持する
     * @see XmlProcessor#resetValues()
     */
    @Override
    public void resetValues() {
        // sections ties element names to their attribute maps, subscription to subscriptionParams
        // and content to contentParams, and each map is pre-keyed with every expected attribute
        // set to null.
        sections.put(SUBSCRIPTION_KEY, subscriptionParams);
        subscriptionParams.put(SUBSCRIPTION_ID_KEY, null);
        contentParams.put(CONTENT_ID_KEY, null);
        contentParams.put(CONTENT_CATEGORY_KEY, null);
        contentParams.put(TICKET_URL_KEY, null);
        contentParams.put(THUMBNAIL_URL_KEY, null);
        contentParams.put(BOOKINFO_URL_KEY, null);
        contentParams.put(CONTROL_KEY, null);
        contentParams.put(ALT_KEY, null);
        contentParams.put(CHECKSUM_KEY, null);
        contentParams.put(NETWORK_KEY, null);
        contentParams.put(ACK_URL_KEY, null);
        contentParams.put(CONTENT_URL_KEY, null);
        contentParams.put(FONT_ID_KEY, null);
        contentParams.put(FONT_URL_KEY, null);
        sections.put(CONTENT_KEY, contentParams);

        // 変化しないデータ
        topicIndex.put("topic_index",
                3);
    }

    /**
     * 親クラスの抽象メソッドをオーバライド
     * topic_indexパーサを含むため、その辞書を返す。
     * @see XmlProcessor#getChildTypes()
     */
    @Override
    public HashMap getChildTypes() {
        // Maps the child tag topic_index to 3, the type TopicProcessor.getType returns; the entry
        // is added in resetValues, so the map stays empty until that runs.
        return topicIndex;
    }

    /**
     * 親クラスの抽象メソッドをオーバライド
     * subscriptionタグのパーサとして、"subscription"を返す
     * @see XmlProcessor#getRootTag()
     */
    @Override
    public String getRootTag() {
        // Equals SUBSCRIPTION_KEY, the same name used as the sections key for subscriptionParams.
        return ROOT_TAG;
    }

}
