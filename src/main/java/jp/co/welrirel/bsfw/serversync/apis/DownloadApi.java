/*
 * Gives an app one object for driving a bound download service and for reading download rows
 * straight from a content provider. Most command methods share one pattern: if downloadService is
 * set they call it with the cookie obtained at connect time, otherwise they report 70036; a
 * RemoteException is logged and reported as 70006, and value-returning methods then fall back to
 * false or 0. The proxy and cookie are filled in asynchronously by DownloadConnection after bind,
 * which also registers the CallbackAdapter held in callback. So a call made before the connection
 * arrives finds downloadService null. The read methods query the provider through the resolver,
 * reporting 70037 when the query throws and 70005 when it yields no cursor.
 */
package jp.co.welrirel.bsfw.serversync.apis;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;

import jp.co.welrirel.bsfw.serversync.DownloadCallback;
import jp.co.welrirel.bsfw.serversync.ISCDownloadService;
import jp.co.welrirel.bsfw.serversync.provider.DownloadsTable;
import jp.co.welrirel.bsfw.serversync.provider.ScProviderContract;
import jp.co.welrirel.bsfw.utils.ErrorReportLogger;

/***********************************************************************
 * クラス名： DownloadApi
 **********************************************************************/
public class DownloadApi
{
    /** デバッグ用TAG名 */
    private static final String TAG = "SCDownloadApi";

    /** コンテキスト */
    private Context context;

    /** ContentResolver */
    private ContentResolver resolver;

    /** DownloadListener */
    DownloadListener listener = null;

    /** ISCDownloadService */
    ISCDownloadService downloadService = null;

    /** 接続できたかどうか */
    boolean connected = false;

    /** cookie */
    int cookie;

    /** コールバック */
    DownloadCallback callback = new CallbackAdapter(this);

    /** ServiceConnection */
    private ServiceConnection connection = new DownloadConnection(this);

    /** 制限しているエラーコード格納Holder */
    private CodeFilterHolder errorFilter;

    /**
     * コンストラクタ
     * @param context コンテキスト
     */
    public DownloadApi(Context context) {
        // The context is kept for bind and unbind.
        this.context = context;
        // The resolver is fetched once here and reused by all three provider queries below.
        this.resolver = context.getContentResolver();
    }

    /**
     * エラーコード通知
     * @param errorCode エラーコード
     */
    private void reportError(int errorCode) {
        // With no listener the code is simply dropped, so errors raised before setListener are
        // lost. Unlike the relays in CallbackAdapter, no isAllowed check is made.
        if (listener != null) {
            listener.onReceivedError(errorCode);
        }
    }

    /**
     * エラーコードを通知していいか確認する
     * @param errorCode エラーコード
     * @return true: エラーコードを通知していい。 false: エラーコードを通知してはいけない
     */
    final boolean isAllowed(int errorCode) {
        // A null filter allows every code; otherwise the holder decides. CallbackAdapter is the
        // caller, passing 4 for sample events and 1 for the login URL.
        return errorFilter == null ? true : errorFilter.isAllowed(errorCode);
    }

    /***********************************************************************
     * 開始メソッド：すべてのダウンロード再開処理
     **********************************************************************/
    public void restartAll () {
        // Service calls need the proxy that DownloadConnection stores on connect. Before the
        // connection arrives, or if asInterface returned null, this branch is skipped and 70036 is
        // reported instead.
        if (downloadService != null) {
            try {
                // cookie is the value DownloadConnection read from getCookie. It is passed first
                // to each command call in this class; only unregisterCallback in unbind goes
                // without it.
                downloadService.restartAll(cookie);
            } catch (RemoteException e) {
                 // 終了
                 ErrorReportLogger.logError(TAG, "RemoteException");
                 // エラーコード通知
                 reportError(70006);
            }
        } else {
            // 終了
            ErrorReportLogger.logError(TAG, "mDownloadService == null");
            // エラーコード通知
            reportError(70036);
        }
    }

    /***********************************************************************
     * 開始メソッド：１件のダウンロード再開処理
     *
     * @param id ダウンロードＩＤ
     **********************************************************************/
    public void restart (int id) {
        if (downloadService != null) {
            try {
                // Same guard and error codes as restartAll, with id selecting the single download
                // to resume.
                downloadService.restart(cookie, id);
            } catch (RemoteException e) {
                 // 終了
                 ErrorReportLogger.logError(TAG, "RemoteException");
                 // エラーコード通知
                 reportError(70006);
            }
        } else {
            // 終了
            ErrorReportLogger.logError(TAG, "mDownloadService == null");
            // エラーコード通知
            reportError(70036);
        }
    }

    /***********************************************************************
     * 開始メソッド：立ち読みアイテムダウンロード処理
     *
     * @param contentsId 立ち読みアイテムＩＤ
     * @param sampleUrl 立ち読みアイテムURL
     **********************************************************************/
    public void downloadSampleContent (String contentsId, String sampleUrl) {
        if (downloadService != null) {
            try {
                // Both strings go to the service unchecked; null values are not filtered here.
                downloadService.downloadSampleContent(cookie, contentsId, sampleUrl);
            } catch (RemoteException e) {
                 // 終了
                 ErrorReportLogger.logError(TAG, "RemoteException");
                 // エラーコード通知
                 reportError(70006);
            }
        } else {
            // 終了
            ErrorReportLogger.logError(TAG, "mDownloadService == null");
            // エラーコード通知
            reportError(70036);
        }
    }

    /***********************************************************************
     * 開始メソッド：DownloadListener リスナ設定
     *
     * @param listener リスナー
     **********************************************************************/
    public void setListener(DownloadListener listener) {
        ErrorReportLogger.logVerbose(TAG, "setListener");

        // A null argument is only logged, leaving any earlier listener in place, so this method
        // cannot clear the listener.
        if (listener == null) {
            // 終了
            ErrorReportLogger.logWarn(TAG, "listener is null");

        } else {
            this.listener = listener;

            // If the connection already arrived, onServiceConnected found no one to notify.
            // Telling the new listener now means a listener set after the connection still
            // receives onDownloadServiceConnected.
            if (connected) {
                this.listener.onDownloadServiceConnected();
            }
        }
    }

    /***
     * エラーコードを制限する処理
     * @param errorFilter 制限しているエラーコードーの格納クラス
     */
    public void setErrorFilter(CodeFilterHolder errorFilter) {
        // Replaces the filter outright. Passing null lifts all filtering, since isAllowed then
        // returns true.
        this.errorFilter = errorFilter;
    }

    /***
     * ダウンロードリスト追加処理2
     */
    public boolean addDownloadListUnsupported(String id, String action, String url,
        String title, String path, String iconUrl, String iconTitle, String iconPath,
        String bookInfo, String drmInfo, String localCheck) {
        // Returns false without contacting the service or reporting any error code.
        return false;
    }

    /***
     * ダウンロードリスト追加処理
     * @param id コンテンツID
     * @param action アクション
     * @param url URL
     * @param title コンテンツタイトル
     * @param path パス
     * @param iconUrl アイコンURL
     * @param iconTitle アイコンタイトル
     * @param iconPath アイコンパス
     * @param bookInfo BookInfo
     * @param drmInfo DRMInfo
     * @param localCheck ローカルチェック
     * @param fontInfo フォント情報
     */
     public boolean addDownloadList(String id, String action, String url,
            String title, String path, String iconUrl, String iconTitle, String iconPath,
            String bookInfo, String drmInfo, String localCheck, String fontInfo) {

        // false covers three cases: the service answered false, no service was bound (70036
        // reported), or the call threw (70006 reported). Only the listener can tell them apart.
        boolean result = false;

        if (downloadService != null) {
            try {
                 // All twelve strings go to the service in the order received, preceded by the
                 // cookie, with nothing validated or trimmed here.
                 result = downloadService.addDownloadList(cookie, id, action, url, title, path,
                       iconUrl, iconTitle, iconPath, bookInfo, drmInfo, localCheck, fontInfo);
            } catch (RemoteException e) {
                ErrorReportLogger.logError(TAG, "RemoteException");
                // エラーコード通知
                reportError(70006);
            }
        } else {
            // 終了
            ErrorReportLogger.logError(TAG, "mDownloadService == null");
            // エラーコード通知
            reportError(70036);
        }

        return result;
    }

    /***
     * ダウンロードリスト追加処理(機能区分指定あり)
     * @param id コンテンツID
     * @param action アクション
     * @param url URL
     * @param title コンテンツタイトル
     * @param path パス
     * @param iconUrl アイコンURL
     * @param iconTitle アイコンタイトル
     * @param iconPath アイコンパス
     * @param bookInfo BookInfo
     * @param drmInfo DRMInfo
     * @param localCheck ローカルチェック
     * @param fontInfo フォント情報
     * @param functional  機能区分情報
     */
    public boolean addDownloadListWithFuncFlag(String id, String action, String url,
            String title, String path, String iconUrl, String iconTitle, String iconPath,
            String bookInfo, String drmInfo, String localCheck, String fontInfo, int functional)

      {

       // Same result handling as addDownloadList; functional is passed last, after fontInfo.
       boolean result = false;

       if (downloadService != null) {
           try {
               result = downloadService.addDownloadListWithFuncFlag(
                     cookie, id, action, url, title, path, iconUrl, iconTitle, iconPath, bookInfo, drmInfo, localCheck, fontInfo, functional);
           } catch (RemoteException e) {
              ErrorReportLogger.logError(TAG, "RemoteException");
              // エラーコード通知
              reportError(70006);
           }
    } else {
              // 終了
              ErrorReportLogger.logError(TAG, "mDownloadService == null");
              // エラーコード通知
              reportError(70036);
    }

         return result;
      }

    /***********************************************************************
     * 開始メソッド：すべてのダウンロード削除処理
     **********************************************************************/
    public void deleteAll() {
        if (downloadService != null) {
            try {
                downloadService.deleteAll(cookie);
            } catch (RemoteException e) {
                 // 終了
                 ErrorReportLogger.logError(TAG, "RemoteException");
                 // エラーコード通知
                 reportError(70006);
            }
        } else {
            // 終了
            ErrorReportLogger.logError(TAG, "mDownloadService == null");
            // エラーコード通知
            reportError(70036);
        }
    }

    /***********************************************************************
     * 開始メソッド：１件ダウンロード削除処理
     *
     * @param id ダウンロードＩＤ
     **********************************************************************/
    public void delete (int id) {
        // delete, cancel, restart and their all-download variants differ only in the service
        // method called. Each reports failure only through the listener and returns nothing to the
        // caller.
        if (downloadService != null) {
            try {
                downloadService.delete(cookie, id);
            } catch (RemoteException e) {
                 // 終了
                 ErrorReportLogger.logError(TAG, "RemoteException");
                 // エラーコード通知
                 reportError(70006);
            }
        } else {
            // 終了
            ErrorReportLogger.logError(TAG, "mDownloadService == null");
            // エラーコード通知
            reportError(70036);
        }
    }

    /***********************************************************************
     * 開始メソッド：すべてのダウンロードキャンセル処理
     **********************************************************************/
    public void cancelAll() {
        if (downloadService != null) {
            try {
                downloadService.cancelAll(cookie);
            } catch (RemoteException e) {
                 // 終了
                 ErrorReportLogger.logError(TAG, "RemoteException");
                 // エラーコード通知
                 reportError(70006);
            }
        } else {
            // 終了
            ErrorReportLogger.logError(TAG, "mDownloadService == null");
            // エラーコード通知
            reportError(70036);
        }
    }

    /***********************************************************************
     * 開始メソッド：１件ダウンロードキャンセル処理
     *
     * @param id ダウンロードＩＤ
     **********************************************************************/
    public  void cancel (int id) {
        if (downloadService != null) {
            try {
                downloadService.cancel(cookie, id);
            } catch (RemoteException e) {
                // 終了
                ErrorReportLogger.logError(TAG, "RemoteException");
                // エラーコード通知
                reportError(70006);
            }
        } else {
            // 終了
            ErrorReportLogger.logError(TAG, "mDownloadService == null");
            // エラーコード通知
            reportError(70036);
        }
    }

    /***********************************************************************
     * メソッド：ダウンロード進捗率取得処理
     *
     * @param id ダウンロードＩＤ
     * @return int：ダウンロード進捗率
     **********************************************************************/
    public int getProgress (int id) {
        // Starts at 0 and stays 0 when the service is missing or the call throws, so a return of 0
        // alone does not mean no progress. The listener's 70036 or 70006 marks the failure.
        int progress = 0;       // 返却された進捗率

        if (downloadService != null) {
            try {
                progress = downloadService.getProgress(cookie, id);
             } catch (RemoteException e) {
                // 終了
                ErrorReportLogger.logError(TAG, "RemoteException");
                // エラーコード通知
                reportError(70006);
            }
        } else {
            // 終了
            ErrorReportLogger.logError(TAG, "mDownloadService == null");
            // エラーコード通知
            reportError(70036);
        }
        return progress;
    }

    /***********************************************************************
     * 開始メソッド：すべてのコンテンツ情報を取得取得処理
     *
     * @return DownloadItem [] すべてのDB情報（取得出来なかった場合はnull)
     **********************************************************************/
    public DownloadItem[] getDownloadItemList2(){

        // Yields null in four cases: the query throws (70037), there is no cursor (70005), no row
        // matches, or moveToFirst fails. Only the first two are reported to the listener.
        Cursor cur;
        DownloadItem downloadItem = null;
        DownloadItem[] downloadItems = null;

        ErrorReportLogger.logVerbose(TAG, "getDownloadItemList()");

        // Rows come from the downloads path appended to the provider's content URI. The same URI
        // and six-column projection are used by getSoftwareItem2 and getDownloadItem.
        Uri uri = Uri.withAppendedPath(ScProviderContract.CONTENT_URI, "downloads");
        String[] projection2 = {DownloadsTable.ID, DownloadsTable.ALT, DownloadsTable.NETWORK, DownloadsTable.STATUS, DownloadsTable.ACTION, DownloadsTable.REASON};

        // Keeps rows whose ACTION equals 1, 4 or 3, written as quoted literals. Ordering by ID
        // ascending makes the array follow ID order.
        String selection   = DownloadsTable.ACTION + "='1' OR " + DownloadsTable.ACTION + "='4' OR " + DownloadsTable.ACTION + "='3'";
        String sort = DownloadsTable.ID + " ASC";

        try {
            // Any exception from the provider, not just one type, is caught, logged and reported
            // as 70037, and the method returns null.
            cur = resolver.query(uri, projection2, selection, null, sort);
        } catch (Exception e) {
            // 終了
            ErrorReportLogger.logError(TAG, "Exception = " + e);

            reportError(70037);
            return downloadItems;
        }

        if (cur == null) {
            // 終了
           ErrorReportLogger.logWarn(TAG, "cur == null");

           reportError(70005);
        } else if (cur.getCount() == 0){
            // 終了
            ErrorReportLogger.logDebug(TAG, "Error: getDownloadItemList: DB_data_is_null.");

            // An empty result is not treated as an error: the cursor is closed and null returned
            // without notifying the listener.
            cur.close();
        } else {
            // カラムインデックス取得
            int idIndex = cur.getColumnIndex(DownloadsTable.ID);
            int altIndex = cur.getColumnIndex(DownloadsTable.ALT);
            int netIndex = cur.getColumnIndex(DownloadsTable.NETWORK);
            int statusIndex = cur.getColumnIndex(DownloadsTable.STATUS);
            int actionIndex = cur.getColumnIndex(DownloadsTable.ACTION);
            int reasonIndex = cur.getColumnIndex(DownloadsTable.REASON);

            // DB取得情報をDownloadItemに格納
            List<DownloadItem> list = new ArrayList<DownloadItem>();
            if (cur.moveToFirst()) {
                // The loop condition caps the result at 5000 items; once the list holds 5000 the
                // loop stops even if rows remain. For example, 6000 matching rows yield a
                // 5000-element array holding the lowest IDs.
                do {
                    downloadItem = new DownloadItem();
                    // Each row becomes a new DownloadItem; alt is read as a string and the other
                    // five columns as ints.
                    downloadItem.action = cur.getInt(actionIndex);
                    downloadItem.id = cur.getInt(idIndex);
                    downloadItem.alt = cur.getString(altIndex);
                    downloadItem.network = cur.getInt(netIndex);
                    downloadItem.status = cur.getInt(statusIndex);
                    downloadItem.reason = cur.getInt(reasonIndex);
                    list.add(downloadItem);

                } while (cur.moveToNext() && 5000 > list.size());
                // Passing a zero-length array lets toArray allocate one of exact size; for
                // example, 3 rows give DownloadItem[3].
                downloadItems = list.toArray(new DownloadItem[0]);
            }
            // Reached both when items were read and when moveToFirst failed, so the cursor is
            // closed on either path.
            cur.close();
        }
    return downloadItems;
    }

    /***********************************************************************
     * 開始メソッド：ダウンロード開始処理
     **********************************************************************/
    public boolean startDownload () {
        // Returns the service's answer; false also stands for no service (70036) or a
        // RemoteException (70006).
        boolean result = false;           // ダウンロード状態

        if (downloadService != null) {
           try {
               result = downloadService.startDownload(cookie);
           } catch (RemoteException e) {
               // 終了
               ErrorReportLogger.logError(TAG, "RemoteException");
               // エラーコード通知
               reportError(70006);
            }
        } else {
           // 終了
           ErrorReportLogger.logError(TAG, "mDownloadService == null");
           // エラーコード通知
           reportError(70036);
        }

        return result;
    }

    /***********************************************************************
     * 開始メソッド：立ち読みダウンロードキャンセル
     **********************************************************************/
    public void cancelSampleDownload() {
        if (downloadService != null) {
            try {
                downloadService.cancelSampleDownload(cookie);
            } catch (RemoteException e) {
                 // 終了
                 ErrorReportLogger.logError(TAG, "RemoteException");
                 // エラーコード通知
                 reportError(70006);
            }
        } else {
            // 終了
            ErrorReportLogger.logError(TAG, "mDownloadService == null");
            // エラーコード通知
            reportError(70036);
        }
    }

    /***********************************************************************
     * 開始メソッド：バインドメソッド
     **********************************************************************/
    public void bind () {
        // Binds by explicit component, SCService in the calling app's own package, with the
        // interface name as the Intent action. BIND_AUTO_CREATE lets Android create the service if
        // it is not running.
        boolean success = context.bindService(new Intent(ISCDownloadService.class.getName())
                .setClassName(context.getPackageName(), "jp.co.welrirel.bsfw.serversync.service.SCService"),
                connection, Context.BIND_AUTO_CREATE);

        // 接続確認
        if (success) {
            // The result is only logged, and a failed bind reports no error code. downloadService
            // stays null until DownloadConnection receives a connection, so commands report 70036
            // meanwhile.
            ErrorReportLogger.logVerbose(TAG, "bindService OK");
        } else {
            ErrorReportLogger.logVerbose(TAG, "bindService NG");
        }
    }

    /***********************************************************************
     * 開始メソッド：アンバインドメソッド
     **********************************************************************/
    public void unbind () {
        // Calling unbind before a connection arrives does not unbind at all; it only reports
        // 70036.
        if (downloadService != null) {
            // アンバインド実行
            ErrorReportLogger.logVerbose(TAG, "unbindService");
            try {
                // The CallbackAdapter is unregistered before unbinding. If that throws, the method
                // returns early and unbindService is never called, leaving the binding in place.
                downloadService.unregisterCallback(callback);
            } catch (RemoteException e) {
               e.printStackTrace();
               ErrorReportLogger.logDebug(TAG, "RemoteException");
               return;
            }
            // Passes the same connection object that bind gave to bindService, which is how
            // Android matches the binding to release.
            context.unbindService(connection);
        } else {
            // 終了
            ErrorReportLogger.logError(TAG, "mDownloadService == null");
            // エラーコード通知
            reportError(70036);
        }
    }


    // Software Item 取得
    /**********************************************************************
     * メソッド：コンテンツ１つのダウンロード進捗情報を取得する処理
     *
     * @return コンテンツ情報（取得出来なかった場合はnull）
     *********************************************************************/
    public DownloadItem getSoftwareItem2 () {
        // Reads only the row whose ID is 0. Null comes back on query failure, a count other than
        // one, an empty cursor, or status 8.
        Cursor cur;
        DownloadItem downloadItem = null;             // 返却クラス

        ErrorReportLogger.logVerbose(TAG, "getSoftwareItem()");

        Uri uri = Uri.withAppendedPath(ScProviderContract.CONTENT_URI, "downloads");
        String[] projection2 = {DownloadsTable.ID, DownloadsTable.ALT, DownloadsTable.NETWORK, DownloadsTable.STATUS, DownloadsTable.ACTION, DownloadsTable.REASON};

        // The ID is fixed at 0 and quoted as a literal, so the query needs no selection arguments.
        String selection = DownloadsTable.ID + "=\'" + "0" + "\'";

        try {
            cur = resolver.query(uri, projection2, selection, null, null);
        } catch (Exception e) {
            // 終了
            ErrorReportLogger.logError(TAG, "Exception = " + e);

            // エラーコード通知
            reportError(70037);
            return downloadItem;
        }

        if (cur == null) {
            // 終了
           ErrorReportLogger.logWarn(TAG, "cur == null");

           reportError(70005);
        } else {
            int getCount = cur.getCount();
            // Anything but exactly one row, whether zero or duplicates, closes the cursor and
            // returns null with only a debug log and no listener report.
            if (getCount != 1) {
                // 終了
                ErrorReportLogger.logDebug(TAG, "getDownloadItem: count != 1: count = "
                    + getCount);

                cur.close();
            } else {
                // The ID column index is not looked up because the id is set to 0 directly below,
                // though the projection still lists it.
                int altIndex = cur.getColumnIndex(DownloadsTable.ALT);
                int netIndex = cur.getColumnIndex(DownloadsTable.NETWORK);
                int statusIndex = cur.getColumnIndex(DownloadsTable.STATUS);
                int actionIndex = cur.getColumnIndex(DownloadsTable.ACTION);
                int reasonIndex = cur.getColumnIndex(DownloadsTable.REASON);

                if (cur.moveToFirst()) {
                    downloadItem = new DownloadItem();
                    downloadItem.id = 0;
                    downloadItem.alt = cur.getString(altIndex);
                    downloadItem.network = cur.getInt(netIndex);
                    downloadItem.status = cur.getInt(statusIndex);
                    // A status of 8 is handled like a missing row: the cursor is closed and null
                    // returned before action and reason are read.
                    if (downloadItem.status == 8 ) {
                        // 終了
                        ErrorReportLogger.logVerbose(TAG,
                                "Error: getSoftwareItem: unexist data.");
                        cur.close();
                        return null;
                    }
                    downloadItem.action = cur.getInt(actionIndex);
                    downloadItem.reason = cur.getInt(reasonIndex);
                } else {
                    downloadItem = null;
                }
                cur.close();
            }
        }
        return downloadItem;
    }

    /*********************************************************************
     * メソッド：コンテンツ1つの情報を取得する処理
     *
     * @param id ダウンロードID
     * @return DownloadItem その他
     *********************************************************************/
    public DownloadItem getDownloadItem (int id) {
        // Same lookup as getSoftwareItem2 for any id, but without the status-8 rejection, and with
        // the id read back from the row.
        DownloadItem downloadItem  = null;
        Cursor cur;

        ErrorReportLogger.logVerbose(TAG, "getDownloadItem: id = " + id);

        // ダウンロードテーブルのURI設定
        Uri uri = Uri.withAppendedPath(ScProviderContract.CONTENT_URI,
            "downloads");

        // ダウンロードテーブルのプロジェクション設定
        String[] projection2 = {DownloadsTable.ID, DownloadsTable.ALT, DownloadsTable.NETWORK, DownloadsTable.STATUS,
                                DownloadsTable.ACTION, DownloadsTable.REASON};

        // 抽出条件
        String selection = DownloadsTable.ID + "=\'" + id + "\'";

        // id is an int, so the selection holds only digits; for 42 it is the ID column followed by
        // ='42'.
        try {
            cur = resolver.query(uri, projection2, selection, null, null);
        } catch (Exception e) {
            // 終了
            ErrorReportLogger.logError(TAG, "Exception = " + e);

            reportError(70037);
            return downloadItem;
        }

        if (cur == null) {
            // 終了
            ErrorReportLogger.logWarn(TAG, "cur == null");

            reportError(70005);
        } else {
            int getCount = cur.getCount();
            // Zero rows or more than one both close the cursor and return null, noted only in the
            // debug log.
            if (getCount != 1) {
                // 終了
                ErrorReportLogger.logDebug(TAG, "getDownloadItem: count != 1: count = "
                    + getCount);

                cur.close();
            } else {
                // カラムインデックス取得
                int idIndex = cur.getColumnIndex(DownloadsTable.ID);
                int altIndex = cur.getColumnIndex(DownloadsTable.ALT);
                int netIndex = cur.getColumnIndex(DownloadsTable.NETWORK);
                int statusIndex = cur.getColumnIndex(DownloadsTable.STATUS);
                int actionIndex = cur.getColumnIndex(DownloadsTable.ACTION);
                int reasonIndex = cur.getColumnIndex(DownloadsTable.REASON);

                if (cur.moveToFirst()) {
                    downloadItem =  new DownloadItem();
                    downloadItem.action = cur.getInt(actionIndex);
                    downloadItem.id = cur.getInt(idIndex);
                    downloadItem.alt = cur.getString(altIndex);
                    downloadItem.network = cur.getInt(netIndex);
                    downloadItem.status = cur.getInt(statusIndex);
                    downloadItem.reason = cur.getInt(reasonIndex);
                } else {
                    downloadItem = null;
                }
                cur.close();
            }
        }
        return downloadItem;
    }
}
