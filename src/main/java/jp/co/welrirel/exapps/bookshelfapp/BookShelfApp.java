package jp.co.welrirel.exapps.bookshelfapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.sqlite.SQLiteFullException;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.InflateException;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import jp.co.welrirel.appparts.commonbutton.CommonButton;
import jp.co.welrirel.appparts.commonbutton.OnReturnClickListener;
import jp.co.welrirel.bsfw.cmc.content.BookmarkStore;
import jp.co.welrirel.bsfw.cmc.content.Content;
import jp.co.welrirel.bsfw.cmc.content.ContentEntry;
import jp.co.welrirel.bsfw.cmc.content.ContentInfo2;
import jp.co.welrirel.bsfw.cmc.content.ContentManager;
import jp.co.welrirel.bsfw.cmc.provider.ProviderHelper;
import jp.co.welrirel.bsfw.setting.bookview.BookViewSetting;
import jp.co.welrirel.exapps.bookshelfapp.animation.Flip3dAnimation;
import jp.co.welrirel.exapps.bookshelfapp.tab.AbsTabState;
import jp.co.welrirel.exapps.bookshelfapp.tab.AuthorTabState;
import jp.co.welrirel.exapps.bookshelfapp.tab.BookshelfTabView;
import jp.co.welrirel.exapps.bookshelfapp.tab.MarkerTabState;
import jp.co.welrirel.exapps.bookshelfapp.tab.MyclipTabState;
import jp.co.welrirel.exapps.bookshelfapp.tab.OtherTabState;
import jp.co.welrirel.exapps.bookshelfapp.tab.TabManager;
import jp.co.welrirel.exapps.bookshelfapp.tab.TitleTabState;
import jp.co.welrirel.uiparts.dialog.CustomAlertDialogBuilder;
import jp.co.welrirel.uiparts.dialog.CustomProgressDialog;
import jp.co.welrirel.uiparts.optionmenu.OptionMenu;
import jp.co.welrirel.uiparts.optionmenu.OptionMenuItem;
import jp.co.welrirel.util.BookAppUtil;
import jp.co.welrirel.util.DrawableIds;
import jp.co.welrirel.util.FinishListener;
import jp.co.welrirel.util.IntegerIds;
import jp.co.welrirel.util.LayoutIds;
import jp.co.welrirel.util.ResourceIds;
import jp.co.welrirel.util.ResourceIds2;
import jp.co.welrirel.util.ResourceIdsA;
import jp.co.welrirel.util.SdCardStateListener;
import jp.co.welrirel.util.SdCardStateMonitor;
import jp.co.welrirel.util.ViewIds;
import jp.co.welrirel.util.log.LogUtil;
import jp.co.welrirel.xmdf.xmdfng.util.DialogUtils;

public class BookShelfApp extends Activity implements SdCardStateListener {
	private static final String	TAG	= "BookShelfApp";

	private static final int	STATUS_SUCCESS				        = 0;

	private static final String	MTD_KEY_ID							= "";
	private static final String	MTD_KEY_MODE						= "Mode";
	private static final String	MTD_KEY_CONTENT_ID					= "ContentID";
	private static final String	MTD_KEY_MARKER_ID					= "MarkerID";
	private static final String	MTD_KEY_INITIAL						= "Initial";
	private static final String	MTD_VALUE_BACK						= "back";
	private static final String	CLASS_NAME_VIEWER					= "jp.co.welrirel.exapps.view.wrapper.ViewWrapperActivity";
	private static final String	CLASS_NAME_DESK						= "jp.co.welrirel.exapps.deskapp.DeskApp";

	private static final String	MODE_BACK							= "back";
	private static final String	MODE_MARKER_LIST					= "MarkerList";
	private static final String	MODE_TITLE_LIST						= "TitleList";

	/**
	 * Bit in mIsDataChanged that onResume tests with a mask; when it is set, the tab buffers are
	 * dropped and the visible data is queried again.
	 */
	private static final int	PERIODICAL_CHANGED					= 0x100;

	private static final int 	MAX_SEARCH_RESULT_NUM = 200;
	/**
	 * Item ids of the two option menus; setItemEnabled in showOptionMenu addresses items by these
	 * ids, and the bookmark menu reuses SHORTCUT_ID_DROP for its only entry.
	 */
	private static final int	SHORTCUT_ID_BOOKINFO				= 0;
	private static final int	SHORTCUT_ID_FAVORITE				= 1;
	private static final int	SHORTCUT_ID_SECRET					= 2;
	private static final int	SHORTCUT_ID_DROP					= 3;
	private static final int	SHORTCUT_ID_SHARE					= 4;
	private static final int	SHORTCUT_ID_SEARCHSERIES			= 5;

	private static final int	LIST_DIVIDER_HEIGHT					= 0;

	/**
	 * getPosition returns positions counted from 1, so this value means the first row; callers
	 * compare against it to reset the saved top offset to 0.
	 */
	private static final int	POSITION_DISP_START					= 1;

	/**
	 * Values for AbsTabState.layer: onTabChanged resets a tab to LAYER_FIRST, enterNextLayer moves
	 * it to LAYER_SECOND, and execDeleteAnimation treats LAYER_SEARCH rows as possibly repeated
	 * per content id.
	 */
	private static final int	LAYER_FIRST							= 1;
	private static final int	LAYER_SECOND						= 2;
	private static final int	LAYER_SEARCH						= 3;
	private static final int	LAYER_MARKER						= 4;
	private static final int	LAYER_BOOK_INFO						= 5;

	/**
	 * Values for AbsTabState.layoutId and for the first argument of setCurrentLayout, which picks
	 * the visible containers and the list height from them.
	 */
	private static final int	LAYOUT_BASIC_LIST					= 0;
	private static final int	LAYOUT_BOOK_INFO					= 1;
	private static final int	LAYOUT_RESULT_LIST					= 2;
	private static final int	LAYOUT_MARKER_LIST					= 3;

	/**
	 * Results of getMenuKeyBehavior, which the menu-key branch of onKeyUp switches on to do
	 * nothing, show a toast or open an option menu.
	 */
	private static final int	MENU_KEY_BEHAVIOR_NOP				= 0;
	private static final int	MENU_KEY_BEHAVIOR_SHOW_TOAST		= 1;
	private static final int	MENU_KEY_BEHAVIOR_SHOW_MENU			= 2;

	/**
	 * Values of mSoftKeyBoardState; SHOWING is set by showFakeList while a snapshot stands in for
	 * the list, and hideFakeList sets HIDE again.
	 */
	public static final int		SOFT_KEYBOARD_STATE_HIDE			= 0;
	public static final int		SOFT_KEYBOARD_STATE_SHOW			= 1;
	public static final int		SOFT_KEYBOARD_STATE_SHOWING			= 17;

	/**
	 * Values of mAnimationType; the caller sets one before setNewListData, which chooses the
	 * rotate, translate or no-animation path from it.
	 */
	private static final int	ANIMATION_NO			        = -1;
	private static final int	ANIMATION_TRANSLATE_LEFT	    = 0;
	private static final int	ANIMATION_TRANSLATE_RIGHT	    = 1;
	private static final int	ANIMATION_TAB_CHANGE_ROTATE     = 2;
	private static final int	ANIMATION_EXPIRED_DEL_ROTATE    = 3;
	private static final int	ANIMATION_TRANSLATE_DOWN	    = 4;

	private static final float	INTERPOLATOR_FACTOR					= 4.0f;

	/**
	 * Set when the viewer is started; onResume then switches to back mode, resets the adapter and
	 * rebuilds the shelf from saved preferences.
	 */
	private boolean				mIsStartViewer;

	/**
	 * Chosen by onTabChanged, enterNextLayer, backToPreLayer and deleteExpiredContents right
	 * before the list is refilled; setNewListData reads it.
	 */
	private int					mAnimationType;

	/**
	 * Guard shared by the show*Dialog methods so that at most one of those alerts is opened at a
	 * time; dismiss listeners and closeAllDialogs clear it.
	 */
	boolean						mIsDialogShow;

	private int					mScreenWidth				= 0;
	public boolean				mIsStartTranslateAnimation;

	int							mScreenHeight				= 0;

	private AlertDialog			mDBOperationErrorDialog		= null;
	private LinearLayout		mCommonButtonLayout			= null;
	LinearLayout				mCommonButtonExceptLayout	= null;
	private LinearLayout		mTabLayout					= null;
	private LinearLayout		mDetailMarkLayout			= null;
	private LinearLayout		mDetailBookLayout			= null;
	LinearLayout				mListLayout					= null;
	private LinearLayout		mListSearchLayout			= null;
	BookshelfScrollView			mBookshelfScrollView		= null;
	private AlertDialog			mDeleteConfirmDialog		= null;
	private AlertDialog			mEmptySearchResultDialog	= null;
	private AlertDialog			mResultOverLoadDialog		= null;
	private AlertDialog			mLimitDateExpiredDialog		= null;
	private AlertDialog			mSDCardFullDialog			= null;
	private AlertDialog			mPDfReadErrorDialog			= null;
	private BookshelfListView	mBookInfoListView			= null;

	private OptionMenu			mOptionMenu					= null;
	private OptionMenu			mOptionBookmarkMenu			= null;
	public BookshelfListView	mListView					= null;
	private BookshelfAdapter	mListAdapter				= null;

	public int					mListLayoutHeight;
	private LinearLayout		mMarkerContentView			= null;

	private LinearLayout		mSearchLayout				= null;
	/**
	 * Set while the activity is leaving for the viewer or desk; isAnimationExecuting reports it,
	 * so keys and back are ignored during that time.
	 */
	private boolean				mIsQuitAnimating;

	/**
	 * One of the SOFT_KEYBOARD_STATE_* values; dispatchKeyEvent, showFakeList and onKeyUp check it
	 * to tell whether the on-screen keyboard covers the list.
	 */
	public int					mSoftKeyBoardState							= 0;
	boolean						mIsSearchTextGetFocus;
	boolean						mIsOkClick;

	InputMethodManager			mImm;

	private CustomProgressDialog	mLoadingDialog				= null;
	private CustomProgressDialog	mSearchingDialog			= null;
	private boolean				mIsExecuteSearching;

	/**
	 * Snapshot bitmaps of the list and of the content area used by the translate animations and
	 * the fake list; recycleBitmap releases both.
	 */
	private Bitmap				mDrawingCacheBitmap				= null;
	private Bitmap				mTranslateDrawingCacheBitmap	= null;

	/**
	 * True until the first data load has been issued; while true, initListData starts the
	 * background ListDataLoadTask instead of refilling the list in place, and back and several
	 * keys are ignored.
	 */
	boolean						mIsFirstInitList					= true;

	/**
	 * The single data-load task in flight; loadDatas cancels it before starting a new one, and
	 * onStop and onSdCardStateChanged cancel it too.
	 */
	AsyncTask					mTask								= null;
	private DataChangeObserver	mPeriodicalDataObserver				= null;

	/**
	 * Decides whether onPause writes the current tab id, tab state and back stack to preferences;
	 * true when going to the viewer, false when going to the desk.
	 */
	private boolean				mIsSaveHistoryData;
	/**
	 * Bit set of data-change notices, tested against PERIODICAL_CHANGED in onResume and cleared to
	 * 0 there after each resume without an SD card change.
	 */
	int							mIsDataChanged						= 0;

	private boolean				mIsOrientationLandscape				= false;
	private int					mStatusBarHeight					= 0;

	boolean						mIsToDesk							= false;
	private boolean				mIsPaused;
	boolean						mIsGoback							= false;
	boolean						mIsSearchTextContMenuShow			= false;

	/**
	 * One flag per tab id 0 to 4; true means that tab's list must be queried again the next time
	 * it is shown. Deletions set all five, and showing a tab clears its own.
	 */
	private boolean[]			mIsQueryDB							= new boolean[5];

	private BroadcastReceiver	mKeyguardReceiver;

	Handler						mShowScrollbarHandle				= new ScrollbarHandler(this);

	private AdapterView.OnItemClickListener		mOnItemClickListener		= new ListItemClickListener(this);
	AdapterView.OnItemSelectedListener			mOnItemSelectedListener		= new ListItemSelectedListener(this);
	private AbsListView.OnScrollListener		mOnScrollListener			= new ShelfScrollListener(this);
	private AdapterView.OnItemLongClickListener	mOnItemLongClickListener	= new ItemLongClickListener(this);
	private					FinishListener mOnScrollStopListener = new ScrollStateListener(this);
	private View.OnTouchListener				mOnTouchListener			= new BookShelfTouchListener(this);
	private OnReturnClickListener				mOnReturnClickListener		= new ToDeskButtonListener(this);
	/**
	 * Receives the delayed message posted by onStart, which starts the first load after the
	 * loadDelay interval.
	 */
	private Handler								loadDatasHandler			= new InitModeHandler(this);
	/**
	 * Given to the intercept layout and the scroll view in setSearchBar so they can report
	 * keyboard show and hide.
	 */
	private Handler								keyboardShowHideHandler		= new ScrollIdleHandler(this);
	public Handler								mBookmarkHandler			= new ItemClickHandler(this);

	private BookshelfTabView		mTabView							= null;
	/**
	 * Created anew by each initUIComponents call; getTabView registers the five tab states into
	 * it, so the tab view must be built after it exists.
	 */
	TabManager				mTabStateProcess							= null;

	private LinearLayout			mSearchBar = null;
	public EditText			mSearchText							= null;
	private ImageButton		mSearchButton						= null;
	
	CommonButton			mCommonButton							= null;
	
	String					mContentsId;
	
	String					mMode;
	
	boolean				mIsMenuItemClick;
    
    InterceptLayout			mInterceptLayout					= null;
	private FrameLayout		mAnimationLayout					= null;
	ImageView				mAnimImg							= null;

	private boolean mIsCreated;
	boolean				mIsMenuShow;
	
	boolean				mIsExecuteSearch;

	boolean				mIsScreenChanging			= false;
	MotionEvent mMotionEvent = null;
	/**
	 * Row whose background is switched to the selected or focused drawable; getMenuKeyBehavior and
	 * onKeyUp read its tag as a ShelfItemHolder, and hideFakeList, setListItemSelected and
	 * onTabChanged clear it.
	 */
	View mSelectedView = null;


	/**
	 * Builds a new dialog on each call because the OK listener captures the content id, row
	 * position and entry to delete. With no entry the content-delete strings are used; an entry of
	 * type 1 gets the page-marker strings and any other type the marker strings. The dialog is
	 * also stored so closeAllDialogs can dismiss it.
	 */
	private AlertDialog getDeleteConfirmDialog(final String contentsId,
			final int position, final ContentEntry contentEntry) {
		mIsOkClick = false;

		String title = getString(ResourceIds.deleteTitle);
		String message = getString(ResourceIds.deleteMessage);

		if (contentEntry != null) {
			if (1 != contentEntry.getType()) {
				title = getString(ResourceIds.deleteMarkerTitle);
				message = getString(ResourceIds.deleteMarkerMessage);
			} else {
				title = getString(ResourceIds.deletePageMarkerTitle);
				message = getString(ResourceIds.deletePageMarkerMessage);
			}
		}

		AlertDialog dialog = new CustomAlertDialogBuilder(this)
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton(getString(ResourceIds.deleteOk),
						new DeleteConfirmListener(this, contentsId, position, contentEntry))
				.setNegativeButton(getString(ResourceIds.deleteCancel), new DismissClickListener(this))
				.setCancelable(false).create();

		dialog.setOnDismissListener(new SelectionResetDismissListener(this));

		return (mDeleteConfirmDialog = dialog);
	}


	/**
	 * Built once and reused; closeAllDialogs nulls it after dismissing, so the next call builds it
	 * again.
	 */
	private AlertDialog getEmptySearchResultDialog() {
		if (mEmptySearchResultDialog == null) {
			AlertDialog dialog = new CustomAlertDialogBuilder(this)
					.setTitle(getString(ResourceIds.emptySearchTitle))
					.setMessage(getString(ResourceIds.emptySearchMessage))
					.setPositiveButton(getString(ResourceIds.emptySearchOk),
							new NegativeClickListener(this))
					.setCancelable(false).create();

			dialog.setOnDismissListener(new ShowFlagClearListener(this));
			mEmptySearchResultDialog = dialog;
		}
		return mEmptySearchResultDialog;
	}


	/**
	 * mIsOkClick is reset on every call, even when the cached dialog is returned; the OK button
	 * runs ExpiredDeleteListener.
	 */
	private AlertDialog getLimitDateExpiredDialog() {
		mIsOkClick = false;

		if (mLimitDateExpiredDialog == null) {
			AlertDialog dialog = new CustomAlertDialogBuilder(this)
					.setTitle(getString(ResourceIds.expiredTitle))
					.setMessage(ResourceIds.expiredMessage)
					.setPositiveButton(getString(ResourceIds.expiredOk),
							new ExpiredDeleteListener(this))
					.setCancelable(false).create();

			dialog.setOnDismissListener(new ExpiredDialogDismissListener(this));
			mLimitDateExpiredDialog = dialog;
		}
		return mLimitDateExpiredDialog;
	}


	/**
	 * Alert shown when a ContentManager or BookmarkStore call reports failure; it is built once
	 * and reused until closeAllDialogs drops it.
	 */
	private AlertDialog getDBOperationErrorDialog() {
		if (mDBOperationErrorDialog == null) {
			AlertDialog dialog = new CustomAlertDialogBuilder(this)
					.setTitle(getString(ResourceIds.dbErrorTitle))
					.setMessage(getString(ResourceIds.dbErrorMessage))
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setPositiveButton(getString(ResourceIds.dbErrorOk),
							new BookShelfNoopClickListener(this)).setCancelable(false).create();

			dialog.setOnDismissListener(new BookShelfDismissListener(this));
			mDBOperationErrorDialog = dialog;
		}
		return mDBOperationErrorDialog;
	}


	/**
	 * Alert shown when any database call throws SQLiteFullException; it is built once and reused
	 * until closeAllDialogs drops it.
	 */
	private AlertDialog getSDCardFullDialog() {
		if (mSDCardFullDialog == null) {
			AlertDialog dialog = new CustomAlertDialogBuilder(this)
					.setTitle(getString(ResourceIds.sdCardFullTitle))
					.setMessage(getString(ResourceIds.sdCardFullMessage))
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setPositiveButton(getString(ResourceIds.sdCardFullOk),
							new NeutralClickListener(this)).setCancelable(
							false).create();
			dialog.setOnDismissListener(new DialogDismissListener(this));
			mSDCardFullDialog = dialog;
		}
		return mSDCardFullDialog;
	}

	/**
	 * Inflates the search bar once and caches it. The first call must pass an inflater because
	 * containers[0] is read; later calls may pass none. An InflateException is logged and null is
	 * returned.
	 */
	private LinearLayout getSearchBar(LayoutInflater... containers) {
		if (mSearchBar == null) {
			try {
				mSearchBar = (LinearLayout) containers[0].inflate(
						LayoutIds.searchBar, null);
			} catch (InflateException e) {
				LogUtil.error(TAG, e);
			}
		}
		return mSearchBar;
	}

	/**
	 * Order matters here: the search bar must exist before the layout heights are measured, the
	 * screen width must be measured before getTabView stores it, and getCommonButton must create
	 * the button before setUigroupTouchListener reads its ids. Passing the inflater into each
	 * getter makes it create and cache its view, so later no-argument calls return that instance.
	 */
	private void addUIComponents() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		ViewGroup.LayoutParams param = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);

		setSearchBar();

		setListAndBookDetailLayoutHeight();

		mCommonButtonLayout.addView(getCommonButton(inflater));

		mTabLayout.addView(getTabView(inflater), param);

		setUigroupTouchListener();

		mDetailMarkLayout.addView(getMarkContentInfoView(inflater), param);
		
		LinearLayout.LayoutParams listParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		mListLayout.addView(getListView(inflater), listParam);
	}

	/**
	 * Ignored while a first load, animation, scroll or search is in progress. With no bundle
	 * given, the newest entry is popped from the CommonButton stack. In marker-list mode the
	 * activity returns to the viewer; if a non-empty bundle is available the previous layer is
	 * restored; otherwise the activity returns to the desk.
	 */
	final void back(Bundle bundle) {
		if (mIsFirstInitList || isAnimationExecuting() || isScrolling() || isSearching()) {
			return;
		}

		if (bundle == null) {
			Stack<Bundle> stack = mCommonButton.getStack();
			if (stack != null && !stack.isEmpty()) {
				bundle = stack.pop();
			}
		}

		if (MODE_MARKER_LIST.equals(mMode)) {
			mIsQuitAnimating = true;

			String[][] methodParam = new String[1][2];
			methodParam[0][0] = MTD_KEY_MODE;
			methodParam[0][1] = MTD_VALUE_BACK;

			if (mSearchText != null) {
				mImm.hideSoftInputFromWindow(mSearchText.getApplicationWindowToken(), 0);
			}
			
			startBackToViewerAnimation();
		} else if (bundle != null && !bundle.isEmpty()) {
			// The keyboard is hidden before the layer change so the restored list is laid out at
			// full height.
			mImm.hideSoftInputFromWindow(mSearchText.getApplicationWindowToken(), 0);

			backToPreLayer(bundle);
		} else {
			mIsQuitAnimating = true;
			startBackToDeskAnimation();
		}
	}

	/**
	 * Restores a tab state from a bundle that enterNextLayer or onTabChanged pushed. The animation
	 * is chosen from the layout being left: leaving a basic list slides right, leaving book info,
	 * marker or result lists slides down over a snapshot, and anything else has no animation.
	 */
	private void backToPreLayer(Bundle bundle) {

		AbsTabState tabState = mTabStateProcess.getTabState(mTabStateProcess.getCurrentTabId());

		tabState.titleBarText = bundle.getString("titleBarText");

		if (tabState.layoutId == LAYOUT_BASIC_LIST) {
			mAnimationType = ANIMATION_TRANSLATE_RIGHT;
			setTitleBarText(tabState.titleBarText);
		} else if (tabState.layoutId == LAYOUT_BOOK_INFO 
				|| tabState.layoutId == LAYOUT_MARKER_LIST 
				|| tabState.layoutId == LAYOUT_RESULT_LIST) {
			mAnimationType = ANIMATION_TRANSLATE_DOWN;
			execTranslateDownAnimation(getListView());
		} else {
				mAnimationType = ANIMATION_NO;
				setTitleBarText(tabState.titleBarText);
		}

		// The outgoing data condition and marker id are kept before setState overwrites the state,
		// so the row that was open can be found again in the restored list.
		String dataCondition = tabState.dataCondition;
		String markerId = tabState.markerId;
		int oldLayoutId = tabState.layoutId;

		// The outgoing layout id is passed as the second argument; for the result list,
		// setCurrentLayout grows the list height only when that value is 0, the basic list.
		setCurrentLayout(bundle.getInt("layout"), tabState.layoutId);

		tabState.setState(bundle.getInt("layout"), bundle.getInt("layer"),
				bundle.getInt("position"), bundle.getInt("top"),
				bundle.getString("titleBarText"), bundle
						.getString("dataCondition"), bundle
						.getString("markerId"), bundle
						.getString("searchId"), dataCondition, markerId,
				bundle.getInt("seriesFlag"));

		if (tabState.layoutId == LAYOUT_BASIC_LIST) {
			boolean isQueryDB = mIsQueryDB[mTabStateProcess.getCurrentTabId()];

			// Leaving a result list drops its rows; initListData reloads the adapter right after,
			// so the null items array is not read in between.
			if (oldLayoutId == LAYOUT_RESULT_LIST) {
				clearSearchResultObj();
			}

			initListData(isQueryDB);

			BookshelfAdapter listAdapter = getListViewAdapter();

			// A second layer that comes back empty is skipped. The snapshot from the slide
			// animation is torn down and back is called again, which pops the next stack entry.
			// For example, a series whose books were all deleted returns to the tab's first layer.
			if (tabState.layer == LAYER_SECOND && listAdapter.items.length == 0) {
				listAdapter.animating = false;
				mCommonButtonExceptLayout.destroyDrawingCache();
				mCommonButtonExceptLayout.setDrawingCacheEnabled(false);
				mAnimImg.setVisibility(View.INVISIBLE);
				mCommonButtonExceptLayout.setBackgroundResource(0);
				mAnimImg.setImageBitmap(null);
				recycleBitmap();
				back(null);
			} else if (tabState.layer == LAYER_FIRST) {
				mIsQueryDB[mTabStateProcess.getCurrentTabId()] = false;
			}
		} else {
			// Non-basic layouts re-run the stored search and scroll to the row that was left; a
			// first-row hit also resets the saved top offset.
			try {
				tabState.queryBookSearchDefault(this, tabState.searchCondition);
			} catch (SQLiteFullException e) {
				LogUtil.error(TAG, e);
				showSDCardFullDialog();
			} catch (Exception e) {
				LogUtil.error(TAG, e);
			}

			int position = getPosition(dataCondition, markerId);
			if (position == POSITION_DISP_START) {
				tabState.topOffset = 0;
			}

			tabState.showBookList(position);

		}
	}

	/**
	 * Pushes the cached item array of the current tab into the adapter, only at the first layer
	 * and only for tabs 0, 2 and 3; tabs 1 and 4 are left as queryCount filled them.
	 */
	final void cacheImages() {
		AbsTabState tabState = mTabStateProcess.getTabState(mTabStateProcess
				.getCurrentTabId());

		if (tabState.layer == LAYER_FIRST) {
			BookshelfAdapter ca = getListViewAdapter();
			if (mTabStateProcess.getCurrentTabId() == 0) {
				ca.setItems(((TitleTabState) tabState).titleItems);
			} else if (mTabStateProcess.getCurrentTabId() == 2) {
				ca.setItems(((MarkerTabState) tabState).markerItems);
			} else if (mTabStateProcess.getCurrentTabId() == 3) {
				ca.setItems(((MyclipTabState) tabState).items);
			}
		}
	}

	/**
	 * Copies a favorite change into the cached arrays of tabs 0, 2 and 3, so a later tab switch
	 * without a re-query shows the new state. Every entry with the content id is updated, not only
	 * the first.
	 */
	private void changeBuffersFavorite(String contentsId, boolean isFavorite) {
		BookshelfItem[] tempItems = ((TitleTabState) mTabStateProcess
				.getTabState(0)).titleItems;
		if (tempItems != null) {
			int len = tempItems.length;
			for (int index = 0; index < len; index++) {
				ContentInfo2 content = tempItems[index].book;
				String cid = content.getContentId();
				if (contentsId.equals(cid)) {
					tempItems[index].selected = isFavorite;
				}
			}
		}

		tempItems = ((MarkerTabState) mTabStateProcess
				.getTabState(2)).markerItems;
		if (tempItems != null) {
			int len = tempItems.length;
			for (int index = 0; index < len; index++) {
				ContentInfo2 content = tempItems[index].book;
				String cid = content.getContentId();
				if (contentsId.equals(cid)) {
					tempItems[index].selected = isFavorite;
				}
			}
		}

		tempItems = ((MyclipTabState) mTabStateProcess
				.getTabState(3)).items;
		if (tempItems != null) {
			int len = tempItems.length;
			for (int index = 0; index < len; index++) {
				ContentInfo2 content = tempItems[index].book;
				String cid = content.getContentId();
				if (contentsId.equals(cid)) {
					tempItems[index].selected = isFavorite;
				}
			}
		}

	}

	/**
	 * Toggles favorite state for every adapter row that shares the tapped item's content id,
	 * skipping kind 5 rows. When the item is not yet selected, the sort order is saved; otherwise
	 * it is cleared. SQLiteFullException shows the SD card dialog and returns; any other exception
	 * leaves ret false, which shows the DB error dialog.
	 */
	final void changeFavorite(BookshelfItem bookItem, int position) {
		BookshelfAdapter adapter = getListViewAdapter();
		Object[] items = adapter.items;

		ContentInfo2 content = bookItem.book;

		String contentsId = content.getContentId();

		ArrayList<ContentInfo2> arrayList = new ArrayList<ContentInfo2>();
		ArrayList<BookshelfItem> matchingItems = new ArrayList<BookshelfItem>();
		int len = items.length;
		for (int i = 0; i < len; i++) {
			BookshelfItem bi = (BookshelfItem) items[i];
			ContentInfo2 itemContent = bi.book;
			String contentId = itemContent.getContentId();
			
			if (contentsId.equals(contentId) && itemContent.getKind() != 5) {
				arrayList.add(itemContent);
				matchingItems.add(bi);
			}
		}

		ContentInfo2[] tempItems = arrayList.toArray(new ContentInfo2[arrayList.size()]);

		boolean ret = false;
		try {
			if (!bookItem.selected) {
				LogUtil.debug(TAG, "addToFavorite");
				ret = ContentManager.saveSortOrder(this, tempItems);
			} else {
				LogUtil.debug(TAG, "removeFromFavorite");
				ret = ContentManager.clearSortOrder(this, tempItems);
			}
		} catch (SQLiteFullException e) {
			showSDCardFullDialog();
			LogUtil.error(TAG, e);
			return;
		} catch (Exception e) {
			LogUtil.error(TAG, e);
		}

		if (!ret) {
			showDBOperationErrorDialog();
		} else {
			AbsTabState tabState = mTabStateProcess.getTabState(mTabStateProcess.getCurrentTabId());
			// On tab 4 at the second layer with an empty data condition, the row is taken out of
			// the list. For example, with 5 items and position 2, indices 0 and 1 are copied, then
			// 3 and 4 move to 2 and 3.
			if (mTabStateProcess.getCurrentTabId() == 4 
					&& tabState.layer == LAYER_SECOND && tabState.dataCondition.equals("")) {
				BookshelfItem[] newItems = new BookshelfItem[adapter.items.length - 1];

				System.arraycopy(adapter.items, 0, newItems, 0, position);

				System.arraycopy(adapter.items, (position + 1), newItems,
						position, adapter.items.length - position - 1);

				if (!bookItem.selected) {
					for (int i = 0; i < matchingItems.size(); i++) {
						BookshelfItem bi = matchingItems.get(i);
						bi.selected = true;
					}
					changeBuffersFavorite(bookItem.book.getContentId(), true);
				} else {
					for (int i = 0; i < matchingItems.size(); i++) {
						BookshelfItem bi = matchingItems.get(i);
						bi.selected = false;
					}
					changeBuffersFavorite(bookItem.book.getContentId(), false);
				}

				// The delete animation gets position + 1, and if the second layer ends up empty
				// the user is sent back a layer instead of seeing an empty list.
				startDeleteContentsAnimaition(position + 1);

				adapter.setItems(newItems);
				if (adapter.items.length == 0 && tabState.layer == LAYER_SECOND) {
					back(null);
				} else {
					adapter.refresh();
				}

			} else {
				// Elsewhere the rows stay; their selected flags are flipped in place and the
				// visible rows reload their images to show the new state.
				if (!bookItem.selected) {
					for (int i = 0; i < matchingItems.size(); i++) {
						BookshelfItem bi = matchingItems.get(i);
						bi.selected = true;
					}
					changeBuffersFavorite(bookItem.book.getContentId(), true);
				} else {
					for (int i = 0; i < matchingItems.size(); i++) {
						BookshelfItem bi = matchingItems.get(i);
						bi.selected = false;
					}
					changeBuffersFavorite(bookItem.book.getContentId(), false);
				}

				refreshCurScreenListData();
			}
		}
	}

	/**
	 * A content whose flag is 0 is marked invalid, and its row is animated away only when
	 * BookViewSetting.isNotifyOnChange is true. Any other flag clears the state and leaves the row
	 * in place. Failures are handled as in changeFavorite.
	 */
	final void changeSecretFlag(ContentInfo2 content,
			int position) {
		boolean ret = false;
		try {
			if (content.getFlag() == 0) {
				LogUtil.debug(TAG, "addToSecret");
				ret = ContentManager.markInvalid(this, content);

				if (new BookViewSetting(this).isNotifyOnChange()) {
					execDeleteAnimation(content.getContentId(), position, 0, 0,
							0, 0);
				}
				
			} else {
				LogUtil.debug(TAG, "removeFromSecret");
				ret = ContentManager.clearState(this, content);
			}
		} catch (SQLiteFullException e) {
			showSDCardFullDialog();
			LogUtil.error(TAG, e);
			return;
		} catch (Exception e) {
			LogUtil.error(TAG, e);
		}
		if (!ret) {
			showDBOperationErrorDialog();
		}
	}

	/**
	 * Drops the cached arrays of all five tabs, so the next display of any tab has to query again.
	 * It returns early when the tab manager has not been created yet.
	 */
	private void clearBufferData() {

		if (mTabStateProcess == null) {
			return;
		}

		TitleTabState titleTabState = (TitleTabState) mTabStateProcess
				.getTabState(0);
		if (titleTabState != null) {
			titleTabState.titleItems = null;
		}

		AuthorTabState authorTabState = (AuthorTabState) mTabStateProcess
				.getTabState(1);
		if (authorTabState != null) {
			authorTabState.authors = null;
		}

		MarkerTabState markerTabState = (MarkerTabState) mTabStateProcess
				.getTabState(2);
		if (markerTabState != null) {
			markerTabState.markerItems = null;
		}

		MyclipTabState myclipTabState = (MyclipTabState) mTabStateProcess
				.getTabState(3);

		if (myclipTabState != null) {
			myclipTabState.items = null;
		}

		OtherTabState otherTabState = (OtherTabState) mTabStateProcess
				.getTabState(4);
		if (otherTabState != null) {
			otherTabState.listItems = null;
		}

	}

	/**
	 * Nulls each slot and then the array itself, so adapter.items is null until the next load;
	 * callers must refill the adapter before reading its length.
	 */
	final void clearSearchResultObj() {
		BookshelfAdapter adapter = getListViewAdapter();

		if (adapter.items != null) {
			for (int i = 0; i < adapter.items.length; i++) {
				adapter.items[i] = null;
			}
		}

		adapter.items = null;
	}

	/**
	 * Dismisses both option menus and the two progress dialogs. Each alert that is currently
	 * showing is dismissed and nulled so its getter builds a fresh one next time; alerts that are
	 * not showing keep their instances. The shared dialog flag is reset at the end.
	 */
	private void closeAllDialogs() {
		if (mOptionMenu != null) {
			mOptionMenu.dismiss();
		}

		if (mOptionBookmarkMenu != null) {
			mOptionBookmarkMenu.dismiss();
		}

		removeLoadingDialog();
		removeSearchingDialog();

		if (mDBOperationErrorDialog != null && mDBOperationErrorDialog.isShowing()) {
			mDBOperationErrorDialog.dismiss();
			mDBOperationErrorDialog = null;
		}

		if (mPDfReadErrorDialog != null && mPDfReadErrorDialog.isShowing()) {
			mPDfReadErrorDialog.dismiss();
			mPDfReadErrorDialog = null;
		}

		if (mDeleteConfirmDialog != null && mDeleteConfirmDialog.isShowing()) {
			mDeleteConfirmDialog.dismiss();
			mDeleteConfirmDialog = null;

		}

		if (mSDCardFullDialog != null && mSDCardFullDialog.isShowing()) {
			mSDCardFullDialog.dismiss();
			mSDCardFullDialog = null;
		}

		if (mEmptySearchResultDialog != null && mEmptySearchResultDialog.isShowing()) {
			mEmptySearchResultDialog.dismiss();
			mEmptySearchResultDialog = null;
		}

		if (mResultOverLoadDialog != null && mResultOverLoadDialog.isShowing()) {
			mResultOverLoadDialog.dismiss();
			mResultOverLoadDialog = null;
		}

		if (mLimitDateExpiredDialog != null && mLimitDateExpiredDialog.isShowing()) {
			mLimitDateExpiredDialog.dismiss();
			mLimitDateExpiredDialog = null;
		}

		mIsDialogShow = false;
	}

	/**
	 * With no entry the whole content is handed to ContentManager.registerBackup. With an entry, a
	 * copy is built and passed to hasBookmark for type 1 or hasBookmark2 for other types; a true
	 * result counts as success. The section start, page and line are kept, defaulting to -1, so
	 * execDeleteAnimation can find the matching marker row.
	 */
	final void deleteContents(String contentsId, int position, ContentEntry contentEntry) {
		boolean ret = false;

		int type = -1;
		int sectionStart = -1;
		int sectionPage = -1;
		int sectionLine = -1;

		try {
			if (contentEntry == null) {
				ret = ContentManager.registerBackup(this, contentsId);
			} else {
				type = contentEntry.getType();

				sectionStart = contentEntry.getSectionStart();
				sectionPage = contentEntry.getSectionPage();
				sectionLine = contentEntry.getSectionLine();

				ContentEntry be = new ContentEntry(contentsId, type, contentEntry.getSeq(),
						contentEntry.getSortIndex(), contentEntry.getSectionId(), sectionPage,
						sectionLine, sectionStart, contentEntry.getTag(), contentEntry.getDisplayName(),
						contentEntry.getDescription());

				ret = (1 != type) ? BookmarkStore.hasBookmark2(this, be)
						: BookmarkStore.hasBookmark(this, be);
			}

		} catch (SQLiteFullException e) {
			showSDCardFullDialog();
			LogUtil.error(TAG, e);
			return;
		} catch (Exception e) {
			LogUtil.error(TAG, e);
		}

		if (!ret) {
			showDBOperationErrorDialog();
		} else {
			execDeleteAnimation(contentsId, position, sectionPage, sectionLine, type, sectionStart);
		}
	}

	/**
	 * Removes expired contents. A failure leaves count at 0, so nothing is refreshed after the
	 * dialog. When any content was removed, every tab is marked for re-query and the current view
	 * is rebuilt: a result list re-runs its search and shows the first row, and a basic list
	 * re-queries.
	 */
	final void deleteExpiredContents() {
		int count = 0;
		try {
			count = ContentManager.removeExpiredContents(this);
		} catch (SQLiteFullException e) {
			showSDCardFullDialog();
			LogUtil.error(TAG, e);
		} catch (Exception e) {
			showDBOperationErrorDialog();
			LogUtil.error(TAG, e);
		}

		if (count != 0) {
			mIsQueryDB[0] = true;
			mIsQueryDB[1] = true;
			mIsQueryDB[2] = true;
			mIsQueryDB[3] = true;
			mIsQueryDB[4] = true;

			AbsTabState tabState = mTabStateProcess.getTabState(mTabStateProcess.getCurrentTabId());

			if (tabState.layoutId == LAYOUT_RESULT_LIST) {
				tabState.position = -1;

				BookshelfAdapter adapter = getListViewAdapter();
				tabState.setListView(getListView());
				tabState.setAdapter(adapter);
				try {
					tabState.queryBookSearchDefault(this, tabState.searchCondition);
				} 
				catch (SQLiteFullException e) {
					LogUtil.error(TAG, e);
					showSDCardFullDialog();
				} 
				catch (Exception e) {
					LogUtil.error(TAG, e);
				}

				tabState.showBookList(0);

				showScrollbar();

			} else if (tabState.layoutId == LAYOUT_BASIC_LIST) {
				queryBasicListData(this, true);

				// At the second layer the new length is read from the array for that tab (series,
				// author books or other books). It stays -1 for tabs without one, so only an exact
				// 0 sends the user back a layer; otherwise the list rotates to the new data.
				if (tabState.layer == LAYER_SECOND) {
					int len = -1;
					if (mTabStateProcess.getCurrentTabId() == 0) {
						TitleTabState titleTabState = (TitleTabState) tabState;
						if (titleTabState.seriesItems != null) {
							len = titleTabState.seriesItems.length;
						}
					} else if (mTabStateProcess.getCurrentTabId() == 1) {
						AuthorTabState authorTabState = (AuthorTabState) tabState;
						if (authorTabState.authorBooks != null) {
							len = authorTabState.authorBooks.length;
						}
					} else if (mTabStateProcess.getCurrentTabId() == 4) {
						OtherTabState otherTabState = (OtherTabState) tabState;
						if (otherTabState.bookItems != null) {
							len = otherTabState.bookItems.length;
						}
					}

					if (len == 0) {
						back(null);
					} else {
						tabState.position = -1;
						mAnimationType = ANIMATION_EXPIRED_DEL_ROTATE;
						setNewListData(true);
					}

				} else {
					tabState.position = -1;
					mAnimationType = ANIMATION_EXPIRED_DEL_ROTATE;
					setNewListData(true);
				}

			}
		}
	}

	/**
	 * Called right after setContentView. It cancels list messages, detaches the adapter and
	 * empties every cached container, then nulls the fields so the lazy getters inflate fresh
	 * views for the new layout, for example after an orientation change.
	 */
	private void deleteUIComponents() {

		if (mListAdapter != null) {
			mListAdapter.reset();
			mListAdapter = null;
		}

		if (mListView != null) {
			mListView.cancelPendingMessages();
			mListView.setAdapter(null);
			mListView = null;
		}


		if (mCommonButton != null) {
			mCommonButton.removeAllViews();
			mCommonButton = null;
		}


		if (mTabView != null) {
			mTabView.removeAllViews();
			mTabView = null;
		}

		if (mMarkerContentView != null) {
			mMarkerContentView.removeAllViews();
			mMarkerContentView = null;
		}

		if (mSearchBar != null) {
			mSearchBar.removeAllViews();
			mSearchBar = null;
		}

		if (mCommonButtonLayout != null) {
			mCommonButtonLayout.removeAllViews();
			mCommonButtonLayout = null;
		}

		if (mCommonButtonExceptLayout != null) {
			mCommonButtonExceptLayout.removeAllViews();
			mCommonButtonExceptLayout = null;
		}

		if (mTabLayout != null) {
			mTabLayout.removeAllViews();
			mTabLayout = null;
		}

		if (mDetailMarkLayout != null) {
			mDetailMarkLayout.removeAllViews();
			mDetailMarkLayout = null;
		}

		if (mDetailBookLayout != null) {
			mDetailBookLayout.removeAllViews();
			mDetailBookLayout = null;
		}

		if (mBookshelfScrollView != null) {
			mBookshelfScrollView.removeAllViews();
			mBookshelfScrollView = null;
		}

		if (mListSearchLayout != null) {
			mListSearchLayout.removeAllViews();
			mListSearchLayout = null;
		}

		if (mListLayout != null) {
			mListLayout.removeAllViews();
			mListLayout = null;
		}

		if (mSearchLayout != null) {
			mSearchLayout.removeAllViews();
			mSearchLayout = null;
		}

		if (mAnimationLayout != null) {
			mAnimationLayout.removeAllViews();
			mAnimationLayout = null;
		}

		if (mAnimImg != null) {
			mAnimImg = null;
		}

		if (mInterceptLayout != null) {
			mInterceptLayout.removeAllViews();
			mInterceptLayout = null;
		}

	}

	/**
	 * Binds the shared list and adapter to the current tab state, puts the real list back if the
	 * keyboard snapshot is showing on a non-result layout, and starts the load. The keyword
	 * reaches the task only through ReloadTask, which loadDatas uses once mIsFirstInitList is
	 * false.
	 */
	final void doSearch(String condition) {
		AbsTabState tabState = mTabStateProcess.getTabState(mTabStateProcess.getCurrentTabId());
		BookshelfAdapter adapter = getListViewAdapter();
		tabState.setListView(getListView());
		tabState.setAdapter(adapter);

		if (tabState.layoutId != LAYOUT_RESULT_LIST) {
			hideFakeList();
		}

		loadDatas(condition);
	}

	/**
	 * Opens the second layer for a tapped item. The item's type decides the id and title: a
	 * BookshelfItem also sets seriesFlag 1, a Content gives its id and title, a KeyValuePair gives
	 * key and value, and anything else gives a null id.
	 */
	final void enterNextLayer(Object item) {

		setButtonReset();

		mAnimationType = ANIMATION_TRANSLATE_LEFT;

		String contentsId;
		String title;
		int seriesFlag = 0;

		if (item instanceof BookshelfItem) {
			ContentInfo2 content = ((BookshelfItem) item).book;
			contentsId = content.getContentId();
			title = content.getTitle();

			seriesFlag = 1;

		} else if (item instanceof Content) {
			Content content = (Content) item;
			contentsId = content.getContentId();
			title = content.getContentTitle();
		} else if (item instanceof KeyValuePair) {
			KeyValuePair keyValuePair = (KeyValuePair) item;
			title = keyValuePair.value;
			contentsId = keyValuePair.key;
		} else {
			contentsId = null;
			title = "";
		}

		AbsTabState tabState = mTabStateProcess.getTabState(mTabStateProcess.getCurrentTabId());

		// The current state is pushed so back() can restore it; the seriesFlag saved with it is
		// the one derived from the tapped item above.
		Bundle bundle = tabState.createStateBundle(tabState.layoutId, tabState.layer,
				tabState.position, tabState.topOffset, tabState.titleBarText,
				tabState.dataCondition, tabState.markerId, tabState.searchCondition, seriesFlag);

		CommonButton commonButton = getCommonButton();
		commonButton.pushState(bundle);

		String searchId = mSearchText.getText().toString().trim().length() > 0
				? mSearchText.getText().toString() : null;

		// Position -1 makes setBasicListData start at the first row, and the search text is kept
		// only when it is not blank.
		tabState.setState(LAYOUT_BASIC_LIST, LAYER_SECOND, -1, 0,
				title, contentsId, "", searchId, "", "", 0);

		setTitleBarText(tabState.titleBarText);

		boolean isRotateAnimation = true;
		initListData(isRotateAnimation);
	}

	/**
	 * Removes a deleted content or marker from the shown list and marks every tab for re-query. It
	 * returns early when the adapter has no items.
	 */
	private void execDeleteAnimation(String contentsId, int position, int page, int line, int type,
			int sectionStart) {

		BookshelfAdapter adapter = getListViewAdapter();
		Object[] items = adapter.items;
		if (items == null) {
			return;
		}

		AbsTabState tabState = mTabStateProcess.getTabState(mTabStateProcess.getCurrentTabId());

		mIsQueryDB[0] = true;
		mIsQueryDB[1] = true;
		mIsQueryDB[2] = true;
		mIsQueryDB[3] = true;
		mIsQueryDB[4] = true;

		// In a search layer the same content may fill several rows. The count of matches and the
		// last match give the first one: matches at 3 and 4 give nCJ 2, deletePosition 4 and
		// startPosition 3, and the rows after 4 shift down to 3.
		if (LAYER_SEARCH == tabState.layer) {
			int nCJ = 0;
			int deletePosition = 0;
			int len = items.length;
			for (int i = 0; i < len; i++) {
				ContentInfo2 content = ((BookshelfItem) items[i]).book;
				if (contentsId.equals(content.getContentId())) {
					nCJ++;
					deletePosition = i;
				}
			}

			int startPosition = deletePosition - nCJ + 1;

			BookshelfItem[] newItems = new BookshelfItem[items.length - nCJ];

			System.arraycopy(items, 0, newItems, 0, startPosition);

			System.arraycopy(items, (startPosition + nCJ), newItems,
					startPosition, items.length - nCJ - startPosition);
			adapter.setItems(newItems);
			adapter.refresh();
			
			showScrollbar();
		} else if (tabState.layoutId == LAYOUT_MARKER_LIST || MODE_MARKER_LIST.equals(mMode)) {

			boolean isDelete = false;
			int itemLength = items.length;
			ContentEntry[] contentEntry = null;
			for (int i = 0; i < itemLength; i++) {
				ContentEntry entry = (ContentEntry) items[i];
				int ty = entry.getType();
				if (type == ty) {
					if (1 != ty) {
						if (sectionStart == entry.getSectionStart()) {
							isDelete = true;
						}
					} else {
						if (page == entry.getSectionPage() && line == entry.getSectionLine()) {
							isDelete = true;
						}
					}
				}

				if (isDelete) {
					contentEntry = new ContentEntry[items.length - 1];

					System.arraycopy(items, 0, contentEntry, 0, i);

					System.arraycopy(items, i + 1, contentEntry, i, items.length - i - 1);

					break;
				}
			}

			startDeleteContentsAnimaition(position);
			adapter.setItems(contentEntry);
			adapter.refresh();
		} else {

			BookshelfItem[] newItems = null;
			adapter.evictBitmap(contentsId);
			if (items != null) {
				int len = items.length;

				for (int i = 0; i < len; i++) {
					ContentInfo2 content = ((BookshelfItem) items[i]).book;
					if (contentsId.equals(content.getContentId())) {
						newItems = new BookshelfItem[items.length - 1];

						System.arraycopy(items, 0, newItems, 0, i);

						System.arraycopy(items, i + 1, newItems, i,
								items.length - i - 1);
						adapter.setItems(newItems);
					}
				}
			}

			startDeleteContentsAnimaition(position);

			adapter.setItems(newItems);

			if (adapter.items.length == 0 && tabState.layer == LAYER_SECOND) {
				back(null);
			} else {
				adapter.refresh();
			}
		}
	}

	/**
	 * Starts the tab-change rotation. The adapter is marked dataPending and buttons are disabled,
	 * the new data is queried, then visible rows flip out over the rotate duration.
	 */
	private void execListRotateAnimation(boolean isForce) {
		BookshelfAdapter adapter = getListViewAdapter();
		BookshelfListView listView = getListView();
		int firstPosition = listView.getFirstVisiblePosition();
		listView.shelfApp = this;
		adapter.dataPending = true;
		setAllButtonEnabled(false);


		int newDataCnt = queryBasicListData(this, isForce);
		LogUtil.trace(TAG, "newDataCount:", newDataCnt);

		setListScrollBarEnabled(false);

		Resources res = getResources();
		int duration = res.getInteger(IntegerIds.rotateDuration);
		int intervalTime = res.getInteger(IntegerIds.rotateInterval);

		int childCount = listView.getChildCount();
		adapter.animationDuration = intervalTime;
		LogUtil.trace(TAG, "start rotate animation:childCount:", childCount, ",firstVisiblePosition:", firstPosition);
		// With two or fewer visible rows there is nothing to rotate, so the data is positioned at
		// once; dataPending is cleared here only when fewer than two rows are visible.
		if (childCount <= 2) {
			if (childCount <2) {
				adapter.dataPending = false;
			}
			setBasicListData();
			setAllButtonEnabled(true);

			showScrollbar();
		} else {
			// At the top of the list the first and last children are skipped: with 6 children only
			// indices 1 to 4 rotate. Further down, all children rotate, and rangeAdjusted records
			// which case applied.
			if (firstPosition == 0) {
				listView.rangeAdjusted = false;

				for (int i = 1; i < (childCount - 1); i++) {
					listRotateBeginAnimation(i, duration, childCount, newDataCnt);
				}
			} else {
				listView.rangeAdjusted = true;
				for (int i = 0; i < childCount; i++) {
					listRotateBeginAnimation(i, duration, childCount, newDataCnt);
				}
			}
		}
	}

	/**
	 * Slides the list sideways for a layer change. A screen-wide ImageView holding a copy of the
	 * list's drawing cache is added to the list layout. isRight true, used when entering a layer,
	 * picks the forward animations, and false picks the backward ones. Both animations are handed
	 * to the list view through setParam, and the new data is queried and positioned right after.
	 */
	private void execListTranslateAnimation(boolean isForce, boolean isRight) {
		ImageView iv = new ImageView(this);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(mScreenWidth, LinearLayout.LayoutParams.MATCH_PARENT);

		mListLayout.addView(iv, lp);

		BookshelfListView listView = getListView();
		BookshelfAdapter adapter = getListViewAdapter();

		listView.setDrawingCacheEnabled(true);
		listView.buildDrawingCache();

		try {
			Bitmap cache = listView.getDrawingCache();
			// Older snapshots are recycled before a new copy is taken, and the drawing cache is
			// recycled once copied, since only the copy is shown.
			recycleBitmap();

			mDrawingCacheBitmap = Bitmap.createBitmap(cache);
			cache.recycle();
			iv.setImageBitmap(mDrawingCacheBitmap);
		} catch (Exception e) {
			LogUtil.error(TAG, e);
		}

		Animation listViewAnimation = null;
		if (isRight) {
			listViewAnimation = AnimationUtils.loadAnimation(this,
					ResourceIdsA.translateListForward);
		} else {
			listViewAnimation = AnimationUtils.loadAnimation(this,
					ResourceIdsA.translateListBackward);
		}
		listViewAnimation.setFillAfter(true);
		listViewAnimation
				.setAnimationListener(new SearchViewRemoveAnimationListener(
						this, listView, iv));

		Animation ivAnimation = null;
		if (isRight) {
			ivAnimation = AnimationUtils.loadAnimation(
					getApplicationContext(), ResourceIdsA.translateImageForward);
		} else {
			ivAnimation = AnimationUtils.loadAnimation(getApplicationContext(),
					ResourceIdsA.translateImageBackward);
		}
		ivAnimation.setAnimationListener(new ShelfAnimationListener(this,  adapter));
		ivAnimation.setFillAfter(true);
		mIsStartTranslateAnimation = true;

		listView.setParam(listViewAnimation, ivAnimation, listView, iv, this);

		queryBasicListData(this, isForce);
		setBasicListData();
	}

	/**
	 * Slides down when leaving book info, marker or result lists. The content area is snapshotted
	 * into mAnimImg, which is brought to the front, and the adapter is flagged as animating until
	 * the listener ends. The image falls with an AccelerateInterpolator using factor 4.
	 */
	private void execTranslateDownAnimation(BookshelfListView listView) {
		setCurrentStateCacheImg();

		AbsTabState tabState = mTabStateProcess.getTabState(mTabStateProcess.getCurrentTabId());

		BookshelfAdapter adapter = getListViewAdapter();
		adapter.animating = true;
		mIsStartTranslateAnimation = true;

		Animation downListViewAnimation = AnimationUtils.loadAnimation(this, ResourceIdsA.translateDownList);
		downListViewAnimation.setFillAfter(true);
		TabChangeAnimationListener tabChangeAniListener = new TabChangeAnimationListener(this, adapter, tabState);
		downListViewAnimation.setAnimationListener(tabChangeAniListener);

		Animation downImageViewAnimation = AnimationUtils.loadAnimation(this, ResourceIdsA.translateDownImage);
		downImageViewAnimation.setInterpolator(new AccelerateInterpolator(INTERPOLATOR_FACTOR));
		ScrollbarAnimationListener scrollbarAniListener = new ScrollbarAnimationListener(this);

		downImageViewAnimation.setAnimationListener(scrollbarAniListener);
        mAnimationLayout.bringChildToFront(mAnimImg);
		downImageViewAnimation.setFillAfter(false);

		listView.setParam(downListViewAnimation, downImageViewAnimation, mCommonButtonExceptLayout, mAnimImg, this);
	}

	/**
	 * The reverse of execTranslateDownAnimation: the content area is brought to the front instead
	 * of the snapshot, and the image animation is passed to setParam first.
	 */
	final void execTranslateUpAnimation(BookshelfListView listView) {
		setCurrentStateCacheImg();

		BookshelfAdapter adapter = getListViewAdapter();
		adapter.animating = true;
		mIsStartTranslateAnimation = true;

		Animation listViewAnimation = AnimationUtils.loadAnimation(this,
				ResourceIdsA.translateUpList);
		listViewAnimation.setFillAfter(true);
		ButtonRestoreAnimationListener aniListener = new ButtonRestoreAnimationListener(
				this, adapter);
		listViewAnimation.setAnimationListener(aniListener);

		Animation imageViewAnimation = AnimationUtils.loadAnimation(this,
				ResourceIdsA.translateUpImage);

		ImageCacheAnimationListener imageCacheAniListener = new ImageCacheAnimationListener(this);

		imageViewAnimation.setAnimationListener(imageCacheAniListener);

		mAnimationLayout.bringChildToFront(mCommonButtonExceptLayout);

		imageViewAnimation.setFillAfter(false);

		listView.setParam(imageViewAnimation, listViewAnimation, mCommonButtonExceptLayout, mAnimImg, this);
	}


	/**
	 * Lazily inflates the book-info list into its own container with transparent background,
	 * divider and cache hint; the inflater is fetched on every call even when the list is cached.
	 */
	final BookshelfListView getBookInfoListView() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		ViewGroup.LayoutParams param = null;

		if (mBookInfoListView == null) {
			mBookInfoListView = (BookshelfListView) inflater.inflate(LayoutIds.bookshelfListView, null);

			param = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			mDetailBookLayout.addView(mBookInfoListView, param);

			mBookInfoListView.setCacheColorHint(Color.TRANSPARENT);
			ColorDrawable transparent = new ColorDrawable(Color.TRANSPARENT);
			mBookInfoListView.setDivider(transparent);
			mBookInfoListView.setFocusable(false);

			mBookInfoListView.setBackgroundColor(Color.TRANSPARENT);
		}

		return mBookInfoListView;
	}


	/**
	 * Inflates the title bar button once and wires the return click. The first call needs an
	 * inflater in containers[0]; an InflateException leaves the field null.
	 */
	final CommonButton getCommonButton(LayoutInflater... containers) {

		if (mCommonButton == null) {
			try {
				CommonButton commonButton = (CommonButton) containers[0]
						.inflate(LayoutIds.commonButton, null);
				commonButton.setFocusable(false);
				commonButton.setOnReturnClickListener(mOnReturnClickListener);


				mCommonButton = commonButton;

			} catch (InflateException e) {
				LogUtil.error(TAG, e);
			}
		}
		return mCommonButton;
	}

	/**
	 * Returns the content id behind a row, or "" when the list is empty or the row is beyond the
	 * items. At the first layer, tab 1 rows are Content, tab 4 rows are KeyValuePair keys, and
	 * tabs 0, 2 and 3 rows are BookshelfItem; for those tabs the call also records seriesFlag on
	 * the tab state.
	 */
	final String getId(int position) {
		String contentsId = "";
		BookshelfAdapter adapter = getListViewAdapter();
		Object[] items = adapter.items;

		if (adapter.items != null && adapter.items.length != 0) {
			AbsTabState tabState = mTabStateProcess.getTabState(mTabStateProcess.getCurrentTabId());
			if (tabState.layer == LAYER_FIRST) {
				if (mTabStateProcess.getCurrentTabId() != 0 && mTabStateProcess.getCurrentTabId() != 2
						&& mTabStateProcess.getCurrentTabId() != 3) {
					if (mTabStateProcess.getCurrentTabId() == 1) {
						if (position < items.length) {
							contentsId = ((Content) items[position]).getContentId();
						}
					} else if (mTabStateProcess.getCurrentTabId() == 4 && position < items.length) {
						contentsId = ((KeyValuePair) items[position]).key;
					}
				} else {
					ContentInfo2 content = ((BookshelfItem) items[position]).book;
					contentsId = position < items.length ? content.getContentId() : "";
					// the series entry of the title tab is remembered to find it again later
					if (mTabStateProcess.getCurrentTabId() == 0 && content.getKind() == 5) {
						tabState.seriesFlag = 1;
					} else {
						tabState.seriesFlag = 0;
					}
				}
			} else if (position < items.length) {
				contentsId = ((BookshelfItem) items[position]).book.getContentId();
			}
		} else {
			contentsId = "";
		}
		return contentsId;
	}

	/**
	 * Inflates and configures the shared list once: transparent selector, divider and background,
	 * zero divider height, every listener field attached, and the scroll speed taken from
	 * resources. Failures are logged and leave null.
	 */
	final BookshelfListView getListView(LayoutInflater... containers) {
		if (mListView == null) {
			try {
				BookshelfListView listView = (BookshelfListView) containers[0].inflate(
						LayoutIds.bookshelfListView, null);
				listView.setCacheColorHint(Color.TRANSPARENT);
				listView.setHapticFeedbackEnabled(false);
				listView.setSelector(new ColorDrawable(Color.TRANSPARENT));
				listView.setDivider(new ColorDrawable(Color.TRANSPARENT));
				listView.setDividerHeight(LIST_DIVIDER_HEIGHT);
				listView.setBackgroundColor(Color.TRANSPARENT);
				listView.setOnItemClickListener(mOnItemClickListener);
				listView.setOnItemSelectedListener(mOnItemSelectedListener);
				listView.setOnScrollListener(mOnScrollListener);
				listView.setOnTouchListener(mOnTouchListener);
				listView.setOnItemLongClickListener(mOnItemLongClickListener);
				listView.setOnScrollStopListener(mOnScrollStopListener);
				listView.scrollDurationFactor = getResources().getInteger(IntegerIds.scrollSpeed);
				listView.setFadingEdgeLength(0);
				mListView = listView;
			} catch (InflateException e) {
				LogUtil.error(TAG, e);
			} catch (Exception e) {
				LogUtil.error(TAG, e);
			}
		}
		return mListView;
	}

	/**
	 * Creates the shared adapter once and sizes it from the list: maxDisplayCount is the list
	 * layout height divided by the item height, so 800 px and 100 px rows give 8.
	 * mListLayoutHeight must be measured before the first call, because the result is cached until
	 * deleteUIComponents clears it.
	 */
	final BookshelfAdapter getListViewAdapter() {
		if (mListAdapter == null) {
			LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			BookshelfAdapter adapter = new BookshelfAdapter(this, inflater, mBookmarkHandler);
			BookshelfListView listView = getListView(inflater);
			if (listView != null) {
				adapter.itemHeight = listView.itemHeight;
				adapter.viewWidth = mScreenWidth;
				adapter.maxDisplayCount = mListLayoutHeight / adapter.itemHeight;
			}
			adapter.activity = this;
			mListAdapter = adapter;
		}
		return mListAdapter;
	}

	/**
	 * A new progress dialog is built on each call; any previous one is dismissed first so only one
	 * loading dialog is tracked.
	 */
	private AlertDialog getLoadingDialog() {
		CustomProgressDialog dialog = new CustomProgressDialog(this);
		dialog.setMessage(getString(ResourceIds.loading));
		dialog.setIndeterminate(true);
		dialog.setCancelable(false);

		dialog.setOnDismissListener(new ScrollbarRestoreListener(this));

		if (mLoadingDialog != null) {
			removeLoadingDialog();
		}

		mLoadingDialog = dialog;

		return mLoadingDialog;
	}

	/**
	 * Inflates the marker header once; the first call needs an inflater, and an InflateException
	 * leaves null.
	 */
	private LinearLayout getMarkContentInfoView(LayoutInflater... containers) {
		if (mMarkerContentView == null) {
			try {
				mMarkerContentView = (LinearLayout) containers[0].inflate(
						LayoutIds.markerContentInfo, null);
				mMarkerContentView.setFocusable(false);
			} catch (InflateException e) {
				LogUtil.error(TAG, e);
			}
		}
		return mMarkerContentView;
	}

	/**
	 * Decides what the menu key does. With no selected row it does nothing while the search field
	 * has focus and shows a toast otherwise. A selected BookshelfItem opens the menu unless its
	 * kind is 5; Content and KeyValuePair rows do nothing; ContentEntry rows open the bookmark
	 * menu; any other tag shows the toast.
	 */
	private int getMenuKeyBehavior() {
		int behavior = MENU_KEY_BEHAVIOR_NOP;
		if (mSelectedView == null) {
			if (mIsSearchTextGetFocus) {
				behavior = MENU_KEY_BEHAVIOR_NOP;
			} else {
				behavior = MENU_KEY_BEHAVIOR_SHOW_TOAST;
			}

		} else {
			Object info = ((ShelfItemHolder)mSelectedView.getTag()).tag;
			if (info instanceof BookshelfItem) {
				BookshelfItem item = (BookshelfItem) info;
				if (item.book.getKind() != 5) {
					behavior = MENU_KEY_BEHAVIOR_SHOW_MENU;
				}
			} else if (info instanceof Content || info instanceof KeyValuePair) {
				behavior = MENU_KEY_BEHAVIOR_NOP;
			} else if (info instanceof ContentEntry) {
				behavior = MENU_KEY_BEHAVIOR_SHOW_MENU;
			} else {
				behavior = MENU_KEY_BEHAVIOR_SHOW_TOAST;
			}
		}

		return behavior;
	}

	/**
	 * The bookmark menu has a single delete entry. The volume stream is set only outside
	 * marker-list mode, and since the menu is cached, the mode at first creation decides it.
	 */
	private OptionMenu getOptionBookmarkMenu() {

		if (mOptionBookmarkMenu == null) {
			OptionMenu menu = new OptionMenu(this, LayoutIds.optionMenuBase, LayoutIds.optionMenuContent,
					LayoutIds.optionMenuItem, LayoutIds.optionMenuList, DrawableIds.optionMenuFrame,
					DrawableIds.optionMenuFrameBottom, ResourceIds2.optionMenuStyle,
					DrawableIds.optionMenuDivider, DrawableIds.optionMenuSelector);

			if(!MODE_MARKER_LIST.equals(mMode)) {
				menu.setVolumeStream(AudioManager.USE_DEFAULT_STREAM_TYPE);	
			}

			OptionMenuItem deleteItem = menu.createItem(getResources().getString(ResourceIds.menuDelete),
					DrawableIds.iconDelete);

			menu.addItem(deleteItem, Menu.NONE, SHORTCUT_ID_DROP, 0);

			menu.setPreferredSheet(0);

			mOptionBookmarkMenu = menu;
		}
		return mOptionBookmarkMenu;
	}

	/**
	 * Six entries are created once. Their favorite and secret labels and their enabled states are
	 * adjusted for each item by showOptionMenu.
	 */
	private OptionMenu getOptionMenu() {
		if (mOptionMenu == null) {
			OptionMenu menu = new OptionMenu(this, LayoutIds.optionMenuBase, LayoutIds.optionMenuContent,
					LayoutIds.optionMenuItem, LayoutIds.optionMenuList, DrawableIds.optionMenuFrame,
					DrawableIds.optionMenuFrameBottom, ResourceIds2.optionMenuStyle,
					DrawableIds.optionMenuDivider, DrawableIds.optionMenuSelector);

			menu.setVolumeStream(AudioManager.USE_DEFAULT_STREAM_TYPE);

			OptionMenuItem detailItem = menu.createItem(
					getResources().getString(ResourceIds.menuBookInfo),
					DrawableIds.iconBookInfo);
			OptionMenuItem addFavoriteItem = menu.createItem(getResources()
					.getString(ResourceIds.menuAddFavorite), DrawableIds.iconAddFavorite);

			OptionMenuItem addSecretItem = menu.createItem(getResources()
					.getString(ResourceIds.menuAddSecret), DrawableIds.iconAddSecret);

			OptionMenuItem deleteItem = menu.createItem(getResources().getString(ResourceIds.menuDelete),
					DrawableIds.iconDelete);

			OptionMenuItem downloadItem = menu.createItem(getResources().getString(ResourceIds.menuShare),
					DrawableIds.iconShare);

			OptionMenuItem seriesItem = menu.createItem(getResources().getString(
					ResourceIds.menuSearchSeries), DrawableIds.iconSearchSeries);

			menu.addItem(detailItem, Menu.NONE, SHORTCUT_ID_BOOKINFO, 0);
			menu.addItem(seriesItem, Menu.NONE, SHORTCUT_ID_SEARCHSERIES, 1);
			menu.addItem(addFavoriteItem, Menu.NONE, SHORTCUT_ID_FAVORITE, 2);
			menu.addItem(addSecretItem, Menu.NONE, SHORTCUT_ID_SECRET, 3);
			menu.addItem(downloadItem, Menu.NONE, SHORTCUT_ID_SHARE, 4);
			menu.addItem(deleteItem, Menu.FIRST, SHORTCUT_ID_DROP, 0);

			menu.setPreferredSheet(0);

			mOptionMenu = menu;
		}
		return mOptionMenu;
	}

	/**
	 * Reads the id and mode extras of the current intent; without extras both fields keep their
	 * previous values.
	 */
	private void getParamTarget() {
		Intent intent = getIntent();

		if (intent.getExtras() != null) {
			mContentsId = intent.getExtras().getString(MTD_KEY_ID);
			mMode = intent.getExtras().getString(MTD_KEY_MODE);
		}
		LogUtil.debug(TAG, "param:ID:", mContentsId, ",Mode:", mMode);
	}

	/**
	 * Finds the 1-based row of an item by content id and, for result and marker lists, by marker
	 * title; null arguments count as "". Both empty gives POSITION_DISP_START. A search that finds
	 * nothing leaves 0, so it also returns 1. A match at index 3 returns 4.
	 */
	final int getPosition(String contentsId, String markerTitle) {
		if (contentsId == null) {
			contentsId = "";
		}

		if (markerTitle == null) {
			markerTitle = "";
		}

		int position = 0;

		// The array searched depends on layout, layer and tab: the tab's own cached array at the
		// first layer, its second-layer array otherwise, and the search or marker results for
		// those layouts.
		if (!contentsId.equals("") || !markerTitle.equals("")) {
			AbsTabState tabState = mTabStateProcess.getTabState(mTabStateProcess.getCurrentTabId());
			if (tabState.layoutId == LAYOUT_BASIC_LIST) {
				if (tabState.layer == LAYER_FIRST)
				{
					if (mTabStateProcess.getCurrentTabId() == 0) {
						int seriesFlag = tabState.seriesFlag;

						BookshelfItem[] tempItems = ((TitleTabState) tabState).titleItems;
						if (tempItems != null) {
							int len = tempItems.length;
							// On the title tab seriesFlag 1 looks only for a kind 5 entry and 0
							// only for other kinds, so a series row and a book row with the same
							// id are told apart.
							if (seriesFlag == 1) {
								int loop = 0;
								while (true) {
									if (loop >= len) {
										loop = 0;
										break;
									}
									ContentInfo2 content = tempItems[loop].book;
									int kind = content.getKind();
									String contenttemp = content.getContentId();
									if (contentsId.equals(contenttemp)
											&& kind == 5) {
										break;
									}
									loop++;
								}
								position = loop;
							} else {
								for (int index = 0; index < len; index++) {
									ContentInfo2 content = tempItems[index].book;
									int kind = content.getKind();
									String contenttemp = content.getContentId();

									if (contentsId.equals(contenttemp)
											&& kind != 5) {

										position = index;
										break;
									}
								}
							}
						}
					} else if (mTabStateProcess.getCurrentTabId() == 1) {
						Content[] tempItems = ((AuthorTabState) tabState).authors;
						if (tempItems != null) {
							int len = tempItems.length;
							for (int index = 0; index < len; index++) {
								String contenttemp = tempItems[index].getContentId();
								if (contentsId.equals(contenttemp)) {

									position = index;
									break;
								}
							}
						}
					} else if (mTabStateProcess.getCurrentTabId() == 2) {
						BookshelfItem[] tempItems = ((MarkerTabState) tabState).markerItems;
						if (tempItems != null) {
							int len = tempItems.length;
							for (int index = 0; index < len; index++) {
								String contenttemp = tempItems[index].book
										.getContentId();

								if (contentsId.equals(contenttemp)) {

									position = index;
									break;
								}
							}
						}
					} else if (mTabStateProcess.getCurrentTabId() == 3) {
						BookshelfItem[] tempItems = ((MyclipTabState) tabState).items;
						if (tempItems != null) {
							int len = tempItems.length;
							for (int index = 0; index < len; index++) {
								String contenttemp = tempItems[index].book
										.getContentId();
								if (contentsId.equals(contenttemp)) {

									position = index;
									break;
								}
							}
						}
					} else if (mTabStateProcess.getCurrentTabId() == 4) {
						ArrayList tempItems = ((OtherTabState) tabState).listItems;
						if (tempItems != null) {
							int len = tempItems.size();
							for (int index = 0; index < len; index++) {
								KeyValuePair vm = (KeyValuePair) tempItems.get(index);
								String contenttemp = vm.key;

								if (contentsId.equals(contenttemp)) {
									position = index;
									break;
								}
							}
						}
					}
				} else
				{
					if (mTabStateProcess.getCurrentTabId() == 0) {
						BookshelfItem[] tempItems = ((TitleTabState) tabState).seriesItems;
						if (tempItems != null) {
							int len = tempItems.length;
							for (int index = 0; index < len; index++) {
								String contenttemp = tempItems[index].book
										.getContentId();
								if (contentsId.equals(contenttemp)) {

									position = index;
									break;
								}
							}
						}
					} else if (mTabStateProcess.getCurrentTabId() == 1) {
						BookshelfItem[] tempItems = ((AuthorTabState) tabState).authorBooks;
						if (tempItems != null) {
							int len = tempItems.length;
							for (int index = 0; index < len; index++) {
								String contenttemp = tempItems[index].book
										.getContentId();

								if (contentsId.equals(contenttemp)) {

									position = index;
									break;
								}
							}
						}
					} else if (mTabStateProcess.getCurrentTabId() == 4) {
						BookshelfItem[] tempItems = ((OtherTabState) tabState).bookItems;
						if (tempItems != null) {
							int len = tempItems.length;
							for (int index = 0; index < len; index++) {
								String contenttemp = tempItems[index].book
										.getContentId();
								if (contentsId.equals(contenttemp)) {

									position = index;
									break;
								}
							}
						}
					}
				}
			} else if (tabState.layoutId == LAYOUT_RESULT_LIST) {
				// Result rows must match both the content id and the note, with a null note
				// treated as "".
				BookshelfItem[] tempItems = tabState.searchResults;
				if (tempItems != null) {
					int len = tempItems.length;
					for (int index = 0; index < len; index++) {
						ContentInfo2 content = tempItems[index].book;
						String markerTitletemp = content.getNote();
						if (markerTitletemp == null) {
							markerTitletemp = "";
						}

						if (contentsId.equals(content.getContentId())
								&& markerTitle.equals(markerTitletemp)) {

							position = index;
							break;
						}
					}
				}
			} else if (tabState.layoutId == LAYOUT_MARKER_LIST) {
				ContentEntry[] entry = tabState.markerResults;

				if (entry != null) {
					int len = entry.length;
					for (int index = 0; index < len; index++) {
						if (markerTitle.equals(entry[index].getKey())) {

							position = index;
							break;
						}
					}
				}
			}

			position++;
		} else {
			position = POSITION_DISP_START;

		}
		return position;
	}

	/**
	 * Built once and reused; its dismiss listener is a TaskCancelDismissListener.
	 */
	private AlertDialog getResultOverLoadDialog() {
		if (mResultOverLoadDialog == null) {
			AlertDialog dialog = new CustomAlertDialogBuilder(this)
					.setTitle(getString(ResourceIds.overLoadTitle))
					.setMessage(getString(ResourceIds.overLoadMessage))
					.setPositiveButton(getString(ResourceIds.overLoadOk),
							new PositiveClickListener(this))
					.setCancelable(false).create();

			dialog.setOnDismissListener(new TaskCancelDismissListener(this));
			mResultOverLoadDialog = dialog;
		}
		return mResultOverLoadDialog;
	}

	/**
	 * A new searching dialog is built on each call, with a cancel button handled by
	 * CancelClickListener.
	 */
	private AlertDialog getSearchingDialog() {
		CustomProgressDialog dialog = new CustomProgressDialog(this);


		dialog.setIcon(DrawableIds.iconSearching);
		dialog.setTitle(getString(ResourceIds.searchingTitle));
		dialog.setMessage(getString(ResourceIds.searchingMessage));
		dialog.setIndeterminate(true);
		dialog.setCancelable(false);
		dialog.setButton(getString(ResourceIds.searchingCancel), new CancelClickListener(this));

		dialog.setOnDismissListener(new ShowFlagResetListener(this));

		mSearchingDialog = dialog;

		return mSearchingDialog;
	}

	/**
	 * Creates the tab bar and the five tab states, each with its own click listener, and registers
	 * them as ids 0 title, 1 author, 2 marker, 3 myclip and 4 other. The screen width must already
	 * be measured, since it is stored in the widget's index field.
	 */
	private BookshelfTabView getTabView(LayoutInflater... containers) {
		if (mTabView == null) {
			TitleTabClickListener titleTabListener = new TitleTabClickListener(this);
			AuthorTabClickListener authorTabListener = new AuthorTabClickListener(this);
			MarkerTabClickListener markerTabListener = new MarkerTabClickListener(this);
			UserTabClickListener userTabListener = new UserTabClickListener(this);
			OtherTabClickListener otherTabListener = new OtherTabClickListener(this);

			try {
				BookshelfTabView tabWidget = (BookshelfTabView) containers[0].inflate(
						LayoutIds.bookshelfTab, null);
				tabWidget.index = mScreenWidth;

				TitleTabState titleTabState = new TitleTabState();
				titleTabState.setTabView(tabWidget);
				titleTabState.addTabButton(this, titleTabListener);

				AuthorTabState authorTabState = new AuthorTabState();
				authorTabState.setTabView(tabWidget);
				authorTabState.addTabButton(this, authorTabListener);

				MarkerTabState markerTabState = new MarkerTabState();
				markerTabState.setTabView(tabWidget);
				markerTabState.addTabButton(this, markerTabListener);

				MyclipTabState myclipTabState = new MyclipTabState();
				myclipTabState.setTabView(tabWidget);
				myclipTabState.addTabButton(this, userTabListener);

				OtherTabState otherTabState = new OtherTabState();
				otherTabState.setTabView(tabWidget);
				otherTabState.addTabButton(this, otherTabListener);

				mTabStateProcess.registerTabState(0, titleTabState);
				mTabStateProcess.registerTabState(1, authorTabState);
				mTabStateProcess.registerTabState(2, markerTabState);
				mTabStateProcess.registerTabState(3, myclipTabState);
				mTabStateProcess.registerTabState(4, otherTabState);

				tabWidget.setFocusable(false);
				mTabView = tabWidget;
			} catch (InflateException e) {
				LogUtil.error(TAG, e);
			}

		}
		return mTabView;
	}

	/**
	 * Marks every tab for re-query, then sets up the shelf for the current mode. Back mode
	 * restores the tab id, tab state, layout and search text from preferences and reloads that
	 * layout. Marker-list mode opens the marker list for mContentsId. Any other mode clears the
	 * saved state and stack and opens tab 0 at its top layer.
	 */
	final void initBookShelfByMode() {

		int len = mIsQueryDB.length;
		for (int i = 0; i < len; i++) {
			mIsQueryDB[i] = true;
		}

		SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
		if (MODE_BACK.equals(mMode)) {

			mTabStateProcess.loadTabId(prefs);

			AbsTabState tabState = mTabStateProcess.getTabState(mTabStateProcess.getCurrentTabId());
			tabState.restoreState(prefs);

			setCurrentLayout(tabState.layoutId, 0);

            if (!"".equals(tabState.searchId)) {
            	if (mSearchText != null) {
            		mSearchText.setText(tabState.searchId);
            	}
            } else {
            	if (mSearchText != null) {
            		mSearchText.setText("");
            	}
            }

            setTabItemSelected(mTabStateProcess.getCurrentTabId());

			if (tabState.layoutId == LAYOUT_BASIC_LIST) {
				onTabChanged(mTabStateProcess.getCurrentTabId());
			} else if (tabState.layoutId == LAYOUT_MARKER_LIST) {
				setTitleBarText(tabState.titleBarText);
				setBookMarkDetailAndListData(tabState.dataCondition, true);
			} else if (tabState.layoutId == LAYOUT_RESULT_LIST) {
				setTitleBarText(tabState.titleBarText);
				loadDatas();
			}
		} else if (MODE_MARKER_LIST.equals(mMode)) {
			setCurrentLayout(LAYOUT_MARKER_LIST, 0);

			setTitleBarText(getString(ResourceIds.markerListTitle));

			boolean isRotateAnimation = true;

			setBookMarkDetailAndListData(mContentsId, isRotateAnimation);

		} else {

			AbsTabState tabState = mTabStateProcess.getTabState(0);
			tabState.clearPreferences(prefs);

			getCommonButton().getStack().clear();

			setCurrentLayout(LAYOUT_BASIC_LIST, 0);
			if (mSearchText != null) {
				mSearchText.setText("");
			}

			tabState.setState(LAYOUT_BASIC_LIST, LAYER_FIRST, -1, 0,
					getString(ResourceIds.bookshelfTitle), "", "", "", "", "", 0);

			setTabItemSelected(0);

			mTabStateProcess.setCurrentTabId(0);
			onTabChanged(mTabStateProcess.getCurrentTabId());
		}
	}

	/**
	 * The first call loads through the background task; later calls refill the list according to
	 * mAnimationType, with isForceRefresh passed on as the query's force flag.
	 */
	private void initListData(boolean isForceRefresh) {
		BookshelfListView listView = getListView();
		listView.useCustomScrollMetrics = true;

		if (mIsFirstInitList) {
			loadDatas();
		} else {
			setNewListData(isForceRefresh);
		}
	}

	/**
	 * Rebuilds the whole view tree. Old view references are dropped first so the lazy getters
	 * inflate fresh views, and a new TabManager replaces the old tab states. The size-change
	 * listener is attached last, once all fields are set.
	 */
	private void initUIComponents() {
		setContentView(LayoutIds.bookshelfMain);

		deleteUIComponents();

		mInterceptLayout = (InterceptLayout) findViewById(ViewIds.interceptLayout);

		mCommonButtonLayout = (LinearLayout) findViewById(ViewIds.commonButtonLayout);

		mCommonButtonExceptLayout = (LinearLayout) findViewById(ViewIds.commonButtonExceptLayout);
		mTabLayout = (LinearLayout) findViewById(ViewIds.tabLayout);
		mDetailMarkLayout = (LinearLayout) findViewById(ViewIds.detailMarkLayout);

		mDetailBookLayout = (LinearLayout) findViewById(ViewIds.detailBookLayout);
		mBookshelfScrollView = (BookshelfScrollView) findViewById(ViewIds.bookshelfScrollView);

		mListSearchLayout = (LinearLayout) findViewById(ViewIds.listSearchLayout);

		mListLayout = (LinearLayout) findViewById(ViewIds.listLayout);
		mSearchLayout = (LinearLayout) findViewById(ViewIds.searchLayout);

		mAnimationLayout = (FrameLayout) findViewById(ViewIds.animationLayout);
		mAnimImg = (ImageView) findViewById(ViewIds.animImage);
		
		mTabStateProcess = new TabManager();
		addUIComponents();

		mInterceptLayout.setOnViewSizeChangedListener(new ViewSizeChangeListener(this));
	}


	/**
	 * True while any adapter flag (pending data, reloading, animating, pending refresh) or the
	 * quit flag is set; key handling and back() refuse to act during that time.
	 */
	final boolean isAnimationExecuting() {
		BookshelfAdapter adapter = getListViewAdapter();
		return adapter.dataPending || adapter.reloading
				|| adapter.animating || mIsQuitAnimating || adapter.pendingRefresh;
	}


	/**
	 * A book counts as expired only when its status is 0, its size is not 4, and BookAppUtil
	 * reports its group as expired.
	 */
	final boolean isLimitDateExpired(ContentInfo2 book) {
		return book.getStatus() == 0 && book.getSize() != 4
				&& BookAppUtil.isBookExpired(this, book.getGroupName());
	}


	final boolean isScrolling() {
		BookshelfAdapter adapter = getListViewAdapter();
		return adapter.scrollable;
	}

	final boolean isSearching() {
		return mIsExecuteSearching;
	}


	/**
	 * Flips one visible child from -30 to -90 degrees about its center with depth 310. The
	 * listener receives the child count, index and new data count to finish the rotation; missing
	 * children are skipped.
	 */
	private void listRotateBeginAnimation(int i, int duration, int childCount,
			int newDataCnt) {
        BookshelfListView listView = getListView();
        BookshelfAdapter adapter = getListViewAdapter();

        if (listView.getChildAt(i) != null) {
        	View view = listView.getChildAt(i);
			float centerX = view.getWidth() / 2.0f;
			float centerY = view.getHeight() / 2.0f;
			Flip3dAnimation rotation = new Flip3dAnimation(-30.0f, -90.0f, centerX, centerY,
					310.0f, false);

			((ViewGroup)view).setAnimationCacheEnabled(false);

			rotation.setDuration(duration);
			rotation.setInterpolator(new AccelerateInterpolator());
			rotation.setFillAfter(false);
			view.startAnimation(rotation);
			rotation.setAnimationListener(new RotateAnimationListener(this, childCount, i, listView, 
																		newDataCnt, adapter, view));
        }
    }


	/**
	 * Does nothing while the SD card is unmounting. A running task is canceled first. The first
	 * load uses ListDataLoadTask and later loads use ReloadTask, which alone receives the optional
	 * keyword.
	 */
	private void loadDatas(String... condition) {
		if (!SdCardStateMonitor.isUnmounting()) {

			if (mIsFirstInitList) {
				if (mTask != null && mTask.getStatus() != AsyncTask.Status.FINISHED) {
					mTask.cancel(true);
				}

				mTask = new ListDataLoadTask(this).execute();

			} else {
				if (mTask != null && mTask.getStatus() != AsyncTask.Status.FINISHED) {
					mTask.cancel(true);
				}
				ReloadTask task = new ReloadTask(this);
				if (condition.length > 0) {
					task.searchKeyword = condition[0];
				}

				mTask = task.execute();
			}
		}
	}
	
	/**
	 * Switches to a tab with the rotate animation and clears the selected row. After the first
	 * load, the back stack is cleared and the tab reset to its top layer with the current
	 * non-blank search text as condition; tab 0 gets seriesFlag 1. The list is queried again only
	 * when that tab's flag asks for it, and the flag is cleared afterwards.
	 */
	final void onTabChanged(int tabId) {
		mAnimationType = ANIMATION_TAB_CHANGE_ROTATE;
		mTabStateProcess.setCurrentTabId(tabId);
		mSelectedView = null;
		AbsTabState tabState = mTabStateProcess.getTabState(mTabStateProcess.getCurrentTabId());

		if (mIsFirstInitList) {

			setTitleBarText(tabState.titleBarText);
			boolean isRotateAnimation = true;
			initListData(isRotateAnimation);
		} else {
			boolean isQueryDB = mIsQueryDB[mTabStateProcess.getCurrentTabId()];

			getCommonButton().getStack().clear();

			String editCond = mSearchText.getText().toString();
			String searchCondition = (editCond == null || "".equals(editCond.trim())) ? "" : editCond;

			int seriesFlag = 0;
			if (tabId == 0) {
				seriesFlag = 1;
			}

			tabState.setState(LAYOUT_BASIC_LIST, LAYER_FIRST, -1, 0,
					getString(ResourceIds.bookshelfTitle),
					"", "", searchCondition, "", "", seriesFlag);

			setTitleBarText(getString(ResourceIds.bookshelfTitle));

			initListData(isQueryDB);
		}
		mIsQueryDB[mTabStateProcess.getCurrentTabId()] = false;
	}

	/**
	 * Blank input does nothing. Otherwise searching is flagged and buttons disabled. If the soft
	 * keyboard is up, only mIsExecuteSearch is set and the keyboard hidden; doSearch is not called
	 * here in that case.
	 */
	final void processSearch(View v) {

		String wordStr = "";
		if (mSearchText != null) {
			wordStr = mSearchText.getText().toString().trim();
		}

		if (wordStr != null && wordStr.length() > 0) {


			mIsExecuteSearching = true;
			setAllButtonEnabled(false);
			if (mSoftKeyBoardState == SOFT_KEYBOARD_STATE_SHOW) {
				mIsExecuteSearch = true;
				mImm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				recycleBitmap();
			} else {
				doSearch(wordStr);
			}
		}
	}

	/**
	 * Binds the shared list and adapter to the current tab, queries its count for the current
	 * layer and data condition, and copies the tab's cached items into the adapter. It returns the
	 * count, or 0 when the query throws.
	 */
	private int queryBasicListData(Context context, boolean isForce) {
		LogUtil.trace(TAG,"", isForce);
		AbsTabState tabState = mTabStateProcess.getTabState(mTabStateProcess.getCurrentTabId());

		BookshelfAdapter adapter = getListViewAdapter();
		tabState.setListView(getListView());
		tabState.setAdapter(adapter);

		int len = 0;
		try {
			len = tabState.queryCount(context, tabState.layer, tabState.dataCondition, isForce);
			cacheImages();
		} catch (SQLiteFullException e) {
			showSDCardFullDialog();
			LogUtil.error(TAG, e);
		} catch (Exception e) {
			LogUtil.error(TAG, e);
		}

		return len;
	}

	/**
	 * Recycles both snapshot bitmaps; the fields keep their references.
	 */
	final void recycleBitmap() {
		LogUtil.debug(TAG, "recycle Bitmap");

		if (mDrawingCacheBitmap != null) {
			mDrawingCacheBitmap.recycle();
		}

		if (mTranslateDrawingCacheBitmap != null) {
			mTranslateDrawingCacheBitmap.recycle();
		}
	}

	/**
	 * Reloads images of the visible rows in order and stops at the first row without a holder or
	 * tag.
	 */
	private void refreshCurScreenListData() {
		BookshelfAdapter adapter = getListViewAdapter();
		BookshelfListView listView = getListView();
		for (int index = 0; index < listView.getChildCount(); index++) {
			View imgview = listView.getChildAt(index);
			ShelfItemHolder holder = (ShelfItemHolder) imgview.getTag();
			if (holder != null && holder.tag != null) {
				adapter.loadItemImage(holder);
			} else {
				break;
			}
		}

	}

	/**
	 * Re-reads the current layout's data after a data-change notice, starting from the first row
	 * (position -1). Basic lists re-query, result lists re-run their search, marker lists reload,
	 * and book info is rebuilt.
	 */
	private void refreshCurrentData() {
		mImm.hideSoftInputFromWindow(mSearchText.getApplicationWindowToken(), 0);
		BookshelfAdapter adapter = getListViewAdapter();
		BookshelfListView listView = getListView();

		int tabId = mTabStateProcess.getCurrentTabId();
		AbsTabState tabState = mTabStateProcess.getTabState(tabId);
		tabState.setListView(listView);
		tabState.setAdapter(adapter);

		tabState.position = -1;


		if (tabState.layoutId == LAYOUT_BASIC_LIST) {
			queryBasicListData(this, true);

			setBasicListData();
		} else if (tabState.layoutId == LAYOUT_RESULT_LIST) {
			try {
				tabState.queryBookSearchDefault(this, tabState.searchCondition);
			} catch (SQLiteFullException e) {
				showSDCardFullDialog();
				LogUtil.error(TAG, e);
			} catch (Exception e) {
				LogUtil.error(TAG, e);
			}

			tabState.showBookList(POSITION_DISP_START);
		} else if (tabState.layoutId == LAYOUT_MARKER_LIST) {
			setBookMarkDetailAndListData(tabState.dataCondition, true);
		} else if (tabState.layoutId == LAYOUT_BOOK_INFO) {
			setBookInfo(this, tabState.dataCondition);
		}
	}

	final void removeLoadingDialog() {

		if (mLoadingDialog != null) {
			mLoadingDialog.dismiss();
			mLoadingDialog = null;
		}
		mIsDialogShow = false;
	}

	final void removeSearchingDialog() {

		mIsExecuteSearching = false;
		if (mSearchingDialog != null) {
			mSearchingDialog.dismiss();
		}

	    mIsDialogShow = false;
	}

	/**
	 * A recorded position means the user is returning to a list, so the row is found from the
	 * tab's extra condition and value. A first-row hit also clears the top offset, and no recorded
	 * position starts at row 1.
	 */
	final void setBasicListData() {
		int pos = -1;

		int tabId = mTabStateProcess.getCurrentTabId();
		AbsTabState tabState = mTabStateProcess.getTabState(tabId);

		if (tabState.position != -1) {

			pos = getPosition(tabState.extraCondition, tabState.extraConditionValue);

			if (pos == POSITION_DISP_START) {
				tabState.topOffset = 0;

			}
		} else {
			pos = POSITION_DISP_START;
		}

		tabState.restoreListPosition(tabState.layer, pos);

	}

	/**
	 * Inflates a fresh header and lets the tab state fill it. A new header-mode adapter is
	 * attached to the book-info list only when that list exists and the inflate succeeded.
	 */
	final void setBookInfo(Context context, String condition) {
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		LinearLayout contentView = null;

		try {
			contentView = (LinearLayout) inflater.inflate(LayoutIds.bookInfo, null);

			int tabId = mTabStateProcess.getCurrentTabId();
			AbsTabState tabState = mTabStateProcess.getTabState(tabId);
			tabState.setContentLayout(contentView);
			tabState.showBookDetail(context, condition);
		} catch (InflateException e) {
			LogUtil.error(TAG, e);
		} catch (SQLiteFullException e) {
			LogUtil.error(TAG, e);
			showSDCardFullDialog();
		} catch (Exception e) {
			LogUtil.error(TAG, e);
		}

		if (mBookInfoListView != null && contentView != null) {
			BookshelfAdapter adapter = new BookshelfAdapter(this, inflater, mBookmarkHandler);
			adapter.headerView = contentView;
			adapter.hasHeaderMode = true;
			mBookInfoListView.setAdapter(adapter);
		}
	}


	/**
	 * Loads the marker header for a content. If the header loads, the first call goes through the
	 * task and later calls fill the list directly. If it does not, an empty marker list is shown,
	 * buttons are enabled, and the first-load flag is cleared so input is accepted again.
	 */
	final void setBookMarkDetailAndListData(String contentsId, boolean isForce) {
		mAnimationType = ANIMATION_NO;

		mContentsId = contentsId;

		boolean isMarkerInfo = setMarkerInfo(getApplicationContext(), contentsId);

		if (isMarkerInfo) {

			if (mIsFirstInitList) {
				loadDatas();
			} else {
				setMarkerListData(getApplicationContext(), contentsId, isForce);
			}
		} else {
			setMarkerListData(getApplicationContext(), null, isForce);
			setAllButtonEnabled(true);

			mIsFirstInitList = false;
		}

	}

	/**
	 * Clears the pressed look of the return and search controls.
	 */
	private void setButtonReset() {

		mCommonButton.returnButton.setPressed(false);
		if (mSearchButton != null) {
			mSearchButton.setPressed(false);
		}

		if (mSearchText != null) {
			mSearchText.setPressed(false);
		}

	}

	/**
	 * Shows the containers of a layout and sizes the list. Each fixed part counts top margin plus
	 * height plus bottom margin, so a screen of 800 px with a 60 px title bar, 50 px tabs and a 40
	 * px search bar leaves a 650 px basic list.
	 */
	final void setCurrentLayout(int layoutId, int kind) {
		ViewGroup.MarginLayoutParams commonBtnlp = (ViewGroup.MarginLayoutParams) mCommonButtonLayout
				.getLayoutParams();
		int totalTopHeight = commonBtnlp.topMargin + commonBtnlp.height + commonBtnlp.bottomMargin;

		switch (layoutId) {
		case LAYOUT_BASIC_LIST:

			ViewGroup.MarginLayoutParams tabLayoutParam = (ViewGroup.MarginLayoutParams) mTabLayout.getLayoutParams();
			ViewGroup.MarginLayoutParams searchLayoutParam = (ViewGroup.MarginLayoutParams) mSearchLayout.getLayoutParams();
			LinearLayout.LayoutParams listParam = (LinearLayout.LayoutParams) mListLayout.getLayoutParams();

			int totalTabLayoutHeight = tabLayoutParam.topMargin + tabLayoutParam.height
					+ tabLayoutParam.bottomMargin;

			int totalSearchBarHeight = searchLayoutParam.topMargin + searchLayoutParam.height
					+ searchLayoutParam.bottomMargin;

			listParam.height = mScreenHeight - totalTopHeight - totalTabLayoutHeight
					- totalSearchBarHeight;
			mListLayout.setLayoutParams(listParam);
			LogUtil.trace(TAG, "setCurrentLayout: w=" + listParam.width + "" + listParam.height);

			mTabLayout.setVisibility(View.VISIBLE);
			mDetailBookLayout.setVisibility(View.GONE);
			mDetailMarkLayout.setVisibility(View.GONE);
			mListLayout.setVisibility(View.VISIBLE);
			setSearchBarVisibility(View.VISIBLE);

			break;

		case LAYOUT_BOOK_INFO:

			mTabLayout.setVisibility(View.INVISIBLE);
			mDetailBookLayout.setVisibility(View.VISIBLE);
			mDetailMarkLayout.setVisibility(View.GONE);
			setSearchBarVisibility(View.GONE);
			mListLayout.setVisibility(View.GONE);
			break;
		case LAYOUT_RESULT_LIST:
			
			// The result list hides the tabs, so their height is added to the current list height
			// when kind is 0, the basic list: 650 px becomes 700 px. From other layouts the height
			// is left as it is.
			if (kind == 0) {
				ViewGroup.MarginLayoutParams tabLayoutParam2 = (ViewGroup.MarginLayoutParams) mTabLayout.getLayoutParams();
				ViewGroup.LayoutParams searchtListParam2 = mListLayout.getLayoutParams();

				searchtListParam2.height += tabLayoutParam2.topMargin + tabLayoutParam2.height
						+ tabLayoutParam2.bottomMargin;
				mListLayout.setLayoutParams(searchtListParam2);
			}
			mListLayout.setVisibility(View.VISIBLE);
			mDetailBookLayout.setVisibility(View.GONE);
			mDetailMarkLayout.setVisibility(View.GONE);
			mTabLayout.setVisibility(View.GONE);
			setSearchBarVisibility(View.VISIBLE);
			break;

		case LAYOUT_MARKER_LIST:
			// In portrait the marker header sits above the list and its height is taken off; in
			// landscape the list uses all the height below the title bar.
			if(!mIsOrientationLandscape){
				ViewGroup.MarginLayoutParams paramDetailMark = (ViewGroup.MarginLayoutParams) mDetailMarkLayout.getLayoutParams();
				ViewGroup.LayoutParams paramAdjust = mListLayout.getLayoutParams();

				int totalDetailMarkLayoutHeight = paramDetailMark.topMargin + paramDetailMark.height
						+ paramDetailMark.bottomMargin;
				paramAdjust.height = mScreenHeight - totalTopHeight - totalDetailMarkLayoutHeight;

				mListLayout.setLayoutParams(paramAdjust);
			} else {
				ViewGroup.LayoutParams paramAdjust = mListLayout.getLayoutParams();
				paramAdjust.height = mScreenHeight - totalTopHeight;

				mListLayout.setLayoutParams(paramAdjust);
			}

			mDetailBookLayout.setVisibility(View.GONE);
			mDetailMarkLayout.setVisibility(View.VISIBLE);
			mListLayout.setVisibility(View.VISIBLE);
			mTabLayout.setVisibility(View.GONE);
			setSearchBarVisibility(View.GONE);

			break;

		default:
			break;

		}

	}

	/**
	 * Paints the content area light gray, copies its drawing cache into
	 * mTranslateDrawingCacheBitmap and shows it in mAnimImg. The translate animations move this
	 * image while the real views change underneath.
	 */
	private void setCurrentStateCacheImg() {
		mCommonButtonExceptLayout.setBackgroundColor(Color.LTGRAY);
		mCommonButtonExceptLayout.setDrawingCacheEnabled(true);
		mCommonButtonExceptLayout.buildDrawingCache();

		try {
			Bitmap cache = mCommonButtonExceptLayout.getDrawingCache();

			recycleBitmap();

			mTranslateDrawingCacheBitmap = Bitmap.createBitmap(cache);
			cache.recycle();

			mAnimImg.setVisibility(View.VISIBLE);
			mAnimImg.setImageBitmap(mTranslateDrawingCacheBitmap);

		} catch (Exception e) {
			LogUtil.error(TAG, e);
		}
	}

	/**
	 * Measures the visible window frame, whose top gives the status bar height. In landscape the
	 * list takes all the height below the title bar; in portrait the tab and search bar heights
	 * are taken off too. The result is kept in mListLayoutHeight for the adapter and for onResume.
	 */
	final void setListAndBookDetailLayoutHeight() {
		Rect rect = new Rect();
		Window window = getWindow();
		window.getDecorView().getWindowVisibleDisplayFrame(rect);
		mStatusBarHeight = rect.top;
		mScreenWidth = rect.width();
		mScreenHeight = rect.height();

		LogUtil.trace(TAG, "ScreenSize: width=" + mScreenWidth + ", height=" + mScreenHeight);
		LogUtil.trace(TAG, "StatusBarHeight: " + mStatusBarHeight);

		ViewGroup.MarginLayoutParams commonButtonParams = (ViewGroup.MarginLayoutParams) mCommonButtonLayout.getLayoutParams();
		int commonButtonHeight = commonButtonParams.topMargin + commonButtonParams.height
				+ commonButtonParams.bottomMargin;

		ViewGroup.MarginLayoutParams tabLayoutParam = (ViewGroup.MarginLayoutParams) mTabLayout.getLayoutParams();
		int tabHeight = tabLayoutParam.topMargin + tabLayoutParam.height + tabLayoutParam.bottomMargin;

		ViewGroup.MarginLayoutParams searchLayoutParam = (ViewGroup.MarginLayoutParams) mSearchLayout.getLayoutParams();
		int searchHeight = searchLayoutParam.topMargin + searchLayoutParam.height
				+ searchLayoutParam.bottomMargin;

		ViewGroup.MarginLayoutParams listParam = (ViewGroup.MarginLayoutParams) mListLayout.getLayoutParams();

		if (mIsOrientationLandscape) {
			listParam.height = mScreenHeight - commonButtonHeight;
		} else {
			listParam.height = mScreenHeight - commonButtonHeight - tabHeight - searchHeight;
		}

		ViewGroup.MarginLayoutParams detailBookParam = (ViewGroup.MarginLayoutParams) mDetailBookLayout.getLayoutParams();
		detailBookParam.height = mScreenHeight - commonButtonHeight;

		mListLayoutHeight = mListLayout.getLayoutParams().height;
	}

	/**
	 * Highlights the selected row, or clears it. Clearing is skipped while a dialog is open, so
	 * the row stays marked for a pending delete confirmation.
	 */
	final void setListItemSelected(boolean isShowMenu) {
		if (mSelectedView != null) {
			FrameLayout listItem = (FrameLayout) mSelectedView;

			if (listItem.getChildCount() > 0) {

				if (isShowMenu) {
					listItem.getChildAt(0).setBackgroundResource(
							DrawableIds.listItemSelected);
				} else {
					if (!mIsDialogShow) {
						listItem.getChildAt(0).setBackgroundResource(DrawableIds.listItemNormal);

						getListViewAdapter().refresh();

						mSelectedView = null;
					}
				}
			}
		}
	}

	/**
	 * Loads the marker header for a content into the header view. It returns false when no detail
	 * exists or any exception is thrown, and SQLiteFullException also clears the header.
	 */
	private boolean setMarkerInfo(Context context, String contentsId) {
		boolean isMarker = false;
		int tabId = mTabStateProcess.getCurrentTabId();
		AbsTabState tabState = mTabStateProcess.getTabState(tabId);
		tabState.setContentLayout(getMarkContentInfoView());

		try {
			isMarker = tabState.loadBookDetail(context, contentsId);
		} catch (SQLiteFullException e) {
			showSDCardFullDialog();
			tabState.clearHeader();
			LogUtil.error(TAG, e);
		} catch (Exception e) {
			LogUtil.error(TAG, e);
		}

		return isMarker;
	}

	/**
	 * Queries the markers of a content and shows them. Outside marker-list mode, a recorded
	 * position restores the row the user left; otherwise the first row is shown.
	 */
	private void setMarkerListData(Context context, String contentsId, boolean isForce) {
		BookshelfAdapter adapter = getListViewAdapter();
		BookshelfListView listView = getListView();

		int position = 0;
		int tabId = mTabStateProcess.getCurrentTabId();
		AbsTabState tabState = mTabStateProcess.getTabState(tabId);
		tabState.setListView(listView);
		tabState.setAdapter(adapter);

		try {
			tabState.queryMarkers(context, contentsId, isForce);
		} catch (SQLiteFullException e) {
			showSDCardFullDialog();
			LogUtil.error(TAG, e);
		} catch (Exception e) {
			LogUtil.error(TAG, e);
		}

		if (!MODE_MARKER_LIST.equals(mMode) && tabState.position != -1) {
			position = getPosition(tabState.extraCondition, tabState.extraConditionValue);
			if (position == POSITION_DISP_START) {
				tabState.topOffset = 0;
			}
		} else {
			position = POSITION_DISP_START;
		}

		tabState.showMarkerList(position);
	}

	
	/**
	 * Refills the list according to mAnimationType. The sideways translates flag the adapter as
	 * reloading and disable input before starting. With no animation the data is queried and
	 * positioned directly and buttons are enabled again.
	 */
	private void setNewListData(boolean isForce) {
		hideFakeList();

		BookshelfAdapter adapter = getListViewAdapter();

		setTabItemSelected(mTabStateProcess.getCurrentTabId());

		if (mAnimationType == ANIMATION_TAB_CHANGE_ROTATE) {
			execListRotateAnimation(isForce);
		} else if (mAnimationType == ANIMATION_TRANSLATE_LEFT) {
			adapter.reloading = true;
			setAllButtonEnabled(false);													

			setListScrollBarEnabled(false);
			execListTranslateAnimation(isForce, true);
			
		} else if (mAnimationType == ANIMATION_TRANSLATE_RIGHT) {
			adapter.reloading = true;
			setAllButtonEnabled(false);													

			setListScrollBarEnabled(false);
			execListTranslateAnimation(isForce, false);
			
		} else if (mAnimationType == ANIMATION_EXPIRED_DEL_ROTATE) {
            execListRotateAnimation(isForce);
        } else {
            queryBasicListData(this, isForce);

			setBasicListData();
			setAllButtonEnabled(true);
		}
	}

	/**
	 * Adds the search bar and hooks the keyboard handler into both layouts that report size
	 * changes. The text field and button start unfocusable; showSoftKeyBoard makes the field
	 * focusable when the user asks for the keyboard.
	 */
	private void setSearchBar() {

		ViewGroup.LayoutParams layoutParam = null;

		layoutParam = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);

		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

		mSearchLayout.addView(getSearchBar(inflater), layoutParam);

		mImm = (InputMethodManager) getSystemService("input_method");

        mInterceptLayout.setHandler(keyboardShowHideHandler);
        mBookshelfScrollView.setHandler(keyboardShowHideHandler);

		mSearchLayout.setOnTouchListener(new ConsumeTouchListener(this));

		mSearchButton = (ImageButton) findViewById(ViewIds.searchButton);
		mSearchText = (EditText) findViewById(ViewIds.searchText);
		mSearchText.setText("");
		mSearchText.setFocusable(false);
		mSearchButton.setFocusable(false);
		mSearchButton.setOnClickListener(new SearchClickListener(this));
		mSearchText.setOnCreateContextMenuListener(new SearchContextMenuListener(this));

		mSearchText.setOnTouchListener(new SearchTouchListener(this));
		
		mSearchText.setOnClickListener(new ListItemDeselectClickListener(this));
		
		mSearchText.setOnKeyListener(new SearchKeyListener(this));

		mSearchText.setOnFocusChangeListener(new SearchTextFocusListener(this));
	}

	/**
	 * Changing the search bar's visibility also removes the field's focusability, so a layout
	 * switch never leaves it focused.
	 */
	private void setSearchBarVisibility(int v) {
		if (mSearchLayout != null) {
			mSearchLayout.setVisibility(v);
		}

		if (mSearchText != null) {
			mSearchText.setFocusable(false);
		}
	}

	private void setTabItemSelected(int tabId) {
		getTabView().setTabItemSelected(tabId);
	}

	final void setTitleBarText(String text) {
		CommonButton commonButton = getCommonButton();
		commonButton.setTextIndicator(text);
	}

	/**
	 * Registers two groups of view ids with the intercept layout: the content areas and the
	 * title-bar parts. The common button must already exist.
	 */
	private void setUigroupTouchListener() {
		List<Integer> resIds = new ArrayList<Integer>();
		resIds.add(mAnimationLayout.getId());	
		resIds.add(mCommonButtonExceptLayout.getId());
		resIds.add(mBookshelfScrollView.getId());
		resIds.add(mListSearchLayout.getId());
		resIds.add(mSearchLayout.getId());
		mInterceptLayout.addTouchArea(resIds);

		List<Integer> resIdssub = new ArrayList<Integer>();
		resIdssub.add(mCommonButtonLayout.getId());
		resIdssub.add(mCommonButton.getId());
		resIdssub.add(mCommonButton.returnButton.getId());
		mInterceptLayout.addTouchArea(resIdssub);
	}

	/**
	 * Skipped while another guarded dialog is open.
	 */
	private void showDBOperationErrorDialog() {
		if (!mIsDialogShow) {
			AlertDialog dbOperationErrorDialog = getDBOperationErrorDialog();
			mIsDialogShow = true;
			dbOperationErrorDialog.show();
		}
	}

	/**
	 * In marker-list mode the dialog's volume keys control the music stream. The selected row is
	 * kept highlighted while the dialog is open.
	 */
	final void showDeleteConfirmDialog(String contentsId, int position,
			ContentEntry contentEntry) {
		if (!mIsDialogShow) {
			AlertDialog deleteConfirmDialog = getDeleteConfirmDialog(contentsId, position,
					contentEntry);

			if (MODE_MARKER_LIST.equals(mMode)) {
				deleteConfirmDialog.setVolumeControlStream(AudioManager.STREAM_MUSIC);
			}

			mIsDialogShow = true;

			if (mSelectedView != null) {
				FrameLayout listItem = (FrameLayout) mSelectedView;

				if (listItem.getChildCount() > 0) {
					listItem.getChildAt(0).setBackgroundResource(
							DrawableIds.listItemSelected);
				}
			}

			deleteConfirmDialog.show();
		}
	}

	/**
	 * The guard flag is set even when the activity is finishing and the dialog is not shown.
	 */
	final void showEmptySearchResultDialog() {
		if (!mIsDialogShow) {
			AlertDialog emptySearchResultDialog = getEmptySearchResultDialog();
			mIsDialogShow = true;

			if (!isFinishing()) {
				emptySearchResultDialog.show();
			}
		}
	}

	/**
	 * Replaces the live list with a still image while the soft keyboard opens. This happens only
	 * when the keyboard is neither shown nor being shown, and during an animation the real list is
	 * restored instead. Otherwise the scroll view's drawing cache is copied, the list is hidden
	 * and the state becomes SHOWING.
	 */
	final void showFakeList() {

		LogUtil.trace(TAG, "showFakeList");
		recycleBitmap();
		if (mSoftKeyBoardState != SOFT_KEYBOARD_STATE_SHOW
				&& mSoftKeyBoardState != SOFT_KEYBOARD_STATE_SHOWING) {

			if (isAnimationExecuting()) {
				hideFakeList();
			} else {
				setListScrollBarEnabled(false);
				mSoftKeyBoardState = SOFT_KEYBOARD_STATE_SHOWING;

				mBookshelfScrollView.setDrawingCacheEnabled(true);
				mBookshelfScrollView.buildDrawingCache();
				try {
					Bitmap cache = mBookshelfScrollView.getDrawingCache();
					mDrawingCacheBitmap = Bitmap.createBitmap(cache);
					cache.recycle();

					mBookshelfScrollView.destroyDrawingCache();
					mBookshelfScrollView.setDrawingCacheEnabled(false);

					// a snapshot of the list stays as background while the keyboard is shown
					BitmapDrawable background = new BitmapDrawable(mDrawingCacheBitmap);
					background.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);


					mBookshelfScrollView.setBackgroundDrawable(background);

					mListLayout.setVisibility(View.INVISIBLE);
				} catch (Exception e) {
					LogUtil.error(TAG, e);
				}
			}
		}
	}

	/**
	 * Skipped while another guarded dialog is open.
	 */
	final void showLimitDateExpiredDialog() {
		if (!mIsDialogShow) {
			AlertDialog limitDateExpiredDialog = getLimitDateExpiredDialog();
			mIsDialogShow = true;
			limitDateExpiredDialog.show();
		}
	}

	/**
	 * No loading dialog is shown in marker-list mode or on a marker-list layout.
	 */
	final void showLoadingDialog() {

		int tabId = mTabStateProcess.getCurrentTabId();
		AbsTabState tabState = mTabStateProcess.getTabState(tabId);
		if (!MODE_MARKER_LIST.equals(mMode)
				&& tabState.layoutId != LAYOUT_MARKER_LIST) {
			AlertDialog loadingDialog = getLoadingDialog();

			loadingDialog.show();
		}

	}

	/**
	 * The cached menu gets a new click listener on each call, bound to the entry that was chosen.
	 */
	final void showOptionBookmarkMenu(final ContentEntry contentEntry) {
		mIsMenuItemClick = false;

		final AbsTabState tabState = mTabStateProcess.getTabState(mTabStateProcess
				.getCurrentTabId());

		OptionMenu menu = getOptionBookmarkMenu();

		menu.setItemClickListener(new OptionMenuDeleteListener(this, tabState, contentEntry, menu));
		menu.setVisibilityListener(new OptionMenuStateListener(this));

		if (menu != null) {
			menu.showDefault();
		}
	}

	/**
	 * Adjusts the cached menu for one item. The favorite entry toggles between add and remove by
	 * the item's selected flag, and the secret entry by the content flag. Delete is enabled only
	 * for status 0, and share and series search only when BookAppUtil.isDownloadable is true.
	 */
	final void showOptionMenu(BookshelfItem book) {
		mIsMenuItemClick = false;

		final AbsTabState tabState = mTabStateProcess.getTabState(mTabStateProcess.getCurrentTabId());
		final ContentInfo2 content = book.book;
		
		OptionMenu menu = getOptionMenu();
		OptionMenuItem favoriteItem = menu.getItem(1);
		
		if (book.selected == true) {
			favoriteItem.setIcon(DrawableIds.iconRemoveFavorite);
			favoriteItem.setLabel(getApplicationContext().getString(ResourceIds.menuRemoveFavorite));
		} else {
			favoriteItem.setIcon(DrawableIds.iconAddFavorite);
			favoriteItem.setLabel(getApplicationContext().getString(ResourceIds.menuAddFavorite));
		}

		OptionMenuItem secretItem = menu.getItem(2);
		if (content.getFlag() == 0) {
			secretItem.setIcon(DrawableIds.iconAddSecret);
			secretItem.setLabel(getApplicationContext().getString(ResourceIds.menuAddSecret));
		} else {
			secretItem.setIcon(DrawableIds.iconRemoveSecret);
			secretItem.setLabel(getApplicationContext().getString(ResourceIds.menuRemoveSecret));
		}

		if (content.getStatus() == 0) {
			menu.setItemEnabled(SHORTCUT_ID_DROP, true);
		} else {
			menu.setItemEnabled(SHORTCUT_ID_DROP, false);
		}

		if (BookAppUtil.isDownloadable(this, content.getContentId())) {
			menu.setItemEnabled(SHORTCUT_ID_SHARE, true);
			menu.setItemEnabled(SHORTCUT_ID_SEARCHSERIES, true);
		} else {
			menu.setItemEnabled(SHORTCUT_ID_SHARE, false);
			menu.setItemEnabled(SHORTCUT_ID_SEARCHSERIES, false);
		}

		menu.setItemClickListener(new BookShelfOptionMenuItemListener(this, tabState, content, book, menu));
		menu.setVisibilityListener(new OptionMenuShowListener(this));

		if (menu != null) {
			menu.showDefault();
		}
	}


	final void showResultOverLoadDialog() {
		if (!mIsDialogShow) {
			AlertDialog resultOverLoadDialog = getResultOverLoadDialog();
			mIsDialogShow = true;

			if (!isFinishing()) {
				resultOverLoadDialog.show();
			}
		}
	}

	/**
	 * Skipped while another guarded dialog is open, so repeated SQLiteFullException catches open
	 * it once.
	 */
	final void showSDCardFullDialog() {
		if (!mIsDialogShow) {
			AlertDialog sdCardFullDialog = getSDCardFullDialog();
			mIsDialogShow = true;
			sdCardFullDialog.show();
		}
	}

	/**
	 * Not guarded by mIsDialogShow; each call builds and shows a new dialog.
	 */
	final void showSearchingDialog() {
		AlertDialog loadingDialog = getSearchingDialog();
		loadingDialog.show();
	}

	/**
	 * Enables buttons and focuses the search field. The fake list and the soft keyboard are shown
	 * only when the hardware keyboard is not open.
	 */
	private void showSoftKeyBoard() {
		setAllButtonEnabled(true);

		if (mSearchText != null) {
			mSearchText.setFocusableInTouchMode(true);
			mSearchText.requestFocus();
		}

		int keyboardHidden = getResources().getConfiguration().hardKeyboardHidden;

		if (keyboardHidden != Configuration.HARDKEYBOARDHIDDEN_NO) {
			LogUtil.trace(TAG, "showSoftKeyBoard");

			showFakeList();
			mImm.showSoftInput(mSearchText, 0);
		}
	}

	/**
	 * Leaves for the desk without saving history. Tab buffers, adapter cache and bitmaps are
	 * released before finish, and the closing activity fades out.
	 */
	private void startBackToDeskAnimation() {

		mIsSaveHistoryData = false;

		if (mImm != null) {
			mImm.hideSoftInputFromWindow(mSearchText.getApplicationWindowToken(), 0);
		}

		clearBufferData();
		getListViewAdapter().clearCache();

        BookshelfUtil.releaseBitmaps();		
        
		recycleBitmap();

		finish();
		overridePendingTransition(0, ResourceIdsA.fadeOutToDesk);
	}

	/**
	 * Leaves for the viewer with history saved by onPause. The first-load flag is set again so the
	 * next start reloads through the task.
	 */
	private void startBackToViewerAnimation() {

		mIsSaveHistoryData = true;
		mIsStartViewer = true;

		mIsFirstInitList = true;

		clearBufferData();

		getListViewAdapter().clearCache();
        BookshelfUtil.releaseBitmaps();	
        
		recycleBitmap();

		finish();
		overridePendingTransition (ResourceIdsA.viewerEnter, ResourceIdsA.viewerExit);
	}

	/**
	 * Sets the adapter's animation duration from the delete resource before animating the given
	 * row.
	 */
	private void startDeleteContentsAnimaition(int position) {
		BookshelfAdapter adapter = getListViewAdapter();
		Resources res = getResources();
		adapter.animationDuration = res.getInteger(IntegerIds.deleteDuration);
		adapter.animateDelete(position);
	}


	/**
	 * Starts the desk activity in a new task and blocks input through the quit flag; this activity
	 * is not finished here. Buffers and bitmaps are released after the start.
	 */
	final void startToDeskAnimation() {
		mIsSaveHistoryData = false;
		mIsQuitAnimating = true;

		if (mImm != null) {
			mImm.hideSoftInputFromWindow(mSearchText.getApplicationWindowToken(), 0);
		}

		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra(MTD_KEY_INITIAL, "");
		intent.setClassName(getApplicationContext(), CLASS_NAME_DESK);
		intent.putExtra("SetDefaultHome", false);
		getApplicationContext().startActivity(intent);
		overridePendingTransition(0, ResourceIdsA.fadeOutToDesk);

		clearBufferData();

		getListViewAdapter().clearCache();
        BookshelfUtil.releaseBitmaps();	
		
		recycleBitmap();
	}

	/**
	 * Opens the viewer for a tapped marker or book. The size listener is detached first and input
	 * is blocked, and seriesFlag is cleared.
	 */
	final void startViewer(Object item) {
		if (mInterceptLayout != null) {
			mInterceptLayout.setOnViewSizeChangedListener(null);
		}

		mIsQuitAnimating = true;

		AbsTabState tabState = mTabStateProcess.getTabState(mTabStateProcess.getCurrentTabId());
		tabState.seriesFlag = 0;

		if (item instanceof ContentEntry) {
			// From a marker list outside marker-list mode, the content id and marker key are
			// stored as the tab's extra condition, so returning restores that row.
			if (MODE_MARKER_LIST.equals(mMode)) {
				String markerId = ((ContentEntry) item).getKey();
				Intent intent = new Intent(Intent.ACTION_MAIN);
				intent.putExtra(MTD_KEY_CONTENT_ID, mContentsId);
				intent.putExtra(MTD_KEY_MARKER_ID, markerId);
				intent.putExtra(MTD_KEY_MODE, MTD_VALUE_BACK);
				startViewerAnimation(intent);
			} else {
				String markerId = tabState.extraConditionValue = String.valueOf(((ContentEntry) item).getKey());
				tabState.extraCondition = tabState.dataCondition;
				Intent intent = new Intent(Intent.ACTION_MAIN);
				intent.putExtra(MTD_KEY_CONTENT_ID, tabState.dataCondition);
				intent.putExtra(MTD_KEY_MARKER_ID, markerId);
				intent.putExtra(MTD_KEY_MODE, MTD_VALUE_BACK);
				startViewerAnimation(intent);
			}
		} else if (item instanceof BookshelfItem) {
			ContentInfo2 content = ((BookshelfItem) item).book;
			// An expired book shows the expired dialog instead and unblocks input again.
			if (isLimitDateExpired(content)) {
				showLimitDateExpiredDialog();
				mIsQuitAnimating = false;
			} else if (tabState.layoutId == LAYOUT_RESULT_LIST) {
				// A result row passes its note as the marker id and records content id and note so
				// getPosition can find the same row later.
				String markerId = tabState.extraConditionValue = content.getNote();
				tabState.extraCondition = content.getContentId();
				Intent intent = new Intent(Intent.ACTION_MAIN);
				intent.putExtra(MTD_KEY_CONTENT_ID, content.getContentId());
				intent.putExtra(MTD_KEY_MARKER_ID, markerId);
				intent.putExtra(MTD_KEY_MODE, MTD_VALUE_BACK);
				startViewerAnimation(intent);
			} else {
				tabState.extraConditionValue = "";
				tabState.extraCondition = content.getContentId();
				Intent intent = new Intent(Intent.ACTION_MAIN);
				intent.putExtra(MTD_KEY_CONTENT_ID, content.getContentId());
				intent.putExtra(MTD_KEY_MARKER_ID, "");
				intent.putExtra(MTD_KEY_MODE, MTD_VALUE_BACK);
				startViewerAnimation(intent);
			}
		}
	}


	/**
	 * In marker-list mode this activity finishes before the viewer starts. The viewer is started
	 * in a new task, then the first-load flag is set and caches are released.
	 */
	private void startViewerAnimation(Intent intent) {
		mIsSaveHistoryData = true;
		mIsStartViewer = true;

		if (MODE_MARKER_LIST.equals(mMode)) {
			finish();
		}

		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setClassName(getApplicationContext(), CLASS_NAME_VIEWER);
		startActivity(intent);

		mIsFirstInitList = true;

		overridePendingTransition(ResourceIdsA.viewerEnter, ResourceIdsA.viewerExit);

		clearBufferData();

		getListViewAdapter().clearCache();
        BookshelfUtil.releaseBitmaps();	
		recycleBitmap();
	}

	final void toDesk() {
		clearBufferData();
		startToDeskAnimation();
	}


	/**
	 * Up and down keys are swallowed while a menu, animation, scroll, search, the book detail or
	 * the soft keyboard is active.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {

		if ((event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP || event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN)
				&& (mIsMenuShow || isAnimationExecuting() || isScrolling() || isSearching()
						|| mDetailBookLayout.getVisibility() == View.VISIBLE
						|| mSoftKeyBoardState == SOFT_KEYBOARD_STATE_SHOW)) {
			return true;
		}

		return super.dispatchKeyEvent(event);
	}

	/**
	 * Trackball events are swallowed under the same conditions as the up and down keys.
	 */
	@Override
	public boolean dispatchTrackballEvent(MotionEvent event) {

		if (mIsMenuShow || isAnimationExecuting() || isScrolling() || isSearching()
				|| mDetailBookLayout.getVisibility() == View.VISIBLE
				|| mSoftKeyBoardState == SOFT_KEYBOARD_STATE_SHOW) {
			return true;
		}

		return super.dispatchTrackballEvent(event);
	}


	/**
	 * Undoes showFakeList when a keyboard state is recorded. The selected highlight is cleared,
	 * the snapshot background removed and the real list shown. The search field loses focusability
	 * only when the hardware keyboard is hidden.
	 */
	public void hideFakeList() {
		if (mSoftKeyBoardState != SOFT_KEYBOARD_STATE_HIDE) {

			if (mSelectedView != null) {
				FrameLayout listItem = (FrameLayout) mSelectedView;

				if (listItem.getChildCount() > 0) {
					listItem.getChildAt(0).setBackgroundResource(
							DrawableIds.listItemNormal);
				}

				mSelectedView = null;
			}

			if (getResources().getConfiguration().hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_YES) {
				mSearchText.setFocusable(false);
			}

			mBookshelfScrollView.setBackgroundDrawable(null);

			mListLayout.setVisibility(View.VISIBLE);

			mSoftKeyBoardState = SOFT_KEYBOARD_STATE_HIDE;
		}
	}

	/**
	 * Closing the hardware keyboard while the search field had focus opens the soft one. An
	 * orientation change rebuilds the whole UI and re-initializes for the current mode with the
	 * first-load flag cleared, so data is refilled in place instead of through the task.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		LogUtil.trace(TAG, "onConfigurationChanged:newConfig.hardKeyboardHidden",
				newConfig.hardKeyboardHidden);

		if (Configuration.HARDKEYBOARDHIDDEN_YES == newConfig.hardKeyboardHidden && mIsSearchTextGetFocus) {
			showSoftKeyBoard();
		}

		boolean isNowLandscape = (Configuration.ORIENTATION_LANDSCAPE == newConfig.orientation);

		if (mIsOrientationLandscape != isNowLandscape) {

			LogUtil.trace(TAG, "onConfigurationChanged:newConfig.orientation",
					newConfig.orientation);

			mIsOrientationLandscape = isNowLandscape;
			initUIComponents();
			mIsFirstInitList = false;

			initBookShelfByMode();
		}
	}



	/**
	 * Registers the SD card monitor, records the orientation, and builds the UI. mIsCreated lets
	 * onStart schedule the first load, and the receiver listens for ACTION_USER_PRESENT.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		LogUtil.debug(TAG, "onCreate");

		super.onCreate(savedInstanceState);

		SdCardStateMonitor.registerReceiver(this);
		
		int orientation = getResources().getConfiguration().orientation;

		if (Configuration.ORIENTATION_LANDSCAPE == orientation) {
			mIsOrientationLandscape = true;
		} else {
			mIsOrientationLandscape = false;
		}

		initUIComponents();
		mIsCreated = true;
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_USER_PRESENT);

		mKeyguardReceiver = new ScrollbarBroadcastReceiver(this);
		registerReceiver(mKeyguardReceiver, filter);

		LogUtil.debug(TAG, "Max Memory:", Runtime.getRuntime().maxMemory());
	}

	/**
	 * Unregisters the SD card monitor and the user-present receiver and closes every dialog and
	 * menu.
	 */
	@Override
	protected void onDestroy() {
		LogUtil.debug(TAG, "onDestroy");
		super.onDestroy();

		SdCardStateMonitor.unregisterReceiver(this);
		SdCardStateMonitor.dismissDialog();

		closeAllDialogs();
		if (mKeyguardReceiver != null) {
			unregisterReceiver(mKeyguardReceiver);
		}


		mTask = null;
	}

	/**
	 * A first menu press and a search long press are consumed here; the menu key is handled in
	 * onKeyUp.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_MENU && !event.isCanceled() && event.getRepeatCount() == 0)
				|| (keyCode == KeyEvent.KEYCODE_SEARCH && !event.isCanceled() && (event.getRepeatCount() == 1) && event.isLongPress()))
		{
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Handles back, menu and search on key up when targetSdkVersion is 5 or more; other keys go to
	 * the superclass.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		setButtonReset();
		
		if (getApplicationInfo().targetSdkVersion >= 5) {
			if (!(keyCode == KeyEvent.KEYCODE_BACK && event.isTracking() && !event.isCanceled() && event
					.getRepeatCount() == 0)) {
				if (!(keyCode == KeyEvent.KEYCODE_MENU && !event.isCanceled() && event
						.getRepeatCount() == 0))
				{
					if (!(keyCode == KeyEvent.KEYCODE_SEARCH && event.isTracking()
							&& !event.isCanceled() && event.getRepeatCount() == 0)) {
						return super.onKeyUp(keyCode, event);
					} else {
						
						// Search opens the soft keyboard. It is refused while busy, during the
						// first load, on book info or marker lists, and in marker-list mode.
						int tabId = mTabStateProcess.getCurrentTabId();
						AbsTabState tabState = mTabStateProcess.getTabState(tabId);
						if (isAnimationExecuting() || isScrolling() || mIsFirstInitList
								|| tabState.layoutId == LAYOUT_BOOK_INFO
								|| tabState.layoutId == LAYOUT_MARKER_LIST
								|| MODE_MARKER_LIST.equals(mMode)) {
							return true;
						}
						
						if (mSelectedView != null) {
							FrameLayout listItem = (FrameLayout) mSelectedView;

							if (listItem.getChildCount() > 0) {
								listItem.getChildAt(0).setBackgroundResource(
										DrawableIds.listItemFocused);
							}
						}
						showSoftKeyBoard();

						return true;
					}
				} else {

						// The menu key is ignored while busy or while the soft keyboard is up or
						// showing.
						if ((mIsFirstInitList || isAnimationExecuting() || isScrolling() || isSearching())) {
							return true;
						}

						if (mSoftKeyBoardState != SOFT_KEYBOARD_STATE_SHOW
								&& mSoftKeyBoardState != SOFT_KEYBOARD_STATE_SHOWING) {

							int behaviour = getMenuKeyBehavior();
							switch (behaviour) {
							case MENU_KEY_BEHAVIOR_SHOW_TOAST: {
								int tabId = mTabStateProcess.getCurrentTabId();
								AbsTabState tabState = mTabStateProcess.getTabState(tabId);

								setTitleBarText(tabState.titleBarText);
								if (tabState.layoutId == LAYOUT_BOOK_INFO
										|| tabState.layoutId == LAYOUT_MARKER_LIST) {
									return true;
								}
								DialogUtils.showToastResId(this, ResourceIds.menuUnavailable);
								break;
							}

							case MENU_KEY_BEHAVIOR_SHOW_MENU: {
								Object info = ((ShelfItemHolder) mSelectedView.getTag()).tag;

								if (info instanceof BookshelfItem) {
									BookshelfItem item = (BookshelfItem) info;

									if (isLimitDateExpired(item.book)) {
										showLimitDateExpiredDialog();
										return true;
									} else {
										showOptionMenu(item);
									}
								} else if (info instanceof ContentEntry) {
									ContentEntry entry = (ContentEntry) info;
									showOptionBookmarkMenu(entry);
								}

								break;
							}
							default:
								break;
							}
							return true;
						}
					return true;
				}
			} else
			{

				// Back while idle first closes the soft keyboard if it was up and the hardware
				// keyboard is hidden, only setting mIsGoback; otherwise it navigates back.
				if (!mIsFirstInitList && !isAnimationExecuting() && !isScrolling() && !isSearching()) {
					
					if(mSearchText != null && mImm.hideSoftInputFromWindow(mSearchText.getApplicationWindowToken(), 0)
							&& getResources().getConfiguration().hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_YES ){
						
						mIsGoback = true;
					}else{
						back(null);
					}

				}

				return true;
			}
		}
		return super.onKeyUp(keyCode, event);
	}

	/**
	 * The new intent replaces the old one so getParamTarget reads its extras, and mIsCreated makes
	 * onStart schedule a fresh load.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		LogUtil.debug(TAG, "onNewIntent");
		super.onNewIntent(intent);
		setIntent(intent);

		mIsCreated = true;
	}

	/**
	 * mIsCreated is cleared so a restart without a new intent does not load again. When history
	 * saving is on and not in marker-list mode, the tab id, tab state and back stack are written
	 * to preferences.
	 */
	@Override
	protected void onPause() {
		LogUtil.debug(TAG, "onPause");

		super.onPause();
		mIsCreated = false;
		mIsPaused = true;

		if (!MODE_MARKER_LIST.equals(mMode)) {

			if (mIsSaveHistoryData) {

				SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);

				Stack<Bundle> stack = mCommonButton.getStack();

				mTabStateProcess.saveTabId(mTabStateProcess.getCurrentTabId(), prefs);
				AbsTabState tabState = mTabStateProcess.getTabState(mTabStateProcess.getCurrentTabId());
				tabState.saveState(prefs, stack);
			}
		}
	}

	/**
	 * After returning from the viewer, the mode becomes back, the list height is restored, and the
	 * shelf is rebuilt from saved state. If the SD card state changed only its dialog is shown.
	 * Otherwise the back stack is restored, and a periodical-data notice drops the buffers and
	 * refreshes the current view before the notice bits are cleared.
	 */
	@Override
	protected void onResume() {
		LogUtil.debug(TAG, "onResume");

		setVisible(true);
		super.onResume();

		if (mIsStartViewer) {

			mMode = MODE_BACK;
			mListLayout.getLayoutParams().height = mListLayoutHeight;
			getListViewAdapter().reset();
			initBookShelfByMode();
			mIsStartViewer = false;
			mIsQuitAnimating = false;
		} else if (mIsPaused) {
			setAllButtonEnabled(true);
		}

		mIsPaused = false;

		if (SdCardStateMonitor.isStateChanged()) {
			SdCardStateMonitor.showSdcardDialog(this);
		} else {

			if (MODE_MARKER_LIST.equals(mMode)) {
				setVolumeControlStream(AudioManager.STREAM_MUSIC);
			}

			else {
				SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
				AbsTabState tabState = mTabStateProcess.getTabState(mTabStateProcess
						.getCurrentTabId());
				Stack<Bundle> stack = getCommonButton().getStack();

				tabState.restoreHistory(prefs, stack);

				if ((mIsDataChanged & PERIODICAL_CHANGED) == PERIODICAL_CHANGED) {
					LogUtil.debug(TAG, "periodical data is changed");
					clearBufferData();

					refreshCurrentData();

				} else {
					LogUtil.debug(TAG, "periodical data is not changed");
				}
			}

			mIsDataChanged = 0;
		}
	}


	/**
	 * Cancels the running load when the SD card state changes.
	 */
	@Override
	public void onSdCardStateChanged() {

		if (mTask != null) {
			LogUtil.trace(TAG, "onSdcardStateChanged canceled!");
			mTask.cancel(true);
		}
	}

	/**
	 * With an SD card change only the dialog is shown. Otherwise the intent extras are read and
	 * buttons disabled until the load finishes. After a create or new intent, the load is posted
	 * after the loadDelay interval and an observer for downloaded periodicals is registered.
	 */
	@Override
	protected void onStart() {
		LogUtil.debug(TAG, "onStart");
		super.onStart();

		if (SdCardStateMonitor.isStateChanged()) {
			SdCardStateMonitor.showSdcardDialog(this);
		} else {
			getParamTarget();

			setAllButtonEnabled(false);

			if (mIsCreated) {
				Message message = new Message();

				Resources res = getResources();
				int interval = res.getInteger(IntegerIds.loadDelay);
				loadDatasHandler.sendMessageDelayed(message, interval);

				mPeriodicalDataObserver = new DataChangeObserver(this);
				ContentResolver cr = getContentResolver();
				cr.registerContentObserver(ProviderHelper.PERIODICAL_DOWNLOADED_URI, false,
						mPeriodicalDataObserver);

			}
		}
	}

	/**
	 * Unregisters the observer, cancels and drops the load task, dismisses the two search dialogs
	 * and hides the window; onResume shows it again.
	 */
	@Override
	protected void onStop() {
		LogUtil.debug(TAG, "onStop");
		super.onStop();

		if (mPeriodicalDataObserver != null) {
			ContentResolver cr = getContentResolver();
			cr.unregisterContentObserver(mPeriodicalDataObserver);
		}

		if (mTask != null) {
			mTask.cancel(true);
		}
		mTask = null;

		if (mEmptySearchResultDialog != null) {
			mEmptySearchResultDialog.dismiss();
		}

		if (mResultOverLoadDialog != null) {
			mResultOverLoadDialog.dismiss();
		}

		setVisible(false);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		LogUtil.trace(TAG, "onWindowFocusChanged:", hasFocus);
	}


	/**
	 * Only a null or empty mode leads anywhere, to the desk; other modes do nothing.
	 */
	public void saveStatusToExStatusManagerModule(String mode, String[][] methodParam) {
		if (mode == null) {
			mode = "";
		}

		if (mode.equals("")) {
			startToDeskAnimation();
		}
	}
	
	/**
	 * The return button follows the flag in every mode; the current tab and the search button
	 * follow it only outside marker-list mode.
	 */
	public void setAllButtonEnabled(boolean isEnabled) {
        LogUtil.debug(TAG, "setAllButtonEnabled:", isEnabled);
        
		getCommonButton().setReturnEnabled(isEnabled);

		if (!MODE_MARKER_LIST.equals(mMode)) {
			getTabView().setTabItemEnabled(mTabStateProcess.getCurrentTabId(), isEnabled);

			if (mSearchButton != null) {
				mSearchButton.setEnabled(isEnabled);
			}
		}
	}

	/**
	 * The book-info layout has its own list, so the scrollbars of whichever list is visible are
	 * changed.
	 */
	public void setListScrollBarEnabled(boolean enabled) {
		LogUtil.debug(TAG, "setListScrollBarEnabled:", enabled);

		BookshelfListView listView;
		if (mTabStateProcess.getTabState(mTabStateProcess.getCurrentTabId()).layoutId == LAYOUT_BOOK_INFO) {
			listView = getBookInfoListView();
		} else {
			listView = getListView();
		}

		listView.setVerticalScrollBarEnabled(enabled);
		listView.setHorizontalScrollBarEnabled(enabled);
		listView.setScrollbarFadingEnabled(enabled);
		listView.refreshScrollBars();
	}

	/**
	 * Re-enables scrollbars after an animation or load. The book-info list uses standard scroll
	 * metrics. For the main list, when it is not scrolling, rangeAdjusted is true when the rows
	 * fill the layout: 10 rows of 100 px in a 650 px list give true, 3 rows give false.
	 */
	public void showScrollbar() {
		LogUtil.debug(TAG, "showScrollbar");

        BookshelfListView listView;
		BookshelfAdapter adapter;

		if (mTabStateProcess.getTabState(mTabStateProcess.getCurrentTabId()).layoutId == LAYOUT_BOOK_INFO) {
			listView = getBookInfoListView();
			listView.rangeAdjusted = true;
			listView.useCustomScrollMetrics = false;
		}
		else{
			listView = getListView();
			adapter = getListViewAdapter();
			if (listView != null && !adapter.scrollable) { 
				
				ViewGroup.MarginLayoutParams listLayoutParams = (ViewGroup.MarginLayoutParams)mListLayout.getLayoutParams();

				if (adapter.items != null && listLayoutParams.height <= adapter.items.length * listView.itemHeight) {
					listView.rangeAdjusted = true;
				} else {
					listView.rangeAdjusted = false;
				}

				listView.useCustomScrollMetrics = true;
			}

			mListLayout.getLayoutParams();

			if( listView != null){
                listView.pageHeight = 0;
			}
		
		}
		setListScrollBarEnabled(true);
	}
}
