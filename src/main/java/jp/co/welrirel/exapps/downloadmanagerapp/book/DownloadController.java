/*
 * Wraps a DownloadApi so the activity can bind to the download service, control downloads by
 * content ID, and read items and progress without handling exceptions itself. Every call catches
 * Exception, logs it and falls back to doing nothing or returning 0, null or an empty list. The
 * constructor registers the listener that receives the service's callbacks. It also loads the
 * prefix and suffix that getDownloadItemList uses to build titles. If the DownloadApi constructor
 * throws, downloadApi stays null, and each later call fails inside its try and is only logged.
 */
package jp.co.welrirel.exapps.downloadmanagerapp.book;

import android.content.Context;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.TimeZone;

import jp.co.welrirel.bsfw.serversync.apis.DownloadApi;
import jp.co.welrirel.bsfw.serversync.apis.DownloadListener;
import jp.co.welrirel.bsfw.serversync.apis.ServerDownloadItem;
import jp.co.welrirel.util.ResourceIds;
import jp.co.welrirel.util.log.LogUtil;

/**
 * SCDownloadApi のラッパークラス.
 */
public class DownloadController {
    private static final String LOG_TAG = "DownloadController";
    /**
     * Parsing and formatting share this pattern, so converted times keep the same text shape:
     * year/month/day hour:minute, with no seconds.
     */
    private static final String DATE_PATTERN = "yyyy/MM/dd HH:mm";
    private static final String GMT_ZONE_ID = "GMT";

    /**
     * SCDownloadApi インスタンス<br>
     */
    private DownloadApi downloadApi = null;

    /**
     * 日時表示の接尾語<br>
     */
    public String suffix = "";

    /**
     * 日時表示の接頭語<br>
     */
    public String prefix = "";

    /**
     * このクラスのコンストラクタです。<br>
     * @param listener 各コールバック情報を受け取るリスナー
     * @param con 各種リソース情報取得時に使用する。
     */
    public DownloadController(DownloadListener listener, Context con) {
        // A failure at any step leaves the later steps undone, so the listener, prefix or suffix
        // may keep their initial values.
        try {
            // SCDownloadApIのインスタンスを取得する。
            downloadApi = new DownloadApi(con);
            // ここでリスナーを登録する。
            downloadApi.setListener(listener);

            // 接頭語
            prefix = con.getResources().getString(ResourceIds.download_prefix);

            // 接尾語
            suffix = con.getResources().getString(ResourceIds.download_suffix);

        } catch (Exception e) {
            LogUtil.error(LOG_TAG, e, "create SCDownloadApi instance failed.");
        }
    }

    /**
     * GMT時間をデバイスのタイムゾーンに合う時間に変換する。
     *
     * @param gmtTime
     *            変換するGMT時間
     * @return デバイスのタイムゾーンに合う時間
     *
     */
    public String convertToLocalTime(String gmtTime) {
        // GMT用フォーマッタ
        DateFormat gmt_formatter = new SimpleDateFormat(DATE_PATTERN);
        // ローカル時間用フォーマッタ
        DateFormat local_formatter = new SimpleDateFormat(DATE_PATTERN);

        // デバイスのタイムゾーンを設定する。
        local_formatter.setTimeZone(TimeZone.getDefault());
        // GMTタイムゾーンを設定する。
        gmt_formatter.setTimeZone(TimeZone.getTimeZone(GMT_ZONE_ID));

        // Parses the text as GMT and formats the same instant in the device zone. For example, on
        // a GMT+9 device 12:30 GMT becomes 21:30 on the same day. Text that fails to parse is
        // returned unchanged.
        try {
            // GMT時間を解析し、デバイスのタイムゾーンに合う時間に変換する。
            gmtTime = local_formatter.format(gmt_formatter.parse(gmtTime));
        } catch (ParseException e) {
            // 解析できない場合は元の文字列を返す
        }

        return gmtTime;
    }

    /**
     * ダウンロードの登録されたインスタンスをすべて削除します。<br>
     *
     */
    public void deleteAll() {
        LogUtil.trace(LOG_TAG, "-----deleteAll-----");
        try {
            downloadApi.deleteAll();
        } catch (Exception e) {
            LogUtil.error(LOG_TAG, e, "SCDownloadApi.deleteAll exception");
        }
    }

    /**
     * 指定コンテンツのダウンロードを再開します。
     */
    public void restart(int content_id) {
        LogUtil.trace(LOG_TAG, "-----restart----- contentID=", content_id);
        try {
            // BookMessageHandler calls this with the version-up item's contentId after a register
            // status of 9.
            downloadApi.restart(content_id);
        } catch (Exception e) {
            LogUtil.error(LOG_TAG, e,
                    "SCDownloadApi.restart exception:contentID=",
                    content_id);
        }
    }


    /**
     * すべてのダウンロードを再開します。
     */
    public void restartAll() {
        LogUtil.trace(LOG_TAG, "-----restartAll-----");

        try {
            downloadApi.restartAll();
        } catch (Exception e) {
            LogUtil.error(LOG_TAG, e, "SCDownloadApi.restartAll exception");
        }
    }


    /**
     * 指定コンテンツのダウンロードをキャンセルします。
     */
    public void cancel(int content_id) {
        LogUtil.trace(LOG_TAG, "-----cancel----- contentID=", content_id);
        try {
            downloadApi.cancel(content_id);
        } catch (Exception e) {
            LogUtil.error(LOG_TAG, e,
                    "SCDownloadApi.cancel exception:content_id = ",
                    content_id);
        }
    }


    /**
     * すべてのダウンロードをキャンセルします。
     */
    public void cancelAll() {
        LogUtil.trace(LOG_TAG, "-----cancelAll-----");

        try {
            downloadApi.cancelAll();
        } catch (Exception e) {
            LogUtil.error(LOG_TAG, e, "SCDownloadApi.cancelAll exception");
        }
    }

    /**
     * 指定コンテンツのダウンロードを削除します。
     */
    public void delete(int content_id) {
        LogUtil.trace(LOG_TAG, "-----delete----- contentID=", content_id);
        try {
            downloadApi.delete(content_id);
        } catch (Exception e) {
            LogUtil.error(LOG_TAG, e,
                    "SCDownloadApi.delete exception:content_id = ",
                    content_id);
        }
    }


    /**
     * 指定ダウンロードの現在の進捗を返します。取得できない場合は0を返します。
     */
    public int getCurrentProgressById(int downloadId) {
        LogUtil.trace(LOG_TAG, "-----getCurrentProgressById----- downloadID=",
                downloadId);

        // A failed call also returns 0, so callers cannot tell a failure from zero progress.
        int prgValue = 0;

        try {
            // Callers pass an item's contentId, which getDownloadItemList fills from
            // getDownloadId, so both identify the same download.
            prgValue = downloadApi.getProgress(downloadId);
        } catch (Exception e) {
            LogUtil.error(LOG_TAG, e,
                            "SCDownloadApi.getProgress exception:downloadID=",
                            downloadId);
        }

        return prgValue;
    }

    /**
     * ダウンロードサービスにバインドします。
     */
    public void bindService() {
        LogUtil.trace(LOG_TAG, "-----bindService-----");
        try {
            downloadApi.bind();
        } catch (Exception e) {
            LogUtil.error(LOG_TAG, e, "SCDownloadApi.bindService exception");
        }
    }

    /**
     * 指定コンテンツのダウンロードアイテムを返します。取得できない場合はnullを返します。
     */
    public ServerDownloadItem getDownloadItem(
            int content_id) {

        LogUtil.trace(LOG_TAG, "-----getDownloadItem----- contentID=",
                content_id);

        // null comes back both when the lookup throws and when the service itself returns null.
        ServerDownloadItem item = null;

        try {
            item = downloadApi
                    .getDownloadItem(content_id);

        } catch (Exception e) {
            LogUtil
                    .error(
                            LOG_TAG, e,
                            "SCDownloadApi.getDownloadItem exception:conetent_id = ",
                            content_id);
        }

        return item;
    }

    /**
     * ダウンロードサービスからアンバインドします。
     */
    public void unbindService() {
        LogUtil.trace(LOG_TAG, "-----unbindService-----");
        try {
            downloadApi.unbind();
        } catch (Exception e) {
            LogUtil.error(LOG_TAG, e,
                    "SCDownloadApi.unbindService exception");
        }
    }

    /**
     * UIに表示する前に目的のデータ形式になるように付加操作を行う。
     */
    public ArrayList getDownloadItemList() {
        LogUtil.trace(LOG_TAG, "-----getDownloadItemList-----");
        // The list starts empty, so a failed or null fetch still returns a list, never null.
        ArrayList itemList = new ArrayList();

        ServerDownloadItem[] itemArray = null;

        try {
            itemArray = downloadApi
                    .getDownloadItemList2();
        } catch (Exception e) {
            LogUtil.error(LOG_TAG, e,
                    "SCDownloadApi.getDownloadItemList exception");
        }

        // A null array, whether from a caught exception or from the service, yields the empty
        // list.
        if (itemArray != null) {
            for (int i = 0; i < itemArray.length; i++) {
                DownloadItem returnItem = new DownloadItem();

                // The download ID becomes contentId, the key that the adapter, click listeners and
                // message handler use to find items.
                returnItem.contentId = itemArray[i].getDownloadId();

                returnItem.progress = itemArray[i].getProgressRate();

                returnItem.status = itemArray[i].getStatus();

                returnItem.lastStatus = itemArray[i].getLastStatus();

                returnItem.downloadState = itemArray[i].getDownloadState();

                String returnTime = itemArray[i].getUpdateTime();

                // ダウンロード状態が4の場合は、GMT時間をローカル時間に変換し、
                // 接頭語・接尾語をつける。
                if (returnItem.downloadState == 4) {


                    // Unparseable times are still wrapped, because convertToLocalTime hands them
                    // back unchanged.
                    returnItem.title = prefix
                            + convertToLocalTime(returnTime) + suffix;
                } else {
                    // Other states show the update time text exactly as the service returns it,
                    // with no time-zone conversion.
                    returnItem.title = returnTime;

                }
                itemList.add(returnItem);
            }
        }
        return itemList;
    }

    /**
     * バージョンアップ用のソフトウェアアイテムを返します。取得できない場合はnullを返します。<br>
     */
    public ServerDownloadItem getVersionUpItem() {
        LogUtil.trace(LOG_TAG, "-----getVersionUpItem-----");

        ServerDownloadItem item = null;

        try {
            // BookMessageHandler restarts the returned item by its contentId once the awaited
            // registration response arrives.
            item = downloadApi.getSoftwareItem2();
        } catch (Exception e) {
            LogUtil
                    .error(LOG_TAG, e,
                            "SCDownloadApi.getSoftwareItem exception");
        }

        return item;
    }


}
