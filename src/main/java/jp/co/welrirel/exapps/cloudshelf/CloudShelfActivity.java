/*
 * Hosts a bookshelf web UI in a WebView that loads its pages from a LocalHttpServer on a loopback
 * port, and exposes two JavaScript interface objects to those pages. Callers on any thread ask for
 * spinner and progress dialogs through synchronized request methods. These post reusable Runnables
 * to a Handler, and the Runnables call the matching *Impl methods on the UI thread, where the
 * _showspiner and _showprogress flags stop double display. The lifecycle callbacks set the flags
 * that let those requests through and rebind the server after a stop. They also hold a wake lock
 * while some dialogs are up, and onDestroy tears down the WebView and the server. Static helpers
 * keep a pull-key state and a first-time-dialog flag in SharedPreferences.
 */
package jp.co.welrirel.exapps.cloudshelf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.GestureDetector;
import android.view.InflateException;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import jp.co.welrirel.appparts.commonbutton.CommonButton;
import jp.co.welrirel.appparts.commonbutton.OnReturnClickListener;
import jp.co.welrirel.exapps.cloudshelf.http.LocalHttpServer;
import jp.co.welrirel.uiparts.dialog.CommonDialogBuilder;
import jp.co.welrirel.util.AnimIds;
import jp.co.welrirel.util.LayoutIds;
import jp.co.welrirel.util.ResourceIds;
import jp.co.welrirel.util.SdCardStateListener;
import jp.co.welrirel.util.SdCardStateMonitor;
import jp.co.welrirel.util.ViewIds;
import jp.co.welrirel.util.log.LogUtil;
import jp.co.welrirel.xmdf.xmdfng.util.DialogUtils;

/**
 * Registers itself with SdCardStateMonitor in onStart and unregisters in onStop, so
 * onSdCardStateChanged can only arrive between those two calls.
 */
public class CloudShelfActivity extends Activity implements SdCardStateListener {
    private static final String TAG = "CloudShelfActivity";

    /** WebViewで読み込みを開始するパス */
    private static final String SHELF_PATH = "/assets/shelf.html";
    private static final String LOCALHOST = "localhost";
    private static final String LOOPBACK_ADDRESS = "127.0.0.1";
    /**
     * Passed to localServer.setRootDir in onCreate before the server thread starts.
     */
    private static final String NO_IMAGE_ICON_PATH = "/android_asset/cloudshelf/icon/bookshelf_no_image.png";
    /**
     * Loaded into the first-time dialog's WebView by onPrepareDialog, and only while that WebView
     * has no URL yet.
     */
    private static final String FIRST_TIME_NOTICE_URL = "file:///android_asset/cloudshelf/app-internal/cloudshelf_firsttime_notice.html";

    /**
     * Named booleans passed to setters: FLAG_ENABLED and FLAG_SERVER_READY are both true, and
     * FLAG_DISABLED is false.
     */
    private static final boolean FLAG_ENABLED = true;
    private static final boolean FLAG_SERVER_READY = true;
    private static final boolean FLAG_DISABLED = false;

    /**
     * 許可するホストのパターン
     */
    static final String[] ALLOWED_HOSTS = {
        "(.+\\.)?ebookmall\\.example",
        "192\\.168\\.12\\.200"
    };

    /** 本棚コンテンツ本体のファイル名 */
    private static final String[] SHELF_PAGES = {
        "shelf.html","folderList.html","searchList.html","bklist",
    };

    /** 初回起動時の注意書きダイアログを表示 */
    public static final int DIALOG_FIRST_TIME = 0;
    /** 警告ダイアログ */
    public static final int DIALOG_ALERT     = 1;
    /** 確認ダイアログ */
    public static final int DIALOG_CONFIRM   = 2;
    /** 情報ダイアログ */
    public static final int DIALOG_INFO      = 3;
    /** スピナーダイアログ */
    public static final int DIALOG_JS_SPINNER = 4;
    /** プログレスダイアログ */
    public static final int DIALOG_PROGRESS = 5;
    /**
     * onCreateDialog builds each of these with the fixed error_title and its own message resource;
     * only the positive-button listener differs between them.
     */
    public static final int DIALOG_ERROR_10 = 10;
    public static final int DIALOG_ERROR_11 = 11;
    public static final int DIALOG_ERROR_12 = 12;

    /** OKのみの警告ダイアログ */
    public static final int DIALOG_ALERT_OK = DIALOG_ALERT;

    /** OK, Cancelの確認ダイアログ */
    public static final int DIALOG_CONFIRM_OK = DIALOG_CONFIRM;

    /** 通知ダイアログ */
    public static final int DIALOG_INFO_OK = DIALOG_INFO;

    /** スピンナー */
    public static final int DIALOG_SPINNER_ALT = DIALOG_JS_SPINNER;

    /**
     * Horizontal progress dialogs whose maximum comes from mBookPullMax or mBookPullDialogMax at
     * the moment onCreateDialog builds them.
     */
    public static final int DIALOG_BOOKMARK_PUSH_PROGRESS = 100;
    public static final int DIALOG_BOOKMARK_PULL_PROGRESS = 101;

    /**
     * These three dialogs take their title and text from dialogTitle and dialogMessage, so callers
     * must set both before calling showDialog.
     */
    public static final int DIALOG_CONFIRM_102 = 102;

    public static final int DIALOG_CONFIRM_103 = 103;

    public static final int DIALOG_CONFIRM_104 = 104;

    /** 予期しない致命的なエラー */
    public static final int DIALOG_FATAL = 999;

    /**
     * Shares the value 0 with DIALOG_FIRST_TIME, so showDialog with this id builds the first-time
     * dialog.
     */
    public static final int DIALOG_NONE = 0;

    /**
     * This preferences file is separate from the activity's own getPreferences file, which holds
     * the first-time flag and the APK timestamp.
     */
    private static final String PREFS_BOOK_PULL_STATE = "chfBackupAndBookPullState";

    private static final String PREF_BOOK_PULL_KEY_STATE = "chfBackupAndBookPullKeyState";

    /**
     * Writes synchronously with commit. A null context stores nothing.
     */
    public static void setBookPullKeyState(Context context, int pullKeyState) {
        if (context != null) {
            SharedPreferences prefs = context.getSharedPreferences(PREFS_BOOK_PULL_STATE, MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt(PREF_BOOK_PULL_KEY_STATE, pullKeyState);
            editor.commit();
        }
    }

    /**
     * 0 is also the default that getBookPullKeyState returns when nothing has been stored, so a
     * reset state and a never-set state read the same.
     */
    public static void resetBookPullKeyState(Context context) {
        setBookPullKeyState(context, 0);
    }

    /**
     * Returns 0 for a null context or a missing key.
     */
    public static int getBookPullKeyState(Context context) {
        int state = 0;
        if (context != null) {
            SharedPreferences prefs = context.getSharedPreferences(PREFS_BOOK_PULL_STATE, MODE_PRIVATE);
            state = prefs.getInt(PREF_BOOK_PULL_KEY_STATE, 0);
        }
        return state;
    }

    /**
     * 次回初期ダイアログを隠す設定を行う。
     */
    public static void setFirstTimeDialogHidden(final Context context,
            final boolean chkboxchecked) {
        // The context must be an Activity or the cast throws ClassCastException. getPreferences
        // uses a file tied to that activity, and shouldShowFirstTimeDialog reads the same key from
        // it.
        final SharedPreferences prefs = ((Activity) context)
                .getPreferences(MODE_PRIVATE);
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("hidefirsttimedialog", chkboxchecked);
        editor.commit();
    }

    /**
     * Set to this in onCreate and used wherever a Context or Activity is needed during setup.
     */
    Context mContext;

    /** ダイアログに表示するメッセージとタイトル */
    String dialogMessage;
    /**
     * onCreateDialog reads these fields when it builds a dialog. The spinner and progress dialogs
     * are dropped with removeDialog after each use, so every new showing picks up the current
     * message.
     */
    String dialogTitle;

    /** 初回起動時の注意書きダイアログ */
    Dialog firstTimeDialog = null;

    /**
     * Created with the first-time dialog. Its null URL in onPrepareDialog means the notice page
     * has not been loaded yet.
     */
    private WebView firstTimeWebView = null;

    /**
     * onStop confirms this result and clears it, so a JavaScript dialog still waiting for an
     * answer does not stay blocked while the activity is stopped.
     */
    JsResult pendingJsResult;

    /**
     * Read by ViewRefreshRunnable when it runs, not when it is posted, so if several requests
     * queue up the latest message is the one shown.
     */
    String jsSpinnerMessage;
    String shelfUrl;
    /**
     * Read from the server once it has started. onResume rebinds this same port so shelfUrl stays
     * valid after the server stops.
     */
    int serverPort;
    private LocalHttpServer localServer;


    /**
     * Holds the dialog built for DIALOG_BOOKMARK_PUSH_PROGRESS. mBookPullMax is its maximum and
     * starts at 1.
     */
    ProgressDialog mBookPullProgressDialog = null;
    int mBookPullMax = 1;

    /**
     * Holds the dialog built for DIALOG_BOOKMARK_PULL_PROGRESS. mBookPullDialogMax is its maximum
     * and starts at 1.
     */
    ProgressDialog mBookPullDialog = null;
    int mBookPullDialogMax = 1;

    /**
     * Hidden in onCreate with a maximum of 100.
     */
    ProgressBar progressBar;
    /** スピナーを表示中か否かのフラグ、二重表示防止に必要 */
    private boolean _showspiner = false;

    /** 画面が表示中か否かのフラグ */
    private boolean  _visible   = false;

    /** 画面表示するダイアログ要求は画面が有効な場合のみ。 */
    private Runnable _runShowSpiner = null;
    /**
     * Each Runnable is created on first use and then reused. Posting the same instance twice runs
     * it twice.
     */
    private Runnable _runRemoveSpiner = null;
    /**
     * Created in onCreate on the UI thread and set to null in onDestroy, both under the activity
     * lock. The request methods check it under that same lock, so requests after destroy are only
     * logged.
     */
    private Handler uiHandler;


    /** プログレスを表示中か否かのフラグ、二重表示防止に必要 */
    private boolean _showprogress = false;
    /**
     * Gates the show, update and remove progress requests. onPause sets it false and onResume sets
     * it true.
     */
    private boolean _visibletmp   = false;
    /**
     * Captured in onPrepareDialog and cleared by removeProgressDialogImpl, so updates only reach
     * the dialog that is currently prepared.
     */
    private ProgressDialog progressDialog;
    String progressMessage;
    /**
     * Applied with setMax when onPrepareDialog prepares DIALOG_PROGRESS.
     */
    public int progressMax;

    /**
     * Reused Runnables: PendingDisplayRunnable shows the dialog, ScrollRefreshRunnable updates it
     * and DeferredRunnable removes it.
     */
    private Runnable _runShowProgress = null;
    private Runnable _runUpdateProgress = null;
    private Runnable _runRemoveProgress = null;

    /**
     * Guarded by the activity lock. onPause sets it to true.
     */
    private boolean processing = false;
    /**
     * Written by updateProgressDialog and read on the UI thread by ScrollRefreshRunnable.
     * onCreateDialog resets it to 0 whenever it builds a new progress dialog.
     */
    public int  progressValue = 0;

    CommonButton commonButton;

    private LinearLayout rootLayout;

    /** スクリーンのON/OFFを制御するwakelock */
    PowerManager.WakeLock wakeLock = null;


    /**
     * Exposed to page scripts as DbWebAccessUtil.
     */
    private JsObjDbAccessUtil dbAccessUtil;
    /**
     * Exposed to page scripts as AppWebAccessUtil. onPause calls its bookmark-marker cancel
     * methods.
     */
    JsObjAppAccessUtil appAccessUtil;


    /**
     * Non-null only after onResume found the keyguard active. onPause unregisters it and sets it
     * back to null, so it is never registered twice.
     */
    private BroadcastReceiver userPresentReceiver = null;

    /**
     * Makes sure onStop unregisters from SdCardStateMonitor only after onStart has registered.
     */
    private boolean started = false;

    /**
     * Set by onRestart and consumed once by onResume, which then calls the page's reload()
     * function.
     */
    private boolean mRestarted = false;

    /**
     * Attached to the common button when it is inflated.
     */
    private OnReturnClickListener returnClickListener =
        new CloseButtonListener(this);

    /**
     * Builds the button once and then returns the cached one. Only the first call needs an
     * inflater; setIndicatorText passes none and relies on setupViews having built the button,
     * since an empty array would throw at inflaters[0]. If inflation fails the error is logged and
     * null is returned.
     */
    private CommonButton createCommonButton(LayoutInflater... inflaters) {
        if (commonButton==null) {

            try {
                CommonButton button = (CommonButton) inflaters[0].inflate(LayoutIds.common_button, null);
                button.setFocusable(false);
                button.setOnReturnClickListener(returnClickListener);
                commonButton = button;
            } catch (InflateException e) {
                LogUtil.error(TAG,e);
            }
        }
        return commonButton;
    }

    private void initViews() {
        setupViews();
    }

    /**
     * Must run after setContentView, because the button container comes from findViewById.
     */
    private void setupViews() {

        LayoutInflater inflater = (LayoutInflater)
            getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        rootLayout =
            (LinearLayout) findViewById(ViewIds.button_container);
        rootLayout.addView(createCommonButton(inflater));

        setIndicatorText(getString(ResourceIds.indicator_title));
    }

    /**
     * Needs the button already built by setupViews.
     */
    public void setIndicatorText(final String text) {
        CommonButton button = createCommonButton();
        button.setTextIndicator(text);
    }

    /**
     * The intent starts through the application context, which needs FLAG_ACTIVITY_NEW_TASK. The
     * SetDefaultHome extra is set to false. overridePendingTransition then plays the shelf close
     * animation with no enter animation.
     */
    final void returnToDeskApp() {
        final Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setClassName(getApplicationContext(),
                        "jp.co.welrirel.exapps.deskapp.DeskApp"
                );
        intent.putExtra("SetDefaultHome", false);
        getApplicationContext().startActivity(intent);
        overridePendingTransition(0, AnimIds.shelf_close);
    }

    /**
     * データ通信が有効か否かを返す。
     *
     * @return 通信可ならtrue
     */
    final boolean isNetworkConnected() {
        // With no active network, getActiveNetworkInfo returns null and this returns false.
        final ConnectivityManager conneciton =
            (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo info =
            conneciton.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * 本棚のページが表示されているかをチェックする。
     *
     * @return 本棚のページが表示されている場合はtrue
     */
    private boolean isShelfPageLoaded() {
        boolean isShelf = false;

        if (webView!=null) {
            String url = webView.getUrl();
            if (url!=null && !url.equals("")) {
                final Uri uri = Uri.parse(webView.getUrl());
                if (uri!=null && uri.getPath()!="") {
                    final String filename = uri.getLastPathSegment();
                    if (filename!=null && !filename.equals("")
                            && SHELF_PAGES.length != 0) {
                        isShelf = false;
                        for (int i=0;i<SHELF_PAGES.length;i++) {
                            if (filename.equals(SHELF_PAGES[i])) {
                                isShelf=true;
                                break;
                            }
                        }
                    }
                }
            }
        }

        return isShelf;
    }

    /** JS処理中Spinnerの表示消去の制御 */

    /**
     * JS処理中Spinnerの表示を開始(画面に表示されていなくても可)。
     * @param message 表示するメッセージ
     */
    synchronized void showJsSpinnerDialog(final String message) {
        // The message is stored before the post, so the Runnable reads it when it runs.
        jsSpinnerMessage = message;

        // When the activity is not visible the request is dropped, not queued, and onResume does
        // not replay it.
        if (_visible==true && uiHandler!=null) {
            if (_runShowSpiner==null) {
                _runShowSpiner = new ViewRefreshRunnable(this);
            }
            uiHandler.post(_runShowSpiner);
        } else {
            LogUtil.trace(TAG, "showJsSpinnerDialog. CloudShelf is Gone");
        }
    }

    /**
     * JS処理中Spinnerの表示を終了(画面に表示されていなくても可)。
     */
    synchronized void removeJsSpinnerDialog() {

        // Same rule as showing: while not visible the removal is only logged. onPause and
        // onSdCardStateChanged remove the spinner directly instead.
        if (_visible==true && uiHandler!=null) {
            if (_runRemoveSpiner==null) {
                _runRemoveSpiner = new StartupRunnable(this);
            }
            uiHandler.post(_runRemoveSpiner);
        } else {
            LogUtil.trace(TAG, "removeJsSpinnerDialog. CloudShelf is Gone");
        }
    }

    public synchronized void setProcessing(boolean processing) {
        this.processing = processing;
    }

    public synchronized boolean isProcessing() {
        return processing;
    }

    /**
     * The message and maximum are stored even if the request is dropped. The show itself goes
     * through only while _visibletmp is true.
     */
    synchronized void showProgressDialog(final String message, final int max) {
        progressMessage = message;
        progressMax = max;
        if (_visibletmp==true && uiHandler!=null) {
            if (_runShowProgress==null) {
                _runShowProgress = new PendingDisplayRunnable(this);
            }
            uiHandler.post(_runShowProgress);
        } else {
            LogUtil.trace(TAG, "showProgressDialog. CloudShelf is Gone");
        }
    }

    /**
     * progressValue is updated only when the request is allowed, so a dropped update leaves the
     * previous value in place.
     */
    synchronized void updateProgressDialog(final int progress) {
        if (_visibletmp==true && uiHandler!=null) {
            progressValue = progress;
            if (_runUpdateProgress==null) {
                _runUpdateProgress = new ScrollRefreshRunnable(this);
            }
            uiHandler.post(_runUpdateProgress);
        } else {
            LogUtil.trace(TAG, "updateProgressDialog. CloudShelf is Gone");
        }
    }

    synchronized void removeProgressDialog() {

        if (_visibletmp==true && uiHandler!=null) {
            if (_runRemoveProgress==null) {
                _runRemoveProgress = new DeferredRunnable(this);
            }
            uiHandler.post(_runRemoveProgress);
        } else {
            LogUtil.trace(TAG, "removeProgressDialog. CloudShelf is Gone");
        }
    }

    /**
     * Controls the spinner requests and the visibility checks inside both show*Impl methods.
     */
    private synchronized void setActivityVisible(boolean enabled) {
        _visible = enabled;
    }

    /**
     * Runs on the UI thread. It does nothing except log unless the progress dialog is flagged
     * shown and onPrepareDialog has captured it.
     */
    private synchronized void updateProgressDialogImpl(int progress) {
        if (_showprogress == true) {
            if (progressDialog==null) {
                LogUtil.trace(TAG, "updateProgressDialogImpl. mProgressDialog is null.");
            } else {
                progressDialog.setProgress(progress);
            }
        } else {
            LogUtil.trace(TAG, "updateProgressDialogImpl. _showprogress is false.");
        }
    }

    /**
     * Controls whether progress requests are posted at all.
     */
    private synchronized void setProgressAllowed(boolean enabled) {
        _visibletmp = enabled;
    }

    /**
     * Runs on the UI thread through ViewRefreshRunnable. It checks _visible again because the
     * activity may have been hidden between post and run. It also skips the dialog while one is
     * already flagged shown or the activity is finishing.
     */
    private synchronized void showJsSpinnerDialogImpl(final String title) {
        if (_visible == false) {
            LogUtil.trace(TAG, "showJsSpinnerDialogImpl. CloudShelf is Gone");
        } else {
            final boolean isfinishing = isFinishing();
            if (_showspiner==true || isfinishing==true) {
                LogUtil.trace(TAG, "showJsSpinnerDialog. _showspiner:"+_showspiner+" isFinishing:"+isfinishing);
            } else {
                LogUtil.trace(TAG, "showJsSpinnerDialogImpl. show dialog");

                // onCreateDialog reads dialogMessage, so it must be set before showDialog builds
                // the spinner.
                dialogMessage = title;
                showDialog(DIALOG_JS_SPINNER);
                _showspiner   = true;
            }
        }
    }

    /**
     * JavaScriptの処理中スピナーの解除実装。
     */
    final synchronized void removeJsSpinnerDialogImpl() {
        if ( _showspiner==true ) {
            LogUtil.trace(TAG, "removeJsSpinnerDialogImpl. remove dialog");
            removeDialog(DIALOG_JS_SPINNER);

            _showspiner = false;
        } else {
            LogUtil.trace(TAG, "removeJsSpinnerDialogImpl. dupplicate remove remove dialog");
        }
    }

    /**
     * Clears progressDialog even when nothing was shown, so later updates log instead of touching
     * a dialog that was removed.
     */
    final synchronized void removeProgressDialogImpl() {
        if (_showprogress==true) {
            LogUtil.trace(TAG, "removeProgressDialogImpl. remove dialog");
            removeDialog(DIALOG_PROGRESS);

            _showprogress = false;
        } else {
            LogUtil.trace(TAG, "removeProgressDialogImpl. dupplicate remove remove dialog");
        }
        progressDialog = null;
    }

    /**
     * Runs on the UI thread through PendingDisplayRunnable. It checks _visible and isFinishing,
     * and skips if a progress dialog is already flagged shown. dialogMessage is set first because
     * onCreateDialog reads it.
     */
    final synchronized void showProgressDialogImpl(final String title) {
        if (_visible == false) {
            LogUtil.trace(TAG, "showProgressDialogImpl. CloudShelf is Gone");
        } else {
            final boolean isfinishing = isFinishing();
            if (_showprogress==true || isfinishing==true) {
                LogUtil.trace(TAG, "showProgressDialogImpl. _showprogress:"+_showprogress+" isFinishing:"+isfinishing);
            } else {
                LogUtil.trace(TAG, "showProgressDialogImpl. show dialog");

                dialogMessage = title;
                showDialog(DIALOG_PROGRESS);
                _showprogress   = true;
            }
        }
    }

    /**
     * SDカード状態を確認し、状態が変更されていた場合はダイアログを表示する。
     *
     * @return 状態が変更されていなければtrue
     */
    final boolean ensureWirelessReady () {
        boolean ret = false;

        SdCardStateMonitor.setSuppressDialog(FLAG_DISABLED);
        if (SdCardStateMonitor.isStateChanged()) {
            SdCardStateMonitor.showSdcardDialog(this);
        } else {
            ret = true;
        }

        return ret;
    }

    /**
     * Uses reflection because OVER_SCROLL_NEVER and setOverScrollMode only exist from API level 9;
     * below that it returns at once. getInt ignores its argument for a static field. Any
     * reflection failure is printed and the WebView keeps its default over-scroll behavior.
     */
    private void disableOverScroll(WebView webView) {
        if (Build.VERSION.SDK_INT < 9) {
            return;
        }
        try {
            Class clazz = webView.getClass();
            Field f = clazz.getField("OVER_SCROLL_NEVER");
            int val = f.getInt(clazz);

            Method m = clazz.getMethod("setOverScrollMode", Integer.TYPE);
            m.invoke(webView, val);
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same cast requirement and preferences file as setFirstTimeDialogHidden. Returns true until
     * the hide flag has been stored as true.
     */
    public static boolean shouldShowFirstTimeDialog(Context context) {
        final SharedPreferences prefs = ((Activity) context)
                .getPreferences(MODE_PRIVATE);
        final boolean hidden = prefs.getBoolean("hidefirsttimedialog",
                false);
        return !hidden;
    }

    /**
     * apkが更新されているか確認する｡
     *
     * @return boolean apkが更新されていれば true
     */
    private boolean isApkUpdated() {
        final String KEY_LAST_MODIFIED = "lastModified";

        // 前回保存したapkの更新日時を取得する
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        long savedLastModified = prefs.getLong(KEY_LAST_MODIFIED, 0);

        // 現在のapkの更新日時を取得する
        String path = getApplicationInfo().publicSourceDir;
        Long lastModified = new File(path).lastModified();

        LogUtil.trace(TAG, "shouldClearCache, lastModified="+lastModified+", savedLastModified="+savedLastModified);

        // lastModified is a Long and unboxes here, so the comparison is numeric.
        return (savedLastModified != lastModified);
    }

    /**
     * apkの更新日時を保存する｡
     *
     * @return apkの更新日時の保存に成功すれば true
     */
    private boolean saveApkLastModified() {
        final String KEY_LAST_MODIFIED = "lastModified";

        // 現在のapkの更新日時を取得する
        String path = getApplicationInfo().publicSourceDir;
        Long lastModified = new File(path).lastModified();

        LogUtil.trace(TAG, "saveApkLastModified, lastModified=" + lastModified);

        // apkの更新日時を保存する
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(KEY_LAST_MODIFIED, lastModified);
        return editor.commit();
    }

    /** メインの画面 */
    WebView webView;

    String pendingUrl;

    /** onCreate時にビューを生成して表示、localHttpServerも始動 */
    @Override
    public void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        mContext = this;

        // The layout must be set before initViews, whose views come from findViewById.
        setContentView(LayoutIds.cloud_shelf);
        initViews();

        // プログレスバーの初期化
        progressBar = (ProgressBar) findViewById(ViewIds.progress_bar);
        progressBar.setVisibility(View.GONE);
        progressBar.setMax(100);

        //local http serverの起動
        try {
            // If the constructor throws IOException, the fatal dialog is shown and the activity
            // finishes. It returns before any WebView setup, and serverPort stays 0.
            localServer = new LocalHttpServer(this, 2);
            localServer.setReady(FLAG_SERVER_READY);

            /* NO_IMAGEアイコンのパスを事前に設定しておく */
            localServer.setRootDir(NO_IMAGE_ICON_PATH);
            // The server runs on its own thread. Its port is read right after start.
            Thread serverThread = new Thread(localServer);
            serverThread.start();
        } catch (IOException e) {
            e.printStackTrace();
            showDialog(DIALOG_FATAL);
            finish();
            return;
        }

        serverPort = localServer.getLocalPort();

        webView = (WebView)findViewById(ViewIds.web_view);

        // APKが更新されていればWebViewのキャッシュを削除する
        if (isApkUpdated()) {
            LogUtil.trace(TAG, "APK got updated! Clearing WebView Cache...");
            webView.clearCache(true);
            saveApkLastModified();
        }

        // JavaScript and DOM storage are turned on before the interfaces are added and the first
        // page is loaded.
        webView.getSettings().setJavaScriptEnabled(FLAG_ENABLED);
        webView.getSettings().setDomStorageEnabled(true);

        // Long clicks and touches go through the activity's listeners; touches also pass through a
        // GestureDetector.
        webView.setOnLongClickListener(new LongClickIgnoreListener(this));
        final DoubleTapLogListener gl = new DoubleTapLogListener(this);
        final GestureDetector gd = new GestureDetector(webView.getContext(), gl);

        webView.setOnTouchListener(new GestureTouchListener(this, gd));
        disableOverScroll(webView);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        webView.setWebViewClient(new CloudShelfWebViewClient(this));

        webView.setWebChromeClient(new CloudShelfChromeClient(this));

        // Created under the lock that the request methods also hold. onCreate runs on the UI
        // thread, so the Handler posts to that thread.
        synchronized(this) {
            this.uiHandler = new Handler();
        }

        //JavaScriptに対して下記で定義するAPIを参照可能とする
        dbAccessUtil = new JsObjDbAccessUtil(this);
        // Makes the objects available to page scripts as the globals DbWebAccessUtil and
        // AppWebAccessUtil.
        webView.addJavascriptInterface(dbAccessUtil, "DbWebAccessUtil");

        appAccessUtil = new JsObjAppAccessUtil(this);
        webView.addJavascriptInterface(appAccessUtil, "AppWebAccessUtil");

        // The same builder output is set as the User-Agent and logged.
        webView.getSettings().setUserAgentString(UserAgentBuilder.buildUserAgent(this));

        LogUtil.trace(TAG, "CShelf User-Agent: " + UserAgentBuilder.buildUserAgent(this));

        // アプリの画面解像度に合わせたズームレベルを設定する
        // アプリの画面解像度が高い場合はFAR、そうでない場合はMEDIUMを設定する
        Display display = ((Activity)mContext).getWindowManager().getDefaultDisplay();
        // 240 dpi is the cutoff: a 160 dpi screen gets MEDIUM, and 240 or 320 dpi gets FAR.
        DisplayMetrics metrics = new DisplayMetrics ();
        display.getMetrics(metrics);
        LogUtil.trace(TAG, "densityDpi="+metrics.densityDpi);
        WebSettings.ZoomDensity zoomDensity;
        if (metrics.densityDpi < 240) {
            zoomDensity = WebSettings.ZoomDensity.MEDIUM;
        } else {
            zoomDensity = WebSettings.ZoomDensity.FAR;
        }
        webView.getSettings().setDefaultZoom(zoomDensity);

        Uri data = this.getIntent().getData();
        shelfUrl = "http://127.0.0.1:" + serverPort;
        if (data != null && data.toString().startsWith("/")) {
            shelfUrl += data.toString();
        } else {
            shelfUrl += SHELF_PATH;
        }

        // Only created here. onPrepareDialog acquires it for some dialogs, and onPause or the
        // dismiss listeners release it.
        PowerManager pMgr = (PowerManager) mContext.getSystemService(
            Context.POWER_SERVICE);
        this.wakeLock = pMgr.newWakeLock(
                PowerManager.SCREEN_DIM_WAKE_LOCK |
                PowerManager.ON_AFTER_RELEASE, getClass().getName());

        // Loaded last, once the clients, interfaces, handler and User-Agent are all in place.
        webView.loadUrl(shelfUrl);
    }

    /**
     * Called once per id until removeDialog discards the dialog. Dialogs that use dialogTitle and
     * dialogMessage capture their values at this point.
     */
    @Override
    protected Dialog onCreateDialog(final int id) {
        super.onCreateDialog(id);
        Dialog    dlg;
        CommonDialogBuilder dialogBuilder=new CommonDialogBuilder(this);

        switch(id) {
        case DIALOG_FIRST_TIME:
            // The first-time dialog shows the notice in its own WebView, placed in a full-size
            // FrameLayout with no padding. Loading is deferred to onPrepareDialog.
            firstTimeWebView = new WebView(mContext);
            firstTimeWebView.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
            firstTimeWebView.setWebViewClient(new DialogWebViewClient(this));
            final FrameLayout container = new FrameLayout(mContext);
            container.setLayoutParams(new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.FILL_PARENT,
                    FrameLayout.LayoutParams.FILL_PARENT));
            container.addView(firstTimeWebView);

            dialogBuilder.setTitle(ResourceIds.first_time_title)
                .setPositiveButton(getString(ResourceIds.first_time_positive), new ReloadClickListener(this))
                .setNegativeButton(getString(ResourceIds.first_time_negative), new DismissDialogListener(this))
                .setCancelable(FLAG_ENABLED);
            // The dialog is kept in firstTimeDialog, and onPrepareDialog refreshes that field.
            dlg = firstTimeDialog = dialogBuilder.create();

            ((AlertDialog) firstTimeDialog).setView(container, 0, 0, 0, 0);
            break;
        case DIALOG_INFO:
            dialogBuilder.setTitle(dialogTitle)
                .setMessage(dialogMessage)
                .setIcon(android.R.drawable.ic_dialog_info)
                .setPositiveButton(ResourceIds.info_positive, new ActivationDialogClickListener(this))
                .setNegativeButton(ResourceIds.info_negative, new ConfirmCancelClickListener(this))
                .setCancelable(FLAG_DISABLED);
            dlg = dialogBuilder.create();
            break;
        case DIALOG_ALERT:
            /* === ALERT === */
            dialogBuilder.setTitle(dialogTitle)
                .setMessage(dialogMessage)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(ResourceIds.ok, new ConfirmClickListener(this))
                .setCancelable(FLAG_DISABLED);
            dlg = dialogBuilder.create();
            break;
        case DIALOG_CONFIRM:
            /* === CONFIRM === */
                dialogBuilder.setTitle(dialogTitle)
                    .setMessage(dialogMessage)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setPositiveButton(ResourceIds.ok, new ActivateConfirmClickListener(this))
                    .setNegativeButton(ResourceIds.cancel, new ConfirmDialogListener(this))
                    .setCancelable(FLAG_DISABLED);
            dlg = dialogBuilder.create();
            break;
        case DIALOG_CONFIRM_102:
            dialogBuilder.setTitle(dialogTitle)
                .setMessage(dialogMessage)
            .setIcon(android.R.drawable.ic_dialog_alert)
            .setPositiveButton(ResourceIds.ok, new BookmarkTaskNotifyClickListener(this))
            .setCancelable(FLAG_DISABLED);
            dlg = dialogBuilder.create();
            break;
        case DIALOG_CONFIRM_103:
            dialogBuilder.setTitle(dialogTitle)
                .setMessage(dialogMessage)
            .setIcon(android.R.drawable.ic_dialog_info)
            .setPositiveButton(ResourceIds.ok, new BackupCancelClickListener(this))
            .setCancelable(FLAG_DISABLED);
            dlg = dialogBuilder.create();
            break;
        case DIALOG_CONFIRM_104:
            dialogBuilder.setTitle(dialogTitle)
                .setMessage(dialogMessage)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(ResourceIds.ok, new ActivateLoginClickListener(this))
                .setNegativeButton(ResourceIds.cancel, new CloseDialogClickListener(this))
                .setCancelable(FLAG_DISABLED);
            dlg = dialogBuilder.create();
            break;
        // Spinner style, not cancelable. Its dismiss listener is a WakeLockDismissListener.
        case DIALOG_JS_SPINNER: {
            ProgressDialog d = new ProgressDialog(this);
            d.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            d.setMessage(  dialogMessage);
            d.setCancelable(FLAG_DISABLED);
            d.setOnDismissListener(new WakeLockDismissListener(this));
            dlg = d;
            break;
        }
        // Cancelable, with a cancel button. progressValue is reset so a new dialog starts from
        // zero. onPrepareDialog applies progressMax.
        case DIALOG_PROGRESS: {
            ProgressDialog d = new ProgressDialog(this);
            d.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            d.setMessage(  dialogMessage);
            d.setCancelable(true);

            d.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getString(ResourceIds.progress_cancel), new ProgressCancelListener(this));
            d.setOnDismissListener(new ProgressDismissListener(this));
            progressValue = 0;

            dlg = d;
            break;
        }
        // The later setTitle with fatal_title replaces dialogTitle. The OK button has no listener,
        // so it only dismisses.
        case DIALOG_FATAL:
            /* === FATAL === */
                dialogBuilder
                    .setTitle(dialogTitle)
                .setMessage(ResourceIds.fatal_message)
                    .setTitle(ResourceIds.fatal_title)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(ResourceIds.ok, null)
                .setCancelable(FLAG_DISABLED);
                dlg = dialogBuilder.create();
            break;
        case DIALOG_ERROR_10:
            dialogBuilder
                .setTitle(ResourceIds.error_title)
                .setMessage(ResourceIds.error_message_10)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(ResourceIds.ok, new ErrorReloadClickListener(this))
                .setCancelable(FLAG_DISABLED);
            dlg = dialogBuilder.create();
            break;
        case DIALOG_ERROR_11:
            dialogBuilder
                .setTitle(ResourceIds.error_title)
                .setMessage(ResourceIds.error_message_11)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(ResourceIds.ok, new CancelDialogClickListener(this))
                .setCancelable(FLAG_DISABLED);
            dlg = dialogBuilder.create();
            break;
        case DIALOG_ERROR_12:
            dialogBuilder
                .setTitle(ResourceIds.error_title)
                .setMessage(ResourceIds.error_message_12)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(ResourceIds.ok, new GoBackClickListener(this))
                .setCancelable(FLAG_DISABLED);
            dlg = dialogBuilder.create();
            break;
        // Not closed by outside touches but cancelable with Back. Cancel and dismiss each have
        // their own listener, and progress starts at 0 of mBookPullMax.
        case DIALOG_BOOKMARK_PUSH_PROGRESS:
            mBookPullProgressDialog = new ProgressDialog(this);
            mBookPullProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            mBookPullProgressDialog.setOnCancelListener(new PushBookmarkCancelListener(this));
            mBookPullProgressDialog.setOnDismissListener(new WakeLockReleaseListener(this));
            mBookPullProgressDialog.setTitle(getString(ResourceIds.push_progress_title));
            mBookPullProgressDialog.setMessage(getString(ResourceIds.push_progress_message));
            mBookPullProgressDialog.setCanceledOnTouchOutside(false);
            mBookPullProgressDialog.setCancelable(true);
            mBookPullProgressDialog.setMax(mBookPullMax);
            mBookPullProgressDialog.setProgress(0);
            dlg = mBookPullProgressDialog;
            break;
        case DIALOG_BOOKMARK_PULL_PROGRESS:
            mBookPullDialog = new ProgressDialog(this);
            mBookPullDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            mBookPullDialog.setOnCancelListener(new PullBookmarkCancelListener(this));
            mBookPullDialog.setOnDismissListener(new WakeLockReleaseDismissListener(this));
            mBookPullDialog.setTitle(getString(ResourceIds.pull_progress_title));
            mBookPullDialog.setMessage(getString(ResourceIds.pull_progress_message));
            mBookPullDialog.setCanceledOnTouchOutside(false);
            mBookPullDialog.setCancelable(true);
            mBookPullDialog.setMax(mBookPullDialogMax);
            mBookPullDialog.setProgress(0);
            dlg = mBookPullDialog;
            break;
        default:
            dlg = null;
        }

        return dlg;
    }

    /*
     * (非 Javadoc)
     *
     * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
     */
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    /*
     * (非 Javadoc)
     *
     * @see android.app.Activity#onDestroy()
     */
    @Override
    protected void onDestroy() {
        // The clients are detached before destroy so no callback reaches a torn-down activity. The
        // server is closed next, and the handler is cleared under the lock so later dialog
        // requests only log.
        LogUtil.trace(TAG, "CloudShelfActivity#onDestroy()");
        synchronized(this) {
            //WebViewClient、WebChromeClientを外してからWebViewを破棄する
            if (this.webView != null) {
                this.webView.stopLoading();
                this.webView.setWebChromeClient(null);
                this.webView.setWebViewClient(null);
                this.webView.destroy();
                this.webView = null;
            }
        }
        if (this.localServer != null) {
            this.localServer.close();
            this.localServer = null;
        }
        synchronized(this) {
            this.uiHandler = null;
        }

        super.onDestroy();
    }

    /**
     * メニューキーが離されたとき、本棚のページ表示中ならメッセージを表示する。
     *
     * @param keyCode
     * @param event
     * @return
     */
    @Override
    public boolean onKeyUp(final int keyCode, final KeyEvent event) {
        // Acts only on a menu key release that was neither canceled nor repeated. The toast
        // appears only while a shelf page is showing, and the key is still passed to super.
        if (keyCode == KeyEvent.KEYCODE_MENU && !event.isCanceled()
                && event.getRepeatCount() == 0) {

            if (isShelfPageLoaded()) {
            	DialogUtils.showToastResId(this, ResourceIds.menu_key_notice);
            }
        }

        return super.onKeyUp(keyCode, event);
    }

    /*
     * (非 Javadoc)
     *
     * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /*
     * (非 Javadoc)
     *
     * @see android.app.Activity#onPause()
     */
    @Override
    public void onPause() {
        // Marks the activity hidden before the dialogs are removed, so a show request already
        // posted finds _visible false and does nothing. Progress requests stop being accepted, and
        // processing is set to true.
        super.onPause();

        LogUtil.trace(TAG, "CloudShelfActivity#onPause()");

        if(userPresentReceiver != null) {
            unregisterReceiver(userPresentReceiver);
            userPresentReceiver = null;
        }

        // Suppresses SD card dialogs while paused, then cancels the in-progress bookmark markers.
        SdCardStateMonitor.setSuppressDialog(FLAG_ENABLED);
        /* 処理中マークを削除する */
        this.appAccessUtil.cancelPushBookmarkMarker();
        this.appAccessUtil.cancelPullBookmarkMarker();
        this.appAccessUtil.BMTaskNotify();

        // 非表示フェーズにする
        setActivityVisible(false);
        // 念のためステータス消しておく
        this.removeJsSpinnerDialogImpl();
        setProcessing(true);
        // ProgressDialogの表示要求を受け付けない
        setProgressAllowed(FLAG_DISABLED);
        this.removeProgressDialogImpl();

        // Releases the wake lock that onPrepareDialog may have acquired for a dialog that is now
        // removed.
        if (this.wakeLock != null && this.wakeLock.isHeld()) {
            this.wakeLock.release();
        }
        // WebView.pauseTimers pauses JavaScript timers for every WebView in the process. onResume
        // resumes them.
        webView.pauseTimers();
    }

    /**
     * Runs before each showing. Only the spinner, progress and bookmark dialogs fall through to
     * acquire the wake lock.
     */
    @Override
    protected void onPrepareDialog(final int id, final Dialog dialog) {
        LogUtil.trace(TAG, "onPrepareDialog, id= "+id);
        switch (id) {
        case DIALOG_FIRST_TIME:
            this.firstTimeDialog = dialog;
            // A null URL means the notice has not been loaded yet. Both buttons are disabled and
            // the notice is loaded; nothing in this method turns them back on.
            if (this.firstTimeWebView.getUrl() == null) {
                // disable buttons
                ((AlertDialog) dialog).getButton(Dialog.BUTTON_POSITIVE)
                        .setEnabled(false);
                ((AlertDialog) dialog).getButton(Dialog.BUTTON_NEGATIVE)
                        .setEnabled(false);

                this.firstTimeWebView.loadUrl(FIRST_TIME_NOTICE_URL);
            }
            // The first-time dialog returns here, so it never acquires the wake lock.
            return;
        case DIALOG_JS_SPINNER:

        case DIALOG_BOOKMARK_PUSH_PROGRESS:

        case DIALOG_BOOKMARK_PULL_PROGRESS:
            break;
        case DIALOG_PROGRESS:
            // The break inside the synchronized block leaves the switch, so the progress dialog
            // also reaches the wake-lock step.
            synchronized(this) {
                progressDialog = (ProgressDialog)dialog;
                progressDialog.setMax(progressMax);
                break;
            }
        default:
            return;
        }

        // ダイアログ表示中は画面を消さない
        if (this.wakeLock != null && !this.wakeLock.isHeld()) {
            // Keeps the screen on while the dialog is up. isHeld prevents a second acquire.
            this.wakeLock.acquire();
        }
    }

    /*
     * (非 Javadoc)
     *
     * @see android.app.Activity#onRestart()
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        this.mRestarted = FLAG_ENABLED;
    }

    /*
     * (非 Javadoc)
     *
     * @see android.app.Activity#onResume()
     */
    @Override
    protected void onResume() {

        // The keyguard state decides below whether to wait for ACTION_USER_PRESENT or to check the
        // SD card now.
        KeyguardManager manager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        LogUtil.trace(TAG, String.format("onResume(): keyguard=%b\n", manager.inKeyguardRestrictedInputMode()));

        // Activity.setVisible controls window visibility. It is separate from setActivityVisible,
        // which gates dialog requests.
        setVisible(FLAG_ENABLED);

        this.webView.resumeTimers();

        super.onResume();

        // While the keyguard is up, a receiver is registered for ACTION_USER_PRESENT and the SD
        // card check is skipped. When it is not up, a failed check returns early.
        if (manager.inKeyguardRestrictedInputMode()) {
            userPresentReceiver = new UserPresentReceiver(this);
            final IntentFilter filter = new IntentFilter(Intent.ACTION_USER_PRESENT);
            registerReceiver(userPresentReceiver, filter);
        } else {
            if (!ensureWirelessReady()) {
                // Returning here skips the server rebind and leaves _visible and _visibletmp
                // false, so dialog requests stay dropped.
                return;
            }

        }

        // Rebinding reuses serverPort, so shelfUrl stays valid. It tries twice; if both attempts
        // fail, the fatal dialog is shown and the activity finishes.
        if (this.localServer.isStopped()) {
            boolean result = this.localServer.tryBind(this.serverPort);
            if (!result) {
                // retry binding once.
                result = this.localServer.tryBind(this.serverPort);
            }
            if (result) {
                // success binding.
                Thread serverThread = new Thread(this.localServer);
                serverThread.start();
            } else {
                // failed binding.
                showDialog(DIALOG_FATAL);
                finish();
            }
        }

        // Dialog requests are accepted again only after the server is running.
        setActivityVisible(FLAG_ENABLED);

        setProgressAllowed(FLAG_ENABLED);
        WebView webView = this.webView;
        // Only after onRestart: the page's reload() function runs once and the flag is cleared.
        if (this.mRestarted) {
            LogUtil.trace(TAG, "calling javascript reload()");
            webView.loadUrl("javascript:reload();");
        }
        this.mRestarted = FLAG_DISABLED;
    }


    /** {@inheritDoc} */
    @Override
    public void onSdCardStateChanged() {
        // Marks the activity hidden so new spinner requests are dropped, removes any spinner
        // shown, then stops the current page load.
        LogUtil.trace(TAG, "onSdcardStateChanged: stopLoading!");

        // 非表示フェーズにする
        setActivityVisible(false);
        // スピナーが表示中なら消す。
        this.removeJsSpinnerDialogImpl();

        this.webView.stopLoading();
    }

    /*
     * (非 Javadoc)
     *
     * @see android.app.Activity#onStart()
     */
    @Override
    protected void onStart() {
        super.onStart();
        SdCardStateMonitor.registerReceiver(this);
        started = true;

        SdCardStateMonitor.setSuppressDialog(FLAG_ENABLED);
    }

    /*
     * (非 Javadoc)
     *
     * @see android.app.Activity#onStop()
     */
    @Override
    protected void onStop() {
        // Dismisses the SD card dialog and unregisters only if onStart registered. Any pending
        // JavaScript dialog result is confirmed, then the window is hidden.
        super.onStop();
        LogUtil.trace(TAG, "CloudShelfActivity#onStop()");

         SdCardStateMonitor.dismissDialog();

        if (started) {
            started = false;
            SdCardStateMonitor.unregisterReceiver(this);
        }

        JsResult prev = pendingJsResult;
        if (prev != null) {
            prev.confirm();
            pendingJsResult = null;
        }
        setVisible(FLAG_DISABLED);
    }

    /**
     * Posted by updateProgressDialog. It runs updateProgressDialogImpl on the UI thread.
     */
    private static final class ScrollRefreshRunnable implements Runnable {
        private CloudShelfActivity _activity;

        private ScrollRefreshRunnable(CloudShelfActivity activity) {
            _activity = activity;
        }

        @Override
        public void run() {
            // Reads progressValue when it runs, so several updates posted before it runs all apply
            // the latest value.
            _activity.updateProgressDialogImpl(_activity.progressValue);
        }
    }

    /**
     * Posted by showJsSpinnerDialog. It shows the spinner on the UI thread using the message
     * stored most recently.
     */
    private static final class ViewRefreshRunnable implements Runnable {
        private CloudShelfActivity _activity;

        private ViewRefreshRunnable(CloudShelfActivity activity) {
            _activity = activity;
        }

        @Override
        public void run() {
            _activity.showJsSpinnerDialogImpl(_activity.jsSpinnerMessage);
        }
    }

    /**
     * Posted by showProgressDialog. It shows the progress dialog on the UI thread using the
     * message stored most recently.
     */
    private static final class PendingDisplayRunnable implements Runnable {
        private CloudShelfActivity _activity;

        private PendingDisplayRunnable(CloudShelfActivity activity) {
            _activity = activity;
        }

        @Override
        public void run() {
            _activity.showProgressDialogImpl(_activity.progressMessage);
        }
    }

    /**
     * Posted by removeProgressDialog. It removes the progress dialog on the UI thread.
     */
    private static final class DeferredRunnable implements Runnable {
        private CloudShelfActivity _activity;

        private DeferredRunnable(CloudShelfActivity activity) {
            _activity = activity;
        }

        @Override
        public void run() {
            _activity.removeProgressDialogImpl();
        }
    }

    /**
     * Posted by removeJsSpinnerDialog. It removes the spinner on the UI thread.
     */
    private static final class StartupRunnable implements Runnable {
        private CloudShelfActivity _activity;

        private StartupRunnable(CloudShelfActivity activity) {
            _activity = activity;
        }

        @Override
        public void run() {
            _activity.removeJsSpinnerDialogImpl();
        }
    }

    /**
     * With history available, it stops loading and sends an ACTION_CANCEL event at (0, 0) with
     * times 0 to clear any touch or gesture in progress, then goes back one page. With no history,
     * it starts the desk app and lets super finish this activity.
     */
    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.stopLoading();
            webView.clearAnimation();
            // タッチ状態をキャンセルしてから前のページに戻る
            final MotionEvent cancel = MotionEvent.obtain(0, 0,
                    MotionEvent.ACTION_CANCEL, 0, 0, 0);
            webView.onTouchEvent(cancel);
            webView.goBack();
        } else {

            returnToDeskApp();
            // go back
            super.onBackPressed();
        }
    }

}
