/*
 * Runs batch passes over lists fetched from the service through the ServiceClient superclass,
 * acting on each item that matches a rule. Download passes read the queue, and content passes read
 * stored playback states. ExpiryUtils decides, item by item, whether the item is expired, past its
 * usage limit or carries a preview product code. A match triggers one service call for that item,
 * and each pass returns how many of those calls gave 0. The stored context is handed to every
 * ExpiryUtils time check, so each time-based test may consult the server clock.
 */
package jp.co.welrirel.android.cleaner;

import android.content.Context;
import android.util.Log;

import jp.co.welrirel.android.ipc.service.aidl.MediaEntry;
import jp.co.welrirel.android.ipc.service.aidl.PlaybackState;
import jp.co.welrirel.android.ipc.service.aidl.SecrecyFilter;
import jp.co.welrirel.android.ipc.service.aidl.ServiceClient;
import jp.co.welrirel.android.ipc.service.aidl.SortOrder;

/**
 * <pre>
 * <b>クラス名</b> : ExpiredContentCleaner
 * <b>機能概要</b> : 期限切れのダウンロード/SDカード上のコンテンツを一括処理する
 * </pre>
 */
public class ExpiredContentCleaner extends ServiceClient{

    /**
     * Needed by ExpiryUtils time checks, which build a ServerTimeChecker from it on every call.
     */
    private Context context;
    public ExpiredContentCleaner(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * 期限切れのダウンロードを強制終了し、成功した件数を返す
     */
    public int cancelExpiredDownloads() {
        // The whole queue is read in ascending order, and isDownloadExpired fetches the current
        // time again for each entry, so a long queue makes one time check per item.
        MediaEntry[] entries = super.listQueue(null, SortOrder.ASC);
        Log.d("[NSC]DlForceFinishExpired()", entries.length + " items in DL list.");
        int count = 0;
        for (int index = 0; index < entries.length; index++) {
            if (ExpiryUtils.isDownloadExpired(entries[index], context)) {
                int result = super.forceFinishDownload(entries[index].getKey());
                Log.d("[NSC]DlForceFinishExpired()", "cancel item(" + index + "). (result=" + result + ")");
                // Only a 0 result is counted; an expired entry whose force-finish returns anything
                // else is logged and skipped in the total.
                if (result == 0) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * Status 2, 6, 8, 9 or 10 leads to deleteItem, and any other status to removeValue; the result
     * of that call is returned. An unknown key also returns 0, so 0 alone does not show whether
     * anything was found.
     */
    public int cancelDownload(String key) {
        int result = 0;
        MediaEntry entry = super.getItem(key);
        if (entry != null) {
            switch (entry.getStatus()) {
                case 2:
                case 6:
                case 8:
                case 9:
                case 10:
                    result = super.deleteItem(key);
                    break;
                default:
                    result = super.removeValue(key);
                    break;
            }
        }
        return result;
    }

    /**
     * Expiry is tested first and the limit period only when not expired, so each content gets at
     * most one update per pass: code 9 for expired, code 10 for past limit. Both branches add to
     * the same count on a 0 result.
     */
    public int deleteExpiredSdContents() {
        PlaybackState[] contents = super.listItems(null, SortOrder.ASC, SecrecyFilter.ALL);
        Log.d("[NSC]SdDeleteExpired()", contents.length + " contents in SD card.");
        int count = 0;
        for (int index = 0; index < contents.length; index++) {
            if (ExpiryUtils.isContentExpired(contents[index], context)) {
                int result = super.updateItem(contents[index].getKey(), 9);
                Log.d("[NSC]SdDeleteExpired()", "delete content(" + index + "). (result=" + result + ")");
                if (result == 0) {
                    count++;
                }
            } else if (ExpiryUtils.isPastLimitContent(contents[index], context)) {
                int result = super.updateItem(contents[index].getKey(), 10);
                Log.d("[NSC]SdDeleteExpired()", "delete content(" + index + "). (result=" + result + ")");
                if (result == 0) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * Matches contents whose product code ends in "A" and updates each with code 12. No time check
     * is made, so this pass does not depend on the server clock.
     */
    public int deleteSdPreviewContents() {
        PlaybackState[] contents = super.listItems(null, SortOrder.ASC, SecrecyFilter.ALL);
        Log.d("[NSC]SdDeletePreview()", contents.length + " contents in SD card.");
        int count = 0;
        for (int index = 0; index < contents.length; index++) {
            if (ExpiryUtils.hasPreviewSuffix(contents[index])) {
                int result = super.updateItem(contents[index].getKey(), 12);
                Log.d("[NSC]SdDeletePreview()", "delete content(" + index + "). (result=" + result + ")");
                if (result == 0) {
                    count++;
                }
            }
        }
        return count;
    }
}
