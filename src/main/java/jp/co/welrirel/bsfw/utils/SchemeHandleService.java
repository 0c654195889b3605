/*
 * Queues DownloadContentInfo items received in start intents, and once ready is true hands them to
 * DownloadApi as download-list entries, starts the download and stops itself. onCreate creates the
 * API, registers a DownloadServiceListener, binds, and creates the queue. Each onStart appends the
 * intent's items under the queue's lock and then calls flushPendingDownloads. Until ready is true,
 * items simply stay queued. The silent flag from the latest start intent applies to every item
 * flushed.
 */
package jp.co.welrirel.bsfw.utils;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.webkit.CookieSyncManager;

import java.util.ArrayList;
import java.util.List;

import jp.co.welrirel.bsfw.serversync.apis.DownloadApi;

/**
 * スキームコールでの一括ダウンロード処理サービスです.<br>
 */
public class SchemeHandleService extends Service {

    /** DownloadContentInfoリスト */
    private List pendingDownloads = null;
    /** サイレントダウンロード */
    private boolean silent = false;

    /** タグ */
    private static final String TAG = SchemeReceiverActivity.class
            .getSimpleName();

    /** ダウンロード/配信API */
    private DownloadApi syncApi;

    /** 用途：APIと接続できたか */
    boolean ready = false;

    /**
     * 保持しているダウンロード予約リスト(DownloadContentInfo)をダウンロードリストに追加し、<br>
     * ダウンロードを開始する<br>
     */
    final void flushPendingDownloads() {
        // While ready is false, nothing is sent and the items wait in the queue for a later flush.
        if (ready) {
            synchronized (pendingDownloads) {
                // サイレントダウンロードのフラグ設定
                int funcFlag = 0;
                // silent holds the value from the most recent onStart, so one flag value covers
                // every queued item in this flush.
                if (silent) {
                    // サイレントダウンロード：フラグON
                    funcFlag = 1;
                }
                for (int i = 0; i < pendingDownloads.size(); i++) {
                    DownloadContentInfo content = (DownloadContentInfo) pendingDownloads
                            .get(i);
                    // Each item's fields are passed positionally, with null for the argument
                    // before the function flag.
                    syncApi.addDownloadListWithFuncFlag(content.alt, content.category,
                            content.contentId, content.ticketUrl, content.contentUrl, content.checksum,
                            content.thumbnailUrl, content.bookInfoUrl, content.network, content.ackUrl,
                            content.subscriptionId,
                            null, funcFlag);
                }
                // Removing the list from itself empties it, so a later flush never resends these
                // items.
                pendingDownloads.removeAll(pendingDownloads);
            }
            // ダウンロード開始命令発行
            syncApi.startDownload();
            // The service stops itself once the start request has been issued.
            stopSelf();
        }
    }

    @Override
    /** {@inheritDoc} */
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    /** {@inheritDoc} */
    public void onCreate() {
        syncApi = new DownloadApi(this);
        syncApi.setListener(new DownloadServiceListener(this));
        syncApi.bind();
        // Created in onCreate, which runs before any onStart, so the synchronized blocks always
        // have a non-null lock.
        pendingDownloads = new ArrayList();
        try {
            // getInstance throws IllegalStateException until createInstance has been called, so
            // the catch creates the singleton once.
            CookieSyncManager.getInstance();
        } catch (IllegalStateException e) {
            CookieSyncManager.createInstance(this);
        }
    }

    @Override
    /** {@inheritDoc} */
    public void onDestroy() {
        if (syncApi != null) {
            syncApi.unbind();
        }
    }

    @Override
    /** {@inheritDoc} */
    public void onStart(Intent intent, int startId) {
        // silentDownload フラグの取得
        silent = intent != null && intent.getBooleanExtra(
                SchemeReceiverActivity.BOOKMARK_ACTION, false);

        // A null intent gives a null list; the loop condition then skips adding, and the flush
        // still runs.
        ArrayList arrayList = intent == null ? null : intent
                .getParcelableArrayListExtra(DownloadContentInfo.EXTRA_DOWNLOAD_INFOS);
        synchronized (pendingDownloads) {
            for (int i = 0; arrayList != null && i < arrayList.size(); i++) {
                DownloadContentInfo content = (DownloadContentInfo) arrayList
                        .get(i);
                pendingDownloads.add(content);
            }
        }
        flushPendingDownloads();
    }
}
