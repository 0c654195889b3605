/*
 * Runs the store screen: an Activity that shows store pages in a main WebView and a footer
 * WebView, gives both JavaScript bridges, and drives a custom option menu and several alert
 * dialogs. onCreate builds the views, user agent strings, bridges and receivers; onStart binds the
 * login and download services and queues timeout messages; onResume checks the device once and
 * loads the start page; onStop unbinds the services; onDestroy closes showing dialogs and releases
 * what is left. A dialog asked for while the activity is stopping is parked in mIsDoingStop,
 * mHasDialogToShow and mDialogType and shown by the next onStart. The Intent extras URL,
 * StoreCache and RegistDialog, read by getParamTarget, decide whether history is cleared and which
 * page loads.
 */
package jp.co.welrirel.exapps.storeapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebBackForwardList;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.io.File;

import jp.co.welrirel.bsfw.serversync.apis.CodeFilterHolder;
import jp.co.welrirel.bsfw.serversync.apis.DownloadApi;
import jp.co.welrirel.bsfw.serversync.apis.LoginApi;
import jp.co.welrirel.bsfw.serversync.apis.SCJsApi;
import jp.co.welrirel.bsfw.serversync.apis.TimerServiceStarter;
import jp.co.welrirel.bsfw.server.ActivationServer;
import jp.co.welrirel.bsfw.utils.HostMatcher;
import jp.co.welrirel.exapps.deskapp.DeskApp;
import jp.co.welrirel.exapps.view.wrapper.ViewWrapperActivity;
import jp.co.welrirel.uiparts.dialog.AppDialogBuilder;
import jp.co.welrirel.uiparts.optionmenu.OptionMenu;
import jp.co.welrirel.uiparts.optionmenu.OptionMenuItem;
import jp.co.welrirel.util.AnimIds;
import jp.co.welrirel.util.AppInfo;
import jp.co.welrirel.util.ArrayIds;
import jp.co.welrirel.util.BookAppUtil;
import jp.co.welrirel.util.DrawableIds;
import jp.co.welrirel.util.LayoutIds;
import jp.co.welrirel.util.ResourceIds;
import jp.co.welrirel.util.SdCardStateMonitor;
import jp.co.welrirel.util.StyleIds;
import jp.co.welrirel.util.ViewIds;
import jp.co.welrirel.util.log.LogUtil;

/**
 * Store Application
 */
public class StoreApp extends Activity {

    /** メインURLのWebView */
    StoreWebView mStoreWebView = null;

    /** フッターURLのWebView */
    FooterWebView mFooterWebView = null;

    /** アプリケーションのコンテキスト */
    Context context = this;

    /** ダイアログ */
    AlertDialog alertDialog = null;

    /** 遷移先URL */
    String mUrl = "";

    /** 遷移先URLが不正な場合に表示するページ */
    private static final String URL_NODOMAIN = "file:///android_asset/storeapp/error.html";

    /** 画像を保存時のファイル名 */
    private static final String STORE_PICTURE_NAME = "storeapp_pic.save";

    /** OptionMenuID */
    static final int OPTION_MENU_DESK_BUTTON_ID = 0;
    /**
     * These menu ids are passed to addItem when the menu is built and are the keys later used by
     * setItemImage, setItemTextRes and setItemEnabled, so each id must stay unique within the
     * menu.
     */
    static final int OPTION_MENU_BACK_BUTTON_ID = 1;
    static final int OPTION_MENU_STOP_RELOAD_BUTTON_ID = 2;
    private static final int OPTION_MENU_HOME_BUTTON_ID = 3;

    /** ハンドラのメッセージID */
    final static int SAMPLE_DOWNLOAD_STARTED = -999;
    /**
     * Handler message codes for mHandler: consecutive negative values from -999 to -985, so every
     * code is distinct. onStart queues LOGIN_BIND_TIMEOUT_MSG and DOWNLOAD_BIND_TIMEOUT_MSG with a
     * delay; a new code must not reuse any value in this range.
     */
    final static int SAMPLE_DOWNLOAD_ERROR = -998;
    final static int SAMPLE_DOWNLOAD_CANCELED = -997;
    final static int SAMPLE_DOWNLOAD_FINISHED = -996;
    final static int CLOSE_APP = -995;
    final static int LAUNCH_LOGIN_URL = -994;
    final static int LOGIN_FINISHED = -993;
    final static int DOWNLOAD_ERROR = -992;
    final static int LOGIN_BIND_TIMEOUT_MSG = -991;
    final static int DOWNLOAD_BIND_TIMEOUT_MSG = -990;
    final static int LOAD_LOGIN_URL = -989;
    final static int LOGIN_UNBIND_TIMEOUT_MSG = -988;
    final static int DOWNLOAD_UNBIND_TIMEOUT_MSG = -987;
    private final static int ACTIVATE_FINISHED = -986;
    final static int LOAD_URL = -985;
    
    /** sampleDownloadのダイアログ表示用ID */
    private final static String DIALOG_TYPE_DL_ST = "SAMPLE_DOWNLOAD_STARTED_DIALOG";
    /**
     * The DIALOG_TYPE_* strings are stored in mDialogType when a dialog is deferred, and onStart
     * compares against them to pick which dialog object to show; both download types map to
     * alertDialog.
     */
    private final static String DIALOG_TYPE_DL_ERR = "SAMPLE_DOWNLOAD_ERROR_DIALOG";
    
    /** SSL証明書エラーのダイアログ表示用ID */
    private final static String DIALOG_TYPE_SSL = "SSL_ERROR_DIALOG";

    /** ログインエラーのダイアログ表示用ID */
    private final static String DIALOG_TYPE_LOGIN = "LOGIN_ERROR_DIALOG";
    
    /** unbindタイムアウトのダイアログ表示用ID */
    private final static String DIALOG_TYPE_BIND = "BIND_UNBIND_TIMEOUT_DIALOG";

    /** メニュー注意書きダイアログの表示用ID */
    private final static String DIALOG_TYPE_MENU_NOTE = "DIALOG_TYPE_MENU_NOTE";

    /** activity起動タイプ */
    private static final String VIEWER = "viewer";
    /**
     * Kinds accepted by effectDepartureActivity; any other string starts no activity but still
     * gets the enter and exit animation.
     */
    private static final String DESK = "desk";
    private static final String BACK = "back";

    /** URL解析用キー */
    private static final String BROWSER_KEY = "browser";
    private static final String JUMP_KEY = "jump://";
    private static final String URL_KEY = "url=";

    /** Intentパラメータ */
    private static final String REGIST_DIALOG_DESK = "desk";

    /** 動作定数 */
    private static final String ON = "on";

    /** Intentのキー */
    private static final String KEY_ERROR = "KEY_ERROR";

    /** メインのプログレスバー */
    private ProgressBar mHorizontalProgress;

    /** The flag to indicate if this activity was launched from other application */
    private static boolean mFromBrowser;

    /** IntentパラメータStoreCache格納用 */
    private String mStoreCache = "";

    /** Intentパラメータ格納用 */
    private String mRegistdialog = "";

    /** オプションメニュー */
    OptionMenu mOptionMenu;

    /** 起動直後かどうか */
    boolean mFirstExecuteFlag = false;

    /**
     * 初回起動時のログイン促進ダイアログ
     */
    AlertDialog mLoginNotifyDialog = null;

    /**
     * 次回から表示通知しないチェックボックス
     */
    CheckBox mIsNextHideLoginCheckBox = null;

    /**
     * ダイアログを表示中かどうか
     */
    boolean dialogOpened = false;

    /**
     * onStop時の値だが、ストアアプリが生きているか否かを表す
     */
    private boolean mStoreAppLive = false;
    
    /**
     * ストア対応機種であることを確認済みかどうか
     */
    private boolean mIsSpecifiedTermination = false;

    /**
     * ストア非対応機種であった場合、端末の終了を促すメッセージダイアログ
     */
    AlertDialog mNotSpecifiedTerminationDialog = null;

    /**
     * 遷移元を判別するフラグ
     */
    boolean mIsFromData = false;

    /** 復帰ボタンのURL */
    String mCallBackUrl = "";

    /** エラー処理用ダイアログ関係 */
    String mDialogTitle = "";
    /**
     * Filled by getTitleAndMessageByErrorNum from the content provider; when no row is found they
     * keep whatever an earlier lookup left in them.
     */
    String mDialogMessage = "";
    int mErrorNum;
    private static final String CONTENT_AUTHORITY = "jp.co.welrirel.messagemanager.MessageManager";

    /** ログインエラー時のログインURL */
    String mLoginUrl = "";

    /** ログインエラーダイアログ */
    AlertDialog mLoginErrorDialog = null;

    /** SSLエラーダイアログ */
    AlertDialog mSSLErrorDialog = null;

    /** bind/unbindタイムアウトダイアログ */
    private AlertDialog mTimeOutDialog = null;

    /** アプリからページ遷移した場合のcanGoBackを制御 */
    boolean mClearHistory = false; // ブラウザ再復元時にクリアしたか

    /** load中の二重起動防ぐためのフラグ */
    boolean mInLoad = false;

    /** メインフレームのProgressBarの制御用 */
    private boolean mMainInLoad = false;

    /** サービス接続タイムアウト関連 */
    private static final int BIND_TIMEOUT_TIME = 10000;
    /**
     * Non-private error number; displayTimeOutDialog looks up its title and message by whatever
     * number it is given.
     */
    static final int BIND_UNBIND_TIMEOUT_ERRORCODE = 70001;

    /** onStop中かどうか */
    boolean mIsDoingStop = false;

    /** onStartで表示を待っているダイアログ */
    boolean mHasDialogToShow = false;
    /**
     * Holds one of the DIALOG_TYPE_* values while a dialog waits for onStart, and is reset to ""
     * by every onStart.
     */
    String mDialogType = "";

    /** onNewIntent()が呼ばれたかどうか */
    private boolean mNewIntent = false;

    /** MTDを判断するためのcurrentURL */
    String mCurrentUrl = "";

    /** ログインサービスに接続中かどうか */
    boolean mIsLoginServiceConnected = false;

    /** ダウンロードサービスに接続中かどうか */
    boolean mIsDownloadServiceConnected = false;

    /**
     * Created in initScJsApi and handed to the SCJsApi bridge; it is null until that method runs.
     */
    private CodeFilterHolder mPolicyHolder = null;

    /** DownloadApiオブジェクト */
    DownloadApi downloadapi = null;

    /** ログイン(LoginApi)用 */
    private LoginApi loginapi = null;

    /** ストアURL情報 */
    StoreUrlConfig storeConfig = null;

    /** ハードウェアアクセラレーション設定用 */
    private static final int VERSION_HONEYCOMB = 11;
    /**
     * Passed as both the flags and the mask to Window.setFlags, so only this bit is turned on and
     * no other window flag changes.
     */
    private static final int HARDWARE_ACCELERATED_FOR_HC = 0x01000000;

    /** ログ出力用タグ */
    private static final String TAG = "StoreApp";

    /** ダイアログ用定数 */
    private static final String MTD_PARAM_REGIST_DIALOG = "RegistDialog";
    /**
     * Preference file and key for the menu note dialog's hide flag; checkNextHideMenuNoteFlag
     * reads it with default false and setNextHideMenuNoteFlag writes it.
     */
    private static final String STR_MENU_PREF_FILE_NAME = "menuPreFile";
    private static final String NEXT_HIDE_MENU_NOTE_FLAG = "nextHideMenuNoteFlag";

    /** 保存画像パスのキー */
    private static final String CURRPICTURE = "currentPicture";

    /** メニュー注意書きダイアログ */
    AlertDialog mMenuNoteDialog = null;
    
    /**
     * メッセージ処理用ハンドラ
     */
    public Handler mHandler = new DialogMessageHandler(this);

    /** サムネイル保存用ディレクトリ名 */
    private static final String THUMBNAILS = "thumbnails";

    /** キーガードを検出するレシーバー */
    private BroadcastReceiver mKeyguardReceiver;

    /** 登録促進ダイアログ用パラメタ */
    String[][] mMTDTargetValue;

    /**
     * 必要に応じてログイン促進用ダイアログを表示する。
     *
     * @return true ダイアログが表示された
     */
    private boolean checkFirstBoot() {
        // Returns true only when the login notice dialog was shown, which tells onResume to stop
        // before loading any page.
        LogUtil.debug(TAG,"checkFirstBoot");
        boolean rtn = true;

        // The notice is skipped when the RegistDialog extra is exactly "desk" or when
        // BookAppUtil.shouldShowLogin says no; a null mRegistdialog fails equals and so does not
        // block the notice.
        if (!REGIST_DIALOG_DESK.equals(mRegistdialog) && BookAppUtil.shouldShowLogin(context)) {
            LogUtil.trace(TAG, "checkFirstBoot", "showLoginNotifyDialog");
            showLoginNotifyDialog();
        } else {
            rtn = false;
        }

        return rtn;
    }

    /**
     * メニュー注意書きダイアログの次回非表示フラグを取得する
     *
     * @return true:表示しない / false:表示する
     */
    private boolean checkNextHideMenuNoteFlag() {
        // Read from private preferences; with no stored value the default false means the menu
        // note dialog is shown.
        SharedPreferences data = getSharedPreferences(STR_MENU_PREF_FILE_NAME, MODE_PRIVATE);

        return data.getBoolean(NEXT_HIDE_MENU_NOTE_FLAG, false);
    }

    /**
     * オプションメニューを生成します。
     *
     * @param isMainOptionsMenu メインの場合true
     */
    private void createOptionMenu(boolean isMainOptionsMenu) {
        // Rebuilds the whole menu; onCreate calls this after mStoreWebView is found, which matters
        // because updateBackButtonState below calls canGoBack on it.
        Resources res = getResources();
        
        mOptionMenu = new OptionMenu(this, 
                                     LayoutIds.option_menu,
                                     LayoutIds.option_menu_sheet, 
                                     LayoutIds.option_menu_item, 
                                     LayoutIds.option_menu_tab, 
                                     DrawableIds.option_menu_background, 
                                     DrawableIds.option_menu_item_background,
                                     StyleIds.option_menu_style,
                                     DrawableIds.option_menu_divider, 
                                     DrawableIds.option_menu_indicator);
        // ボリュームストリーム設定
        mOptionMenu.setVolumeStream(AudioManager.USE_DEFAULT_STREAM_TYPE);
        
        // ホームボタン設定
        OptionMenuItem itemHomeButton = mOptionMenu.createItem(res
                .getString(ResourceIds.menu_home),
                DrawableIds.ic_menu_home);
        // Items are added in the order home, stop or reload, back, all on sheet 0, using the id
        // constants as their keys.
        mOptionMenu.addItem(itemHomeButton, 0, OPTION_MENU_DESK_BUTTON_ID,
                OPTION_MENU_DESK_BUTTON_ID);

        // 中止・再読込みボタン設定
        OptionMenuItem itemReloadButton;
        // A main menu starts with a reload entry and any other menu with stop;
        // showReloadOrStopButton later swaps the same slot in place.
        if (isMainOptionsMenu) {
            itemReloadButton = mOptionMenu.createItem(res
                    .getString(ResourceIds.menu_reload), DrawableIds.ic_menu_reload);
        } else {
            itemReloadButton = mOptionMenu.createItem(res
                    .getString(ResourceIds.menu_stop),
                    DrawableIds.ic_menu_stop);
        }
        // The same id is used for both forms of this entry so the swap touches one menu slot.
        mOptionMenu.addItem(itemReloadButton, 0,
                OPTION_MENU_STOP_RELOAD_BUTTON_ID,
                OPTION_MENU_STOP_RELOAD_BUTTON_ID);

        // 戻るボタン設定
        OptionMenuItem itemBackButton = mOptionMenu.createItem(res
                .getString(ResourceIds.menu_back), DrawableIds.ic_menu_back);
        // Back starts enabled or disabled from the current WebView history via
        // updateBackButtonState.
        mOptionMenu.addItem(itemBackButton, 0, OPTION_MENU_BACK_BUTTON_ID,
                OPTION_MENU_BACK_BUTTON_ID);
        updateBackButtonState();// 押下状態チェック
        
        // デフォルトシートの指定
        mOptionMenu.setPreferredSheet(0);

        // The listener receives the same flag, so its behaviour matches the image and text chosen
        // above.
        setOnMenuItemSelectedListener(isMainOptionsMenu);

        // オプションメニュー表示など状態変化イベントのリスナーをセット
        mOptionMenu.setVisibilityListener(new OptionMenuVisibilityListener(this));
    }

    /**
     * エラー時にダイアログを表示する
     */
    final void displayTimeOutDialog(int errorNum) {
        // The number is stored in a field because getTitleAndMessageByErrorNum reads it from there
        // rather than taking a parameter.
        mErrorNum = errorNum;
        getTitleAndMessageByErrorNum();
        // Any earlier timeout dialog is dismissed and replaced, so at most one is referenced at a
        // time.
        if (mTimeOutDialog != null) {
            mTimeOutDialog.dismiss();
        }
        // Not cancelable, so the only way out is the positive button with BackClickListener.
        mTimeOutDialog = new AppDialogBuilder(this)
                .setTitle(mDialogTitle).setIcon(android.R.drawable.ic_dialog_alert)
                .setMessage(mDialogMessage).setCancelable(false)
                .setPositiveButton(ResourceIds.timeout_dialog_ok, new BackClickListener(this))
                .create();
        mTimeOutDialog.setOnDismissListener(new TimeOutDismissListener(this));

        // While onStop is running the dialog is not shown; onStart later finds DIALOG_TYPE_BIND
        // and shows the dialog built here.
        if (mIsDoingStop) {
            mHasDialogToShow = true;
            mDialogType = DIALOG_TYPE_BIND;
            LogUtil.debug(TAG,
                    "BIND_UNBIND_TIMEOUT Dialog is waiting for onStart()...");
        } else {
            // dialogOpened is set when the dialog is shown now; in the deferred case onStart sets
            // it instead.
            dialogOpened = true;
            mTimeOutDialog.show();
        }
    }

    /**
     * 遷移先のアプリ起動
     *
     * @param kind
     *            遷移先アプリ種別
     * @param keys
     *            パラメータ
     */
    final void effectDepartureActivity(String kind, String[][] keys) {
        // keys is an array of name and value pairs; each inner array needs at least two elements.
        // A later pair with the same name overwrites an earlier one, so onDeskClick's RegistDialog
        // ends up as "off".
        Intent intent = new Intent();
        if (keys != null) {
            for (String[] key : keys) {
                intent.putExtra(key[0], key[1]);
            }
        }

        // DESK starts DeskApp but does not finish this activity; only BACK calls finish.
        if (DESK.equals(kind)) {
            intent.putExtra("SetDefaultHome", false);
            intent.setClass(this, DeskApp.class);
            // DeskAppに移動時は、退避していないViewerがあれば破棄させる。
            intent.putExtra("CloseViewerFlag", true);
            startActivity(intent);
        } else if (BACK.equals(kind)) {
            // mFromBrowser is static, so the flag is shared by every instance; it is cleared after
            // use so a second back press does not repeat the BackToBrowser start.
            if (mFromBrowser) {
                intent.putExtra("BackToBrowser", true);
                intent.setClass(this, DeskApp.class);
                startActivity(intent);
                mFromBrowser = false;
            }
            // finish runs for BACK whether or not DeskApp was started.
            finish();
        } else if (VIEWER.equals(kind)) {
            intent.setClass(this, ViewWrapperActivity.class);
            startActivity(intent);
        }

        // Example: a BACK after launch with URL extra "" gives only the desk exit animation; a
        // BACK after a rejected URL has mUrl set to the error page, so it gets the store enter and
        // exit pair instead.
        if ((BACK.equals(kind) && "".equals(mUrl)) || DESK.equals(kind)) {
            // 終了アニメーションのみを付ける
            overridePendingTransition(0, AnimIds.desk_exit);
        } else {
            // それ以外は開始・終了のアニメーションを付ける
            overridePendingTransition(AnimIds.store_enter,
                    AnimIds.store_exit);
        }
    }

    /**
     * UserAgent用に文字列をエスケープする。
     *
     * @param context
     *            コンテキスト
     * @param originalString
     *            元の文字列
     * @return 加工された文字列。引数の文字列がnullや空の場合は、そのまま返す。
     */
    private String escapeUserAgentString(Context context, String originalString) {

        // Only the first character of each array entry is compared, so longer entries act as
        // single characters and an empty entry would throw in charAt.
        String[] escapeChars = context.getResources().getStringArray(ArrayIds.user_agent_escape_chars);

        boolean needEscape;

        String resultString = originalString;

        // Null and "" come back unchanged, as the method's contract states.
        if (resultString != null && !"".equals(resultString)) {

            StringBuffer sb = new StringBuffer();

            // Reserves room up front; the real output is at most twice the input length because
            // each escaped character adds one backslash.
            sb.ensureCapacity(resultString.length() * 6);

            // Each input character is checked against every escape character; a match stops the
            // inner loop.
            for (int inx = 0; inx < resultString.length(); inx++) {

                char targetCh = resultString.charAt(inx);

                needEscape = false;

                for (int inx2 = 0; inx2 < escapeChars.length; inx2++) {

                    if (targetCh == escapeChars[inx2].charAt(0)) {

                        needEscape = true;

                        break;

                    }

                }

                // Example: if the array held ";" then the input a;b becomes a\;b, keeping the
                // value from breaking the semicolon-separated user agent fields.
                if (needEscape) {
                    // エスケープ文字を前置する。
                    sb.append("\\").append(targetCh);

                } else {

                    sb.append(targetCh);

                }

            }

            // The buffer result replaces the original only on the non-empty path.
            resultString = sb.toString();

        }

        return resultString;

    }

    /**
     * Intentからパラメータを取得し設定
     */
    private void getParamTarget() {
        // Called from onCreate, onNewIntent and from onStart when no new intent was seen, so it
        // always reads the Intent currently set on the activity.
        Intent intent = getIntent();
        // A missing URL extra, or one whose host HostMatcher rejects, turns into the bundled error
        // page.
        mUrl = intent.getStringExtra("URL");
        // On the null branch StoreCache and RegistDialog are not read, so they keep their earlier
        // values.
        if (mUrl == null) {
            mUrl = URL_NODOMAIN;
        } else if ("".equals(mUrl) || HostMatcher.isAllowedUrl(context, mUrl)) {
            // getStringExtra may return null, so later checks of mStoreCache and mRegistdialog
            // test for null as well as "".
            mStoreCache = intent.getStringExtra("StoreCache");
            mRegistdialog = intent.getStringExtra("RegistDialog");
        } else {
            // A rejected URL also leaves StoreCache and RegistDialog untouched.
            mUrl = URL_NODOMAIN;
        }
    }

    /**
     * エラー番号からエラータイトルとメッセージを取得し、メンバ変数に格納する
     */
    final void getTitleAndMessageByErrorNum() {
        // The error number is sent as the selection string, so 70001 is queried as "70001"; the
        // provider's first row gives the title in column 0 and the message in column 1.
        Uri uri = Uri.parse("content://" + CONTENT_AUTHORITY + "/");
        Cursor cursor = context.getContentResolver().query(uri, null,
                Integer.toString(mErrorNum), null, null);
        // Only the first row is used; a null cursor or no row leaves the previous title and
        // message in place and only logs.
        if (cursor != null && cursor.moveToNext()) {
            mDialogTitle = cursor.getString(0);
            mDialogMessage = cursor.getString(1);
        } else {
            LogUtil.trace(TAG, "not title and message when the errorNum is ",
                    mErrorNum);
        }
        // The cursor is closed on both paths once it exists.
        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * Web画面からのJavaScriptをこのクラスで受け取る為に実装<br>
     * フッターを開始する際に使用される
     */
    private void initJsFooterManager() {
        // One FooterManager is shared by both WebViews under the same name, so pages in either
        // view call the same object with this activity as its app and context.
        FooterManager fm = new FooterManager(this, this);
        mStoreWebView.addJavascriptInterface(fm, "footerManager");
        mFooterWebView.addJavascriptInterface(fm, "footerManager");
    }

    /**
     * Web画面からのJavaScriptをこのクラスで受け取る為に実装<br>
     * LoginApi, DownloadApiを利用する際に使用される
     */
    private void initScJsApi() {
        // Everything is in one try block: if a constructor throws, the exception is logged and the
        // fields assigned after that point stay null; onStop and onDestroy check loginapi and
        // downloadapi for null.
        try {
            LoginServiceCallback lsc = new LoginServiceCallback(this);
            loginapi = new LoginApi(this);
            loginapi.setListener(lsc);

            StoreSyncCallback dsc = new StoreSyncCallback(this);
            downloadapi = new DownloadApi(this);
            downloadapi.setListener(dsc);

            TimerServiceStarter appIdTransmission = new TimerServiceStarter(
                    this);

            mPolicyHolder = new CodeFilterHolder();

            SCJsApi sds = new SCJsApi(mPolicyHolder,
                    loginapi, downloadapi, appIdTransmission);
            // Only the main WebView gets the scapi bridge; the footer view does not.
            mStoreWebView.addJavascriptInterface(sds, "scapi");
        } catch (Exception e) {
            LogUtil.error(TAG, e, "initScJsApi method failed.");
        }
    }

    /**
     * フッターページを読み込む
     */
    final void loadFooterUrl(String url) {
        // The menu is switched to stop first so it reflects a page that is still loading.
        this.showReloadOrStopButton(false);
        mFooterWebView.loadUrl(url);
    }

    /**
     * メインページを読み込む
     */
    final void loadMainUrl(String url) {
        // Used by the FooterManager bridge, the search key and onResume, so every load through it
        // resets the menu to stop.
        this.showReloadOrStopButton(false);
        mStoreWebView.loadUrl(url);
    }

    /**
     * フッター領域設定<br>
     * ストアWebページより呼び出されるので、新規Threadで動作
     */
    final void setFooterLayout(String url) {
        // Both layout params stay null unless a parameter sets them, and the layout is only
        // applied when both are set.
        LinearLayout.LayoutParams lpM = null;
        LinearLayout.LayoutParams lpF = null;
        // The sizes come from the query string of the given URL, not from the page content.
        Uri uri = Uri.parse(url);
        String paraRate = uri.getQueryParameter("footerrate");
        String paraSize = uri.getQueryParameter("footersize");

        // どちらのパラメータも無い場合はフッターを非表示
        if (paraRate == null && paraSize == null) {
            // With neither footerrate nor footersize the footer is hidden through
            // HideFooterRunnable on a new thread.
            new Thread(new HideFooterRunnable(this)).start();
        } else {
            if (paraSize != null) {
                // footersize is a pixel height: "120px" becomes 120, giving the footer a fixed 120
                // pixel height and the main view weight 1 to fill the rest. A value that is not a
                // plain integer after removing px, such as "12.5px", makes parseInt throw
                // NumberFormatException.
                String footerSizeNum = paraSize.replaceAll("px", "");
                int fSize = Integer.parseInt(footerSizeNum);
                lpM = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.FILL_PARENT,
                        ViewGroup.LayoutParams.FILL_PARENT, 1.0f);
                lpF = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.FILL_PARENT, fSize, 0.0f);
            }
            // Checked after footersize, so when both are present footerrate wins because it
            // overwrites lpM and lpF.
            if (paraRate != null) {
                float footerSizePer = Float.parseFloat(paraRate);
                // footerrate is a percentage split by weight: with "30" both views get height 0,
                // the main view weight 70 and the footer weight 30, so the footer takes 30 percent
                // of the space.
                lpM = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.FILL_PARENT, 0,
                        100 - footerSizePer);
                lpF = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.FILL_PARENT, 0, footerSizePer);
            }

            if (lpM != null && lpF != null) {
                new Thread(new LayoutParamsRunnable(this, lpM, lpF)).start();
            }
        }
    }

    /**
     * メインフレームのProgressBar非表示処理
     *
     * @param progress
     *            プログレス状態
     */
    final void setMainWebViewProgress(int progress) {
        // The bar is only hidden, never shown, here; progress at or above the bar's maximum also
        // clears mMainInLoad.
        if (progress >= mHorizontalProgress.getMax()) {
            mHorizontalProgress.setVisibility(ProgressBar.GONE);
            mMainInLoad = false;
        }
    }

    /**
     * 次回表示しないフラグ設定
     *
     * @param hide
     *            ON/OFF true:表示しない / false:次回も表示する
     */
    final void setNextHideMenuNoteFlag(boolean hide) {
        // commit writes the flag synchronously, so the next checkNextHideMenuNoteFlag already sees
        // it.
        SharedPreferences data = getSharedPreferences(
                STR_MENU_PREF_FILE_NAME, MODE_PRIVATE);
        SharedPreferences.Editor editor = data.edit();
        editor.putBoolean(NEXT_HIDE_MENU_NOTE_FLAG, hide);
        editor.commit();
    }

    /**
     * オプションメニューアイテム選択リスナー設定
     *
     * @param isMainOptionsMenu
     *            メインのときtrue
     */
    private void setOnMenuItemSelectedListener(boolean isMainOptionsMenu) {
        // A new listener replaces the old one on each call, carrying the current main or
        // stop-reload mode.
        mOptionMenu.setItemClickListener(new OptionMenuItemSelectedListener(this, isMainOptionsMenu));
    }

    /**
     * 初回起動時のログイン促進Dialogを表示する。
     */
    private void showLoginNotifyDialog() {
        // The dialog is built once and reused; onDestroy nulls it only when it was showing at that
        // moment.
        if (mLoginNotifyDialog == null) {
            // 初回起動時のログイン促進メッセージ
            mLoginNotifyDialog = new AppDialogBuilder(this)
                    .setTitle(ResourceIds.login_notify_title).setCancelable(false)
                    .create();
            // 読み込み画面を定義
            LayoutInflater layoutInflater = (LayoutInflater) this
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View mainView = layoutInflater.inflate(
                    LayoutIds.login_notify_dialog, null, false);
            // The inflated layout supplies the buttons and check box looked up below, so the
            // layout must contain those four view ids.
            mLoginNotifyDialog.setView(mainView);

            // 各ボタンを取得
            Button okBtn = (Button) mainView
                    .findViewById(ViewIds.login_notify_ok_button);
            Button noBtn = (Button) mainView
                    .findViewById(ViewIds.login_notify_no_button);
            Button laterBtn = (Button) mainView
                    .findViewById(ViewIds.login_notify_later_button);
            // Kept in a field so the dialog's listeners can read whether the user ticked "do not
            // show next time".
            mIsNextHideLoginCheckBox = (CheckBox) mainView
                    .findViewById(ViewIds.next_hide_checkbox);

            // リスナーの設定
            okBtn.setOnClickListener(new RegisterPageClickListener(this));
            noBtn.setOnClickListener(new DeskClickListener(this));
            laterBtn.setOnClickListener(new GotoStoreClickListener(this));
            // Each button has its own listener; what happens on close is handled by
            // LoginNotifyDismissListener.
            mLoginNotifyDialog.setOnDismissListener(new LoginNotifyDismissListener(this));
        }

        // ダイアログを表示
        mLoginNotifyDialog.show();
        // dialogOpened is set after show, unlike the timeout path, and the login notice is never
        // deferred by mIsDoingStop.
        dialogOpened = true;
    }

    /**
     * メニュー注意書きダイアログ表示<br>
     * onStop中の場合はonStartまで表示を遅延する
     */
    final void showMenuNoteDialog() {
        // ダイアログ表示を制御
        boolean canShow = true;
        // A stored hide flag skips everything, so no dialog object is created.
        if (checkNextHideMenuNoteFlag()) {
            canShow = false;
        }

        if (canShow) {
            // A new dialog is built on every call that passes the flag check, replacing the
            // previous reference.
            mMenuNoteDialog = new AppDialogBuilder(this)
                    .setTitle(ResourceIds.menu_note_title)
                    .setCancelable(false).create();

            // 読み込み画面を定義
            LayoutInflater layoutInflater = (LayoutInflater) this
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View mainView = layoutInflater.inflate(
                    LayoutIds.menu_note_dialog, null, false);
            mMenuNoteDialog.setView(mainView);

            // 各ボタンを取得
            Button okBtn = (Button) mainView
                    .findViewById(ViewIds.menu_note_ok_button);
            // The check box is passed to the OK listener so the hide choice can be read when the
            // button is pressed.
            CheckBox nextShowBox = (CheckBox) mainView
                    .findViewById(ViewIds.next_hide_checkbox);

            // リスナーの設定
            okBtn.setOnClickListener(new HideMenuNoteClickListener(this, nextShowBox));

            // ダイアログを表示
            if (mIsDoingStop) {
                // Deferred while stopping: onStart finds DIALOG_TYPE_MENU_NOTE and shows this same
                // dialog object.
                mHasDialogToShow = true;
                mDialogType = DIALOG_TYPE_MENU_NOTE;

            } else {
                dialogOpened = true;
                mMenuNoteDialog.show();
            }
        }
    }

    /**
     * オプションメニューを表示します。
     */
    private void showOptionMenu() {
        // Back is refreshed just before showing so its enabled state matches the current history.
        updateBackButtonState();
        mOptionMenu.showDefault();
    }

    /**
     * 中止・再読み込みボタンの表示切り替え<br>
     * 機能自体も変化する
     */
    final void showReloadOrStopButton(boolean canPushedReload) {
        // true shows reload and false shows stop; loads and back navigation call this with false.
        if (canPushedReload) { // 再読み込み
            mOptionMenu.setItemImage(OPTION_MENU_STOP_RELOAD_BUTTON_ID,
                    DrawableIds.ic_menu_reload);
            mOptionMenu.setItemTextRes(OPTION_MENU_STOP_RELOAD_BUTTON_ID,
                    ResourceIds.menu_reload);
        } else {
            mOptionMenu.setItemImage(OPTION_MENU_STOP_RELOAD_BUTTON_ID,
                    DrawableIds.ic_menu_stop);
            mOptionMenu.setItemTextRes(OPTION_MENU_STOP_RELOAD_BUTTON_ID,
                    ResourceIds.menu_stop);
        }
        setOnMenuItemSelectedListener(canPushedReload);
    }

    /**
     * 戻るボタンの有効・無効を制御する
     */
    final void updateBackButtonState() {
        // Back is enabled exactly when the main WebView has history to go back to; the footer's
        // history is not considered.
        if (mStoreWebView.canGoBack()) {
            mOptionMenu.setItemEnabled(OPTION_MENU_BACK_BUTTON_ID, true);
        } else {
            mOptionMenu.setItemEnabled(OPTION_MENU_BACK_BUTTON_ID, false);
        }
    }

    /***
     * 履歴をクリアします
     */
    public void clearHistory() {
        LogUtil.debug(TAG,"clearHistory");
        // Clears the current view and the back list, then refreshes the menu so back becomes
        // disabled.
        mStoreWebView.clearView();
        mStoreWebView.clearHistory();
        updateBackButtonState();

        // キャッシュもクリアする
        mStoreWebView.clearCache(false);
        mStoreWebView.clearFormData();

        mStoreWebView.clearAnimation();
        // Records that history was cleared for other code that reads mClearHistory.
        mClearHistory = true;
    }

    /**
     * 「戻る」の押下.mStoreWebView.goBack()
     */
    public void onBackClick() {
        // The menu is put in stop mode before goBack starts the new load.
        this.showReloadOrStopButton(false);
        mStoreWebView.goBack();
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        LogUtil.debug(TAG,"onCreate");
        // The layout must be set before any findViewById below.
        super.onCreate(savedInstanceState);

        setContentView(LayoutIds.store_main);
        // プログレスバー(上）
        mHorizontalProgress = (ProgressBar) findViewById(ViewIds.horizontal_progress);
        // メインフレームのプログレスは非表示
        setMainWebViewProgress(100);

        // ブラウザWebViewの取得
        mStoreWebView = (StoreWebView) findViewById(ViewIds.store_webview);
        // Both WebViews are assigned here, before createOptionMenu, because the menu build calls
        // canGoBack on the main view.
        mFooterWebView = (FooterWebView) findViewById(ViewIds.footer_webview);

        // オプションメニューの作成
        createOptionMenu(true);

        // UserAgent関連
        DisplayMetrics dm = new DisplayMetrics();
        // The display size goes into the user agent as height then width, for example a 1280 by
        // 720 screen gives "1280x720".
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The activation message and the device model are escaped because they sit inside the
        // parenthesised, semicolon-separated part of the user agent.
        String modelName = ActivationServer.getActivateMessage(context);
        String disp = dm.heightPixels + "x" + dm.widthPixels;

        // 通常モード AccountApp/(モデル);OS-Version;解像度高さx幅;dpi
        String normUserAgentString = "AccountApp/"
                + escapeUserAgentString(context, modelName) + " ("
                + escapeUserAgentString(context, Build.MODEL) + ";"
                + Build.VERSION.SDK_INT + ";" + disp + ";" + dm.densityDpi
                + ")";

        LogUtil.trace(TAG, "Normal UserAgentString :", normUserAgentString);
        // 通常モードUA設定
        mStoreWebView.setMNormUserAgentString(normUserAgentString);
        mFooterWebView.setMNormUserAgentString(normUserAgentString);

        // ゲストモード AccountApp/(モデル);OS-Version;解像度高さx幅;dpi;galapagos-user=guest
        String guestUserAgentString = "AccountApp/"
                + escapeUserAgentString(context, modelName) + " ("
                + escapeUserAgentString(context, Build.MODEL) + ";"
                + Build.VERSION.SDK_INT + ";" + disp + ";" + dm.densityDpi
                + ";galapagos-user=guest)";

        LogUtil.trace(TAG, "Guest UserAgentString :", guestUserAgentString);
        // ゲストモードUA設定
        mStoreWebView.setMGuestUserAgentString(guestUserAgentString);
        mFooterWebView.setMGuestUserAgentString(guestUserAgentString);

        // mFromBrowser is static, so it is reset here for each new activity instance.
        mFromBrowser = false;

        // JavaScriptからの呼びだしを受け取るオブジェクトを設定する。
        initScJsApi();
        initJsFooterManager();

        // WebViewを使ってロードされたコンテンツの状態通知を受け取る。
        mStoreWebView.addPageStateListener(new StoreAppPageListener(this));

        // 遷移先URLを設定する。
        getParamTarget();

        // With no StoreCache extra the session starts over and history is cleared; "on" keeps it
        // for onRestoreInstanceState.
        if (mStoreCache == null || "".equals(mStoreCache)) {
            // 最初からやり直しの場合
            LogUtil.trace(TAG, "onCreate", "clearHistory");
            clearHistory();
        }

        // While this flag is true the back key leaves the activity rather than going back in
        // WebView history.
        mFirstExecuteFlag = true;

        // SDカードの状態監視Receiver登録
        SdCardStateMonitor.registerReceiver(this);

        // レシーバーの登録
        IntentFilter filter = new IntentFilter();
        // Listens for ACTION_USER_PRESENT through StoreWebViewReceiver; onDestroy unregisters it.
        filter.addAction(Intent.ACTION_USER_PRESENT);
        mKeyguardReceiver = new StoreWebViewReceiver(this);
        registerReceiver(mKeyguardReceiver, filter);

        // Hardware acceleration is requested only on API level 11 or later.
        if (Build.VERSION.SDK_INT >= VERSION_HONEYCOMB) {
            getWindow().setFlags(HARDWARE_ACCELERATED_FOR_HC,
                    HARDWARE_ACCELERATED_FOR_HC);
        }

        // The broadcast is sent only when AppInfo.getMaxLevel() returns 2.
        if (AppInfo.getMaxLevel() == 2) {
            LogUtil.trace(TAG, "onCreate", "sendBroadcast SetTimeSpecial");
            Intent intent = new Intent("jp.co.welrirel.ntp.SetTimeSpecial");
            context.sendBroadcast(intent);
        }
    }

    /**
     * 「デスクトップ」の押下.
     */
    public void onDeskClick() {
        // 読み込み中は止める
        mStoreWebView.stopLoading();
    	// Pairs passed to DeskApp; RegistDialog appears twice and the later "off" overwrites "".
    	String[][] keys = new String[][] { { "Initial", "" }, {"StoreCache", ON},
                						{"RegistDialog", ""},{"RegistDialog","off"}};
        // The DESK kind starts DeskApp without finishing this activity.
        effectDepartureActivity(DESK, keys);
    }

    /**
     * Activityの破棄時に呼ばれる処理 ダイアログが表示されている場合は閉じ、サービスへの接続が残っている場合は解除する。
     */
    @Override
    protected void onDestroy() {
        LogUtil.debug(TAG,"onDestroy");
        // mStoreAppLive false marks that the activity is gone, which onNewIntent and onResume
        // read.
        super.onDestroy();
        mStoreAppLive = false;
        // SDカードの状態監視Receiver解除
        SdCardStateMonitor.unregisterReceiver(this);
        // SDカードダイアログを閉じる。
        SdCardStateMonitor.dismissDialog();

        // サンプルダウンロードのダイアログ
        if (alertDialog != null) {
            // Each dialog is dismissed and nulled only if it is showing; a built but hidden dialog
            // keeps its reference.
            if (alertDialog.isShowing()) {
                alertDialog.dismiss();
                alertDialog = null;
            }
        }
        // ログインエラーダイアログ
        if (mLoginErrorDialog != null) {
            if (mLoginErrorDialog.isShowing()) {
                mLoginErrorDialog.dismiss();
                mLoginErrorDialog = null;
            }
        }
        // bind/unbindタイムアウトダイアログ
        if (mTimeOutDialog != null) {
            if (mTimeOutDialog.isShowing()) {
                mTimeOutDialog.dismiss();
                mTimeOutDialog = null;
            }
        }
        // SSLエラーダイアログ
        if (mSSLErrorDialog != null) {
            if (mSSLErrorDialog.isShowing()) {
                mSSLErrorDialog.dismiss();
                mSSLErrorDialog = null;
            }
        }

        // ログイン促進Dialog
        if (mLoginNotifyDialog != null) {
            if (mLoginNotifyDialog.isShowing()) {
                mLoginNotifyDialog.dismiss();
                mLoginNotifyDialog = null;
            }
        }

        // メニュー注意書きダイアログ
        if (mMenuNoteDialog != null) {
            if (mMenuNoteDialog.isShowing()) {
                mMenuNoteDialog.dismiss();
                mMenuNoteDialog = null;
            }
        }

        // ストア非対応機種ダイアログ
        if (mNotSpecifiedTerminationDialog != null) {
            if (mNotSpecifiedTerminationDialog.isShowing()) {
                mNotSpecifiedTerminationDialog.dismiss();
                mNotSpecifiedTerminationDialog = null;
            }
        }

        // ダイアログ表示制御フラグをfalseに戻す(すべてのダイアログを閉じたため)
        dialogOpened = false;

        // サービスへの接続が残っていれば解除する
        if (mIsDownloadServiceConnected || mIsLoginServiceConnected) {
            LogUtil.debug(TAG, "onDestroy",
                    "when not MTD transition, deal with ServiceConnectionLeakedException");
            if (downloadapi != null) {
                if (mIsDownloadServiceConnected) {
                    // Unlike onStop, the sample download dialog is not dismissed here, since it
                    // was already handled above.
                    downloadapi.unbind(); // ここではonstop時のように「.dismiss」処理はしない
                    mIsDownloadServiceConnected = false;
                }
            }
            if (loginapi != null) {
                if (mIsLoginServiceConnected) {
                    loginapi.unbindLoginService();
                    mIsLoginServiceConnected = false;
                }
            }
        }
        
        // Unregistered only if onCreate got as far as registering it.
        if (mKeyguardReceiver != null) {
            unregisterReceiver(mKeyguardReceiver);
        }
    }

    /**
     * メニュー・検索の動作を無効化.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the first menu press and a search long press at repeat count 1 so the default
        // handling never runs; the menu itself is opened in onKeyUp.
        if ((keyCode == KeyEvent.KEYCODE_MENU && !event.isCanceled()
                && event.getRepeatCount() == 0) ||
                (keyCode == KeyEvent.KEYCODE_SEARCH && !event.isCanceled()
                && event.getRepeatCount() == 1 && event.isLongPress())) {
        	return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * メニューの動作をここに集約.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Key handling here only applies when the app targets Eclair or later; otherwise keys fall
        // through to the default.
        if (getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.ECLAIR) {
            if (keyCode == KeyEvent.KEYCODE_MENU) {
                // The custom option menu replaces the system one.
                showOptionMenu();
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_BACK && event.isTracking()
                    && !event.isCanceled() && event.getRepeatCount() == 0) {

                // On first execution, or with no history, back stops loading and leaves through
                // the BACK path, which finishes the activity.
                if (mFirstExecuteFlag || !(mStoreWebView.canGoBack())) {
                    mStoreWebView.stopLoading();
                    effectDepartureActivity(BACK, null);
                } else {
                    // Otherwise back steps the main WebView one page back and the activity stays.
                    mStoreWebView.goBack();
                }
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_SEARCH && event.isTracking()
                    && !event.isCanceled() && event.getRepeatCount() == 0) {

                // Search stops the current load and opens storeConfig.searchPagePath, which
                // onResume sets up.
                LogUtil.trace(TAG, "KeyEvent.KEYCODE_SEARCH");

                // 読み込み中なら止める。
                mStoreWebView.stopLoading();

                // ボタン表示切り替え
                this.showReloadOrStopButton(false);

                // 読み込み
                loadMainUrl(storeConfig.searchPagePath);
                return true;
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * 新しいIntentを受け取った時にコールされる.遷移先URLを解析する.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        LogUtil.debug(TAG, "onNewIntent");
        // mNewIntent tells onStart not to re-read the Intent and tells onResume to load a page
        // again; onPause clears it.
        mNewIntent = true;
        setIntent(intent);
        // The new Intent is set first so getParamTarget reads the new extras.
        getParamTarget();
        if (mStoreCache == null || "".equals(mStoreCache)) {
            // History is cleared only when the activity had already been paused or stopped, since
            // mStoreAppLive becomes true in onPause and onStop.
            if (mStoreAppLive == true) {
                clearHistory();
                mFirstExecuteFlag = true;
            }
        }
        super.onNewIntent(intent);
    }

    /**
     * Activityがバックグラウンドに遷移する際に呼ばれる処理 WebViewのタイマーを停止する
     */
    @Override
    protected void onPause() {
        LogUtil.debug(TAG,"onPause");
        // 生存フラグはtrueに
        mStoreAppLive = true;
        // Resetting here means a later resume without a new Intent does not reload the page.
        mNewIntent = false;
        // Pauses WebView timers, which onResume resumes.
        mStoreWebView.pauseTimers();
        super.onPause();
    }

    /**
     * 「再読み込み」の押下.mStoreWebView.reload()
     */
    public void onReloadClick() {
        // The current URL is stored as the previous URL before reloading.
        mStoreWebView.setPrevUrl(mStoreWebView.getUrl());
        mStoreWebView.reload();
    }

    /**
     * onRestoreInstanceState ローテーションなどのイベントを処理する
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {

        // History is restored only when the StoreCache extra was "on"; otherwise the saved state
        // is ignored and the session starts fresh.
        if (mStoreCache != null && ON.equals(mStoreCache)) {
            restoreHistory(savedInstanceState);
        }

        // スーパークラスを呼び出す
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Activityがフォアグラウンドに遷移する際に呼ばれる処理 最初から表示する場合のみURLを読み込む
     */
    @Override
    protected void onResume() {
        LogUtil.debug(TAG, "onResume", "mStoreCache =", mStoreCache);
        super.onResume();
        // Resumes the timers paused in onPause before any other work.
        mStoreWebView.resumeTimers();
        // SDカードの状態変更チェック
        if (SdCardStateMonitor.isStateChanged()) {
            // SDカードの状態変更表示
            SdCardStateMonitor.showSdcardDialog(this);
        } else {
            // 機種特定
            if (!mIsSpecifiedTermination) {
                // Until the device passes once, each resume checks it again; which check is used
                // depends on AppInfo.getMaxLevel().
                boolean isLoginSupported = false;
                if (AppInfo.getMaxLevel() == 1) {
                    isLoginSupported = BookAppUtil.checkDeviceSpec((Context) this);
                } else {
                    isLoginSupported = BookAppUtil.checkModelInfo((Context) this);
                }
                if (isLoginSupported) {
                    mIsSpecifiedTermination = true;
                } else {
                    // The unsupported device dialog is built once and shown on each failing
                    // resume.
                    if (mNotSpecifiedTerminationDialog == null) {
                        mNotSpecifiedTerminationDialog = new AppDialogBuilder(context).setMessage(ResourceIds.unsupported_device_message)
                        .setTitle(ResourceIds.unsupported_device_title)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setPositiveButton(ResourceIds.ok, new EmptyDialogClickListener(this))
                        .setCancelable(false)
                        .create();

                        mNotSpecifiedTerminationDialog.setOnDismissListener(new TerminationDismissListener(this));
                    }
                    mNotSpecifiedTerminationDialog.show();
                    dialogOpened = true;
                    // Returns before any page loads, so an unsupported device never reaches the
                    // store pages.
                    return;
                }
            }

            // ストアURL情報を読み込む。
            storeConfig = new StoreUrlConfig(this);

            // 最初からやり直しのときだけ読み込む。
            if (!ON.equals(mStoreCache) &&
                    (mStoreAppLive == false || mNewIntent == true)) {
                // The login notice loads the page itself once it closes.
                if (checkFirstBoot()) {
                    return;
                }
                // mUrl is "" when the URL extra was empty, which selects the top page; the error
                // page or an allowed URL is loaded as given.
                if (mUrl == null || "".equals(mUrl)) {
                    // メニュー注意書きダイアログ
                    showMenuNoteDialog();
                    
                    LogUtil.trace(TAG, "onResume", "", storeConfig.topPagePath);
                    // The menu note dialog is requested before loading in both branches, so it
                    // appears over the loading page.
                    loadMainUrl(storeConfig.topPagePath);

                } else {
                    // メニュー注意書きダイアログ
                    showMenuNoteDialog();
                    
                    LogUtil.trace(TAG, "onResume", "mUrl =", mUrl);
                    loadMainUrl(mUrl);
                }
            }
        }
    }

    /**
     * 現在表示画面保持のための処理
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // 保存ページをとる
        WebBackForwardList curList = mStoreWebView.saveState(outState);

        // サムネイル保存用のフォルダ
        File directory = getDir(THUMBNAILS, MODE_PRIVATE);

        if (curList != null) {
            // ここでサムネイルも保存する
            File file;
    		try {
    			file = new File(directory, STORE_PICTURE_NAME);
    		} catch (NullPointerException e) {
    			LogUtil.error(TAG, e, "file name is null.");
    			return;
    		}
            // 画像を保存できたらパスを保持する
            if (mStoreWebView.savePicture(outState, file)) {
                outState.putString(CURRPICTURE, file.getPath());
            }
        }

        // スーパーをコール
        super.onSaveInstanceState(outState);

    }

    /**
     * Activityが可視状態に遷移する際に呼ばれる処理 サービスへの接続を行う
     */
    @Override
    protected void onStart() {
        LogUtil.debug(TAG, "onStart", "mStoreCache =", mStoreCache);
        // Cleared first so dialogs requested from here on are shown at once rather than deferred.
        mIsDoingStop = false;
        // サービスに接続し、タイムアウトを監視する
        if (!mIsLoginServiceConnected) {
            // Binding and the timeout message go together: the message is queued for 10 seconds
            // later, since BIND_TIMEOUT_TIME is in milliseconds.
            loginapi.bindLoginService();
            mHandler.sendEmptyMessageDelayed(LOGIN_BIND_TIMEOUT_MSG, BIND_TIMEOUT_TIME);
        } else {
            LogUtil.trace(TAG, "loginapi service is already connected");
        }

        // The download service follows the same pattern with its own timeout message.
        if (!mIsDownloadServiceConnected) {
            downloadapi.bind();
            mHandler.sendEmptyMessageDelayed(DOWNLOAD_BIND_TIMEOUT_MSG, BIND_TIMEOUT_TIME);
        } else {
            LogUtil.trace(TAG, "download service is already connected");
        }
        // サービス終了処理はonStop時にも行う。

        // onStop時にダイアログ表示ができずに待っていたものがあれば表示する
        if (mHasDialogToShow) {
            LogUtil.debug(TAG, "onStart -----> showDialog :", mDialogType);
            // A pending dialog is shown once; both download types share alertDialog and a null
            // dialog object is skipped.
            dialogOpened = true;

            if (DIALOG_TYPE_DL_ST.equals(mDialogType)
                    || DIALOG_TYPE_DL_ERR.equals(mDialogType)) {
                if (alertDialog != null) {
                    alertDialog.show();
                }
            } else if (DIALOG_TYPE_SSL.equals(mDialogType)) {
                if (mSSLErrorDialog != null) {
                    mSSLErrorDialog.show();
                }
            } else if (DIALOG_TYPE_LOGIN.equals(mDialogType)) {
                if (mLoginErrorDialog != null) {
                    mLoginErrorDialog.show();
                }
            } else if (DIALOG_TYPE_BIND.equals(mDialogType)) {
                if (mTimeOutDialog != null) {
                    mTimeOutDialog.show();
                }
            } else if (DIALOG_TYPE_MENU_NOTE.equals(mDialogType)) {
                if (mMenuNoteDialog != null) {
                    mMenuNoteDialog.show();
                }
            }
        }

        // フラグ類初期化
        mDialogType = "";
        mHasDialogToShow = false;

        // onNewIntentで取得済みでなければIntentのパラメータを取得する
        if (!mNewIntent) {
            getParamTarget();
        }
        super.onStart();
    }

    /**
     * Activityが不可視状態に遷移する際に呼ばれる処理。 サービスへの接続を解除する。
     */
    @Override
    protected void onStop() {
        LogUtil.debug(TAG,"onStop");
        super.onStop();
        // mStoreAppLive is set true here as in onPause, so onNewIntent will clear history on a
        // later start-over Intent.
        mIsFromData = false;
        // 生存フラグはtrueに
        mStoreAppLive = true;

        try {
            // From here until the next onStart, dialog requests are parked instead of shown.
            mIsDoingStop = true;
            // Any earlier pending dialog is dropped; only requests made during this stop survive
            // to onStart.
            mHasDialogToShow = false;

            if (downloadapi != null) {
                if (mIsDownloadServiceConnected) {
                    // sampleDownloadのダイアログ
                    if (dialogOpened && alertDialog != null) {
                        alertDialog.dismiss();
                    }
                    downloadapi.unbind();
                    // The connected flags are cleared after unbinding so onStart binds again and
                    // onDestroy does not unbind twice.
                    mIsDownloadServiceConnected = false;
                }
            }

            if (loginapi != null) {
                if (mIsLoginServiceConnected) {
                    loginapi.unbindLoginService();
                    mIsLoginServiceConnected = false;
                }
            }
        } catch (Exception e) {
            // Any exception from unbinding is logged and the stop continues.
            LogUtil.error(TAG, e, "unbindService method failed.");
        }

    }

    /**
     * 「中止」の押下.mStoreWebView.stopLoading()
     */
    public void onStopClick() {
        // Shows a short toast, then stops both the main and footer WebViews.
        Toast.makeText(this, ResourceIds.loading_stopped, Toast.LENGTH_SHORT).show();
        mStoreWebView.stopLoading();
        mFooterWebView.stopLoading();
    }

    /**
     * Helper method to restore the history and current picture.
     */
    public void restoreHistory(Bundle outState) {
        // 履歴を復元する。
        WebBackForwardList list = mStoreWebView.restoreState(outState);
        // 保存した画像を復元する。
        if (list != null && outState.containsKey(CURRPICTURE)) {
            // The saved picture file is deleted right after it is restored, so each saved picture
            // is restored at most once.
            File file = new File(outState.getString(CURRPICTURE));
            mStoreWebView.restorePicture(outState, file);
            try {
                file.delete();
            } catch (SecurityException e) {
                LogUtil.error(TAG, e, "Security Exception.");
            }
        }

    }
}
