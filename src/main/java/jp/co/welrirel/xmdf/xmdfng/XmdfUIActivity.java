/*
 * Runs the reader screen: it opens one content item, lays palettes, a menu and effect layers over
 * it, and saves the reading position when the item closes. onResume finds the item from the
 * launching intent and resets any earlier session through initializeActivity. It then calls
 * openContents, or waits until the keyguard is dismissed. onPause closes the content, unregisters
 * the receivers and releases every view through releaseMemory. Errors from any layer go to
 * onViewerException, which shows a single error dialog built in onCreateDialog. Orientation
 * requests pass through a lock that can hold them back until the lock is released.
 */
package jp.co.welrirel.xmdf.xmdfng;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnClickListener;
import android.content.DialogInterface.OnDismissListener;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.util.SparseArray;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import java.io.File;
import java.util.Set;

import jp.co.welrirel.android.xmdf.BookView;
import jp.co.welrirel.android.xmdf.app.XmdfAppManager;
import jp.co.welrirel.bsfw.cmc.content.BookmarkStore;
import jp.co.welrirel.bsfw.cmc.content.ContentEntry;
import jp.co.welrirel.bsfw.cmc.content.ContentInfo2;
import jp.co.welrirel.bsfw.cmc.content.ContentManager;
import jp.co.welrirel.bsfw.cmc.manager.ManagerBridge;
import jp.co.welrirel.bsfw.utils.ExternalStorage;
import jp.co.welrirel.uiparts.dialog.ThemedAlertDialogBuilder;
import jp.co.welrirel.util.BookAppUtil;
import jp.co.welrirel.util.DrawableIds;
import jp.co.welrirel.util.LayoutIds;
import jp.co.welrirel.util.ResourceIds;
import jp.co.welrirel.util.ResourceIdsA;
import jp.co.welrirel.util.ViewIds;
import jp.co.welrirel.xmdf.xmdfng.db.SettingsManager;
import jp.co.welrirel.xmdf.xmdfng.exception.XmdfException2;
import jp.co.welrirel.xmdf.xmdfng.listener.CharSelectHost;
import jp.co.welrirel.xmdf.xmdfng.listener.ContentEventListener;
import jp.co.welrirel.xmdf.xmdfng.listener.MarkerControl;
import jp.co.welrirel.xmdf.xmdfng.listener.NaviControl;
import jp.co.welrirel.xmdf.xmdfng.listener.NaviMoveCompleteListener;
import jp.co.welrirel.xmdf.xmdfng.listener.PaletteListener;
import jp.co.welrirel.xmdf.xmdfng.listener.SubFunctionView;
import jp.co.welrirel.xmdf.xmdfng.listener.TextSearcher;
import jp.co.welrirel.xmdf.xmdfng.listener.ViewEventListener;
import jp.co.welrirel.xmdf.xmdfng.listener.ViewHost;
import jp.co.welrirel.xmdf.xmdfng.listener.ViewPairListener;
import jp.co.welrirel.xmdf.xmdfng.menu.BookmarkMenu;
import jp.co.welrirel.xmdf.xmdfng.menu.MenuCallback;
import jp.co.welrirel.xmdf.xmdfng.menu.MenuGestureListener;
import jp.co.welrirel.xmdf.xmdfng.menu.MenuItemCheckListener;
import jp.co.welrirel.xmdf.xmdfng.menu.MenuPresenter;
import jp.co.welrirel.xmdf.xmdfng.ui.palet.BasePalet;
import jp.co.welrirel.xmdf.xmdfng.ui.palet.DictionaryPalet;
import jp.co.welrirel.xmdf.xmdfng.ui.palet.LoupeCallback;
import jp.co.welrirel.xmdf.xmdfng.ui.palet.LoupeListener;
import jp.co.welrirel.xmdf.xmdfng.ui.palet.LoupeViewManager;
import jp.co.welrirel.xmdf.xmdfng.ui.palet.MarkPalet;
import jp.co.welrirel.xmdf.xmdfng.ui.palet.NaviPalet;
import jp.co.welrirel.xmdf.xmdfng.ui.palet.SearchTextPalet;
import jp.co.welrirel.xmdf.xmdfng.ui.palet.VolumeAdjustmentPalette;
import jp.co.welrirel.xmdf.xmdfng.ui.view.BrightnessView;
import jp.co.welrirel.xmdf.xmdfng.ui.view.DictSearchListenerHolder;
import jp.co.welrirel.xmdf.xmdfng.ui.view.DictSearchManager;
import jp.co.welrirel.xmdf.xmdfng.ui.view.PageMoveIconView;
import jp.co.welrirel.xmdf.xmdfng.ui.view.ProgressBarView;
import jp.co.welrirel.xmdf.xmdfng.ui.view.ThumbnailViewer;
import jp.co.welrirel.xmdf.xmdfng.ui.view.XMDFView;
import jp.co.welrirel.xmdf.xmdfng.ui.view.effect.EffectController;
import jp.co.welrirel.xmdf.xmdfng.ui.view.effect.EffectListener;
import jp.co.welrirel.xmdf.xmdfng.ui.view.effect.EffectSwitch;
import jp.co.welrirel.xmdf.xmdfng.ui.view.effect.PageZoomEffect;
import jp.co.welrirel.xmdf.xmdfng.util.BookmarkControl;
import jp.co.welrirel.xmdf.xmdfng.util.BookmarkManager;
import jp.co.welrirel.xmdf.xmdfng.util.BookmarkRecord;
import jp.co.welrirel.xmdf.xmdfng.util.DialogButtonItem;
import jp.co.welrirel.xmdf.xmdfng.util.DialogUtils;
import jp.co.welrirel.xmdf.xmdfng.util.LocatorInfo;
import jp.co.welrirel.xmdf.xmdfng.util.Logger;
import jp.co.welrirel.xmdf.xmdfng.util.MarkColors;
import jp.co.welrirel.xmdf.xmdfng.util.ObjectRegistry;
import jp.co.welrirel.xmdf.xmdfng.util.PaletteColorManager;
import jp.co.welrirel.xmdf.xmdfng.util.RegistryHandle;
import jp.co.welrirel.xmdf.xmdfng.util.ViewStubs;
import jp.co.welrirel.xmdf.xmdfng.util.ViewerUtil;

public class XmdfUIActivity extends Activity implements PaletteListener,
		ContentEventListener {
	/*---------------------------------------------------
	 * 定数定義
	 ---------------------------------------------------*/
	private static final String ID_KEY = "ID";
	private static final String MODE_KEY = "Mode";
	private static final String INITIAL_KEY = "Initial";
	private static final String MARKER_ID = "MarkerID";
	
	/**
	 * Delay in ms before sBarCloser runs after onPause when leaving for the desk screen; onStop
	 * cancels it through delayedStatusBarReset.
	 */
	private static final long STATUS_BAR_RESET_DELAY = 2000;
	
	/**
	 * One shared LayoutParams object that makes a child fill its parent; every full-size layer and
	 * palette is added with it.
	 */
	static final ViewGroup.LayoutParams  FILL_LAYOUT = new ViewGroup.LayoutParams(
			ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
	
	// ID for an alert dialog
	private final static int DIALOG_ID_BOOKMARK = 1;
	/**
	 * Each id below is built in onCreateDialog and recorded in mDialogs; closeDialog removes all
	 * of them except DIALOG_ID_BOOK_END.
	 */
	private final static int DIALOG_ID_PROGRESS = 0x7FFFFFFB;
	private final static int DIALOG_ID_RECOMMEND_ALERT = 0x7FFFFFFC;
	private final static int DIALOG_ID_ALERT = 0x7FFFFFFD;
	private final static int DIALOG_ID_ERROR = 0x7FFFFFFE;
	private final static int DIALOG_ID_BOOK_END = 0x7FFFFFF6;
	private final static int DIALOG_ID_SPINNER_PROGRESS = 0x7FFFFFF7;
	private final static int DIALOG_ID_USB_TIME_CHECK_ERROR = 0x7FFFFFFA;
	private final static int DIALOG_ID_OUTSIDE_START_CHECK = 0x7FFFFFF9;
	private final static int DIALOG_ID_SD_CHECK_ERROR = 0x7FFFFFF8;
	
	/**
	 * Boolean extra that lets startActivity launch an intent carrying the BROWSABLE category;
	 * startActivity removes it before passing the intent on.
	 */
	private static final String EXTRA_KEY_THROUGH_CATEGORY_BROWSABLE = "jp.co.welrirel.galapagos.ThroughCategoryBrowsable";

	private static final String BOOKMARK_ERROR_MESSAGE = "BookMarkInfo is null.";
	
	private static final String CONTENT_ID_KEY = "ContentID";
	
	/**
	 * Broadcast action sent in onCreate, with DISABLE_PACKAGE_NAME carrying this package name,
	 * before super.onCreate runs.
	 */
	private static final String DISABLE_SNAPSHOT = "jp.co.welrirel.android.intent.action.DISABLE_SCREENSHOT";
	private static final String DISABLE_PACKAGE_NAME = "jp.co.welrirel.android.intent.extra.disable.PACKAGE_ACTIVITY_NAME";

	// BookEndMenu
	int[] BookendMenuID = new int[4];
	/**
	 * Action codes stored by list position in BookendMenuID by bookEndDialog; BOOKENDMENU_NOP
	 * fills the unused slots of the two-entry list.
	 */
	private final static int BOOKENDMENU_GOTOTOP = 0;
	private final static int BOOKENDMENU_SHARE = 1;
	private final static int BOOKENDMENU_SERIESSEARCH = 2;
	private final static int BOOKENDMENU_CLOSEBOOK = 3;
	private final static int BOOKENDMENUNUM = 4;
	private final static int BOOKENDMENU_NOP = 99;
	
	/**
	 * Static, so the pinch state is shared by every instance of this class; initialize sets it
	 * back to false at each session reset.
	 */
	private static boolean mIsPinchMode = false;
	
	/*---------------------------------------------------
	 * フィールド
	 ---------------------------------------------------*/
	BookmarkRecord _historyInfo;
	NaviPalet _naviPalet;
	/**
	 * Last exception passed to onViewerException; onCreateDialog uses it for the error dialog and
	 * then sets it back to null.
	 */
	private XmdfException2 _preException = null;
	DialogButtonItem _messageInfo;
	MenuPresenter mXmdfUiMenuManager = null;
	private DictSearchManager mDictSearchManager = null;
	BookmarkManager mBookMarkManager = null;
	private LoupeViewManager mLoupeViewManager = null;
	/**
	 * Set when an OutOfMemoryError is found in an exception's cause chain; finish then sets
	 * mIsKillProcess, so onStop ends the process.
	 */
	private boolean mIsOutOfMemoryError = false;
	
	ViewEventListener mContentView = null;
	PageZoomEffect mPageZoomEffect = null;
	ViewGroup mPaletLayout;
	private ViewGroup mMenuLayout;
	
	/**
	 * While true, every orientation request is replaced by portrait and the menu's option entry is
	 * disabled.
	 */
	private boolean mIsLVFOrientationFixPortrait = false;
	DialogButtonItem mRecommendMessageInfo = null;
	
	/**
	 * Kind of the open item, read from the content table; -1 until onResume reads it. Kinds 8, 9
	 * and 10 disable the back menu entry, and kinds 8 and 10 skip the automatic position save in
	 * contentClose.
	 */
	private int mItemType = -1;
	private BasePalet mBasePalette = null;
	
	String _contentPath = null;
	
	private Handler mHandler = new Handler();
	/**
	 * Keeps contentClose from running twice and makes the dispatch methods swallow input while the
	 * content closes; initialize clears it.
	 */
	private boolean mIsContentCloseNow = false;
	/**
	 * Stops restartActivity from running again; onViewerException sets it as well, so no restart
	 * happens after an error until initialize clears it.
	 */
	boolean mIsActivityRestartNow = false;
	/**
	 * Set when onConfigurationChanged turns a rotation back while text search input is disabled;
	 * later configuration changes return early until endSearchBodyEvent clears it.
	 */
	private boolean mWaitRotationFlg = false;
	ContentInfo2 mContentTableItem = null;
	/**
	 * Set by onBackPressed; finish picks its transition from it, and dispatchTouchEvent ignores
	 * touches while it is set.
	 */
	private boolean mIsBackOrDeskKeyPress = false;
	private boolean mIsDeskPressed = false;
	boolean mIsGotoDesk = false;
	/**
	 * While a page effect runs, key and touch events are swallowed.
	 */
	boolean mIsEffectingNow = false;
	private MotionEvent mCorrectionMotionEvent;
	private PaletteColorManager mMarkerManager = null;
	/**
	 * Set by onConfigurationChanged and cleared by the next ACTION_DOWN; until then a MOVE becomes
	 * ACTION_UP and touches are not passed to the views.
	 */
	private boolean mConfigurationChange = false;
	private Display mDisplay;
	ThumbnailViewer mThumbnailViewer = null;
	private boolean mThumbnailViewerRotate = false;
	/**
	 * True between an ACTION_DOWN and its ACTION_UP; it blocks non-back keys and trackball events
	 * unless the dictionary search is shown.
	 */
	boolean mNowActionDown = false;
	private boolean mIsPdfPortrait = false;
	/**
	 * Set by onPause and onRestoreInstanceState; the next onResume then looks up the bookmark by
	 * file path instead of by marker title, and clears the flag.
	 */
	private boolean mIsBackgroundFlg = false;
	
	ProgressBarView mProgressBarView = null;
	private ProgressBar mProgressBar = null;
	private ProgressBar mProgressBarSpinner = null;
	private Button mProgreeCancelButton = null;
	/**
	 * Denominator for setProgressRate, set through setTotalProgressSize; 0 until that call.
	 */
	private int mTotalSize = 0;
	private boolean mNowDisplayProgressBar = false;
	
	private Message mDismissMessForDialog = null;
	
	/**
	 * Registry handles created in onResume while the dialog handle is null, and released in
	 * onPause. The touch and key handles are closed on a press and resumed on release.
	 */
	RegistryHandle mPoweroffSwitchForDalog = null;
	private RegistryHandle mPoweroffSwitchForTouch = null;
	private RegistryHandle mPoweroffSwitchForTB = null;
	
	BrightnessView mBrightnessView = null;
	VolumeAdjustmentPalette mVolumeAdjustmentPalette = null;
	
	boolean mProgressDialogClose = false;
	boolean mProgressDialogCancel = false;
	
	private ViewGroup mContentViewGroup = null;
	
	private PageMoveIconView mPageMoveIconView;
	private boolean mIsShowPageMoveIcon = false;
	
	/**
	 * Dialogs created by onCreateDialog, keyed by id; isShownDialog scans it to decide whether
	 * input is blocked.
	 */
	private SparseArray mDialogs = new SparseArray();
	
	private ShutdownReceiver shutdownReceiver = new ShutdownReceiver(this);

	boolean mIsSuspend = false;

	private boolean mIsRestoreNow = false;
	
	private StatusBarResetRunnable sBarCloser = new StatusBarResetRunnable(
			this);
	
	private PointF mTmpPoint = new PointF();
	
	boolean mIsRegistReceiver = false;
	
	private String mSearchString = null;
	
	/**
	 * Interval in ms at which checkUS posts checkUSC again.
	 */
	private final int CONTENTS_PROTECT_CHECK_UPDATE_TIME = 5000;
	/**
	 * Set when an SD card state change arrives; onPause then starts the desk screen and finishes
	 * this activity.
	 */
	boolean mIsReceiveSdcardStateChange = false;
	
	 private Object[] mDialogMsgSetValue = null;

	 /**
	  * Together with the three fields below, carries the dictionary palette's state from
	  * changeDictionaryWindowByOldView to changeDictionaryWindowByNewView.
	  */
	 private boolean mChangeDictionaryWindow = false;
	 private boolean mChangeDictionaryMinMode = false;
	 private String mDictSearchText = "";
	 private int mDictionaryPaletteGravity = Gravity.BOTTOM;
	 
	 /**
	  * Lock set by a forced orientation request. While it holds, plain requests are stored in
	  * mWaitRequestedOrientation and applied later by unlockForceOrientation.
	  */
	 private boolean mIsForceOrientationLock = false;
	 private int mWaitRequestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
	 /**
	  * Set when the bookmark's locator carried an orientation; contentClose and
	  * setBookMovieOrientation then save the current rotation as the orientation setting.
	  */
	 private boolean mIsOverrideViewerOrientationLock = false;
	 
	 /**
	  * The receiver and the two fields below hold the path and record for DelayedOpenReceiver
	  * while the keyguard is up; onPause unregisters the receiver and clears the fields.
	  */
	 private BroadcastReceiver mUnlockReceiver = null;
	 String mDelayed_open_path = null;
	 BookmarkRecord mDelayed_open_markInfo = null;
	 
	 /**
	  * Makes execLoadOpeningViewerOrientation apply the screen setting at most once per opened
	  * item; releaseMemory clears it.
	  */
	 private boolean mIsLoadOpeningViewerOrientation = false;
		private boolean mResetOrientationOnScreenHandOff = false;
		private boolean mIsOpenHtmlWebView = false;
		/**
		 * Set by finish; onStop then kills this process.
		 */
		private boolean mIsKillProcess = false;

	 /**
	  * Created on the thread that builds the activity, so that thread's looper is the one
	  * showDialogAdapter compares against.
	  */
	 private Handler mShowDialogHandler = new ShowDialogHandler(this);
	 
	 private static final String bookMarkListClassName = "jp.co.welrirel.exapps.bookshelfapp.MarkerListApp";
 	/**
 	 * Activity started with CloseViewerFlag by finishFromAlert, and by onPause after an SD card
 	 * change.
 	 */
 	private static final String deskClassName = "jp.co.welrirel.exapps.deskapp.DeskApp";

	private OnDismissListener mDismissListener = new MessageInfoDismissListener(
				this);

	private OnDismissListener mRecommendDismissListener = new RecommendMessageDismissListener(
				this);

	private OnDismissListener mDismissListenerForError = new DialogDismissListener(
				this);
	
	private OnClickListener mOutSideErrorLitener = new EmptyDialogClickListener(
				this);

	private OnDismissListener mOutSideDismissListener = new ActivityDismissListener(
				this);

	private EffectSwitch mEffectStatusListener = new EffectCallback(
				this);

	private Runnable mContentViewGroupRemoveAllRunnable = new RemoveViewsRunnable(
				this);

	private OnClickListener mAutoBookmarkErrorLitener = new ContentHideClickListener(
				this);

	private OnClickListener mUSBDebugErrMsgListener = new DevSettingsClickListener(
				this);

	private OnClickListener mDateErrMsgListener = new DateErrorClickListener(
				this);

	private Runnable checkUSC = new CheckUsRunnable(
				this);

	private AlertDialogHost mShowDialogListener = new AlertHost(
				this);

	private OnClickListener nonBookmarkListener = new ReopenContentsClickListener(
				this);

	ViewPairListener mProgresIDialogListener = new PaletCloseListener(
				this);
	
	private SearchManager.OnDismissListener mOnDismissListenerBySearchManager = new QuickSearchDismissListener(
			this);

	private MenuItemCheckListener mOnBookMarkListener = new BookmarkMenuHandler(
			this);

	private OnDismissListener mBookmarkListOnDismissListener = new DialogAdapterDismissListener(
			this);

	private MenuCallback mMenuEventListener = new MenuActionHandler(this);

	OnClickListener mGoDeskClickListener = new DeskAppClickListener(this);

	private OnClickListener mOnClickListener = new FinishActivityClickListener(
			this);

	private OnClickListener _expFinishListener = new FinishActivityConfirmListener(this);

	private EffectListener mActivityRotateEffectListener = new RestartActivityEffectListener(
			this);

	private EffectListener mHistoryJumpEffectListener = new PageJumpEffectListener(this);

	private OnKeyListener mbookMarkListKeyListener = new BackKeyListener(this);

	private final BroadcastReceiver sdCardStateReceiver = new SdcardStateReceiver(this); 
	
	private BroadcastReceiver volumeChangeReceiver = new VolumeChangeReceiver(this);
	
	/**
	 * ダイアログを削除する
	 * @param id 画面ID
	 */
	final void removeDialogAdapter(int id) {
		// Drops any show request still queued for this id by showDialogAdapter, so it is not
		// delivered after the removal.
		mShowDialogHandler.removeMessages(id);
		removeDialog(id);
	}
	
	/**
	 * Dialogを表示するメソッドのアダプタ
	 * @param id 画面ID
	 */
	final void showDialogAdapter(int id) {
		// Off the handler's thread, the id is sent as the message's what to mShowDialogHandler; on
		// that thread showDialog runs directly.
		if (Thread.currentThread() != mShowDialogHandler.getLooper()
				.getThread()) {
			mShowDialogHandler.sendMessage(mShowDialogHandler.obtainMessage(id));
		} else {
			showDialog(id);
		}
	}
	
	/**
	 * コンストラクタ
	 */
	public XmdfUIActivity() {
	}
	
	boolean mIsShowDialog;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// スクリーンショット抑制インテントの発行
		ExternalStorage.setContext(getApplicationContext());
		Intent intent = new Intent(DISABLE_SNAPSHOT);
		intent.putExtra(DISABLE_PACKAGE_NAME, getPackageName());
		sendBroadcast(intent);
		
		mIsRestoreNow = false;

		super.onCreate(savedInstanceState);

		// FLAG_SECURE is added only when DeviceCompat reports that hardware acceleration is
		// usable; the flag keeps window content out of screenshots.
		if(DeviceCompat.canUseHardwareAcceleration(getApplicationContext())) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
		}
		try {
			// Removes files named with the viewer_file_ prefix left under the app's files
			// directory; a failure is reported as error 72017 and does not stop creation.
			deleteAllPrivateFiles();
		} catch (Exception e) {
			onViewerException(new XmdfException2(72017, e));
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		
		this.mIsRestoreNow = false;
		super.onNewIntent(intent);
		String contId = null;
		try {
			// For a VIEW intent the content id comes from the data URI, otherwise from the
			// ContentID extra; a VIEW intent without data throws and is reported as 71006.
			if ("android.intent.action.VIEW".equals(intent.getAction())) {
				contId = ViewerUtil.parseContentIdFromGpbook(intent.getData().toString());
			} else {
				contId = intent.getStringExtra(CONTENT_ID_KEY);
			}
			String oldContId = ContentType.getInstance().getFilePath();
			// The earlier session is torn down here only when both a new id and an already loaded
			// path exist. The framework runs onResume after onNewIntent, and onResume also resets
			// through initializeActivity.
			if (contId != null && oldContId != null) {
				initializeActivity();
			}
			
			mIsBackgroundFlg = false;
			// Stores the intent so that the following onResume reads this intent's action, data
			// and extras.
			setIntent(intent);
		} catch (Exception e) {
			onViewerException(new XmdfException2(71006, e));
		} catch (OutOfMemoryError e) {
			onViewerException(new XmdfException2(76426, e));
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			// With content open, initializeActivity closes and saves it before the receivers are
			// removed; otherwise only the content views are cleared.
			if (mContentView != null) {
				initializeActivity();
				this.unRegisterViewerReceiver();
			} else {
				this.contentViewGroupRemoveAllView();
			}
		} catch (Exception e) {
			onViewerException(new XmdfException2(71006, e));
		} catch (OutOfMemoryError e) {
			this.onViewerException(new XmdfException2(76426, e));
		}
	}
	

	@Override
	protected void onStop() {
		super.onStop();
		// Cancels the status bar runnable that onPause may have posted.
		delayedStatusBarReset();

		// The kill flag is set in finish, so the process ends here after an out-of-memory error,
		// or after an HTML web view on SDK 11 or higher.
		if (mIsKillProcess) {
			Process.killProcess(Process.myPid());
		}
	}

	@Override
	public void finish() {
		super.finish();
		// Without a back or desk key press the default transition is used and logged; going to the
		// desk plays no animation.
		if (!mIsBackOrDeskKeyPress) {
			Logger.info("Invalid state finish. exec default transiton");
			overridePendingTransition(ResourceIdsA.transitionEnter, ResourceIdsA.transitionExit);
		} else if (mIsGotoDesk) {
			overridePendingTransition(0, 0);
		} else {
			overridePendingTransition(ResourceIdsA.transitionEnter, ResourceIdsA.transitionExit);
		}
		// && binds tighter than ||: the kill is requested after any OutOfMemoryError, or when an
		// HTML web view was opened and SDK_INT is 11 or more. Example: on SDK 10, with
		// mIsOpenHtmlWebView set and no memory error, mIsKillProcess stays false.
		if (mIsOutOfMemoryError || mIsOpenHtmlWebView && Build.VERSION.SDK_INT >= 11) {
			mIsKillProcess = true;
		}
	}


	/**
	 * UIレイヤの未処理のExceptionを受け取り、エラーダイアログを表示します。
	 */
	@Override
	public void onViewerException(Exception e) {
		// Marking a restart in progress makes restartActivity do nothing. Clearing the effect flag
		// stops the dispatch methods from swallowing events because of it.
		mIsActivityRestartNow = true;
		mIsEffectingNow = false;
		// Any other exception is wrapped as 70006, so onCreateDialog can read an error code and a
		// listener from it.
		if (!(e instanceof XmdfException2)) {
			e = new XmdfException2(70006, e);
		}
		_preException = (XmdfException2) e;
		if (_preException != null) {
			Throwable cause = _preException;
			// Walks the cause chain. An OutOfMemoryError anywhere in it, for example one wrapped
			// inside the exception passed in, sets mIsOutOfMemoryError for finish.
			while (cause != null) {
				if (cause instanceof OutOfMemoryError) {
					mIsOutOfMemoryError = true;
					break;
				} else {
					cause = cause.getCause();
				}
			}
		}
		e.printStackTrace();
		// Removing first discards a cached error dialog, so onCreateDialog builds a new one for
		// the current _preException instead of reusing the old one.
		removeDialogAdapter(DIALOG_ID_ERROR);
		showDialogAdapter(DIALOG_ID_ERROR);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Starts from the base result, which the default Activity implementation gives as null; it
		// is kept only for ids not handled below.
		Dialog dialog = super.onCreateDialog(id);
		try {
			// During state restore every id gets the same placeholder dialog. onPrepareDialog
			// removes it again and onResume dismisses it, so no restored dialog is rebuilt from
			// old fields.
			if (mIsRestoreNow) {
				if (this.mDummyDialog == null) {
					mDummyDialog = new Dialog(this);
				}
				dialog = mDummyDialog;
			} else {
				if (id == DIALOG_ID_BOOKMARK) {
					// Lists the current bookmarks; selection, dismissal and keys go to
					// mOnBookMarkListener, mBookmarkListOnDismissListener and
					// mbookMarkListKeyListener.
					dialog = new BookmarkMenu(this, mBookMarkManager.getBookmarks());
					((BookmarkMenu) dialog).setSelectionListener(mOnBookMarkListener);
					((BookmarkMenu) dialog)
							.setOnDismissListener(mBookmarkListOnDismissListener);
					((BookmarkMenu) dialog)
							.setOnKeyListener(mbookMarkListKeyListener);
				} else if (id == DIALOG_ID_ERROR) {
					if (_preException != null) {
						String[] messages = ViewerUtil.loadErrorMessage(this,
								_preException.getErrorCode(), _preException
										.getDetailMessage());

						// messages[0] is the title and messages[1] the body. Without a listener
						// from the exception, the button uses _expFinishListener and no dismiss
						// listener is set; with one, mDismissListenerForError is attached as well.
						DialogInterface.OnClickListener listener = _preException
								.getListener();

						dialog = DialogUtils.createSimpleAlertDialog(
								this,
								messages[1],
								messages[0],
								listener == null ?
										_expFinishListener
										:
										listener,
								listener == null ? null
										: mDismissListenerForError);

						// Cleared after use, so showing DIALOG_ID_ERROR again without a new
						// exception leaves the base result.
						_preException = null;
					}
				} else if (id == DIALOG_ID_ALERT) {
					if (_messageInfo != null) {
						int textId = _messageInfo.getTextId();
						String[] messages = ViewerUtil.loadErrorMessage(this,
								textId, null);
						// The category of the text id picks the builder. Category 1 builds an info
						// dialog whose body is formatted with the arguments saved by the variadic
						// onShowAlertDialog, 2 builds an error dialog, and any other value builds
						// a plain alert.
						final int errorCategory = ViewerUtil.getErrorCategory(textId);
						switch(errorCategory) {
						case 1:
							dialog = DialogUtils.createInfoDialog(
									this,
									ViewerUtil.formatErrorMessage(textId,
											messages[1], mDialogMsgSetValue),
									messages[0], _messageInfo.getListener(),
									_messageInfo.getCode(), mDismissListener);
							break;
						case 2:
							dialog = DialogUtils.createErrorDialog(this,
									messages[1],
									messages[0],
									_messageInfo.getListener(),
									_messageInfo.getCode(),
									mDismissListener);
							break;
						default:
							dialog = DialogUtils.createAlertDialog(this,
									messages[1],
									messages[0],
									_messageInfo.getListener(),
									_messageInfo.getCode(),
									mDismissListener);
							break;
						}
					}
				} else if (id == DIALOG_ID_RECOMMEND_ALERT) {
					if (mRecommendMessageInfo != null) {
						String[] messages = ViewerUtil.loadErrorMessage(this,
								mRecommendMessageInfo.getTextId(), null);
	
						dialog = DialogUtils.createInfoDialog(
								this,
								messages[1],
								messages[0],
								mRecommendMessageInfo.getListener(),
								mRecommendMessageInfo.getCode(),
								mRecommendDismissListener);
					}
				} else if (id == DIALOG_ID_PROGRESS
						|| id == DIALOG_ID_SPINNER_PROGRESS) {
					// Progress dialogs also add a ProgressBarView over the palettes, and reset the
					// flags that isProgressBarClosed and isProgressBarCancel report.
					mNowDisplayProgressBar = true;
					mProgressDialogClose = false;
					mProgressDialogCancel = false;
					mProgressBarView = new ProgressBarView(
							this.getApplicationContext());
					mProgressBarView.setProgressBarListener(mProgresIDialogListener);
					mPaletLayout.addView(mProgressBarView, FILL_LAYOUT);
					dialog = createProgressDialog(id);
				} else if (id == DIALOG_ID_USB_TIME_CHECK_ERROR) {
					if (_messageInfo != null) {
						String[] messages = ViewerUtil.loadErrorMessage(this,
								_messageInfo.getTextId(), null);
	
						dialog = DialogUtils.createInfoDialog(
								this,
								messages[1],
								messages[0],
								_messageInfo.getListener(),
								_messageInfo.getCode(),
								mDismissListener);
					}
				} else if (id == DIALOG_ID_OUTSIDE_START_CHECK) {
					dialog = DialogUtils.createInfoDialog(this,
							this.getResources().getString(
									ResourceIds.outsideStartMessage),
							this.getResources().getString(
									ResourceIds.outsideStartTitle),
							this.mOutSideErrorLitener, 1,
							this.mOutSideDismissListener);
				} else if (id == DIALOG_ID_SD_CHECK_ERROR) {
					// The message follows the storage state: removed or bad removal, shared, or
					// any other state.
					String status = ExternalStorage.getStorageState();
					String title = this.getResources().getString(ResourceIds.sdCheckTitle);
					String message = null;
					if (Environment.MEDIA_REMOVED.equals(status)
							|| Environment.MEDIA_BAD_REMOVAL.equals(status)) {
						message = this.getResources().getString(ResourceIds.sdRemovedMessage);
					} else if (Environment.MEDIA_SHARED.equals(status)) {
						message = this.getResources().getString(ResourceIds.sdSharedMessage);
					} else {
						message = this.getResources().getString(ResourceIds.sdErrorMessage);
					}
					dialog = DialogUtils.createInfoDialog(this,
							message, title, this.mOutSideErrorLitener, 1,
							this.mOutSideDismissListener);
				} else if ( id == DIALOG_ID_BOOK_END ){
					dialog = bookEndDialog();
				} else {
					// Ids not handled above get the shared dismiss message from
					// getDismissMessForDialog.
					dialog.setDismissMessage(getDismissMessForDialog());
				}
	
				
				// Creating any dialog closes the dialog registry handle; endQuickSearchBox resumes
				// it.
				if (mPoweroffSwitchForDalog != null) {
					mPoweroffSwitchForDalog.close();
				}
				// Registering the dialog lets isShownDialog block keys, touches and trackball
				// while it shows. Any exception during creation returns null instead of
				// propagating.
				mDialogs.put(id, dialog);
			}
		} catch (Exception e) {
			e.printStackTrace();
			dialog = null;
		}
		
		return dialog;

	}

	private void onShowUsbTimeErrDialog(int code,
			OnClickListener listener, int type) {
		// Stores the message in _messageInfo, which onCreateDialog reads for this id.
		_messageInfo = new DialogButtonItem(code, listener, type);
		this.showDialogAdapter(DIALOG_ID_USB_TIME_CHECK_ERROR);
	}

	@Override
	protected void onResume() {

		// The transition and the placeholder cleanup run before super.onResume; clearing
		// mIsRestoreNow makes dialogs created from here on real ones.
		overridePendingTransition(ResourceIdsA.transitionEnter,
				ResourceIdsA.transitionExit);
		
		mIsRestoreNow = false;
		if (mDummyDialog != null) {
			mDummyDialog.dismiss();
			mDummyDialog = null;
		}

		// Cancels any pending removal of the content views before the screen is rebuilt.
		mHandler.removeCallbacks(mContentViewGroupRemoveAllRunnable);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		super.onResume();

		try {
			// Every resume closes and releases whatever session was open, so the content is always
			// reopened from the intent below.
			this.initializeActivity();
			// onPause sets the dialog handle to null, so each resume clears the registry and
			// creates three new handles.
			if (mPoweroffSwitchForDalog == null) {
				ObjectRegistry.clearAll();
				mPoweroffSwitchForDalog = ObjectRegistry.createHandle();
				mPoweroffSwitchForTouch = ObjectRegistry.createHandle();
				mPoweroffSwitchForTB = ObjectRegistry.createHandle();
			}
			SettingsManager.initialize(getApplicationContext());
			ViewerUtil.initOrientationMaps(getApplicationContext());
			// On models in list G, with setting C at 0 and system auto-rotate off, the view
			// orientation is set to 0.
			if(DeviceCompat.isInModelListG()) {
				final SettingsManager settingsManager=SettingsManager.getInstance();
				final int settingC=settingsManager.getSettingC();
				if(settingC == 0
						&& !ViewerUtil.isAutoRotateEnabled(getContentResolver())) {
					ViewerUtil.setViewOrientation(getApplicationContext(), 0);
				}
			}

			registerViewerReceiver();
			ViewStubs.register(this.getApplicationContext());

			mIsSuspend = false;
			// A new menu presenter is built each time, because releaseMemory drops the previous
			// one.
			mXmdfUiMenuManager = new MenuPresenter(this, mMenuEventListener,
					SettingsManager.getInstance().isSettingU());

			HistoryStack hm = HistoryStack.getInstance();
			hm.clear();

			// パラメータチェック
			BookmarkRecord markInfo = null;
			String markerId = null;
			// contentIdを取得し、ContentIDに保持
			if ("android.intent.action.VIEW".equals(getIntent().getAction())) {
				markInfo = ViewerUtil.parseGpbookUri(getIntent().getData().toString());
				if (markInfo != null) {
					ContentType.getInstance().setFilePath(markInfo.getNote());
					markerId = markInfo.getLocator();
				}
			} else {
				markerId = getContentsIDAndMarkerID();
			}

			// A null marker id is only possible on the VIEW path, when the URI gives no record or
			// the record has no locator; it finishes the activity.
			if (markerId != null) {
				mContentTableItem = ContentManager.getContentByName(
						this.getApplicationContext(), ContentType
								.getInstance().getFilePath());

				// An id unknown to the content table also finishes the activity.
				if (mContentTableItem == null) {
					this.finish();
					return;
				}
                _contentPath = mContentTableItem.getDecodedUri();
				
				mItemType = mContentTableItem.getKind();
				if (mItemType == 8 || mItemType == 9 || mItemType == 10) {
					mXmdfUiMenuManager.setBackEnabled(false);
				}
				// The search and extra menu entries are enabled when BookAppUtil reports the
				// content id as downloadable.
				boolean isShowSearch = BookAppUtil.isDownloadable(this, mContentTableItem.getContentId());
				mXmdfUiMenuManager.setSearchEnabled(isShowSearch);
				
				boolean isExtra = BookAppUtil.isDownloadable(this, mContentTableItem.getContentId());
				mXmdfUiMenuManager.setExtraEnabled(isExtra);

				ContentType.getInstance().setMode(mItemType);
				ContentEntry info = null;
				// With a non-empty marker id on a fresh start, non-VIEW intents look up the
				// bookmark by that title, and a VIEW intent keeps the record parsed from its URI.
				// After a pause or restore, or with an empty marker id, the stored bookmark for
				// the file path is used and the background flag is cleared. Example: onPause then
				// onResume with MarkerID m1 reads by path, not by m1.
				if (markerId != null && markerId.length() != 0 && !mIsBackgroundFlg) {
					if (!"android.intent.action.VIEW".equals(getIntent().getAction())) {
						info = BookmarkStore.getBookmarkByTitle(
								this.getApplicationContext(), markerId,
								1);
					}
				} else {
					info = BookmarkStore.getBookmark(
							this.getApplicationContext(), ContentType
									.getInstance().getFilePath(),
							1);
					mIsBackgroundFlg = false;
				}
				if (info != null) {
					try {
						// A conversion failure becomes error 71007, carrying nonBookmarkListener
						// as its button listener.
						markInfo = BookmarkManager.fromBsfwBookmark(info);
					} catch (Exception e) {
						throw new XmdfException2(71007, e, nonBookmarkListener);
					}
				}
				
                LocatorInfo locatorInfo = null;
                if (markInfo != null) {
                    locatorInfo = markInfo.getLocatorInfo();
                }
                // A locator number other than -1 is requested as a forced orientation, which sets
                // the lock, so later plain requests wait in mWaitRequestedOrientation.
                if(locatorInfo != null && locatorInfo.getNumber() != -1) {
                    final int type = locatorInfo.getNumber();
                    setRequestedOrientation(type, true);
                    mIsOverrideViewerOrientationLock = true;
                }

				// Models in list H apply the setting later, in execLoadOpeningViewerOrientation,
				// after openPath.
				if (!DeviceCompat.isInModelListH()) {
					// 画面表示のローテーションをアプリの設定値に変更
					setScreenOrientation();
				}

				ContentType.getInstance().setFileName(
						mContentTableItem.getPath());
				// Kind 10 shows the dictionary title resource instead of the item's own title.
				if (mItemType == 10) {
					ContentType.getInstance().setFolderPath(getResources().getString(ResourceIds.dictionaryBookTitle));
				} else {
					ContentType.getInstance().setFolderPath(mContentTableItem.getTitle());
				}
				
				// 画面ロック中は解除後に開く
				boolean scrnLocked = checkLockScreen(_contentPath, markInfo);
				// While the keyguard is up, checkLockScreen keeps the path and record for
				// DelayedOpenReceiver, and nothing is opened here.
				if (!scrnLocked) {
					this.openContents(_contentPath, markInfo);
				}
				
				ObjectRegistry.initialize(this.getApplicationContext());

			} else {
				// 不正なパラメータ
				this.finish();
			}
		} catch (Exception e) {
			// Any failure here is reported as 71006 with detail 90008, and an OutOfMemoryError as
			// 76426.
			onViewerException(new XmdfException2(71006, "90008", e));
		} catch (OutOfMemoryError e) {
			onViewerException(new XmdfException2(76426, e));
		}

	}
	
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		// During restore, the dialog the framework is about to show is removed again from the
		// activity's cache.
		if (mIsRestoreNow) {
			this.removeDialog(id);
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// The framework calls this before onResume; the flags make onCreateDialog return
		// placeholders and make onResume read the bookmark by path.
		mIsBackgroundFlg = true;
		mIsRestoreNow = true;
		super.onRestoreInstanceState(savedInstanceState);
	}

	private boolean checkLockScreen(String path, BookmarkRecord markInfo) {
		KeyguardManager km = (KeyguardManager) this.getSystemService(Context.KEYGUARD_SERVICE);
		// inKeyguardRestrictedInputMode is true while the lock screen is shown, and
		// ACTION_USER_PRESENT is broadcast once the user unlocks. Returns true when opening is
		// deferred.
		if (km.inKeyguardRestrictedInputMode()) {
			this.mDelayed_open_path = path;
			this.mDelayed_open_markInfo = markInfo;
			this.mUnlockReceiver = new DelayedOpenReceiver(this);
			IntentFilter unlockFilter = new IntentFilter();
			unlockFilter.addAction(Intent.ACTION_USER_PRESENT);
			registerReceiver(mUnlockReceiver, unlockFilter);
			return true;
		}
		return false;
	}

	final void openContents(String path, BookmarkRecord markInfo)
			throws XmdfException2 {

		// Layers are stacked in this order: content group, page zoom effect, palette layout, menu
		// layout; each later layer draws above the earlier ones.
		mContentViewGroup = new FrameLayout(this.getApplicationContext());
		View view = this.getContentDisplayView(path);
		mContentViewGroup.addView(view);
		setContentView(mContentViewGroup, FILL_LAYOUT);

		mPageZoomEffect = new PageZoomEffect(getApplicationContext());
		if (mPageZoomEffect != null) {
			// The effect view is made visible for any type except PDF.
			if (!ContentType.getInstance().getFileName().equals("application/pdf")) {
				mPageZoomEffect.setVisibility(View.VISIBLE);
			}
			addContentView(mPageZoomEffect, FILL_LAYOUT);
		}
		
		// EffectController holds this activity's effect switch until releaseMemory clears it.
		EffectController.setController(this.mEffectStatusListener);
		mPaletLayout = new FrameLayout(getApplicationContext());
		addContentView(mPaletLayout, FILL_LAYOUT);
		mMenuLayout = new FrameLayout(getApplicationContext());
		mMenuLayout.addView(mXmdfUiMenuManager.getView(), FILL_LAYOUT);
		addContentView(mMenuLayout, FILL_LAYOUT);

		// 本タイトルを設定
		if (ContentType.getInstance().getFolderPath() != null) {
			mXmdfUiMenuManager.setTitle(ContentType.getInstance().getFolderPath());
		}
		// The palette layout's children are added in this order: loupe, bookmark icon, dictionary
		// search manager, page move icons. Palettes opened later are added above them.
		mLoupeViewManager = new LoupeViewManager(this);
		mPaletLayout.addView(mLoupeViewManager, FILL_LAYOUT);
		mBookMarkManager = new BookmarkManager(this.getApplicationContext());
		// The content view gets this manager as its bookmark listener.
		mContentView.setBookMarkManagerListener(mBookMarkManager);
		
		// しおりアイコンViewを追加
		mPaletLayout.addView(BookmarkControl.getInstance(getApplicationContext()).getIconView(), new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		
		mDictSearchManager = new DictSearchManager(this);
		mPaletLayout.addView(mDictSearchManager, FILL_LAYOUT);

		mMarkerManager = new PaletteColorManager(getApplicationContext());
		
		mPageMoveIconView = new PageMoveIconView(this);
		mPaletLayout.addView(mPageMoveIconView, FILL_LAYOUT);

		try {
			// A non-zero setSI result throws 70003, but the catch below wraps it again, so it
			// surfaces as 71006 with detail 90009.
			int result = this.setSI();
			if (result != 0) {
				throw new XmdfException2(70003);
			}
			// When checkUS reports a problem, it has already asked for its error dialog, and the
			// content is not opened.
			if(!checkUS()) {
				// Arms the page move icons for the first openViewInfo call after opening; clearing
				// mChangeDictionaryWindow keeps an old palette from being rebuilt.
				mIsShowPageMoveIcon = true;
				mChangeDictionaryWindow = false;
				mContentView.openPath(path, markInfo);
				loadOpeningViewerOrientation();// 開く前なのでここで画面ローテーションをロック
				// A lock set from the bookmark locator is released, applying any waiting
				// orientation, when the view does not allow a forced lock for argument 0.
				if (mIsForceOrientationLock && !mContentView.isEnableForceOrientationLock(0)) {
					unlockForceOrientation(true);
				}
				// When a second view exists but no contents are shown yet, the enter animation is
				// dropped and only the exit animation is kept.
				if (mContentView.getSecondView() != null) {
					if (!mContentView.isDispContents()) {
						overridePendingTransition(0, ResourceIdsA.transitionExit);
					}
				}
			}
		} catch (Exception ex) {
			throw new XmdfException2(71006, "90009", ex);
		}
		// The bookmark listener is set last, after opening; onPause and initializeActivity set it
		// back to null.
		mBookMarkManager
				.setListener(mShowDialogListener);
	}


	/**
	 * 画面表示のローテーションのロックを解除していない場合のみ、有効にする。
	 *
	 * @param isSetOrientation
	 */
	private void unlockForceOrientation(boolean isSetOrientation){
		// Does nothing when no lock holds. Example: with the lock set,
		// setRequestedOrientation(LANDSCAPE) is only stored; unlockForceOrientation(true) then
		// clears the lock and requests LANDSCAPE, while false drops the stored value.
		if(mIsForceOrientationLock) {
			mIsForceOrientationLock = false;
			if(isSetOrientation && mWaitRequestedOrientation != ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) {
				setRequestedOrientation(mWaitRequestedOrientation);
			}
			mWaitRequestedOrientation=ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
		}
	}

	protected String getContentsIDAndMarkerID() {
		final Intent intent = this.getIntent();

		// Side effect: the ContentID extra becomes ContentType's file path, which onResume looks
		// up in the content table.
		String contentId = intent.getStringExtra(CONTENT_ID_KEY);
		ContentType.getInstance().setFilePath(contentId);

		String markerId = this.getIntent().getStringExtra(MARKER_ID);
		if (markerId == null) {
			markerId = "";
		}
		return markerId;
	}

	private boolean getSuspend() {
		return false;
	}

	protected BookmarkRecord getCurrentPosition() {
		if (mContentView != null) {
			return mContentView.getCurrentPosition();
		} else {
			return null;
		}
	}

	private Thread mGetUnlinkFDInfoThread = null;
	
	/**
	 * 進捗バーを表示して処理を開始します。
	 */
	@Override
	public boolean onShowProgressBar(ActionHandlerBase action) {
		
		boolean isExecute = false;
		
		// Returns false when the action cannot start. Returns true once it has started, even if
		// execute failed and the action was reset, or if no dialog is wanted while closing.
		// Returns false when a progress view already exists, and true after the dialog and checker
		// thread start.
		if (!action.canStart()) {
			
			return isExecute;
		}
		
		isExecute = true;
		
		if( !action.execute() ) {
			
			action.reset();
			return isExecute;
		}
		
		if(mProgressBarView != null){
			
			Logger.error("error:exists progress bar");
			
			return false;
		}

		if (mIsBackOrDeskKeyPress || mIsContentCloseNow) {
			
			// 進捗バーを表示しない。
			return true;
		}
		
		// Old dialogs of both kinds are removed, so onCreateDialog builds new views and rebinds
		// mProgressBar.
		removeDialogAdapter(DIALOG_ID_PROGRESS);
		removeDialogAdapter(DIALOG_ID_SPINNER_PROGRESS);
		
		// An action that can finish gets the bar with a cancel button; any other action gets the
		// spinner.
		if (action.canFinish()) {
			
			showDialogAdapter(DIALOG_ID_PROGRESS);
			
		} else {
			
			showDialogAdapter(DIALOG_ID_SPINNER_PROGRESS);
			
		}
		
		// The runnable gets this activity and the action and runs on its own thread;
		// dismissProgressBar interrupts and joins it.
		mGetUnlinkFDInfoThread = new Thread(new ContentsCheckRunnable(this, action));
		mGetUnlinkFDInfoThread.start();

		return isExecute;
	}

	@Override
	public void setTotalProgressSize(int maxValue) {
		mTotalSize = maxValue;
	}

	@Override
	public void setProgressRate(int value) {
		if (mProgressBar != null) {
			// Percentage of mTotalSize, computed in float: value 30 of a total of 120 gives 0.25 ×
			// 100 = 25. With a total of 0, a value of 30 gives Infinity, which the int cast turns
			// into Integer.MAX_VALUE, and 0 gives NaN, cast to 0.
			mProgressBar.setProgress((int) (((float) value / (float) mTotalSize) * 100));
		}
	}

	@Override
	public void dismissProgressBar() {
		// Does nothing unless a progress view exists, so a second call, or a call with no progress
		// shown, has no effect.
		if (mProgressBarView != null) {
			
			if (mProgressBar != null) {
				
				// 進捗表示を再描画させる
				int progress = mProgressBar.getProgress();
				
				// ProgressBar ignores setProgress with its current value, so the value is moved
				// down by one and then back.
				mProgressBar.setProgress(progress - 1);
				
				mProgressBar.setProgress(progress);
				
			}
			mProgressBarView.finishProgress();
			
			removeDialog(DIALOG_ID_PROGRESS);
			removeDialog(DIALOG_ID_SPINNER_PROGRESS);
			
			mNowDisplayProgressBar = false;
			
			if(mGetUnlinkFDInfoThread != null) {
				
				try {
					
					// Joins after interrupting, so this call blocks until the checker thread has
					// ended; an interrupt of the calling thread is only printed.
					mGetUnlinkFDInfoThread.interrupt();
					mGetUnlinkFDInfoThread.join();
					
				} catch (InterruptedException e) {
					
					e.printStackTrace();
				}
				
				mGetUnlinkFDInfoThread = null;
			}
		}
	}

	private Dialog createProgressDialog(int id) {
		ProgressBarClickListener listener = new ProgressBarClickListener(this);

		AlertDialog.Builder builder = new ThemedAlertDialogBuilder(
				this);
		builder.setTitle(ResourceIds.progressTitle);
		builder.setIcon(DrawableIds.progressIcon);
		// Not cancelable: the dialog goes away only through the cancel button handled by
		// ProgressBarClickListener, or through dismissProgressBar.
		builder.setCancelable(false);
		ViewGroup contentView = (ViewGroup) LayoutInflater.from(this).inflate(
				LayoutIds.progressDialogLayout, null);
		builder.setView(contentView);
		contentView.findViewById(ViewIds.progressCancelButton).setOnClickListener(listener);
		
		// The view references are kept for setProgressRate and dismissProgressBar.
		// DIALOG_ID_PROGRESS shows the bar and the cancel button; the spinner id shows only the
		// spinner.
		mProgressBar = (ProgressBar) contentView.findViewById(ViewIds.progressBar);
		mProgreeCancelButton = (Button) contentView.findViewById(ViewIds.progressCancelButton);
		mProgressBarSpinner = (ProgressBar) contentView.findViewById(ViewIds.progressSpinner);
		if (id == DIALOG_ID_PROGRESS) {
			mProgressBar.setVisibility(View.VISIBLE);
			mProgreeCancelButton.setVisibility(View.VISIBLE);
			mProgressBarSpinner.setVisibility(View.GONE);
		} else {
			mProgressBar.setVisibility(View.GONE);
			mProgreeCancelButton.setVisibility(View.GONE);
			mProgressBarSpinner.setVisibility(View.VISIBLE);
		}
		
		return builder.create();
	}

	@Override
	public void onShowAlertDialog(int messageId, OnClickListener listener,
			int code, Object... args) {
		// The arguments are kept in mDialogMsgSetValue, where onCreateDialog uses them to format
		// category 1 messages.
		_messageInfo = new DialogButtonItem(messageId, listener, code);
		mDialogMsgSetValue = args;
		// メッセージIDごとの警告画面をユーザへ通知するためのコールバックメソッドです。
		showDialogAdapter(DIALOG_ID_ALERT);
	}

	@Override
	public void onShowAlertToast(int messageId) {
		// Only the body, messages[1], is shown.
		String[] messages = ViewerUtil.loadErrorMessage(this, messageId, null);
		DialogUtils.showToastText(this, messages[1]);
	}

	@Override
	public void onShowAlertDialog(int messageId, OnClickListener listener,
			int code) {
		// Messages 78003 and 78004 use the separate recommend slot and dialog, which
		// onConfigurationChanged and onDismissRecommendDialog can dismiss on their own.
		if (messageId == 78004 || messageId == 78003) {
			mRecommendMessageInfo = new DialogButtonItem(messageId, listener, code);
			showDialogAdapter(DIALOG_ID_RECOMMEND_ALERT);
		} else {
			_messageInfo = new DialogButtonItem(messageId, listener, code);
			// メッセージIDごとの警告画面をユーザへ通知するためのコールバックメソッドです。
			showDialogAdapter(DIALOG_ID_ALERT);
		}
	}

	@Override
	public void removeMaker(BookmarkRecord markInfo) {
		// The record's color becomes its palette index as the sequence, and its index, title and
		// locator are cleared. The converted entry is then passed to BookmarkStore.hasBookmark.
		markInfo.setSequence(MarkColors.indexOfColor(markInfo.getColor()));
		markInfo.setIndex(-1);
		markInfo.setTitle(null);
		markInfo.setLocator(null);
		ContentEntry info = BookmarkManager.toBsfwBookmark(markInfo);
		BookmarkStore.hasBookmark(this.getApplicationContext(), info);
	}

	public void saveStatusToExStatusManagerModule(String category, String[][] status) {
	}

	/**
	 * PaletViewからイベントを受け取ります。
	 */
	@Override
	public void paletEnd(View palet) {
		
		View contentView = null;
		
		// Tells the content view whether the palette ended in a closed state: a NaviPalet only
		// once initialized, a ThumbnailViewer when canClose is true, and any other palette always.
		if (mContentView != null) {
			
			contentView = mContentView.getSecondView();
			if (palet instanceof NaviPalet) {
				if (!((NaviPalet) palet).isInitialized()) {
					this.mContentView.onEndPalet(false);
				} else {
					this.mContentView.onEndPalet(true);
				}
			} else if ( palet instanceof ThumbnailViewer ){
				this.mContentView.onEndPalet(((ThumbnailViewer) palet).canClose());
			} else {
				this.mContentView.onEndPalet(true);
			}
			
		}
		
		// The marker host is told that no palette is showing.
		if ((contentView != null)
				&& (contentView instanceof MarkerControl)) {
			
			((MarkerControl) contentView).setPaletShowNowListener(false);
			
		}
		
		// Clearing mBasePalette lets the show*Window methods open a new palette.
		mBasePalette = null;
		
		if (mPaletLayout != null) {
			
			mPaletLayout.removeView(palet);
			
			// A thumbnail viewer closed after a rotation re-enables the menu and returns early,
			// leaving mBrightnessView and mVolumeAdjustmentPalette untouched.
			if (palet instanceof ThumbnailViewer && mThumbnailViewerRotate
					&& mXmdfUiMenuManager != null) {
				
				mXmdfUiMenuManager.setTouchEnabled(true);
				mXmdfUiMenuManager.addGesture((MenuGestureListener) null);
				mXmdfUiMenuManager.hideMenu();
					
				mThumbnailViewerRotate = false;
				
				return;
				
			} else if (palet instanceof BrightnessView) {
				
				mBrightnessView = null;
				
			}
			
			if (palet instanceof VolumeAdjustmentPalette) {
				
				mVolumeAdjustmentPalette = null;
				
			}
		}
		
		// Every other path re-enables menu touch, clears its gesture and hides the menu.
		if (mXmdfUiMenuManager != null) {
			
			mXmdfUiMenuManager.setTouchEnabled(true);
			mXmdfUiMenuManager.addGesture((MenuGestureListener) null);
			mXmdfUiMenuManager.hideMenu();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// Uncanceled first presses of MENU and SEARCH are consumed, so the framework does not act
		// on the key down; dispatchKeyEvent handles MENU on key up.
		if ((keyCode == KeyEvent.KEYCODE_MENU && !event.isCanceled() && event.getRepeatCount() == 0)
				|| (keyCode == KeyEvent.KEYCODE_SEARCH && !event.isCanceled() && event.getRepeatCount() == 0)) {
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}

		return result;
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean result = true;
		try {
			// BACK with a palette open calls the palette's open. Otherwise historyJumpJudge pops a
			// history entry and starts the jump effect. Only with an empty history does BACK reach
			// the default handling, which leads to onBackPressed.
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				if (this.mBasePalette != null) {
					this.mBasePalette.open();
					result = true;
				} else {
					if (!historyJumpJudge()) {
						result = super.onKeyUp(keyCode, event);
					} else {
						result = true;
					}
				}
			} else {
				result = super.onKeyUp(keyCode, event);
			}
		} catch (Exception e) {
			onViewerException(new XmdfException2(70006, e));
		}

		return result;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean consumed;
		// While isShownDialog is true, every key sent to the activity window is consumed without
		// being handled.
		if (isShownDialog()) {
			consumed = true;
		} else {
			try {
				// A press closes and a release resumes the key registry handle, before the other
				// checks.
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					mPoweroffSwitchForTB.close();
				} else if (event.getAction() == KeyEvent.ACTION_UP) {
					mPoweroffSwitchForTB.resume();
				}
				if (mIsEffectingNow) {
					return true;
				}
				int keyCode = event.getKeyCode();
				// While a touch is down only BACK passes, unless the dictionary search is shown.
				if (keyCode != KeyEvent.KEYCODE_BACK && mNowActionDown
						&& (mDictSearchManager == null || !mDictSearchManager.isSearchShown())) {
					return true;
				}
				if (mIsContentCloseNow) {
					return true;
				}
				ObjectRegistry.resetState();
				// MENU is acted on at key up: a web view opens its menu, and the menu presenter
				// gets onBackPressedMenu.
				if (keyCode == KeyEvent.KEYCODE_MENU && event.getAction() == KeyEvent.ACTION_UP) {
					if (mContentView instanceof BaseWebView) {
						((BaseWebView) mContentView).openMenuFromKey();
					}
					mXmdfUiMenuManager.onBackPressedMenu();
					return true;
				}
			} catch (Exception e) {
				// An exception is reported as 70004, and the event still goes to the default
				// dispatch.
				onViewerException(new XmdfException2(70004, e));
			}
			consumed = super.dispatchKeyEvent(event);
		}
		return consumed;
	}

	/**
	 * 画面外の座標を画面内に補正したイベントを返します。
	 */
	private MotionEvent getCorrectionMotionEvent(MotionEvent event) {
		if (event != null) {
			if (mDisplay == null) {
				mDisplay = getWindowManager().getDefaultDisplay();
			}
			// Only events whose raw coordinates fall outside the display are copied. Example: on a
			// 720×1280 display, raw (-5, 1300) becomes (0, 1279). The copy uses the clamped raw
			// values as its coordinates; events inside the display are returned unchanged.
			if (mDisplay != null && (event.getRawX() < 0.0F || event.getRawY() < 0.0F
					|| mDisplay.getWidth() <= event.getRawX() || mDisplay.getHeight() <= event.getRawY())) {
				mTmpPoint.set(event.getRawX(), event.getRawY());
				if (mTmpPoint.x < 0.0F) {
					mTmpPoint.x = 0.0F;
				}
				if (mTmpPoint.y < 0.0F) {
					mTmpPoint.y = 0.0F;
				}
				if (mDisplay.getWidth() <= mTmpPoint.x) {
					mTmpPoint.x = mDisplay.getWidth() - 1;
				}
				if (mDisplay.getHeight() <= mTmpPoint.y) {
					mTmpPoint.y = mDisplay.getHeight() - 1;
				}
				event = MotionEvent.obtain(event.getDownTime(), event.getEventTime(), event.getAction(),
						event.getPointerCount(), mTmpPoint.x, mTmpPoint.y, event.getPressure(), event.getSize(),
						event.getMetaState(), event.getXPrecision(), event.getYPrecision(), event.getDeviceId(),
						event.getEdgeFlags());
			}
		}
		return event;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		boolean consumed;
		if (isShownDialog()) {
			consumed = true;
		} else {
			try {
				mCorrectionMotionEvent = getCorrectionMotionEvent(event);
				// The touch handle is closed on DOWN and resumed on UP; UP also clears
				// mNowActionDown.
				if (mCorrectionMotionEvent.getAction() == MotionEvent.ACTION_DOWN) {
					mPoweroffSwitchForTouch.close();
				} else if (mCorrectionMotionEvent.getAction() == MotionEvent.ACTION_UP) {
					mPoweroffSwitchForTouch.resume();
					mNowActionDown = false;
				}
				if (mIsEffectingNow) {
					consumed = true;
				} else {
					// After a rotation, a MOVE of the ongoing gesture is turned into UP; the next
					// DOWN clears the rotation flag, so normal dispatch resumes.
					if (MotionEvent.ACTION_MOVE == mCorrectionMotionEvent.getAction() && mConfigurationChange) {
						mCorrectionMotionEvent.setAction(MotionEvent.ACTION_UP);
					}
					if (mCorrectionMotionEvent.getAction() == MotionEvent.ACTION_DOWN) {
						mConfigurationChange = false;
						mNowActionDown = true;
					}
					// A search palette with its input disabled swallows every touch.
					if (mBasePalette instanceof SearchTextPalet && !((SearchTextPalet) mBasePalette).isSearchEnabled()) {
						consumed = true;
					} else if (!mIsContentCloseNow && !mIsBackOrDeskKeyPress) {
						// The menu presenter sees every touch first. The views and the loupe get
						// it only when no rotation is pending; otherwise the result is false.
						mXmdfUiMenuManager.handleTouchEvent(mCorrectionMotionEvent);
						if (!mConfigurationChange) {
							consumed = super.dispatchTouchEvent(mCorrectionMotionEvent);
							mLoupeViewManager.handleTouchEvent(mCorrectionMotionEvent);
						} else {
							consumed = false;
						}
					} else {
						consumed = true;
					}
				}
			} catch (Exception e) {
				// A failure is reported as 70006 and the event counts as consumed.
				e.printStackTrace();
				onViewerException(new XmdfException2(70006, e));
				consumed = true;
			}
		}
		return consumed;
	}

	@Override
	public boolean dispatchTrackballEvent(MotionEvent event) {
		boolean consumed = true;
		// Trackball events reach the views only with no dialog, effect or close in progress, and
		// while no touch is down unless the dictionary search shows; otherwise they are consumed.
		if (!isShownDialog() && !mIsEffectingNow && !mIsContentCloseNow
				&& (!mNowActionDown || mDictSearchManager != null && mDictSearchManager.isSearchShown())) {
			ObjectRegistry.resetState();
			consumed = super.dispatchTrackballEvent(event);
		}
		return consumed;
	}
	
	private boolean historyJumpJudge() throws XmdfException2 {
		boolean result = false;
		// The entry is popped even when no effect can run. With an entry, the back key counts as
		// handled: the bookmark icon is hidden, mHistoryJumpEffectListener becomes the effect's
		// listener, and the effect is shown in the page's back color.
		_historyInfo = HistoryStack.getInstance().pop();
		if (_historyInfo != null) {
			result = true;
			if (mPageZoomEffect != null) {
				// しおりアイコンを隠す
				BookmarkControl.getInstance(getApplicationContext()).hideIcon();
				mPageZoomEffect.setEffectListener(this.mHistoryJumpEffectListener);

				
				if (mContentView != null && mContentView.getSecondView() != null) {
					int backColor = ((ViewHost) mContentView.getSecondView()).getBackColor();
					mPageZoomEffect.showWithColor(backColor);
				}
			}
		}
		return result;
	}

	@Override
	protected void onPause() {
		super.onPause();
		ObjectRegistry.destroyState();

		try {
			ViewStubs.unregister();
			// Unregister failures are ignored, so the close and release steps below still run.
			try {
				this.unRegisterViewerReceiver();
				if (mUnlockReceiver != null) {
					unregisterReceiver(mUnlockReceiver);
					mUnlockReceiver = null;
				}
			} catch (Exception ex) {
				// ignore
			}
			
			mDelayed_open_path = null;
			mDelayed_open_markInfo = null;
			// リスナーを確実に実行させないようにする。
			if (mBookMarkManager != null) {
				mBookMarkManager.setListener(null);
			}

			// contentClose saves the position before XmdfAppManager and the history are torn down.
			this.contentClose();
			XmdfAppManager.destroyAllByForce();
			HistoryStack.getInstance().clear();
			
			// Stops the repeated checkUS calls.
			mHandler.removeCallbacks(checkUSC);
			
			// The content views are cleared here only if the activity is not finishing.
			if (!isFinishing()) {
				this.contentViewGroupRemoveAllView();
			}
			
			// After an SD card state change, the desk screen is started as a new task with empty
			// Initial and MarkerID extras and CloseViewerFlag set, and this activity finishes.
			if (mIsReceiveSdcardStateChange) {
				Intent intent_tmp = new Intent(Intent.ACTION_MAIN);
				
				intent_tmp.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent_tmp.putExtra(
						INITIAL_KEY, "");
				intent_tmp.putExtra(
						MARKER_ID, "");
				
				intent_tmp.putExtra("CloseViewerFlag", true);
				
				intent_tmp.setClassName(getApplicationContext(), deskClassName);
				
				getApplicationContext().startActivity(intent_tmp);
				
				finish();
				
				mIsReceiveSdcardStateChange = false;
			}
		} catch (Exception e) {
			onViewerException(new XmdfException2(70006, e));
		} finally {
			
			// The three handles are released in every case; only the dialog handle is set to null,
			// which makes the next onResume create new ones.
			ObjectRegistry.releaseHandle(mPoweroffSwitchForTouch);
			ObjectRegistry.releaseHandle(mPoweroffSwitchForDalog);
			ObjectRegistry.releaseHandle(mPoweroffSwitchForTB);
			
			mPoweroffSwitchForDalog = null;
			
			// Going to the desk schedules sBarCloser after STATUS_BAR_RESET_DELAY.
			if (mIsGotoDesk) {
				mHandler.removeCallbacks(sBarCloser);
				mHandler.postDelayed(sBarCloser, STATUS_BAR_RESET_DELAY);
			}

			// Marks that the next onResume comes from the background, so the bookmark is read by
			// path.
			mIsBackgroundFlg = true;

			releaseMemory();

			SettingsManager.reset();
		}

	}

	public void releaseMemory() {
		
		// Drops the views and managers built by onResume and openContents; onResume builds them
		// again after its own reset.
		if(mXmdfUiMenuManager != null) {
			
			mXmdfUiMenuManager.releaseMenu();
		}
			
		
		mXmdfUiMenuManager = null;

		mDictSearchManager = null;
		
		
		if (mBookMarkManager != null) {
			mBookMarkManager.release();
			mBookMarkManager = null;
		}

		mMarkerManager = null;
		mBasePalette = null;
		_historyInfo = null;
		mContentView = null;
		
		if (mPaletLayout != null) {
			
			// SubFunctionView palettes are refreshed before the layout is cleared.
			destroySubFunctionView();
			mPaletLayout.clearAnimation();
			mPaletLayout.removeAllViews();
			
		}
		
		mPaletLayout = null;
		
		if (mMenuLayout != null) {
			
			mMenuLayout.clearAnimation();
			mMenuLayout.removeAllViews();
			
		}
		
		mMenuLayout = null;
		if (mPageZoomEffect != null) {
			mPageZoomEffect.reset();
		}
		mPageZoomEffect = null;

		_contentPath = null;
		_messageInfo = null;
		_preException = null;
		_naviPalet = null;
		mThumbnailViewer = null;
		mBrightnessView = null;
		
		if (mPageMoveIconView != null) {
			mPageMoveIconView.clearIcons();
			mPageMoveIconView.removeAllViews();
			mPageMoveIconView = null;
		}
		
		// The progress dialogs are removed together with their view.
		if (mProgressBarView != null) {
			removeDialog(DIALOG_ID_PROGRESS);
			removeDialog(DIALOG_ID_SPINNER_PROGRESS);
			mProgressBarView.removeAllViews();
			mProgressBarView = null;
		}
		
		if (mProgressBar != null) {
			mProgressBar.setVisibility(ProgressBar.GONE);
			mProgressBar.clearAnimation();
			mProgressBar.destroyDrawingCache();
			if (mProgressBar.getRootView() != null) {
				mProgressBar.getRootView().destroyDrawingCache();
			}
			mProgressBar = null;
		}
		
		if (mLoupeViewManager != null) {
			mLoupeViewManager.removeAllViews();
			mLoupeViewManager = null;
		}

		// Clears the registry without dismissing the dialogs; closeDialog removes those.
		if(mDialogs != null) {
			mDialogs.clear();
		}
		
		mDisplay = null;
		mCorrectionMotionEvent = null;
		ViewerUtil.clearErrorCache();
		// EffectController loses this activity's switch until openContents sets it again.
		EffectController.clearController();

		this.mDialogMsgSetValue = null;
		
		// The orientation lock state is reset, so the next item starts unlocked.
		this.mIsForceOrientationLock = false;
		this.mWaitRequestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
		this.mIsOverrideViewerOrientationLock = false;
		this.mIsLoadOpeningViewerOrientation = false;
	}
	
	private void deleteAllPrivateFiles() {
		// Points at dataDir/files, the app's private files directory.
		File files = new File(this.getApplicationInfo().dataDir + File.separator + "files");
		deleteViewerFiles(files);
	}
	
	/**
	 * Deletes a file, or a directory tree depth first, logging each path.
	 */
	private void deleteFiles(File file) {
		if (file.isDirectory()) {
			String files[] = file.list();
			for(String fileName : files) {
				deleteFiles(new File(file, fileName));
			}
		}
		Logger.info("delete fileName = [" + file.toString() + "]");
		file.delete();
	}

	private void deleteViewerFiles(File file) {
		// Recurses into directories first, then deletes only entries whose name starts with
		// viewer_file_. Example: files/a/viewer_file_1 is deleted and files/a is kept; a directory
		// with that prefix is deleted only if its contents were removed first.
		if (file.isDirectory()) {
			String files[] = file.list();
			for(String fileName : files) {
				deleteViewerFiles(new File(file, fileName));
			}
		}
		
		final String name = file.getName();
		
		if (name.startsWith("viewer_file_")) {
			file.delete();
			Logger.info("delete fileName = [" + file.toString() + "]");
		}
	}

	private void destroySubFunctionView() {
		if (mPaletLayout != null) {
			// Calls refresh on each SubFunctionView child of the palette layout; contentClose and
			// releaseMemory run it before removing the children.
			int size = mPaletLayout.getChildCount();
			for (int i = 0; i < size; i++) {
				if (mPaletLayout.getChildAt(i) instanceof SubFunctionView) {
					((SubFunctionView) mPaletLayout.getChildAt(i)).refresh();
				}
			}
		}
	}

	private void restartActivity() {
		// Runs at most once per session, since the flag stays set until initialize. Without a zoom
		// effect, the restart listener is called at once with -1; otherwise it becomes the
		// effect's listener and the effect is shown in black.
		if (!mIsActivityRestartNow) {
			try {
				mIsActivityRestartNow = true;
				if (mPageZoomEffect == null) {
					this.mActivityRotateEffectListener.onEnd(-1);
				} else {
					mPageZoomEffect.setEffectListener(mActivityRotateEffectListener);
					mPageZoomEffect.showWithColor(Color.BLACK);
				}
			} catch (Exception e) {
				onViewerException(new XmdfException2(70006, e));
			}
		}
	}
	

	final void endQuickSearchBox() {
		// mSearchString is set only by searchBySearchManager. With a palette open, that palette is
		// treated as a DictionaryPalet and shown again with its loupe effect; otherwise character
		// selection ends and the bookmark icon returns.
		if (mSearchString != null) { // クイック検索あり
			if (mBasePalette != null) {
				((DictionaryPalet) mBasePalette).applyLoupeEffect();
				((DictionaryPalet) mBasePalette).setVisiblePalette(true);
			} else {
				endAnyCharSelect();
				this.showBookMarkIcon();
			}
			mSearchString = null;
		}
		
		// Resumes the dialog handle whether or not a quick search was active.
		if (mPoweroffSwitchForDalog != null) {
			mPoweroffSwitchForDalog.resume();
		}
	}
	
	final void effectFinishActivity() {
		// The toast is dismissed first; FinishRunnable is posted, so the finish runs after the
		// current callback returns.
		DialogUtils.dismissToast();
		mHandler.post(new FinishRunnable(this));
	}
	
	final void effectTransitionActivity(Intent intent) {
		
		DialogUtils.dismissToast();
		mHandler.post(new StartIntentRunnable(this, intent));
	}
	
	private Dialog bookEndDialog(){
		
		int dialogId = 0;
		String[] dialogItem;
		
		// BookendMenuID maps list position to action. Downloadable content gets four entries;
		// otherwise two, with positions 2 and 3 set to NOP. Example: without download, tapping
		// position 1 maps to BOOKENDMENU_CLOSEBOOK.
		if( BookAppUtil.isDownloadable(this.getApplicationContext(), ContentType.getInstance().getFilePath() ) ) {
			
			dialogItem = new String[BOOKENDMENUNUM];
			
			dialogItem[dialogId]=getString(ResourceIds.bookEndGoToTop);
			BookendMenuID[dialogId] = BOOKENDMENU_GOTOTOP;
			dialogId++;
			
			dialogItem[dialogId]=getString(ResourceIds.bookEndShare);
			BookendMenuID[dialogId] = BOOKENDMENU_SHARE;
			dialogId++;
			
			dialogItem[dialogId]=getString(ResourceIds.bookEndSeriesSearch);
			BookendMenuID[dialogId] = BOOKENDMENU_SERIESSEARCH;
			dialogId++;
			
			dialogItem[dialogId]=getString(ResourceIds.bookEndCloseBook);
			BookendMenuID[dialogId] = BOOKENDMENU_CLOSEBOOK;
			
		}else{
			
			dialogItem = new String[2];
			
			dialogItem[dialogId]=getString(ResourceIds.bookEndGoToTop);
			BookendMenuID[dialogId] = BOOKENDMENU_GOTOTOP;
			dialogId++;
			
			dialogItem[dialogId]=getString(ResourceIds.bookEndCloseBook);
			BookendMenuID[dialogId] = BOOKENDMENU_CLOSEBOOK;
			dialogId++;
			
			BookendMenuID[dialogId] = BOOKENDMENU_NOP;
			dialogId++;
			
			BookendMenuID[dialogId] = BOOKENDMENU_NOP;
		}
		
		Dialog dialog = DialogUtils.createListDialog(
				this, getString(ResourceIds.bookEndTitle),
				dialogItem,
				new BookendMenuClickListener(this),
				new CancelDialogListener(this),
				new ActionDownResetListener(this));
		
		return dialog;
	}
	
	@Override
	public void onPdfReturnOrientation() {
		// Only after setPdfOrientation has held the screen for setting C 0 does this hand the
		// orientation back to the sensor.
		if (this.isOnPDFPortrait()) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		}
	}
	
	final boolean isShownDialog() {
		// True if any registered dialog is showing or the password dialog flag is set; this method
		// does not clear mIsShowDialog.
		if (mDialogs != null) {
			int size = mDialogs.size();
			for (int i = 0; i < size; i++) {
				if (((Dialog) mDialogs.valueAt(i)).isShowing()) {
					return true;
				}
			}
		}
		if (mIsShowDialog) {
			return true;
		}
		
		return false;
	}
	
	private boolean isShownDialog(int id) {
		// An id with no registered dialog counts as not shown.
		Dialog dialog = (Dialog) mDialogs.get(id);
		boolean result = false;
		if (dialog != null) {
			result = dialog.isShowing();
		}
		return result;
	}

	@Override
	public void onShowPwdDialog(int textId, int asmInputPwdRid, int idRid,
			int decidePwdRid, OnClickListener decidePwdListener,
			int cancelRid, OnClickListener cancelListener,
			OnCancelListener nop, OnKeyListener nop2) {
		Dialog dialog = null;

		// The password dialog is not put in mDialogs, so mIsShowDialog blocks input instead; its
		// dismiss message comes from getDismissMessForDialog.
		mIsShowDialog = true;
		
		
		AlertDialog.Builder builder = new ThemedAlertDialogBuilder(this);
		LayoutInflater inflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		builder.setTitle(asmInputPwdRid);
		builder.setMessage(textId);
		View content = inflater.inflate(idRid, null);
		builder.setView(content);
		builder.setPositiveButton(decidePwdRid, decidePwdListener);
		builder.setNegativeButton(cancelRid, cancelListener);
		builder.setOnCancelListener(nop);
		builder.setOnKeyListener(nop2);
		dialog = builder.create();
		dialog.setDismissMessage(this.getDismissMessForDialog());
		dialog.show();
	}

	private Message getDismissMessForDialog() {
		// One Message object is created on first use and shared by every dialog that takes it; it
		// targets a ShowDialogResetHandler for this activity.
		if (mDismissMessForDialog == null) {
			mDismissMessForDialog = new Message();
			mDismissMessForDialog.setTarget(new ShowDialogResetHandler(this));

		}
		return mDismissMessForDialog;
	}

	final void setMachineOrientation() {
		// Requests the mode that matches the display's current rotation, holding the screen as it
		// is; the request is not forced, so a held lock only stores it.
		Display display = getWindowManager().getDefaultDisplay();
		final int orientation = display.getOrientation();
		setMachineOrientation(orientation,false);
	}

	private void setMachineOrientation(final int orientation,final boolean forceSet) {
		final int type = ViewerUtil.getDisplayMode(this.getApplicationContext(), orientation);
		setRequestedOrientation(type,forceSet);
	}


	private void setScreenOrientation() {
		SettingsManager sm = SettingsManager.getInstance();
		// Setting C is mapped to an orientation by ViewerUtil and requested without force.
		int type = sm.getSettingC();
		final int orientation = ViewerUtil.getOrientationForType(this.getApplicationContext(), type);
		setRequestedOrientation(orientation);
	}

	private void setViewSettingCurrentOrientation() {
		SettingsManager sm = SettingsManager.getInstance();
		// A non-zero setting is overwritten with the current rotation's type; then the override
		// flag is cleared and the setting applied. With setting 0 only the setting is applied
		// again.
		if (sm.getSettingC() != 0) {
			Display display = ViewerUtil.getDefaultDisplay(this);
			final int orientation = display.getOrientation();
			setViewSettingOrientation(orientation);
		}
		mIsOverrideViewerOrientationLock = false;
		setScreenOrientation();
	}

	final void setViewSettingOrientation(int orientation) {
		SettingsManager sm = SettingsManager.getInstance();
		int type = ViewerUtil.getMappedLinkType(this.getApplicationContext(), orientation);
		sm.setSettingC(type);
	}

	@Override
	public void removePageLinkJumpEffectBg() {
		if (mPageZoomEffect != null) {
			mPageZoomEffect.postEndRunnable();
		}
	}

	@Override
	public void setPageLinkJumpEffectBgListener(EffectListener listener) {
		if (mPageZoomEffect != null) {
			mPageZoomEffect.setEffectRemoveBgListener(listener);
		}
	}

	@Override
	public void removePageLinkJumpEffectBgImmediately() {
		if (mPageZoomEffect != null) {
			mPageZoomEffect.runEndRunnable();
		}
	}

	/**
	 * Activityの画面の向きの設定を行う。
	 */
	@Override
	public void setRequestedOrientation(int requestedOrientation){
		// Every caller, the framework included, goes through the lock check below.
		setRequestedOrientation(requestedOrientation,false);
	}

	private void setRequestedOrientation(final int requestedOrientation,final boolean forceSet){
		// A forced request is always applied and then sets the lock; a plain request while locked
		// is only stored, the latest one winning. The LVF portrait flag turns any applied request
		// into portrait.
		if(mIsForceOrientationLock && !forceSet) {
			// オーバーライドロック中ならば画面を変更しない。
			mWaitRequestedOrientation = requestedOrientation;
		} else if(this.mIsLVFOrientationFixPortrait) {
			super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			mXmdfUiMenuManager.setOptionEnabled(false);
		} else{
			super.setRequestedOrientation(requestedOrientation);
		}
		
		if(forceSet) {
			mIsForceOrientationLock =true;
		}
	}

	@Override
	public void loadOpeningViewerOrientation() {
		execLoadOpeningViewerOrientation();
	}

	private void execLoadOpeningViewerOrientation() {
		// Only models in list H apply the setting here, and only the first time per item; the flag
		// is set on every model.
		if(!mIsLoadOpeningViewerOrientation) {
			if(DeviceCompat.isInModelListH()) {
				setScreenOrientation();
			}
		}
		mIsLoadOpeningViewerOrientation = true;
	}

	@Override
	public void unLockForceOrientation(int machineOrientation) {
		// machineOrientation is not used; the override flag is cleared and any stored orientation
		// applied.
		mIsOverrideViewerOrientationLock=false;
		unlockForceOrientation(true);
	}

	@Override
	public void onConfigurationChanged(final Configuration newConfig) {
		ObjectRegistry.resetState();
		
		// An open text search palette switches its text to the new orientation, ends a search that
		// is showing, and receives the new configuration.
		if (mBasePalette instanceof SearchTextPalet) {
			((SearchTextPalet) mBasePalette).setPortLandSearchText();
			if (((SearchTextPalet) mBasePalette).isShowing()) {
				((SearchTextPalet) mBasePalette).endSearch(true);
			}
			((SearchTextPalet) mBasePalette).onConfigChanged(newConfig);
		}
		
		if (mDictSearchManager != null) {
			mDictSearchManager.applyConfiguration(newConfig);
		}

		if (_naviPalet != null) {
			if (_naviPalet.getWindowVisibility() == View.VISIBLE) {
				_naviPalet.hideOverlay();
			}
		}

		try {
			// A thumbnail viewer still in the palette layout is refreshed and marked, so paletEnd
			// restores the menu; the reference is dropped either way.
			if (mThumbnailViewer != null) {
				int size = mPaletLayout.getChildCount();
				for (int j = 0; j < size; j++) {
					if (mPaletLayout.getChildAt(j) instanceof ThumbnailViewer) {
						mThumbnailViewerRotate = true;
						mThumbnailViewer.refresh();
						break;
					}
				}
				mThumbnailViewer = null;
			}
			
			if (mBasePalette instanceof MarkPalet) {
				((MarkPalet) mBasePalette).applyConfiguration(newConfig);
			}
			
			if (mBrightnessView != null) {
				mBrightnessView.updateWidth(newConfig);
			}
			
			if (mVolumeAdjustmentPalette != null) {
				mVolumeAdjustmentPalette.updateWidth(newConfig);
			}
			
			super.onConfigurationChanged(newConfig);
			if (mXmdfUiMenuManager != null) {
				mXmdfUiMenuManager.openMenu();
			}
			
			this.closeContextMenu();
			
			// Stops before the orientation logic while the settings are not loaded.
			if(!SettingsManager.getInstance().isInitialized()) {
				return;
			}
			// With setting C 0 and text search input disabled, the rotation is turned back by
			// requesting the opposite orientation, and mWaitRotationFlg makes later changes return
			// early until endSearchBodyEvent. Example: a change to landscape requests portrait.
			if (SettingsManager.getInstance()
				.getSettingC() == 0) {
				if (mWaitRotationFlg) {
					return;
				}
				if (mBasePalette instanceof SearchTextPalet) {
					if (!((SearchTextPalet) mBasePalette).isSearchEnabled()) {
						mWaitRotationFlg = true;
						if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
							setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
						} else {
							setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
						}
						
						return;
					}
				}
			}

			Display display = ((WindowManager) this
					.getSystemService(Context.WINDOW_SERVICE))
					.getDefaultDisplay();
			mConfigurationChange = true;
			// A recommend message 78003 is dismissed on portrait and 78004 on landscape.
			if (mRecommendMessageInfo != null) {
				int textId = mRecommendMessageInfo.getTextId();
				if (textId == 78003
						&& (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT)) {
					super.dismissDialog(DIALOG_ID_RECOMMEND_ALERT);
				} else if (textId == 78004
						&& (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)) {
					super.dismissDialog(DIALOG_ID_RECOMMEND_ALERT);
				}
			}

			// The content view is laid out with the new orientation and the display size.
			if (mContentView != null) {
				mContentView
						.onLayout(newConfig.orientation, display.getWidth(), display.getHeight());
			}


		} catch (Exception e) {
			onViewerException(new XmdfException2(70006, e));
		}
		

	}

	private View getContentDisplayView(String contentPath)
			throws XmdfException2 {

		// The MIME type stored as ContentType's file name picks the view: the first two types get
		// a BaseWebView, the next four an XMDFView that takes focus, and any other type throws
		// 71010.
		if (ContentType.getInstance().getFileName().equals(
				"application/x-sharp-neo-xmdf")
				||ContentType.getInstance().getFileName().equals(
						"application/x-sharp-xmdf-litera-dict")) {
			mContentView = new BaseWebView(this);
		} else if (ContentType.getInstance().getFileName().equals(
				"application/x-sharp-xmdf")
				|| ContentType.getInstance().getFileName().equals(
						"application/x-zaurus-zbk") || ContentType.getInstance().getFileName().equals(
								"text/plain") || ContentType.getInstance().getFileName().equals(
										"application/x-sharp-xmdf-dict")) {
			mContentView = new XMDFView(this.getApplicationContext());
			((ViewHost) mContentView).setViewFocus();
		} else {
			throw new XmdfException2(71010, "90062");
		}
		mContentView.setContentEventListener(this);
		View view = mContentView.getFirstView();

		return view;
	}

	@Override
	public void functionCancel(boolean nop1, boolean nop2) {
		if (_naviPalet != null) {
			if (_naviPalet.getWindowVisibility() == View.VISIBLE) {
				_naviPalet.hideImmediately();
			}
		}

		if (mBasePalette != null) {
			if (mBasePalette instanceof SearchTextPalet) {
				if (!nop1) {// 処理キャンセル
					mBasePalette.close();
				} else {
					if (nop2) {// 検索BOX展開中
						mBasePalette.close();
					}
				}
			} else {
				mBasePalette.close();
			}
		}

		// The bookmark and alert dialogs are removed, along with any queued request to show them.
		removeDialogAdapter(DIALOG_ID_BOOKMARK);
		removeDialogAdapter(DIALOG_ID_ALERT);
		
		// onPaletEnd runs once for each BrightnessView child found in the palette layout.
		if (mBrightnessView != null) {
			
			int size = mPaletLayout.getChildCount();
			
			for (int j = 0; j < size; j++) {
				
				if (mPaletLayout.getChildAt(j) instanceof BrightnessView) {
					
					mBrightnessView.onPaletEnd();
					
				}
			}
		}
		
		if (mVolumeAdjustmentPalette != null) {
			
			if (mVolumeAdjustmentPalette.isShown()) {
				
				mVolumeAdjustmentPalette.refresh();
			}
		}
	}

	@Override
	public void changeDictionaryWindowByNewView() {
		// Second half of a view change. Only when changeDictionaryWindowByOldView saved state, and
		// the new view shows contents as a CharSelectHost, is the palette rebuilt with the saved
		// text, gravity and min mode. A page that disables the dictionary shows alert 78016
		// instead. The saved text and flag are cleared whenever the flag was set.
		if (mChangeDictionaryWindow) {
			if (mContentView.isDispContents()
					&& mContentView.getSecondView() instanceof CharSelectHost) {
				if (((CharSelectHost) mContentView.getSecondView())
						.isDisableDictionaryPage()) {
					this.onShowAlertDialog(78016, null, 1);
				} else {
					showDictionaryWindow();
					if (mBasePalette != null
							&& mBasePalette instanceof DictionaryPalet) {
						((DictionaryPalet) mBasePalette)
								.setSelectText(mDictSearchText);
						((DictionaryPalet) mBasePalette)
								.setPaletteGravity(mDictionaryPaletteGravity);
						((DictionaryPalet) mBasePalette).requestLayout();
						if (this.mChangeDictionaryMinMode) {
							((DictionaryPalet) mBasePalette)
									.clickCurrentButton();
						}
					}
				}
			}
			mDictSearchText = "";
			mChangeDictionaryWindow = false;
		}
	}

	@Override
	public void changeDictionaryWindowByOldView() {
		// Saves the open dictionary palette's text, min mode and gravity, dismisses the palette
		// and sets the flag; with another palette or none, nothing changes.
		if (mBasePalette != null && mBasePalette instanceof DictionaryPalet) {
			mDictSearchText = ((DictionaryPalet) mBasePalette)
					.getSearchText();
			mChangeDictionaryMinMode = ((DictionaryPalet) mBasePalette)
					.isMinMode();
			mDictionaryPaletteGravity = ((DictionaryPalet) mBasePalette)
					.getPaletteGravity();
			mBasePalette.dismiss(false);
			mChangeDictionaryWindow = true;
		}
	}

	@Override
	public void setPaletFocus() {
		if (mBrightnessView != null) {
			
			mBrightnessView.requestFocus();
			
			mBrightnessView.requestFocusFromTouch();
			
        }else if (_naviPalet != null) {
			
			if (_naviPalet.getWindowVisibility() == View.VISIBLE) {
				
				_naviPalet.requestFocus();
				
				_naviPalet.requestFocusFromTouch();
			}
		}
	}

	@Override
	public void searchBySearchManager(String keyword) {
		// The keyword becomes the initial query, and the SearchManager dismiss listener is set
		// before the search box opens.
		mSearchString = keyword;
		
		((SearchManager) getSystemService(Context.SEARCH_SERVICE))
				.setOnDismissListener(mOnDismissListenerBySearchManager);
		onSearchRequested();
	}

	@Override
	public boolean onSearchRequested() {
		String initialQuery = mSearchString;
		boolean selectInitialQuery = false;
		// Opens global search with mSearchString filled in but not selected; always returns true.
		startSearch(initialQuery, selectInitialQuery, null, true);
		return true;
	}

	@Override
	public void setBookMovieOrientation(boolean isFix) {
		// Ignored once back or desk was pressed. With isFix false, the current rotation is first
		// saved if a locator override held, and the lock is released. Then, with setting C 0, the
		// screen is either held at the current rotation or handed to the sensor.
		if(!mIsBackOrDeskKeyPress) {
			if(!isFix) {
				if(this.mIsOverrideViewerOrientationLock) {
					setViewSettingCurrentOrientation();
				}
				unlockForceOrientation(true);
			}
			SettingsManager sm = SettingsManager.getInstance();
			int c =  sm.getSettingC();
			if(c == 0) {
				if(isFix) {
					setMachineOrientation();
				} else {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
				}
			}
		}
	}

	
	public boolean isOnPDFPortrait() {
		return this.mIsPdfPortrait;
	}

	@Override
	public void setPdfOrientation() {
		SettingsManager sm = SettingsManager.getInstance();
		int c =  sm.getSettingC();
		// With setting C 0, the PDF portrait flag is set and the screen held at the current
		// rotation; any other setting only clears the flag.
		switch(c) {
		case 0:
			mIsPdfPortrait = true;
			setMachineOrientation();
			break;
		default:
			mIsPdfPortrait = false;
			break;
		}
	}

	@Override
	public void setupAnyCharSelect() {
		// Works only when no palette is open: menu touch is disabled, and the second view is wired
		// to the marker manager, the dictionary search listener and the loupe, according to the
		// interfaces it implements.
		if (mBasePalette == null) {
			if (mXmdfUiMenuManager != null) {
				mXmdfUiMenuManager.setTouchEnabled(false);
			}
			
			MarkerControl contentsControler = null;
			if (mContentView.getSecondView() instanceof MarkerControl) {
				contentsControler = (MarkerControl) mContentView.getSecondView();
				contentsControler.setMarkerEventListener(mMarkerManager);
				if (mMarkerManager != null) {
					mMarkerManager.setXmdfMarkListener(contentsControler);
					mMarkerManager.refreshColor();
				}
			}

			CharSelectHost charSelectControler = null;
			if (mContentView.getSecondView() instanceof CharSelectHost) {
				charSelectControler = (CharSelectHost) mContentView
						.getSecondView();
			}
			
			if (mContentView.getSecondView() instanceof DictSearchListenerHolder
					&& mDictSearchManager != null) {
				mDictSearchManager.setPaletEventListener(this);
				((DictSearchListenerHolder) mContentView.getSecondView())
						.setDictSearchListener(mDictSearchManager.getDictionaryListener());
			}
			
			if (mLoupeViewManager != null) {
				LoupeListener loupeManagerController = mLoupeViewManager.getLoupeCallback();
				// For the loupe link, a marker host is preferred over a plain character-select
				// host.
				if (contentsControler != null) {
					mLoupeViewManager.setOnLoupeViewListener(contentsControler.setIXELoupe(loupeManagerController));
				}else if(charSelectControler != null){
					mLoupeViewManager.setOnLoupeViewListener(charSelectControler.setIXELoupe(loupeManagerController));
				}
				loupeManagerController.setEnabled(true);
			}
		}
	}

	@Override
	public LoupeListener connectLoupeManager(LoupeCallback listener) {
		LoupeListener callback;
		// Returns null when no loupe manager exists, as after releaseMemory.
		if (mLoupeViewManager != null) {
			mLoupeViewManager.setOnLoupeViewListener(listener);
			callback = mLoupeViewManager.getLoupeCallback();
		} else {
			callback = null;
		}
		return callback;
	}

	@Override
	public void endAnyCharSelect() {
		// Disables and dismisses the loupe and gives touch back to the menu, undoing
		// setupAnyCharSelect's touch lock.
		if (mLoupeViewManager != null) {
			LoupeListener loupeListener = mLoupeViewManager.getLoupeCallback();
			loupeListener.setEnabled(false);
			loupeListener.dismiss();
		}
		if (mXmdfUiMenuManager != null) {
			mXmdfUiMenuManager.setTouchEnabled(true);
		}
	}

	@Override
	public void endSearchBodyEvent() {
		// Acts only after onConfigurationChanged turned a rotation back: it refreshes the search
		// palette and the XMDF page, then posts OrientationRunnable.
		if (mWaitRotationFlg) {
			mWaitRotationFlg = false;
			if (mBasePalette instanceof SearchTextPalet) {
				((SearchTextPalet) mBasePalette).setPortLandSearchText();
				((SearchTextPalet) mBasePalette).endSearch(true);
			}
			if (mContentView instanceof XMDFView) {
				((XMDFView) mContentView.getSecondView()).refresh();
			}
			mHandler.post(new OrientationRunnable(this));
		}
	}

	@Override
	public void onDismissRecommendDialog() {
		if (mRecommendMessageInfo != null) {
			int textId = mRecommendMessageInfo.getTextId();
			if (textId == 78003 || textId == 78004) {
				super.dismissDialog(DIALOG_ID_RECOMMEND_ALERT);
			}
		}
	}

	private void registerViewerReceiver() {
		// Registers three receivers: shutdown, media mounted and unmounted on file URIs, and
		// ringer mode changes. The flag lets unRegisterViewerReceiver be called more than once,
		// since unregistering a receiver that is not registered throws.
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SHUTDOWN);
		this.registerReceiver(shutdownReceiver, filter);
		
		IntentFilter sdcardFilter = new IntentFilter();
		sdcardFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
		sdcardFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
		sdcardFilter.addDataScheme("file");
		this.registerReceiver(sdCardStateReceiver, sdcardFilter);
		
		IntentFilter volumeFilter = new IntentFilter();
		
		volumeFilter.addAction(AudioManager.RINGER_MODE_CHANGED_ACTION);
		
		registerReceiver(volumeChangeReceiver, volumeFilter);
		
		mIsRegistReceiver = true;
		
	}


	final void unRegisterViewerReceiver() {
		if (mIsRegistReceiver) {
			this.unregisterReceiver(shutdownReceiver);
			this.unregisterReceiver(sdCardStateReceiver);
			this
				.unregisterReceiver(volumeChangeReceiver);
			mIsRegistReceiver = false;
		}
	}

	@Override
	public void startSearchDictionary() {
		// Failures are reported as 76401.
		try {
			this.showDictionaryWindow();
		} catch (Exception ex) {
			onViewerException(new XmdfException2(76401, ex));
		}
	}

	/**
	 * マーカーパレットを表示します。
	 */
	final void showMarkWindow() {
		// Only one palette may be open at a time, tracked in mBasePalette; the second view must be
		// a MarkerControl for the cast below.
		if (mBasePalette == null) {
			mXmdfUiMenuManager.setTouchEnabled(false);
			
			MarkerControl markerControl = (MarkerControl) mContentView.getSecondView();
			mMarkerManager.setXmdfMarkListener(markerControl);
			mMarkerManager.setPaletEventListener(this);
			
			mContentView.onStartPalet();
			MarkPalet markPalet = mMarkerManager.createPalet();
			
			markerControl.setMarkerEventListener(mMarkerManager);
			markerControl.setISelectPaletteListener(markPalet);
			
			// The loupe is linked to the marker host, and the palette shares the same callback.
			LoupeListener loupeListener = mLoupeViewManager.getLoupeCallback();
			mLoupeViewManager.setOnLoupeViewListener(markerControl.setIXELoupe(loupeListener));
			markPalet.setLoupeManagerController(loupeListener);
			
			markerControl.setPaletShowNowListener(true);
			mPaletLayout.addView(markPalet, FILL_LAYOUT);
			mBasePalette = markPalet;
			
			markPalet.setVisiblePalette(true);
			
			DialogUtils.showToastResId(this, ResourceIds.markerStartToast);
			
		}
	}

	@Override
	public void startMaker() {
		showMarkWindow();
	}

	@Override
	public void showBookMarkIcon() {
		if (mContentView != null) {
			mContentView.showBookMarkIcon();
		}
	}

	/**
	 * LVFで画面の向きを縦に固定しているかどうかを取得する。
	 */
	@Override
	public boolean isOnLvfFixPortrait(){
		return mIsLVFOrientationFixPortrait;
	}
	
	@Override
	public void onPaletException(Exception e) {
		this.onViewerException(e);
	}

	@Override
	public void onLvfFixPortrait() {
		// The flag is set before the request, so setRequestedOrientation requests portrait and
		// disables the menu option.
		mIsLVFOrientationFixPortrait = true;
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	@Override
	public void startSearchBody() {
		try {
			showSearchBodyWindow(false);
		} catch (Exception e) {
			onViewerException(e);
		}
	}

	@Override
	public void startTel(String tel) {
		try {
			// Each start method below dismisses the toast and posts its runnable, so the launch
			// happens after the current callback; exceptions go to onViewerException.
			DialogUtils.dismissToast();
			mHandler.post(new DialRunnable(this, tel));
		} catch (Exception e) {
			onViewerException(e);
		}
	}

	@Override
	public void startIntent(Intent intent) {

		try {
			DialogUtils.dismissToast();
			// The intent still passes through this class's startActivity, which applies the
			// BROWSABLE check if the runnable launches it there.
			mHandler.post(new ThroughCategoryRunnable(this, intent));

		} catch (Exception e) {
			onViewerException(e);
		}
	}

	@Override
	public void startWebBrowser(String uri) {
		try {
			DialogUtils.dismissToast();
			mHandler.post(new ViewUriRunnable(this, uri));
		} catch (Exception e) {
			onViewerException(e);
		}
	}

	@Override
	public void startMailTo(String addrData) {
		try {
			DialogUtils.dismissToast();
			mHandler.post(new SendToRunnable(this, addrData));
		} catch (Exception e) {
			onViewerException(e);
		}
	}
	
	@Override
	public void startStoreApp(String uri) {
		
		BookAppUtil.handleStoreAppUrl(this.getApplicationContext(), mHandler, uri);
	}

	@Override
	public boolean isProgressBarDisplayed() {
		// Set when a progress dialog is created; cleared by dismissProgressBar and initialize.
		return mNowDisplayProgressBar;
	}

	@Override
	public boolean isProgressBarClosed() {
		return mProgressDialogClose;
	}

	@Override
	public boolean isProgressBarCancel() {
		return mProgressDialogCancel;
	}

	@Override
	public void showContentEnd(NaviMoveCompleteListener listener) {
		// The listener is told the move completed before the book end dialog is requested.
		if (listener != null) {
			listener.onMoveComplete();
		}
		this.showDialogAdapter(DIALOG_ID_BOOK_END);
	}


	@Override
	public void openViewInfo(boolean isFlip, boolean isFreeze,
			boolean isOverride1, boolean isOverride2) {
		openViewInfo(isFlip, isFreeze, isOverride1, isOverride2, false);
	}

	@Override
	public void openViewInfo(boolean isFlip, boolean isFreeze,
			boolean isOverride1, final boolean isOverride2,
			final boolean force) {
		// Icons show when armed by openContents or when force is true, and the arm is cleared
		// either way. Example: the first call after opening shows icons; a second call with force
		// false shows none.
		mIsShowPageMoveIcon = force ? true : mIsShowPageMoveIcon;
		if (mIsShowPageMoveIcon) {
			mPageMoveIconView
				.showIcons(isFlip, isFreeze, isOverride1, isOverride2);
		}
		mIsShowPageMoveIcon = false;
	}
	
	@Override
	public boolean isTop() {
		// True only when no dialog, menu, brightness view, volume palette or base palette is
		// showing.
		boolean result = !isShownDialog();
		if (result && mXmdfUiMenuManager != null) {
			result = !mXmdfUiMenuManager.isMenuVisible();
		}
		if (result && mBrightnessView != null) {
			result = !mBrightnessView.isShown();
		}
		if (result && mVolumeAdjustmentPalette != null) {
			result = !mVolumeAdjustmentPalette.isShown();
		}
		if (result && mBasePalette != null) {
			result = !mBasePalette.isShown();
		}
		return result;
	}

	@Override
	public void startMakerOnEffect(boolean newView) {
		if (mBasePalette != null) {
			if (newView) {
				mBasePalette.setVisibility(View.VISIBLE);
			} else {
				mBasePalette.setVisibility(View.INVISIBLE);
			}
		}
	}
	
	private synchronized int setSI() {
		// The two results are ORed, so the method returns 0 only when both calls return 0;
		// openContents treats any other value as failure.
		int result = BookView.JNI_setSI(this.getApplicationContext(), this
				.getApplicationContext().getContentResolver(), this
				.getApplicationContext().getApplicationInfo());
		result = result | ManagerBridge.getAppVersionWithContext(this
				.getApplicationContext(), this
				.getApplicationContext().getContentResolver(), this
				.getApplicationContext().getApplicationInfo());
		return result;
	}

	final synchronized boolean checkUS() {
		boolean result = false;
		// A non-zero result from either call shows message 79009 through the USB time dialog and
		// returns true. In every case checkUSC is posted again after
		// CONTENTS_PROTECT_CHECK_UPDATE_TIME, until onPause removes it.
		int resultTime = BookView.JNI_checkUD(this.getApplicationContext()
				.getContentResolver(), this.getApplicationContext()
				.getApplicationInfo());
		int resultVersion = 0;
		
		resultVersion = ManagerBridge.getAppVersion(this.getApplicationContext()
				.getContentResolver(), this.getApplicationContext()
				.getApplicationInfo());
		if (resultTime != 0 || resultVersion != 0) {
			onShowUsbTimeErrDialog(79009, mUSBDebugErrMsgListener, 2);
			result = true;
		}
		mHandler.postDelayed(checkUSC, CONTENTS_PROTECT_CHECK_UPDATE_TIME);
		
		return result;
	}

	@Override
	public void startPageZoomEffect(boolean isForword, Bitmap bitmap,
			View offset, EffectListener listener) {
		try {
			// No zoom animation runs here: the listener ends at once with -1 and the effect view
			// is hidden. Without an effect view the listener is not called.
			if (mPageZoomEffect != null) {
				if (listener != null) {
					listener.onEnd(-1);
				}
				mPageZoomEffect.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			onViewerException(e);
		}
	}
	
	@Override
	public void startPageLinkJumpEffect(int backColor, EffectListener listener) {
		try {
			if (mPageZoomEffect != null) {
				mPageZoomEffect.setEffectListener(listener);
				mPageZoomEffect.showWithColor(backColor);
			}
		} catch (Exception e) {
			onViewerException(new XmdfException2(70006, e));
		}
	}
	
	final void delayedStatusBarReset() {
		// Called from onStop: cancels the sBarCloser that onPause posted when going to the desk,
		// and clears the flag.
		if (mIsGotoDesk) {
			mHandler.removeCallbacks(sBarCloser);
		}
		mIsGotoDesk = false;
	}

	private void orientationLockOnContentsClose() {
		setMachineOrientation();
	}

	@Override
	public void onBackPressed() {
		try {
			// Holds the current rotation first, so the closing screen keeps it; the back flag then
			// selects finish's transition and stops touch dispatch.
			orientationLockOnContentsClose();
			mIsBackOrDeskKeyPress = true;
			mIsDeskPressed = false;
			mXmdfUiMenuManager.releaseMenu();
			effectFinishActivity();
		} catch (Exception e) {
			onViewerException(new XmdfException2(70006, e));
		}
	}

	final boolean checkGoToDesk() {
		return mIsDeskPressed;
	}

	@Override
	public void onOpenHtmlWebView() {
		mIsOpenHtmlWebView = true;
	}

	@Override
	public void finishFromAlert(final boolean isFinish) {
		try {
			// With isFinish true, the desk screen is launched through the posted transition and
			// finish is called at once; with false, only the posted finish runs.
			if (isFinish) {
				Intent intent = new Intent(Intent.ACTION_MAIN);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setClassName(getApplicationContext(), deskClassName);
				intent.putExtra(INITIAL_KEY, "");
				intent.putExtra(MARKER_ID, "");

				intent.putExtra("CloseViewerFlag", true);
				
				this.effectTransitionActivity(intent);
				this.finish();
			} else {
				this.effectFinishActivity();
			}
		} catch (Exception e) {
			onViewerException(e);
		}
	}
	
	final void contentClose() {

		
		// Runs once per session; initialize clears the guard.
		if (mIsContentCloseNow) {
			return;
		}
		
		// Progress is dismissed before the guard is set.
		dismissProgressBar();
		
		mIsContentCloseNow = true;
		destroySubFunctionView();

		BookmarkControl.getInstance(getApplicationContext()).hideIcon();
		
		if (mPaletLayout != null) {
			
			mPaletLayout.removeAllViews();
			
		}

		if (mMenuLayout != null) {
			
			mMenuLayout.removeAllViews();
			
		}
		if(mDictSearchManager != null) {
			mDictSearchManager.release();
		}

		closeDialog();

		mSearchString = null;
		BookmarkRecord status = null;
		// The position is read before the orientation setting is saved.
		if (mContentView != null) {
			status = mContentView.getPosition();
		}
		// A locator override that still holds the lock saves the current rotation as the setting.
		if(mIsForceOrientationLock && mIsOverrideViewerOrientationLock) {
			setViewSettingCurrentOrientation();
		} 
		
		if (status == null) {
			return ;
		}
		
		if (mItemType == 8 ||mItemType == 10 || "application/x-sharp-xmdf-dict".equals(ContentType.getInstance().getFileName())
				|| "application/x-sharp-xmdf-litera-dict".equals(ContentType
						.getInstance().getFileName())) {
			// 自動しおりの設定で保存をしない。
			return ;
		}

		// Only a position with a locator is saved, as type 4.
		try {
			if (status.getLocator() != null) {
				status.setType(4);
				mBookMarkManager.saveBookmark(this.getApplicationContext(),
						status, 0);
			}
		} catch (Exception e) {
			// A failed save shows 73020 only while storage is mounted or shared; with any other
			// storage state the failure is dropped without a dialog.
			if (ExternalStorage.getStorageState().equals(Environment.MEDIA_MOUNTED)
					|| ExternalStorage.getStorageState().equals(Environment.MEDIA_SHARED)) {
				onViewerException( 
						new XmdfException2(73020, e, mAutoBookmarkErrorLitener));
			}
		}
	}

	private void closeDialog() {
		// Removes every dialog id except DIALOG_ID_BOOK_END.
		removeDialog(DIALOG_ID_ALERT);
		removeDialog(DIALOG_ID_BOOKMARK);
		removeDialog(DIALOG_ID_ERROR);
		removeDialog(DIALOG_ID_RECOMMEND_ALERT);
		removeDialog(DIALOG_ID_PROGRESS);
		removeDialog(DIALOG_ID_SPINNER_PROGRESS);
		removeDialog(DIALOG_ID_USB_TIME_CHECK_ERROR);
		removeDialog(DIALOG_ID_OUTSIDE_START_CHECK);
		removeDialog(DIALOG_ID_SD_CHECK_ERROR);
	}

	final void showNabiWindow() {
		
		// Not guarded by mBasePalette: the navigation palette is kept in _naviPalet, and the
		// content view must implement NaviControl.
		_naviPalet = new NaviPalet(this.getApplicationContext());
		_naviPalet.setPaletEventListener(this);
		final NaviControl controller = (NaviControl) mContentView;
		_naviPalet.setNaviEventListener(controller);
		mContentView.onStartPalet();
		_naviPalet.setMode(controller.getBindind());
		
		controller.naviActivated(_naviPalet);
		
		_naviPalet.setNaviMaxSize(controller.getMaxPage());
		_naviPalet.setNaviCurrentPosition();
		mPaletLayout.addView(_naviPalet, FILL_LAYOUT);
		_naviPalet.requestFocusFromTouch();
		
	}

	final void showDictionaryWindow() {
		
		// Opens only when no palette is open; the second view must be a CharSelectHost and a
		// DictSearchListenerHolder for the casts below.
		if (mBasePalette == null) {
			mXmdfUiMenuManager.setTouchEnabled(false);
			
			CharSelectHost charSelectHost = (CharSelectHost) mContentView.getSecondView();
			mDictSearchManager.setDictionaryModeViewListener(charSelectHost);
			mDictSearchManager.setPaletEventListener(this);
			mDictSearchManager.setContentEventListener(this);
			
			mContentView.onStartPalet();
			DictionaryPalet dictionaryPalet = mDictSearchManager.getPalet(); 
			
			dictionaryPalet.setContentEventListener(this);
			
			LoupeListener loupeListener = mLoupeViewManager.getLoupeCallback();
			mLoupeViewManager.setOnLoupeViewListener(charSelectHost.setIXELoupe(loupeListener));
			dictionaryPalet.setLoupeManagerController(loupeListener);
			
			charSelectHost.setPaletShowNowListener(true);
			((DictSearchListenerHolder) mContentView.getSecondView())
					.setDictSearchListener(mDictSearchManager
							.getDictionaryListener());
			mPaletLayout.addView(dictionaryPalet, FILL_LAYOUT);
			mBasePalette = dictionaryPalet;
			dictionaryPalet.setVisiblePalette(true);

			charSelectHost.setISelectPaletteListener(dictionaryPalet);
			
			// Toasts appear only on a first open, not when changeDictionaryWindowByNewView
			// rebuilds the palette; without a character selection the soft keyboard is also
			// requested.
			if (((CharSelectHost) mContentView.getSecondView()).isCharSelect()) {
				if (!mChangeDictionaryWindow) {
					DialogUtils.showToastResId(this,
							ResourceIds.dictionaryCharSelectToast);
				}
			} else {
				if (!mChangeDictionaryWindow) {
					DialogUtils.showToastResId(this,
							ResourceIds.dictionaryInputToast);
					dictionaryPalet.setFirstDisplaySoftKeyboard();
				}
			}
		}
	}

	final void showSearchBodyWindow(boolean isClickMenu) throws XmdfException2 {
		if (mBasePalette == null) {
			// Any failure while building is rethrown as 76501; isClickMenu asks for the input
			// field at once.
			try {
				mXmdfUiMenuManager.setTouchEnabled(false);

				// 本文検索テキストパレット
				SearchTextPalet mSearchTextPet = new SearchTextPalet(this
						.getApplicationContext());
				mSearchTextPet.setTextSearchListener(((TextSearcher) mContentView));

				mContentView.setTextSearchEffectListener(mSearchTextPet);
				mSearchTextPet.setPaletEventListener(this);
				
				mContentView.onStartPalet();
				mPaletLayout.addView(mSearchTextPet, FILL_LAYOUT);

				mBasePalette = mSearchTextPet;
				mSearchTextPet.setVisiblePalette(true);
				if(isClickMenu) {
					mSearchTextPet.requestShowInput();
				}
			} catch (Exception ex) {
				throw new XmdfException2(76501, ex);
			}
		}
	}

	/**
	 * Placeholder returned by onCreateDialog during state restore; onResume dismisses it and sets
	 * it to null.
	 */
	private Dialog mDummyDialog = null;
	
	// END Method of Dialog

	final void contentViewGroupRemoveAllView() {
		// Cancels any pending removal runnable, then clears the content views directly.
		mHandler.removeCallbacks(mContentViewGroupRemoveAllRunnable);
			if (mContentViewGroup != null) {
			mContentViewGroup.removeAllViews();
		}
	}

	private void initializeActivity() {
		// The bookmark listener is detached before contentClose saves, so the save reaches no
		// listener. Then the history, content views, flags and finally every held view are
		// released.
		if (mBookMarkManager != null) {
			mBookMarkManager.setListener(null);
		}
		if (mContentView != null) {
			this.contentClose();
		}
		HistoryStack hm = HistoryStack.getInstance();
		hm.clear();

		if (mContentViewGroup != null) {
			mContentViewGroup.removeAllViews();
		}
		
		initialize();
		releaseMemory();
	}

	private void initialize() {
		// Resets every per-session flag, the static pinch mode included, then removes the dialogs.
		mProgressDialogClose = false;
		mProgressDialogCancel = false;
		mNowDisplayProgressBar = false;
		mIsPdfPortrait = false;
		mNowActionDown = false;
		mThumbnailViewerRotate = false;
		mConfigurationChange = false;
		mIsEffectingNow = false;
		mIsBackOrDeskKeyPress = false;
		mWaitRotationFlg = false;
		mIsActivityRestartNow = false;
		mIsContentCloseNow = false;
		mIsLVFOrientationFixPortrait = false;
		mIsPinchMode = false;
		mIsReceiveSdcardStateChange = false;
		mIsOutOfMemoryError = false;
		mIsOpenHtmlWebView = false;
		mIsKillProcess = false;
		this.closeDialog();
	}

	@Override
	public void doOverridePendingTransition(int enterAnim, int exitAnim) {
		overridePendingTransition(enterAnim, exitAnim);
	}

	public static boolean isPinchMode() {
		return mIsPinchMode;
	}

	public static void setPinchMode(boolean isPinch) {
		mIsPinchMode = isPinch;
	}

	@Override
	public void startActivity(Intent intent) {

		// Intents with the BROWSABLE category are dropped and logged unless the pass-through extra
		// is true. Every intent that is launched has that extra removed first. Example: a
		// browsable intent without the extra never starts.
		final Set<String> categories = intent.getCategories();
		if (categories != null) {
			// カテゴリがBROWSABLEで、なおかつ通過指定がない場合は起動しない
			final boolean browsable = categories.contains(Intent.CATEGORY_BROWSABLE);
			if (browsable && !intent.getBooleanExtra(EXTRA_KEY_THROUGH_CATEGORY_BROWSABLE, false)) {
				Logger.warn(intent);
				return;
			}
		}
		intent.removeExtra(EXTRA_KEY_THROUGH_CATEGORY_BROWSABLE);
		super.startActivity(intent);
	}
}
