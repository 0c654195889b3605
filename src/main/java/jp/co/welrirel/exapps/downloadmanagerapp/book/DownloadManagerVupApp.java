/*
 * Activity that shows a version-up download in a list and reflects its progress, errors and end
 * states. On each start flagged by mIsStartByMTD, onStart releases any earlier binding, resets all
 * per-session fields, creates a new DownloadController and binds it, then posts a bind-timeout
 * message to mHandler. Notifications reach update() keyed by the ON_* message IDs, which rewrites
 * the matching visible row. Errors arriving while stopped are parked in mDialogID and shown on the
 * next onStart. saveStatusToExStatusManagerModule ends the session by unbinding, clearing queued
 * messages and handing off to the desk or version-up app before finishing.
 */
package jp.co.welrirel.exapps.downloadmanagerapp.book;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.co.welrirel.appparts.commonbutton.OnReturnClickListener;
import jp.co.welrirel.bsfw.serversync.apis.DownloadInfo;
import jp.co.welrirel.exapps.downloadmanagerapp.DownloadManagerList;
import jp.co.welrirel.uiparts.dialog.CustomDialogBuilder;
import jp.co.welrirel.util.AppInfo;
import jp.co.welrirel.util.DrawableIds;
import jp.co.welrirel.util.FinishListener;
import jp.co.welrirel.util.IntegerIds;
import jp.co.welrirel.util.LayoutIds;
import jp.co.welrirel.util.ResourceIds;
import jp.co.welrirel.util.ResourceIdsA;
import jp.co.welrirel.util.ViewIds;
import jp.co.welrirel.util.log.LogUtil;

/**
 * ダウンロード管理ブック
 *
 */
public class DownloadManagerVupApp extends Activity
{

    private static final String TAG = "DownloadManagerVupApp";
    /**
     * Cap applied to progress read back from the controller on ON_STATUS_CHANGED with status 0, so
     * a reported 100 is shown as 99%; ON_PROGRESS_CHANGED values are shown uncapped.
     */
    private static final int MAX_PROGRESS_VALUE = 99;
    public int mListLayoutHeight;
    private LinearLayout mCommonButtonLayout;
    /**
     * DownloadManagerList →
     */
    DownloadManagerList mListDisplayView = null;
    /**
     * ListＶｉｅｗ用ＡｄａｐｔＥｒ →
     */
    VupListAdapter listAdapter = null;
    /**
     * ボタンレイアウト →
     */
    RelativeLayout mButtonLayout = null;
    /**
     * DownloadController →
     */
    DownloadController mDownloadController = null;
    /**
     * リストデータ →
     */
    ArrayList mDataList = new ArrayList();
    /**
     * サービスレスポンス受信判定 →
     */
    boolean mIsWaitingResponse = false;
    /**
     * サービスbind判定 →
     */
    boolean mIsWaitingService = false;
    /**
     * サービスunbind要否 →
     */
    boolean mNeedUnbindService = false;
    /**
     * エラー情報 →
     */
    int mReceivedErrorCode = -1;
    /**
     * 進捗0%メッセージ →
     */
    String progressValue = "";
    /**
     * 遷移フラグ →
     */
    private boolean mTransitFlag = false;
    /**
     * ダイアログ操作判定 →
     */
    boolean mDialogButtonClickFlag = false;// ダイアログのボタン有効フラグ
    private static final int TIME_OUT_MESSAGE_ID = 70001;
    /**
     * バージョンアップ用データ →
     */
    DownloadItem mVerUpData = null;
    /** インテント用ステータス → */
	private String mStatus = "";
	/** 他アプリ状態保持用 → */
    private String[][] mTargetValue = null;
    /** ダイアログリスト → */
    List mShowingDlg = new ArrayList();

    /**
     * MTDから起動したか、及びアプリが再起動したかを判定するフラグ →
     */
    boolean mIsStartByMTD = false;

    /**
     * 停止中判定 →
     */
    boolean mIsDoingStop = false;


    /**
     * Set by transferToGP just before finish(), so the following onStop knows to clear pending
     * handler messages and unbind; onStop resets it.
     */
    private boolean mIsStopByMTD = false;

    /**
     * ダイアログID保存用 →
     */
    int mDialogID = -1;

    /**
     * ListﾋﾞｭｰScroll時ﾘｽﾅ →
     */
    private AbsListView.OnScrollListener mOnScrollListener = new BookListScrollListener(this);
    /**
     * Scroll-stop and return-click listeners are built around this activity instance.
     */
    private FinishListener mOnScrollStopListener = new BookRefreshCallback(this);
    private OnReturnClickListener mReturnButtonClickListener = new BookReturnClickListener(this);
    /**
     * Ｈａｎｄｌｅｒ →
     */
    Handler mHandler = new BookMessageHandler(this);
    /** Message Id：ダウンロードサービス接続応答 */
    static final int ON_DOWNLOAD_SERVICE_CONNECTED = 277;

    /**
     * ダウンロードデータの状態を通知
     */
    static final int ON_STATUS_CHANGED = 257;
    /**
     * ダウンロードエラーの発生を通知
     */
    static final int ON_RECEIVED_ERROR = 259;
    /**
     * ダウンロード状況を通知
     */
    static final int ON_MULTIPLE_STATUS_CHANGED = 258;
    /**
     * ダウンロード進捗状況の変更を通知
     */
    static final int ON_PROGRESS_CHANGED = 261;

    /** レスポンス待ちタイムアウト →*/
    static final int RESPONSE_TIME_OUT = 274;

    /** 接続待ち超タイムアウト →*/
    static final int BIND_SERVICE_TIME_OUT = 275;

    /** アンバインド待ちタイムアウト →*/
    static final int UNBIND_SERVICE_TIME_OUT = 276;

    /** ダイアログＩＤメッセージ定義 →*/
    static final int VUP_SUCCESS_DLG_ID = 1;
    /**
     * Dialog IDs passed to showDialog and matched in onCreateDialog; RECEIVE_ERROR_DIALOG_ID and
     * BIND_TIME_OUT_DIALOG_ID may also be parked in mDialogID while the activity is stopped.
     */
    static final int RESPONSE_TIME_OUT_DIALOG_ID = 2;
    static final int BIND_TIME_OUT_DIALOG_ID = 3;
    private static final int RECEIVE_ERROR_DIALOG_ID = 4;
    static final int DL_ERROR_ALERT_DIALOG_ID = 5;

    /**
     * Delay before BIND_SERVICE_TIME_OUT is delivered, in milliseconds (10 s); RESPONSE_DURATION
     * is 30 s.
     */
    private static final int CONNECT_SERVICE_DURATION = 10 * 1000;
    private static final int RESPONSE_DURATION = 30 * 1000;

    //SDカード状態変更 →
    static boolean mIsEjected = false;
    /**
     * Divisor that turns an error code into a category: 30012 / 10000 gives category 3.
     */
    private static final int ERROR_CODE_DISTANCE = 10000;

    /**
     * バージョンアップアプリステータスバー通知ID →
     */
    private static final int VUP_DOWNLOAD_SUCCESS_NOTIFICATION_ID = 403;

    /**
     * バージョンアップアプリエラーステータスバー通知ID →
     */
    private static final int VUP_DOWNLOAD_ERROR_NOTIFICATION_ID = 404;

    // バージョンアップアプリパッケージ名及びクラス名
    private static final String VUP_APP_PACKAGE_NAME_2 = "jp.co.welrirel.apps.verupapp2";
    /**
     * Launch target for the version-up app; transferToGP uses the _1 pair when
     * AppInfo.getMaxLevel() is 2 and the _2 pair otherwise.
     */
    private static final String VUP_APP_CLASS_NAME_2 = "jp.co.welrirel.apps.verupapp2.VerupStart";
    private static final String VUP_APP_PACKAGE_NAME_1 = "jp.co.welrirel.apps.verupapp";
    private static final String VUP_APP_CLASS_NAME_1 = "jp.co.welrirel.apps.verupapp.VerupStart";
    private static final String DESK_CLASS_NAME = "jp.co.welrirel.exapps.deskapp.DeskApp";

    private static final String CONTENT_ID_KEY = "CONTENT_ID_KEY";
    private static final String STATUS_KEY = "STATUS_KEY";

    //ダウンロード進捗状況で使用するメッセージ →
    private String messageFinish = "";
    private String messageWaiting = "";
    private String messageError = "";
    /**
     * Six detail texts indexed by error category in getMessageByIdAndStatus, filled by
     * getMessageFromResource.
     */
    private String[] messageErrorDetail = new String[6];
    private String messageFailDetail = "";
    private String messageErrorFinal = "";
    private String messageCancel = "";
    private String messageTimeOver = "";

    /**
     * Inflated in initialization and hidden at the start of each bound session in onStart.
     */
    View mCommonButton;

    /** SDカードの状態の変更を監視するReceiver →*/
    private static final BroadcastReceiver sdCardStateReceiver = new SdCardStateReceiver();


    /******************************************************************
     * 初期化する。 <br>
     ******************************************************************/
    public DownloadManagerVupApp()
    {
        super();
    }

    /**
     * MessageIDからステータス文字列を取得 →
     */
    final String getMessageByIdAndStatus(int contentID, int status) {
        // Maps a status code to row text; codes without a case, including 0, give an empty string.
        // The strings used must already be loaded by getMessageFromResource.
        String str = "";
        switch (status) {
        //ダウンロード待機
        case 4: {
        	str = messageWaiting;
        	break;
        }
        //ダウンロード中・タイムオーバー
        case 1: {
            str = messageTimeOver;
            break;
          }
        //ダウンロード中・失敗
        case 7: {
            str = messageError + messageFailDetail;
            break;
          }
        //ダウンロード中・エラー
        case 2: {
            str = messageError;
            int errorCode = 0;
            // Needs mDownloadController to be set; with no matching item the text stays just
            // messageError.
            DownloadInfo item = mDownloadController.getDownloadItem(contentID);
            if (item != null) {
                errorCode = item.getErrorCode();
                // Categories 1 to 5 pick detail[0..4], 7 picks detail[5] and 6 is skipped; e.g.
                // 70005 gives category 7, so the text is messageError + detail[5] + "70005" +
                // messageErrorFinal. Categories 0, 6, above 7 or negative add no detail.
                int errorCategory = errorCode / ERROR_CODE_DISTANCE;
                if (errorCategory > 0 && errorCategory <= 7 && errorCategory != 6) {
                    if (errorCategory > 6) {
                        str += messageErrorDetail[errorCategory - 2];
                    } else {
                        str += messageErrorDetail[errorCategory - 1];
                    }
                    str = str + errorCode + messageErrorFinal;
                }
            }
            break;
          }
        //ダウンロード中・キャンセル
        case 3: {
            str = messageCancel;
            break;
          }
        //インストール待ち
        case 5: {
        	str = messageFinish;
        	break;
        }
        }

        return str;
     }

    /**
     * Queries the message provider with the error code as the selection string and returns columns
     * 0 and 1 of the first row as title and message; returns null when there is no cursor or no
     * row.
     */
    private String[] getMessageFromMW(int errorCode)
    {
        Cursor cursor = null;
        String[] messages = { "", "" };
        ContentResolver resolver = getContentResolver();
        Uri uri = Uri.parse("content://jp.co.welrirel.messagemanager.MessageManager/");

        //URIにより選択されたコンテンツを質問されたクエリから返す
        cursor = resolver.query(uri, null, String.valueOf(errorCode), null, null);
        if (cursor != null) {
            if (cursor.moveToNext()) {
                messages[0] = cursor.getString(0);
                messages[1] = cursor.getString(1);
                cursor.close();
                return messages;
            }
            cursor.close();
        }
        return null;
    }

    private String[] getMessageForTimeOut()
    {
        String[] messages = { "", "" };
        messages[0] = getResources().getString(ResourceIds.timeout_dialog_title);
        messages[1] = getResources().getString(ResourceIds.timeout_dialog_message);

        return messages;
    }

    /**
     * dismissDialog throws IllegalArgumentException for an ID never shown through showDialog;
     * swallowing it lets onDestroy dismiss the timeout dialogs unconditionally.
     */
    private void dismissDlgById(int dialogID)
    {
        try{
            dismissDialog(dialogID);
        }catch(IllegalArgumentException iae){
            ;
        }
    }

    /*****************************************************************
     * バージョンアップ項目を取得してリストの先頭に追加する
     *****************************************************************/
    final void getVerUpItem() {
        // Copies the controller's version-up entry into a new DownloadItem and inserts it at index
        // 0 of mDataList; nothing is added when the controller has none. For status 2 the message
        // lookup queries the controller again for the same ID.
        DownloadInfo item = mDownloadController.getVersionUpItem();
        if (item != null) {
            mVerUpData = new DownloadItem();
            mVerUpData.contentId = item.getContentId();
            mVerUpData.title = item.getTitle();
            mVerUpData.errorCode = item.getErrorCode();
            mVerUpData.status = item.getStatus();
            mVerUpData.message = getMessageByIdAndStatus(mVerUpData.contentId, mVerUpData.status);
            mVerUpData.totalSize = item.getTotalSize();
            mVerUpData.downloadedSize = item.getDownloadedSize();

            if (mDataList == null) {
                mDataList = new ArrayList();
            }
            mDataList.add(0, mVerUpData);

        }
    }

    /*****************************************************************
     * IDから該当するＢＯＯＫ項目を取得する
     * @param contentID
     * @return
     *****************************************************************/
    final DownloadItem getBookDataSetById(int contentID) {
        // Linear search returning the first entry whose contentId matches, or null for an empty
        // list or no match; every element is cast to DownloadItem.
        if (mDataList == null || mDataList.size() <= 0) {
            return null;
        }

        for (int i = 0; i < mDataList.size(); i++) {
            DownloadItem book = (DownloadItem) mDataList.get(i);
            if (book.contentId == contentID) {
                return book;
            }
        }

        return null;
    }

    /******************************************************************
     * ダウンロード状況を表示に反映する。 <br>
     *******************************************************************/
    final void update(int contentID, int status, int errorCode, int progress, int messageID,
            int totalSize, String currentSize) {
        //リストアイテムView
        BookItemView itemView;
        // Only rows currently attached to the list are found, so updates for rows scrolled out of
        // view are dropped here.
        switch (messageID) {
            case ON_STATUS_CHANGED://進捗状況確認イベント
                itemView = getItemViewByContentId(contentID);
                if (itemView != null) {
                    itemView.type = status;
                    itemView.deliveryText = getMessageByIdAndStatus(contentID, status);
                    // For status 0 the shown progress comes from the controller rather than from
                    // the progress argument, e.g. 100 becomes "99%" followed by progressValue.
                    if (status == 0) {
                        int currentProgress = mDownloadController
                                .getCurrentProgressById(contentID);
                        if (currentProgress > MAX_PROGRESS_VALUE) {
                            currentProgress = MAX_PROGRESS_VALUE;
                        }
                        itemView.progress = currentProgress;
                        itemView.statusText = itemView.progress + "%" + progressValue;
                    }
                    itemView.configVersionUpView(status);
                }

            break;

            case ON_RECEIVED_ERROR://Receivedエラー確認イベント
                // While stopped, the error dialog is deferred to onStart through mDialogID, but an
                // already parked bind-timeout dialog is kept in its place.
                if (mIsDoingStop) {
                    if (mDialogID != BIND_TIME_OUT_DIALOG_ID) {
                        mDialogID = RECEIVE_ERROR_DIALOG_ID;
                    }
                } else {
                    // Re-enables dialog button handling before showing; the dialog text is
                    // refreshed in onPrepareDialog.
                    mDialogButtonClickFlag = false;
                    showDialog(RECEIVE_ERROR_DIALOG_ID);
                }

            break;

            case ON_PROGRESS_CHANGED://進捗状況変更
                itemView = getItemViewByContentId(contentID);
                if (itemView != null) {
                    // Forces the row into type 0 and shows the progress argument as given, without
                    // the 99 cap.
                    itemView.type = 0;
                    itemView.progress = progress;
                    itemView.statusText = itemView.progress + "%" + progressValue;
                    itemView.configVersionUpView(0);
                }
            break;

            default:
            break;
        }
    }

    /**
     * コンテンツIDに対応するリストアイテムViewを取得する
     */
    private BookItemView getItemViewByContentId(int contentId)
    {
        //ListVew
        for (int i = 0; i < mListDisplayView.getChildCount(); i++)
        {
            //内容ＩＤをListViewのＳＵＢｖｉｅｗより取得
            View view = mListDisplayView.getChildAt(i);
            if (view instanceof BookItemView)
            {
                BookItemView itemView = (BookItemView)view;
                // Rows are matched by their index field against the content ID.
                if (itemView.index == contentId)
                {
                    return itemView;
                }
            }
        }

        return null;
    }

    /**
     * Ｃｏｍｍｏｎｂｕｔｔｏｎ初期化する →
     */
    private void initialization()
    {
    	setContentView(LayoutIds.download_manager_vup);
    	mCommonButtonLayout = (LinearLayout) findViewById(ViewIds.common_button_layout);
    	// The shared common button is inflated and added to fill its container (-1 is
    	// MATCH_PARENT) and made non-focusable.
    	mCommonButton = (View)LayoutInflater.from(this).inflate(LayoutIds.common_button, null,true);
    	 mCommonButtonLayout.setBackgroundResource(DrawableIds.common_button_background);
        mCommonButtonLayout.addView(mCommonButton, new LinearLayout.LayoutParams(-1, -1));
        mCommonButton.setFocusable(false);
    }

    /**
     * 保持している状態を初期値に戻す
     */
    private void restoreVaules()
    {
        // Resets per-session state before a new binding; mDialogID, mIsStartByMTD, mIsDoingStop
        // and mListDisplayView are left as they are.
        mButtonLayout = null;
        mDataList = new ArrayList();
        listAdapter = null;
        mIsWaitingResponse = false;
        mIsWaitingService = false;
        mNeedUnbindService = false;
        mReceivedErrorCode = -1;
        mTransitFlag = false;
        mDialogButtonClickFlag = false;
        mVerUpData = null;
        mStatus = "";
        mTargetValue = null;
        mShowingDlg = new ArrayList();

    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        LogUtil.debug(TAG, "=====onCreate=====");
        super.onCreate(savedInstanceState);
        initialization();
        getMessageFromResource();
        // Marks the first onStart as a fresh session so it binds the service.
        mIsStartByMTD = true;

        //SDカード状態変更通知ＢＲ登録
        regSdCardStateChangeReceiver(this);
    }

    @Override
    protected Dialog onCreateDialog(int id)
    {
        AlertDialog dlg = null;
        switch (id) {
        case VUP_SUCCESS_DLG_ID: {
            dlg = new CustomDialogBuilder(this)
               .setTitle(ResourceIds.verup_success_title)
               .setMessage(ResourceIds.verup_success_message)
               .setIcon(android.R.drawable.ic_dialog_info)
               .setCancelable(false)
               .setPositiveButton(ResourceIds.dialog_positive_button,
                 new VerUpDialogClickListener(this)).create();

            break;
        }
        case RESPONSE_TIME_OUT_DIALOG_ID: {
            String[] messages = getMessageForTimeOut();
            dlg = new CustomDialogBuilder(this)
               .setTitle(messages[0])
               .setMessage(messages[1])
               .setIcon(android.R.drawable.ic_dialog_alert)
               .setCancelable(false)
               .setPositiveButton(ResourceIds.dialog_positive_button, new ResponseTimeoutDialogListener(this)).create();

            break;
        }
        case BIND_TIME_OUT_DIALOG_ID: {
            String[] messages = getMessageForTimeOut();
            dlg = new CustomDialogBuilder(this)
               .setTitle(messages[0])
               .setMessage(messages[1])
               .setIcon(android.R.drawable.ic_dialog_alert)
               .setCancelable(false)
               .setPositiveButton(ResourceIds.dialog_positive_button,
                 new BindTimeoutDialogListener(this)).create();

            break;
        }
        // The error dialog is only built when the provider has a message for mReceivedErrorCode;
        // otherwise null is returned and no dialog appears. Built dialogs are tracked in
        // mShowingDlg so onDestroy can dismiss them.
        case RECEIVE_ERROR_DIALOG_ID: {
            String[] messages = getMessageFromMW(mReceivedErrorCode);
            if (messages != null) {
                mDialogButtonClickFlag = false;

                dlg = new CustomDialogBuilder(this)
                   .setTitle(messages[0])
                   .setMessage(messages[1])
                   .setIcon(android.R.drawable.ic_dialog_alert)
                   .setCancelable(false)
                   .setPositiveButton(ResourceIds.dialog_positive_button,
                     new ReceiveErrorDialogListener(this)).create();
                mShowingDlg.add(dlg);

            }
            break;
          }
        case DL_ERROR_ALERT_DIALOG_ID: {
            dlg = new AlertDialog.Builder(this)
            .setTitle(ResourceIds.dl_error_alert_title).setMessage(ResourceIds.dl_error_alert_message)
            .setCancelable(false).setIcon(android.R.drawable.ic_dialog_alert)
            .setPositiveButton(ResourceIds.dl_error_alert_button, new ExitDialogClickListener(this)).create();

            break;
        }
        }

        return dlg;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog)
    {
        // onCreateDialog runs once per ID, so the title and message are reloaded here on every
        // show; when the lookup returns null, the previous text stays.
        final int RECEIVE_ERROR_DIALOG_ID = 4;
        if (id == RECEIVE_ERROR_DIALOG_ID) {
            String[] messages = getMessageFromMW(mReceivedErrorCode);
            if (messages != null) {
                dialog.setTitle(messages[0]);
                ((AlertDialog) dialog).setMessage(messages[1]);
            }
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        // Dismisses tracked error dialogs and both timeout dialogs before releasing the receiver
        // and the service binding.
        if (mShowingDlg != null) {
            for (int i = 0; i < mShowingDlg.size(); i++) {
                Dialog dlg = (Dialog) mShowingDlg.get(i);
                dlg.dismiss();
            }
            mShowingDlg.clear();
        }
        dismissDlgById(RESPONSE_TIME_OUT_DIALOG_ID);
        dismissDlgById(BIND_TIME_OUT_DIALOG_ID);

        //SDカード状態変更通知BR解除
        unregSdCardStateChangeReceiver(this);

        //DMServiceへUnbindService
        unBindDownloadService();
    }

    /**
     * ＤｏｗｎｌｏａｄＳＥｒｖｉｃｅへＵｎＢｉｎｄＳｅｒｖｉｃｅ →
     */
    private void unBindDownloadService()
    {
        // Unbinds only when a controller exists and mNeedUnbindService is set; the flag is cleared
        // first, so repeated calls unbind at most once.
        if (mDownloadController != null && mNeedUnbindService) {
            mNeedUnbindService = false;
            mDownloadController.unbindService();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean onkeyDownFlag = true;

        // Consumes a first, uncanceled Menu press and a Search long press (repeat count 1) so
        // neither reaches the default handling; other keys go to super.
        if ((keyCode == KeyEvent.KEYCODE_MENU && event.getRepeatCount() == 0 && !event
           .isCanceled())
          || (keyCode == KeyEvent.KEYCODE_SEARCH && !event.isCanceled()
            && event.getRepeatCount() == 1 && event.isLongPress())) {
            onkeyDownFlag = true;
        } else {
            onkeyDownFlag = super.onKeyDown(keyCode, event);
        }

        return onkeyDownFlag;
    }

    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event)
    {

        // Every long press is consumed.
        return true;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        boolean isFunctionCalled = true;
        // A tracked, uncanceled Back release is passed to super, which performs the default back
        // handling, and then the custom exit transition is applied.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0 && event.isTracking()
           && !event.isCanceled()) {
            super.onKeyUp(keyCode, event);
            overridePendingTransition(ResourceIdsA.transition_enter,
                    ResourceIdsA.transition_exit);
        } else if ((keyCode == KeyEvent.KEYCODE_MENU && event.getRepeatCount() == 0 && !event
                .isCanceled())
                || (keyCode == KeyEvent.KEYCODE_SEARCH && event.isTracking() && !event.isCanceled()
                        && event.getRepeatCount() == 0)) {
            isFunctionCalled = true;
        } else {
            isFunctionCalled = super.onKeyUp(keyCode, event);
        }

        return isFunctionCalled;
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        LogUtil.debug(TAG, "=====onNewIntent=====");
        super.onNewIntent(intent);
        // Replaces the stored intent so later getIntent calls see the new one, and forces the next
        // onStart to rebind.
        setIntent(intent);
        mIsStartByMTD = true;
    }

    @Override
    protected void onPause()
    {
        // Without a saved transfer status, leaving the foreground clears the fresh-start flag, so
        // a later onStart only shows a parked dialog instead of rebinding.
        if ("".equals(mStatus)) {
            mIsStartByMTD = false;
        }
        super.onPause();
    }

    @Override
    protected void onResume()
    {
        LogUtil.debug(TAG, "=====onResume=====");
        super.onResume();
    }

    @Override
    protected void onStart()
    {
        LogUtil.debug(TAG, "=====onStart=====");
        super.onStart();

        // Errors arriving from here on are shown directly instead of being parked.
        mIsDoingStop = false;

        if(mIsStartByMTD)
        {
            // The old binding is released and all state reset before a new controller is created,
            // so bindService always runs on a fresh controller.
            unBindDownloadService();
            restoreVaules();
            initDownloadController();
            mCommonButton.setVisibility(View.INVISIBLE);

            if (mListDisplayView != null) {
                mListDisplayView.setVisibility(View.INVISIBLE);
            }
            mButtonLayout =  (RelativeLayout)findViewById(ViewIds.button_layout);
            mButtonLayout.setVisibility(View.INVISIBLE);

            //DMServiceへBindService
    		mDownloadController.bindService();

            // The bind timeout is posted to mHandler and fires after 10 s unless removed, e.g. by
            // rmMsgFromHandler.
            mIsWaitingService = true;
            mHandler.sendEmptyMessageDelayed(BIND_SERVICE_TIME_OUT, CONNECT_SERVICE_DURATION);
        }
        else if (mDialogID != -1)
        {
            LogUtil.debug(TAG, "onStart -----> showDialog(mDialogID):", mDialogID);
            // Shows the dialog parked while stopped, then clears it so it is shown only once.
            mDialogButtonClickFlag = false;
            showDialog(mDialogID);
            mDialogID = -1;
        }
    }

    @Override
    public void onStop()
    {
        // From here errors are parked in mDialogID; resetting it drops any dialog still parked
        // from before.
        mIsDoingStop = true;
        mDialogID = -1;

        /**
         * 各実行中のタイマーを停止 →
         */
        if (mIsStopByMTD) {
        	// Only a stop caused by transferToGP clears queued handler messages and unbinds; other
        	// stops keep the binding.
        	mIsStopByMTD = false;
        	//ＨａｎｄｌｅｒよりＭｓｇを削除
        	rmMsgFromHandler();
            mIsWaitingService = true;
            //ＤｏｗｎｌｏａｄＳＥｒｖｉｃｅへＵｎＢｉｎｄＳｅｒｖｉｃｅ →
            unBindDownloadService();
        }

        super.onStop();
    }

    private void getMessageFromResource()
    {
        // Loads every display string once from resources; getMessageByIdAndStatus returns empty or
        // partial text if called before this runs.
        progressValue = getResources().getString(ResourceIds.progress_value);
        messageFinish = getString(ResourceIds.message_finish);
        messageWaiting = getString(ResourceIds.message_waiting);
        messageError = getString(ResourceIds.message_error);
        messageCancel = getString(ResourceIds.message_cancel);
        messageTimeOver = getString(ResourceIds.message_time_over);
		messageErrorDetail[0] = getString(ResourceIds.message_error_detail_1);
        messageErrorDetail[1] = getString(ResourceIds.message_error_detail_2);
        messageErrorDetail[2] = getString(ResourceIds.message_error_detail_3);
        messageErrorDetail[3] = getString(ResourceIds.message_error_detail_4);
        messageErrorDetail[4] = getString(ResourceIds.message_error_detail_5);
        messageErrorDetail[5] = getString(ResourceIds.message_error_detail_6);
        messageFailDetail = getString(ResourceIds.message_fail_detail);
        messageErrorFinal = getString(ResourceIds.message_error_final);
    }

    /******************************************************************
     *
     * DACを初期化する。 <br>
     ******************************************************************/
    private void initDownloadController()
    {
        // Each call creates a new controller whose listener reports back to this activity.
        mDownloadController = new DownloadController(new ScDownloadListener(this), this);
    }

    /**
     * ＴＲＡＣＫＢＡＬＬ →
     */
    @Override
    public boolean dispatchTrackballEvent(MotionEvent ev)
    {

        // Consumes all trackball events so none reach the views.
        return true;
    }

    /******************************************************************
     * ﾘｽﾄを表示する。 <br>
     ******************************************************************/
    final void initListView()
    {
        mListDisplayView = (DownloadManagerList)findViewById(ViewIds.download_list);
        mListDisplayView.setCacheColorHint(Color.TRANSPARENT);
        mListDisplayView.setDivider(new ColorDrawable(Color.TRANSPARENT));
        mListDisplayView.setDividerHeight(0);
        mListDisplayView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        mListDisplayView.setBackgroundColor(Color.TRANSPARENT);
        mListDisplayView.setHapticFeedbackEnabled(false);

        // The adapter takes the list's displayMode before it is attached.
        listAdapter = new VupListAdapter(this, this);
        listAdapter.displayMode = mListDisplayView.displayMode;
        mListDisplayView.setAdapter(listAdapter);
        mListDisplayView.setLongClickable(false);
        mListDisplayView.setOnScrollListener(mOnScrollListener);
        mListDisplayView.scrollDurationFactor = getResources().getInteger(IntegerIds.list_scroll_duration_factor);
        // ＯＦＦ
        mListDisplayView.setFadingEdgeLength(0);
        mListDisplayView.setOnScrollStopListener(mOnScrollStopListener);

        // 最初に選択されるListViewのIndexを設定。
        mListDisplayView.setSelection(1);
        mListDisplayView.setEnabled(false);

        //Adapter用データ更新
        mListDisplayView.needsRefresh = true;
    }

    /**
     * 有効ダウンロード →
     */
    final boolean isStatusOK(int status)
    {
        // True for status codes 0, 2, 4, 5 and 7; false for 1, 3 and any other value.
        return status == 2 || status == 5 || status == 4 || status == 0 || status == 7;
    }

    /**
     * 状態を保存して他アプリへ遷移する →
     */
    public void saveStatusToExStatusManagerModule(String status, String[][] targetValue)
    {
        // Only the first non-null status is acted on; mTransitFlag blocks any later call, so one
        // session hands off at most once. The service is released and queued messages removed
        // before the transfer.
        if (status != null && !mTransitFlag) {
        	mTransitFlag = true;
        	mStatus = status;
        	mTargetValue = targetValue;
        	//ＤｏｗｎｌｏａｄＳＥｒｖｉｃｅへＵｎＢｉｎｄＳｅｒｖｉｃｅ
        	unBindDownloadService();
        	//ＨａｎｄｌｅｒよりＭｓｇを削除
        	rmMsgFromHandler();
        	mIsWaitingService = true;
        	transferToGP();
        }
    }

    /**
     * インテントを作って他アプリに遷移 →
     */
    private void transferToGP() {
        // "Desk" and "SD" use the home exit animation with no enter animation; other statuses use
        // the standard pair.
        boolean needOverridePendingTransition = mStatus.equals("Desk")
                || mStatus.equals("SD");
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // "Desk" starts the desk activity in a new task, "verup" starts the version-up app chosen
        // by level, and any other status starts nothing but still finishes this activity.
        if (mStatus.equals("Desk")) {
            needOverridePendingTransition = true;
            intent.setClassName(getApplicationContext(), DESK_CLASS_NAME);
            intent.putExtra("SetDefaultHome", false);
            getApplicationContext().startActivity(intent);
        } else if (mStatus.equals("verup")) {
            if (AppInfo.getMaxLevel() == 2) {
                intent.setClassName(VUP_APP_PACKAGE_NAME_1, VUP_APP_CLASS_NAME_1);
            } else {
                intent.setClassName(VUP_APP_PACKAGE_NAME_2, VUP_APP_CLASS_NAME_2);
            }
            getApplicationContext().startActivity(intent);

        }

        if (needOverridePendingTransition) {
            this.overridePendingTransition(0, ResourceIdsA.transition_exit_home);
        } else {
            this.overridePendingTransition(ResourceIdsA.transition_enter, ResourceIdsA.transition_exit);
        }

        // Set before finish() so the coming onStop clears messages and unbinds.
        mIsStopByMTD = true;
        finish();
    }

    /**
     * ＭＷメッセージクリアー →
     */
    private void rmMsgFromHandler()
    {
        // Removes pending status, error, progress, timeout and connection messages so none are
        // handled after the service is released.
        mHandler.removeMessages(ON_STATUS_CHANGED);
        mHandler.removeMessages(ON_RECEIVED_ERROR);
        mHandler.removeMessages(ON_PROGRESS_CHANGED);
        mHandler.removeMessages(RESPONSE_TIME_OUT);
        mHandler.removeMessages(BIND_SERVICE_TIME_OUT);
        mHandler.removeMessages(UNBIND_SERVICE_TIME_OUT);
        mHandler.removeMessages(ON_DOWNLOAD_SERVICE_CONNECTED);
    }

    static void onSdCardStateChange(Context context, Intent intent)
    {
    }

    /**
     * SDカードの状態をの変更監視Receiverを登録 →
     */
    private static void regSdCardStateChangeReceiver(Context context) {
        // Matches media eject and checking broadcasts; the "file" scheme is required because these
        // broadcasts carry a file URI, and a filter with no data scheme would not match them.
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_MEDIA_EJECT);
        filter.addAction(Intent.ACTION_MEDIA_CHECKING);
        filter.addDataScheme("file");
        context.registerReceiver(sdCardStateReceiver, filter);
    }
    /**
     * SDカードの状態の変更監視Receiverの登録を破棄 →
     */
    private static void unregSdCardStateChangeReceiver(Context context) {
        context.unregisterReceiver(sdCardStateReceiver);
    }
}
