/*
 * Runs the screen that lists the markers and bookmarks of one content item, on top of a shared
 * bookshelf framework of tab states, one BookshelfAdapter and one BookshelfListView. onCreate
 * builds the view tree through bindViews, addViews and initViews, and measures the window; onStart
 * reads the intent and posts a delayed message that starts loading. Tab states held by a
 * TabManager query the data and feed the adapter. A delete goes through a confirmation dialog to
 * insertEntry, which deletes from storage, and then removeEntry, which prunes the adapter array
 * and animates the row away. Shared flags such as isExiting, isDialogShown, isInitialLoad,
 * viewMode and the adapter's busy flags gate key, trackball and menu handling. In marker mode a
 * configuration change rebuilds every view and reopens the content, restoring a saved scroll
 * anchor.
 */
package jp.co.welrirel.exapps.bookshelfapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteFullException;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.InflateException;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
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

import java.lang.reflect.Array;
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
import jp.co.welrirel.uiparts.dialog.AppAlertDialogBuilder;
import jp.co.welrirel.uiparts.dialog.ProgressAlertDialog;
import jp.co.welrirel.uiparts.optionmenu.OptionMenu;
import jp.co.welrirel.uiparts.optionmenu.OptionMenuItem;
import jp.co.welrirel.util.AnimIds;
import jp.co.welrirel.util.BookAppUtil;
import jp.co.welrirel.util.DrawableIds;
import jp.co.welrirel.util.FinishListener;
import jp.co.welrirel.util.IntegerIds;
import jp.co.welrirel.util.LayoutIds;
import jp.co.welrirel.util.ResourceIds;
import jp.co.welrirel.util.SdCardStateListener;
import jp.co.welrirel.util.SdCardStateMonitor;
import jp.co.welrirel.util.StyleIds;
import jp.co.welrirel.util.ViewIds;
import jp.co.welrirel.util.log.LogUtil;
import jp.co.welrirel.xmdf.xmdfng.util.ViewerUtil;

/**
 * As an SdCardStateListener it is registered with SdCardStateMonitor in onCreate and removed in
 * onDestroy. Of its two onSdCardStateChanged overloads, the one with no arguments cancels the
 * running load task, and the other returns to the desk activity when the state string is exactly
 * "SD".
 */
public class MarkerListApp extends Activity implements SdCardStateListener {
    private static final String TAG = "MarkerListApp";

    /**
     * The desk and viewer activities are started by explicit component name through setClassName:
     * returnToDesk uses the first name and launchViewer the second.
     */
    private static final String DESK_APP_CLASS_NAME = "jp.co.welrirel.exapps.deskapp.DeskApp";
    private static final String VIEWER_WRAPPER_CLASS_NAME = "jp.co.welrirel.exapps.view.wrapper.ViewWrapperActivity";
    private static final int TAB_WRITER = 0;
    private static final int TAB_AUTHOR = 1;
    private static final int TAB_MARKER = 2;
    private static final int TAB_MYCLIP = 3;
    /**
     * Bit of changeFlags that onResume tests outside marker-list mode. When it is set, the cached
     * tab arrays are dropped and reloadData runs. changeFlags returns to 0 after every resume that
     * is not cut short by an SD card state change.
     */
    private static final int CHANGE_PERIODICAL = 0x100;
    private static final float INTERPOLATOR_FACTOR = 4.0F;
    private static final int LIST_ANIM_DURATION_MS = 200;
    /**
     * "ID" is read by readIntentParams as the content id. "ContentID", "MarkerID" and "Mode" go
     * into the viewer intent built by openFromEntry, and "Initial" goes into the desk intent built
     * by returnToDesk.
     */
    private static final String EXTRA_MODE = "Mode";
    private static final String EXTRA_ID = "ID";
    private static final String EXTRA_INITIAL = "Initial";
    private static final String EXTRA_CONTENT_ID = "ContentID";
    private static final String EXTRA_MARKER_ID = "MarkerID";
    private static final String MODE_BACK_KEY = "back";
    private static final int FLAG_1 = 1;
    private static final int FLAG_2 = 2;
    private static final int FLAG_3 = 3;
    private static final int FLAG_4 = 4;
    private static final int FLAG_5 = 5;
    /**
     * Value of mode that selects marker-list behaviour in many branches. readIntentParams assigns
     * it on every onStart, so restoreState takes its marker-list branch and opens the content
     * named by the "ID" extra.
     */
    private static final String VALUE_MARKER_LIST = "MarkerList";
    private static final String VALUE_TITLE_LIST = "TitleList";
    /**
     * restoreState compares mode with this value to decide whether to restore the saved tab from
     * preferences. It is also sent as the "Mode" extra to the viewer.
     */
    private static final String VALUE_BACK = "back";
    /**
     * Sentinel -1. As a tab position it means no saved row, so applyScrollPosition falls back to
     * the first row. It also marks a missing array count in loadTabData and absent entry fields in
     * insertEntry, and as pendingMode it selects the plain reload in applyTabRefresh.
     */
    private static final int NO_POSITION = -1;
    private static final int SLOT_0 = 0;
    private static final int SLOT_1 = 1;
    private static final int SLOT_2 = 2;
    private static final int SLOT_3 = 3;
    private static final int SLOT_4 = 4;
    private static final int STEP_0 = 0;
    private static final int STEP_0_ALT = 0;
    private static final int STEP_1 = 1;
    private static final int STEP_2 = 2;
    private static final int STEP_3 = 3;
    private static final int STEP_4 = 4;
    private static final int STEP_5 = 5;
    private static final int STATE_IDLE = 0;
    private static final int STATE_ACTIVE = 1;

    /**
     * Values of viewMode. 0 is the live list; showSnapshotList switches to MODE_FAKE_LIST while
     * the list is replaced by a bitmap of itself, and resetToList returns to 0. Either non-zero
     * value blocks showSnapshotList and the item menu; MODE_SEARCH also swallows direction keys
     * and trackball events.
     */
    public static final int MODE_NORMAL = 0;
    public static final int MODE_SEARCH = 1;
    public static final int MODE_FAKE_LIST = 17;

    /**
     * Boolean intent extra read in onCreate. When it is true the screen is locked to portrait,
     * launchViewer keeps this activity alive instead of finishing it, applyOrientationLock skips
     * the column-based orientation, and onPause saves the tab state to preferences.
     */
    public static final String EXTRA_FROM_BOOKSHELF = "FromBookShelf";

    /**
     * While true, direction keys and trackball events are swallowed, and onConfigurationChanged
     * anchors on the selected row rather than on the first visible row.
     */
    boolean isBusyFlag;
    InputMethodManager inputMethodManager;
    /**
     * Part of isBusy, so once it is set on the way out, every busy-gated input is ignored. onStart
     * clears it, and onResume also clears it when restoreListPending shows that this activity was
     * kept while the viewer ran.
     */
    boolean isExiting;
    private OptionMenu mainOptionMenu;
    private OptionMenu listOptionMenu;
    MotionEvent lastMotionEvent;
    /**
     * When true, a configuration change that reports the hardware keyboard as hidden brings up the
     * soft keyboard through showSoftKeyboard.
     */
    boolean isKeyboardRequested;
    /**
     * Set by onCreate and onNewIntent and cleared by onPause. This lets onStart tell a fresh
     * start, which registers the content observer, from a restart, which writes contentHeight back
     * and resets the adapter.
     */
    private boolean needsInit;
    /**
     * Set before this activity hands over to the viewer or finishes back to it. The next
     * loadTabItems consumes it once, scrolling to the row named by the tab's extraCondition and
     * extraConditionValue. onResume reads it to clear isExiting.
     */
    private boolean restoreListPending;
    public EditText searchEditText;
    private PeriodicDataObserver contentObserver;
    /**
     * backgroundBitmap holds a copy of a drawing cache, taken from the scroll view by
     * showSnapshotList or from the list view by animateSwitch. snapshotBitmap holds a copy of
     * pageLayout for the page animations. recycleBitmaps recycles both, and each capture calls it
     * before storing a new copy.
     */
    private Bitmap backgroundBitmap;
    private Bitmap snapshotBitmap;
    boolean dialogPending;
    boolean menuPending;
    /**
     * Single-dialog guard: each show method returns early while it is true and sets it before
     * showing. Within this class only dismissAllDialogs, dismissLoadingDialog and
     * dismissProgressDialog clear it. While it is set, setSelectedHighlight(false) leaves the
     * highlight in place and onConfigurationChanged anchors on the selected row.
     */
    boolean isDialogShown;
    boolean keyHandled;
    boolean contextMenuShown;
    boolean touchBlocked;
    boolean searchFocused;
    /**
     * Returned by isReturningFromViewer. submitSearch sets it for a non-blank query and
     * dismissProgressDialog clears it. While it is true, back, menu, direction keys and trackball
     * input are ignored.
     */
    private boolean searchActive;
    /**
     * Holds at most one load task. loadContents cancels an unfinished task before starting the
     * next, onStop cancels and drops it, and the SD card callback with no arguments cancels it.
     */
    AsyncTask currentTask;
    private ProgressAlertDialog loadingDialog;
    private ProgressAlertDialog waitingDialog;
    private AlertDialog errorDialog;
    private AlertDialog confirmDialog;
    TabManager tabManager;
    /**
     * Highlighted row. It is cast to FrameLayout, its tag to ShelfItemHolder, and its first child
     * carries the highlight background. switchTab, resetToList and setSelectedHighlight(false)
     * clear it.
     */
    View selectedView;
    private AlertDialog dbErrorDialog;
    private AlertDialog notFoundDialog;
    private AlertDialog waitDialog;
    private AlertDialog backConfirmDialog;
    boolean pendingLayout;
    /**
     * Marker id of the anchor row. findSelectedIndex writes it, and restoreSelection matches it
     * against each visible row after a rebuild.
     */
    private String selectedBookId;
    /**
     * Entries left after the last marker deletion, or the results kept after a rebuild.
     * onConfigurationChanged puts a non-empty array back as the tab's markerResults, so the
     * rebuilt list opens without a fresh query; onStop clears it.
     */
    ContentEntry[] pendingBooks;
    private BroadcastReceiver screenReceiver;
    private boolean fromBookshelf;
    /**
     * Pixel height that measureScreen gives contentArea. getListAdapter divides it by the row
     * height to get maxDisplayCount, and onStart writes it back into contentArea on a restart.
     */
    public int contentHeight;
    public boolean isAnimating;
    /**
     * Selects the transition in applyTabRefresh. 2 and 3 flip the visible rows, 0 runs the forward
     * switch animation and 1 the backward one. Any other value, including NO_POSITION and 4,
     * reloads without animation.
     */
    private int pendingMode;
    String mode;
    /**
     * Content whose entries are listed. It comes from the "ID" extra, is replaced by each
     * openContent call, and is used for viewer intents and for rebuilds.
     */
    String contentId;
    InterceptLayout interceptLayout = null;
    LinearLayout pageLayout = null;
    private LinearLayout headerLayout = null;
    LinearLayout listContainer = null;
    private LinearLayout footerLayout = null;
    LinearLayout contentArea = null;
    ImageView snapshotImage = null;
    private FrameLayout rootFrame = null;
    BookshelfScrollView scrollView = null;
    private LinearLayout tabContainer = null;
    private LinearLayout topBar = null;
    private LinearLayout bottomBar = null;
    public BookshelfListView bookshelfListView = null;
    private LinearLayout tabBarLayout = null;
    private BookshelfTabView tabView = null;
    CommonButton commonButton = null;
    private LinearLayout buttonLayout = null;
    private ImageButton searchButton = null;
    private BookshelfAdapter listAdapter = null;
    /**
     * Visible window size from measureScreen. screenWidth sizes the tab view and the adapter rows;
     * screenHeight bounds the content area in layout type 3.
     */
    private int screenWidth = 0;
    int screenHeight = 0;
    Handler mainHandler = new MarkerListRefreshHandler(this);
    boolean isInitialLoad = true;
    private BookshelfListView sideList = null;
    int changeFlags = 0;
    public int viewMode = 0;
    boolean searchPending = false;
    /**
     * Set when a back press only closed the soft keyboard, with the hardware keyboard hidden,
     * instead of navigating back.
     */
    boolean backKeyPending = false;
    boolean reloadPending = false;
    /**
     * One flag per tab index 0 to 4; true means the next visit to that tab queries fresh data.
     * restoreState sets all of them, and deletions and expiry set several. switchTab, and
     * applyBundle at layer 1, clear the current tab's flag after using it.
     */
    private boolean[] tabReloadFlags = new boolean[5];
    boolean windowFocused = true;
    boolean pendingBack = false;
    /**
     * True only when mode is the marker-list value. It enables the full view rebuild in
     * onConfigurationChanged, plus the saved-anchor scroll and the button re-enable in
     * loadTabItems.
     */
    boolean isMarkerMode = false;
    boolean restoringState = false;
    /**
     * Scroll anchor saved by onConfigurationChanged before a rebuild: the anchor row's top offset,
     * its 1-based position and its height. loadTabItems applies them only when the saved height is
     * above 0.
     */
    private int savedScrollOffset = 0;
    private int savedPosition = 0;
    private int savedItemHeight = 0;
    /**
     * When true, restoreSelection re-highlights the visible row whose marker id equals
     * selectedBookId, then clears the flag.
     */
    private boolean needsRestoreSelection = false;
    private int statusBarHeight = 0;
    /**
     * These listener and handler objects are created once per activity instance and attached to
     * each list view that getBookshelfListView inflates, so a rebuild through bindViews keeps the
     * same callbacks.
     */
    private AdapterView.OnItemClickListener onItemClickListener = new MarkerListItemClickListener(this);
    AdapterView.OnItemSelectedListener onItemSelectedListener = new ItemSelectedListener(this);
    private AbsListView.OnScrollListener scrollListener = new ListScrollListener(this);
    private AdapterView.OnItemLongClickListener longClickListener = new MarkerListLongClickListener(this);
    private FinishListener finishListener = new MarkerListScrollListener(this);
    private Handler delayedHandler = new MarkerListHandler(this);
    private View.OnTouchListener touchListener = new MarkerListTouchListener(this);
    private OnReturnClickListener returnListener = new MarkerListButtonListener(this);
    private Handler uiHandler = new MainHandler(this);
    /**
     * Passed to every BookshelfAdapter created here, including the header-mode adapter built by
     * showBookDetailView.
     */
    public Handler adapterHandler = new ItemOpenHandler(this);
    OnFinishedListener onLayoutUpdatedListener = new MarkerListReloadListener(this);

    /**
     * Builds or reuses the cached dialog. isDialogShown is set before show, so a second call while
     * it is up does nothing, and every other show method is blocked until the flag is cleared.
     */
    final void showBackConfirmDialog() {
        if (!isDialogShown) {
            AlertDialog dialog = createBackConfirmDialog();
            isDialogShown = true;
            dialog.show();
        }
    }

    /**
     * Lazily builds the dialog once and caches it; because it is not cancelable, only its positive
     * button closes it. dialogPending is cleared on every call, including when the cached dialog
     * is reused.
     */
    private AlertDialog createBackConfirmDialog() {
        dialogPending = false;
        if (backConfirmDialog == null) {
            AlertDialog dialog = (new AppAlertDialogBuilder(this))
                    .setTitle(getString(ResourceIds.backConfirmTitle))
                    .setMessage(ResourceIds.backConfirmMessage)
                    .setPositiveButton(getString(ResourceIds.backConfirmOk), new MarkerListOkClickListener(this))
                    .setCancelable(false)
                    .create();
            dialog.setOnDismissListener(new MarkerListDismissFlagListener(this));
            backConfirmDialog = dialog;
        }

        return backConfirmDialog;
    }

    /**
     * Run from onDestroy. Closes both option menus and the loading and progress dialogs, then
     * dismisses each cached AlertDialog that is showing and nulls it so it is rebuilt on next use.
     * Dialogs that are not showing stay cached. The single-dialog guard is reset last.
     */
    private void dismissAllDialogs() {
        if (mainOptionMenu != null) {
            mainOptionMenu.dismiss();
        }

        if (listOptionMenu != null) {
            listOptionMenu.dismiss();
        }

        dismissLoadingDialog();
        dismissProgressDialog();
        if (errorDialog != null && errorDialog.isShowing()) {
            errorDialog.dismiss();
            errorDialog = null;
        }

        if (confirmDialog != null && confirmDialog.isShowing()) {
            confirmDialog.dismiss();
            confirmDialog = null;
        }

        if (dbErrorDialog != null && dbErrorDialog.isShowing()) {
            dbErrorDialog.dismiss();
            dbErrorDialog = null;
        }

        if (waitDialog != null && waitDialog.isShowing()) {
            waitDialog.dismiss();
            waitDialog = null;
        }

        if (notFoundDialog != null && notFoundDialog.isShowing()) {
            notFoundDialog.dismiss();
            notFoundDialog = null;
        }

        if (backConfirmDialog != null && backConfirmDialog.isShowing()) {
            backConfirmDialog.dismiss();
            backConfirmDialog = null;
        }

        isDialogShown = false;
    }

    /**
     * Built once and cached. showItemMenu later looks items up by the numbers 1, 3, 4 and 5, which
     * match the second argument given here to the favourite, delete, list and search items;
     * changing those arguments would break its enabling and relabelling.
     */
    private OptionMenu createMainOptionMenu() {
        if (mainOptionMenu == null) {
            OptionMenu menu = new OptionMenu(this,
                    LayoutIds.optionMenu,
                    LayoutIds.optionMenuRow,
                    LayoutIds.optionMenuItem,
                    LayoutIds.optionMenuFrame,
                    DrawableIds.optionMenuBackground,
                    DrawableIds.optionMenuItemBackground,
                    StyleIds.optionMenuText,
                    DrawableIds.optionMenuDivider,
                    DrawableIds.optionMenuSelector);
            menu.setVolumeStream(Integer.MIN_VALUE);
            OptionMenuItem markItem = menu.createItem(getResources().getString(ResourceIds.menuMark),
                    DrawableIds.iconMark);
            OptionMenuItem favoriteItem = menu.createItem(getResources().getString(ResourceIds.menuAddFavorite),
                    DrawableIds.iconFavorite);
            OptionMenuItem copyItem = menu.createItem(getResources().getString(ResourceIds.menuCopy),
                    DrawableIds.iconCopy);
            OptionMenuItem deleteItem = menu.createItem(getResources().getString(ResourceIds.menuDelete),
                    DrawableIds.iconDelete);
            OptionMenuItem listItem = menu.createItem(getResources().getString(ResourceIds.menuList),
                    DrawableIds.iconList);
            OptionMenuItem searchItem = menu.createItem(getResources().getString(ResourceIds.menuSearch),
                    DrawableIds.iconSearch);
            menu.addItem(markItem, 0, 0, 0);
            menu.addItem(searchItem, 0, 5, 1);
            menu.addItem(favoriteItem, 0, 1, 2);
            menu.addItem(copyItem, 0, 2, 3);
            menu.addItem(listItem, 0, 4, 4);
            menu.addItem(deleteItem, 1, 3, 0);
            menu.setPreferredSheet(0);
            mainOptionMenu = menu;
        }

        return mainOptionMenu;
    }

    /**
     * Cached menu with a single delete item. The volume stream call is skipped in marker-list
     * mode.
     */
    private OptionMenu createListOptionMenu() {
        if (listOptionMenu == null) {
            OptionMenu menu = new OptionMenu(this,
                    LayoutIds.optionMenu,
                    LayoutIds.optionMenuRow,
                    LayoutIds.optionMenuItem,
                    LayoutIds.optionMenuFrame,
                    DrawableIds.optionMenuBackground,
                    DrawableIds.optionMenuItemBackground,
                    StyleIds.optionMenuText,
                    DrawableIds.optionMenuDivider,
                    DrawableIds.optionMenuSelector);
            if (!VALUE_MARKER_LIST.equals(mode)) {
                menu.setVolumeStream(Integer.MIN_VALUE);
            }

            OptionMenuItem deleteItem = menu.createItem(getResources().getString(ResourceIds.menuDelete),
                    DrawableIds.iconDelete);
            menu.addItem(deleteItem, 0, 3, 0);
            menu.setPreferredSheet(0);
            listOptionMenu = menu;
        }

        return listOptionMenu;
    }

    /**
     * Deletes expired contents and, when any were removed, rebuilds the current tab in place. A
     * full database shows the database error dialog and any other failure the generic one; both
     * leave removedCount at 0, so nothing is refreshed after a failure.
     */
    final void loadTabData() {
        int removedCount;
        try {
            removedCount = ContentManager.removeExpiredContents(this);
        } catch (SQLiteFullException e) {
            showDbErrorDialog();
            LogUtil.error(TAG, e);
            removedCount = 0;
        } catch (Exception e) {
            showErrorDialog();
            LogUtil.error(TAG, e);
            removedCount = 0;
        }

        // Only tabs 0 to 2 are flagged here, so tabs 3 and 4 keep their cached data until
        // something else flags them.
        if (removedCount != 0) {
            tabReloadFlags[0] = true;
            tabReloadFlags[1] = true;
            tabReloadFlags[2] = true;
            AbsTabState tabState = tabManager.getTabState(tabManager.getCurrentTabId());
            // Layout 2 reruns the default search for the tab's search id and shows the result list
            // from row 0.
            if (tabState.layoutId == 2) {
                tabState.position = NO_POSITION;
                BookshelfAdapter adapter = getListAdapter();
                tabState.setListView(getBookshelfListView(new LayoutInflater[0]));
                tabState.setAdapter(adapter);

                try {
                    tabState.queryBookSearchDefault(this, tabState.searchId);
                } catch (SQLiteFullException e) {
                    LogUtil.error(TAG, e);
                    showDbErrorDialog();
                } catch (Exception e) {
                    LogUtil.error(TAG, e);
                }

                tabState.showBookList(0);
                showScrollbar();
            } else if (tabState.layoutId == 0) {
                loadTabContents(this, true);
                if (tabState.layer == 2) {
                    int count;
                    if (tabManager.getCurrentTabId() == 0) {
                        TitleTabState titleState = (TitleTabState) tabState;
                        count = titleState.seriesItems != null ? titleState.seriesItems.length : NO_POSITION;
                    } else if (tabManager.getCurrentTabId() == 1) {
                        AuthorTabState authorState = (AuthorTabState) tabState;
                        count = authorState.authorBooks != null ? authorState.authorBooks.length : NO_POSITION;
                    } else {
                        count = NO_POSITION;
                    }

                    // An emptied nested list pops back to the previous state through
                    // restoreFromBundle. A null array yields NO_POSITION rather than 0, so it
                    // takes the refresh path instead.
                    if (count == 0) {
                        restoreFromBundle(null);
                    } else {
                        tabState.position = NO_POSITION;
                        // pendingMode 3 makes applyTabRefresh flip the visible rows over the
                        // reloaded data, after the saved position is dropped.
                        pendingMode = 3;
                        applyTabRefresh(true);
                    }
                } else {
                    tabState.position = NO_POSITION;
                    pendingMode = 3;
                    applyTabRefresh(true);
                }
            }
        }
    }

    /**
     * The visible display frame excludes the status bar, so its top is taken as the status bar
     * height. contentArea's height becomes the visible height minus the header's top margin,
     * height and bottom margin.
     */
    final void measureScreen() {
        Rect bounds = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(bounds);
        statusBarHeight = bounds.top;
        screenWidth = bounds.width();
        screenHeight = bounds.height();
        LogUtil.debug(TAG, "ScreenSize: width=" + screenWidth + ", height=" + screenHeight);
        LogUtil.debug(TAG, "StatusBarHeight: " + statusBarHeight);
        // The header must carry an explicit pixel height; a match or wrap value would enter the
        // sum as a negative number. Example: a visible height of 800 with header margins 0 and 4
        // and a height of 60 gives a content height of 736.
        ViewGroup.MarginLayoutParams headerParams = (ViewGroup.MarginLayoutParams) headerLayout.getLayoutParams();
        int headerTotalHeight = headerParams.topMargin + headerParams.height + headerParams.bottomMargin;
        ((ViewGroup.MarginLayoutParams) contentArea.getLayoutParams()).height = screenHeight - headerTotalHeight;
        contentHeight = contentArea.getLayoutParams().height;
    }

    /**
     * Clears the pressed look of the return button, the search button and the search box; onKeyUp
     * and startSearchFor call it first.
     */
    private void resetButtonPressState() {
        commonButton.returnButton.setPressed(false);
        if (searchButton != null) {
            searchButton.setPressed(false);
        }

        if (searchEditText != null) {
            searchEditText.setPressed(false);
        }
    }

    /**
     * Order matters. initViews fills the bottom bar and wires the search box. measureScreen must
     * run before getTabView and the list adapter, which read screenWidth and contentHeight.
     * registerViewIds needs the common button already inflated into the header.
     */
    private void addViews() {
        LayoutInflater inflater = (LayoutInflater) getSystemService("layout_inflater");
        ViewGroup.LayoutParams matchParams = new ViewGroup.LayoutParams(-1, -1);
        initViews();
        measureScreen();
        headerLayout.addView(getButton(new LayoutInflater[]{inflater}));
        topBar.addView(getTabView(new LayoutInflater[]{inflater}), matchParams);
        registerViewIds();
        footerLayout.addView(getTabBarLayout(new LayoutInflater[]{inflater}), matchParams);
        LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(-1, -1);
        contentArea.addView(getBookshelfListView(new LayoutInflater[]{inflater}), linearParams);
    }

    /**
     * The search box starts empty and unfocusable. It becomes focusable only through
     * showSoftKeyboard or setAllButtonEnabled(true), so touches elsewhere cannot raise the
     * keyboard before loading finishes.
     */
    private void initViews() {
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(-1, -1);
        LayoutInflater inflater = (LayoutInflater) getSystemService("layout_inflater");
        bottomBar.addView(getButtonLayout(new LayoutInflater[]{inflater}), params);
        inputMethodManager = (InputMethodManager) getSystemService("input_method");
        interceptLayout.setHandler(uiHandler);
        scrollView.setHandler(uiHandler);
        bottomBar.setOnTouchListener(new MarkerListConsumeTouchListener(this));
        searchButton = (ImageButton) findViewById(ViewIds.searchButton);
        searchEditText = (EditText) findViewById(ViewIds.searchText);
        searchEditText.setText("");
        searchEditText.setFocusable(false);
        searchButton.setFocusable(false);
        searchButton.setOnClickListener(new ViewClickListener(this));
        searchEditText.setOnCreateContextMenuListener(new ContextMenuListener(this));
        searchEditText.setOnTouchListener(new ListTouchListener(this));
        searchEditText.setOnClickListener(new CloseClickListener(this));
        searchEditText.setOnKeyListener(new EnterKeyListener(this));
        searchEditText.setOnFocusChangeListener(new SearchFocusChangeListener(this));
    }

    /**
     * Enables the buttons and focuses the search box. Configuration.HARDKEYBOARDHIDDEN_NO is 1, so
     * the soft keyboard is requested only when no hardware keyboard is exposed, and in that case
     * the list is first frozen into a bitmap by showSnapshotList.
     */
    final void showSoftKeyboard() {
        setAllButtonEnabled(true);
        if (searchEditText != null) {
            searchEditText.setFocusableInTouchMode(true);
            searchEditText.requestFocus();
        }

        if (getResources().getConfiguration().hardKeyboardHidden != 1) {
            LogUtil.debug(TAG, "showSoftKeyBoard");
            showSnapshotList();
            inputMethodManager.showSoftInput(searchEditText, 0);
        }
    }

    /**
     * Recycles the captured bitmaps but keeps the field references, so the next capture replaces
     * them; each capture path calls this before storing a new copy.
     */
    final void recycleBitmaps() {
        LogUtil.trace(TAG, "recycle Bitmap");
        if (backgroundBitmap != null) {
            backgroundBitmap.recycle();
        }

        if (snapshotBitmap != null) {
            snapshotBitmap.recycle();
        }
    }

    /**
     * Replaces the live list with a picture of itself. Nothing happens when viewMode is already
     * non-zero. While the adapter is busy or the activity is exiting, it only resets to the normal
     * list.
     */
    final void showSnapshotList() {
        LogUtil.debug(TAG, "showFakeList");
        recycleBitmaps();
        if (viewMode != MODE_SEARCH && viewMode != MODE_FAKE_LIST) {
            if (isBusy()) {
                resetToList();
            } else {
                setListScrollBarEnabled(false);
                viewMode = MODE_FAKE_LIST;
                searchButton.setEnabled(false);
                // The drawing cache is copied before it is recycled and destroyed. The copy is
                // tiled as the scroll view's background, and contentArea is made INVISIBLE (4),
                // which keeps its space in the layout. resetToList undoes both.
                scrollView.setDrawingCacheEnabled(true);
                scrollView.buildDrawingCache();

                try {
                    Bitmap cached = scrollView.getDrawingCache();
                    backgroundBitmap = Bitmap.createBitmap(cached);
                    cached.recycle();
                    scrollView.destroyDrawingCache();
                    scrollView.setDrawingCacheEnabled(false);
                    BitmapDrawable drawable = new BitmapDrawable(backgroundBitmap);
                    drawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                    scrollView.setBackgroundDrawable(drawable);
                    contentArea.setVisibility(4);
                } catch (Exception e) {
                    LogUtil.error(TAG, e);
                }
            }
        }
    }

    /**
     * Hands two groups of view ids to the intercept layout: the page containers, and the header
     * with the common button and its return button. All these views must already be bound and
     * inflated.
     */
    private void registerViewIds() {
        List ids = new ArrayList();
        ids.add(Integer.valueOf(rootFrame.getId()));
        ids.add(Integer.valueOf(pageLayout.getId()));
        ids.add(Integer.valueOf(scrollView.getId()));
        ids.add(Integer.valueOf(tabContainer.getId()));
        ids.add(Integer.valueOf(bottomBar.getId()));
        interceptLayout.addTouchArea(ids);
        ids = new ArrayList();
        ids.add(Integer.valueOf(headerLayout.getId()));
        ids.add(Integer.valueOf(commonButton.getId()));
        ids.add(Integer.valueOf(commonButton.returnButton.getId()));
        interceptLayout.addTouchArea(ids);
    }

    /**
     * Lazily inflated into listContainer with a transparent cache hint, divider and background. It
     * is the list that showScrollbar and setListScrollBarEnabled use when the current tab's layout
     * id is 1, and the one showBookDetailView fills.
     */
    final BookshelfListView getSideList() {
        LayoutInflater inflater = (LayoutInflater) getSystemService("layout_inflater");
        if (sideList == null) {
            sideList = (BookshelfListView) inflater.inflate(LayoutIds.bookshelfList, null);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(-1, -1);
            listContainer.addView(sideList, params);
            sideList.setCacheColorHint(0);
            ColorDrawable divider = new ColorDrawable(0);
            sideList.setDivider(divider);
            sideList.setFocusable(false);
            sideList.setBackgroundColor(0);
        }

        return sideList;
    }

    /**
     * Created once and shared by all tabs. maxDisplayCount is the number of whole rows that fit: a
     * contentHeight of 736 and a row height of 92 give 8. measureScreen must run first, or
     * contentHeight is still 0. Without a list view the size fields keep their defaults.
     */
    final BookshelfAdapter getListAdapter() {
        if (listAdapter == null) {
            LayoutInflater inflater = (LayoutInflater) getSystemService("layout_inflater");
            BookshelfAdapter adapter = new BookshelfAdapter(this, inflater, adapterHandler);
            BookshelfListView listView = getBookshelfListView(new LayoutInflater[]{inflater});
            if (listView != null) {
                adapter.itemHeight = listView.itemHeight;
                adapter.viewWidth = screenWidth;
                adapter.maxDisplayCount = contentHeight / adapter.itemHeight;
            }

            adapter.markerList = this;
            listAdapter = adapter;
        }

        return listAdapter;
    }

    /**
     * Paints pageLayout's background, captures it, and shows the copy in snapshotImage. The page
     * animations then move the picture while the real page changes underneath. The previous
     * bitmaps are recycled only after the new cache has been taken.
     */
    private void captureHeaderSnapshot() {
        pageLayout.setBackgroundColor(-3355444);
        pageLayout.setDrawingCacheEnabled(true);
        pageLayout.buildDrawingCache();

        try {
            Bitmap cached = pageLayout.getDrawingCache();
            recycleBitmaps();
            snapshotBitmap = Bitmap.createBitmap(cached);
            cached.recycle();
            snapshotImage.setVisibility(0);
            snapshotImage.setImageBitmap(snapshotBitmap);
        } catch (Exception e) {
            LogUtil.error(TAG, e);
        }
    }

    /**
     * Asks the adapter to reload the image of each visible row after favourite flags change. It
     * stops at the first child without a holder or holder tag, so rows after such a child are not
     * refreshed.
     */
    private void collectHolders() {
        BookshelfAdapter adapter = getListAdapter();
        BookshelfListView listView = getBookshelfListView(new LayoutInflater[0]);

        for (int i = 0; i < listView.getChildCount(); ++i) {
            ShelfItemHolder holder = (ShelfItemHolder) listView.getChildAt(i).getTag();
            if (holder == null || holder.tag == null) {
                break;
            }

            adapter.loadItemImage(holder);
        }
    }

    /**
     * Reports searchActive; while it is true, back, menu, direction keys and trackball input are
     * ignored.
     */
    final boolean isReturningFromViewer() {
        return searchActive;
    }

    /**
     * Reports the adapter's scrollable flag, which the key and trackball gates treat as busy.
     */
    final boolean isAdapterBusy() {
        BookshelfAdapter adapter = getListAdapter();
        return adapter.scrollable;
    }

    /**
     * True while the adapter is loading, reloading, animating or holding a pending refresh, or
     * while the activity is exiting. Most input handlers return early while it holds.
     */
    final boolean isBusy() {
        BookshelfAdapter adapter = getListAdapter();
        return adapter.dataPending || adapter.reloading || adapter.animating || isExiting || adapter.pendingRefresh;
    }

    /**
     * Reloads the current tab after periodic data changed, from the top (position NO_POSITION).
     * Layout 0 requeries and scrolls; layout 2 reruns the default search; layout 3 reopens the
     * content; layout 1 rebuilds the detail view. The soft keyboard is closed first.
     */
    void reloadData() {
        inputMethodManager.hideSoftInputFromWindow(searchEditText.getApplicationWindowToken(), 0);
        BookshelfAdapter adapter = getListAdapter();
        BookshelfListView listView = getBookshelfListView(new LayoutInflater[0]);
        int tabId = tabManager.getCurrentTabId();
        AbsTabState tabState = tabManager.getTabState(tabId);
        tabState.setListView(listView);
        tabState.setAdapter(adapter);
        tabState.position = NO_POSITION;
        if (tabState.layoutId == 0) {
            loadTabContents(this, true);
            applyScrollPosition();
        } else if (tabState.layoutId == 2) {
            try {
                tabState.queryBookSearchDefault(this, tabState.searchId);
            } catch (SQLiteFullException e) {
                showDbErrorDialog();
                LogUtil.error(TAG, e);
            } catch (Exception e) {
                LogUtil.error(TAG, e);
            }

            tabState.showBookList(1);
        } else if (tabState.layoutId == 3) {
            openContent(tabState.dataCondition, true);
        } else if (tabState.layoutId == 1) {
            showBookDetailView(this, tabState.dataCondition);
        }
    }

    /**
     * Only layer 1 hands arrays to the adapter here: the title tab passes its title items and tab
     * 2 its marker items. Other tabs and layers rely on their state objects to fill the adapter.
     */
    final void refreshTabItems() {
        AbsTabState tabState = tabManager.getTabState(tabManager.getCurrentTabId());
        if (tabState.layer == 1) {
            BookshelfAdapter adapter = getListAdapter();
            if (tabManager.getCurrentTabId() == 0) {
                adapter.setItems(((TitleTabState) tabState).titleItems);
            } else if (tabManager.getCurrentTabId() == 2) {
                adapter.setItems(((MarkerTabState) tabState).markerItems);
            }
        }
    }

    /**
     * With a saved position, the row is found again by the tab's extraCondition and
     * extraConditionValue. Since a not-found row also yields 1, topOffset is zeroed in that case
     * so row 1 is not shown shifted.
     */
    final void applyScrollPosition() {
        int tabId = tabManager.getCurrentTabId();
        AbsTabState tabState = tabManager.getTabState(tabId);
        int position;
        if (tabState.position != NO_POSITION) {
            position = findItemIndex(tabState.extraCondition, tabState.extraConditionValue);
            if (position == 1) {
                tabState.topOffset = 0;
            }
        } else {
            position = 1;
        }

        tabState.restoreListPosition(tabState.layer, position);
    }

    /**
     * False with no selected row. BookshelfItem rows count unless their content type is 5;
     * ContentEntry rows always count; other tags do not. The selected row's tag must be a
     * ShelfItemHolder.
     */
    private boolean hasSelectedItem() {
        boolean result;
        if (selectedView == null) {
            result = false;
        } else {
            Object tag = ((ShelfItemHolder) selectedView.getTag()).tag;
            if (tag instanceof BookshelfItem) {
                result = ((BookshelfItem) tag).book.getContentType() != 5;
            } else {
                result = tag instanceof ContentEntry;
            }
        }

        return result;
    }

    private boolean isLandscapeLayout() {
        boolean result = true;
        BookViewSetting setting = new BookViewSetting(this);
        // Column count 2 or 3 gives true. Count 0 gives true only when the configuration
        // orientation is ORIENTATION_LANDSCAPE (2); otherwise it falls through to default, which
        // gives false. Any other count gives false.
        switch (setting.getColumnCount()) {
            case 0:
                if (2 == getResources().getConfiguration().orientation) {
                    break;
                }
            default:
                result = false;
                break;
            case 2:
            case 3:
                break;
        }

        return result;
    }

    /**
     * Binds the shared list view and adapter to the current tab, queries its data at its layer and
     * condition, and pushes layer-1 arrays to the adapter. Returns the queried count, or 0 when
     * the query throws; a full database also shows the dialog.
     */
    private int loadTabContents(Context context, boolean reload) {
        AbsTabState tabState = tabManager.getTabState(tabManager.getCurrentTabId());
        BookshelfAdapter adapter = getListAdapter();
        tabState.setListView(getBookshelfListView(new LayoutInflater[0]));
        tabState.setAdapter(adapter);
        int count = 0;
        try {
            count = tabState.queryCount(context, tabState.layer, tabState.dataCondition, reload);
            refreshTabItems();
        } catch (SQLiteFullException e) {
            showDbErrorDialog();
            LogUtil.error(TAG, e);
        } catch (Exception e) {
            LogUtil.error(TAG, e);
        }

        return count;
    }

    // Returns the 1-based list position of the item, or 1 when it is not found.
    int findItemIndex(String contentId, String markerId) {
        // index stays 0 when no row matches, so a miss and a match at the first row both return 1.
        // Callers such as applyScrollPosition and applyBundle therefore zero topOffset whenever
        // the result is 1.
        int index = 0;
        if (contentId == null) {
            contentId = "";
        }

        if (markerId == null) {
            markerId = "";
        }

        int result;
        // With both ids empty, no array is searched and the first row is returned.
        if (contentId.equals("") && markerId.equals("")) {
            result = 1;
        } else {
            AbsTabState tabState = tabManager.getTabState(tabManager.getCurrentTabId());
            // Layout 0 searches the array that the current tab shows at its layer. Layer 1 uses
            // the tab's top-level array; deeper layers use the series, author book or book array
            // of tabs 0, 1 and 4.
            if (tabState.layoutId == 0) {
                if (tabState.layer == 1) {
                    if (tabManager.getCurrentTabId() == 0) {
                        int seriesFlag = tabState.seriesFlag;
                        BookshelfItem[] titleData = ((TitleTabState) tabState).titleItems;
                        if (titleData != null) {
                            int length = titleData.length;
                            // The same content id can appear both as a series row (type 5) and as
                            // a book row. seriesFlag 1 matches only the series row, and any other
                            // value matches only book rows.
                            if (seriesFlag == 1) {
                                int i = 0;
                                while (true) {
                                    // Reaching the end without a match resets i to 0, giving the
                                    // same result as a match at the first row.
                                    if (i >= length) {
                                        i = 0;
                                        break;
                                    }
                                    ContentInfo2 info = titleData[i].book;
                                    if (contentId.equals(info.getContentId()) && info.getContentType() == 5) {
                                        break;
                                    }
                                    i++;
                                }
                                index = i;
                            } else {
                                for (int i = 0; i < length; i++) {
                                    ContentInfo2 info = titleData[i].book;
                                    if (contentId.equals(info.getContentId()) && info.getContentType() != 5) {
                                        index = i;
                                        break;
                                    }
                                }
                            }
                        }
                    } else if (tabManager.getCurrentTabId() == 1) {
                        // The author list matches on the Content id itself rather than on a book's
                        // content id.
                        Content[] authorData = ((AuthorTabState) tabState).authors;
                        if (authorData != null) {
                            int length = authorData.length;
                            for (int i = 0; i < length; i++) {
                                if (contentId.equals(authorData[i].getId())) {
                                    index = i;
                                    break;
                                }
                            }
                        }
                    } else if (tabManager.getCurrentTabId() == 2) {
                        BookshelfItem[] data = ((MarkerTabState) tabState).markerItems;
                        if (data != null) {
                            int length = data.length;
                            for (int i = 0; i < length; i++) {
                                if (contentId.equals(data[i].book.getContentId())) {
                                    index = i;
                                    break;
                                }
                            }
                        }
                    } else if (tabManager.getCurrentTabId() == 3) {
                        BookshelfItem[] data = ((MyclipTabState) tabState).items;
                        if (data != null) {
                            int length = data.length;
                            for (int i = 0; i < length; i++) {
                                if (contentId.equals(data[i].book.getContentId())) {
                                    index = i;
                                    break;
                                }
                            }
                        }
                    } else if (tabManager.getCurrentTabId() == 4) {
                        // Tab 4's layer-1 list holds KeyValuePair objects and matches on their
                        // key.
                        ArrayList entries = ((OtherTabState) tabState).listItems;
                        if (entries != null) {
                            int size = entries.size();
                            for (int i = 0; i < size; i++) {
                                if (contentId.equals(((KeyValuePair) entries.get(i)).key)) {
                                    index = i;
                                    break;
                                }
                            }
                        }
                    }
                } else if (tabManager.getCurrentTabId() == 0) {
                    BookshelfItem[] data = ((TitleTabState) tabState).seriesItems;
                    if (data != null) {
                        int length = data.length;
                        for (int i = 0; i < length; i++) {
                            if (contentId.equals(data[i].book.getContentId())) {
                                index = i;
                                break;
                            }
                        }
                    }
                } else if (tabManager.getCurrentTabId() == 1) {
                    BookshelfItem[] data = ((AuthorTabState) tabState).authorBooks;
                    if (data != null) {
                        int length = data.length;
                        for (int i = 0; i < length; i++) {
                            if (contentId.equals(data[i].book.getContentId())) {
                                index = i;
                                break;
                            }
                        }
                    }
                } else if (tabManager.getCurrentTabId() == 4) {
                    BookshelfItem[] data = ((OtherTabState) tabState).bookItems;
                    if (data != null) {
                        int length = data.length;
                        for (int i = 0; i < length; i++) {
                            if (contentId.equals(data[i].book.getContentId())) {
                                index = i;
                                break;
                            }
                        }
                    }
                }
            } else if (tabState.layoutId == 2) {
                // Layout 2 needs both the content id and the volume id to match markerId, with a
                // null volume id read as "". Example: markerId "" matches only rows whose volume
                // id is null or empty.
                BookshelfItem[] entries = tabState.searchResults;
                if (entries != null) {
                    int length = entries.length;
                    for (int i = 0; i < length; i++) {
                        ContentInfo2 info = entries[i].book;
                        String volumeId = info.getVolumeId();
                        if (volumeId == null) {
                            volumeId = "";
                        }

                        if (contentId.equals(info.getContentId()) && markerId.equals(volumeId)) {
                            index = i;
                            break;
                        }
                    }
                }
            } else if (tabState.layoutId == 3) {
                // Layout 3 matches the marker id only; the content id plays no part beyond the
                // empty check.
                ContentEntry[] entries = tabState.markerResults;
                if (entries != null) {
                    int length = entries.length;
                    for (int i = 0; i < length; i++) {
                        if (markerId.equals(entries[i].getMarkerId())) {
                            index = i;
                            break;
                        }
                    }
                }
            }

            // Converts the 0-based index to the 1-based row the tab states expect: a match at
            // array index 4 gives 5.
            result = index + 1;
        }

        return result;
    }

    /**
     * Static forwarders give the package's listener and handler classes access to members of an
     * explicit activity instance. Several forward under a different name, and the target is what
     * runs.
     */
    static int findItemIndex(MarkerListApp app, String contentId, String markerId) {
        return app.findItemIndex(contentId, markerId);
    }

    static String getItemIdAt(MarkerListApp app, int position) {
        return app.getItemIdAt(position);
    }

    /**
     * Created on the first call, which must pass an inflater, as addViews does; later calls pass
     * an empty array and get the cached button. A first call with no inflater would index an empty
     * array, which is not caught here.
     */
    CommonButton getButton(LayoutInflater... inflaters) {
        if (commonButton == null) {
            try {
                CommonButton button = (CommonButton) inflaters[0].inflate(LayoutIds.commonButton, null);
                button.setFocusable(false);
                button.setOnReturnClickListener(returnListener);
                commonButton = button;
            } catch (InflateException e) {
                LogUtil.error(TAG, e);
            }
        }

        return commonButton;
    }

    static BookshelfListView getBookshelfListView(MarkerListApp app, LayoutInflater[] inflaters) {
        return app.getBookshelfListView(inflaters);
    }

    /**
     * pendingMode 2 selects the row-flip transition. During the initial load only the title is set
     * and the load task runs. Otherwise the back stack is cleared and the tab is reset to layout 0
     * at layer 1, keeping a non-blank search text.
     */
    private void switchTab(int tabId) {
        pendingMode = 2;
        tabManager.setCurrentTabId(tabId);
        selectedView = null;
        AbsTabState tabState = tabManager.getTabState(tabManager.getCurrentTabId());
        if (isInitialLoad) {
            setTitleText(tabState.titleBarText);
            refreshData(true);
        } else {
            // The tab's reload flag is read before the reset, and cleared after the refresh.
            boolean reload = tabReloadFlags[tabManager.getCurrentTabId()];
            getButton(new LayoutInflater[0]).getStack().clear();
            String text = searchEditText.getText().toString();
            String searchText = text == null || "".equals(text.trim()) ? "" : text;
            // seriesFlag is 1 only for tab 0, whose rows may be series rows.
            int seriesFlag = tabId == 0 ? 1 : 0;
            tabState.setState(0, 1, NO_POSITION, 0, getString(ResourceIds.titleBookList), "", "", searchText, "", "",
                    seriesFlag);
            setTitleText(getString(ResourceIds.titleBookList));
            refreshData(reload);
        }

        tabReloadFlags[tabManager.getCurrentTabId()] = false;
    }

    /**
     * Shows the containers of a layout type and resizes contentArea relative to the previous type.
     * Visibility values are VISIBLE 0, INVISIBLE 4 and GONE 8. Transitions not covered below keep
     * the current height.
     */
    void applyLayoutMode(int layoutType, int previousType) {
        switch (layoutType) {
            case 0:
                // Coming from type 2, the top bar comes back, so its top margin, height and bottom
                // margin are taken off. Example: content 736 and a top bar of 0 + 48 + 0 gives
                // 688.
                if (previousType == 2) {
                    ViewGroup.MarginLayoutParams topParams = (ViewGroup.MarginLayoutParams) topBar.getLayoutParams();
                    ViewGroup.LayoutParams contentParams = contentArea.getLayoutParams();
                    int height = contentParams.height;
                    int topHeight = topParams.topMargin + topParams.height;
                    contentParams.height = height - (topParams.bottomMargin + topHeight);
                    contentArea.setLayoutParams(contentParams);
                } else if (previousType == 3) {
                    ViewGroup.MarginLayoutParams topParams = (ViewGroup.MarginLayoutParams) topBar.getLayoutParams();
                    ViewGroup.MarginLayoutParams bottomParams =
                            (ViewGroup.MarginLayoutParams) bottomBar.getLayoutParams();
                    ViewGroup.MarginLayoutParams footerParams =
                            (ViewGroup.MarginLayoutParams) footerLayout.getLayoutParams();
                    ViewGroup.LayoutParams contentParams = contentArea.getLayoutParams();
                    int height = contentParams.height;
                    int footerHeight = footerParams.topMargin + footerParams.height;
                    int withFooter = footerParams.bottomMargin + footerHeight + height;
                    int bottomHeight = bottomParams.topMargin + bottomParams.height;
                    int withoutBottom = withFooter - (bottomParams.bottomMargin + bottomHeight);
                    int topHeight = topParams.topMargin + topParams.height;
                    contentParams.height = withoutBottom - (topParams.bottomMargin + topHeight);
                    contentArea.setLayoutParams(contentParams);
                }

                topBar.setVisibility(0);
                listContainer.setVisibility(8);
                footerLayout.setVisibility(8);
                contentArea.setVisibility(0);
                setContainerVisibility(0);
                break;
            // Type 1 shows only the side list; the top bar stays INVISIBLE so it keeps its space.
            case 1:
                topBar.setVisibility(4);
                listContainer.setVisibility(0);
                footerLayout.setVisibility(8);
                contentArea.setVisibility(8);
                setContainerVisibility(8);
                break;
            case 2:
                if (previousType == 0) {
                    ViewGroup.MarginLayoutParams topParams = (ViewGroup.MarginLayoutParams) topBar.getLayoutParams();
                    ViewGroup.LayoutParams contentParams = contentArea.getLayoutParams();
                    int height = contentParams.height;
                    int topHeight = topParams.topMargin + topParams.height;
                    // Type 2 hides the top bar, so coming from type 0 it grows the content by the
                    // top bar's full height, the inverse of the type 0 case above.
                    contentParams.height = topParams.bottomMargin + topHeight + height;
                    contentArea.setLayoutParams(contentParams);
                }

                contentArea.setVisibility(0);
                listContainer.setVisibility(8);
                footerLayout.setVisibility(8);
                topBar.setVisibility(8);
                setContainerVisibility(0);
                break;
            case 3:
                // Type 3 shows the footer. Coming from type 0 in a non-landscape column setting,
                // the height is recomputed from the screen: 800 minus a header of 64 minus a
                // footer of 0 + 120 + 0 gives 616.
                if (previousType == 0 && !isLandscapeLayout()) {
                    ViewGroup.MarginLayoutParams headerParams =
                            (ViewGroup.MarginLayoutParams) headerLayout.getLayoutParams();
                    int headerTotalHeight = headerParams.topMargin + headerParams.height + headerParams.bottomMargin;
                    ViewGroup.MarginLayoutParams footerParams =
                            (ViewGroup.MarginLayoutParams) footerLayout.getLayoutParams();
                    ViewGroup.LayoutParams contentParams = contentArea.getLayoutParams();
                    int available = screenHeight - headerTotalHeight;
                    int footerHeight = footerParams.topMargin + footerParams.height;
                    contentParams.height = available - (footerParams.bottomMargin + footerHeight);
                    contentArea.setLayoutParams(contentParams);
                }

                listContainer.setVisibility(8);
                footerLayout.setVisibility(0);
                contentArea.setVisibility(0);
                topBar.setVisibility(8);
                setContainerVisibility(8);
                break;
            default:
                break;
        }
    }

    /**
     * Flips one visible row from -30 to -90 degrees about its centre, with depth 310, and hands
     * the row, the list, the adapter and both counts to the end listener. A missing child at that
     * index is skipped.
     */
    private void animateItem(int childIndex, int duration, int childCount, int dataCount) {
        BookshelfListView listView = getBookshelfListView(new LayoutInflater[0]);
        BookshelfAdapter adapter = getListAdapter();
        if (listView.getChildAt(childIndex) != null) {
            View itemView = listView.getChildAt(childIndex);
            float centerX = itemView.getWidth() / 2.0F;
            float centerY = itemView.getHeight() / 2.0F;
            Flip3dAnimation animation =
                    new Flip3dAnimation(-30.0F, -90.0F, centerX, centerY, 310.0F, false);
            ((ViewGroup) itemView).setAnimationCacheEnabled(false);
            animation.setDuration(duration);
            animation.setInterpolator(new AccelerateInterpolator());
            animation.setFillAfter(false);
            itemView.startAnimation(animation);
            animation.setAnimationListener(new RowRotateAnimationListener(this,
                    childCount, childIndex, listView, dataCount, adapter,
                    itemView));
        }
    }

    /**
     * Inflates the detail layout and lets the current tab fill it for the volume id. The side list
     * gets a new header-mode adapter showing that layout, but only when both exist. An inflate
     * failure leaves contentLayout null, so the side list is untouched.
     */
    private void showBookDetailView(Context context, String volumeId) {
        LayoutInflater inflater = (LayoutInflater) getSystemService("layout_inflater");
        LinearLayout contentLayout = null;
        try {
            contentLayout = (LinearLayout) inflater.inflate(LayoutIds.bookDetail, null);
            int tabId = tabManager.getCurrentTabId();
            AbsTabState tabState = tabManager.getTabState(tabId);
            tabState.setContentLayout(contentLayout);
            tabState.showBookDetail(context, volumeId);
        } catch (InflateException e) {
            LogUtil.error(TAG, e);
        } catch (SQLiteFullException e) {
            LogUtil.error(TAG, e);
            showDbErrorDialog();
        } catch (Exception e) {
            LogUtil.error(TAG, e);
        }

        if (sideList != null && contentLayout != null) {
            BookshelfAdapter adapter = new BookshelfAdapter(this, inflater, adapterHandler);
            adapter.headerView = contentLayout;
            adapter.hasHeaderMode = true;
            sideList.setAdapter(adapter);
        }
    }

    /**
     * Queries the current tab's markers for the content id and shows them at a computed row. A
     * query failure is logged, and on a full database the dialog is shown, but the list is still
     * shown from whatever the tab holds.
     */
    private void loadTabItems(Context context, String contentId, boolean reload) {
        BookshelfAdapter adapter = getListAdapter();
        BookshelfListView listView = getBookshelfListView(new LayoutInflater[0]);
        int tabId = tabManager.getCurrentTabId();
        AbsTabState tabState = tabManager.getTabState(tabId);
        tabState.setListView(listView);
        tabState.setAdapter(adapter);

        try {
            tabState.queryMarkers(context, contentId, reload);
        } catch (SQLiteFullException e) {
            showDbErrorDialog();
            LogUtil.error(TAG, e);
        } catch (Exception e) {
            LogUtil.error(TAG, e);
        }

        int scrollPosition;
        // Consumed once: when coming back from the viewer, the row recorded by openFromEntry is
        // found again.
        if (restoreListPending) {
            restoreListPending = false;
            scrollPosition = findItemIndex(tabState.extraCondition, tabState.extraConditionValue);
            if (scrollPosition == 1) {
                tabState.topOffset = 0;
            }
        } else {
            scrollPosition = 1;
        }

        // After a rebuild the saved anchor wins. The offset is rounded down to whole rows: an
        // offset of 250 with rows of 100 gives 200.
        if (isMarkerMode && savedItemHeight > 0) {
            scrollPosition = savedPosition;
            tabState.topOffset = savedScrollOffset / savedItemHeight * savedItemHeight;
            ViewGroup.LayoutParams params = contentArea.getLayoutParams();
            // The offset is clamped so the anchor row stays fully above the bottom padding. With a
            // content height of 600, padding 20 and rows of 100, an offset over 480 becomes 480.
            if (params.height - listView.getPaddingBottom() - savedItemHeight + 1
                    < savedScrollOffset) {
                tabState.topOffset =
                        params.height - savedItemHeight - listView.getPaddingBottom();
            }

            if (scrollPosition == 1) {
                tabState.topOffset = 0;
            }
        }

        tabState.showMarkerList(scrollPosition);
        if (isMarkerMode) {
            setAllButtonEnabled(true);
        }
    }

    private void launchViewer(Intent intent) {
        restoreListPending = true;
        // The viewer runs in a new task. Unless started from the bookshelf, this activity
        // finishes, and the cached tab arrays, adapter data and bitmaps are released after the
        // start.
        if (!fromBookshelf) {
            finish();
        }

        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setClassName(getApplicationContext(), VIEWER_WRAPPER_CLASS_NAME);
        startActivity(intent);
        overridePendingTransition(AnimIds.viewerEnter, AnimIds.viewerExit);
        clearTabContents();
        getListAdapter().reset();
        BookshelfUtil.releaseBitmaps();
        recycleBitmaps();
    }

    /**
     * Handles going back and is ignored during the initial load or while busy. A null state pops
     * the common button's stack. In marker-list mode the popped bundle is not used: the keyboard
     * is closed and openMarkerList finishes this activity.
     */
    private void restoreFromBundle(Bundle state) {
        if (!isInitialLoad && !isBusy() && !isAdapterBusy() && !isReturningFromViewer()) {
            if (state == null) {
                Stack stack = commonButton.getStack();
                if (stack != null && !stack.isEmpty()) {
                    state = (Bundle) stack.pop();
                }
            }

            if (VALUE_MARKER_LIST.equals(mode)) {
                isExiting = true;
                String[][] markerParams =
                        (String[][]) Array.newInstance(String.class, 1, 2);
                markerParams[0][0] = EXTRA_MODE;
                markerParams[0][1] = VALUE_BACK;
                if (searchEditText != null) {
                    inputMethodManager.hideSoftInputFromWindow(searchEditText.getApplicationWindowToken(), 0);
                }

                openMarkerList();
            } else if (state != null && !state.isEmpty()) {
                inputMethodManager.hideSoftInputFromWindow(searchEditText.getApplicationWindowToken(), 0);
                applyBundle(state);
            } else {
                finishActivity();
            }
        }
    }

    /**
     * Blank queries do nothing. Otherwise the buttons are disabled and searchActive is set. In
     * MODE_SEARCH only the keyboard is closed and bitmaps recycled; in any other mode the search
     * starts.
     */
    private void submitSearch(View view) {
        String searchQuery = "";
        if (searchEditText != null) {
            searchQuery = searchEditText.getText().toString().trim();
        }

        if (searchQuery != null && searchQuery.length() > 0) {
            searchActive = true;
            setAllButtonEnabled(false);
            if (viewMode == MODE_SEARCH) {
                keyHandled = true;
                inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                recycleBitmaps();
            } else {
                searchFor(searchQuery);
            }
        }
    }

    /**
     * Marks the activity as exiting for any entry and detaches the size listener. Only a
     * ContentEntry in marker-list mode opens the viewer; extraCondition and extraConditionValue
     * record the content and marker, so loadTabItems can scroll back to the entry on return.
     */
    void openFromEntry(Object entry) {
        if (interceptLayout != null) {
            interceptLayout.setOnViewSizeChangedListener(null);
        }

        isExiting = true;
        AbsTabState tabState = tabManager.getTabState(tabManager.getCurrentTabId());
        tabState.seriesFlag = 0;
        if (entry instanceof ContentEntry && VALUE_MARKER_LIST.equals(mode)) {
            String markerId = tabState.extraConditionValue = ((ContentEntry) entry).getMarkerId();
            tabState.extraCondition = this.contentId;
            Intent openIntent = new Intent("android.intent.action.MAIN");
            openIntent.putExtra(EXTRA_CONTENT_ID, this.contentId);
            openIntent.putExtra(EXTRA_MARKER_ID, markerId);
            openIntent.putExtra(EXTRA_MODE, VALUE_BACK);
            launchViewer(openIntent);
        }
    }

    /**
     * Binds the list to the current tab, drops any frozen list picture unless the tab is in layout
     * 2, and starts a load with the query. After the initial load that load is a
     * SearchResultLoadTask carrying the query.
     */
    private void searchFor(String query) {
        AbsTabState tabState = tabManager.getTabState(tabManager.getCurrentTabId());
        BookshelfAdapter adapter = getListAdapter();
        tabState.setListView(getBookshelfListView(new LayoutInflater[0]));
        tabState.setAdapter(adapter);
        if (tabState.layoutId != 2) {
            resetToList();
        }

        loadContents(new String[]{query});
    }

    /**
     * Runs after a successful delete and removes the deleted item from the adapter array in place
     * of a requery. Every tab is flagged for reload. A null array leaves everything unchanged.
     */
    private void removeEntry(String contentId, int position, int start, int end, int type, int index) {
        BookshelfAdapter adapter = getListAdapter();
        Object[] items = adapter.items;
        if (items != null) {
            AbsTabState tabState = tabManager.getTabState(tabManager.getCurrentTabId());
            tabReloadFlags[0] = true;
            tabReloadFlags[1] = true;
            tabReloadFlags[2] = true;
            tabReloadFlags[3] = true;
            tabReloadFlags[4] = true;
            if (3 == tabState.layer) {
                // Remove the consecutive run of items sharing the content id
                int lastMatch = 0;
                int matchCount = 0;
                int length = items.length;
                for (int i = 0; i < length; i++) {
                    if (contentId.equals(((BookshelfItem) items[i]).book.getContentId())) {
                        matchCount++;
                        lastMatch = i;
                    }
                }

                // Example: items [a, b, b, c] and id b give 2 matches, last match 2 and first
                // match 1, so [a] and [c] are copied into [a, c]. The matches must be adjacent for
                // this to hold.
                int firstMatch = lastMatch - matchCount + 1;
                BookshelfItem[] remaining = new BookshelfItem[items.length - matchCount];
                System.arraycopy(items, 0, remaining, 0, firstMatch);
                System.arraycopy(items, firstMatch + matchCount, remaining, firstMatch,
                        items.length - matchCount - firstMatch);
                adapter.setItems(remaining);
                adapter.refresh();
                showScrollbar();
            } else {
                if (tabState.layoutId == 3 || VALUE_MARKER_LIST.equals(mode)) {
                    // Marker list: remove the entry matching type and location
                    boolean found = false;
                    int length = items.length;
                    int i = 0;
                    ContentEntry[] remaining;
                    while (true) {
                        if (i >= length) {
                            remaining = null;
                            break;
                        }

                        ContentEntry entry = (ContentEntry) items[i];
                        // Type 1 entries match on section page and line, and other types match on
                        // section start. Only the first matching entry is removed.
                        if (type == entry.getType()) {
                            if (1 != type) {
                                if (index == entry.getSectionStart()) {
                                    found = true;
                                }
                            } else if (start == entry.getSectionPage() && end == entry.getSectionLine()) {
                                found = true;
                            }
                        }

                        // The loop ends only at the first match or at the end. With no match the
                        // array stays null, so the adapter is left with no items.
                        if (!found) {
                            i++;
                            continue;
                        }

                        remaining = new ContentEntry[items.length - 1];
                        System.arraycopy(items, 0, remaining, 0, i);
                        System.arraycopy(items, i + 1, remaining, i, items.length - i - 1);
                        pendingBooks = remaining;
                        break;
                    }

                    // The row at position is animated away before the new array is set. Returning
                    // here keeps the marker list out of the book-removal path below.
                    setPendingPosition(position);
                    adapter.setItems(remaining);
                    adapter.refresh();
                    return;
                }

                BookshelfItem[] remaining = null;
                // For book rows the cached bitmap is evicted first.
                adapter.evictBitmap(contentId);
                if (items != null) {
                    int length = items.length;
                    // Each match copies from the original array, so with duplicate ids only the
                    // last match ends up removed; without a match the adapter gets null.
                    for (int i = 0; i < length; i++) {
                        if (contentId.equals(((BookshelfItem) items[i]).book.getContentId())) {
                            remaining = new BookshelfItem[items.length - 1];
                            System.arraycopy(items, 0, remaining, 0, i);
                            System.arraycopy(items, i + 1, remaining, i, items.length - i - 1);
                            adapter.setItems(remaining);
                        }
                    }
                }

                setPendingPosition(position);
                adapter.setItems(remaining);
                // An emptied layer-2 list pops back to the previous state instead of refreshing.
                if (adapter.items.length == 0 && tabState.layer == 2) {
                    restoreFromBundle(null);
                } else {
                    adapter.refresh();
                }
            }
        }
    }

    /**
     * Guarded by isDialogShown. The selected row keeps its highlight while the dialog is up, and
     * in marker-list mode the dialog's volume keys control STREAM_MUSIC (3). The delete runs in
     * insertEntry.
     */
    private void showDeleteConfirm(String contentId, int position, ContentEntry entry) {
        if (!isDialogShown) {
            AlertDialog dialog = createConfirmDialog(contentId, position, entry);
            if (VALUE_MARKER_LIST.equals(mode)) {
                dialog.setVolumeControlStream(3);
            }

            isDialogShown = true;
            if (selectedView != null) {
                FrameLayout frameView = (FrameLayout) selectedView;
                if (frameView.getChildCount() > 0) {
                    frameView.getChildAt(0).setBackgroundResource(DrawableIds.itemSelectedBackground);
                }
            }

            dialog.show();
        }
    }

    /**
     * pendingMode NO_POSITION makes any later applyTabRefresh reload without animation. After
     * loadDetail fills the header, the initial load starts the load task; later calls query the
     * markers directly.
     */
    private void openContent(String id, boolean firstLoad) {
        pendingMode = NO_POSITION;
        contentId = id;
        if (loadDetail(getApplicationContext(), id)) {
            if (isInitialLoad) {
                loadContents(new String[0]);
            } else {
                loadTabItems(getApplicationContext(), id, firstLoad);
            }
        } else {
            // When the header fails, an empty condition is queried, the buttons are enabled and
            // the initial-load phase ends, so back and menu work again.
            loadTabItems(getApplicationContext(), null, firstLoad);
            setAllButtonEnabled(true);
            isInitialLoad = false;
        }
    }

    /**
     * Shows the single-item menu whose listener receives the tab state, the entry and the menu
     * itself.
     */
    void showEntryMenu(ContentEntry entry) {
        menuPending = false;
        AbsTabState tabState = tabManager.getTabState(tabManager.getCurrentTabId());
        OptionMenu menu = createListOptionMenu();
        menu.setItemClickListener(new OptionMenuActionListener(this, tabState, entry, menu));
        menu.setVisibilityListener(new SearchToggleListener(this));
        if (menu != null) {
            menu.showDefault();
        }
    }

    /**
     * Shows the generic error dialog, subject to the single-dialog guard.
     */
    private void handleLoadError(ContentInfo2 content, int fallbackMode) {
        showErrorDialog();
    }

    /**
     * Captures the page, marks the adapter and the activity as animating, and hands both
     * animations, pageLayout and the snapshot image to the list view's setParam. pageLayout is
     * brought in front of the snapshot first.
     */
    private void animateToList(BookshelfListView listView) {
        captureHeaderSnapshot();
        BookshelfAdapter adapter = getListAdapter();
        adapter.animating = true;
        isAnimating = true;
        Animation fadeIn = AnimationUtils.loadAnimation(this, AnimIds.toListOut);
        fadeIn.setFillAfter(true);
        fadeIn.setAnimationListener(new ShowPageAnimationListener(this, adapter));
        Animation rotateAnim = AnimationUtils.loadAnimation(this, AnimIds.toListIn);
        rotateAnim.setAnimationListener(new DrawingCacheAnimationListener(this));
        rootFrame.bringChildToFront(pageLayout);
        rotateAnim.setFillAfter(false);
        listView.setParam(rotateAnim, fadeIn, pageLayout, snapshotImage, null);
    }

    static void applyLayoutMode(MarkerListApp app, int layoutType, int previousType) {
        app.applyLayoutMode(layoutType, previousType);
    }

    static void showBookDetailView(MarkerListApp app, Context context, String volumeId) {
        app.showBookDetailView(context, volumeId);
    }

    static void restoreSearchResults(MarkerListApp app, Bundle state) {
        app.restoreFromBundle(state);
    }

    static void startSearchFor(MarkerListApp app, Object data) {
        app.startSearchFor(data);
    }

    static void setTitleText(MarkerListApp app, String title) {
        app.setTitleText(title);
    }

    /**
     * The target deletes the content or entry from storage and then prunes the adapter; it inserts
     * nothing.
     */
    static void insertEntry(MarkerListApp app, String contentId, int position, ContentEntry entry) {
        app.insertEntry(contentId, position, entry);
    }

    static void reloadTabList(MarkerListApp app, String id, boolean firstLoad) {
        app.openContent(id, firstLoad);
    }

    static void showEntryMenu(MarkerListApp app, ContentEntry entry) {
        app.showEntryMenu(entry);
    }

    /**
     * The target only shows the generic error dialog.
     */
    static void openBookDetail(MarkerListApp app, ContentInfo2 content, int fallbackMode) {
        app.handleLoadError(content, fallbackMode);
    }

    static void applyListView(MarkerListApp app, BookshelfListView listView) {
        app.animateToList(listView);
    }

    static void showItemMenu(MarkerListApp app, BookshelfItem bookItem) {
        app.showItemMenu(bookItem);
    }

    static void toggleFavorite(MarkerListApp app, BookshelfItem bookItem, int position) {
        app.toggleFavorite(bookItem, position);
    }

    /**
     * The favourite item's icon and label follow the row's selected flag. Items 4 and 5 are
     * enabled only when BookAppUtil reports the content downloadable. Item 3 is enabled only when
     * the content's status is 0.
     */
    void showItemMenu(BookshelfItem bookItem) {
        menuPending = false;
        AbsTabState tabState = tabManager.getTabState(tabManager.getCurrentTabId());
        ContentInfo2 book = bookItem.book;
        OptionMenu menu = createMainOptionMenu();
        OptionMenuItem favoriteItem = menu.getItem(1);
        if (bookItem.selected) {
            favoriteItem.setIcon(DrawableIds.iconCopy);
            favoriteItem.setLabel(getApplicationContext().getString(ResourceIds.menuRemoveFavorite));
        } else {
            favoriteItem.setIcon(DrawableIds.iconFavorite);
            favoriteItem.setLabel(getApplicationContext().getString(ResourceIds.menuAddFavorite));
        }

        if (BookAppUtil.isDownloadable(this, book.getContentId())) {
            menu.setItemEnabled(4, true);
            menu.setItemEnabled(5, true);
        } else {
            menu.setItemEnabled(4, false);
            menu.setItemEnabled(5, false);
        }

        if (book.getStatus() == 0) {
            menu.setItemEnabled(3, true);
        } else {
            menu.setItemEnabled(3, false);
        }

        menu.setItemClickListener(new OptionMenuItemListener(this, tabState, book, bookItem, menu));
        menu.setVisibilityListener(new KeyboardToggleListener(this));
        if (menu != null) {
            menu.showDefault();
        }
    }

    /**
     * Adds or removes favourites for every non-series row sharing the content id, and mirrors the
     * new flag into the cached arrays of tabs 0, 2 and 3.
     */
    private void toggleFavorite(BookshelfItem bookItem, int position) {
        BookshelfAdapter adapter = getListAdapter();
        Object[] items = adapter.items;
        ContentInfo2 targetInfo = bookItem.book;
        String contentId = targetInfo.getContentId();
        ArrayList infoList = new ArrayList();
        ArrayList bookList = new ArrayList();

        int length = items.length;
        for (int i = 0; i < length; ++i) {
            BookshelfItem item = (BookshelfItem) items[i];
            // The content-type test is on each item, so a series row (type 5) with the same id
            // is left out.
            if (contentId.equals(item.book.getContentId())
                    && item.book.getContentType() != 5) {
                infoList.add(item.book);
                bookList.add(item);
            }
        }

        ContentInfo2[] infoArray = (ContentInfo2[]) infoList
                .toArray(new ContentInfo2[infoList.size()]);
        // success stays false when the store throws anything but a full database error, which
        // leads to the generic error dialog.
        boolean success = false;

        try {
            if (!bookItem.selected) {
                LogUtil.trace(TAG, "addToFavorite");
                success = ContentManager.addFavorites(this, infoArray);
            } else {
                LogUtil.trace(TAG, "removeFromFavorite");
                success = ContentManager.removeFavorites(this, infoArray);
            }
        } catch (SQLiteFullException e) {
            showDbErrorDialog();
            LogUtil.error(TAG, e);
            // A full database returns without changing any flag.
            return;
        } catch (Exception e) {
            LogUtil.error(TAG, e);
        }

        if (!success) {
            showErrorDialog();
        } else {
            AbsTabState tabState =
                    tabManager.getTabState(tabManager.getCurrentTabId());
            // In tab 4 at layer 2 the toggled row is removed from the list and animated away;
            // other tabs keep the row and only refresh the visible images.
            if (tabManager.getCurrentTabId() == 4 && tabState.layer == 2) {
                BookshelfItem[] newItems =
                        new BookshelfItem[adapter.items.length - 1];
                System.arraycopy(adapter.items, 0, newItems, 0, position);
                System.arraycopy(adapter.items, position + 1, newItems,
                        position, adapter.items.length - position - 1);
                if (!bookItem.selected) {
                    for (int count = 0; count < bookList.size(); ++count) {
                        ((BookshelfItem) bookList.get(count)).selected = true;
                    }

                    updateSelectionState(bookItem.book.getContentId(), true);
                } else {
                    for (int count = 0; count < bookList.size(); ++count) {
                        ((BookshelfItem) bookList.get(count)).selected = false;
                    }

                    updateSelectionState(bookItem.book.getContentId(), false);
                }

                // The new array is built from the current adapter array before the flags change.
                setPendingPosition(position + 1);
                adapter.setItems(newItems);
                adapter.refresh();
            } else {
                if (!bookItem.selected) {
                    for (int count = 0; count < bookList.size(); ++count) {
                        ((BookshelfItem) bookList.get(count)).selected = true;
                    }

                    updateSelectionState(bookItem.book.getContentId(), true);
                } else {
                    for (int count = 0; count < bookList.size(); ++count) {
                        ((BookshelfItem) bookList.get(count)).selected = false;
                    }

                    updateSelectionState(bookItem.book.getContentId(), false);
                }

                collectHolders();
            }
        }
    }

    /**
     * Overlays a screen-wide image of the current list on contentArea, then reloads the data at
     * once beneath it. The forward or back animation pair goes to the list view's setParam along
     * with the list and the image.
     */
    private void animateSwitch(boolean reload, boolean isSearchMode) {
        ImageView switchImage = new ImageView(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(screenWidth, -1);
        contentArea.addView(switchImage, params);
        BookshelfListView listView = getBookshelfListView(new LayoutInflater[0]);
        BookshelfAdapter adapter = getListAdapter();
        listView.setDrawingCacheEnabled(true);
        listView.buildDrawingCache();

        try {
            Bitmap cached = listView.getDrawingCache();
            recycleBitmaps();
            backgroundBitmap = Bitmap.createBitmap(cached);
            cached.recycle();
            switchImage.setImageBitmap(backgroundBitmap);
        } catch (Exception e) {
            LogUtil.error(TAG, e);
        }

        Animation fadeAnim;
        if (isSearchMode) {
            fadeAnim = AnimationUtils.loadAnimation(this, AnimIds.switchForwardOut);
        } else {
            fadeAnim = AnimationUtils.loadAnimation(this, AnimIds.switchBackOut);
        }

        fadeAnim.setFillAfter(true);
        fadeAnim
                .setAnimationListener(new RemoveViewAnimationListener(this, listView,
                        switchImage));
        Animation rotateAnim;
        if (isSearchMode) {
            rotateAnim = AnimationUtils.loadAnimation(getApplicationContext(),
                    AnimIds.switchForwardIn);
        } else {
            rotateAnim = AnimationUtils.loadAnimation(getApplicationContext(),
                    AnimIds.switchBackIn);
        }

        rotateAnim.setAnimationListener(new ShelfSwitchAnimationListener(this, adapter));
        rotateAnim.setFillAfter(true);
        isAnimating = true;
        listView.setParam(fadeAnim, rotateAnim, listView, switchImage, null);
        // The data reload and scroll run right after the animations are handed over, so the new
        // rows are in place underneath the image.
        loadTabContents(this, reload);
        applyScrollPosition();
    }

    /**
     * Nothing starts while the SD card is unmounting. A running task is cancelled first, so only
     * one load runs at a time. The initial phase uses MarkerListDataLoadTask; later loads use
     * SearchResultLoadTask, with the first parameter, if any, as its query.
     */
    private void loadContents(String... params) {
        if (!SdCardStateMonitor.isUnmounting()) {
            if (isInitialLoad) {
                if (currentTask != null && currentTask.getStatus() != AsyncTask.Status.FINISHED) {
                    currentTask.cancel(true);
                }

                currentTask = (MarkerListDataLoadTask) new MarkerListDataLoadTask(this).execute(new Void[0]);
            } else {
                if (currentTask != null && currentTask.getStatus() != AsyncTask.Status.FINISHED) {
                    currentTask.cancel(true);
                }

                SearchResultLoadTask task = new SearchResultLoadTask(this);
                if (params.length > 0) {
                    task.query = params[0];
                }

                currentTask = (SearchResultLoadTask) task.execute(new Void[0]);
            }
        }
    }

    /**
     * True only when the status is 0 and BookAppUtil.isBookExpired reports true for the group
     * name. In that case onKeyUp shows the back-confirm dialog instead of the item menu.
     */
    private boolean isOpenable(ContentInfo2 book) {
        return book.getStatus() == 0 && BookAppUtil.isBookExpired(this, book.getGroupName());
    }

    static boolean isSelectedBook(MarkerListApp app, ContentInfo2 book) {
        return app.isOpenable(book);
    }

    /**
     * Sets isMarkerMode from mode. In marker-list mode without the bookshelf extra, the
     * orientation follows the reading column setting as converted by ViewerUtil.
     */
    private void applyOrientationLock() {
        if (!VALUE_MARKER_LIST.equals(mode)) {
            isMarkerMode = false;
        } else {
            isMarkerMode = true;
            if (!fromBookshelf) {
                int columnCount = new BookViewSetting(this).getColumnCount();
                setRequestedOrientation(ViewerUtil.toScreenOrientation(getApplicationContext(),
                        columnCount));
            }
        }
    }

    /**
     * Re-highlights the anchor row after a rebuild when requested, stopping at the first visible
     * row whose marker id matches. The list takes focus in either case. Rows without a tag are
     * skipped, and rows with one must hold a ContentEntry.
     */
    final void restoreSelection() {
        BookshelfListView listView = getBookshelfListView(new LayoutInflater[0]);
        if (needsRestoreSelection) {
            needsRestoreSelection = false;
            int childCount = listView.getChildCount();

            for (int i = 0; i < childCount; ++i) {
                View child = listView.getChildAt(i);
                if (child.getTag() != null) {
                    ContentEntry entry =
                            (ContentEntry) ((ShelfItemHolder) child.getTag()).tag;
                    if (selectedBookId.equals(entry.getMarkerId())) {
                        selectedView = child;
                        setSelectedHighlight(true);
                        break;
                    }
                }
            }
        }

        listView.requestFocus();
    }

    /**
     * Records the row's marker id in selectedBookId and returns its 1-based index in the adapter
     * array: a marker at index 2 gives 3. A row without a holder, or a marker not in the array,
     * gives 1.
     */
    private int findSelectedIndex(View itemView) {
        int index = 1;
        ShelfItemHolder holder = (ShelfItemHolder) itemView.getTag();
        if (holder != null) {
            ContentEntry entry = (ContentEntry) holder.tag;
            BookshelfAdapter adapter = getListAdapter();
            selectedBookId = entry.getMarkerId();
            if (adapter.items != null) {
                int count = adapter.items.length;

                for (int i = 0; i < count; ++i) {
                    if (selectedBookId.equals(((ContentEntry) adapter.items[i]).getMarkerId())) {
                        return i + 1;
                    }
                }
            }

            index = 1;
        }

        return index;
    }

    /**
     * Builds a new dialog on each call, unlike the cached dialogs, because its listener carries
     * the item to delete. With no entry the whole content is offered for deletion; type 1 entries
     * use the bookmark texts and other types the marker texts.
     */
    private AlertDialog createConfirmDialog(String contentId, int position, ContentEntry entry) {
        dialogPending = false;
        String title = getString(ResourceIds.deleteContentTitle);
        String message = getString(ResourceIds.deleteContentMessage);
        if (entry != null) {
            if (1 != entry.getType()) {
                title = getString(ResourceIds.deleteMarkerTitle);
                message = getString(ResourceIds.deleteMarkerMessage);
            } else {
                title = getString(ResourceIds.deleteBookmarkTitle);
                message = getString(ResourceIds.deleteBookmarkMessage);
            }
        }

        AlertDialog dialog =
                (new AppAlertDialogBuilder(this)).setTitle(title)
                        .setMessage(message)
                        .setPositiveButton(getString(ResourceIds.deleteOk),
                                new MarkerListConfirmClickListener(this, contentId, position,
                                        entry))
                        .setNegativeButton(getString(ResourceIds.deleteCancel),
                                new MarkerListCancelClickListener(this))
                        .setCancelable(false).create();
        dialog.setOnDismissListener(new MarkerListConditionalDismissListener(this));
        confirmDialog = dialog;
        return confirmDialog;
    }

    /**
     * Lazily inflates the search bar placed in the bottom bar by initViews; the first call must
     * pass an inflater.
     */
    private LinearLayout getButtonLayout(LayoutInflater... inflaters) {
        if (buttonLayout == null) {
            try {
                buttonLayout = (LinearLayout) inflaters[0].inflate(LayoutIds.searchBar, null);
            } catch (InflateException e) {
                LogUtil.error(TAG, e);
            }
        }

        return buttonLayout;
    }

    /**
     * Returns the content id of the row at position, or "" for an empty list. At layer 1 tabs 0
     * and 2 use the book id, tab 1 the Content id, and other tabs "". On tab 0 it also sets the
     * tab's seriesFlag when the row is a series row (type 5).
     */
    String getItemIdAt(int position) {
        String itemId = "";
        BookshelfAdapter adapter = getListAdapter();
        Object[] items = adapter.items;
        if (adapter.items != null && adapter.items.length != 0) {
            AbsTabState tabState = tabManager.getTabState(tabManager.getCurrentTabId());
            if (tabState.layer == 1) {
                if (tabManager.getCurrentTabId() != 0 && tabManager.getCurrentTabId() != 2) {
                    if (tabManager.getCurrentTabId() == 1 && position < items.length) {
                        itemId = ((Content) items[position]).getId();
                    }
                } else {
                    ContentInfo2 info = ((BookshelfItem) items[position]).book;
                    itemId = position < items.length ? info.getContentId() : "";
                    if (tabManager.getCurrentTabId() == 0 && info.getContentType() == 5) {
                        tabState.seriesFlag = 1;
                    } else {
                        tabState.seriesFlag = 0;
                    }
                }
            } else if (position < items.length) {
                itemId = ((BookshelfItem) items[position]).book.getContentId();
            }
        } else {
            itemId = "";
        }

        return itemId;
    }

    static CommonButton getButton(MarkerListApp app, LayoutInflater[] inflaters) {
        return app.getButton(inflaters);
    }

    /**
     * Restores the tab state from a bundle popped off the back stack, using keys that must match
     * those written by createStateBundle. The transition follows the current layout: 0 plays the
     * backward switch, 1 to 3 the page animation, and others none.
     */
    private void applyBundle(Bundle state) {
        AbsTabState tabState = tabManager.getTabState(tabManager.getCurrentTabId());
        tabState.titleBarText = state.getString("titleBarText");
        if (tabState.layoutId == 0) {
            pendingMode = 1;
            setTitleText(tabState.titleBarText);
        } else if (tabState.layoutId != 1 && tabState.layoutId != 3 && tabState.layoutId != 2) {
            pendingMode = NO_POSITION;
            setTitleText(tabState.titleBarText);
        } else {
            pendingMode = 4;
            animateToDetail(getBookshelfListView(new LayoutInflater[0]));
        }

        // The current condition and marker are kept, so they become the new state's extra
        // condition and can locate the row the user came from.
        String prevId = tabState.dataCondition;
        String prevMarker = tabState.markerId;
        int prevTabType = tabState.layoutId;
        applyLayoutMode(state.getInt("layout"), tabState.layoutId);
        tabState.setState(state.getInt("layout"), state.getInt("layer"),
                state.getInt("position"), state.getInt("top"),
                state.getString("titleBarText"),
                state.getString("dataCondition"), state.getString("markerId"),
                state.getString("searchId"), prevId, prevMarker,
                state.getInt("seriesFlag"));
        if (tabState.layoutId == 0) {
            boolean reload = tabReloadFlags[tabManager.getCurrentTabId()];
            // Leaving layout 2 clears the adapter array first, so search rows do not linger during
            // the refresh.
            if (prevTabType == 2) {
                clearAdapterItems();
            }

            refreshData(reload);
            BookshelfAdapter adapter = getListAdapter();
            // An empty layer-2 list undoes the page snapshot and pops one more level through
            // restoreFromBundle.
            if (tabState.layer == 2 && adapter.items.length == 0) {
                adapter.animating = false;
                pageLayout.destroyDrawingCache();
                pageLayout.setDrawingCacheEnabled(false);
                snapshotImage.setVisibility(4);
                pageLayout.setBackgroundResource(0);
                snapshotImage.setImageBitmap(null);
                recycleBitmaps();
                restoreFromBundle(null);
            } else if (tabState.layer == 1) {
                tabReloadFlags[tabManager.getCurrentTabId()] = false;
            }
        } else {
            try {
                tabState.queryBookSearchDefault(this, tabState.searchId);
            } catch (SQLiteFullException e) {
                LogUtil.error(TAG, e);
                showDbErrorDialog();
            } catch (Exception e) {
                LogUtil.error(TAG, e);
            }

            // Non-list layouts rerun the default search and scroll to the row that was left. A
            // miss gives 1 and resets topOffset.
            int index = findItemIndex(prevId, prevMarker);
            if (index == 1) {
                tabState.topOffset = 0;
            }

            tabState.showBookList(index);
        }
    }

    /**
     * Saves the current tab state on the common button's back stack, which restoreFromBundle later
     * pops. The tab then switches to layout 0, layer 2, filtered by the tapped item's id, with its
     * title or name as the title bar text.
     */
    void startSearchFor(Object data) {
        resetButtonPressState();
        pendingMode = 0;
        int seriesFlag = 0;
        String prevId;
        String prevMarker;
        if (data instanceof BookshelfItem) {
            ContentInfo2 info = ((BookshelfItem) data).book;
            prevId = info.getContentId();
            prevMarker = info.getTitle();
            seriesFlag = 1;
        } else if (data instanceof Content) {
            Content content = (Content) data;
            prevId = content.getId();
            prevMarker = content.getName();
        } else {
            prevId = null;
            prevMarker = "";
        }

        AbsTabState tabState = tabManager.getTabState(tabManager.getCurrentTabId());
        // seriesFlag 1, set for a BookshelfItem, is stored in the pushed bundle. The new state
        // itself always gets seriesFlag 0.
        Bundle bundle = tabState.createStateBundle(tabState.layoutId, tabState.layer, tabState.position,
                tabState.topOffset, tabState.titleBarText, tabState.dataCondition, tabState.markerId, tabState.searchId,
                seriesFlag);
        getButton(new LayoutInflater[0]).pushState(bundle);
        // A blank search text is stored as null rather than kept.
        String query = searchEditText.getText().toString().trim().length() > 0
                ? searchEditText.getText().toString() : null;
        tabState.setState(0, 2, NO_POSITION, 0, prevMarker, prevId, "",
                query, "", "", 0);
        setTitleText(tabState.titleBarText);
        refreshData(true);
    }

    private void setTitleText(String title) {
        getButton(new LayoutInflater[0]).setTextIndicator(title);
    }

    /**
     * Copies a favourite flag onto every row with the content id in the cached arrays of tabs 0, 2
     * and 3; null arrays are skipped.
     */
    private void updateSelectionState(String contentId, boolean selected) {
        BookshelfItem[] titleData = ((TitleTabState) tabManager.getTabState(0)).titleItems;
        if (titleData != null) {
            int count = titleData.length;
            for (int i = 0; i < count; ++i) {
                if (contentId.equals(titleData[i].book.getContentId())) {
                    titleData[i].selected = selected;
                }
            }
        }

        BookshelfItem[] markerData = ((MarkerTabState) tabManager.getTabState(2)).markerItems;
        if (markerData != null) {
            int count = markerData.length;
            for (int i = 0; i < count; ++i) {
                if (contentId.equals(markerData[i].book.getContentId())) {
                    markerData[i].selected = selected;
                }
            }
        }

        BookshelfItem[] myclipData = ((MyclipTabState) tabManager.getTabState(3)).items;
        if (myclipData != null) {
            int count = myclipData.length;
            for (int i = 0; i < count; ++i) {
                if (contentId.equals(myclipData[i].book.getContentId())) {
                    myclipData[i].selected = selected;
                }
            }
        }
    }

    /**
     * Like animateToList, but the snapshot image is brought to the front and the incoming
     * animation accelerates with factor 4. The page-turn listener also receives the tab state.
     */
    private void animateToDetail(BookshelfListView listView) {
        captureHeaderSnapshot();
        AbsTabState tabState = tabManager.getTabState(tabManager.getCurrentTabId());
        BookshelfAdapter adapter = getListAdapter();
        adapter.animating = true;
        isAnimating = true;
        Animation fadeAnim = AnimationUtils.loadAnimation(this, AnimIds.toDetailOut);
        fadeAnim.setFillAfter(true);
        fadeAnim.setAnimationListener(new PageTurnAnimationListener(this, adapter, tabState));
        Animation slideAnim = AnimationUtils.loadAnimation(this, AnimIds.toDetailIn);
        slideAnim.setInterpolator(new AccelerateInterpolator(4.0F));
        slideAnim.setAnimationListener(new RefreshAnimationListener(this));
        rootFrame.bringChildToFront(snapshotImage);
        slideAnim.setFillAfter(false);
        listView.setParam(fadeAnim, slideAnim, pageLayout, snapshotImage, null);
    }

    static void switchTab(MarkerListApp app, int tabId) {
        app.switchTab(tabId);
    }

    static void onViewClicked(MarkerListApp app, View view) {
        app.submitSearch(view);
    }

    static void openFromEntry(MarkerListApp app, Object entry) {
        app.openFromEntry(entry);
    }

    static void searchBooks(MarkerListApp app, String query) {
        app.searchFor(query);
    }

    static void deleteContent(MarkerListApp app, String contentId, int position, ContentEntry entry) {
        app.showDeleteConfirm(contentId, position, entry);
    }

    /**
     * Lets the current tab fill the marker header layout for the content id. A full database also
     * clears the header. Returns false on any failure, which makes openContent load without an id.
     */
    private boolean loadDetail(Context context, String contentId) {
        boolean result = false;
        int tabId = tabManager.getCurrentTabId();
        AbsTabState tabState = tabManager.getTabState(tabId);
        tabState.setContentLayout(getTabBarLayout(new LayoutInflater[0]));

        try {
            result = tabState.loadBookDetail(context, contentId);
        } catch (SQLiteFullException e) {
            showDbErrorDialog();
            tabState.clearHeader();
            LogUtil.error(TAG, e);
        } catch (Exception e) {
            LogUtil.error(TAG, e);
        }

        return result;
    }

    /**
     * Created once. Three tab states share one tab view and are registered as tabs 0, 1 and 2,
     * each with its own click listener. view.index receives screenWidth, so measureScreen must run
     * first.
     */
    private BookshelfTabView getTabView(LayoutInflater... inflaters) {
        if (tabView == null) {
            FirstTabClickListener categoryClick = new FirstTabClickListener(this);
            SecondTabClickListener authorClick = new SecondTabClickListener(this);
            ThirdTabClickListener markerClick = new ThirdTabClickListener(this);

            try {
                BookshelfTabView view = (BookshelfTabView) inflaters[0].inflate(LayoutIds.bookshelfTab, null);
                view.index = screenWidth;
                TitleTabState titleState = new TitleTabState();
                titleState.setTabView(view);
                titleState.addTabButton(this, categoryClick);
                AuthorTabState authorState = new AuthorTabState();
                authorState.setTabView(view);
                authorState.addTabButton(this, authorClick);
                MarkerTabState markerState = new MarkerTabState();
                markerState.setTabView(view);
                markerState.addTabButton(this, markerClick);
                tabManager.registerTabState(0, titleState);
                tabManager.registerTabState(1, authorState);
                tabManager.registerTabState(2, markerState);
                view.setFocusable(false);
                tabView = view;
            } catch (InflateException e) {
                LogUtil.error(TAG, e);
            }
        }

        return tabView;
    }

    /**
     * Drops the cached top-level arrays of tabs 0 to 2 so their next query reloads; absent states
     * are skipped.
     */
    private void clearTabContents() {
        if (tabManager != null) {
            TitleTabState titleTab =
                    (TitleTabState) tabManager.getTabState(0);
            if (titleTab != null) {
                titleTab.titleItems = null;
            }

            AuthorTabState authorTab =
                    (AuthorTabState) tabManager.getTabState(1);
            if (authorTab != null) {
                authorTab.authors = null;
            }

            MarkerTabState markerTab =
                    (MarkerTabState) tabManager.getTabState(2);
            if (markerTab != null) {
                markerTab.markerItems = null;
            }
        }
    }

    /**
     * Shows or hides the bottom bar; the search box becomes unfocusable on every call, whatever
     * the visibility.
     */
    private void setContainerVisibility(int visibility) {
        if (bottomBar != null) {
            bottomBar.setVisibility(visibility);
        }

        if (searchEditText != null) {
            searchEditText.setFocusable(false);
        }
    }

    /**
     * With no entry, the whole content is deleted. Otherwise a copy of the entry with the given
     * content id is deleted as a bookmark (type 1) or as a marker. The section fields stay at -1
     * when there is no entry.
     */
    void insertEntry(String contentId, int position, ContentEntry entry) {
        int type = NO_POSITION;
        int index = NO_POSITION;
        int start = NO_POSITION;
        int end = NO_POSITION;
        boolean success;
        try {
            if (entry == null) {
                success = ContentManager.deleteContent(this, contentId);
            } else {
                type = entry.getType();
                index = entry.getSectionStart();
                start = entry.getSectionPage();
                end = entry.getSectionLine();
                ContentEntry target =
                        new ContentEntry(contentId, type, entry.getSeq(),
                                entry.getSortIndex(), entry.getSectionId(), start, end,
                                index, entry.getTag(), entry.getDisplayName(), entry.getDescription());
                // A full database shows its dialog and returns before the list is touched; other
                // failures show the generic error dialog.
                success = 1 != type ? BookmarkStore.deleteMarker(this, target)
                        : BookmarkStore.deleteBookmark(this, target);
            }
        } catch (SQLiteFullException e) {
            showDbErrorDialog();
            LogUtil.error(TAG, e);
            return;
        } catch (Exception e) {
            LogUtil.error(TAG, e);
            success = false;
        }

        if (!success) {
            showErrorDialog();
        } else {
            removeEntry(contentId, position, start, end, type, index);
        }
    }

    static void updateSelectedHighlight(MarkerListApp app, boolean highlight) {
        app.setSelectedHighlight(highlight);
    }

    void setSelectedHighlight(boolean highlight) {
        if (selectedView != null) {
            FrameLayout frameView = (FrameLayout) selectedView;
            if (frameView.getChildCount() > 0) {
                // Highlighting always applies. Clearing is refused while a dialog is shown, so the
                // row stays marked until the dialog goes; otherwise the normal background returns,
                // the adapter refreshes and the selection is dropped.
                if (highlight) {
                    frameView.getChildAt(0).setBackgroundResource(DrawableIds.itemSelectedBackground);
                } else if (!isDialogShown) {
                    frameView.getChildAt(0).setBackgroundResource(DrawableIds.itemBackground);
                    getListAdapter().refresh();
                    selectedView = null;
                }
            }
        }
    }

    /**
     * Lazily inflated marker header, added to the footer by addViews and filled by loadDetail as
     * the tab's content layout.
     */
    private LinearLayout getTabBarLayout(LayoutInflater... inflaters) {
        if (tabBarLayout == null) {
            try {
                tabBarLayout = (LinearLayout) inflaters[0].inflate(LayoutIds.markerHeader,
                        null);
                tabBarLayout.setFocusable(false);
            } catch (InflateException e) {
                LogUtil.error(TAG, e);
            }
        }

        return tabBarLayout;
    }

    private void readIntentParams() {
        if (getIntent().getExtras() != null) {
            contentId = getIntent().getExtras().getString(EXTRA_ID);
        }

        // mode is set here on every onStart regardless of the intent. The content id is read only
        // when the intent has extras.
        mode = VALUE_MARKER_LIST;
        LogUtil.trace(TAG, "param:ID:", contentId, ",Mode:", mode);
    }

    private void selectTabItem(int position) {
        getTabView(new LayoutInflater[0]).setTabItemSelected(position);
    }

    /**
     * Marks the list for refresh. During the initial load the load task is started; afterwards the
     * current tab is refreshed in place with the pendingMode transition.
     */
    private void refreshData(boolean reload) {
        getBookshelfListView(new LayoutInflater[0]).needsRefresh = true;
        if (isInitialLoad) {
            loadContents(new String[0]);
        } else {
            applyTabRefresh(reload);
        }
    }

    /**
     * Created once with transparent divider, selector and background, all the activity's
     * listeners, and the scroll duration resource. A first call with an empty inflater array
     * throws; the catch logs it, and null is returned.
     */
    BookshelfListView getBookshelfListView(LayoutInflater... inflaters) {
        if (bookshelfListView == null) {
            try {
                BookshelfListView listView = (BookshelfListView) inflaters[0].inflate(LayoutIds.bookshelfList, null);
                listView.setCacheColorHint(0);
                listView.setHapticFeedbackEnabled(false);
                listView.setSelector(new ColorDrawable(0));
                listView.setDivider(new ColorDrawable(0));
                listView.setDividerHeight(0);
                listView.setBackgroundColor(0);
                listView.setOnItemClickListener(onItemClickListener);
                listView.setOnItemSelectedListener(onItemSelectedListener);
                listView.setOnScrollListener(scrollListener);
                listView.setOnTouchListener(touchListener);
                listView.setOnItemLongClickListener(longClickListener);
                listView.setOnScrollStopListener(finishListener);
                listView.setOnLayoutUpdatedListener(onLayoutUpdatedListener);
                listView.scrollDurationFactor = getResources().getInteger(IntegerIds.listScrollSetting);
                listView.setFadingEdgeLength(0);
                bookshelfListView = listView;
            } catch (InflateException e) {
                LogUtil.error(TAG, e);
            } catch (Exception e) {
                LogUtil.error(TAG, e);
            }
        }

        return bookshelfListView;
    }

    /**
     * Called by bindViews right after setContentView. It empties and drops the references to the
     * previous view tree, so the lazy getters inflate fresh list, adapter, button, tab and header
     * views for the new tree. The list's pending messages are cancelled first.
     */
    private void releaseViews() {
        if (bookshelfListView != null) {
            bookshelfListView.cancelPendingMessages();
            bookshelfListView.setAdapter(null);
            bookshelfListView = null;
        }

        if (listAdapter != null) {
            listAdapter.reset();
            listAdapter = null;
        }

        if (commonButton != null) {
            commonButton.removeAllViews();
            commonButton = null;
        }

        if (tabView != null) {
            tabView.removeAllViews();
            tabView = null;
        }

        if (tabBarLayout != null) {
            tabBarLayout.removeAllViews();
            tabBarLayout = null;
        }

        if (buttonLayout != null) {
            buttonLayout.removeAllViews();
            buttonLayout = null;
        }

        if (headerLayout != null) {
            headerLayout.removeAllViews();
            headerLayout = null;
        }

        if (pageLayout != null) {
            pageLayout.removeAllViews();
            pageLayout = null;
        }

        if (topBar != null) {
            topBar.removeAllViews();
            topBar = null;
        }

        if (footerLayout != null) {
            footerLayout.removeAllViews();
            footerLayout = null;
        }

        if (listContainer != null) {
            listContainer.removeAllViews();
            listContainer = null;
        }

        if (scrollView != null) {
            scrollView.removeAllViews();
            scrollView = null;
        }

        if (tabContainer != null) {
            tabContainer.removeAllViews();
            tabContainer = null;
        }

        if (contentArea != null) {
            contentArea.removeAllViews();
            contentArea = null;
        }

        if (bottomBar != null) {
            bottomBar.removeAllViews();
            bottomBar = null;
        }

        if (rootFrame != null) {
            rootFrame.removeAllViews();
            rootFrame = null;
        }

        if (snapshotImage != null) {
            snapshotImage = null;
        }

        if (interceptLayout != null) {
            interceptLayout.removeAllViews();
            interceptLayout = null;
        }
    }

    /**
     * Sets the adapter's animation duration from the removal-delay resource, then starts the
     * delete animation at position.
     */
    private void setPendingPosition(int position) {
        BookshelfAdapter adapter = getListAdapter();
        adapter.animationDuration = getResources().getInteger(IntegerIds.removeAnimationDelay);
        adapter.animateDelete(position);
    }

    /**
     * Marks the adapter as loading, which makes isBusy true, disables the buttons and scrollbars,
     * loads the data, then flips the visible rows with the rotate duration. The count of new rows
     * goes to each animation's listener.
     */
    private void animateRows(boolean reload) {
        int i = 0;
        BookshelfAdapter adapter = getListAdapter();
        BookshelfListView listView = getBookshelfListView(new LayoutInflater[0]);
        int startPosition = listView.getFirstVisiblePosition();
        adapter.dataPending = true;
        setAllButtonEnabled(false);
        int itemCount = loadTabContents(this, reload);
        LogUtil.debug(TAG, "newDataCount:", Integer.valueOf(itemCount));
        setListScrollBarEnabled(false);
        int animDuration = getResources().getInteger(IntegerIds.rotateDuration);
        int animInterval = getResources().getInteger(IntegerIds.rotateInterval);
        int childCount = listView.getChildCount();
        adapter.animationDuration = animInterval;
        LogUtil.debug(TAG, "start rotate animation:childCount:", Integer.valueOf(childCount),
                ",firstVisiblePosition:", Integer.valueOf(startPosition));
        // At the top of the list with more than two children, the first and last children are
        // skipped: 6 children animate children 1 to 4. Exactly two children, or a scrolled list,
        // animate all of them.
        if (startPosition == 0) {
            listView.rangeAdjusted = false;
            if (childCount == 2) {
                for (; i < childCount; ++i) {
                    animateItem(i, animDuration, childCount, itemCount);
                }
            } else {
                for (int j = 1; j < childCount - 1; ++j) {
                    animateItem(j, animDuration, childCount, itemCount);
                }
            }
        } else {
            listView.rangeAdjusted = true;

            for (; i < childCount; ++i) {
                animateItem(i, animDuration, childCount, itemCount);
            }
        }
    }

    /**
     * Sets the layout, drops the old tree through releaseViews, and binds the new containers. The
     * new TabManager discards all tab states; getTabView registers fresh ones during addViews.
     */
    private void bindViews() {
        setContentView(LayoutIds.markerListApp);
        releaseViews();
        interceptLayout = (InterceptLayout) findViewById(ViewIds.interceptLayout);
        headerLayout = (LinearLayout) findViewById(ViewIds.headerLayout);
        pageLayout = (LinearLayout) findViewById(ViewIds.pageLayout);
        topBar = (LinearLayout) findViewById(ViewIds.topBar);
        footerLayout = (LinearLayout) findViewById(ViewIds.footerLayout);
        listContainer = (LinearLayout) findViewById(ViewIds.listContainer);
        scrollView = (BookshelfScrollView) findViewById(ViewIds.scrollView);
        tabContainer = (LinearLayout) findViewById(ViewIds.tabContainer);
        contentArea = (LinearLayout) findViewById(ViewIds.contentArea);
        bottomBar = (LinearLayout) findViewById(ViewIds.bottomBar);
        rootFrame = (FrameLayout) findViewById(ViewIds.rootFrame);
        snapshotImage = (ImageView) findViewById(ViewIds.snapshotImage);
        tabManager = new TabManager();
        addViews();
        // The side list, top bar and bottom bar start hidden; applyLayoutMode later shows what the
        // current layout needs.
        listContainer.setVisibility(8);
        topBar.setVisibility(8);
        setContainerVisibility(8);
        interceptLayout.setOnViewSizeChangedListener(new MarkerListSizeListener(this));
    }

    /**
     * Drops any frozen list picture and selects the current tab's button before the pendingMode
     * transition runs.
     */
    private void applyTabRefresh(boolean reload) {
        resetToList();
        BookshelfAdapter adapter = getListAdapter();
        selectTabItem(tabManager.getCurrentTabId());
        if (pendingMode == 2) {
            animateRows(reload);
        } else if (pendingMode == 0) {
            adapter.reloading = true;
            setAllButtonEnabled(false);
            setListScrollBarEnabled(false);
            animateSwitch(reload, true);
        } else if (pendingMode == 1) {
            adapter.reloading = true;
            setAllButtonEnabled(false);
            setListScrollBarEnabled(false);
            animateSwitch(reload, false);
        } else if (pendingMode == 3) {
            animateRows(reload);
        } else {
            loadTabContents(this, reload);
            applyScrollPosition();
            setAllButtonEnabled(true);
        }
    }

    /**
     * All tabs are flagged for reload. With mode "back", the saved tab and its state come from the
     * private preferences and are reopened according to their layout.
     */
    final void restoreState() {
        int length = tabReloadFlags.length;

        for (int i = 0; i < length; ++i) {
            tabReloadFlags[i] = true;
        }

        SharedPreferences prefs = getPreferences(0);
        if (VALUE_BACK.equals(mode)) {
            tabManager.loadTabId(prefs);
            AbsTabState tabState = tabManager.getTabState(tabManager.getCurrentTabId());
            tabState.restoreState(prefs);
            applyLayoutMode(tabState.layoutId, 0);
            if (!"".equals(tabState.searchCondition)) {
                if (searchEditText != null) {
                    searchEditText.setText(tabState.searchCondition);
                }
            } else if (searchEditText != null) {
                searchEditText.setText("");
            }

            selectTabItem(tabManager.getCurrentTabId());
            if (tabState.layoutId == 0) {
                switchTab(tabManager.getCurrentTabId());
            } else if (tabState.layoutId == 3) {
                setTitleText(tabState.titleBarText);
                openContent(tabState.dataCondition, true);
            } else if (tabState.layoutId == 2) {
                setTitleText(tabState.titleBarText);
                loadContents(new String[0]);
            }
        } else if (VALUE_MARKER_LIST.equals(mode)) {
            // The marker-list path forces layout 3 and opens the content from the intent.
            tabManager.getTabState(tabManager.getCurrentTabId()).layoutId = 3;
            applyLayoutMode(3, 0);
            setTitleText(getString(ResourceIds.titleMarkerList));
            openContent(contentId, true);
        } else {
            // The remaining path clears the saved preferences and back stack and starts fresh on
            // the title tab at layer 1.
            AbsTabState tabState = tabManager.getTabState(0);
            tabState.clearPreferences(prefs);
            getButton(new LayoutInflater[0]).getStack().clear();
            applyLayoutMode(0, 0);
            if (searchEditText != null) {
                searchEditText.setText("");
            }

            tabState.setState(0, 1, NO_POSITION, 0,
                    getString(ResourceIds.titleBookList), "", "", "", "", "", 0);
            selectTabItem(0);
            tabManager.setCurrentTabId(0);
            switchTab(tabManager.getCurrentTabId());
        }
    }

    /**
     * Drops the cached tab arrays, then returns to the desk.
     */
    final void finishToDesk() {
        clearTabContents();
        returnToDesk();
    }

    /**
     * Finishes this activity and starts the desk activity in a new task, with its extras. The
     * caches are released after the start. isExiting is set first, so input is ignored during the
     * exit.
     */
    final void returnToDesk() {
        isExiting = true;
        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(searchEditText.getApplicationWindowToken(), 0);
        }

        finish();
        Intent intent = new Intent("android.intent.action.MAIN");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(EXTRA_INITIAL, "");
        intent.putExtra("CloseViewerFlag", true);
        intent.setClassName(getApplicationContext(), DESK_APP_CLASS_NAME);
        intent.putExtra("SetDefaultHome", false);
        startActivity(intent);
        overridePendingTransition(0, AnimIds.deskExit);
        clearTabContents();
        getListAdapter().reset();
        BookshelfUtil.releaseBitmaps();
        recycleBitmaps();
    }

    /**
     * Marks the activity as exiting, releases the caches and bitmaps, then finishes with the desk
     * exit animation.
     */
    private void finishActivity() {
        isExiting = true;
        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(searchEditText.getApplicationWindowToken(), 0);
        }

        clearTabContents();
        getListAdapter().reset();
        BookshelfUtil.releaseBitmaps();
        recycleBitmaps();
        finish();
        overridePendingTransition(0, AnimIds.deskExit);
    }

    /**
     * Sets restoreListPending and isInitialLoad, releases the caches, and finishes with the viewer
     * transition.
     */
    private void openMarkerList() {
        restoreListPending = true;
        isInitialLoad = true;
        clearTabContents();
        getListAdapter().reset();
        BookshelfUtil.releaseBitmaps();
        recycleBitmaps();
        finish();
        overridePendingTransition(AnimIds.viewerEnter, AnimIds.viewerExit);
    }

    /**
     * Nulls each element and then drops the adapter's array.
     */
    final void clearAdapterItems() {
        BookshelfAdapter adapter = getListAdapter();
        if (adapter.items != null) {
            int count = adapter.items.length;

            for (int i = 0; i < count; ++i) {
                adapter.items[i] = null;
            }
        }

        adapter.items = null;
    }

    /**
     * Shows the cached generic error dialog unless another dialog holds the single-dialog guard.
     */
    private void showErrorDialog() {
        if (!isDialogShown) {
            AlertDialog dialog = createErrorDialog();
            isDialogShown = true;
            dialog.show();
        }
    }

    /**
     * Lazily built, non-cancelable, with an alert icon; cached until dismissAllDialogs drops it
     * while it is showing.
     */
    private AlertDialog createErrorDialog() {
        if (errorDialog == null) {
            AlertDialog dialog = (new AppAlertDialogBuilder(this))
                    .setTitle(getString(ResourceIds.errorTitle))
                    .setMessage(getString(ResourceIds.errorMessage))
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setPositiveButton(getString(ResourceIds.errorOk),
                            new MarkerListIgnoreClickListener(this))
                    .setCancelable(false).create();
            dialog.setOnDismissListener(new MarkerListDismissResetListener(this));
            errorDialog = dialog;
        }

        return errorDialog;
    }

    /**
     * Shows the full-database dialog unless another dialog holds the guard; the many catch blocks
     * for SQLiteFullException route here.
     */
    final void showDbErrorDialog() {
        if (!isDialogShown) {
            AlertDialog dialog = createDbErrorDialog();
            isDialogShown = true;
            dialog.show();
        }
    }

    /**
     * Lazily built and cached like the generic error dialog, with its own dismiss listener.
     */
    private AlertDialog createDbErrorDialog() {
        if (dbErrorDialog == null) {
            AlertDialog dialog = (new AppAlertDialogBuilder(this))
                    .setTitle(getString(ResourceIds.dbFullTitle))
                    .setMessage(getString(ResourceIds.dbFullMessage))
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setPositiveButton(getString(ResourceIds.dbFullOk),
                            new MarkerListNeutralClickListener(this))
                    .setCancelable(false).create();
            dialog.setOnDismissListener(new MarkerListDismissRefreshListener(this));
            dbErrorDialog = dialog;
        }

        return dbErrorDialog;
    }

    /**
     * The guard is set even when the activity is finishing and the dialog is not shown.
     */
    final void showNotFoundDialog() {
        if (!isDialogShown) {
            AlertDialog dialog = createNotFoundDialog();
            isDialogShown = true;
            if (!isFinishing()) {
                dialog.show();
            }
        }
    }

    private AlertDialog createNotFoundDialog() {
        if (notFoundDialog == null) {
            AlertDialog dialog = (new AppAlertDialogBuilder(this))
                    .setTitle(getString(ResourceIds.notFoundTitle))
                    .setMessage(getString(ResourceIds.notFoundMessage))
                    .setPositiveButton(getString(ResourceIds.notFoundOk),
                            new NoOpClickListener(this))
                    .setCancelable(false).create();
            dialog.setOnDismissListener(new MarkerListDismissClearListener(this));
            notFoundDialog = dialog;
        }

        return notFoundDialog;
    }

    /**
     * Same pattern as showNotFoundDialog; onStop also dismisses this dialog.
     */
    final void showWaitDialog() {
        if (!isDialogShown) {
            AlertDialog dialog = createWaitDialog();
            isDialogShown = true;
            if (!isFinishing()) {
                dialog.show();
            }
        }
    }

    private AlertDialog createWaitDialog() {
        if (waitDialog == null) {
            AlertDialog dialog = (new AppAlertDialogBuilder(this))
                    .setTitle(getString(ResourceIds.waitTitle))
                    .setMessage(getString(ResourceIds.waitMessage))
                    .setPositiveButton(getString(ResourceIds.waitOk),
                            new MarkerListDismissClickListener(this))
                    .setCancelable(false).create();
            dialog.setOnDismissListener(new ResetSelectionDismissListener(this));
            waitDialog = dialog;
        }

        return waitDialog;
    }

    /**
     * Suppressed in marker-list mode and in layout 3. Each call builds a new dialog, which
     * replaces the reference and does not set the guard.
     */
    final void showLoadingDialog() {
        int tabId = tabManager.getCurrentTabId();
        AbsTabState tabState = tabManager.getTabState(tabId);
        if (!VALUE_MARKER_LIST.equals(mode) && tabState.layoutId != 3) {
            createLoadingDialog().show();
        }
    }

    private AlertDialog createLoadingDialog() {
        ProgressAlertDialog dialog = new ProgressAlertDialog(this);
        dialog.setMessage(getString(ResourceIds.loadingMessage));
        dialog.setIndeterminate(true);
        dialog.setCancelable(false);
        dialog.setOnDismissListener(new DismissRefreshListener(this));
        loadingDialog = dialog;
        return loadingDialog;
    }

    /**
     * Clears the guard even when no loading dialog exists.
     */
    final void dismissLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }

        isDialogShown = false;
    }

    /**
     * Builds and shows a new progress dialog with a cancel button on each call.
     */
    final void showProgressDialog() {
        createProgressDialog().show();
    }

    private AlertDialog createProgressDialog() {
        ProgressAlertDialog dialog = new ProgressAlertDialog(this);
        dialog.setIcon(DrawableIds.progressIcon);
        dialog.setTitle(getString(ResourceIds.progressTitle));
        dialog.setMessage(getString(ResourceIds.progressMessage));
        dialog.setIndeterminate(true);
        dialog.setCancelable(false);
        dialog.setButton(getString(ResourceIds.progressCancel),
                new MarkerListCancelClickListener(this));
        dialog.setOnDismissListener(new CancelTaskDismissListener(this));
        waitingDialog = dialog;
        return waitingDialog;
    }

    /**
     * Closing the progress dialog also ends searchActive, which unblocks back, menu and direction
     * keys.
     */
    final void dismissProgressDialog() {
        searchActive = false;
        if (waitingDialog != null) {
            waitingDialog.dismiss();
        }

        isDialogShown = false;
    }

    /**
     * Undoes showSnapshotList: removes the tiled background, shows contentArea and returns
     * viewMode to 0, and unhighlights any selected row. With the hardware keyboard hidden (2), the
     * search box also loses focusability. It does nothing in mode 0.
     */
    public void resetToList() {
        if (viewMode != 0) {
            if (selectedView != null) {
                FrameLayout frameView = (FrameLayout) selectedView;
                if (frameView.getChildCount() > 0) {
                    frameView.getChildAt(0).setBackgroundResource(DrawableIds.itemBackground);
                }

                selectedView = null;
            }

            if (getResources().getConfiguration().hardKeyboardHidden == 2) {
                searchEditText.setFocusable(false);
            }

            scrollView.setBackgroundDrawable(null);
            contentArea.setVisibility(0);
            viewMode = 0;
        }
    }

    /**
     * Only the exact state "SD" leaves for the desk; a null state is compared as "".
     */
    public void onSdCardStateChanged(String state, String[][] extra) {
        if ((state == null ? "" : state).equals("SD")) {
            returnToDesk();
        }
    }

    /**
     * The return button is always set. The tab button, search button and search box change only
     * outside marker-list mode.
     */
    public void setAllButtonEnabled(boolean enabled) {
        LogUtil.trace(TAG, "setAllButtonEnabled:", Boolean.valueOf(enabled));
        getButton(new LayoutInflater[0]).setReturnEnabled(enabled);
        if (!VALUE_MARKER_LIST.equals(mode)) {
            getTabView(new LayoutInflater[0]).setTabItemEnabled(tabManager.getCurrentTabId(), enabled);
            if (searchButton != null) {
                searchButton.setEnabled(enabled);
            }

            if (searchEditText != null) {
                if (enabled) {
                    searchEditText.setFocusableInTouchMode(true);
                } else {
                    searchEditText.setFocusable(false);
                }
            }
        }
    }

    /**
     * Configures the scrollbars of the list the current layout uses. For the main list,
     * rangeAdjusted is true when the rows fill the content: 736 pixels with rows of 92 gives true
     * for 8 rows and false for 7. The check is skipped while data is pending.
     */
    public void showScrollbar() {
        LogUtil.trace(TAG, "showScrollbar");
        if (tabManager.getTabState(tabManager.getCurrentTabId()).layoutId == 1) {
            BookshelfListView listView = getSideList();
            listView.rangeAdjusted = true;
            listView.useCustomScrollMetrics = false;
        } else {
            BookshelfListView listView = getBookshelfListView(new LayoutInflater[0]);
            BookshelfAdapter adapter = getListAdapter();
            if (listView != null && !adapter.dataPending) {
                ViewGroup.MarginLayoutParams contentParams =
                        (ViewGroup.MarginLayoutParams) contentArea.getLayoutParams();
                if (adapter.items != null) {
                    int listHeight = contentParams.height;
                    int itemHeight = listView.itemHeight;
                    if (listHeight <= adapter.items.length * itemHeight) {
                        listView.rangeAdjusted = true;
                    } else {
                        listView.rangeAdjusted = false;
                    }
                } else {
                    listView.rangeAdjusted = false;
                }

                listView.useCustomScrollMetrics = true;
            }

            contentArea.getLayoutParams();
            if (listView != null) {
                listView.pageHeight = 0;
            }
        }

        setListScrollBarEnabled(true);
    }

    /**
     * Applies one flag to the vertical bar, the horizontal bar and fading, on the side list in
     * layout 1 and on the main list otherwise.
     */
    public void setListScrollBarEnabled(boolean enabled) {
        LogUtil.trace(TAG, "setListScrollBarEnabled:", Boolean.valueOf(enabled));
        BookshelfListView listView;
        if (tabManager.getTabState(tabManager.getCurrentTabId()).layoutId == 1) {
            listView = getSideList();
        } else {
            listView = getBookshelfListView(new LayoutInflater[0]);
        }

        listView.setVerticalScrollBarEnabled(enabled);
        listView.setHorizontalScrollBarEnabled(enabled);
        listView.setScrollbarFadingEnabled(enabled);
        listView.refreshScrollBars();
    }

    /**
     * Only DPAD_UP (19) and DPAD_DOWN (20) are filtered. They are consumed without dispatch while
     * busy or returning from the viewer, while the side list is visible (VISIBLE is 0), or in
     * MODE_SEARCH.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return event.getKeyCode() != 19 && event.getKeyCode() != 20
                || !isBusyFlag && !isBusy() && !isAdapterBusy() && !isReturningFromViewer() && listContainer
                .getVisibility() != 0 && viewMode != MODE_SEARCH ? super
                .dispatchKeyEvent(event) : true;
    }

    /**
     * Applies the same gate as the direction keys to every trackball event.
     */
    @Override
    public boolean dispatchTrackballEvent(MotionEvent event) {
        return !isBusyFlag && !isBusy() && !isAdapterBusy() && !isReturningFromViewer() && listContainer
                .getVisibility() != 0 && viewMode != MODE_SEARCH ? super
                .dispatchTrackballEvent(event) : true;
    }

    /**
     * Handles configuration changes in the activity itself. With the hardware keyboard hidden and
     * a keyboard requested, the soft keyboard comes up. In marker mode the anchor is saved, the
     * whole tree rebuilt, and the content reopened at layout 3.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LogUtil.debug(TAG, "onConfigurationChanged:newConfig.hardKeyboardHidden",
                Integer.valueOf(newConfig.hardKeyboardHidden));
        if (2 == newConfig.hardKeyboardHidden && isKeyboardRequested) {
            showSoftKeyboard();
        }

        if (isMarkerMode) {
            // With no dialog up and not busy, the anchor is the first visible row, with offset 0.
            if (!isDialogShown && !isBusyFlag) {
                BookshelfListView listView = getBookshelfListView(new LayoutInflater[0]);
                if (listView.getChildCount() > 1) {
                    View itemView = listView.getChildAt(0);
                    // If the first row is partly scrolled above the top padding, the next row is
                    // used instead.
                    if (itemView.getTop() < listView.getPaddingTop()) {
                        itemView = listView.getChildAt(1);
                    }

                    savedScrollOffset = 0;
                    savedItemHeight = itemView.getHeight();
                    savedPosition = findSelectedIndex(itemView);
                }

                needsRestoreSelection = false;
            } else {
                // When a dialog is open or the screen is busy, selectedView is used as the anchor
                // and its selection is re-highlighted after the rebuild by restoreSelection. When
                // no row is selected, no anchor is saved and nothing is re-highlighted.
                needsRestoreSelection = selectedView != null;
                if (selectedView != null) {
                    savedScrollOffset = selectedView.getTop();
                    savedItemHeight = selectedView.getHeight();
                    savedPosition = findSelectedIndex(selectedView);
                    LogUtil.debug(TAG, "mSelectedPositon:", Integer.valueOf(savedPosition));
                }
            }

            // restoringState marks the rebuild while bindViews and openContent run.
            restoringState = true;
            bindViews();
            setAllButtonEnabled(false);
            isInitialLoad = false;
            applyLayoutMode(3, 0);
            setTitleText(getString(ResourceIds.titleMarkerList));
            AbsTabState tabState = tabManager.getTabState(tabManager.getCurrentTabId());
            // Entries kept from a deletion are reused without a requery; otherwise a fresh query
            // runs and its results are kept for the next rebuild.
            if (pendingBooks != null && pendingBooks.length != 0) {
                tabState.markerResults = pendingBooks;
                openContent(contentId, false);
            } else {
                openContent(contentId, true);
                pendingBooks = tabState.markerResults;
            }

            restoringState = false;
            showScrollbar();
            if (listOptionMenu != null) {
                listOptionMenu.rebuild();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        LogUtil.trace(TAG, "onCreate");
        // The portrait lock is requested before super.onCreate. The SD monitor and the
        // user-present receiver are registered here and released in onDestroy.
        fromBookshelf = getIntent().getBooleanExtra(EXTRA_FROM_BOOKSHELF, false);
        if (fromBookshelf) {
            setRequestedOrientation(1);
        }

        super.onCreate(savedInstanceState);
        SdCardStateMonitor.registerReceiver(this);
        bindViews();
        needsInit = true;
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.USER_PRESENT");
        screenReceiver = new MarkerListReceiver(this);
        registerReceiver(screenReceiver, filter);
        LogUtil.trace(TAG, "Max Memory:", Long.valueOf(Runtime.getRuntime().maxMemory()));
    }

    /**
     * Unregisters the monitor and the receiver and dismisses every dialog. The task reference is
     * dropped here; onStop already cancels it.
     */
    @Override
    protected void onDestroy() {
        LogUtil.trace(TAG, "onDestroy");
        super.onDestroy();
        SdCardStateMonitor.unregisterReceiver(this);
        SdCardStateMonitor.dismissDialog();
        dismissAllDialogs();
        if (screenReceiver != null) {
            unregisterReceiver(screenReceiver);
        }

        currentTask = null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the first MENU (82) press so its action runs in onKeyUp, and consumes SEARCH
        // (84) at repeat 1 when it is a long press. All other keys go to the default handling.
        return keyCode == 82 && !event.isCanceled()
                && event.getRepeatCount() == 0 ? true : (
                keyCode == 84 && !event.isCanceled()
                        && event.getRepeatCount() == 1
                        && event.isLongPress() ? true : super
                        .onKeyDown(keyCode, event));
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        resetButtonPressState();
        // Key tracking applies only when targetSdkVersion is at least 5, since the back check
        // needs isTracking. Below that, every key goes to the default handling.
        if (getApplicationInfo().targetSdkVersion >= 5) {
            // Back is consumed whether or not it acts. If hiding the soft keyboard succeeded and
            // the hardware keyboard is hidden, the press only closes the keyboard; otherwise it
            // navigates back.
            if (keyCode == 4 && event.isTracking() && !event.isCanceled()
                    && event.getRepeatCount() == 0) {
                if (!isInitialLoad && !isBusy() && !isAdapterBusy()
                        && !isReturningFromViewer()) {
                    if (searchEditText != null
                            && inputMethodManager.hideSoftInputFromWindow(searchEditText.getApplicationWindowToken(),
                            0)
                            && getResources().getConfiguration().hardKeyboardHidden == 2) {
                        backKeyPending = true;
                    } else {
                        restoreFromBundle(null);
                    }

                    return true;
                }

                return true;
            }

            // Menu opens the item menu or the entry menu for the selected row, only when not busy
            // and in mode 0. For a BookshelfItem for which isOpenable is true, the back-confirm
            // dialog is shown instead.
            if (keyCode == 82 && !event.isCanceled()
                    && event.getRepeatCount() == 0) {
                if (!isInitialLoad && !isBusy() && !isAdapterBusy()
                        && !isReturningFromViewer()) {
                    if (viewMode != MODE_SEARCH && viewMode != MODE_FAKE_LIST) {
                        if (hasSelectedItem()) {
                            Object object =
                                    ((ShelfItemHolder) selectedView.getTag()).tag;
                            if (object instanceof BookshelfItem) {
                                BookshelfItem item = (BookshelfItem) object;
                                if (isOpenable(item.book)) {
                                    showBackConfirmDialog();
                                    return true;
                                }

                                showItemMenu(item);
                            } else if (object instanceof ContentEntry) {
                                showEntryMenu((ContentEntry) object);
                            }
                        }

                        return true;
                    }

                    return true;
                }

                return true;
            }

            // Search is handled only outside marker-list mode and layouts 1 and 3: it highlights
            // the selected row and brings up the keyboard. The key is consumed either way.
            if (keyCode == 84 && event.isTracking() && !event.isCanceled()
                    && event.getRepeatCount() == 0) {
                int tabId = tabManager.getCurrentTabId();
                AbsTabState tabState = tabManager.getTabState(tabId);
                if (!isBusy() && !isAdapterBusy() && !isInitialLoad
                        && tabState.layoutId != 1 && tabState.layoutId != 3 && !VALUE_MARKER_LIST
                        .equals(mode)) {
                    if (selectedView != null) {
                        FrameLayout frameView = (FrameLayout) selectedView;
                        if (frameView.getChildCount() > 0) {
                            frameView.getChildAt(0).setBackgroundResource(DrawableIds.itemSearchBackground);
                        }
                    }

                    showSoftKeyboard();
                    return true;
                }

                return true;
            }
        }

        return super.onKeyUp(keyCode, event);
    }

    /**
     * Stores the new intent so onStart's readIntentParams reads it, and asks onStart for a full
     * initialisation.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        LogUtil.trace(TAG, "onNewIntent");
        super.onNewIntent(intent);
        setIntent(intent);
        needsInit = true;
    }

    /**
     * Only when started from the bookshelf are the current tab id, its state and the back stack
     * saved to the private preferences. commonButton must exist at that point.
     */
    @Override
    protected void onPause() {
        LogUtil.trace(TAG, "onPause");
        super.onPause();
        needsInit = false;
        if (fromBookshelf) {
            SharedPreferences prefs = getPreferences(0);
            Stack stack = commonButton.getStack();
            tabManager.saveTabId(tabManager.getCurrentTabId(), prefs);
            tabManager.getTabState(tabManager.getCurrentTabId()).saveState(prefs, stack);
        }
    }

    @Override
    protected void onResume() {
        LogUtil.trace(TAG, "onResume");
        setVisible(true);
        // Returning from the viewer to a kept activity makes it usable again by clearing
        // isExiting.
        if (restoreListPending) {
            isExiting = false;
        }

        super.onResume();
        // A changed SD card state shows the monitor's dialog and skips the rest, including
        // resetting changeFlags.
        if (SdCardStateMonitor.isStateChanged()) {
            SdCardStateMonitor.showSdcardDialog(this);
        } else {
            if (!VALUE_MARKER_LIST.equals(mode)) {
                SharedPreferences prefs = getPreferences(0);
                AbsTabState tabState = tabManager.getTabState(tabManager.getCurrentTabId());
                tabState.restoreHistory(prefs, getButton(new LayoutInflater[0]).getStack());
                if ((changeFlags & CHANGE_PERIODICAL) == CHANGE_PERIODICAL) {
                    LogUtil.trace(TAG, "periodical data is changed");
                    clearTabContents();
                    reloadData();
                } else {
                    LogUtil.trace(TAG, "periodical data is not changed");
                }
            } else {
                // In marker-list mode the volume keys control STREAM_MUSIC (3).
                setVolumeControlStream(3);
            }

            changeFlags = 0;
        }
    }

    /**
     * Cancels the running load task, if any, without dropping the reference.
     */
    @Override
    public void onSdCardStateChanged() {
        if (currentTask != null) {
            LogUtil.debug(TAG, "onSdcardStateChanged canceled!");
            currentTask.cancel(true);
        }
    }

    /**
     * Both paths post an empty message after the start delay, and the handler begins loading;
     * buttons stay disabled until then. A full start also watches the periodical download URI; a
     * restart restores contentHeight and resets the adapter.
     */
    @Override
    protected void onStart() {
        LogUtil.trace(TAG, "onStart");
        super.onStart();
        if (SdCardStateMonitor.isStateChanged()) {
            SdCardStateMonitor.showSdcardDialog(this);
        } else {
            readIntentParams();
            applyOrientationLock();
            setAllButtonEnabled(false);
            isExiting = false;
            if (needsInit) {
                Message message = new Message();
                delayedHandler.sendMessageDelayed(message,
                        getResources().getInteger(IntegerIds.startDelay));
                contentObserver = new PeriodicDataObserver(this);
                getContentResolver().registerContentObserver(ProviderHelper.PERIODICAL_DOWNLOADED_URI,
                        false, contentObserver);
            } else {
                contentArea.getLayoutParams().height = contentHeight;
                getListAdapter().reset();
                Message message = new Message();
                delayedHandler.sendMessageDelayed(message,
                        getResources().getInteger(IntegerIds.startDelay));
            }
        }
    }

    /**
     * Stops watching periodical data, drops the kept marker entries so a later rebuild requeries,
     * cancels the load task, and closes the wait and not-found dialogs. setVisible(false) pairs
     * with setVisible(true) in onResume.
     */
    @Override
    protected void onStop() {
        LogUtil.trace(TAG, "onStop");
        super.onStop();
        if (contentObserver != null) {
            getContentResolver().unregisterContentObserver(contentObserver);
        }

        if (pendingBooks != null) {
            pendingBooks = null;
        }

        if (currentTask != null) {
            currentTask.cancel(true);
        }

        currentTask = null;
        if (waitDialog != null) {
            waitDialog.dismiss();
        }

        if (notFoundDialog != null) {
            notFoundDialog.dismiss();
        }

        setVisible(false);
    }

    /**
     * Records whether the window has focus in windowFocused.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        windowFocused = hasFocus;
        LogUtil.debug(TAG, "onWindowFocusChanged:", Boolean.valueOf(hasFocus));
    }
}
