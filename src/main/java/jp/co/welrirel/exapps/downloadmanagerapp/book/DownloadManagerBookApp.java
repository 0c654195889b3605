/*
 * Runs a download list screen. The Activity binds to a download service through DownloadController
 * and shows each download as a BookItemView row in a DownloadManagerList. Service callbacks are
 * turned into row updates, dialogs and animated scrolls through the mHandler message codes
 * declared here, which reach update and updateForItemAdded. While a delete or start-all animation
 * is running, bulk changes are posted again after mMaxAnimationDuration instead of being applied.
 * mDataList is the shared model that the adapter refreshes and the binary-search lookups read, so
 * it must stay in ascending contentId order. Leaving by the back key or by
 * saveStatusToExStatusManagerModule deletes all downloads through the controller, unbinds the
 * service and purges pending messages before finishing or launching another activity.
 */
package jp.co.welrirel.exapps.downloadmanagerapp.book;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.InflateException;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

import jp.co.welrirel.appparts.commonbutton.CommonButton;
import jp.co.welrirel.appparts.commonbutton.OnReturnClickListener;
import jp.co.welrirel.bsfw.serversync.apis.DownloadInfo;
import jp.co.welrirel.exapps.downloadmanagerapp.DownloadManagerList;
import jp.co.welrirel.uiparts.dialog.CommonAlertDialogBuilder;
import jp.co.welrirel.uiparts.optionmenu.OptionMenu;
import jp.co.welrirel.uiparts.optionmenu.OptionMenuItem;
import jp.co.welrirel.util.AnimIds;
import jp.co.welrirel.util.DrawableIds;
import jp.co.welrirel.util.FinishListener;
import jp.co.welrirel.util.IntegerIds;
import jp.co.welrirel.util.LayoutIds;
import jp.co.welrirel.util.ResourceIds;
import jp.co.welrirel.util.SdCardStateMonitor;
import jp.co.welrirel.util.StyleIds;
import jp.co.welrirel.util.ViewIds;
import jp.co.welrirel.util.log.LogUtil;

/**
 * DownloadManager本体クラス
 */
public class DownloadManagerBookApp extends Activity {

    /** ダウンロードリスト表示エリア */
    DownloadManagerList mListDisplayView = null;

    /** リスト表示エリアのアダプタ */
    BookListAdapter listAdapter = null;

    /** 起動時のボタンレイアウト */
    RelativeLayout mButtonLayout = null;

    /** リトライボタン */
    private Button mStartAllButton = null;

    /** キャンセルボタン */
    private Button mStopAllButton = null;

    /** コモンライブラリ ダウンロード制御クラス */
    DownloadController mDownloadController = null;

    /** 選択されたアイテムID */
    int selectedID = -1;

    /** 現在表示確定のアイテムのデータリスト */
    ArrayList mDataList = new ArrayList();

    /** バージョンアップダウンロード実行中フラグ */
    boolean isVersionUpRunning = false;

    /** アクセスサービス待ち状態フラグ */
    boolean mIsWaitingResponse = false;

    /** サービス通信待ち状態フラグ */
    boolean mIsWaitingService = false;

    /** 通信サービスとのバインドフラグ */
    boolean mNeedUnbindService = false;

    /** 受信したエラーコード */
    int mReceivedErrorCode = -1;

    /** バージョンアップ時起動URI */
    String launchUri = "";

    /** スクロールフラグ */
    boolean mIsScrolling = false;

    /** 削除エフェクト表示中フラグ */
    boolean mIsDeleteAnimating;

    /** 終了アニメーション中フラグ */
    boolean mIsQuitAnimating;

    /** 画面遷移フラグ */
    private boolean mTransitFlag = false;

    /** ダイアログ ボタンのクリックフラグ */
    boolean mDialogButtonClickFlag = false;

    /** 削除中フラグ */
    boolean mIsDoingDelete = false;

    /** ショートカットメニュー表示フラグ */
    boolean mIsShortcutMenuShow = false;

    /** すべて開始ボタンを押した時のフラグ */
    boolean mStartAllClickFlag = false;

    /** TrackBall操作フラグ */
    boolean mIsTrackBallEvent = false;

    /** リスト１アイテムの高さ */
    int mItemViewHeight = -1;

    /** すべて開始アニメーションフラグ */
    boolean mStartAllAnimationFlag = false;

    /** すべて開始アニメーション中のフラグ */
    boolean mIsRunStartAllAnimation = false;

    /** アイテムクリック無効フラグ */
    boolean mIsItemClickDisable;

    /** スクロール 移動する位置 */
    int mWantScrollPotison = 0;

    /** スクロール 移動する距離 */
    int mDistance = 0;

    /** バージョンアップデータ */
    DownloadItem mVerUpData = null;

    /** 画面の状態 */
    private String mStatus = "";

    /** 遷移時受け渡し情報 */
    private String[][] mTargetValue = null;

    /** 現在表示中のダイアログ */
    List mShowingDlg = new ArrayList();

    /** MotionEventインスタンス */
    MotionEvent mMotionEvent;

    /** 選択されているビュー */
    BookItemView mSelectedItem;

    /**
     * Set back to false together with mSelectedItem in revertSeletedItemBg and restoreVaules, so
     * it always describes the highlight state of that same row.
     */
    boolean mContinueHighlightItem = false;

    /** OptionMenuオブジェクト */
    OptionMenu mOptionMenu;

    /** DeleteAnimationの文字列描画ディレイ */
    int mDeleteDuration = 500;

    /** StartAllAnimationの表示文を更新する間隔 */
    int mRestartAllDuration = 1000;

    /** Animationの最大ディレイ */
    int mMaxAnimationDuration = 1000;

    /** ListViewの高さ */
    public int mListLayoutHeight;

    /** CommonButtonオブジェクト */
    CommonButton mCommonButton;

    /** Layout's specifier of CommonButton. */
    private LinearLayout mCommonButtonLayout;

    /** キーガード解除の受信 */
    private BroadcastReceiver mKeyguardReceiver;

    /** ListViewがイベントを受け取るかどうかを設定するためのフラグ */
    boolean mListenerResponsible = true;

    /** MTDによる起動フラグ */
    boolean mIsStartByMTD = false;

    /** MTDによる復帰フラグ */
    private boolean mIsStopByMTD = false;

    /** onStop()・onStart()時にダイアログを表示する場合の制御 */
    int mDialogID = -1;

    /** ログタグ */
    private static final String TAG = "DownloadManagerBookApp";

    /** エラーコードの種別の区切り */
    private static final int ERROR_CODE_DISTANCE = 10000;

    /** サービス接続タイムアウト時間(ms) */
    private static final int CONNECT_SERVICE_DURATION = 10000;

    /** ステップ値 */
    private static final int STEP = 16;

    /** プログレス表示の最大値 */
    static final int MAX_PROGRESS_VALUE = 99;

    /** レスポンスタイムアウト時間(ms) */
    static final int RESPONSE_DURATION = 30000;

    /** ダイアログ表示用 削除確認 */
    static final int DELETE_DIALOG_ID = 0;

    /** ダイアログ表示用 バージョンアップ起動 */
    static final int LAUNCH_URI_DIALOG_ID = 1;

    /** ダイアログ表示用 アプリ起動レスポンスタイムアウト */
    static final int RESPONSE_TIME_OUT_DIALOG_ID = 2;

    /** ダイアログ表示用 サービスバインドタイムアウト */
    static final int BIND_TIME_OUT_DIALOG_ID = 3;

    /** ダイアログ表示用 サービス受信エラー */
    private static final int RECEIVE_ERROR_DIALOG_ID = 4;

    /** ハンドラ定数 アイテム追加 */
    static final int ON_ITEM_ADDED = 273;

    /** ハンドラ定数 スクロール開始 */
    static final int START_SCROLL = 272;

    /** ハンドラ定数 アクセスサービスレスポンスタイムアウト */
    static final int RESPONSE_TIME_OUT = 274;

    /** ハンドラ定数 アクセスサービスバインドタイムアウト */
    static final int BIND_SERVICE_TIME_OUT = 275;

    /** ハンドラ定数 アクセスサービスバインド解除タイムアウト */
    static final int UNBIND_SERVICE_TIME_OUT = 276;

    /** ハンドラ定数 アクセスサービス サービス接続 */
    static final int ON_DOWNLOAD_SERVICE_CONNECTED = 277;

    /** ハンドラ定数 アクセスサービス すべてキャンセル */
    static final int CANCEL_ALL = 278;

    /** ハンドラ定数 ステータス変更 */
    static final int ON_STATUS_CHANGED = 257;

    /** ハンドラ定数 複数ステータス変更 */
    static final int ON_MULTIPLE_STATUS_CHANGED = 258;

    /** ハンドラ定数 サービス受信エラー */
    static final int ON_RECEIVED_ERROR = 259;

    /** ハンドラ定数 進捗更新 */
    static final int ON_PROGRESS_CHANGED = 261;

    /** ハンドラ定数 ダウンロードアイテム削除 */
    static final int ON_DELETED = 262;

    /** ハンドラ定数 ログイン */
    static final int ON_LOGIN = 263;

    /** ハンドラ定数 下方向スクロール */
    static final int SCROLL_DOWN = 264;

    /** ハンドラ定数 上方向スクロール */
    static final int SCROLL_UP = 265;

    /** ストアキー コンテンツID */
    private static final String CONTENT_ID_KEY = "CONTENT_ID_KEY";

    /** onStop中フラグ */
    boolean mIsDoingStop = false;

    /** ストアキー ステータス */
    private static final String STATUS_KEY = "STATUS_KEY";

    /** ストアキー コンテンツID配列 */
    private static final String CONTENT_ID_ARRAY_KEY = "CONTENT_ID_ARRAY_KEY";

    /** MTD遷移先コンポーネント名（Desk） */
    private static final String DESK_CLASS_NAME = "jp.co.welrirel.exapps.deskapp.DeskApp";

    /** MTD遷移先コンポーネント名（Store） */
    private static final String STORE_CLASS_NAME = "jp.co.welrirel.exapps.storeapp.StoreApp";

    /** MTD遷移先コンポーネント名（Tools） */
    private static final String TOOL_CLASS_NAME = "jp.co.welrirel.exapps.tools.ToolApp";

    /** プログレスサフィックス */
    String progressValue = "";

    /** ログインURLキー */
    private static final String LOGIN_URL = "LOGIN_URL";

    /** ダウンロードエラー通知ID */
    private static final int BOOK_DOWNLOAD_ERROR_NOTIFICATION_ID = 103;

    /** 終了通知 */
    private String messageFinish = "";

    /** 一時停止中通知 */
    private String messageWaiting = "";

    /** エラー停止中通知 */
    private String messageError = "";

    /** エラー停止中通知詳細 */
    private String[] messageErrorDetail = new String[6];

    /** fail詳細 */
    private String messageFailDetail = "";

    /** エラーメッセージ最終形態 */
    private String messageErrorFinal = "";

    /** キャンセル通知 */
    private String messageCancel = "";

    /** 自動キャンセル通知 */
    private String messageTimeOver = "";

    /** Scheduled Deliveryの成功メッセージ */
    private String messageConfirmSuccess = "";

    /** Scheduled Deliveryのエラーメッセージ */
    private String messageConfirmError = "";

    /** Scheduled Deliveryの確認中メッセージ */
    private String messageConfirming = "";

    /**
     * リストビュータッチイベント処理
     */
    View.OnTouchListener mOnTouchListener = new DownloadListTouchListener(this);

    /**
     * リストビュースクロールイベント処理
     */
    private AbsListView.OnScrollListener mOnScrollListener = new DownloadListScrollListener(this);

    /** アイテムリストのロングタップ監視リスナー */
    private AdapterView.OnItemLongClickListener mItemLongClickListener = new ItemLongClickListener(this);

    /** スクロール停止終了リスナー */
    private FinishListener mOnScrollStopListener = new ScrollStopListener(this);

    /**
     * 戻るボタンクリックリスナー
     */
    private OnReturnClickListener mReturnButtonClickListener = new ReturnButtonClickListener(this);

    /**
     * ダウンロード状態更新ハンドラ
     */
    Handler mHandler = new BookAppMessageHandler(this);

    /**
     * リスト更新後の遅延処理ハンドラ
     */
    Handler hl = new DownloadScrollbarHandler(this);

    /**
     * このアプリのコントロールメイン
     * @param savedInstanceState onCreate Method's argument.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        LogUtil.debug(TAG, "=====onCreate=====");
        super.onCreate(savedInstanceState);
        // Builds the content view and the common return button; it only needs resources and the
        // layout, so it has no ordering tie to the message loading that follows.
        initialization();
        getMessageFromResource();
        // Setting this makes the onStart that follows take the full path: reset state, create the
        // controller, hide the UI and bind the service. It does not merely replay a deferred
        // dialog.
        mIsStartByMTD = true;
        // The receiver registered here is released in onDestroy, so the SD card monitor lives
        // exactly as long as this Activity.
        SdCardStateMonitor.registerReceiver(this);
    }

    /**
     * 内部初期化処理メソッド
     */
    private void initialization() {
        //ビューの設定
        setContentView(LayoutIds.mainLayout);
        // The container from mainLayout receives the button that getCommonButton returns. That is
        // the cached instance, or null when inflation threw.
        mCommonButtonLayout = (LinearLayout) findViewById(ViewIds.commonButtonContainer);
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        mCommonButtonLayout.addView(getCommonButton(layoutInflater));
        mCommonButton.setTextIndicator(getResources().getString(ResourceIds.textIndicator));
        mCommonButton.setOnReturnClickListener(mReturnButtonClickListener);
        // Repeated here because getCommonButton sets focusability only on the call that actually
        // inflates the button.
        mCommonButton.setFocusable(false);
    }

    /**
     * CommonButtonを取得する（未生成の場合はinflateする）
     *
     * @param inflaters 先頭のLayoutInflaterを使用する
     * @return CommonButton
     */
    private CommonButton getCommonButton(LayoutInflater... inflaters) {
        // Lazy creation: only the first successful call inflates, and later calls ignore the
        // argument and return the cached button. Only inflaters[0] is read, so a call with no
        // inflater throws ArrayIndexOutOfBoundsException before anything is inflated.
        if (mCommonButton == null) {
            try {
                // Inflated with a null parent, so the root layout params of the XML are not
                // applied until addView attaches the view to the container.
                CommonButton button = (CommonButton) inflaters[0].inflate(LayoutIds.commonButton, null);
                button.setFocusable(false);
                mCommonButton = button;
            } catch (InflateException ex) {
                // On InflateException the error is only logged, mCommonButton stays null and the
                // method returns null.
                LogUtil.error(TAG, ex);
            }
        }
        return mCommonButton;
    }

    /**
     * ローカライズ対応：文言設定
     */
    private void getMessageFromResource() {

        // Every user-visible status text is read once at creation, so getMessageByIdAndStatus and
        // its Scheduled Delivery variant can build texts without resource lookups.
        progressValue = getResources().getString(ResourceIds.progressSuffix);
        messageFinish = getString(ResourceIds.finishMessage);
        messageWaiting = getString(ResourceIds.waitingMessage);
        messageError = getString(ResourceIds.errorMessage);
        messageCancel = getString(ResourceIds.cancelMessage);
        messageTimeOver = getString(ResourceIds.timeOverMessage);
        messageConfirmError = getString(ResourceIds.confirmErrorMessage);
        messageConfirmSuccess = getString(ResourceIds.confirmSuccessMessage);
        messageConfirming = getString(ResourceIds.confirmingMessage);
        // These three resource integers replace the field defaults of 500, 1000 and 1000 ms.
        // mMaxAnimationDuration is the delay used whenever a list change is postponed during an
        // animation.
        mDeleteDuration = getResources().getInteger(IntegerIds.deleteDuration);
        mRestartAllDuration = getResources().getInteger(IntegerIds.restartAllDuration);
        mMaxAnimationDuration = getResources().getInteger(IntegerIds.maxAnimationDuration);

        //エラー詳細
        messageErrorDetail[0] = getString(ResourceIds.errorDetail0);
        // messageErrorDetail has exactly six slots, 0 to 5. These are the only indexes the
        // error-code mapping in the status message methods can produce.
        messageErrorDetail[1] = getString(ResourceIds.errorDetail1);
        messageErrorDetail[2] = getString(ResourceIds.errorDetail2);
        messageErrorDetail[3] = getString(ResourceIds.errorDetail3);
        messageErrorDetail[4] = getString(ResourceIds.errorDetail4);
        messageErrorDetail[5] = getString(ResourceIds.errorDetail5);
        messageFailDetail = getString(ResourceIds.failDetailMessage);
        messageErrorFinal = getString(ResourceIds.errorFinalMessage);
    }

    /**
     * ローカライズ対応：タイムアウト時のメッセージ取得
     *
     * @return メッセージ配列( String[]{title, message} )
     */
    private String[] getMessageForTimeOut() {
        // Builds a fresh two-element array with the title at 0 and the message at 1, the same
        // shape onCreateDialog reads from getMessageFromMW.
        String[] message = new String[2];
        Resources r = getResources();
        message[0] = r.getString(ResourceIds.timeOutTitle);
        message[1] = r.getString(ResourceIds.timeOutMessage);
        return message;
    }

    /**
     * エラーコード->エラーメッセージ変換機能
     *
     * @param errorCode エラーコード
     * @return エラーメッセージ配列( String[]{title, message} )
     */
    private String[] getMessageFromMW(int errorCode) {
        // result stays null unless a row is found, so callers must null-check. onCreateDialog then
        // returns no dialog, and onPrepareDialog leaves the old text in place.
        String[] result = null;
        String[] message = new String[2];
        message[0] = "";
        message[1] = "";
        Cursor cursor;
        final String uri = "content://jp.co.welrirel.messagemanager.MessageManager/";
        // The error code goes in as the selection string of a content provider query. For example,
        // code 30012 is passed as "30012", and the provider decides how to match it.
        cursor = getContentResolver().query(Uri.parse(uri), null, String.valueOf(errorCode), null, null);
        if (cursor != null) {
            if (cursor.moveToNext()) {
                // Only the first row is read: column 0 is taken as the title and column 1 as the
                // message.
                message[0] = cursor.getString(0);
                message[1] = cursor.getString(1);
                // The cursor is closed on both the found and the empty branch before returning. A
                // null cursor needs no close and yields null.
                cursor.close();
            } else {
                cursor.close();
                return result;
            }
        } else {
            return result;
        }
        result = message;
        return result;
    }

    /**
     * ローカライズ対応：ステータスに対応するメッセージの取得
     *
     * @param id キーコンテントID
     * @param status ステータス
     * @return エラーメッセージ
     */
    final String getMessageByIdAndStatus(int id, int status) {
        String message = "";

        // Dispatches on the status code, with the meaning of each case given by its inline
        // comment. Codes with no case, such as 0 and 6, which isStatusOK still accepts, return the
        // empty string.
        switch (status) {
        case 5: // 終了
            message = messageFinish;
            break;
        case 4: // 待機中
            message = messageWaiting;
            break;
        case 2: // エラー
            message = messageError;
            // If the controller returns no info for this id, only the generic error text is
            // used.
            DownloadInfo item = mDownloadController.getDownloadItem(id);
            // A download the controller no longer knows counts as error code 0. The quotient is
            // then 0, so only the generic error text is used.
            int errorCode = item != null ? item.getErrorCode() : 0;
            // The ten-thousands part of the error code selects the detail text.
            // ERROR_CODE_DISTANCE is 10000, so 30012 gives 3 and 9999 gives 0.
            int errorCodeTmp = errorCode / ERROR_CODE_DISTANCE;
            // Quotients 1 to 5 map to detail index 0 to 4, and 7 maps to index 5. A quotient of 0,
            // 6, anything above 7, or a negative one, adds no detail. For example, 70001 gives
            // quotient 7, so 7 − 2 = 5.
            if (errorCodeTmp > 0 && errorCodeTmp <= 7 && errorCodeTmp != 6) {
                if (errorCodeTmp > 6) {
                    errorCodeTmp = errorCodeTmp - 2;
                } else {
                    errorCodeTmp = errorCodeTmp - 1;
                }
                // Worked example: code 30012 gives quotient 3 and index 2. The result is
                // messageError, then messageErrorDetail[2], then "30012" as decimal text, then
                // messageErrorFinal.
                message = message + messageErrorDetail[errorCodeTmp] + errorCode + messageErrorFinal;
            }
            break;
        case 3: // キャンセル
            message = messageCancel;
            break;
        case 7: // fail一時停止
            // A paused failure joins the generic error text and the fail detail, and never
            // includes an error code.
            message = messageError + messageFailDetail;
            break;
        case 1: // 自動キャンセル
            message = messageTimeOver;
            break;
        default:
            break;
        }
        return message;
    }

    /**
     * ローカライズ対応：ダウンロードステータスに対応するメッセージの取得
     *
     * @param id キーコンテントID
     * @param status Scheduled Deliveryのステータス
     * @return エラーメッセージ
     */
    final String getMessageByIdAndStatusForScheduledDelivery(int id, int status) {
        String message = "";

        // Uses the same scheme as getMessageByIdAndStatus but with the confirmation texts. Both 0
        // and 4 show messageConfirming, and cancel shows the plain confirm error. Codes without a
        // case, including 1 and 6, give the empty string.
        switch (status) {
        case 5: //成功
            message = messageConfirmSuccess;
            break;
        case 0: //確認中
        case 4: //確認中
            message = messageConfirming;
            break;
        case 2: //エラー
            message = messageConfirmError;
            // The error detail uses the same quotient-to-index mapping as getMessageByIdAndStatus.
            // The two copies must stay identical, or the same error code will read differently on
            // ordinary and Scheduled Delivery rows.
            DownloadInfo item = mDownloadController.getDownloadItem(id);
            int errorCode = item != null ? item.getErrorCode() : 0;
            int errorCodeTmp = errorCode / ERROR_CODE_DISTANCE;
            if (errorCodeTmp > 0 && errorCodeTmp <= 7 && errorCodeTmp != 6) {
                if (errorCodeTmp > 6) {
                    errorCodeTmp = errorCodeTmp - 2;
                } else {
                    errorCodeTmp = errorCodeTmp - 1;
                }
                message = message + messageErrorDetail[errorCodeTmp] + errorCode + messageErrorFinal;
            }
            break;
        case 7: //fail一時停止
            // Unlike case 2, a paused failure appends only the fail detail and never the numeric
            // error code.
            message = messageConfirmError + messageFailDetail;
            break;
        case 3: //キャンセル
            message = messageConfirmError;
            break;
        default:
            break;
        }
        return message;
    }

    /**
     * すべて開始時のスクロールアニメーション
     *
     * @param scrollId スクロール先のコンテンツID
     */
    final void startAllScroll(int scrollId) {
        // Only BookItemView children count as visible rows, so other children in the list are
        // ignored. With no such row the method returns before measuring anything.
        int addedNum = 0;
        int childNum = mListDisplayView.getChildCount();
        for (int i = 0; i < childNum; i++) {
            if (mListDisplayView.getChildAt(i) instanceof BookItemView) {
                addedNum++;
            }
        }
        if (addedNum == 0) {
            return;
        }
        int target = scrollId;
        BookItemView topListItem;
        BookItemView bottomListItem;
        int j = 0;
        // Finds the first BookItemView from the top. The loop after this one finds the last
        // BookItemView from the bottom; either may be null only when no child qualifies.
        for (;;) {
            if (j >= childNum) {
                topListItem = null;
                break;
            }
            View v = mListDisplayView.getChildAt(j);
            if (v != null && v instanceof BookItemView) {
                topListItem = (BookItemView) v;
                break;
            }
            j++;
        }
        int k = childNum - 1;
        for (;;) {
            if (k < 0) {
                bottomListItem = null;
                break;
            }
            View v = mListDisplayView.getChildAt(k);
            if (v != null && v instanceof BookItemView) {
                bottomListItem = (BookItemView) v;
                break;
            }
            k--;
        }

        if (topListItem != null && bottomListItem != null) {
            // The height of the top row is taken as the height of every row, so the arithmetic
            // below assumes rows of uniform height.
            mItemViewHeight = ((View) topListItem).getHeight();
            // Adding 1 turns the 0-based data index into the position used for first, last, target
            // and the setSelectionFromTop calls below.
            int first = getIndexById(topListItem.index) + 1;
            int last = getIndexById(bottomListItem.index) + 1;
            if (first == -1 || last == -1) {
                return;
            }
            // topY, bottomY and lastBottomY are row edges in the list's child coordinates. They
            // are compared with listBottom to find rows that are cut off.
            int topY = ((View) topListItem).getTop();
            int bottomY = ((View) topListItem).getBottom();
            int lastBottomY = ((View) bottomListItem).getBottom();
            int listBottom = mListDisplayView.getBottom();
            target = getIndexById(scrollId) + 1;
            int listH = mListDisplayView.getMeasuredHeight();
            // Remembers the position being scrolled to, in the same +1 numbering.
            mWantScrollPotison = target;

            // 先頭アイテムが上端で隠れている場合の補正
            if (bottomY <= 0) {
                // 隠れているアイテム数
                int hideCount = (0 - topY) / mItemViewHeight;
                // The top row is fully above the edge, so whole hidden rows are skipped. Example:
                // row height 100 and topY −250 give hideCount 2, so topY becomes −50, first
                // advances by 2 and addedNum drops by 2.
                topY = topY + hideCount * mItemViewHeight;
                first = first + hideCount;
                addedNum = addedNum - hideCount;
            }

            // 末尾アイテムが下端で隠れている場合の補正
            if (lastBottomY >= listBottom) {
                // 隠れているアイテム数
                int hideCount = (lastBottomY - listBottom) / mItemViewHeight;
                // The same correction applies at the bottom. Example: lastBottomY 1130, listBottom
                // 1000 and height 100 give hideCount 1, so last drops by 1 and lastBottomY becomes
                // 1030.
                addedNum = addedNum - hideCount;
                last = last - hideCount;
                lastBottomY = lastBottomY - hideCount * mItemViewHeight;
            }
            // The comparison is strict on purpose. A target equal to first or last may still be
            // cut off, and the two final branches handle that.
            if (first < target && target < last) { // 対象が可視領域内にある
                return;
            }
            // More than a screen's worth of rows above: the list jumps straight to the target
            // instead of animating. For example, first 20, target 5 and addedNum 8 give 15 > 8, so
            // mDistance is −1500 for height 100.
            if (first - target > addedNum) { // 対象が表示範囲より大きく上にある
                mStartAllAnimationFlag = true;
                mIsRunStartAllAnimation = true;
                mDistance = -(mItemViewHeight * (first - target));
                mListDisplayView.setSelectionFromTop(target, 0);
            } else if (target - last > addedNum) { // 対象が表示範囲より大きく下にある
                mStartAllAnimationFlag = true;
                mIsRunStartAllAnimation = true;
                mDistance = mItemViewHeight * (target - last);
                mListDisplayView.setSelectionFromTop(target, listH - mItemViewHeight);
            } else if (first - target > 0 && first - target <= addedNum) {
                // 対象が少し上にあるため下方向へスクロール
                int stepNum = first - target;
                // Scrolls toward earlier rows by whole rows, plus the hidden part of the first row
                // if it is cut off. For example, height 100, stepNum 2 and topY −30 give −(200 +
                // 30) = −230.
                if (topY < 0) {
                    mDistance = -(mItemViewHeight * stepNum - topY);
                } else {
                    mDistance = -(mItemViewHeight * stepNum);
                }

                // Only the jump branches set mIsRunStartAllAnimation and mStartAllAnimationFlag.
                // These handler-driven scrolls clear mIsRunStartAllAnimation and leave the other
                // flag as it is. The message carries first and topY, and the signed distance
                // travels in mDistance.
                mIsRunStartAllAnimation = false;
                Message msg = new Message();
                msg.what = SCROLL_DOWN;
                msg.arg1 = first;
                msg.arg2 = topY;
                mHandler.sendMessage(msg);
            } else if (target - last > 0 && target - last <= addedNum) {
                // 対象が少し下にあるため上方向へスクロール
                mDistance = mItemViewHeight * (target - last) + (lastBottomY - listBottom);
                // Distance is whole rows plus the part of the last row below the edge. Example:
                // height 100, target − last = 2, lastBottomY 1030 and listBottom 1000 give 230.
                mIsRunStartAllAnimation = false;
                Message msg = new Message();
                msg.what = SCROLL_UP;
                msg.arg1 = last;
                msg.arg2 = lastBottomY;
                mHandler.sendMessage(msg);
            } else if (first == target) {
                // 対象が先頭アイテムで上端が隠れている場合のみスクロール
                if (topY < 0) {
                    // The target is already the top row, so it only needs to move by its hidden
                    // top part. topY is negative here, so mDistance is negative as well.
                    mDistance = topY;
                    mIsRunStartAllAnimation = false;
                    Message msg = new Message();
                    msg.what = SCROLL_DOWN;
                    msg.arg1 = first;
                    msg.arg2 = topY;
                    mHandler.sendMessage(msg);
                }

            } else if (target == last && lastBottomY > listBottom) {
                // 対象が末尾アイテムで下端が隠れている場合
                mDistance = lastBottomY - listBottom;
                // The target is the last row and sticks out below, so the scroll distance is
                // exactly the overhang.
                mIsRunStartAllAnimation = false;
                Message msg = new Message();
                msg.what = SCROLL_UP;
                msg.arg1 = last;
                msg.arg2 = lastBottomY;
                mHandler.sendMessage(msg);
            }
        }
    }

    /**
     * リスト領域の初期化
     */
    final void initListView() {

        // Must run after onStart has created mDownloadController. mDataList is replaced with the
        // controller's current list before the adapter is attached.
        mDataList = mDownloadController.getDownloadItemList();

        // ListViewオブジェクトを取得する
        mListDisplayView = (DownloadManagerList) findViewById(ViewIds.listView);

        // キャッシュカラーを透明に設定
        mListDisplayView.setCacheColorHint(Color.TRANSPARENT);
        // 区切り線を透明に設定
        mListDisplayView.setDivider(new ColorDrawable(Color.TRANSPARENT));
        // 区切り線の高さ設定
        mListDisplayView.setDividerHeight(0);
        // 選択アイテムのデフォルト背景透明に設定
        mListDisplayView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        // リスト領域の背景画像透明に設定
        mListDisplayView.setBackgroundColor(Color.TRANSPARENT);
        // Feedbackを無効
        mListDisplayView.setHapticFeedbackEnabled(false);

        // リスト表示のアダプタ作成
        listAdapter = new BookListAdapter(this, this);
        // mItemFlag receives the list's item height. updateForItemAdded multiplies it by a row
        // count to get a pixel scroll distance.
        listAdapter.mItemFlag = mListDisplayView.itemHeight;
        mListDisplayView.setAdapter(listAdapter);
        // ロングクリック有効
        mListDisplayView.setLongClickable(true);
        // ロングタップのリスニング設定
        mListDisplayView.setOnItemLongClickListener(mItemLongClickListener);
        // スクロールリスナの設定
        mListDisplayView.setOnScrollListener(mOnScrollListener);
        // タッチリスナ設定
        mListDisplayView.setOnTouchListener(mOnTouchListener);
        // スクロール時間調整用
        mListDisplayView.scrollDurationFactor = getResources().getInteger(IntegerIds.scrollDurationFactor);
        // フェードエッジを無効
        mListDisplayView.setFadingEdgeLength(0);
        // スクロール停止リスナを設定
        mListDisplayView.setOnScrollStopListener(mOnScrollStopListener);
        // Selects position 1 once the adapter is set. Selection positions in this class are one
        // greater than the data index, as in startAllScroll.
        mListDisplayView.setSelection(1);

        // 遅延処理を要求
        mListDisplayView.needsRefresh = true;
        // needsRefresh is set first, then hl receives message 0 after 500 ms, once the new adapter
        // has had time to lay out rows. Every adapter swap in update and updateForItemAdded
        // repeats this same pair.
        LogUtil.trace(TAG, "*****hl.sendEmptyMessageDelayed(0, 500)*****");
        hl.sendEmptyMessageDelayed(0, 500);
        IntentFilter keyGuardFilter = new IntentFilter();
        // ACTION_USER_PRESENT is broadcast when the user dismisses the keyguard. The receiver is
        // unregistered in onDestroy, and only if this method ever ran.
        keyGuardFilter.addAction(Intent.ACTION_USER_PRESENT);
        mKeyguardReceiver = new DownloadScrollbarReceiver(this);
        registerReceiver(mKeyguardReceiver, keyGuardFilter);
    }

    /**
     * ダウンロード制御の初期化
     */
    private void initDownloadController() {

        // 制御オブジェクトの作成
        mDownloadController = new DownloadController(new ServiceDownloadListener(this), this);
    }

    /**
     * ボタンイベント初期化
     */
    private void initButtonListener() {
        // リトライボタン
        mStartAllButton.setOnClickListener(new StartAllClickListener(this));
        // キャンセルボタン
        mStopAllButton.setOnClickListener(new StopAllClickListener(this));
    }

    /**
     * ボタンエリアの初期化
     */
    final void initButtonPanel() {
        
        mStartAllButton = (Button) findViewById(ViewIds.startAllButton);
        mStopAllButton = (Button) findViewById(ViewIds.stopAllButton);
        // Starts with the enabled drawables. setUsabilityExceptVersionUp later switches between
        // these and the disabled ones, so the two places must use the same resource ids.
        mStartAllButton.setBackgroundDrawable(getResources().getDrawable(DrawableIds.startAllButtonBackground));
        mStopAllButton.setBackgroundDrawable(getResources().getDrawable(DrawableIds.stopAllButtonBackground));
        // Must follow the lookups, because initButtonListener dereferences both buttons.
        initButtonListener();
    }

    /**
     * 起動パラメータを取得し、バージョンアップ中以外の使用可否を設定する
     */
    final void getParamTarget() {
        getIntent();
        // Everything is enabled unless a version-up download is running.
        // setUsabilityExceptVersionUp dereferences mCommonButton, listAdapter, mListDisplayView
        // and both buttons, so initialization, initListView and initButtonPanel must have run
        // first.
        setUsabilityExceptVersionUp(!isVersionUpRunning);
    }

    /**
     * 既知のステータスかを判定する
     *
     * @param status ステータス
     * @return 既知のステータスの場合true
     */
    final boolean isStatusOK(int status) {
        // Accepts exactly the eight codes 0 to 7. Anything else, including negatives and 8, is
        // rejected.
        return status == 3 || status == 6 || status == 2 || status == 5 || status == 1 || status == 4 || status == 0
                || status == 7;
    }

    /**
     * 表示の更新
     *
     * @param contentId ダウンロードコンテンツID
     * @param status ダウンロードステータス
     * @param statusMessage ダウンロードステータスメッセージ
     * @param percentage 更新プログレス量
     * @param messageId メッセージID
     * @param oldStatus Scheduled Deliveryアイテムに設定する値
     * @param title 取得したタイトル
     */
    final void update(int contentId, int status, int statusMessage, int percentage, int messageId, int oldStatus, String title) {

        // Dispatches on messageId, one of the handler constants, not on status. Each case reads
        // only the arguments it needs; the title, for example, matters only for Scheduled Delivery
        // rows in ON_STATUS_CHANGED.
        switch (messageId) {
        case ON_PROGRESS_CHANGED:
            // Only an attached row is updated; for an item scrolled off screen the progress is
            // dropped here. Type 0 marks the row as in progress. Percentage 42 shows as "42%"
            // followed by the localized progressValue suffix.
            BookItemView item = getItemViewByContentId(contentId);
            if (item != null) {
                item.type = 0;
                item.progress = percentage;
                item.statusText = percentage + "%" + progressValue;
                item.configItemView(0);
            }
            break;
        case ON_RECEIVED_ERROR:
            // While stopped, the error dialog is deferred through mDialogID and shown by onStart.
            // A pending launch-URI or bind-timeout dialog is not overwritten by it.
            if (mIsDoingStop) {
                if (mDialogID != LAUNCH_URI_DIALOG_ID && mDialogID != BIND_TIME_OUT_DIALOG_ID) {
                    mDialogID = RECEIVE_ERROR_DIALOG_ID;
                }
            } else {
                showDialog(RECEIVE_ERROR_DIALOG_ID);
            }
            break;
        case ON_STATUS_CHANGED:
            BookItemView itemView = getItemViewByContentId(contentId);
            if (itemView != null) {
                // A row whose own status field is 4 is handled as a Scheduled Delivery row. It
                // takes oldStatus as lastStatus and the new title into both title views, and its
                // 3G icon is cleared with null.
                if (itemView.status == 4) {
                    itemView.lastStatus = oldStatus;
                    itemView.title = title;
                    itemView.set3GIcon(null);
                    itemView.summaryView.setText(ViewIds.titleText, title);
                    itemView.summaryAltView.setText(ViewIds.titleText, title);
                }
                // The new status goes into type, while the row's own status field stays unchanged.
                // That keeps the check below consistent with the one above.
                itemView.type = status;
                if (itemView.status == 4) {
                    itemView.deliveryText = getMessageByIdAndStatusForScheduledDelivery(contentId, status);
                } else {
                    itemView.deliveryText = getMessageByIdAndStatus(contentId, status);
                }

                if (status == 0) {
                    // For status 0 the percentage is read from the controller and capped at
                    // MAX_PROGRESS_VALUE, so 100 or more is shown as 99.
                    int progress = mDownloadController.getCurrentProgressById(contentId);
                    if (progress > MAX_PROGRESS_VALUE) {
                        progress = MAX_PROGRESS_VALUE;
                    }
                    itemView.progress = progress;
                    itemView.statusText = progress + "%" + progressValue;
                }
                itemView.configItemView(status);
            }
            break;
        case ON_MULTIPLE_STATUS_CHANGED:
            // During a delete or start-all animation the change is posted to mHandler again after
            // mMaxAnimationDuration, with status in arg1, and nothing else happens now.
            if (mIsDeleteAnimating || mStartAllAnimationFlag) {
                Message msg = new Message();
                msg.what = ON_MULTIPLE_STATUS_CHANGED;
                msg.arg1 = status;
                mHandler.sendMessageDelayed(msg, mMaxAnimationDuration);
                break;
            }
            // Status 4 raises mStartAllClickFlag. The loop then clears it if any entry in the
            // current mDataList, checked before it is replaced, has status 4 or 0. For example,
            // one entry at status 0 leaves the flag false.
            if (status == 4) {
                mStartAllClickFlag = true;
            }
            int dataListSize = mDataList.size();
            for (int i = 0; i < dataListSize; i++) {
                DownloadItem bds = (DownloadItem) mDataList.get(i);
                if (bds != null && mStartAllClickFlag) {
                    if (bds.status == 4 || bds.status == 0) {
                        mStartAllClickFlag = false;
                    }
                }
            }
            // The list is rebuilt from the controller. During a version-up, mVerUpData is put back
            // at index 0, which matches getIndexById and getBookDataSetById answering index 0 in
            // that mode.
            mDataList = mDownloadController.getDownloadItemList();
            if (isVersionUpRunning && mVerUpData != null) {
                mDataList.add(0, mVerUpData);

            }
            // A new adapter is set instead of refreshing, so the list rebuilds its rows from the
            // replaced mDataList.
            listAdapter = new BookListAdapter(this, this);
            listAdapter.mItemFlag = mListDisplayView.itemHeight;
            mListDisplayView.setAdapter(listAdapter);
            // 遅延処理を要求
            mListDisplayView.needsRefresh = true;
            LogUtil.trace(TAG, "*****hl.sendEmptyMessageDelayed(0, 500)*****");
            hl.sendEmptyMessageDelayed(0, 500);
            // The lock is applied again because the entries just fetched into mDataList have not
            // been through setUsabilityExceptVersionUp.
            if (isVersionUpRunning) {
                setUsabilityExceptVersionUp(false);
            }
            break;
        case ON_DELETED:
            // Unknown ids are ignored. While scrolling or quitting, or when the row is not
            // attached, the entry is removed from mDataList at once and the adapter refreshed. A
            // visible row is passed to listAdapter.removeItem with its index, and mDataList is not
            // touched here.
            int index = getIndexById(contentId);
            if (index != -1) {
                if (mIsScrolling || mIsQuitAnimating) {
                    mDataList.remove(index);
                    listAdapter.refreshList();
                    LogUtil.trace(TAG, "*****EfficientAdapter.refresh()*****");
                } else {
                    BookItemView deletingItem = getItemViewByContentId(contentId);
                    if (deletingItem == null) {
                        mDataList.remove(index);
                        listAdapter.refreshList();
                        LogUtil.trace(TAG, "*****EfficientAdapter.refresh()*****");
                    } else {
                        listAdapter.removeItem(index);
                    }
                }
            }
            break;
        default:
            break;
        }
    }

    /**
     * ダウンロードアイテムをリストに追加します
     *
     * @param ids アイテムID
     */
    final void updateForItemAdded(int[] ids) {
        // Additions wait for running animations in the same way as multiple status changes. The
        // ids travel in the message Bundle under CONTENT_ID_ARRAY_KEY.
        if (mIsDeleteAnimating || mStartAllAnimationFlag) {
            Message msg = new Message();
            msg.what = ON_ITEM_ADDED;
            Bundle bundle = new Bundle();
            bundle.putIntArray(CONTENT_ID_ARRAY_KEY, ids);
            msg.setData(bundle);
            mHandler.sendMessageDelayed(msg, mMaxAnimationDuration);
            return;
        }
        // 現在、いずれかの項目がリストの下部にあるかどうかを判断する
        boolean isBottom = false;
        // The view is treated as at the bottom when the last visible position is one past the data
        // rows, or equals the data size with the last child reaching the list bottom. For example,
        // with 10 items, last visible 11 gives selected 1. More than two children are needed to
        // test this at all.
        int selected = 0;
        int top = 0;
        if (mListDisplayView != null && mListDisplayView.getChildCount() > 2
                && mListDisplayView.getChildAt(mListDisplayView.getChildCount() - 1) != null) {
            int lastBottom = mListDisplayView.getChildAt(mListDisplayView.getChildCount() - 1).getBottom();
            top = mListDisplayView.getChildAt(mListDisplayView.getChildCount() - 1).getTop();
            selected = mListDisplayView.getLastVisiblePosition() - mDataList.size();
            isBottom = (selected == 1)
                    || (mListDisplayView.getLastVisiblePosition() == mDataList.size() && lastBottom >= mListDisplayView.getBottom());
        }
        for (int i = 0; i < ids.length; i++) {
            // Each id becomes a new DownloadItem filled by getDownloadItem. An id the controller
            // does not know yields an item holding only its contentId.
            DownloadItem dli = new DownloadItem();
            dli.contentId = ids[i];
            getDownloadItem(dli);
            mDataList.add(dli);
        }

        // Like the status rebuild, a fresh adapter replaces the old one, followed by the same
        // delayed refresh request.
        listAdapter = new BookListAdapter(this, this);
        listAdapter.mItemFlag = mListDisplayView.itemHeight;
        mListDisplayView.setAdapter(listAdapter);
        // 遅延処理を要求
        mListDisplayView.needsRefresh = true;
        LogUtil.trace(TAG, "*****hl.sendEmptyMessageDelayed(0, 500)*****");
        hl.sendEmptyMessageDelayed(0, 500);

        if (isVersionUpRunning) {
            setUsabilityExceptVersionUp(false);
        }
        if (isBottom) {
            // mDataList.size() − ids.length is the size before the addition, so the previous
            // bottom row keeps its offset top. For example, with old size 10, 2 added and selected
            // 1, this restores position 11 and sets mDistance to three row heights before
            // SCROLL_UP.
            mListDisplayView.setSelectionFromTop(mDataList.size() - ids.length + selected, top);
            mDistance = listAdapter.mItemFlag * (ids.length + 1);
            mIsRunStartAllAnimation = false;
            Message msg = new Message();
            msg.what = SCROLL_UP;
            msg.arg1 = mDataList.size() - ids.length + selected;
            msg.arg2 = top;
            mHandler.sendMessage(msg);
        } else {
            // When not at the bottom, selection moves to size − 1, without an animated scroll.
            mListDisplayView.setSelection(mDataList.size() - 1);
        }
    }

    /**
     * OnCreateDialog
     *
     * @param id ID
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        // The Activity calls this once per id and reuses the dialog. The error dialog's text is
        // kept current by onPrepareDialog.
        Dialog dialog = null;
        CommonAlertDialogBuilder builder = null;
        String[] message = null;
        switch (id) {
        case RECEIVE_ERROR_DIALOG_ID:
            // If the provider has no message for mReceivedErrorCode, no dialog is created for this
            // id.
            message = getMessageFromMW(mReceivedErrorCode);
            if (message == null) {
                return dialog;
            }
            // mDialogButtonClickFlag is reset before each dialog can be clicked. onStart does the
            // same before replaying a deferred dialog.
            mDialogButtonClickFlag = false;
            builder = new CommonAlertDialogBuilder(DownloadManagerBookApp.this);
            // All dialogs here are non-cancelable, so the back key cannot dismiss them; only their
            // buttons close them.
            dialog = builder.setTitle(message[0]).setMessage(message[1]).setIcon(android.R.drawable.ic_dialog_alert).setCancelable(false)
                    .setPositiveButton(ResourceIds.positiveButtonLabel, new ReceiveErrorClickListener(this)).create();
            dialog.setOnDismissListener(new ReceiveErrorDismissListener(this));
            // Only the error dialog is tracked in mShowingDlg. onDestroy dismisses tracked dialogs
            // directly and the other four ids through dismissDlgById.
            mShowingDlg.add(dialog);
            break;
        case DELETE_DIALOG_ID:
            builder = new CommonAlertDialogBuilder(DownloadManagerBookApp.this);
            // The delete confirmation is the only dialog with two buttons; each has its own
            // listener, and dismissal has a separate one.
            dialog = builder.setTitle(ResourceIds.deleteDialogTitle).setMessage(ResourceIds.deleteDialogMessage).setCancelable(false)
                    .setPositiveButton(ResourceIds.positiveButtonLabel, new DeleteDialogPositiveListener(this))
                    .setNegativeButton(ResourceIds.negativeButtonLabel, new DeleteDialogNegativeListener(this)).create();
            dialog.setOnDismissListener(new DeleteDialogDismissListener(this));
            break;
        case BIND_TIME_OUT_DIALOG_ID:
            // Both timeout dialogs share getMessageForTimeOut's title and text and differ only in
            // their click and dismiss listeners.
            message = getMessageForTimeOut();
            builder = new CommonAlertDialogBuilder(DownloadManagerBookApp.this);
            dialog = builder.setTitle(message[0]).setMessage(message[1]).setIcon(android.R.drawable.ic_dialog_alert).setCancelable(false)
                    .setPositiveButton(ResourceIds.positiveButtonLabel, new BindTimeOutClickListener(this)).create();
            dialog.setOnDismissListener(new BindTimeOutDismissListener(this));
            break;
        case RESPONSE_TIME_OUT_DIALOG_ID:
            message = getMessageForTimeOut();
            builder = new CommonAlertDialogBuilder(DownloadManagerBookApp.this);
            dialog = builder.setTitle(message[0]).setMessage(message[1]).setIcon(android.R.drawable.ic_dialog_alert).setCancelable(false)
                    .setPositiveButton(ResourceIds.positiveButtonLabel, new ResponseTimeoutDialogClickListener(this)).create();
            dialog.setOnDismissListener(new ResponseTimeOutDismissListener(this));
            break;
        case LAUNCH_URI_DIALOG_ID:
            builder = new CommonAlertDialogBuilder(DownloadManagerBookApp.this);
            dialog = builder.setIcon(android.R.drawable.ic_dialog_alert).setTitle(ResourceIds.launchUriTitle).setMessage(ResourceIds.launchUriMessage)
                    .setCancelable(false).setPositiveButton(ResourceIds.positiveButtonLabel, new LaunchUriDialogClickListener(this)).create();
            dialog.setOnDismissListener(new LaunchUriDialogDismissListener(this));
            break;
        default:
            break;
        }
        return dialog;
    }

    /**
     * onPrepareDialog
     *
     * @param id ID
     * @param dialog Dialog
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        // Managed dialogs are built once, so the error dialog's title and message are refreshed
        // from the current mReceivedErrorCode on every show. A failed lookup keeps the previous
        // text.
        if (id == RECEIVE_ERROR_DIALOG_ID) {
            String[] messages = getMessageFromMW(mReceivedErrorCode);
            if (messages != null) {
                dialog.setTitle(messages[0]);
                AlertDialog messageDialog = (AlertDialog) dialog;
                messageDialog.setMessage(messages[1]);
            }
        }
    }

    /**
     * onDestroy
     */
    protected void onDestroy() {
        LogUtil.debug(TAG, "=====onDestroy=====");
        super.onDestroy();

        // 表示中のショートカットメニューを閉じる
        if (mIsShortcutMenuShow && mOptionMenu != null) {
            // The option menu is closed only if its flag says it is showing, and the flag is
            // cleared so nothing tries to close it twice.
            mOptionMenu.dismiss();
            mIsShortcutMenuShow = false;
        }

        // 表示中のダイアログ
        if (mShowingDlg != null) {
            // Tracked dialogs are dismissed directly and the list is emptied, so the same Dialog
            // objects cannot be dismissed again.
            for (int index = 0; index < mShowingDlg.size(); index++) {
                ((Dialog) mShowingDlg.get(index)).dismiss();
            }
            mShowingDlg.clear();
        }

        // dissmiss all dialog
        dismissDlgById(DELETE_DIALOG_ID);
        // Dismissing an id that was never shown throws, which dismissDlgById swallows, so all ids
        // can be listed unconditionally.
        dismissDlgById(LAUNCH_URI_DIALOG_ID);
        dismissDlgById(RESPONSE_TIME_OUT_DIALOG_ID);
        dismissDlgById(BIND_TIME_OUT_DIALOG_ID);

        // ロングタップの選択背景解除
        revertSeletedItemBg();

        // Pairs with the registration in onCreate, and also closes any SD card dialog the monitor
        // may have opened from onResume.
        SdCardStateMonitor.unregisterReceiver(this);
        SdCardStateMonitor.dismissDialog();

        // サービス切断
        unBindDownloadService();

        // キーガード解除レシーバーの登録解除
        if (mKeyguardReceiver != null) {
            // mKeyguardReceiver is set only by initListView, so the null check covers a screen
            // whose list was never built.
            unregisterReceiver(mKeyguardReceiver);
        }
    }

    /**
     * 指定したダイアログをdismissする(IllegalArgumentExceptionを回避)
     * @param id dismissするダイアログID.
     */
    private void dismissDlgById(int id) {

        // Activity.dismissDialog throws IllegalArgumentException for an id that was never shown.
        // Catching it lets callers dismiss by id without tracking what is open.
        try {
            dismissDialog(id);
        } catch (IllegalArgumentException ex) {
            // 表示されていないダイアログは無視する
        }
    }

    /**
     * startのとき
     */
    protected void onStart() {
        LogUtil.debug(TAG, "=====onStart=====");
        super.onStart();

        // Cleared on every start, so ON_RECEIVED_ERROR in update shows its dialog immediately
        // again instead of deferring it.
        mIsDoingStop = false;

        // MTDからの起動時は初期化してサービスに接続する
        if (mIsStartByMTD) {
            // restoreVaules must run before the controller is created, so the new bind starts from
            // cleared flags and an empty mDataList.
            restoreVaules();
            initDownloadController();
            // The return button, the list if it already exists, and the button area are hidden
            // before binding.
            mCommonButton.setVisibility(View.INVISIBLE);

            if (mListDisplayView != null) {
                mListDisplayView.setVisibility(View.INVISIBLE);
            }

            mButtonLayout = (RelativeLayout) findViewById(ViewIds.buttonLayout);

            mButtonLayout.setVisibility(View.INVISIBLE);

            // サービスを結ぶ
            mDownloadController.bindService();
            // mIsWaitingService marks the bind as pending. BIND_SERVICE_TIME_OUT fires after
            // CONNECT_SERVICE_DURATION (10000 ms) unless it is removed first, for example by
            // rmMsgFromHandler.
            mIsWaitingService = true;
            // タイムアウト
            mHandler.sendEmptyMessageDelayed(BIND_SERVICE_TIME_OUT, CONNECT_SERVICE_DURATION);
        } else {
            // On an ordinary restart, a dialog deferred while stopped is shown once and then
            // forgotten by resetting mDialogID to −1.
            if (mDialogID != -1) {
                LogUtil.debug(TAG, "onStart -----> showDialog(mDialogID):", mDialogID);
                mDialogButtonClickFlag = false;
                showDialog(mDialogID);
                mDialogID = -1;
            }
        }
    }

    /**
     * restoreVaules
     */
    private void restoreVaules() {
        // Resets the per-session fields to their declaration defaults, with mDataList and
        // mShowingDlg replaced by new lists. Fields not listed here, such as mDownloadController,
        // mListDisplayView, mCommonButton, mDialogID, mIsDoingStop and the message texts, keep
        // their values.
        mOptionMenu = null;
        mButtonLayout = null;
        mStartAllButton = null;
        mStopAllButton = null;
        selectedID = -1;
        mDataList = new ArrayList();
        listAdapter = null;
        isVersionUpRunning = false;
        mIsWaitingResponse = false;
        mIsWaitingService = false;
        mNeedUnbindService = false;
        mReceivedErrorCode = -1;
        launchUri = "";
        mIsScrolling = false;
        LogUtil.trace(TAG, "***** mIsScrolling => false *****");
        mIsQuitAnimating = false;
        mIsDeleteAnimating = false;
        mTransitFlag = false;
        mDialogButtonClickFlag = false;
        mIsShortcutMenuShow = false;
        mStartAllClickFlag = false;
        mIsTrackBallEvent = false;
        mItemViewHeight = -1;
        mStartAllAnimationFlag = false;
        mIsRunStartAllAnimation = false;
        mWantScrollPotison = 0;
        mDistance = 0;
        mVerUpData = null;
        mStatus = "";
        mTargetValue = null;
        mMotionEvent = null;
        mShowingDlg = new ArrayList();
        mSelectedItem = null;
        mContinueHighlightItem = false;
        mListenerResponsible = true;
    }

    /**
     * stopのとき
     */
    @Override
    public void onStop() {
        LogUtil.debug(TAG, "=====onStop=====");

        // onStop中を設定
        mIsDoingStop = true;
        // 表示予定のダイアログIDをクリア
        mDialogID = -1;
        // mIsStopByMTD is set only by transferToGP. After a transfer, this stop purges pending
        // messages, marks the service as waiting and unbinds, at most once per transfer.
        if (mIsStopByMTD) {
            mIsStopByMTD = false;
            rmMsgFromHandler();
            mIsWaitingService = true;
            unBindDownloadService();
        }

        super.onStop();
    }

    /**
     * onResume
     */
    @Override
    protected void onResume() {
        LogUtil.debug(TAG, "=====onResume=====");

        super.onResume();
        
        // If the statement of SD card has been changed,
        // show appropriate dialog box.
        if (SdCardStateMonitor.isStateChanged()) {
            // The monitor records SD card changes through its receiver, and the dialog appears
            // only once the screen is back in the foreground.
            SdCardStateMonitor.showSdcardDialog(this);
        }
    }

    /**
     * onPause
     */
    @Override
    protected void onPause() {
        LogUtil.debug(TAG, "=====onPause=====");
        // mStatus stays empty unless saveStatusToExStatusManagerModule has run. An ordinary pause
        // therefore clears mIsStartByMTD, and the next onStart only replays a deferred dialog.
        // After a transfer the flag survives, so onStart rebuilds everything.
        if ("".equals(mStatus)) {
            mIsStartByMTD = false;
        }
        super.onPause();
    }

    /**
     * onNewIntent
     * @param intent Intent 
     */
    @Override
    protected void onNewIntent(Intent intent) {
        LogUtil.debug(TAG, "=====onNewIntent=====");
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls see the new intent. mIsStartByMTD makes the
        // onStart that follows redo the full reset and bind.
        setIntent(intent);
        mIsStartByMTD = true;
    }

    /**
     * Button押下のイベント処理
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        LogUtil.trace(TAG, "Activity -----> onKeyDown");
        boolean result = true;
        // Menuキー・Searchキー長押しは処理済みとする
        if (keyCode == KeyEvent.KEYCODE_MENU && event.getRepeatCount() == 0 && !event.isCanceled()) {
            // A first Menu down and a Search long press at repeat count 1 are reported handled
            // without reaching super. The menu itself is opened on key up in onKeyUp.
            LogUtil.trace(TAG, "KeyEvent.getAction() == KeyEvent.KEYCODE_MENU");
        } else if (keyCode == KeyEvent.KEYCODE_SEARCH && event.isCanceled() == false && event.getRepeatCount() == 1 && event.isLongPress()) {
            LogUtil.trace(TAG, "KeyEvent.getAction() == KeyEvent.KEYCODE_SEARCH");
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    /**
     * 
     * 長押し
     */
    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        LogUtil.trace(TAG, "Activity -----> onKeyLongPress");
        boolean result = true;
        // Consuming the DPAD_CENTER long press keeps super from acting on it. dispatchKeyEvent
        // also disables the list's long click for the same key.
        if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
            LogUtil.trace(TAG, "KeyEvent.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER");
        } else {
            result = super.onKeyLongPress(keyCode, event);
        }
        return result;
    }
    /**
     * ボタンが押された際のイベント処理
     * @param keyCode ボタンコード
     * @param event KeyEvent
     * @return処理結果
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        LogUtil.trace(TAG, "Activity -----> onKeyUp");
        boolean result = true;
        // While a version-up runs or a response is awaited, every key up is swallowed, including
        // BACK, so the screen cannot be left.
        if (isVersionUpRunning || mIsWaitingResponse) {
            return result;
        }

        if (keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_DOWN || keyCode == KeyEvent.KEYCODE_DPAD_LEFT
                || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT || keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
            LogUtil.trace(TAG, "KeyEvent.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP || DOWN || LEFT || RIGHT || CENTER");
            // D-pad keys are dropped during any of the three animations, so the selection cannot
            // move while rows are being animated.
            if (mIsDeleteAnimating || mStartAllAnimationFlag || mIsQuitAnimating) {
                return result;
            }
        }

        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0 && event.isTracking() && !event.isCanceled()) { 

            // 戻るキーで画面を終了する
            mTransitFlag = true;
            // BACK reaches super.onKeyDown, which starts tracking, so isTracking confirms that the
            // matching down arrived here. The exit first sets the transit and quit flags, which
            // block a later transfer and further key events.
            mIsQuitAnimating = true;
            mDownloadController.deleteAll();
            // サービスを切断
            unBindDownloadService();
            // Pending handler messages are purged after unbinding, so no queued status change or
            // timeout runs against the finished screen.
            rmMsgFromHandler();
            mIsWaitingService = true;
            // The tracked BACK makes super finish the Activity, and overridePendingTransition must
            // come right after that finish to take effect.
            super.onKeyUp(keyCode, event);

            // 終了アニメーション
            overridePendingTransition(AnimIds.slideInAnimation, AnimIds.slideOutAnimation);
        } else if (keyCode == KeyEvent.KEYCODE_MENU && event.getRepeatCount() == 0 && !event.isCanceled()) { // ショートカットメニューを表示

            LogUtil.trace(TAG, "KeyEvent.getAction() == KeyEvent.KEYCODE_MENU");

            // The menu needs visible rows, no scroll or animation in progress, and no version-up
            // or pending response. Each failed check still reports the key as handled.
            if (mListDisplayView == null || mListDisplayView.getChildCount() <= 0) {
                return result;
            }

            if (mIsScrolling || mIsDeleteAnimating || mStartAllAnimationFlag || mIsQuitAnimating) {
                return result;
            }

            if (isVersionUpRunning || mIsWaitingResponse) {
                return result;
            }

            // Uses the list's selected position and view, which exist only after D-pad or
            // trackball selection. In touch mode the position is −1 and no menu opens.
            int selectedId = mListDisplayView.getSelectedItemPosition();
            View selectedItem = mListDisplayView.getSelectedView();
            if (selectedId < 0 || selectedItem == null || !(selectedItem instanceof BookItemView)) {
                LogUtil.trace(TAG, "No item to be selected!");
                return result;
            }

            // ダウンロード中・待機中はメニューを表示しない
            if (((BookItemView) selectedItem).type == 0) {
                // Rows of type 0 and type 4 get no menu. Any other type clears mIsTrackBallEvent,
                // asks the list for a refresh and opens the menu for that row.
                return result;
            } else if (((BookItemView) selectedItem).type == 4) {
                return result;
            } else {
                if (mIsTrackBallEvent) {
                    mIsTrackBallEvent = false;
                }
                mListDisplayView.needsRefresh = true;
                showOptionMenu(selectedItem, selectedId);
            }
        } else if (keyCode == KeyEvent.KEYCODE_SEARCH && event.isTracking() 
                && !event.isCanceled() && event.getRepeatCount() == 0) {

            // A tracked Search key up is swallowed, pairing with the long-press handling in
            // onKeyDown.
            LogUtil.trace(TAG, "KeyEvent.getAction() == KeyEvent.KEYCODE_SEARCH");
        } else {
            result = super.onKeyUp(keyCode, event);
        }
        return result;
    }

    /**
     * 保存した状態に応じて遷移先の画面を起動する
     */
    private void transferToGP() {
        if (isVersionUpRunning) {
        }

        Intent intent = new Intent(Intent.ACTION_MAIN);
        // The start goes through the application context rather than this Activity, which requires
        // FLAG_ACTIVITY_NEW_TASK.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        if (mTargetValue != null) {
            // Each inner array of mTargetValue becomes a string extra, with the key at [0] and the
            // value at [1]. Every inner array therefore needs at least two elements.
            for (int i = 0; i < mTargetValue.length; i++) {
                intent.putExtra(mTargetValue[i][0], mTargetValue[i][1]);
            }
        }

        // "Desk" goes to DESK_CLASS_NAME with SetDefaultHome false, and "store" goes to
        // STORE_CLASS_NAME. Every other value, including "SD", goes to TOOL_CLASS_NAME.
        if (mStatus.equals("Desk")) {
            intent.setClassName(this.getApplicationContext(), DESK_CLASS_NAME);
            intent.putExtra("SetDefaultHome", false);
        } else if (mStatus.equals("store")) {
            intent.setClassName(this.getApplicationContext(), STORE_CLASS_NAME);
        } else {
            intent.setClassName(this.getApplicationContext(), TOOL_CLASS_NAME);
        }

        this.getApplicationContext().startActivity(intent);

        // "Desk" and "SD" use only an exit animation, while the other destinations use the same
        // slide pair as the back key.
        if (mStatus.equals("Desk") || mStatus.equals("SD")) {
            overridePendingTransition(0, AnimIds.exitAnimation);
        } else {
            overridePendingTransition(AnimIds.slideInAnimation, AnimIds.slideOutAnimation);
        }
        mIsQuitAnimating = false;
        // Setting mIsStopByMTD makes the onStop that follows purge messages and unbind again,
        // which unBindDownloadService guards against repeating. mStatus stays set, so the next
        // onPause keeps mIsStartByMTD true.
        mIsStopByMTD = true;
    }

    /**
     * 遷移先の状態を保存して画面を遷移する
     *
     * @param status 遷移先の状態
     * @param target 遷移時受け渡し情報
     */
    public void saveStatusToExStatusManagerModule(String status, String[][] target) {
        // A null status is ignored. mTransitFlag allows one exit per session, whether by transfer
        // or by the back key, until restoreVaules clears it.
        if (status == null || mTransitFlag) {
            return;
        }
        mTransitFlag = true;

        mIsQuitAnimating = true;
        mStatus = status;
        mTargetValue = target;

        // deleteAll is issued while the controller may still be bound, since the unbind follows
        // it. The purge and mIsWaitingService match the back-key exit, so both exits leave the
        // same state.
        mDownloadController.deleteAll();
        // サービスを接続を解除します
        unBindDownloadService();

        rmMsgFromHandler();
        mIsWaitingService = true;

        transferToGP();
    }

    /**
     * ダウンロードサービスとのバインドを解除する
     */
    private void unBindDownloadService() {

        // mNeedUnbindService is cleared before unbinding. Repeated exits through back, transfer,
        // onStop and onDestroy therefore call unbindService at most once per bind, and
        // restoreVaules clears it as well.
        if (mDownloadController != null && mNeedUnbindService) {
            mNeedUnbindService = false;
            mDownloadController.unbindService();
        }
    }

    /**
     * @return boolean
     * @param event トラックボールイベント
     */
    @Override
    public boolean dispatchTrackballEvent(MotionEvent event) {
        LogUtil.trace(TAG, "Activity -----> dispatchTrackballEvent");
        // Returning true consumes the event. DOWN and UP are never passed to super, so trackball
        // clicks do not reach the list. Moves pass through only when no animation is running.
        boolean result = true;
        // イベントを発行禁止場合
        if (isVersionUpRunning || mIsWaitingResponse) {
            return result;
        }

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            LogUtil.trace(TAG, "MotionEvent.getAction() == MotionEvent.ACTION_DOWN");
            // DOWN marks the input as trackball-driven. onKeyUp clears the mark when it opens the
            // option menu.
            mIsTrackBallEvent = true;
        }

        if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_UP) {
            LogUtil.trace(TAG, "MotionEvent.getAction() == MotionEvent.ACTION_DOWN || MotionEvent.ACTION_UP");

        } else {
            if (!mIsDeleteAnimating && !mStartAllAnimationFlag && !mIsQuitAnimating) {
                result = super.dispatchTrackballEvent(event);
            }
        }
        return result;
    }

    /**
     * キーイベントの配信
     *
     * @return 処理結果
     * @param event キーイベント
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        LogUtil.trace(TAG, "Activity -----> dispatchKeyEvent");
        boolean result = true;
        // イベントを発行禁止場合
        if (isVersionUpRunning || mIsWaitingResponse || mIsDeleteAnimating || mStartAllAnimationFlag || mIsQuitAnimating) {
            // Every key, including BACK, is consumed here during version-up, while waiting for a
            // response, or during any animation. onKeyDown and onKeyUp then never see it.
            return result;
        }
        if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER) {
            LogUtil.trace(TAG, "KeyEvent.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER");
            // Both the down and up of the center key disable the list's long click, so the center
            // key can only produce a normal click on a row.
            mIsTrackBallEvent = true;
            if (mListDisplayView != null) {
                mListDisplayView.setLongClickable(false);
            }
        }
        result = super.dispatchKeyEvent(event);
        return result;
    }

    /**
     * Set up to show an option menu.
     *
     * @param selectedItem A selected item.
     * @param selectedId_ Position of selected item
     */
    final void showOptionMenu(View selectedItem, int selectedId_) {
        // The cast requires a BookItemView, which onKeyUp checks before calling. selectedID stores
        // the row's content id from its index field; the position argument is only logged.
        mSelectedItem = (BookItemView) selectedItem;
        selectedID = mSelectedItem.index;
        LogUtil.trace(TAG, "******selected item's position = ", selectedId_);
        LogUtil.trace(TAG, "******selected item's id       = ", selectedID);
        // Create OptionMenu
        mOptionMenu = new OptionMenu(this, LayoutIds.menuLayoutId, LayoutIds.itemLayoutId, LayoutIds.dotSelectedLayoutId, LayoutIds.dotNormalLayoutId,
                DrawableIds.optionMenuBackground, DrawableIds.optionMenuItemBackground, StyleIds.optionMenuTitle,
                DrawableIds.optionMenuFocusFrame, DrawableIds.optionMenuPressedFrame);

        // The menu uses the default audio stream for its sounds.
        mOptionMenu.setVolumeStream(AudioManager.USE_DEFAULT_STREAM_TYPE);

        // Create OptionMenuItem.
        OptionMenuItem editItem = mOptionMenu.createItem(getResources().getString(ResourceIds.menuItemLabel), DrawableIds.menuItemIcon);

        mOptionMenu.addItem(editItem, 0, 0, 0);

        // Item clicks and visibility changes are handled by separate listener classes that receive
        // this Activity.
        mOptionMenu.setItemClickListener(new MenuItemSelectedListener(this));

        mOptionMenu.setVisibilityListener(new MenuVisibleChangedListener(this));
        mOptionMenu.showDefault();

        // Recording that the menu is showing lets onDestroy dismiss it.
        mIsShortcutMenuShow = true;
    }

    /**
     * スクロールバーを表示
     */
    final void showScrollbar() {
        // rangeAdjusted is recomputed only when the list is not scrolling; during a scroll the
        // previous value is kept. The scroll bars are enabled and refreshed in both cases.
        if (mListDisplayView != null) {
            if (!mIsScrolling) {
                // 一番下に表示されているアイテムを調べる
                View listItem = null;
                // Searches from the bottom for the last attached BookItemView. If there is none,
                // no scroll range is flagged.
                for (int i = mListDisplayView.getChildCount() - 1; i >= 0; i--) {
                    View child = mListDisplayView.getChildAt(i);
                    if (child != null && child instanceof BookItemView) {
                        listItem = child;
                        break;
                    }
                }
                if (listItem == null) {
                    //アイテムが表示されていなければスクロールバーを出さない
                    mListDisplayView.rangeAdjusted = false;
                } else {
                    int lastItemBottom = listItem.getBottom();
                    int listBottom = mListDisplayView.getBottom();
                    // With rows 100 high and a list bottom of 600, a last bottom of 650 sets
                    // rangeAdjusted and 580 clears it. Exactly 600 falls to the next branch, which
                    // checks the top row.
                    if (lastItemBottom > listBottom) {
                        //アイテムが下端で途中で切れて表示されている
                        mListDisplayView.rangeAdjusted = true;
                    } else if (lastItemBottom >= listBottom) {
                        //最後のアイテムが下端ちょうどに表示されている
                        listItem = null;
                        //最上部に表示されているアイテムを調べる
                        for (int i = 0; i < mListDisplayView.getChildCount(); i++) {
                            View view = mListDisplayView.getChildAt(i);
                            // The first row that still shows on screen counts as the top row. Rows
                            // lying entirely above the edge are skipped.
                            if (view != null && view instanceof BookItemView && view.getBottom() > 0) {
                                listItem = view;
                                break;
                            }
                        }
                        if (listItem == null) {
                            //上端にアイテムが表示されていなければスクロールバーを出さない
                            mListDisplayView.rangeAdjusted = false;
                        } else if (listItem.getTop() < 0) {
                            //アイテムが上で途中で切れていればスクロールバーを出す
                            mListDisplayView.rangeAdjusted = true;
                        } else if ((getIndexById(((BookItemView) listItem).index) + 1) > 1) {
                            //先頭より後のアイテムが最上部に表示されていればスクロールバーを出す
                            mListDisplayView.rangeAdjusted = true;
                        } else {
                            //スクロールバーを出さない
                            mListDisplayView.rangeAdjusted = false;
                        }
                    } else {
                        //アイテムがリストの下端まで届いていない
                        mListDisplayView.rangeAdjusted = false;
                    }
                }

                LogUtil.trace(TAG, "*****mListDisplayView.mIsFullScreen => ", mListDisplayView.rangeAdjusted, "*****");
            }

            // These calls run whenever the list exists, so the bars are re-enabled even when
            // rangeAdjusted is false.
            mListDisplayView.setVerticalScrollBarEnabled(true);
            mListDisplayView.setHorizontalScrollBarEnabled(true);
            mListDisplayView.setScrollbarFadingEnabled(true);
            mListDisplayView.refreshScrollBars();
        } else {
            LogUtil.trace(TAG, "*****mListDisplayView.mIsFullScreen => false*****");
            if (mListDisplayView != null) {
                mListDisplayView.rangeAdjusted = false;
            }
        }
    }

    /**
     * コンテンツIDからリスト内のインデックスを取得する
     *
     * @param id コンテンツID
     * @return インデックス（見つからない場合は-1、バージョンアップ中は0）
     */
    final int getIndexById(int id) {
        // An empty or null list gives −1 in both modes.
        if (mDataList == null || mDataList.size() <= 0) {
            return -1;
        }

        // Binary search on contentId, so mDataList must be in ascending contentId order. Example:
        // ids [3, 7, 12, 20] and id 12 give middle 1 (7 < 12), so top becomes 2, then middle 2
        // matches and 2 is returned. A missing id returns −1.
        if (!isVersionUpRunning) {
            int top = 0;
            int bottom = mDataList.size() - 1;
            int middle = 0;
            // 二分探索
            while (top <= bottom) {
                middle = (top + bottom) / 2;
                int middleId = ((DownloadItem) mDataList.get(middle)).contentId;
                if (id == middleId) {
                    return middle;
                } else if (id > middleId) {
                    top = middle + 1;
                } else {
                    bottom = middle - 1;
                }
            }
            return -1;
        }
        // During a version-up the answer is always 0 without searching, matching mVerUpData being
        // inserted at index 0 in update.
        return 0;
    }

    /**
     * コンテンツIDからデータを取得する
     *
     * @param id コンテンツID
     * @return データ（バージョンアップ中は先頭のデータ）
     */
    final DownloadItem getBookDataSetById(int id) {
        // Uses the same search as getIndexById but returns the item. The result is null for an
        // empty list or a missing id, and the first entry during a version-up whatever the id.
        if (mDataList == null || mDataList.size() <= 0) {
            return null;
        }

        if (!isVersionUpRunning) {
            int top = 0;
            int bottom = mDataList.size() - 1;
            int middle = 0;
            // 二分探索
            while (top <= bottom) {
                middle = (top + bottom) / 2;
                int middleId = ((DownloadItem) mDataList.get(middle)).contentId;
                if (id == middleId) {
                    return (DownloadItem) mDataList.get(middle);
                } else if (id > middleId) {
                    top = middle + 1;
                } else {
                    bottom = middle - 1;
                }
            }
        } else {
            return (DownloadItem) mDataList.get(0);
        }

        return null;
    }

    /**
     * 選択中アイテムの背景を元に戻す
     */
    final void revertSeletedItemBg() {
        if (mSelectedItem != null) {
            // The row's background resource is restored before the reference is cleared, so the
            // same row is never restored twice.
            mSelectedItem.setBackgroundResource(DrawableIds.itemBackground);
        }

        mContinueHighlightItem = false;
        mSelectedItem = null;
    }

    /**
     * ビューからコンテンツIDでアイテムビューを取得する
     *
     * @param contentId コンテンツID
     *
     * @return BookItemView
     */
    private BookItemView getItemViewByContentId(int contentId) {
        // Only rows attached as children are searched, so an item scrolled off screen gives null.
        // The match is on BookItemView.index, which holds the content id.
        View itemView = null;
        for (int i = 0; i < mListDisplayView.getChildCount(); i++) {
            itemView = mListDisplayView.getChildAt(i);
            if (itemView instanceof BookItemView) {
                BookItemView bv = (BookItemView) itemView;
                if (bv.index == contentId) {
                    return bv;
                }
            }
        }
        return null;
    }

    /**
     * ハンドラーに残っているメッセージを削除します。
     */
    final void rmMsgFromHandler() {
        // Removes every mHandler message code declared in this class. A new code added to the
        // handler must also be added here, or its message could run after the screen is left. The
        // delayed refresh queued on hl is not removed.
        mHandler.removeMessages(ON_STATUS_CHANGED);
        mHandler.removeMessages(ON_MULTIPLE_STATUS_CHANGED);
        mHandler.removeMessages(ON_RECEIVED_ERROR);
        mHandler.removeMessages(ON_PROGRESS_CHANGED);
        mHandler.removeMessages(ON_DELETED);
        mHandler.removeMessages(ON_LOGIN);
        mHandler.removeMessages(SCROLL_DOWN);
        mHandler.removeMessages(SCROLL_UP);
        mHandler.removeMessages(START_SCROLL);
        mHandler.removeMessages(ON_ITEM_ADDED);
        mHandler.removeMessages(RESPONSE_TIME_OUT);
        mHandler.removeMessages(BIND_SERVICE_TIME_OUT);
        mHandler.removeMessages(UNBIND_SERVICE_TIME_OUT);
        mHandler.removeMessages(ON_DOWNLOAD_SERVICE_CONNECTED);
        mHandler.removeMessages(CANCEL_ALL);
    }

    /**
     * バージョンアップのデータより他のデータの使用禁止機能を設定する
     *
     * @param isVersionUp TRUE(使用可)/FALSE（使用禁止）
     */
    final void setUsabilityExceptVersionUp(boolean isVersionUp) {
        // True enables and false disables. The return button, the list, both buttons and each
        // item's enabled flag all follow it.
        mCommonButton.setReturnEnabled(isVersionUp);

        for (int i = 0; i < mDataList.size(); i++) {
            // Items of type 2 keep their current enabled flag, so the lock never changes them.
            if (((DownloadItem) mDataList.get(i)).type != 2) {
                ((DownloadItem) mDataList.get(i)).enabled = isVersionUp;
            }
        }
        // The adapter is refreshed because the enabled flags in mDataList have just changed.
        listAdapter.refreshList();
        LogUtil.trace(TAG, "*****EfficientAdapter.refresh()*****");
        mListDisplayView.setEnabled(isVersionUp);

        // Enabling is applied to both buttons together with their background drawables, so state
        // and appearance stay in step.
        mStartAllButton.setEnabled(isVersionUp);
        mStopAllButton.setEnabled(isVersionUp);

        if (isVersionUp) {
            mStartAllButton.setBackgroundDrawable(getResources().getDrawable(DrawableIds.startAllButtonBackground));
            mStopAllButton.setBackgroundDrawable(getResources().getDrawable(DrawableIds.stopAllButtonBackground));
        } else {
            mStartAllButton.setBackgroundDrawable(getResources().getDrawable(DrawableIds.startAllButtonDisabledBackground));
            mStopAllButton.setBackgroundDrawable(getResources().getDrawable(DrawableIds.stopAllButtonDisabledBackground));
        }
    }

    /**
     * リストがイベントを受け付けるかどうかを切り替える。
     * @param isCancel 受け付ける場合true
     */
    final void setUsabilityForCacelAll(boolean isCancel) {
        // Only the list is switched, and the flag is stored so listeners can check whether the
        // list should respond.
        mListenerResponsible = isCancel;
        mListDisplayView.setEnabled(mListenerResponsible);
    }

    /**
     * ダウンロードアイテム取得する
     *
     * @param item 取得情報格納バッグ
     */
    final void getDownloadItem(DownloadItem item) {

        // Fills the given item in place. If the controller has no info for the id, the item is
        // left exactly as passed.
        DownloadInfo di = mDownloadController.getDownloadItem(item.contentId);
        if (di != null) {

            item.contentId = di.getId();
            item.errorCode = di.getErrorCode();
            item.status = di.getStatus();
            item.subtype = di.getSubtype();
            item.type = di.getType();

            String uri = di.getUri();
            // Type 4 items are named prefix + the uri converted to local time + suffix, using the
            // controller's fields. Every other type shows the uri unchanged.
            if (item.type == 4) {
                item.displayName = mDownloadController.prefix
                        + mDownloadController.convertToLocalTime(uri) + mDownloadController.suffix;

            } else {
                item.displayName = uri;
            }
        }
    }

}
