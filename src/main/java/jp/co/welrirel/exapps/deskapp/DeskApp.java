/*
 * Home-screen activity that shows the desk as a DeskGLView, turns taps into launches of the
 * viewer, bookshelf, tools and store browser, and runs a chain of startup dialogs. onCreate may
 * hand off to MoveIdWaitAnim, UpdateDB or the default-home setter and then finish; the flags
 * recorded for those hand-offs make most later lifecycle callbacks skip their work. On a return to
 * home, onResume calls runAfterCreate, which runs the device check, then the attention, backup and
 * login dialogs in turn. initData restores the shelf index and clickability that onPause saved.
 * Data changes are kept as bit flags in mIsDataChanged, and mIsAllDisable swallows all key and
 * touch input during transitions.
 */
package jp.co.welrirel.exapps.deskapp;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.sqlite.SQLiteFullException;
import android.graphics.PixelFormat;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;

import java.io.FileDescriptor;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import jp.co.welrirel.bsfw.cmc.content.ContentInfo2;
import jp.co.welrirel.bsfw.cmc.content.ContentManager;
import jp.co.welrirel.bsfw.secure.SecureStorage;
import jp.co.welrirel.bsfw.server.ActivationServer;
import jp.co.welrirel.bsfw.serversync.timer.PeriodicalTimerExpiredReceiver;
import jp.co.welrirel.bsfw.setting.bookview.BookViewSetting;
import jp.co.welrirel.bsfw.utils.ExternalStorage;
import jp.co.welrirel.exapps.cloudshelf.CloudShelfActivity;
import jp.co.welrirel.exapps.deskapp.app.DeskGLView;
import jp.co.welrirel.exapps.deskapp.app.bookdetail.BookDetailView;
import jp.co.welrirel.exapps.deskapp.app.data.DataItem;
import jp.co.welrirel.exapps.deskapp.layout.DeskUtil;
import jp.co.welrirel.exapps.deskapp.layout.ScreenLayout;
import jp.co.welrirel.exapps.tools.RestrictCommunication;
import jp.co.welrirel.exapps.updatedb.UpdateDB;
import jp.co.welrirel.uiparts.dialog.CustomProgressDialog;
import jp.co.welrirel.uiparts.dialog.DialogBuilder;
import jp.co.welrirel.util.AnimIds;
import jp.co.welrirel.util.AppInfo;
import jp.co.welrirel.util.BookAppUtil;
import jp.co.welrirel.util.LayoutIds;
import jp.co.welrirel.util.ResourceIds;
import jp.co.welrirel.util.StyleIds;
import jp.co.welrirel.util.ViewIds;
import jp.co.welrirel.util.log.LogUtil;
import jp.co.welrirel.xmdf.xmdfng.util.DialogUtils;

public final class DeskApp extends Activity {
    /**
     * onCreate broadcasts this action once, with no extras; it is public so a receiver elsewhere
     * can register for the same string.
     */
    public static final String ACTION_FOR_WIDGET_OBSERVER = "jp.co.welrirel.exapps.action.ACTION_FOR_WIDGET_OBSERVER";
    /**
     * Static, so this dialog and the two flags below are shared by every DeskApp instance and
     * outlive a single one. onDestroy nulls the dialog, and resetSdCardStateChanged clears
     * mIsSdCardStateChanged. In this class mIsEjected is only read, in isUnmounting.
     */
    static AlertDialog mSdCardStateChangeDialog = null;
    static boolean mIsEjected = false;
    static boolean mIsSdCardStateChanged = false;

    // ログ用タグ
    private static final String TAG = "DeskApp";
    private static final String URL_HTTP = "http://";
    private static final String URL_STORE_TOP = "/web/top";
    private static final String URL_STORE = "/common/web/static/activate.html";
    // パッケージ名
    private static final String ACTIVITY_OF_DEFAULT_HOME = "jp.co.welrirel.apps.defaulthomesettingapp.DefaultHomeSettingApp";
    private static final String PACKAGE_OF_DEFAULT_HOME = "jp.co.welrirel.apps.defaulthomesettingapp";
    /**
     * checkHomePreActivities compares the preferred HOME component with this name, and
     * isTopActivity checks the top task against it, so it must keep matching this class's full
     * name.
     */
    private static final String ACTIVITY_OF_THIS = "jp.co.welrirel.exapps.deskapp.DeskApp";
    // 起動先に渡すデータ
    private static final String TARGET_NAME_CONTENT_ID = "ContentID";
    private static final String MODE = "Mode";
    private static final String BOOK_SHELF_MODE = "TitleList";
    private static final String INITIAL = "Initial";
    private static final String ID = "ID";
    private static final String MARKER_ID = "MarkerID";
    private static final String FROM_SWITCH_APP = "FromSwitchApp";
    private static final String TARGET_NAME_URL = "URL";
    private static final String STORE_CACHE = "StoreCache";
    
    private static final String SHELF_NAME_NOTREAD_RECOMMEND = "NotRead_Recommend";
    
    /**
     * Values compared with the RegistDialog extra. "off" suppresses the login notice in
     * checkFirstBoot. "on" makes onNewIntent mark a return to home and hold off data loading.
     */
    private static final String REGIST_DIALOG_ON = "on";
    private static final String REGIST_DIALOG_OFF = "off";

    // 起動先の種別
    private static final int TSUTAYA = 0;
    private static final int BOOK_SHELF = 1;
    private static final int TOOLS = 2;
    private static final int AQUOS = -1;
    private static final int ANDROID = 3;
    private static final int SERVER = 4;
    private static final int VIEWER = 5;
    private static final int HOME = 6;
    
    // 本棚のモード
    private static final int BOOKSHELF_MODE_CLOUD = 0;
    private static final int BOOKSHELF_MODE_API_TEST = 1;
    private static final int BOOKSHELF_MODE_CLASSIC = 2;

    // BookShelfMode Preferrence
    public static final String SHELFMODE_PREFERRENCE_NAME ="shelfmode";
    public static final String SHELFMODE_PREFERRENCE_KEY = "bookshelforiginal";
    
    // 定数
    // データ変更フラグ
    private static final int RECENT_CHANGED = 16;
    private static final int ALLSHELF_CHANGED = 1048576;
    private static final int BOOK_DOWNLOADED = 65536;
    private static final int PERIODICAL_CHANGED = 256;
    private static final int MY_FAVORITE_CHANGED = 1;
    private static final int RECOMMEND_CHANGED = 4096;
    // 表示場面フラグ
    public boolean mBookDetailIsShow = false;
    public boolean mOptionMenuIsShow = false;
    // Preference のファイル名とキー
    public static final String PREF_FILE_NAME = "DeskApp";
    /**
     * The stored key strings are spelled "fisrt". Correcting the spelling would make existing
     * installs read the default value (true) again and repeat first-run behaviour.
     */
    public static final String PREF_FILE_PROPERTY_FIRST_RUN = "fisrtRun";
    public static final String PREF_FILE_PROPERTY_FIRST_SHOW_DIALOG = "fisrtShowDialog"; 
    public static final String PREF_FILE_PROPERTY_SHOW_ATTENTION_DIALOG = "showAttentionDialog";
    public static final String PREF_FILE_PROPERTY_FIRST_BOOT_CHECK = "firstBootCheck";
    /**
     * onPause writes these four keys and initData reads back the tab-shown flag and tap id. The
     * target position is stored as one float per index, under targetPosition0, targetPosition1 and
     * so on.
     */
    private static final String PREF_FILE_PROPERTY_IS_DESK_TAB_SHOWN = "isDeskTabShown";
    private static final String PREF_FILE_PROPERTY_OPEN_TAP_ID = "openTapId";
    private static final String PREF_FILE_PROPERTY_ITEM_PARENT_ID = "itemParentId";
    private static final String PREF_FILE_PROPERTY_TARGET_POSITION = "targetPosition";
    // 广告菜单显示标记
    private boolean mNeedShowAd = true;
    // 书架数据是否改变
    private boolean mIsChanged;
    private FileDescriptor mPreLocalWallPaperPath = null;
    // 画面描画用のレンダラー
    DeskGLView mRenderView = null;
    // 记录离开Desktop时间
    private long mPreviousTime;
    // 广告菜单
    public AdMenu mAdMenu = null;
    // 判断书架是否完成初始化
    boolean mIsCreateOver;
    // データ読み込みを行ってよいかどうか
    boolean mIsTimeToLoadData;
    // ログインしたかどうか
    boolean mIsLoginNow;
    // 是否用次回不显示开关
    CheckBox mIsNextHideLoginCheckBox;
    private final Handler mHandler = new Handler();
    // 記錄是不是在activity管理堆積中
    private boolean mIsInActivityStack = true;
    // 暂停状态
    private boolean mPause;
    private boolean mIsHasSwitchAppFlg = false;
    // データ変更フラグの組み合わせ
    int mIsDataChanged = 0;
    // 看書設定(是否秘密模式)
    private boolean mIsSecret;
    
    private boolean mStartAppFlg = false;
    public boolean mIsOpenViewer = false;
    /**
     * While mIsAllDisable is true, dispatchKeyEvent and dispatchTouchEvent consume every event.
     * Any path that sets it must clear it again, through setAllDisable, closeDialog, initData or
     * the branches that assign false, or the desk stays unresponsive.
     */
    boolean mIsAllDisable = false;
    BookDetailView mBookDetalView = null;
    // 置换所有数据
    public boolean mReplaceAlldata = false;

    /**
     * Several methods reassign mPrefs, all on the DeskApp preference file: onPause and initData
     * open it with MODE_WORLD_READABLE, the others with MODE_PRIVATE.
     */
    SharedPreferences mPrefs;
    private SharedPreferences mPrefsFirstBoot;
    private TelephonyManager mTelephonyManager;
    // 记录是否从其它app回来
    private boolean mIsBackToHome = false;
    
    //正在检查“数据检查”对话框
    AlertDialog mCheckingDialog = null;
    //未特定终端错误对话框
    AlertDialog mNotSpecifiedTerminationDialog = null;
    //无法处理SD卡时的对话框
    AlertDialog mUnableHandleSdcardDialog = null;
    //表示消息对话框
    AlertDialog mAttentionDialog = null;
    private AlertDialog mDialog = null;
    //等待对话框
    private ProgressDialog mProgressDialog = null;
    //AquosLogin对话框
    AlertDialog mAquosLoginNotifyDialog = null;
    //登录确认对话框
    AlertDialog mLoginNotifyDialog = null;
    //BackUPNG对话框
    AlertDialog mBackUpNgDialog = null;
    // 判断是否有重写onNewIntent
    private boolean mIsNewIntent = false;
    // 判断是否书架有改变
    private boolean mIsAllDataChanged = false;
    // 判断是否已经跳转其它程序进来
    private boolean mIsNextIntent = false;
    //机种确认完成标记
    private boolean mIsSpecifiedTermination = false;
    /**
     * mDefaultSettingFlg is true from the launch of the default-home setter until the next
     * checkToDefaultSetting call that does not redirect. finish() has already been called by then,
     * so the callers stop their own work when it is set.
     */
    boolean mDefaultSettingFlg = false;
    //检测是不是第一次启动
    final void checkFirstBoot() {
        // Last step of the startup chain. The login notice is due unless the RegistDialog extra is
        // "off" or BookAppUtil.shouldShowLogin returns false. If it is due while the SD-card
        // dialog or the progress dialog is showing, nothing happens and mIsTimeToLoadData keeps
        // its value; only the no-notice branch sets it to true.
        String regDialog = getIntent().getStringExtra(MTD_PARAM_REGIST_DIALOG);
        if ( ! REGIST_DIALOG_OFF.equals(regDialog) &&
                BookAppUtil.shouldShowLogin(this)) {
            if (!isSdcardDialogShowing()
                    && (mProgressDialog == null || !mProgressDialog.isShowing())) {
                showLoginNotifyDialog();
            }
        } else {
            mIsTimeToLoadData = true;
        }
    }
    
    /**
     * When AppInfo.getMaxLevel() is 1, isCheckShowAttention is set, and the attention dialog then
     * appears while the showAttentionDialog preference is true (default true). Otherwise the chain
     * moves straight on to the backup check, with checkFirstBoot enabled.
     */
    private void checkShowAttention(){
    	if (AppInfo.getMaxLevel() == 1) {
    		isCheckShowAttention = true;
    	}
        mPrefs = getSharedPreferences(PREF_FILE_NAME, MODE_PRIVATE);
        boolean isShow = mPrefs.getBoolean(PREF_FILE_PROPERTY_SHOW_ATTENTION_DIALOG, true);
    	if(isCheckShowAttention && isShow){
    		// PeriodicalTimerExpiredReceiver.onBootCompleted is called each time the attention
    		// dialog is due, before the dialog is shown.
    		PeriodicalTimerExpiredReceiver.onBootCompleted(this);
    		// The dialog is built once and reused on later calls. It is not cancelable, so its OK
    		// listener and its dismiss listener are the only ways out of it.
    		if (mAttentionDialog == null) {
    			mAttentionDialog = new DialogBuilder(this)
    				.setMessage(ResourceIds.MSG_ATTENTION)
    				.setTitle(ResourceIds.TITLE_ATTENTION)
    				.setIcon(android.R.drawable.ic_dialog_alert)
    				.setPositiveButton(ResourceIds.BTN_OK,
    						new HideAttentionListener(this))
    				.setCancelable(false)
    				.create();
    			mAttentionDialog.setOnDismissListener(new AttentionDialogDismissListener(this));
    		}
    		mAttentionDialog.show();
    	}
    	else{
    		showBackUpNgDialogWithCheckFirstBoot(true);
    	}
    }
    
    /**
     * This field is set only in checkShowAttention, and once true it stays true for the instance.
     */
    private boolean isCheckShowAttention = false;
    //检测是否需要跳转至默认对话框
    private void checkToDefaultSetting(Intent intent) {

    	// デバイスにデフォルトホーム設定アプリが入っている
    	if (AppInfo.getMaxLevel() == 2 &&
    			checkAppInstalled(PACKAGE_OF_DEFAULT_HOME)) {
    		// This block runs only at level 2 with the default-home setter installed. On the first
    		// run (the fisrtRun preference, which is cleared at once) or whenever no preferred
    		// HOME activity exists, the incoming intent is copied, pointed at the setter and
    		// launched. The desk then finishes, and mDefaultSettingFlg is left true so callers can
    		// stop.
    		mPrefs = getSharedPreferences(PREF_FILE_NAME, MODE_PRIVATE);
        	boolean isFisrtRun = mPrefs.getBoolean(
        			PREF_FILE_PROPERTY_FIRST_RUN, true);
        	
    		boolean startDefaultSettingActivity = false;
    		// 初回起動の場合
    		if (isFisrtRun) {
    			startDefaultSettingActivity = true;
    			SharedPreferences.Editor editor = mPrefs.edit();
    			editor.putBoolean(PREF_FILE_PROPERTY_FIRST_RUN, false);
    			editor.commit();
    		} 
    		// 没有默认Activity时跳转
    		else if (getHomePreActivities() == null ) {
    			startDefaultSettingActivity = true;
    		}
    	
        	if (startDefaultSettingActivity) {
	    		Intent defHomeIntent = new Intent(intent);
	    		defHomeIntent.setComponent(new ComponentName(
	    				PACKAGE_OF_DEFAULT_HOME,
	    				ACTIVITY_OF_DEFAULT_HOME));
	    		startActivity(defHomeIntent);
	    		mDefaultSettingFlg = true;
	    		LogUtil.debug(TAG, "mDefaultSettingFlg = " + mDefaultSettingFlg);
	    		finish();
	    		return;
        	} 
    	}

		// The view_wrapper preferences hold a contentsId. If it is still non-empty after the
		// clearing rules below, the desk reopens the viewer on that content.
		SharedPreferences prefs
            = getSharedPreferences(
                "view_wrapper",
                MODE_PRIVATE);
		// A "next" extra is used only if it resolves to an exported activity that requires no
		// permission. Its read and write URI-grant flags are then stripped before launch, so the
		// forwarded intent cannot pass on URI access.
		Intent next = intent.getParcelableExtra("next");
		if (next != null && !isLaunchableNextIntent(next)) {
			LogUtil.debug(TAG, "next intent is not launchable");
			next = null;
		}
		if (next != null) {
			next.setFlags(next.getFlags()
					& ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
							| Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
            // runAfterCreate sets fisrtShowDialog to false only after the device check passes.
            // Until then a valid next intent is dropped without any launch.
            mPrefs = getSharedPreferences(PREF_FILE_NAME, MODE_PRIVATE);
            boolean isFirst = mPrefs.getBoolean(
            		PREF_FILE_PROPERTY_FIRST_SHOW_DIALOG, true);
            // 没有表示过对话框时无法跳转
            if (!isFirst) {
            	mIsNextIntent = true;
            	jumpToOtherActivity = true;
	            startActivity(next);
		        SharedPreferences.Editor editor = prefs.edit();
		        // After launching the next activity, the saved contentsId is cleared, so a later
		        // return does not also reopen the viewer.
		        editor.putString("contentsId", "");
		        editor.commit();
            }
		} else {
        	// ビューアを閉じて戻ってきたかどうか
        	boolean isCloseViewer = intent.getBooleanExtra("CloseViewerFlag", false);
        	// The saved content id is cleared when CloseViewerFlag shows the viewer was just
        	// closed and the intent was not relaunched from recent apps. A relaunch from history
        	// keeps the id, so the viewer is reopened.
        	int flags = intent.getFlags();
        	// 履歴からの起動でなければ、保存したコンテンツIDを消します
        	if (isCloseViewer && ((flags & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY)) == 0) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("contentsId", "");
                editor.commit();
            }
        	
			// 如果是HOME键回来
			final Set<String> categories = intent.getCategories();
			// A HOME-category intent also clears the id, so the home key lands on the desk rather
			// than back in the viewer.
			if (categories != null && categories.contains(Intent.CATEGORY_HOME)) {
				SharedPreferences.Editor editor = prefs.edit();
		        editor.putString("contentsId", "");
		        editor.commit();
			}
			
			String contentId = prefs.getString("contentsId", "");
			if (!"".equals(contentId)) {
				mIsNextIntent = true;
				jumpToOtherActivity = true;
	    		// The extras are the same set that openViewer builds: the content id plus empty
	    		// MarkerID, Initial, gotoDesk, ShelfName and RegistDialog.
	    		String[][] target = new String[][]{{TARGET_NAME_CONTENT_ID, String.valueOf(contentId)},
	    				{MARKER_ID, ""},
	    				{INITIAL, ""},
	    				{GOTO_DESK, ""},
	    				{MTD_PARAM_SHELF_NAME, ""},
	    				{MTD_PARAM_REGIST_DIALOG, ""}
	    			};
	    		startActivity(createIntent(VIEWER, target));
			}
        }
        // onCreate resets regSdcardFlg, so SdCardCheckTask runs once per created instance and not
        // on every new intent or restart.
        if ( ! regSdcardFlg) {
        	new SdCardCheckTask(this).execute((java.lang.Void[]) null);
    		// 外部記憶装置の確認は一度だけ行います
        	regSdcardFlg = true;
        }
        mDefaultSettingFlg = false;
	}
    /**
     * 他アプリからも起動可能な Activity かどうかを判定します
     */
    private boolean isLaunchableNextIntent(Intent next) {
        // resolveActivityInfo returns null when nothing matches, and that case counts as not
        // launchable.
        ActivityInfo info = next.resolveActivityInfo(getPackageManager(), 0);
        return info != null && info.exported && info.permission == null;
    }

    // 記錄是不是第一次到Resum過程
    private boolean mIsOnStart = false;
    // 记录是否经过了onNewIntent
    private boolean mIsOnNewIntent = false;
    
    public Handler getHandler(){
        return mHandler;
    }
    //跳转至其它Activity
    private boolean jumpToOtherActivity = false;
    //已经设置了ContentView（程序第一次运行时为false）
    private boolean alreadySetContentView = false;
    //设置当前本棚モード为クラウド模式
    private int mWhichBookShelf = BOOKSHELF_MODE_CLOUD;
    
    // ////////////////////////////////////
    // Activity Override Method
    // ////////////////////////////////////
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.debug(TAG, "onCreate");
        
        ExternalStorage.setContext(getApplicationContext());
        
        try {
            // A failure to register the backup is logged, and startup continues.
            ContentManager.registerBackup(this, "39199");
        } catch (Exception e) {
            LogUtil.error(TAG, e.getMessage());
        }
        //初回起動の確認
        if (AppInfo.getMaxLevel() == 2) {
            // At level 2, until the firstBootCheck preference is cleared, startup is handed to
            // MoveIdWaitAnim in a new task and this instance finishes. Once
            // MoveIdWaitAnim.isFinished() is true on that path, the preference is cleared and this
            // hand-off is not taken again.
            mPrefsFirstBoot = getSharedPreferences(PREF_FILE_NAME, MODE_PRIVATE);
            boolean mPrefsFirstBootCheck = mPrefsFirstBoot.getBoolean(
                    PREF_FILE_PROPERTY_FIRST_BOOT_CHECK, true);
            LogUtil.trace(TAG, "mPrefsFirstBoot = " + mPrefsFirstBootCheck);
            LogUtil.trace(TAG, "FirstBootAnim.isAlreadyStartDesk() = " + MoveIdWaitAnim.isFinished());
            if (mPrefsFirstBootCheck && ! MoveIdWaitAnim.isFinished()) {
            	LogUtil.trace(TAG, "start ForMoveIdProcess.");
            	// mIsMoveIdWaitAnim makes onStart, onResume, onPause, onStop, onNewIntent and
            	// onRestart return early, and makes onDestroy skip cleanup, because nothing below
            	// has been initialized.
            	mIsMoveIdWaitAnim = true;
            	Intent intent = new Intent(this, MoveIdWaitAnim.class); 
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
                startActivity(intent);
                finish();
                return;
            } else {
				SharedPreferences.Editor editor = mPrefsFirstBoot.edit();
				editor.putBoolean(PREF_FILE_PROPERTY_FIRST_BOOT_CHECK, false);
				editor.commit();
            }
        }
        
        Intent intent = getIntent();
        // BackToBrowser only calls finish(). Initialization below still runs, so the fields are
        // set up even for this short-lived instance.
        if (intent != null && intent.getBooleanExtra("BackToBrowser", false)) {
            finish();
        }
		// The same hand-off pattern is used for a pending scan: UpdateDB runs in a new task and
		// mIsUpdateDB guards the lifecycle. setScanCompleted(true) is reached only when no scan is
		// needed or the scan has completed.
		if (UpdateDB.needsScan() && !UpdateDB.isScanCompleted()) {
			LogUtil.trace(TAG, "start NoMediaProcess.");
        	mIsUpdateDB = true;
        	Intent intentScan = new Intent(this, UpdateDB.class); 
        	intentScan.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
            startActivity(intentScan);
            finish();
            return;
		}
		
		UpdateDB.setScanCompleted(true);
        
        //重置SDカード確認フラグ
        regSdcardFlg = false;
        //デフォルトホーム設定画面へ遷移するかを確認します
        checkToDefaultSetting(getIntent());
        //遷移した場合は初期化を行いません
        if (mDefaultSettingFlg) {
        	return;
        }

        // 画面用閉塞
        mIsAllDisable = true;
        mIsInActivityStack = false;
        // 解放初始化标志
        mIsCreateOver = false;
        mIsNewIntent = true;
        DisplayMetrics dm = new DisplayMetrics();
        Display display = getWindowManager().getDefaultDisplay(); 
        display.getMetrics(dm); 
        // If ScreenLayout.displayWidth is still 0, it is seeded with density × 160; for example, a
        // density of 1.5 gives 240.
        if (ScreenLayout.displayWidth == 0) {
        	ScreenLayout.displayWidth = (int) (dm.density * 160.0F);
        }
        ScreenLayout.applyScreenSize(dm.widthPixels, dm.heightPixels);
        LogUtil.trace(TAG,
        			"Display Size: width="
        		+ dm.widthPixels
        		+ ", height=" 
        		+ dm.heightPixels);
        mRenderView = (DeskGLView) LayoutInflater.from(this)
                .inflate(LayoutIds.DESK, null, true);
        // If checkToDefaultSetting has already launched another activity, attaching the GL view
        // waits until onResume. alreadySetContentView records whether the view has been attached.
        if (!jumpToOtherActivity) {
        	LogUtil.trace(TAG, "setContentView on onCreate()");
            setContentView(mRenderView);
            alreadySetContentView = true;
        }
         getWindow().setBackgroundDrawable(null);

        // 注册Observer
        // 收藏Observer
        mFavoriteDataObserver = new FavoriteObserver(this);
        // 最近Observer
        mRecentDataObserver = new RecentObserver(this);
        // 周刊Observer
        mPeriodicalObserver = new PeriodicalObserver(this);
        // 推薦Observer
        mRecommendObserver = new RecommendObserver(this);
        // 图书下载完成后刷新书架数据
        mBookDownloadObserver = new BookDownloadObserver(this);
        // The observers are only constructed here. onDestroy unregisters each non-null observer
        // from the content resolver.
        mAllShelfChangedObserver = new AllShelfObserver(this);
        // ViewSizeUpdater is posted to the view's queue, so it runs on the UI thread after
        // onCreate returns rather than inline.
        mRenderView.post(new ViewSizeUpdater(this));

        mTelephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

        // 画面遷移時はまだデータを読み込まない
        mIsTimeToLoadData = false;
        // mIsBackToHome makes the first onResume run runAfterCreate, which starts the startup
        // dialog chain.
        mIsBackToHome = true;
        sendBroadcast(new Intent(ACTION_FOR_WIDGET_OBSERVER));
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_USER_PRESENT);
        // This receiver is registered here and unregistered in onDestroy; the two must stay
        // paired.
        mKeyguardReceiver = new DisplayScrollBarReceiver(this);
        registerReceiver(mKeyguardReceiver, intentFilter);
        
        BookViewSetting bookViewSetting = new BookViewSetting(this);
        // mIsSecret is a snapshot of the setting. updateShelfData and initData compare it with a
        // fresh read to detect a change, which triggers a full reload.
        mIsSecret = bookViewSetting.isNotifyOnChange();
		// 判断是否有字库文件
		boolean isProperlyCopied = BookViewSetting.fontFilesReady(getApplicationContext());
		if (!isProperlyCopied)
		{
			isFontCopyError = true;
		}
    }

	/**
	 * アプリケーションの存在チェックです.
	 * @param pPackage パッケージ名.
	 * @return true:存在あり
	 */
	private boolean checkAppInstalled(String pPackage) {
		// Performs a linear scan over all installed packages for an exact package-name match,
		// stopping at the first hit.
		final PackageManager pm = getPackageManager();
		List<PackageInfo> sPackageList = pm.getInstalledPackages(0);
		boolean flg = false;
		int size = sPackageList.size();
		for (int i = 0; i < size; i++) {
			String pkgName = sPackageList.get(i).packageName;

        	if (flg == false && pkgName.equals(pPackage)) {
        		flg = true;
        		break;
        	}
		}
		LogUtil.debug(TAG, "installed flag =" + flg);
		return flg;
	}
    
    /**
     * regSdcardFlg limits the SD check to once per creation. mIsRegSdCard records whether the
     * SD-card receiver is registered, so onDestroy unregisters only what was registered.
     */
    private boolean regSdcardFlg = false; 
    boolean mIsRegSdCard = false;
    /**
     * onResume sends message 0 to this handler from its initialization branch, and onPause removes
     * any pending message 0. A pause therefore cancels initialization that has not run yet.
     */
    private Handler mInitMainViewHandle = new SdCardStateHandler(this);

    // ////////////////////////////////////
    // Broadcast Receiver
    // ////////////////////////////////////
    /**
     * ネットワーク状態の変更を受信します
     */
    private final BroadcastReceiver mBroadcastReceiver = new NetworkStateReceiver(this);
	

    /**
     * Runs when the desk is relaunched while still alive; instances that handed off to another
     * activity ignore it. Otherwise it reruns checkToDefaultSetting on the new intent and stores
     * that intent for later getIntent calls. It also closes DeskUtil dialogs and any open book
     * detail view.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        LogUtil.trace(TAG, "onNewIntent");

	    // mIsOnNewIntent tells onRestart that checkToDefaultSetting has already run for this
	    // return.
	    mIsOnNewIntent = true;
	    
	    if (mIsMoveIdWaitAnim || mIsUpdateDB) {
	        return;
	    }

        if (intent != null) {
        	checkToDefaultSetting(intent);
        	if (mDefaultSettingFlg) {
        		return;
        	}
            // Launcher or home launches, and RegistDialog "on", make the next onResume run the
            // startup chain again. "on" also holds off data loading until the chain lets it
            // through.
            if (isFromHome(intent) 
                    || REGIST_DIALOG_ON.equals(intent.getStringExtra(MTD_PARAM_REGIST_DIALOG))) {
                mIsBackToHome = true;
            }
            if (REGIST_DIALOG_ON.equals(intent.getStringExtra(MTD_PARAM_REGIST_DIALOG))) {
                mIsTimeToLoadData = false;
            }
            // ブラウザへ戻る指定があれば終了します
            if (intent.getBooleanExtra("BackToBrowser", false)) {
                finish();
            }
        }
        setIntent(intent);
        cancelDialog();
        mRenderView.startShelfAnimation();
        mIsNewIntent = true;
        // 如果书籍详细页面是打开的,先关闭
        if (mBookDetalView != null) {
            removeBookDetalView();
            mRenderView.requestRender();
            mBookDetalView = null;
            mBookDetailIsShow = false;
        }
    }
    
    private boolean isFromHome(Intent intent) {
    	// Category が LAUNCHER または HOME の場合
        return intent.hasCategory(Intent.CATEGORY_LAUNCHER)
        	|| intent.hasCategory(Intent.CATEGORY_HOME);
    }
    
    /**
     * Looks only at the top activity of the first running task and checks whether its short class
     * name contains "Launcher". Any exception, such as an empty list or a null component, gives
     * false.
     */
    private boolean isBackToHome() {
    	boolean launcherOnTop = false;
    	ActivityManager amgr = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
		try {
			List<ActivityManager.RunningTaskInfo> tasks = amgr.getRunningTasks(1);
			ActivityManager.RunningTaskInfo task = tasks.get(0);
			ComponentName cmp = task.topActivity;
			String name = cmp.getShortClassName();
			if (name != null && name.contains("Launcher")) {
				launcherOnTop = true;
			}
		} catch (Exception e) {
		}
        return launcherOnTop;
    }

    /**
     * While input is disabled, key events are consumed here and never reach onKeyDown or onKeyUp.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (mIsAllDisable) {
            return true;
        } else {
            return super.dispatchKeyEvent(event);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (mIsAllDisable) {
            return true;
        } else {
            return super.dispatchTouchEvent(ev);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        LogUtil.debug(TAG, "onStart!");
        if (mDefaultSettingFlg || mIsMoveIdWaitAnim || mIsUpdateDB) {
            return;
        }

        // 设置是否在Activity管理堆栈中的标志
        mIsInActivityStack = false;
        // mStartAppFlg is reset on each start. onPause hides the scroll bar only while this flag
        // is false.
        mStartAppFlg = false;
    }

    private boolean mIsFirstShow = true;
    private boolean isFontCopyError = false;
    /**
     * The order here matters. The content view is attached before the view is locked and released.
     * The network receiver registered here is unregistered in onPause. mIsNewIntent and mIsOnStart
     * are reset only after the branch that reads them.
     */
    @Override
    public void onResume() {
        super.onResume();
        LogUtil.debug(TAG, "onResume!");
        setVisible(true);
        
        NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE); 
		// The two cancelled ids equal BOOKS_DOWNLOAD_FINISH_ID and MEDIA_DOWNLOAD_FINISH_ID, so
		// returning to the desk removes any notifications posted under those ids.
		nm.cancel(102); 
		nm.cancel(302); 

        if (mDefaultSettingFlg || mIsMoveIdWaitAnim || mIsUpdateDB) {
            return;
        }
        mIsOnStart = true;
        if (mRenderView != null) {
            if (!alreadySetContentView && !jumpToOtherActivity) {
                LogUtil.trace(TAG, "setContentView on onResume()");
                setContentView(mRenderView);
                alreadySetContentView = true;
            }
            mRenderView.locked = true;
        }
        // 接続BroadcastReceiverをセットします
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(mBroadcastReceiver, filter);
        if (mRenderView != null) {
        	mRenderView.releaseShelf();
        }

        if (mPause) {
            mPause = false;
        }
        // A return marked by mIsBackToHome runs runAfterCreate, unless a next intent was launched;
        // in that case data loading is simply allowed. Any other resume runs only the backup
        // check, without going on to the login notice.
        if (mIsBackToHome) {
            mIsBackToHome = false;
        	if (!mIsNextIntent) {
	            runAfterCreate();
        	} else {
        		mIsTimeToLoadData = true;
            }
        } else if (!mIsNextIntent) {
            showBackUpNgDialogWithCheckFirstBoot(false);
        }
        if (mRenderView != null) {
            mRenderView.onResume();
        }

        // 如果是从登陆界面跳过来重新加载数据
        if (mIsLoginNow) {
            // After a login, data loading is allowed and the login marker is consumed, so the
            // reload happens once.
            mIsTimeToLoadData = true;
            mIsLoginNow = false;
        }
        
        if (mIsCreateOver && !mIsNewIntent && ! mIsOnStart) {
            updateShelfData();
            updateToolIconInfoInThread();
            displayScrollBar(true);
            mIsAllDataChanged = false;
            mIsDataChanged = 0;
            mIsAllDisable = false;
        } else {
            mInitMainViewHandle.sendEmptyMessage(0);
        }

        suspensionBack();
        // 为了重写onNewIntent添加标识量
        mIsNewIntent = false;
        mIsOnStart = false;

        if (mBookDetalView != null) {
            mBookDetalView.refresh();
        }
        // The phone-state listener is registered for service-state changes here and switched to
        // LISTEN_NONE in onPause.
        mTelephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_SERVICE_STATE);
        updateBookDetailView();
        if (isFontCopyError) {
			dialogFontCopyError = BookViewSetting.showFontCopyErrorDialog(DeskApp.this, 
					new FontCopyErrorDismissListener(DeskApp.this));
			if (dialogFontCopyError == null) {
				isFontCopyError =false;
			}
        }
    }

    /**
     * Re-applies the attached-dialog layout to the detail view that is already added, with a
     * WRAP_CONTENT height. Exceptions, such as the view not being attached, are only logged.
     */
    private void updateBookDetailView() {
        if (mBookDetalView != null) {
            try {
                WindowManager.LayoutParams params;
                params = new WindowManager.LayoutParams(
                        WindowManager.LayoutParams.MATCH_PARENT,
                        WindowManager.LayoutParams.WRAP_CONTENT, 0, 0,
                        WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG,
                        WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
                                | WindowManager.LayoutParams.FLAG_DITHER,
                        PixelFormat.TRANSPARENT);
                getWindowManager().updateViewLayout(mBookDetalView, params);
            } catch (Exception e) {
            	LogUtil.error(TAG, e, new Object[]{"failed to update the book detail view"});
            }
        }
    }

    /**
     * Below level 2 the shelf is stopped here; at level 2 the same work happens in onStop instead.
     * CloseViewerFlag is removed from the intent first, so a later checkToDefaultSetting does not
     * act on it again.
     */
    @Override
    public void onPause() {
        super.onPause();
        LogUtil.debug(TAG, "onPause!");
        if (AppInfo.getMaxLevel() != 2) {
        	deskInActivityStack();
        }
        
        clearAllExtraFlagsFromIntent();
        
        if (jumpToOtherActivity) {
        	jumpToOtherActivity = false;
        }
        if (mDefaultSettingFlg || mIsMoveIdWaitAnim || mIsUpdateDB) {
            return;
        }

        // 是打开广告菜单时 不显示滚动条
        if (!mStartAppFlg) {
            displayScrollBar(false);
        }
        // 画面操作を無効にします
        mIsAllDisable = true;
        mPause = true;
        // The shelf state is saved only after initialization has finished. A null position array
        // stores nothing; an array such as {x, y, z} stores three floats under targetPosition0 to
        // targetPosition2. A null parent id is stored as "".
        if (mIsCreateOver && mRenderView != null) {
            mPrefs = getSharedPreferences(PREF_FILE_NAME, Context.MODE_WORLD_READABLE);
            SharedPreferences.Editor editor = mPrefs.edit();
            // 記録現在の書庫のタップ位置
            int index = mRenderView.getShelfIndex();
            editor.putBoolean(PREF_FILE_PROPERTY_IS_DESK_TAB_SHOWN, mRenderView.isShelfIdle());
            editor.putInt(PREF_FILE_PROPERTY_OPEN_TAP_ID, index);
            // 记录书架位置
            float[] coordinatePosition = mRenderView.getShelfPosition();
            if (coordinatePosition != null) {
            for (int i = 0; i < coordinatePosition.length; i++) {
                editor.putFloat(PREF_FILE_PROPERTY_TARGET_POSITION + String.valueOf(i),
                		coordinatePosition[i]);
            }
            }
            // 记录书籤階層
            String parentId = mRenderView.getParentId();
            if (parentId != null) {
                editor.putString(PREF_FILE_PROPERTY_ITEM_PARENT_ID, parentId);
            } else {
                editor.putString(PREF_FILE_PROPERTY_ITEM_PARENT_ID, "");
            }
            editor.commit();
        }
        if (mInitMainViewHandle != null) {
            mInitMainViewHandle.removeMessages(0);
        }

        // 保存数据改变标志
        mIsAllDataChanged = isAllShelfChanged();
        int mask = (MY_FAVORITE_CHANGED + ALLSHELF_CHANGED);
        mIsDataChanged = mIsDataChanged & (~mask);
        mTelephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
        // This unregister matches the registration in onResume; an unregister without that
        // registration would fail.
        unregisterReceiver(mBroadcastReceiver);
        
        // An open ad menu is dismissed and dropped on pause. onRestart can rebuild it through
        // openAdMenuOnRestart.
        if (mAdMenu != null && mAdMenu.isShown()) {
            mAdMenu.dismiss();
            mAdMenu = null;
        }

        if (AppInfo.getMaxLevel() != 2) {
        	mRenderView.onRendererResume();

        	if (mRenderView != null) {
        		//スレッド停止
        		mRenderView.releaseShelfResources();
        		mRenderView.stopShelfLoading();
        	}
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // This is the level-2 counterpart of the stop work in onPause: the renderer is paused and
        // shelf loading and resources are released here.
        if (AppInfo.getMaxLevel() == 2) {
        	deskInActivityStack();
        }
        LogUtil.debug(TAG, "onStop!");
        if (mDefaultSettingFlg || mIsMoveIdWaitAnim || mIsUpdateDB) {
            return;
        }
        if (AppInfo.getMaxLevel() == 2) {
        	mRenderView.onRendererResume();

        	if (mRenderView != null) {
        		//スレッド停止
        		mRenderView.releaseShelfResources();
        		mRenderView.stopShelfLoading();
        	}
        }
        // 登录界面在画面停止时关闭
        if (mLoginNotifyDialog != null && mLoginNotifyDialog.isShowing()) {
        	mLoginNotifyDialog.dismiss();
        	mLoginNotifyDialog = null;
        }
        
        mIsInActivityStack = true;
        // mIsBackToHome records whether a launcher was on top when the desk stopped. It is forced
        // to true after a next-intent launch, so the next resume runs the startup chain.
        mIsBackToHome = isBackToHome();
        if (mIsNextIntent) {
        	mIsNextIntent = false;
        	mIsBackToHome = true;
        }
        // closeProgressDialog only queues a message for 200 ms later, while dismissDialog closes
        // the static SD-card dialog at once.
        closeProgressDialog();
        dismissDialog();

        setVisible(false);
    }

    @Override
    public void onDestroy() {
        LogUtil.debug(TAG, "onDestory!");

        // Instances that handed off to another activity only call super and clear their flag. A
        // fully initialized instance tears down in order: pending progress messages, the SD
        // receiver, then an empty layout that detaches the GL view before destroyView. Observers,
        // dialogs and the keyguard receiver follow, and super.onDestroy is last.
        if (mIsMoveIdWaitAnim) {
            super.onDestroy();
            mIsMoveIdWaitAnim = false;
        } else if (mIsUpdateDB) {
        	super.onDestroy();
        	mIsUpdateDB = false;	    
        } else {
        	dismissDialog();
        	// Clearing the static reference stops a later instance from reusing a dialog bound to
        	// this destroyed activity.
        	mSdCardStateChangeDialog = null;
        	if (mProgressHandle != null){
        		mProgressHandle.removeMessages(0);
        		mProgressHandle.removeMessages(1);
        	}
        	if (mIsRegSdCard) {
        		unregSdCardStateChangeReceiver(this);
        		mIsRegSdCard = false;
        	}
        	
        	setContentView(LayoutIds.EMPTY);
        	alreadySetContentView = false;
        	
        	if (mRenderView != null) {
        		mRenderView.destroyView();
        	}

        	if (mFavoriteDataObserver != null) {
        		getContentResolver().unregisterContentObserver(
        				mFavoriteDataObserver);
        	}
        	if (mRecentDataObserver != null) {
        		getContentResolver().unregisterContentObserver(
        				mRecentDataObserver);
        	}
        	if (mPeriodicalObserver != null) {
        		getContentResolver().unregisterContentObserver(
        				mPeriodicalObserver);
        	}
        	if (mRecommendObserver != null) {
        		getContentResolver().unregisterContentObserver(
        				mRecommendObserver);
        	}
        	if (mBookDownloadObserver != null) {
        		getContentResolver().unregisterContentObserver(
        				mBookDownloadObserver);
        	}
        	if (mAllShelfChangedObserver != null) {
        		getContentResolver().unregisterContentObserver(
        				mAllShelfChangedObserver);
        	}
        	dismissProgressDialog();
        	if (mBookDetalView != null) {
        		removeBookDetalView();
        		mBookDetalView = null;
        		mBookDetailIsShow = false;
        	}
        	if (mLoginNotifyDialog != null && mLoginNotifyDialog.isShowing()) {
        		mLoginNotifyDialog.dismiss();
        		mLoginNotifyDialog = null;
        	}
        	if (mAquosLoginNotifyDialog != null
        			&& mAquosLoginNotifyDialog.isShowing()) {
        		mAquosLoginNotifyDialog.dismiss();
        		mAquosLoginNotifyDialog = null;
        	}
        	if (mUnableHandleSdcardDialog != null) {
        		mUnableHandleSdcardDialog.cancel();
        		mUnableHandleSdcardDialog = null;
        	}
        	if (mCheckingDialog != null) {
        		mCheckingDialog.cancel();
        		mCheckingDialog = null;
        	}
        	if (mNotSpecifiedTerminationDialog != null) {
        		mNotSpecifiedTerminationDialog.cancel();
        		mNotSpecifiedTerminationDialog = null;
        	}
        	if (mAttentionDialog != null) {
        		mAttentionDialog.cancel();
        		mAttentionDialog = null;
        	}
        	if (dialogFontCopyError != null) {
        		dialogFontCopyError.dismiss();
        	}
        	DeskUtil.dismissDialog();
        	if (mKeyguardReceiver != null) {
        		unregisterReceiver(mKeyguardReceiver);
        	}
        	super.onDestroy();
        }
    }

    @Override
    public void onLowMemory() {
        // Low memory only pauses the renderer; shelf data and dialogs are left as they are.
        if (mRenderView != null) {
            mRenderView.onRendererPause();
        }
    }

    /**
     * MENU is consumed on its first non-canceled press, so only onKeyUp acts on it; SEARCH is
     * consumed entirely. Any other key except BACK and the volume keys hides the ad menu before
     * normal handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // MENU キーと SEARCH キーの押下はここで消費します
        if ((keyCode == KeyEvent.KEYCODE_MENU
                && !event.isCanceled() && event.getRepeatCount() == 0)
                || (keyCode == KeyEvent.KEYCODE_SEARCH && !event.isCanceled())){
            return true;
        }
        
        if (mAdMenu != null && mAdMenu.isShown()) {
            if (keyCode != KeyEvent.KEYCODE_MENU && keyCode != KeyEvent.KEYCODE_BACK
                    && keyCode != KeyEvent.KEYCODE_VOLUME_DOWN && keyCode != KeyEvent.KEYCODE_VOLUME_UP) {
                mAdMenu.hide();
                mAdMenu = null;
            }
        }
        return super.onKeyDown(keyCode, event);
    }
    
    
    /**
     * Volume keys pass straight through. BACK first closes an open ad menu, and MENU goes to the
     * render view, with a "not supported" toast when the view does not handle it. Other keys go to
     * the render view.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // 音量キーはそのまま処理します
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN ||
        		keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
        	return super.onKeyUp(keyCode, event);
        }
        if (mAdMenu != null && mAdMenu.isShown() && keyCode == KeyEvent.KEYCODE_BACK) {
            mAdMenu.hide();
            mAdMenu = null;
        } else if (keyCode == KeyEvent.KEYCODE_MENU && !event.isCanceled() && event.getRepeatCount() == 0) {
            if (mRenderView == null || !mRenderView.onKeyUp(keyCode, event)) {
                DialogUtils.showToastResId(this, ResourceIds.MSG_NOT_SUPPORTED);
            }
        } else {
        	if (mRenderView != null) {
	            if (keyCode == KeyEvent.KEYCODE_BACK) {
	                // If the desk is not the preferred home, BACK goes to the render view and then
	                // to the default handling. If it is the preferred home, BACK is left entirely
	                // to the render view.
	                if (checkHomePreActivities() == false) {
	                    if (mRenderView.onKeyUp(keyCode, event) == true) {
	                        return true;
	                    }
	                    return super.onKeyUp(keyCode, event);
	                }
	            }
	            return mRenderView.onKeyUp(keyCode, event);
        	} else {
                // With no render view, BACK is swallowed so the desk does not close.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
    				LogUtil.debug(TAG, "onKeyUp the mRenderView is null and The keyCode KEYCODE_BACK" );
    				
    				return true;
                } else {
    				return super.onKeyUp(keyCode, event);
                }
        	}
        }
        return true;

    }

    // ////////////////////////////////////
    // Option Override Method
    // ////////////////////////////////////

    @Override
    public boolean onTrackballEvent(MotionEvent event){
        // 广告菜单显示中时关闭
        if (mAdMenu != null && mAdMenu.isShown()) {
            // Trackball movement also closes the ad menu, like most keys in onKeyDown.
            mAdMenu.hide();
            mAdMenu = null;
        }
        return super.onTrackballEvent(event);
    }

    // ////////////////////////////////////
    // Point Override Method
    // ////////////////////////////////////
    // Desk 退到后台时停止书架处理
    private void deskInActivityStack() {
        // Stops shelf loading, marks the desk as backgrounded and pauses the GL view. It is called
        // from onPause below level 2 and from onStop at level 2.
        mRenderView.stopShelfLoading();
        mIsInActivityStack = true;
        if (mRenderView != null) {
            mRenderView.onPause();
        }
    }

    /**
     * 刷新数据并恢复通常状态
     */
    public void refreshDataAndReturnNormal() {
        // A full-disk SQLite error during the reload is logged, and the view is not returned to
        // its normal state.
        try {
            replaceAllData();
            mRenderView.setNormalAfterDialogClosed();
        } catch (SQLiteFullException e) {
            LogUtil.error(TAG, "faile to refresh data and return to normal state", e);
        }
    }

    // 打开数据出错对话框
    private Handler mErrorHandle = new RefreshHandler(this);
    // USER_PRESENT Receiver
    private BroadcastReceiver mKeyguardReceiver = null;
    
    /**
     * The progress dialog is closed first, and the error dialog is queued to mErrorHandle. That
     * handler is bound to the main looper, because the field is created during construction on the
     * UI thread.
     */
    public void openErrorDialog() {
        // 防止错误提示和进度条同时弹出
        dismissProgressDialog();
        Message msg = new Message();
        mErrorHandle.sendMessage(msg);
    }

    public void openBook(ContentInfo2 item) {
        // Input is locked before the handler opens anything, and a null item only unlocks it. An
        // item takes the store path only when it has a description and getSize() is 8. For
        // example, size 8 with a null description, or size 3 with a description, both open the
        // viewer.
        if (item == null) {
            LogUtil.error(TAG, "the kjf item is null when open book.");
            mIsAllDisable = false;
        } else {
            LogUtil.debug(TAG, "opened viewer the mIsAllDisable is true!");
            mIsAllDisable = true;
            String file = item.getDescription();
            Message msg = new Message();
            msg.obj = item;
            if (file == null || item.getSize() != 8) {
                msg.what = MSG_OPEN_VIEWER;
            } else {
                msg.what = MSG_OPEN_STORE;
            }
            mOpenBookHandle.sendMessage(msg);
        }
    }

    // 处理图书已经过期
    private Handler mOutTimeDialogHandle = new DialogMessageHandler(this);
    public void openOutTimeDialog(DataItem dataItem) {
        // The expired-book dialog is shown by mOutTimeDialogHandle with the item as msg.obj, so
        // callers need not be on the UI thread.
        Message msg = new Message();
        msg.obj = dataItem;
        mOutTimeDialogHandle.sendMessage(msg);
    }

    // SDカード容量不足的警告
    private Handler mSdcardFullogHandle = new DialogClosedHandler(this);

    public void openSdcardFullDialog() {
        // 防止错误提示和进度条同时弹出
        dismissProgressDialog();
        Message msg = new Message();
        mSdcardFullogHandle.sendMessage(msg);
    }

    // 打开图书处理
    Handler mOpenBookHandle = new OpenBookHandler(this);

    // 打开书库
    private void openBookShelf() {
    	// createIntent(BOOK_SHELF) picks the class from mWhichBookShelf, so that field must be set
    	// before this call.
    	LogUtil.debug(TAG, "open bookshelf!");

        String[][] target = new String[][]{{MODE, BOOK_SHELF_MODE},
                {ID, ""},
                {INITIAL, ""},
                {GOTO_DESK, ""},
                {MTD_PARAM_SHELF_NAME, ""},
                {MTD_PARAM_REGIST_DIALOG, ""}
            };
        startActivity(createIntent(BOOK_SHELF, target));
        overridePendingTransition(AnimIds.ENTER_ANIM, AnimIds.EXIT_ANIM);
    }


    /**
     * 書庫の起動モードを選択します
     */
    private void selectBookShelf(){
        // The classic shelf is used when this preference is true or the platform is below API 8.
        // Otherwise the cloud shelf is used.
        SharedPreferences pref = getSharedPreferences(SHELFMODE_PREFERRENCE_NAME, MODE_PRIVATE);
        //旧書庫のON・OFF
        boolean isUseBookShelfOriginal = pref.getBoolean(SHELFMODE_PREFERRENCE_KEY, false);
        // 旧書庫
        if(isUseBookShelfOriginal){
        	mWhichBookShelf = BOOKSHELF_MODE_CLASSIC;
        	openBookShelf();
        } else { // Cloud版書庫
	        if(Build.VERSION.SDK_INT < 8){ // API = ver8 (Android2.2)
	        	mWhichBookShelf = BOOKSHELF_MODE_CLASSIC;
        	} else {
        		mWhichBookShelf = BOOKSHELF_MODE_CLOUD;
        	}    	
	        openBookShelf();
        }
    }

    void openBrowser(String params) {
    	LogUtil.debug(TAG, "open store!");

        // At level 2, a time broadcast is sent before every store launch.
        if (AppInfo.getMaxLevel() == 2) {
            LogUtil.trace(TAG, "onCreate", "sendBroadcast SetTimeSpecial");
            sendBroadcast(new Intent("jp.co.welrirel.ntp.SetTimeSpecial"));
        }

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(Uri.parse("jump://storeapp?url=" 
                + Uri.encode(params)));
        startActivity(intent);
        overridePendingTransition(AnimIds.ENTER_ANIM, AnimIds.EXIT_ANIM);
    }

    void openEditAppViewer(ContentInfo2 item) {
        // If the book cannot be opened directly and its stored info has size 8, updateLastSubDate
        // decides what happens: 1 shows the refresh dialog and 2 the error dialog, and both unlock
        // input. Any other code falls through to the store URI built from the item's description,
        // and input stays locked there.
        if (! DeskUtil.openBookIfAvailable(this, item)) {
            ContentInfo2 bookInfo = DeskUtil.getBookInfo(this,
            			item.getContentId());
            if (bookInfo != null
            		&& bookInfo.getSize() == 8) {
                int stateCode = DeskUtil.updateLastSubDate(this, item);
                if (stateCode == 1) {
                    mIsAllDisable = false;
                    DeskUtil.showRefreshDialog(this);
                    return;
                } else if (stateCode == 2) {
                    mIsAllDisable = false;
                    DeskUtil.showErrorDialog(this);
                    return;
                }
            }
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(Uri.parse("jump://storeapp?url=" 
                    + Uri.encode(item.getDescription())));
            startActivity(intent);
            overridePendingTransition(AnimIds.ENTER_ANIM, AnimIds.EXIT_ANIM);
        } else {
            mIsAllDisable = false;
        }
    }

    private void openTool() {
    	LogUtil.debug(TAG, "open tool!");
        // VerCheck is passed to the tools screen as the string "false", not as a boolean extra.
        String params = "false";

        String[][] target = new String[][]{{INITIAL, ""},
                {GOTO_DESK, ""},
                {"VerCheck", params},
                {FROM_SWITCH_APP, ""},
                {MTD_PARAM_SHELF_NAME, ""},
                {MTD_PARAM_REGIST_DIALOG, ""}
            };
        startActivity(createIntent(TOOLS, target));
        overridePendingTransition(AnimIds.ENTER_ANIM, AnimIds.EXIT_ANIM);
    }

    /**
     * switchapp を開きます
     */
    final void openSwitchAppStart() {
    	LogUtil.debug(TAG, "open switchapp!");

        String[][] target = new String[][]{{INITIAL, ""},
                {MTD_PARAM_SHELF_NAME, ""},
                {MTD_PARAM_REGIST_DIALOG, ""}
            };
        saveStatusToExStatusModule("switchapp", target);
        overridePendingTransition(AnimIds.SWITCH_ENTER_ANIM, AnimIds.SWITCH_EXIT_ANIM);
    }


    // ////////////////////////////////////
    // Custom Method
    // ////////////////////////////////////
    public void cancelDialog() {
        DeskUtil.dismissDialog();
    }

    public void showDialog(String title, String msg,
            DialogInterface.OnClickListener pdlis,
            DialogInterface.OnClickListener ndlis,
            DialogInterface.OnDismissListener odlis) {
        // The dialog is built through a DelayedDialogHandler on the main looper, so callers on any
        // thread can request it.
        new DelayedDialogHandler(
        		this, getMainLooper(), title, msg, pdlis, ndlis, odlis)
        		.sendEmptyMessage(MSG_OPEN_DIALOG);
    }

    // アプリ終了
    Handler exitAppHandler = new ActivityLaunchHandler(this);

    // exitApp
    public void exitApp() {
        // The exit is delayed by 50 ms through exitAppHandler; appStart(ANDROID) uses this path.
        exitAppHandler.sendEmptyMessageDelayed(0, 50);
    }

    /**
     * Call to set the menu visible after hide.
     */
    public void menuHide() {
        if (mRenderView != null) {
            mRenderView.dismissShelf();
        }
    }

    /**
     * ビューアを開きます
     * @param item
     */
    final void openViewer(ContentInfo2 item) {
    	// When DeskUtil can open the book directly, no viewer intent is built and input is simply
    	// unlocked.
    	if (! DeskUtil.openBookIfAvailable(this, item)) {
	        String[][] target = new String[][]{
	        		{TARGET_NAME_CONTENT_ID, String.valueOf(item.getContentId())},
	                {MARKER_ID, ""},
	                {INITIAL, ""},
	                {GOTO_DESK, ""},
	                {MTD_PARAM_SHELF_NAME, ""},
	                {MTD_PARAM_REGIST_DIALOG, ""}
	            };
	        startActivity(createIntent(VIEWER, target));
	        overridePendingTransition(AnimIds.VIEWER_ENTER_ANIM, AnimIds.EXIT_ANIM);
	        LogUtil.debug(TAG,"Open view wrapper. ");
    	} else {
    		mIsAllDisable = false;
    	}
    }

    /**
     * create a intent.
     *
     */
    final Intent createIntent(int target, String[][] extraName) {
        // Builds a MAIN intent with NEW_TASK that targets a class in this package. ANDROID adds
        // HOME and, when the level is not 1 and the desk is the preferred home, targets the
        // platform launcher class. It then falls through to HOME, which returns before class or
        // extras are set. Other targets get each {key, value} row as a string extra; for example,
        // BOOK_SHELF in cloud mode gives CloudShelfActivity with Mode=TitleList.
        Intent intent = new Intent("android.intent.action.MAIN");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        String name = null;
        String className = getPackageName();
        switch (target) {
            case AQUOS:
                name = "";
                break;
            case TSUTAYA:
                name = "jp.co.welrirel.exapps.storeapp.StoreApp";
                break;
            case BOOK_SHELF:
            	switch(mWhichBookShelf){
            		case BOOKSHELF_MODE_CLOUD :
            			name = "jp.co.welrirel.exapps.cloudshelf.CloudShelfActivity";
            			break;
            		// LocalDBへのAPIテストページ
            		case BOOKSHELF_MODE_API_TEST :
            			name = "jp.co.welrirel.exapps.cloudshelf.CloudShelfActivity";
            	        intent.setData(Uri.parse("/assets/localdbapitestpage.html"));
            			break;
            		// 旧書庫
            		default :
            			name = "jp.co.welrirel.exapps.bookshelfapp.BookShelfApp";
            			break;
            	}
            	break;
            case TOOLS:
                name = "jp.co.welrirel.exapps.tools.ToolApp";
                break;
            case ANDROID:
                intent.addCategory(Intent.CATEGORY_HOME);
                if ( AppInfo.getMaxLevel() != 1
                		&& checkHomePreActivities()) {
                    LogUtil.trace(TAG, "goto default home application");
                    intent.setClassName("com.android.launcher", "com.android.launcher2.Launcher");
                }
                // HOME へ続けて処理します
            case HOME:
                intent.addCategory(Intent.CATEGORY_HOME);
                return intent;
            case VIEWER:
                name = "jp.co.welrirel.exapps.view.wrapper.ViewWrapperActivity";
                break;
            default:
                break;
        }

        intent.setClassName(className, name);
        for (int i = 0; i < extraName.length; i++) {
            intent.putExtra(extraName[i][0], extraName[i][1]);
        }
        return intent;
    }

    public void saveStatusToExStatusManagerModule(String value,
            String[][] target) {
    }

    private void saveStatusToExStatusModule(String value, String[][] target) {
    }

    /**
     * First step of the startup chain. Level 1 checks the device spec and other levels check the
     * model info. A failure clears this package's preferred activities, so the desk stops being
     * the default home, shows the non-cancelable termination dialog and ends the chain. Success
     * records fisrtShowDialog as false, which lets next intents through, and continues with
     * checkShowAttention.
     */
    private void runAfterCreate() {
        if (mDefaultSettingFlg) return;
        
        if (!mIsSpecifiedTermination) {
        	if (AppInfo.getMaxLevel() == 1 ? 
        			!BookAppUtil.checkDeviceSpec(this)
        			: !BookAppUtil.checkModelInfo(this)) {
                if (mNotSpecifiedTerminationDialog == null) {
    				//デフォルトのホーム設定を削除します
    				getPackageManager().clearPackagePreferredActivities(this.getPackageName());

    				mNotSpecifiedTerminationDialog = new DialogBuilder(this)
    					.setMessage(ResourceIds.MSG_TERMINATION)
    					.setTitle(ResourceIds.TITLE_TERMINATION)
    					.setIcon(android.R.drawable.ic_dialog_alert)
    					.setPositiveButton(ResourceIds.BTN_OK,
    						new EmptyClickListener(this))
    					.setCancelable(false)
    					.create();
    				mNotSpecifiedTerminationDialog.setOnDismissListener(new TerminationDialogDismissListener(this));
    			}
    			mNotSpecifiedTerminationDialog.show();
    			return;
        	} else {
                mIsSpecifiedTermination = true;
            }
        }
		mPrefs = getSharedPreferences(PREF_FILE_NAME, MODE_PRIVATE);
		SharedPreferences.Editor editor = mPrefs.edit();
		editor.putBoolean(PREF_FILE_PROPERTY_FIRST_SHOW_DIALOG, false);
        editor.commit();
		checkShowAttention();
	}

    // ////////////////////////////////////
    // Observer
    // ////////////////////////////////////
    private FavoriteObserver mFavoriteDataObserver;
    private RecentObserver mRecentDataObserver;
    private PeriodicalObserver mPeriodicalObserver;

    private RecommendObserver mRecommendObserver;
    private BookDownloadObserver mBookDownloadObserver;
    private AllShelfObserver mAllShelfChangedObserver;

    /**
     * Check and clear all shelf changed flag.
     */
    public boolean isAllShelfChanged() {
        // Test-and-clear: for example, 1048592 (all-shelf + recent) returns true and leaves 16; a
        // second call then returns false.
        boolean isChanged = false;
        if ((mIsDataChanged & ALLSHELF_CHANGED) == 1048576) {
            mIsDataChanged = mIsDataChanged & (~ALLSHELF_CHANGED);
            isChanged = true;
        }
        return isChanged;
    }

    /**
     * Check and clear book downloaded flag.
     */
    public boolean isBookDownloaded() {
        // Test-and-clear: for example, 65552 (downloaded + recent) returns true and leaves 16.
        boolean isChanged = false;
        if ((mIsDataChanged & BOOK_DOWNLOADED) == 65536) {
            mIsDataChanged = mIsDataChanged & (~BOOK_DOWNLOADED);
            isChanged = true;
        }
        return isChanged;
    }

    /**
     * Whether periodical changed.
     */
    public boolean isPeriodicalChanged() {
        // Test-and-clear on bit 256: 272 returns true and leaves 16.
        boolean isChanged = false;
        if ((mIsDataChanged & PERIODICAL_CHANGED) == 256) {
            mIsDataChanged = mIsDataChanged & (~PERIODICAL_CHANGED);
            isChanged = true;
        }
        return isChanged;
    }

    /**
     * Whether recommend changed.
     */
    public boolean isRecommendChanged() {
        // Test-and-clear on bit 4096: 4097 returns true and leaves 1.
        boolean isChanged = false;
        if ((mIsDataChanged & RECOMMEND_CHANGED) == 4096) {
            mIsDataChanged = mIsDataChanged & (~RECOMMEND_CHANGED);
            isChanged = true;
        }
        return isChanged;
    }
    
    // SDカード状態変更Receiver
    private final BroadcastReceiver sdCardStateReceiver = new SdCardStateReceiver(this);

	// フォントコピーエラーDialog
    AlertDialog dialogFontCopyError;
    
    /**
     * アプリを作動中にSDカードの状態が変わる時
     * 又、ダイアログを表示します
     */
    public void onSdCardStateChange() {
        // The flag is set and rendering resumed first. The dialog is shown only when the desk is
        // not backgrounded, is the top activity, or has window focus.
        mIsSdCardStateChanged = true;
        if (mRenderView != null) {
            mRenderView.resumeShelfRendering();
        }
        //Desk が前面にある場合のみダイアログを表示します
        if (!mIsInActivityStack || isTopActivity() || hasWindowFocus()) {
            showSdcardDialog();
        }
    }

    public void openSwitchApp() {
        // Input is locked before the switch app is opened through the handler; the handler path is
        // then responsible for unlocking it.
        if (mIsHasSwitchAppFlg) {
            mIsAllDisable = true;
            mOpenSwitchAppHandle.sendMessage(new Message());
        }
    }

	private Handler mOpenSwitchAppHandle = new OpenSwitchAppHandler(this);

    private AdEventListener mOnAdVisiableChangedListener = new AllDisableResetCallback(this);
    public boolean getAllDisable() {
        return this.mIsAllDisable;
    }

    private PhoneStateListener mPhoneStateListener = new ServiceStateListener(this);
    public void setAllDisable(boolean mIsAllDisable) {
        this.mIsAllDisable = mIsAllDisable;
    }

    // サーバー接続ダイアログ
    private void openServerDialog() {
        // With a usable network the server choice dialog is offered. Without one, the buttons are
        // locked, a message with a reload option is shown and input is unlocked.
        if (isNetworkActive()) {
            Resources res = getResources();
            DeskUtil.showChoiceDialog(this,
                    res.getString(ResourceIds.TITLE_SERVER),
                    res.getString(ResourceIds.MSG_SERVER),
                    new DeliveryStartClickListener(this),
                    new AllDisableResetClickListener(this),
                    new AllDisableResetDismissListener(this));
        } else {
            refreshOverlayViewState();
            changeButtonState(false);
            DeskUtil.showMessageDialog(this, new ReloadClickListener(this));
            mIsAllDisable = false;
        }
    }

    /**
     * ログイン済みでネットワークが使えるかを判定します
     */
    final boolean isNetworkActive() {
        // A non-zero secret status counts as not logged in and returns false. Otherwise an
        // available active network gives true, airplane mode gives false, and any other case
        // returns RestrictCommunication.getRestricted.
        if (SecureStorage.getSecretStatus(this) != 0) {
            LogUtil.debug(TAG, "not login yet");
            return false;
        } else {
            ConnectivityManager manager = (ConnectivityManager)
            getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = manager.getActiveNetworkInfo();

            return (info != null && info.isAvailable())
            ? true
            : isAirPlaneModeOn(this) ? false : RestrictCommunication.getRestricted(this);
        }
    }

    private final static String MTD_PARAM_SHELF_NAME = "ShelfName";

    private Handler mDisplayScrollBarHandle = new RenderRefreshHandler(this);
    
    private Handler mProgressHandle = new ProgressDialogHandler(this);

    private static final long BOOTING_TIME = 1 * 60 * 1000;
    private static final int ONE_HOUR_TIME = 3600000;
    private static final int DEFAULT_DELAY_MILLIS = 500;
    private static final int DEFAULT_OPENED_TAP_ID = 0;
    private static final int SKYBOX_HIDE_COUNT = 3;
    private static final int SKYBOX_HIDE_DELAY = 200;
    private static final boolean USE_BOOKSHELF_SELECTOR = false;

    private long mHourTime = 0L;

    private static final int MSG_OPEN_STORE = 1;
    private static final int MSG_OPEN_VIEWER = 2;
    private static final int MSG_OPEN_DIALOG = 3;

    private static final String GOTO_DESK = "gotoDesk";

    private static final String MTD_PARAM_REGIST_DIALOG = "RegistDialog";
    
    private static final int BOOKS_DOWNLOAD_FINISH_ID = 102;
    private static final int MEDIA_DOWNLOAD_FINISH_ID = 302;

    /**
     * To cancel the dialog,do not cancel the progressdialog.
     */
    public void closeDialog() {
    	// DeskUtil dialogs are closed and input unlocked; the progress dialog is left open.
    	cancelDialog();
        mIsAllDisable = false;
        mRenderView.requestRender();
    }

    /**
     * 让进度对话框消失.
     */
    public void closeProgressDialog() {
        // Uses what=1, queued 200 ms later; openProgressDialog sends what=0 at once. onDestroy
        // removes both pending kinds.
        Message msg = new Message();
        msg.what = 1;
        mProgressHandle.sendMessageDelayed(msg, 200);
    }

    // ////////////////////////////////////
    // Setter & Getter Method
    // ////////////////////////////////////
    public void setDataChangedFlag(boolean dataChangedFlag) {
        mIsChanged = dataChangedFlag;
    }

    public boolean isDataChanged() {
        return mIsChanged;
    }
    
    public boolean isPaused() {
        return mPause;
    }

    public boolean isSecretModeOn() {
    	return mIsSecret;
    }
    
    public void afterDataChanged() {
        mIsChanged = false;
    }

    private void replaceNewUnreadAndRecommend() {
        // Each replace* helper forwards to one DeskGLView call and does nothing when the view is
        // null.
        if (mRenderView != null) {
            mRenderView.resumeShelf();
        }
    }

    private void replaceNewUnread() {
        if (mRenderView != null) {
            mRenderView.clearShelfCache();
        }
    }

    private void replaceAllData() {
        if (mRenderView != null) {
            mRenderView.startReloadThread();
        }
    }

    private void replaceRecommend() {
        if (mRenderView != null) {
            mRenderView.hideShelfMenu();
        }
    }
    
    public void replacePeriodical(boolean isForce) {
        if (mRenderView != null) {
            mRenderView.setShelfEnabled(isForce);
        }
    }

    private void replaceShelfData(boolean isForceData) {
        if (mRenderView != null) {
            mRenderView.setScrollEnabled(isForceData);
        }
    }

    public void replaceMetaDataByThread() {
        // The worker thread is started only while the desk is the top activity.
        if (isTopActivity() && mRenderView != null) {
            mRenderView.startWorkerThread();
        }
    }

    private boolean isAirPlaneModeOn(Context context) {
        // A missing setting reads as 0, meaning airplane mode is off; any non-zero value means it
        // is on.
        return android.provider.Settings.System.getInt(getContentResolver(),
                Settings.System.AIRPLANE_MODE_ON, 0) != 0;
    }

    /**
     * 开始滚动条的显示改变
     */
    public void displayScrollBar() {
        // The handler acts after 100 ms, so rapid calls each queue their own message.
        mDisplayScrollBarHandle.sendEmptyMessageDelayed(0, 100);
    }
    
    public void displayScrollBar(boolean bFlag){
        if (mRenderView != null) {
            mRenderView.setShelfVisible(bFlag);
        }
    }
    
    public boolean isUnmounting() {
    	// Returns true only when mIsEjected is set and the storage state is none of shared,
    	// checking, unmounted, removed or bad-removal. For example, ejected with state "mounted"
    	// gives true, and ejected with state "removed" gives false.
    	boolean ret = true;
    	String strStatus = ExternalStorage.getStorageState();
    	if (mIsEjected) {
			LogUtil.trace(TAG, "isUnmounting: "
					+ !(strStatus.equals(Environment.MEDIA_SHARED)
							|| strStatus.equals(Environment.MEDIA_UNMOUNTED)));
    		if (strStatus.equals(Environment.MEDIA_SHARED)
    				|| strStatus.equals(Environment.MEDIA_CHECKING)
					|| strStatus.equals(Environment.MEDIA_UNMOUNTED)
    				|| strStatus.equals(Environment.MEDIA_REMOVED)
    				|| strStatus.equals(Environment.MEDIA_BAD_REMOVAL)) {
    			ret = false;
    		}
    	} else {
			LogUtil.trace(TAG, "isUnmounting: false");
			ret = false;
		}
    	return ret;
    }

    /**
     * 指定された起動先を開きます.
     *
     * @param target
     *            target name
     *
     */
    public void appStart(int target) {
        switch (target) {
            case AQUOS: //未登录时弹出对话框
                // For the -1 target, a user who is not logged in (non-zero secret status) gets the
                // login dialog instead of the browser.
                if (SecureStorage.getSecretStatus(this) != 0) {
                	showAquosDialog();
                	break;
                }
                openBrowser(URL_HTTP + ActivationServer.getHost()
                        + "/device/link?path=/tgp/aquoslist.html?footersize=83px");
                break;
            case TSUTAYA:
                openBrowser("");
                break;
            case BOOK_SHELF:
                selectBookShelf();
                break;
            case TOOLS:
                openTool();
                break;
            case ANDROID:
                exitApp();
                break;
            case SERVER:
                openServerDialog();
                break;
            default:
                // Unknown targets redraw the shelf and unlock input, so a stray tap does not leave
                // the desk locked.
                refreshOverlayViewState();
                mIsAllDisable = false;
                break;
        }
    }

    /**
     * 刷新书架数据
     */
    private void updateShelfData() {
        try {
            // If the secret setting has changed, all data is reloaded. Otherwise exactly one
            // branch runs, checked in order: recent, favorite, periodical, downloaded, recommend,
            // or the fallback. For example, 65536 | 4096 takes the downloaded branch. A full
            // SQLite disk shows the shelf error and the SD-full dialog.
            boolean secret = new BookViewSetting(this).isNotifyOnChange();
            if (mIsSecret != secret) {
                mIsSecret = secret;
                mIsChanged = true;
                replaceAllData();
            } else {
	    		afterDataChanged();
	    		
		        if ((mIsDataChanged & RECENT_CHANGED) == 16) {
		            LogUtil.debug(TAG, "i refreshed recent_changed shelf");
		            replaceShelfData(true);
		        } else if ((mIsDataChanged & MY_FAVORITE_CHANGED) == 1) {
		            LogUtil.debug(TAG, "i refreshed favorite shelf");
		            replaceShelfData(true);
		        } else if ((mIsDataChanged & PERIODICAL_CHANGED) == 256) {
		            LogUtil.debug(TAG, "i refreshed periodical shelf");
		            replaceShelfData(true);
		        } else if ((mIsDataChanged & BOOK_DOWNLOADED) == 65536) {
		            LogUtil.debug(TAG, "i refreshed book_downloaded shelf");
		            // After a download, an all-shelf change saved in onPause disables scrolling
		            // instead of taking the lighter refresh.
		            if (mIsAllDataChanged) {
		            	mRenderView.setScrollEnabled(false);
		            } else {
		            	replaceNewUnreadAndRecommend();
		            }
		        } else if ((mIsDataChanged & RECOMMEND_CHANGED) == 4096) {
		            LogUtil.debug(TAG, "i refreshed recommend_changed shelf");
		            replaceRecommend();
		        } else {
		        	replaceRecommend();
		        }
		        mRenderView.refreshShelfLayout();
            }
        	mRenderView.refreshShelfData();
        } catch (SQLiteFullException e) {
        	LogUtil.error(TAG, "faile to replaceData when the data has changed", e);
        	mRenderView.showShelfError();
            openSdcardFullDialog();
        }
    }

    /**
     * 重绘当前的主页.
     */
    public void refreshOverlayViewState() {
        if (mRenderView != null) {
            mRenderView.redrawShelf();
        }
    }

    /**
     * 三色ボタン状態 制御
     */
    public void changeButtonState(boolean pause) {
        if (mRenderView != null) {
            mRenderView.setShelfLocked(pause);
        }
    }

    /**
     * Used to check whether the current home is desk
     *
     */
    public boolean checkHomePreActivities() {
        // Returns true only when the first preferred HOME activity is this package's
        // ACTIVITY_OF_THIS. When no preferred home exists, the result is false.
        List<ComponentName> preActivities = new ArrayList<ComponentName>();
        List<IntentFilter> filters = new ArrayList<IntentFilter>();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_MAIN);
        intentFilter.addCategory(Intent.CATEGORY_HOME);
        filters.add(intentFilter);
        getPackageManager().getPreferredActivities(filters, preActivities,
        		null);
        ComponentName comp = null;
        if (preActivities.size() > 0) {
            comp = preActivities.get(0);
        }
        String myPkg = getPackageName();
        boolean preferedDesk = (comp != null
        		&& comp.getPackageName().equals(myPkg)
        		&& comp.getClassName().equals(ACTIVITY_OF_THIS));

		LogUtil.debug(TAG, "HomePreActivities = " + comp);
		return (preferedDesk);
    }

    /**
     * 書架のキャッシュデータをクリアします
     *
     */
    public void clearOutTimeData() {
    	// With no render view, the method only unlocks input, since nothing can be reloaded.
    	if (mRenderView != null) {
	        mRenderView.stopShelfLoading();
	        mRenderView.requestDataReload();
		    mRenderView.replaceAllTapData(false);
    	} else {
    		mIsAllDisable = false;
    	}
    }

    /**
     * LoginNotify dialog is showing or not.
     *
     */
    public boolean isLoginNotifyDialogShow() {
        return mLoginNotifyDialog != null ? mLoginNotifyDialog.isShowing() : false;
    }

    /**
     * 起動直後かどうかを判定します
     */
    final boolean isBooted() {
    	// BOOTING_TIME is 60,000 ms, so an uptime of 45,000 ms gives true and 90,000 ms gives
    	// false.
    	long uptime = SystemClock.uptimeMillis();
    	LogUtil.trace(TAG, "isBooted() uptime = " + uptime);
        return uptime < BOOTING_TIME;
    }

    private void suspensionBack() {
    	if (mRenderView != null) {
    		mRenderView.refreshShelf();
    	}
    }

    public void openProgressDialog(String message) {
        Message msg = new Message();
        msg.what = 0;
        msg.obj = message;
        mProgressHandle.sendMessage(msg);
    }

    public void dismissProgressDialog() {
        // Dismissing also drops the dialog, so the next showProgressDialog builds a new one. An ad
        // menu suppressed while it was up is reopened.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
            if (mRenderView != null && mRenderView.adMenuSuppressed) {
            	//抑制されていた广告菜单を再表示します
                openAdMenu();
                mRenderView.adMenuSuppressed = false;
            }
        }
    }

    /**
     * create ProgressDialog.
     */
    public void showProgressDialog(String message) {
        // The message is applied only when the dialog is created, so a second call with a
        // different message keeps the first text. The dialog is not shown while the SD-card dialog
        // is up or the activity is finishing.
        if (mProgressDialog == null) {
            mProgressDialog = new CustomProgressDialog(this);
            mProgressDialog.setMessage(message);
            mProgressDialog.setIndeterminate(true);
            mProgressDialog.setCancelable(false);
        }
        if (!isSdcardDialogShowing()) {
            if (mProgressDialog != null && !mProgressDialog.isShowing()) {
                if (!isFinishing()) {
                    mProgressDialog.show();
                }
            }
        }
    }

    /**
     * 書籍詳細画面を表示します.
     *
     * @param dataItem
     *            表示するデータ.
     */
    public void showBookDetalDialog(DataItem dataItem) {
        // The data item is set only when the view is created; a second call reuses the existing
        // view and its item. The view is added to the window on every call.
        if (mBookDetalView == null) {
            mBookDetalView = new BookDetailView(this);
            mBookDetalView.setOnBackKeyClickListener(new BookDetailBackKeyListener(this));
            mBookDetalView.setOnCommonButtonClickListener(new BookDetailButtonListener(this));
            mBookDetalView.setOnDeskKeyClickListener(new BookDetailCloseListener(this));
            mBookDetalView.setDataItem(dataItem);
        }
        addDialogView(mBookDetalView);

        mRenderView.setNormalAfterDialogClosed();
        mBookDetailIsShow = true;
    }

    /**
     * 書籍詳細画面をウィンドウに追加します.
     *
     * @param view
     */
    private void addDialogView(View view) {
        // The view is added as a full-size attached dialog at the bottom. A failed add is logged,
        // and the view is not added.
        if (view != null) {
            WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT,
                    0,
                    0,
                    WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG,
                    WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
                            | WindowManager.LayoutParams.FLAG_DITHER,
                    PixelFormat.TRANSPARENT);
            params.gravity = Gravity.BOTTOM;
            params.windowAnimations = StyleIds.DIALOG_WINDOW_ANIMATION;
            try {
                getWindowManager().addView(view, params);
            } catch (Exception e) {
            	LogUtil.error(TAG, "failed to add the book detail view", e);
            }
        }
    }

    /**
     * 書籍詳細画面をウィンドウから外します.
     */
    final void removeBookDetalView() {
        // The layout, including the window animation, is updated before the view is removed.
        // mBookDetalView becomes null only when both calls succeed; after an exception the field
        // keeps the view.
        if (mBookDetalView != null) {
            try {
                WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                        WindowManager.LayoutParams.MATCH_PARENT,
                        WindowManager.LayoutParams.WRAP_CONTENT,
                        0,
                        0,
                        WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG,
                        WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
                                | WindowManager.LayoutParams.FLAG_DITHER,
                        PixelFormat.TRANSPARENT);
                params.gravity = Gravity.BOTTOM;
                params.windowAnimations = StyleIds.DIALOG_WINDOW_ANIMATION;
                getWindowManager().updateViewLayout(mBookDetalView, params);
                getWindowManager().removeView(mBookDetalView);
                mBookDetalView = null;
            } catch (Exception e) {
            	LogUtil.error(TAG, e, new Object[]{"failed to remove the book detail view"});
            }
        }
    }

    // ////////////////////////////////////
    // Acitvity Manager Method
    // ////////////////////////////////////
    /**
     * 检测是否在ActivityManager中处于顶部
     *
     */
    private boolean isTopActivity() {
        ActivityManager manager;
        manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // The top activity's short class name is checked against ACTIVITY_OF_THIS. Any exception
        // is logged and gives false.
        try {
            List<ActivityManager.RunningTaskInfo> list = manager.getRunningTasks(1);
            if (list != null && list.size() > 0) {
                //一番上のアクティビティ
                ComponentName cpn = list.get(0).topActivity;
                String className = cpn.getShortClassName();
				if (className != null && className.contains(ACTIVITY_OF_THIS)) {
                    return true;
                }
            }
        } catch (Exception e) {
        	LogUtil.error(TAG, "failed to handle the desk :", e);
        }
        return false;
    }

    // ////////////////////////////////////
    // BackUp NG Dialog
    // ////////////////////////////////////
    private void showBackUpNgDialog(int state, boolean checkFirstBoot) {
        // States 1 and 3 map to TYPE1, and states 2 and 4 to TYPE2; any other state gets an empty
        // message. The dialog is built once, so its text reflects the state at first creation. On
        // any exception, the stored state is reset and the chain continues to checkFirstBoot when
        // requested.
        try {
            if (mBackUpNgDialog == null) {
                String message = "";
                int messageId;
                switch (state) {
                    case 1:
                        messageId = ResourceIds.MSG_BACKUP_NG_TYPE1;
                        break;
                    case 2:
                        messageId = ResourceIds.MSG_BACKUP_NG_TYPE2;
                        break;
                    case 3:
                        messageId = ResourceIds.MSG_BACKUP_NG_TYPE1;
                        break;
                    case 4:
                        messageId = ResourceIds.MSG_BACKUP_NG_TYPE2;
                        break;
                    default:
                        messageId = -1;
                        break;
                }
                String title = getResources().getString(ResourceIds.TITLE_BACKUP_NG);
                String text = messageId != -1 ? getResources().getString(messageId) : message;
                mBackUpNgDialog = new DialogBuilder(this)
                    .setMessage(text)
                    .setTitle(title)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setPositiveButton(ResourceIds.BTN_OK,
                        new NoOpClickListener(this))
                    .setCancelable(false)
                    .create();
                mBackUpNgDialog.setOnDismissListener(new BackUpDialogDismissListener(this, checkFirstBoot));
            }
            mBackUpNgDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
            mBackUpNgDialog = null;
            CloudShelfActivity.resetBookPullKeyState(this);
            if (checkFirstBoot) {
                checkFirstBoot();
            }
        }
    }

    final void showBackUpNgDialogWithCheckFirstBoot(boolean checkFirstBoot) {
        // State 0 means no dialog is needed, so the chain moves on to the login check at once.
        int state = CloudShelfActivity.getBookPullKeyState(this);
        if (state != 0) {
            showBackUpNgDialog(state, checkFirstBoot);
        } else if (checkFirstBoot) {
            checkFirstBoot();
        }
    }

    // ////////////////////////////////////
    // Login Notify Dialog
    // ////////////////////////////////////
    private void showLoginNotifyDialog() {
        // The dialog is built once. On screens at least 600 wide, newlines are removed from the
        // title, so "A\nB" becomes "AB".
        if (mLoginNotifyDialog == null) {
            mLoginNotifyDialog = new DialogBuilder(this)
            	.setCancelable(false).create();
            LayoutInflater layout = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            //Tablet的对话框去掉标题中的换行
            String title = getResources().getString(ResourceIds.TITLE_LOGIN);
            if (ScreenLayout.screenWidth >= 600){
                title = title.replace("\n", "");
            }
            mLoginNotifyDialog.setTitle(title);
            View view = layout.inflate(LayoutIds.LOGIN_NOTIFY, null, false);
            mLoginNotifyDialog.setView(view);
            Button ok = (Button) view.findViewById(ViewIds.LOGIN_BUTTON);
            Button ccl = (Button) view.findViewById(ViewIds.CANCEL_BUTTON);
            mIsNextHideLoginCheckBox = (CheckBox) view.findViewById(ViewIds.NOTNEXT_HIDE_NOTIFYLOGIN_CHECKBOX);
            // mIsLoginNow is reset when the dialog is built; onResume reloads data when it finds
            // it true.
            mIsLoginNow = false;
            ok.setOnClickListener(new LoginNotifyActivateListener(this));
            ok.setOnKeyListener(new DpadKeyListener(this));
            ok.setFocusable(true);
            ok.setFocusableInTouchMode(true);
            ok.requestFocus();
            ok.requestFocusFromTouch();

            ccl.setOnClickListener(new LoginNotifyHideListener(this));
            mLoginNotifyDialog.setOnDismissListener(new LoginNotifyDismissListener(this));
            Button loginCbtn = (Button) view.findViewById(ViewIds.LOGIN_CLOSE_BUTTON);
            loginCbtn.setOnClickListener(new LoginNotifyWebTopListener(this));
        }

        // 登录框显示中不读取数据
        mIsTimeToLoadData = false;
        mLoginNotifyDialog.show();
    }

    // ////////////////////////////////////
    // Aquos Login Dialog
    // ////////////////////////////////////
    private void showAquosDialog() {
        // Login dialog used by appStart for the -1 target when not logged in. It is built once,
        // with the same title handling as the login notice.
        if (mAquosLoginNotifyDialog == null) {
            mAquosLoginNotifyDialog = new DialogBuilder(this)
            	.setCancelable(false).create();
            //Tablet的对话框去掉标题中的换行
            String title = getResources().getString(ResourceIds.TITLE_LOGIN);
            if (ScreenLayout.screenWidth >= 600){
                title = title.replace("\n", "");
            }
            mAquosLoginNotifyDialog.setTitle(title);
            LayoutInflater layout = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = layout.inflate(LayoutIds.AQUOS_LOGIN, null, false);
            mAquosLoginNotifyDialog.setView(view);//添加窗口
            Button ok = (Button) view.findViewById(ViewIds.LOGIN_BUTTON);
            Button ccl = (Button) view.findViewById(ViewIds.CANCEL_BUTTON);
            mIsLoginNow = false;
            ok.setOnClickListener(new AquosLoginClickListener(this));
            ccl.setOnClickListener(new AquosLoginCancelListener(this));
            mAquosLoginNotifyDialog.setOnDismissListener(new AquosLoginDismissListener(this));
        }
        mAquosLoginNotifyDialog.show();
    }
    
    // ////////////////////////////////////
    // SdCard State Check
    // ////////////////////////////////////
    /**
     * 打开CheckingDialog.
     */
    final void showSdcardCheckDialog() {
    	// The checking dialog is created only when no SD-card dialog is showing and none already
    	// exists; initData cancels and drops it.
    	if (!isSdcardDialogShowing() && mCheckingDialog == null) {
	        // 正在检查“データの確認中“对话框
	        mCheckingDialog = new DialogBuilder(this)
	            .setTitle(ResourceIds.TITLE_CHECKING)
	            .setMessage(ResourceIds.MSG_CHECKING)
	            .setCancelable(false)
	            .create();
	        mCheckingDialog.setOnDismissListener(
	        		new CheckingDialogDismissListener(this));
	        mCheckingDialog.show();
    	}
    }

    /**
     * 无法处理SD卡时打开
     */
    private void showUnableHandleSdcardDialog() {
        // Built once and reused; not cancelable, so only its confirm button closes it.
        if (mUnableHandleSdcardDialog == null) {
            mUnableHandleSdcardDialog = new DialogBuilder(this)
            	.setTitle(ResourceIds.TITLE_SDCARD_ERROR)
            	.setMessage(ResourceIds.MSG_SDCARD_ERROR)
            	.setPositiveButton(ResourceIds.BTN_CONFIRM,
            		new SdCardErrorClickListener(this))
            	.setIcon(android.R.drawable.ic_dialog_alert)
            	.setCancelable(false)
            	.create();
            mUnableHandleSdcardDialog.setOnDismissListener(
            		new SdCardDismissListener(this));
        }
        mUnableHandleSdcardDialog.show();
    }

    // ////////////////////////////////////
    // 广告菜单
    // ////////////////////////////////////
    private static final int BUFFERSIZE = 4096;
    public void openAdMenu() {
        // openAdMenu also requires the desk not to be paused. openAdMenuOnRestart leaves out that
        // check, because onRestart runs before onResume clears mPause.
        if (!isFinishing() && mNeedShowAd && !mPause) {
            showAdMenu();
        }
    }

    private void openAdMenuOnRestart() {
        if (!isFinishing() && mNeedShowAd) {
            showAdMenu();
        }
    }

    private void showAdMenu() {
        if (mAdMenu == null) {
            mAdMenu = new AdMenu(this, LayoutIds.AD_MENU);
        }
        // If show() fails, the menu is dropped so the next call builds a new one.
        if (mAdMenu.show()) {
            mAdMenu.setListener(mOnAdVisiableChangedListener);
        } else {
            mAdMenu = null;
        }
    }

    /**
     * 广告菜单的动画已结束或者次数已到时返回true
     */
    final boolean isAdMenuHidden(int count) {
        // Returns true when there is no menu or hide animation, when the animation has not started
        // or has ended, or when count reaches SKYBOX_HIDE_COUNT (3). For example, count 3 gives
        // true even mid-animation.
        return mAdMenu == null || mAdMenu.hideAnimation == null || !mAdMenu.hideAnimation.hasStarted()
                || mAdMenu.hideAnimation.hasEnded() || count >= SKYBOX_HIDE_COUNT;
    }

    /**
     * 注册SD卡改变的Receiver
     * 
     * @param context
     */
    public void regSdCardStateChangeReceiver(Context context) {
    	// Registers only for removable storage. The file data scheme is required because media
    	// broadcasts carry a file URI, and a filter without a scheme would not match them.
    	if (ExternalStorage.checkRemovable()) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_MEDIA_EJECT);
        filter.addAction(Intent.ACTION_MEDIA_CHECKING);
        filter.addDataScheme("file");
        context.registerReceiver(sdCardStateReceiver, filter);
        }
    }

    /**
     * 取消注册SD卡改变的Receiver
     * 
     * @param context
     */
    public void unregSdCardStateChangeReceiver(Context context) {
    	// The same removable-storage check as registration, so the receiver is unregistered only
    	// when it could have been registered.
    	if (ExternalStorage.checkRemovable()) {
    		context.unregisterReceiver(sdCardStateReceiver);
    	}
    }

    /**
     * 打开SD卡改变时的对话框
     */
    public void showSdcardDialog() {
        // The dialog is built once and reused. Other dialogs are closed before it is shown, so
        // this dialog is the only one on screen.
        if (mSdCardStateChangeDialog == null || !mSdCardStateChangeDialog.isShowing()) {
            if (mSdCardStateChangeDialog == null) {
                mSdCardStateChangeDialog = new DialogBuilder(this)
                		.setMessage(ResourceIds.MSG_SDCARD_STATE)
                		.setPositiveButton(ResourceIds.BTN_SDCARD_OK,
                				new RestartAfterSdCardListener(this))
                		.setIcon(android.R.drawable.ic_dialog_alert)
                		.setCancelable(false)
                		.create();
                mSdCardStateChangeDialog.setOnDismissListener(
                		new SdCardDialogDismissListener(this));
            }
            closeAllDialog();
            mSdCardStateChangeDialog.show();
        }
    }

    public boolean isSdcardDialogShowing() {
        // Returns true only when the static SD-card dialog exists and is showing.
        boolean bFlag = true;
        if (mSdCardStateChangeDialog != null && mSdCardStateChangeDialog.isShowing()) {
        	LogUtil.trace(TAG, "isSdcardDialogShowing!");
        } else {
            bFlag = false;
        }
       return bFlag;
    }


    /**
     * 关闭除外部存储有关的全部对话框
     */
    private void closeAllDialog() {
        // The other dialogs are dismissed but their references are kept, so they are reused later.
        // The progress dialog goes through dismissProgressDialog, which may reopen a suppressed ad
        // menu.
        if (mLoginNotifyDialog != null && mLoginNotifyDialog.isShowing()) {
            mLoginNotifyDialog.dismiss();
        }
        if (mAquosLoginNotifyDialog != null && mAquosLoginNotifyDialog.isShowing()) {
            mAquosLoginNotifyDialog.dismiss();
        }
        if (mUnableHandleSdcardDialog != null) {
            mUnableHandleSdcardDialog.cancel();
        }
        if (mCheckingDialog != null) {
            mCheckingDialog.dismiss();
        }
        if (mNotSpecifiedTerminationDialog != null) {
            mNotSpecifiedTerminationDialog.dismiss();
        }
        if (mAttentionDialog != null) {
            mAttentionDialog.dismiss();
        }
        if (mDialog != null && mDialog.isShowing()) {
        	mDialog.dismiss();
        }
        if (dialogFontCopyError != null) {
        	dialogFontCopyError.dismiss();
        }
        dismissProgressDialog();
        DeskUtil.dismissDialog();
    }

    /**
     * 记录离开Desktop时间
     *
     */
    public void clearPreviousTime() {
        // Stores the current wall-clock time in mPreviousTime.
        mPreviousTime = System.currentTimeMillis();
    }


    final void onNetworkStateChange(Intent intent) {
        // The buttons are unlocked exactly when isNetworkActive holds, so being logged out also
        // locks them.
        if (isNetworkActive()) {
            //网络已经连接
            //将三色ボタンをロック解除
            changeButtonState(true);
        } else {
            changeButtonState(false);
        }
    }

    private ComponentName getHomePreActivities() {
        // Returns the first preferred HOME component, or null. checkToDefaultSetting treats null
        // as having no default home.
        List<ComponentName> preActivities = new ArrayList<ComponentName>();
        List<IntentFilter> filters = new ArrayList<IntentFilter>();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_MAIN);
        intentFilter.addCategory(Intent.CATEGORY_HOME);
        filters.add(intentFilter);
        getPackageManager().getPreferredActivities(filters, preActivities,
        		null);
        ComponentName comp = null;
        if (preActivities.size() > 0) {
            comp = preActivities.get(0);
        }
		LogUtil.trace(TAG, "HomePreActivities = " + comp);
		return comp;
    }

    private synchronized void clearAllExtraFlagsFromIntent() {
    	// Removing CloseViewerFlag stops a later checkToDefaultSetting from treating the stored
    	// intent as a fresh return from the viewer.
    	Intent intent = getIntent();
    	if (intent != null) {
    		boolean hasFlag = intent.getBooleanExtra("CloseViewerFlag", false);
    		if (hasFlag) {
    			intent.removeExtra("CloseViewerFlag");
    		}
    		setIntent(intent);
    	}
    }

    /**
     * 更新工具程序图标信息
     */
    final void updateToolIconInfoInThread() {
        // Calls saveShelfState directly on the calling thread, and only when isUnmounting is true.
        if (isUnmounting() && mRenderView != null) {
        	mRenderView.saveShelfState();
        }
    }

    private boolean mIsUpdateDB = false;

@Override
public void onRestart() {
    super.onRestart();
    LogUtil.trace(TAG, "onRestart");
    
    if (mIsMoveIdWaitAnim || mIsUpdateDB) {
        return;
    }
    Intent bookDetailIntent = getIntent();
    Intent next = bookDetailIntent != null ? (Intent) bookDetailIntent.getParcelableExtra("next") : null;
    if (mIsOnNewIntent || next != null) {
    	mIsOnNewIntent = false;
    } else {
        checkToDefaultSetting(getIntent());
        if (jumpToOtherActivity) {
	        LogUtil.debug(TAG, "clear jumpToOtherActivity");
	        jumpToOtherActivity = false;
        }
    }
    if (!mDefaultSettingFlg) {
        if (mRenderView != null) {
            openAdMenuOnRestart();
        }
    }
}

    // 画面の初期化処理
    final void initData() {
    	// initData cancels the checking dialog first. Storage that is read-only, has no file
    	// system or cannot be mounted resets the shelf, closes the detail view and shows the
    	// unusable-storage dialog. The flags are cleared at the end on every path.
    	if (mCheckingDialog != null) {
    		mCheckingDialog.cancel();
    		mCheckingDialog = null;
    	}
    	
        String strStatus = ExternalStorage.getStorageState();
        Intent intent = getIntent();
        if (strStatus != null
        		&& (strStatus.equals(Environment.MEDIA_MOUNTED_READ_ONLY)
        		|| strStatus.equals(Environment.MEDIA_NOFS)
        		|| strStatus.equals(Environment.MEDIA_UNMOUNTABLE))) {
        	// 显示SD卡无法使用的对话框
        	mIsAllDisable = false;
        	if (mIsCreateOver) {
		        mRenderView.setShelfIndex(0);
		        // 初始化视图
		        mRenderView.initShelf();
		        mRenderView.setTapData(new float[]{0, 0, 0, 0}, null);
        	}
        	if (mBookDetalView != null) {
        		removeBookDetalView();
        		mRenderView.requestRender();
        		mBookDetalView = null;
        		mBookDetailIsShow = false;
        	}
        	showUnableHandleSdcardDialog();
        } else {
	        String sdCard = intent.getStringExtra("Sdcard");
	        // The normal path runs when there is no all-shelf change, no Sdcard=on extra and no
	        // pending SD change. Any of these instead leads to the reset path below.
	        if ((mIsDataChanged & ALLSHELF_CHANGED) != ALLSHELF_CHANGED
	                && (sdCard == null || !sdCard.equals("on"))
	        		&& !mIsSdCardStateChanged) {
		        String shelfName = intent.getStringExtra(MTD_PARAM_SHELF_NAME);
		        String openVideoFlg = intent.getStringExtra("OpenVideoTap");

	        	// On first initialization, the ShelfName NotRead_Recommend opens tap 0. Otherwise
	        	// the tap index and clickability saved by onPause are restored, with defaults of
	        	// tap 0 and clickable.
	        	if (!mIsCreateOver) {
		        	if (isUnmounting()) {
		        		mRenderView.requestDataReload();
		        	}

		        	if (shelfName != null && SHELF_NAME_NOTREAD_RECOMMEND.equals(shelfName)) {
		        		intent.putExtra(MTD_PARAM_SHELF_NAME, "");
                        mRenderView.startShowingData();
		                mRenderView.setShelfIndex(0);
		                // OpenVideoTap "true" or "false" inverts into clickability ("true" gives
		                // not clickable) and is then cleared to "", so it applies once. Any other
		                // value leaves the default.
		                if (openVideoFlg != null && (openVideoFlg.equals("true") || openVideoFlg.equals("false"))) {
		                    mRenderView.setShelfClickable(!Boolean.valueOf(openVideoFlg).booleanValue());
		                    intent.putExtra("OpenVideoTap", "");
		                } else {
		                    mRenderView.setShelfClickable(true);
		                }
		        	} else {
			            mPrefs = getSharedPreferences(PREF_FILE_NAME, Context.MODE_WORLD_READABLE);
			            // 刷新TapBar位置Index
			            boolean isDeskTabShown = mPrefs.getBoolean(PREF_FILE_PROPERTY_IS_DESK_TAB_SHOWN, true);
			            final int index = mPrefs.getInt(PREF_FILE_PROPERTY_OPEN_TAP_ID, DEFAULT_OPENED_TAP_ID);
                        mRenderView.startShowingData();
		                mRenderView.setShelfIndex(index);
		                if (openVideoFlg != null && (openVideoFlg.equals("true") || openVideoFlg.equals("false"))) {
		                    mRenderView.setShelfClickable(!Boolean.valueOf(openVideoFlg).booleanValue());
		                    intent.putExtra("OpenVideoTap", "");
		                } else {
		                    mRenderView.setShelfClickable(isDeskTabShown);
		                }
		        	}
	                mIsCreateOver = true;
	        	} else if (shelfName != null
						&& SHELF_NAME_NOTREAD_RECOMMEND.equals(shelfName)) {
					intent.putExtra(MTD_PARAM_SHELF_NAME, "");
                    mRenderView.initShelf();
					mRenderView.startReloadThread();
		            mRenderView.setShelfIndex(0);
		            if (openVideoFlg != null && (openVideoFlg.equals("true") || openVideoFlg.equals("false"))) {
		                mRenderView.setShelfClickable(!Boolean.valueOf(openVideoFlg).booleanValue());
		                intent.putExtra("OpenVideoTap", "");
		            } else {
		                mRenderView.setShelfClickable(true);
		            }
				} else {
	                // When the desk is already initialized and no recommend shelf is requested,
	                // only changed data is refreshed. Input is unlocked, and a video-tap request
	                // restores the saved tap index.
	                updateShelfData();
	                mIsAllDisable = false;
	                if (openVideoFlg != null && (openVideoFlg.equals("true") || openVideoFlg.equals("false"))) {
	                    final int index = mPrefs.getInt(PREF_FILE_PROPERTY_OPEN_TAP_ID, DEFAULT_OPENED_TAP_ID);
	                    intent.putExtra("OpenVideoTap", "");
	                    mRenderView.setShelfIndex(index);
	                    mRenderView.setShelfClickable(!Boolean.valueOf(openVideoFlg).booleanValue());
	                }
				}
	        	displayScrollBar(true);
	        } else {
	        	// After an SD change or an all-shelf change, the shelf restarts at tap 0. It
	        	// reloads through startShowingData on first initialization, or through initShelf
	        	// and startReloadThread otherwise, and any detail view is closed.
	        	resetSdCardStateChanged();
				boolean isSecret = new BookViewSetting(this).isNotifyOnChange();
				if(mIsSecret != isSecret) {
				    mIsSecret = isSecret;
				    mIsChanged = true;
				}
                if (sdCard != null && sdCard.equals("on")) {
                    intent.putExtra("Sdcard", "");
                }
                mRenderView.sdCardStateChanged = true;
                if (isUnmounting()) {
                    mRenderView.requestDataReload();
                }
                if (!mIsCreateOver) {
                    mRenderView.setShelfIndex(0);
                    mRenderView.startShowingData();
                    mIsCreateOver = true;
                } else {
                    mIsChanged = true;
                    mRenderView.initShelf();
                    mRenderView.setShelfIndex(0);
                    mRenderView.setShelfClickable(true);
                    mRenderView.startReloadThread();
                }
                if (mBookDetalView != null) {
                    removeBookDetalView();
                    mRenderView.requestRender();
                    mBookDetalView = null;
                    mBookDetailIsShow = false;
                }
            }
	        updateToolIconInfoInThread();
        }
        // Both change markers are reset, so flags raised before this point are not applied again
        // on the next resume.
        mIsAllDataChanged = false;
        mIsDataChanged = 0;
    }

    public static void resetSdCardStateChanged() {
    	mIsSdCardStateChanged = false;
    }
    
    /**
     * Static, so it closes the shared SD-card dialog no matter which instance created it; onStop
     * and onDestroy call it.
     */
    public static void dismissDialog() {
    	if (mSdCardStateChangeDialog != null){
    		mSdCardStateChangeDialog.dismiss();
    	}
	}
    
    /**
     * Set only when onCreate hands off to MoveIdWaitAnim, and cleared in onDestroy.
     */
    private boolean mIsMoveIdWaitAnim = false;
    
}
