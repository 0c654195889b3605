/*
 * Resolves a content id from the launching intent, either from the data URI of a VIEW intent or
 * from the "ContentID" extra, then looks the content up and picks a launch route from its MIME
 * type: the in-package viewer, the DOTBOOK viewer, or a generic VIEW intent. loadContent fills the
 * content fields and the limit state, and onResume then either finishes, when a viewer was already
 * opened, or calls checkAndLaunch, which runs the limit or USB-debug check and then launchViewer.
 * isDisplayedView, isPaused and the content id stored in preferences record whether a viewer was
 * opened, so coming back to this activity closes it instead of launching again. Each error is
 * shown as a dialog with a numbered id, built in onCreateDialog and kept in the dialogs array.
 */
package jp.co.welrirel.exapps.view.wrapper;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteFullException;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.SparseArray;

import java.io.File;

import jp.co.welrirel.android.xmdf.BookView;
import jp.co.welrirel.bsfw.cmc.content.ContentEntry;
import jp.co.welrirel.bsfw.cmc.content.BookmarkStore;
import jp.co.welrirel.bsfw.cmc.content.ContentInfo2;
import jp.co.welrirel.bsfw.cmc.content.ContentManager;
import jp.co.welrirel.bsfw.cmc.content.InformationStore;
import jp.co.welrirel.bsfw.cmc.manager.ManagerBridge;
import jp.co.welrirel.bsfw.secure.SecureStorage;
import jp.co.welrirel.bsfw.serversync.apis.ServerTimeChecker;
import jp.co.welrirel.bsfw.setting.bookview.BookViewSetting;
import jp.co.welrirel.logmodule.common.LogConstants;
import jp.co.welrirel.util.log.LogUtil;
import jp.co.welrirel.xmdf.xmdfng.DeviceCompat;
import jp.co.welrirel.xmdf.xmdfng.exception.XmdfException2;
import jp.co.welrirel.xmdf.xmdfng.util.BookmarkRecord;
import jp.co.welrirel.xmdf.xmdfng.util.DialogUtils;
import jp.co.welrirel.xmdf.xmdfng.util.ViewerUtil;

/**
 * コンテンツエントリ情報からコンテンツの起動タイプを判別し、コンテンツを起動するActivity。<br>
 */
public class ViewWrapperActivity extends Activity {

    /**
     * タイプなし
     */
    private final static int APP_TYPE_UNKNOWN = -1;
    /**
     * パッケージ内ビューアで起動
     */
    private final static int APP_TYPE_PACKAGE = 0;
    /**
     * DOTBOOKビューアで起動
     */
    private final static int APP_TYPE_DOTBOOK = 1;
    /**
     * VIEWインテントで起動
     */
    private final static int APP_TYPE_VIEW_INTENT = 2;

    /**
     * プリファレンス
     */
    public static final String PREFS_NAME = "view_wrapper";
    /**
     * プリファレンスキー
     */
    public static final String PREF_KEY_CONTENTS_ID = "contentsId";

    /**
     * ビューアのクローズ要求をするためのエクストラ
     */
    public final static String EXTRA_CLOSE_VIEWER_FLAG = "CloseViewerFlag";

    /**
     * HDMIによるクローズ要求をするためのエクストラ。
     */
    public final static String EXTRA_CLOSE_VIEWER_BY_HDMI_FLAG = "CloseViewerByHdmiFlag";

    /**
     * コンテンツID
     */
    private static final String EXTRA_CONTENT_ID = "ContentID";
    /**
     * マーカーID
     */
    private static final String EXTRA_MARKER_ID = "MarkerID";

    /**
     * ビューア例外ダイアログ
     */
    static final int DIALOG_VIEWER_EXCEPTION = Integer.MAX_VALUE - 1;
    /**
     * 制限コンテンツ数到達エラーダイアログ
     */
    private static final int DIALOG_LIMIT_CONTENT = Integer.MAX_VALUE - 3;
    /**
     * 制限時間到達エラーダイアログ
     */
    private static final int DIALOG_REMAINING_COUNT = Integer.MAX_VALUE - 4;
    /**
     * USBデバッグONエラーダイアログ
     */
    private static final int DIALOG_USB_CHECK_ERROR = Integer.MAX_VALUE - 5;
    /**
     * コンテンツエラーダイアログ
     */
    private static final int DIALOG_CONTENT_ERROR = Integer.MAX_VALUE - 6;
    /**
     * ビューア起動失敗ダイアログ
     */
    private static final int DIALOG_APP_NOT_FOUND = Integer.MAX_VALUE - 7;
    /**
     * ビューア起動失敗ダイアログ
     */
    private static final int DIALOG_VIEWER_NOT_FOUND = Integer.MAX_VALUE - 9;
    /**
     * フォント設定コピー失敗ダイアログ
     */
    private static final int DIALOG_SETTING_ERROR = Integer.MAX_VALUE - 10;

    /**
     * Intent action: スクリーンショット抑止設定
     */
    private static final String ACTION_DISABLE_SCREENSHOT =
            "jp.co.welrirel.android.intent.action.DISABLE_SCREENSHOT";
    /**
     * Intent Extra: スクリーンショット抑止設定するPackage名とActivity名
     */
    private static final String EXTRA_DISABLE_PACKAGE_ACTIVITY_NAME =
            "jp.co.welrirel.android.intent.extra.disable.PACKAGE_ACTIVITY_NAME";

    /**
     * TAG
     */
    static final String TAG = ViewWrapperActivity.class.getSimpleName();

    /**
     * ログモジュールのURI
     */
    public final static Uri LOG_CONTENT_URI = LogConstants.EFFECT_URI;


    /**
     * コンテンツID。<br>
     */
    private String contentId;
    /**
     * ビューアActivityの起動に必要なファイルURI。<br>
     */
    private String filePath;
    /**
     * ビューアActivityの起動に必要なMIMETYPE。<br>
     */
    String mimeType;
    /**
     * コンテンツの種類。<br>
     */
    private int contentType;
    /**
     * 期限制限の有無。<br>
     */
    private boolean hasLimit = false;
    /**
     * ダイアログのリスト。<br>
     */
    private SparseArray dialogs = new SparseArray();
    /**
     * ViewerException。<br>
     */
    private XmdfException2 viewerException = null;
    /**
     * サーバ時刻確認のインスタンス。<br>
     */
    ServerTimeChecker serverSync = null;
    /**
     * 初回の時間監視スレッド。<br>
     */
    private Thread timeCheckThread = null;
    /**
     * 制限回数。<br>
     */
    int limitCount = 0;
    /**
     * 制限確認中のダイアログ。<br>
     */
    ProgressDialog limitProgressDialog = null;
    /**
     * 起動するVIEWERアプリのタイプ。<br>
     */
    int appType = APP_TYPE_UNKNOWN;
    /**
     * コンテンツ開き済みフラグ。<br>
     */
    boolean isDisplayedView = false;
    /**
     * プリファレンス。<br>
     */
    SharedPreferences prefs = null;
    /**
     * Activityの起動状態を判定する状態キー。<br>
     */
    private final String stateKey = "state";
    /**
     * ビューア起動時に渡すブックマーク情報。<br>
     */
    private String bookmark = null;

    /**
     * 制限チェックの状態。<br>
     */
    private int limitResult = 0;
    /**
     * HDMI制御ブロードキャストレシーバー。<br>
     */
    private StateChangeReceiver hdmiReceiver = null;
    /**
     * HDMIのブロードキャストレシーバの登録フラグ。<br>
     */
    private boolean hdmiReceiverRegistered = false;
    /**
     * ViewWrapperActivity一時停止フラグ。<br>
     */
    private boolean isPaused = false;

    /**
     * ダイアログ例外終了時のリスナー。<br>
     */
    private DialogInterface.OnDismissListener viewerErrorDismissListener =
            new RemoveDialogOnDismissListener(this);

    /**
     * ダイアログ消去リスナー。<br>
     */
    private DialogInterface.OnDismissListener emptyDismissListener =
            new EmptyDismissListener(this);

    /**
     * 制限チェックスレッドメッセージ制御コード
     */
    private final int timeCheckWhat = 1;

    /**
     * ウィンドウ表示用ハンドラ。<br>
     * 制限チェックのときのダイアログ制御に使う。<br>
     */
     final Handler handler = new DialogMessageHandler(this);

    /**
     * 初回時間確認スレッドのRunnable。<br>
     */
    private Runnable timeCheckRunnable = new CheckTimeRunnable(this);

    /**
     * 2回以降の時間確認スレッドのRunnable。<br>
     */
    Runnable limitCheckRunnable = new CheckTimeErrorRunnable(this);

    /* (非 Javadoc)
     *
     * @see
     * android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LogUtil.trace(TAG, "onCreate().");
        isPaused = false;

        // スクリーンショット抑止のインテント送信処理
        Intent sActIntent = new Intent(ACTION_DISABLE_SCREENSHOT);
        // The broadcast goes out before any content check, so it is sent even when the activity
        // finishes right after.
        sActIntent.putExtra(EXTRA_DISABLE_PACKAGE_ACTIVITY_NAME, getPackageName());
        sendBroadcast(sActIntent);

        // prefs must be set before either branch below, because finishViewer and loadContent can
        // reach clearDisplayed, which writes through prefs.
        prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        Intent intent = getIntent();

        // HDMIによるクローズ要求の場合は終了する
        boolean closeViewerByHdmiFlag = getIntent().getBooleanExtra(
                EXTRA_CLOSE_VIEWER_BY_HDMI_FLAG, false);
        // An HDMI close request finishes without loading anything. Otherwise loadContent only
        // prepares the fields, and the viewer is started later from onResume.
        if (closeViewerByHdmiFlag) {
            finishViewer();

        } else {
            loadContent(intent);
        }
    }

    /**
     * ダイアログを生成する。<br>
     *
     * @param id ダイアログID
     * @return ダイアログ
     *
     * @see android.app.Activity#onCreateDialog(int)
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        // For ids not handled below, the result is whatever super returned. Each branch replaces
        // it with a dialog built from ViewerUtil.loadErrorMessage, passing elements 1 and 0 of the
        // returned array as the first two text arguments.
        Dialog dialog = super.onCreateDialog(id);
        try {
            if (id == DIALOG_VIEWER_EXCEPTION) {
                // If no exception is pending, the dialog stays the super result. The field is
                // cleared once its message is built, so each stored exception feeds one dialog.
                if (viewerException != null) {
                    String[] msgs = ViewerUtil.loadErrorMessage(this, viewerException.getErrorCode(),
                            viewerException.getDetailMessage());
                    dialog = DialogUtils.createSimpleAlertDialog(this, msgs[1], msgs[0],
                            closeClickListener, viewerErrorDismissListener);
                    viewerException = null;
                }
            } else if (id == DIALOG_LIMIT_CONTENT) {
                // limitCount supplies the detail text; within this class it is only ever
                // initialized to 0.
                String[] msgs = ViewerUtil.loadErrorMessage(this, 79019, Integer.toString(limitCount));
                dialog = DialogUtils.createAlertDialog(this, msgs[1], msgs[0],
                        limitContentClickListener, 2, emptyDismissListener);
            } else if (id == DIALOG_REMAINING_COUNT) {
                String[] msgs = ViewerUtil.loadErrorMessage(this, 79010, Integer.toString(limitCount));
                dialog = DialogUtils.createInfoDialog(this, msgs[1], msgs[0], remainingCountClickListener,
                        2, emptyDismissListener);
            } else if (id == DIALOG_USB_CHECK_ERROR) {
                String[] msgs = ViewerUtil.loadErrorMessage(this, 79009, null);
                dialog = DialogUtils.createInfoDialog(this, msgs[1], msgs[0],
                        usbErrorClickListener, 2, emptyDismissListener);
            } else if (id == DIALOG_APP_NOT_FOUND) {
                String[] msgs = ViewerUtil.loadErrorMessage(this, 79998, null);
                dialog = DialogUtils.createInfoDialog(this, msgs[1], msgs[0],
                        appNotFoundClickListener, 2, emptyDismissListener);
            } else if (id == DIALOG_VIEWER_NOT_FOUND) {
                String[] msgs = ViewerUtil.loadErrorMessage(this, 79997, null);
                String fileName = filePath;
                String title = msgs[1];
                // Only the text after the first dot is prefixed to the title. For example,
                // "/sd/book.epub" gives "epub" followed by msgs[1], but "/sd/dir.x/book.epub"
                // gives "x/book.epub" followed by msgs[1].
                if (fileName.indexOf(".") != -1) {
                    title = fileName.substring(fileName.indexOf(".") + 1) + msgs[1];
                }
                dialog = DialogUtils.createInfoDialog(this, title, msgs[0],
                        closeClickListener, 1, emptyDismissListener);
            } else if (id == DIALOG_CONTENT_ERROR) {
                // 制限判定でエラーのときにダイアログ表示
                String[] msgs;
                // limitResult comes from ManagerBridge.getStatus in loadLimitInfo, and onResume
                // only shows this dialog when it is negative. The values -22, -21, -20, -19 and -1
                // have their own detail codes, and any other value uses the "90001" detail.
                switch (limitResult) {
                case -22:
                    msgs = ViewerUtil.loadErrorMessage(this, 79016, "92008");
                    break;
                case -21:
                    msgs = ViewerUtil.loadErrorMessage(this, 79012, "90104");
                    break;
                case -20:
                    msgs = ViewerUtil.loadErrorMessage(this, 71004, "90103");
                    break;
                case -19:
                    msgs = ViewerUtil.loadErrorMessage(this, 71004, "90102");
                    break;
                case -1:
                    msgs = ViewerUtil.loadErrorMessage(this, 71004, "90101");
                    break;
                default:
                    msgs = ViewerUtil.loadErrorMessage(this, 71004, "90001");
                    break;
                }
                dialog = DialogUtils.createSimpleAlertDialog(this, msgs[1], msgs[0],
                        closeClickListener, viewerErrorDismissListener);

            } else if (id == DIALOG_SETTING_ERROR) {
                // When no font error dialog is returned, nothing is shown and the launch goes
                // ahead at once; the null result is also kept out of the dialogs array.
                dialog = BookViewSetting.showFontCopyErrorDialog(this, new RefreshOnDismissListener(this));
                if (dialog == null) {
                    checkAndLaunch();
                }
            }
            // Every created dialog is recorded so isAnyDialogShowing can scan it; a later creation
            // under the same id replaces the earlier entry.
            if (dialog != null) {
                dialogs.put(id, dialog);
            }
        } catch (Exception e) {
            // Any failure while building a dialog makes this method return null, so showDialog
            // shows nothing for that id.
            e.printStackTrace();
            dialog = null;
        }

        return dialog;
    }

    /**
     * 期限制限がある場合は制限チェックを始め、ない場合はUSBデバッグを確認してから
     * Viewerを起動する。<br>
     *
     * @see #launchViewer()
     */
     final void checkAndLaunch() {
        // Limited content skips the USB check here and starts the asynchronous limit check
        // instead; no viewer is started directly on this path.
        if (hasLimit) {
            startLimitCheck();
        } else {
            try {
                // When checkUsb returns true it has already shown the USB error dialog itself, so
                // the only remaining step is to skip the launch.
                boolean usbIsDebug = checkUsb();
                LogUtil.trace(TAG, "usbDebugOn = " + usbIsDebug);
                if (!usbIsDebug) {
                    launchViewer();
                }
            } catch (Exception e) {
                e.printStackTrace();
                // checkUsb wraps each of its failures as XmdfException2 71006, which
                // onViewerException shows unchanged; other exceptions from launchViewer are
                // wrapped there as 70006.
                onViewerException(e);
            }
        }
    }

    /**
     * DOTBOOKビューアを起動する為のIntentを作成する。<br>
     *
     * @param mimeType MIMEタイプ
     * @return Intent
     */
    private Intent createDotbookIntent(String mimeType) {
        // The bookmark is chosen in this order: the locator parsed from a VIEW URI in loadContent,
        // then the entry for the "MarkerID" extra, then the entry for the content id. If none is
        // found, an empty string is passed.
        String bookmarkLocation = "";
        Intent intent = getIntent();
        if (bookmark != null && bookmark.length() != 0) {
            bookmarkLocation = bookmark;
        } else {
            String markerId = intent.getStringExtra(EXTRA_MARKER_ID);
            ContentEntry entry;
            if (markerId != null && markerId.length() != 0) {
                entry = BookmarkStore.getByMarkerId(getApplicationContext(), markerId, 1);
            } else {
                entry = BookmarkStore.getByContentId(getApplicationContext(), contentId, 1);
            }
            if (entry != null) {
                bookmarkLocation = entry.getLocation();
            }
        }
        LogUtil.trace(TAG, "bookmark = " + bookmarkLocation);
        return DotbookViewerLauncher.createViewerIntent(mimeType, contentId, bookmarkLocation);
    }

    /**
     * VIEWインテントを作成する。<br>
     *
     * @param mimeType MIMEタイプ
     * @return Intent
     */
    private Intent createViewIntent(String mimeType) {
        // The viewer is resolved by the system from the file URI and MIME type, and the new-task
        // flag makes it start in its own task.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.fromFile(new File(filePath)), mimeType);
        return intent;
    }

    /**
     * ビューアを開いたことを記録する。<br>
     * コンテンツ種別7の場合はコンテンツIDを保存し、HDMIレシーバーを登録する。<br>
     */
    private void markDisplayed() {
        // onResume reads this flag and finishes the wrapper when the user comes back from the
        // viewer.
        isDisplayedView = true;
        // Only content kind 7 stores its id in preferences and watches HDMI audio plug broadcasts;
        // clearDisplayed writes the stored id back to an empty string.
        if (contentType == 7) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(PREF_KEY_CONTENTS_ID, contentId);
            editor.commit();
            // The receiver is registered only on HDCP models and only once, and the
            // hdmiReceiverRegistered flag guards against a second registerReceiver call.
            if (!HdmiViewerUtil.isNotHdcpModel() && !hdmiReceiverRegistered) {
                try {
                    IntentFilter filter = new IntentFilter();
                    filter.addAction("android.intent.action.HDMI_AUDIO_PLUG");
                    if (hdmiReceiver == null) {
                        hdmiReceiver = new StateChangeReceiver(this);
                    }
                    registerReceiver(hdmiReceiver, filter);
                    hdmiReceiverRegistered = true;
                } catch (Exception e) {
                    // A registration failure is shown as a viewer exception, but isDisplayedView
                    // stays true.
                    onViewerException(e);
                }
            }
        }
    }

    /**
     * パッケージ内ビューアを起動する為のIntentを作成する。<br>
     *
     * @return Intent
     */
    private Intent createPackageIntent() {
        return XmdfIntents.createViewerIntent(getIntent(), getPackageName());
    }

    /**
     * アプリタイプに応じてビューアを起動する。<br>
     * HDMI接続中の場合はHDMIのダイアログを表示する。<br>
     */
     final void launchViewer() {
        try {
            // When the HDCP flag is set, a separate dialog activity is started and nothing is
            // marked displayed, so the next onResume runs checkAndLaunch again.
            if (!HdmiViewerUtil.isNotHdcpModel() && HdmiViewerUtil.readHdcpFlag()) {
                launchHdmiDialog();
                return;
            }
        } catch (XmdfException2 e) {
            onViewerException(e);
            return;
        }
        // appType is set by loadContent; APP_TYPE_UNKNOWN falls through to default and starts
        // nothing.
        switch (appType) {
        case APP_TYPE_PACKAGE: {
            // Unlike the other two routes, ActivityNotFoundException is not caught here; when
            // called from checkAndLaunch it reaches that method's handler and is shown as a viewer
            // exception.
            startActivity(createPackageIntent());
            updateLastSubDate();
            markDisplayed();
            break;
        }
        case APP_TYPE_DOTBOOK: {
            Intent intent = createDotbookIntent(mimeType);
            try {
                startActivity(intent);
                updateLastSubDate();
                markDisplayed();
            } catch (ActivityNotFoundException e) {
                // On failure the DOTBOOK route shows a dialog instead and leaves isDisplayedView
                // false.
                showDialog(DIALOG_APP_NOT_FOUND);
            }
            break;
        }
        case APP_TYPE_VIEW_INTENT: {
            Intent intent = createViewIntent(mimeType);
            try {
                startActivity(intent);
                updateLastSubDate();
                markDisplayed();
                // For the VIEW route the receiver that markDisplayed may have just registered is
                // removed again at once.
                unregisterHdmiReceiver();
            } catch (ActivityNotFoundException e) {
                showDialog(DIALOG_VIEWER_NOT_FOUND);
            }
            break;
        }
        default:
            break;
        }
    }

    /**
     * コンテンツの最終閲覧日時を更新する。<br>
     *
     * @return 更新に成功した場合 true
     */
    private boolean updateLastSubDate() {
        // Kinds other than 7, 8 and 9 change nothing and report success. Failures are logged and
        // returned as false rather than thrown, so a full database never stops a launch.
        boolean result = true;
        try {
            switch (contentType) {
            case 7:
                result = ContentManager.updateLastSubDate(this, contentId);
                break;
            case 8:
                result = InformationStore.updateLastSubDate(this, contentId);
                break;
            case 9:
                // Kind 9 also notifies the log module before its date is updated.
                updateContentInfo();
                result = ContentManager.updateLastSubDate(this, contentId);
                break;
            default:
                break;
            }
        } catch (SQLiteFullException e) {
            LogUtil.error(TAG, "updateLastSubDate() SQLiteFullException");
            result = false;
        } catch (Exception e) {
            LogUtil.error(TAG, e, new Object[]{"updateLastSubDate() Exception:", e});
            result = false;
        }
        return result;
    }

    /**
     * ViewerException時のダイアログを削除。<br>
     */
    private void removeLimitDialog() {
        removeDialog(DIALOG_VIEWER_EXCEPTION);
    }

    /**
     * プログレスダイアログをなくす。<br>
     */
     final void dismissLimitProgress() {
        // タイムアウトのチェックをやめる
        handler.removeMessages(timeCheckWhat);
        // プログレスダイアログをなくす
        if (limitProgressDialog != null) {
            LogUtil.trace(TAG, "mCheckLimitProgressDialog.dismiss();");
            limitProgressDialog.dismiss();
            // Setting the field to null makes a second call a no-op.
            limitProgressDialog = null;
        }
    }

    /**
     * 期限制限のチェックを始める。<br>
     */
    private void startLimitCheck() {
        // タイムアウトチェック
        handler.sendEmptyMessageDelayed(timeCheckWhat, 1000 * 1);
        // 一番初めに最新の時刻を持ってくるためのスレッドを起動
        timeCheckThread = new Thread(timeCheckRunnable);
        // A new thread is created on every call; onPause interrupts it and drops the reference.
        LogUtil.trace(TAG, "mTimeCheckThread start");
        timeCheckThread.start();

    }

    /**
     * USBを検査する。
     * XMDFとBVAでのUSBデバッグが有効かどうかをチェックする。<br>
     *
     * @return USBデバッグONならエラーダイアログを表示してtrueを返す<br>
     * USBデバッグOFFならfalseを返す
     *
     * @throws XmdfException2
     */
     final boolean checkUsb() throws XmdfException2 {

        // USBチェック
        try {
            int result = 0;

            // SIの設定
            result = initSi();

            // The 70003 thrown here is caught by the handler below and rethrown as 71006 with
            // detail "90009", so callers only ever see that code from this method.
            if (result != 0) {
                // <JA>SIの設定ができなかった</JA>
                throw new XmdfException2(70003);
            }

            // USBのチェック
            return checkUsbStatus();
        } catch (Exception e) {
            // Every failure, including the 70003 above and errors from the native calls, becomes
            // one XmdfException2 with the original as its cause.
            throw new XmdfException2(71006, "90009", e);
        }
    }

    /**
     * ライブラリの初期化を行う。
     * XMDF と BVA のライブラリの初期化を行う。<br>
     * 同期処理。<br>
     *
     * @return エラーコード
     */
    private synchronized int initSi() {
        // The two return codes are combined with bitwise OR, so the result is 0 only when both are
        // 0; for example 0 | 2 gives 2, and 1 | 2 gives 3. The method is synchronized on the
        // activity, the same lock checkUsbStatus uses.
        return BookView.JNI_setSI(getApplicationContext(), getApplicationContext().getContentResolver(),
                getApplicationContext().getApplicationInfo())
                | ManagerBridge.getAppVersionWithContext(
                        getApplicationContext(), getApplicationContext().getContentResolver(),
                        getApplicationContext().getApplicationInfo());

    }

    /**
     * USBのチェックを行う。
     * XMDF と BVA のいずれかでUSBデバッグが有効な場合はエラーを表示する。<br>
     * 同期処理。<br>
     *
     * @return エラーが発生するとtrueを返す
     */
    private synchronized boolean checkUsbStatus() {
        boolean result = false;
        int xmdfUSBCheck = BookView.JNI_checkUD(getApplicationContext().getContentResolver(),
                getApplicationContext().getApplicationInfo());
        int bvaUSBCheck = ManagerBridge.getAppVersion(getApplicationContext().getContentResolver(),
                getApplicationContext().getApplicationInfo());

        LogUtil.trace(TAG, "xmdfUSBCheck=" + xmdfUSBCheck + " ,bvaUSBCheck="+ bvaUSBCheck);

        // A nonzero value from either check counts as an error. The dialog is shown here, so
        // callers only need the boolean to skip the launch.
        if (xmdfUSBCheck != 0 || bvaUSBCheck != 0) {
            // ダイアログ表示
            result = true;
            LogUtil.trace(TAG, "call showDialog(DIALOG_ID_USB_CHECK_ERROR)");
            showDialog(DIALOG_USB_CHECK_ERROR);
        }

        LogUtil.trace(TAG, "checkUS return " + result);
        return result;
    }

    /**
     * 表示されているダイアログがあるかを取得する。<br>
     * <br>
     * @return 表示されているダイアログがある場合 true
     */
    private boolean isAnyDialogShowing() {
        // dialogs holds every dialog created by onCreateDialog; entries are not removed when a
        // dialog is dismissed, only cleared in onDestroy, so dismissed dialogs are scanned too.
        int size = dialogs.size();
        boolean showing = false;
        for (int i = 0; i < size; i++) {
            // The cast is needed because dialogs is a raw SparseArray.
            Dialog dialog = (Dialog)dialogs.valueAt(i);
            if (dialog.isShowing()) {
                showing = true;
                break;
            }
        }
        return showing;
    }

    /**
     * HDMIのダイアログを起動する。<br>
     */
     final void launchHdmiDialog() {
        Intent intent = new Intent();
        // The target is named by an explicit package and class, so no intent resolution takes
        // place.
        intent.setClassName("jp.co.welrirel.gpapps_mt2", ViewWrapperHdmiDialogActivity.class.getName());
        startActivity(intent);
    }

    /**
     * ログモジュールにコンテンツ情報を通知する。<br>
     * ゲストモードの場合は通知しない。<br>
     */
    private void updateContentInfo() {

        // Only status 0 sends the notice; any other status only logs.
        if (SecureStorage.getSecretStatus(this) == 0) {
            ContentValues cv = new ContentValues();
            // The notice is an update on the log module URI with log_id "1000", the content id
            // under the first parameter key, and no selection.
            cv.put("log_id", "1000");
            cv.put(LogConstants.PARAM_KEYS[0], contentId);
            getContentResolver().update(LOG_CONTENT_URI, cv, null, null);

            LogUtil.trace(TAG, "update content info to logmodule", contentId);
        } else {
            LogUtil.trace(TAG, "Not update content(guest mode)");
        }
    }

    /**
     * ビューアを終了する。<br>
     */
    private void finishViewer() {
        LogUtil.trace(TAG, "finishing ViewWrapperActivity");
        // appType is reset and the stored id and receiver are cleared before finishing, so no
        // later callback in this instance launches a viewer.
        appType = APP_TYPE_UNKNOWN;
        clearDisplayed();
        finish();
    }

    /**
     * ViewerActivityのExceptionダイアログを出力するためのメソッド。<br>
     * 例外ダイアログの処理はViewWrapperActivityでまとめて行う。<br>
     *
     * @param e
     */
    public void onViewerException(Exception e) {
        XmdfException2 xe = null;
        if (e instanceof XmdfException2) {
            xe = (XmdfException2) e;
        } else {
            // Anything that is not already an XmdfException2 is wrapped with code 70006, keeping
            // the original as its cause.
            xe = new XmdfException2(70006, e);
        }
        viewerException = xe;

        LogUtil.trace(TAG, "onViewerException");

        xe.printStackTrace();

        // The dialog is removed first so onCreateDialog runs again and builds its text from the
        // new exception; otherwise showDialog would reuse the cached dialog with the old message.
        removeDialog(DIALOG_VIEWER_EXCEPTION);
        showDialog(DIALOG_VIEWER_EXCEPTION);
    }

    /**
     * USBデバッグエラーダイアログのボタンを押したときのリスナー。<br>
     *
     * @see #showDialog(int)
     */
    private DialogInterface.OnClickListener usbErrorClickListener = new UsbDebugClickListener(this);

    /**
     * 期限制限エラーダイアログのボタンを押したときのリスナー。<br>
     *
     * @see #showDialog(int)
     */
    private DialogInterface.OnClickListener remainingCountClickListener = new DateSettingsClickListener(this);

    /**
     * 契約コンテンツ数確認エラーダイアログのボタンを押したときのリスナー。<br>
     *
     * @see #showDialog(int)
     */
    private DialogInterface.OnClickListener limitContentClickListener = new ActivateClickListener(this);

    /**
     * ビューア起動失敗ダイアログのボタンを押したときのリスナー。<br>
     *
     * @see #showDialog(int)
     */
    private DialogInterface.OnClickListener appNotFoundClickListener = new MarketUpdateClickListener(this);

    /**
     * エラーダイアログを閉じるボタンを押したときのリスナー。<br>
     *
     * @see #showDialog(int)
     */
    private DialogInterface.OnClickListener closeClickListener = new CloseOnClickListener(this);

    /* (非 Javadoc)
      * （親Activityの同名メソッドをオーバーライド）
      * Activity の新しい Intent が渡されたときにコールされる。
      * @see android.app.Activity#onNewIntent(android.content.Intent)
      */
     @Override
     protected void onNewIntent(Intent intent) {
         super.onNewIntent(intent);

         LogUtil.trace(TAG, "onNewIntent().");
         // isPaused is true only between onPause and the next onStart, onResume or onStop, all of
         // which reset it. So a new intent while the activity is merely paused sets the flag, and
         // the onResume that follows finishes instead of launching; after a full stop the flag is
         // cleared and the new content launches.
         if (isPaused) {
             // Paused中にonNewIntentが来たら、既にコンテンツを開いている状態とする
             isDisplayedView = true;
             LogUtil.trace(TAG, "onNewIntent(): set isDisplayedView = true");
         } else {
             // Resume中にonNewIntentが来たら、未だコンテンツを開いていない状態とする
             if (isDisplayedView) {
                 isDisplayedView = false;
                 LogUtil.trace(TAG, "onNewIntent(): set isDisplayedView = false");
             }
         }
         isPaused = false;

         // HDMIによるクローズ要求の場合は終了する
         boolean closeViewerByHdmiFlag = intent.getBooleanExtra(
                 EXTRA_CLOSE_VIEWER_BY_HDMI_FLAG, false);
         if (closeViewerByHdmiFlag) {
             finishViewer();
         } else {
             loadContent(intent);
             // setIntent comes after loadContent, so createDotbookIntent and createPackageIntent
             // later read the extras of the new intent.
             setIntent(intent);
         }
     }

    /**
     * ビューア開いているフラグを削除する。<br>
     * また、プリファレンスに保存したコンテンツIDをクリアする。<br>
     */
     final void clearDisplayed() {
        isDisplayedView = false;
        // The stored id is overwritten with an empty string rather than removed.
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PREF_KEY_CONTENTS_ID, "");
        editor.commit();

        unregisterHdmiReceiver();
    }

    /**
     * HDMIレシーバーの登録を解除する。<br>
     */
    private void unregisterHdmiReceiver() {
        // HDCP対応機種で登録済みの場合のみ解除する
        if (!HdmiViewerUtil.isNotHdcpModel() && hdmiReceiverRegistered) {
            if (hdmiReceiver != null) {
                unregisterReceiver(hdmiReceiver);
                hdmiReceiver = null;
            }
            hdmiReceiverRegistered = false;
        }
    }

    /* (非 Javadoc)
     *
     * （親Activityの同名メソッドをオーバーライド）
     * Activity が停止状態からユーザが操作可能な状態に復帰したときにコールされる。
     * コンテンツ表示済みなら終了し、そうでなければcheckAndLaunchを呼び出す。
     *
     * @see android.app.Activity#onResume()
     */
    @Override
    public void onResume() {
        super.onResume();

        isPaused = false;
        LogUtil.trace(TAG, "onResume().");
        LogUtil.trace(TAG, "onResume() begin. isDisplayedView=" + isDisplayedView);
        // True after this activity has started a viewer, or after the flag is restored from saved
        // state, so coming back closes the wrapper.
        if (isDisplayedView) {
            // コンテンツを連続で開いた場合は終了する。
            clearDisplayed();
            finish();
            LogUtil.trace(TAG, "onResume() end. isDisplayedView=" + isDisplayedView);

        } else {
            // 制限判定でエラーのときにダイアログ表示
            if (limitResult < 0) {
                // A negative status from loadLimitInfo blocks the launch; the dialog closes
                // through closeClickListener.
                showDialog(DIALOG_CONTENT_ERROR);
            } else {
                // When the fonts are not ready, the setting error dialog is shown instead; if that
                // dialog cannot be created, onCreateDialog calls checkAndLaunch itself.
                if (BookViewSetting.fontFilesReady(getApplicationContext())) {
                    checkAndLaunch();
                } else {
                    showDialog(DIALOG_SETTING_ERROR);
                }
                LogUtil.trace(TAG, "onResume() end. isDisplayedView=" + isDisplayedView);
            }
        }
    }

    /* (非 Javadoc)
     * （親Activityの同名メソッドをオーバーライド）
     * Activityが停止するときにコールされる。
     *
     * @see android.app.Activity#onStop()
     */
    @Override
    public void onStop() {
        super.onStop();

        // Clearing the flag on stop makes a new intent that arrives after a full stop take the
        // launch branch of onNewIntent.
        isPaused = false;
        LogUtil.trace(TAG, "onStop().");
    }

    /* (非 Javadoc)
     * （親Activityの同名メソッドをオーバーライド）
     * このActivityが破棄されるときにコールされる。
     * @see android.app.Activity#onDestroy()
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        isPaused = false;
        LogUtil.trace(TAG, "onDestroy().");

        // ダイアログのリストをクリア
        if (dialogs != null) {
            dialogs.clear();
        }

        // ビューア例外ダイアログを削除
        removeLimitDialog();
        // レシーバ登録解除処理
        unregisterHdmiReceiver();
    }

    /* (非 Javadoc)
     * （親Activityの同名メソッドをオーバーライド）
     * Activity のインスタンスの状態を保存する。
     * @see android.app.Activity#onSaveInstanceState(android.os.Bundle)
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The key must match the one read in onRestoreInstanceState; restoring true after the
        // activity is recreated makes onResume finish instead of launching again.
        outState.putBoolean("IS_DISPLAYED_VIEW", isDisplayedView);
        LogUtil.trace(TAG, "onSaveInstanceState() isDisplayedView = " + (isDisplayedView ? "true" : "false"));
    }

    /**
    * （親Activityの同名メソッドをオーバーライド）
    * 保存したコンテンツ開き済みフラグを復元する。
    */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // getBoolean returns false when the key is absent.
        isDisplayedView = savedInstanceState.getBoolean("IS_DISPLAYED_VIEW");
        LogUtil.trace(TAG, "onRestoreInstanceState() isDisplayedView = " + (isDisplayedView ? "true" : "false"));
    }

    /**
     * このActivityのコンテントを読み込む。
     *
     * @param intent 起動時にくるIntent
     */
    @SuppressWarnings("deprecation")
    private void loadContent(Intent intent) {
        String contentId = null;
        // A VIEW intent carries the content in its data URI; any other action must supply the
        // "ContentID" extra.
        if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            Uri uri = intent.getData();
            String uriStr = uri.toString();
            contentId = ViewerUtil.parseContentIdFromGpbook(uriStr);
            if (contentId == null) {
                contentId = null;
            }
        } else {
            contentId = intent.getStringExtra(EXTRA_CONTENT_ID);
        }
        LogUtil.trace(TAG, "contentsID=" + contentId);
        // A null or unknown id leaves content null, so the activity finishes without showing any
        // dialog.
        ContentInfo2 content = ContentManager.getContentByName(getApplicationContext(), contentId);
        if (content == null) {
            // コンテンツが見つからない場合は終了する
            appType = APP_TYPE_UNKNOWN;
            clearDisplayed();
            finish();
        } else {
            // The field is taken from the stored record, not from the local variable parsed from
            // the intent, which shadows it.
            this.contentId = content.getContentId();

            this.filePath = content.getDecodedUri();

            // The MIME type comes from the record's getPath value, and the file location from its
            // decoded URI.
            this.mimeType = content.getPath();
            this.contentType = content.getKind();

            // VIEW is the fallback. The in-package check runs first, so it wins if both launchers
            // support a type; DotbookViewerLauncher accepts only "application/x-sharp-dotbook".
            appType = APP_TYPE_VIEW_INTENT;
            if (XmdfIntents.isSupportedMimeType(mimeType)) {
                appType = APP_TYPE_PACKAGE;
            } else if (DotbookViewerLauncher.isSupportedMimeType(mimeType)) {
                appType = APP_TYPE_DOTBOOK;
            }

            LogUtil.trace(TAG, "mimetype=" + mimeType + ", apptype=" + appType);

            //GPブック連携情報を解析
            // パッケージ以外の場合は、bookmark情報を保存しておく
            if ((appType != APP_TYPE_PACKAGE)
                    && (Intent.ACTION_VIEW).equals(intent.getAction())) {
                Uri uri = intent.getData();
                String uriStr = uri.toString();
                BookmarkRecord bookmarkRecord = ViewerUtil.parseGpbookUri(uriStr);
                if (bookmarkRecord != null) {
                    LogUtil.trace(TAG, "bookmark = " + bookmarkRecord.getLocator());
                    this.bookmark = bookmarkRecord.getLocator();
                }
            }

            // This must run after the fields above are set, because it reads appType, mimeType,
            // filePath, contentType and contentId.
            loadLimitInfo();
        }
    }

    /**
     * 使用情報を読み込む。
     *
     */
    private void loadLimitInfo() {
        // ライブラリの初期化
        initSi();

        Context context = getApplicationContext();
        // 制限判定
        limitResult = 0;
        // Because && binds tighter than ||, this reads as (package route and XMDF type) or DOTBOOK
        // route; the VIEW route always keeps status 0.
        if ((appType == APP_TYPE_PACKAGE) && XmdfIntents.isXmdfMimeType(mimeType)
                || (appType == APP_TYPE_DOTBOOK)) {
            // A negative status makes onResume show the content error dialog; a positive one turns
            // on hasLimit for kinds 7 and 9.
            limitResult = ManagerBridge.getStatus(filePath, DeviceCompat.getModelGroupIndex(context));
        }

        // コンテンツ種別7、9の場合は期限制限の有無を確認する
        if (contentType == 7 || contentType == 9) {
            // For kinds 7 and 9, hasLimit is true when this check passes or when the status above
            // is positive; every other kind has no limit check.
            hasLimit = ContentManager.hasNonEmptyContent(context, contentId);
            LogUtil.trace(TAG, "mIsHasLimitContnts=" + hasLimit);
            if (!hasLimit) {
                if (limitResult > 0) {
                    hasLimit = true;
                }
            }
        } else {
            hasLimit = false;
        }
    }

    /*
     * (非 Javadoc)
     *
     * @see
     * android.app.Activity#onPause()
     */
    @Override
    public void onPause() {
        super.onPause();

        // onNewIntent reads this flag to tell a paused activity from a stopped one.
        isPaused = true;
        // Only limited content has background checks to stop, so the thread, the queued runnable,
        // the timeout message and the progress dialog are all cleared only in that case.
        if (hasLimit) {
	        if (serverSync != null) {
	            serverSync.checkTime();
	        }

	        if (timeCheckThread != null) {
	            // 明示的に停止を行う。
	            timeCheckThread.interrupt();
	            timeCheckThread = null;
	        }

	        handler.removeCallbacks(limitCheckRunnable);
	        dismissLimitProgress();
        }
        LogUtil.trace(TAG, "onPause().");
    }

    /*
     * (非 Javadoc)
     *
     * @see
     * android.app.Activity#onStart()
     */
    @Override
    public void onStart() {
        super.onStart();

        // Clearing the flag on start makes a new intent delivered after a restart count as not yet
        // displayed.
        isPaused = false;
        LogUtil.trace(TAG, "onStart().");

    }

}
