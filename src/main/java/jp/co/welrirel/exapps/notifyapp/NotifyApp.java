package jp.co.welrirel.exapps.notifyapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteFullException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.InflateException;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import jp.co.welrirel.appparts.commonbutton.CommonButton;
import jp.co.welrirel.appparts.commonbutton.OnReturnClickListener;
import jp.co.welrirel.bsfw.cmc.content.InformationStore;
import jp.co.welrirel.bsfw.cmc.content.LibraryEntry;
import jp.co.welrirel.bsfw.cmc.provider.ProviderHelper;
import jp.co.welrirel.exapps.notifyapp.components.NotifyItem;
import jp.co.welrirel.exapps.notifyapp.components.NotifyList;
import jp.co.welrirel.uiparts.dialog.CustomAlertDialogBuilder;
import jp.co.welrirel.uiparts.optionmenu.OptionMenu;
import jp.co.welrirel.uiparts.optionmenu.OptionMenuItem;
import jp.co.welrirel.util.FinishListener;
import jp.co.welrirel.gpapps_mt2.R;
import jp.co.welrirel.util.SdCardStateMonitor;
import jp.co.welrirel.util.log.LogUtil;

public class NotifyApp extends Activity {

    private static final String TAG = "NotifyApp";

    // Notification ID for download success.
    private static final int NOTIFY_SUCCESS_NOTIFICATION_ID = 201;

    // Dialog id for closing failed
    static final int DB_OPERATION_FAILED_DIALOG_ID = 1;

    // Dialog id for closing sqlite error
    static final int SQLITE_EXCEPTION_DIALOG_ID = 2;

    // Class name jump to
    private static final String VIEWER_CLASS_NAME =
            "jp.co.welrirel.exapps.view.wrapper.ViewWrapperActivity";
    private static final String DESK_CLASS_NAME =
            "jp.co.welrirel.exapps.deskapp.DeskApp";
    private static final String TOOL_CLASS_NAME =
            "jp.co.welrirel.exapps.tools.ToolApp";

    // CommonButton
    private CommonButton mCommonButton;

    // CommonButtonLayout
    private LinearLayout mCommonButtonLayout;

    // List view on screen.
    NotifyList mListDisplayView;

    // Data list for list view items.
    ArrayList mDataList = null;

    // Icon images.
    public Bitmap mIconNotifyNew;
    public Bitmap mIconNotifyEmpty;
    public Bitmap mIconKindGeneral;
    public Bitmap mIconKindApologize;
    public Bitmap mIconKindUrgent;
    public Bitmap mIconKindSpecial;
    public Bitmap mIconKindEmpty;

    // List adapter for list view.
    NotifyListAdapter mListAdapter;

    // Flag for item click event.
    boolean mIsItemClickDisable;

    // Option menu.
    OptionMenu mOptionMenu;

    // Flag for list view item scrolling.
    boolean mIsScrolling;

    // Flag for screen transition animation play
    boolean mIsQuitAnimating;

    // Flag for delete animation play
    public boolean mIsDeleteAnimating;

    // Flag for transit to viewer
    private boolean mTransitFlag = false;

    // Flag for viewer onResume
    boolean mIsItemClicked = false;

    // Flag for dialog click.
    boolean mDialogButtonClickFlag = false;

    // Flag for trackball or center key event
    boolean mIsTrackBallEvent;

    // Pen down motion event
    MotionEvent mMotionEvent;

    // current selected item
    NotifyItem mSelectedItem;

    // Flag for keeping the selected item highlighted
    boolean mContinueHighlightItem;

    // KJFInformationTableChangedEvent observer
    private DataChangeObserver mPeriodicalObserver;

    // Content ID of current first valid position.
    String mContentID = "";

    // Offset from current first valid position.
    int mOffset = 0;

    // Flag for data changed.
    boolean mNotifyDataChangedFlag = true;

    // List view scroll bar height
    public int mListLayoutHeight;

    List mShowingDlg = new ArrayList();

    /**
     * Flag for start from Desk App or Tool App
     */
    private boolean mIsStartByMTD = false;

    /**
     * ID of notify detail which should be showed on screen.
     */
    private String mSelectedId = null;

    /**
     * Common button return click listener object.
     */
    private OnReturnClickListener mReturnButtonClickListener = new ReturnClickListener(this);

    /**
     * Click listener for the item of ListView object.
     */
    private AdapterView.OnItemClickListener mOnItemClickListener = new ItemClickListener(this);

    /**
     * Touch listener for notify list view.
     */
    private View.OnTouchListener mOnTouchListener = new NotifyListTouchListener(this);

    /**
     * Scroll listener for List View.
     */
    private AbsListView.OnScrollListener mOnScrollListener = new NotifyListScrollListener(this);

    /**
     * Scroll listener when scroll stops.
     */
    private FinishListener mOnScrollStopListener = new ScrollStopListener(this);

    /**
     * Long click listener for list item.
     */
    private AdapterView.OnItemLongClickListener mItemLongClickListener = new ItemLongClickListener(this);

    /**
     * Receiver for screen lock event.
     */
    private BroadcastReceiver mScreenLockReceiver = new ScreenStateReceiver(this);

    /**
     * Receiver for keyguard unlock event.
     */
    private BroadcastReceiver mKeyguardReceiver;

    /**
     * Handler for change scrollbar when hide keyguard.
     */
    Handler hl = new NotifyScrollbarHandler(this);

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        LogUtil.debug(TAG, "=====onCreate=====");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notify_activity);
        initCommonButton();
        setDetailContainerHeight();
        getIconFromResource();

        mIsStartByMTD = true;
        SdCardStateMonitor.registerReceiver(this);

        // This layout is never attached to the window; it is used only to post the runnable to the
        // UI thread.
        final LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.post(new DetailHeightRunnable(this));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        LogUtil.debug(TAG, "=====onNewIntent=====");
        super.onNewIntent(intent);
        setIntent(intent);
        mIsStartByMTD = true;
    }

    @Override
    protected void onResume() {
        LogUtil.debug(TAG, "=====onResume=====");
        super.onResume();
        // Init flag.
        mIsItemClicked = false;
        mTransitFlag = false;
        // The SD card dialog is shown here on resume; onStart skips list and notification work in
        // this state.
        if (SdCardStateMonitor.isStateChanged()) SdCardStateMonitor.showSdcardDialog(this);

    }

    @Override
    protected void onPause() {
        LogUtil.debug(TAG, "=====onPause=====");
        mIsStartByMTD = false;
        super.onPause();
    }

    @Override
    protected void onStart() {
        LogUtil.debug(TAG, "=====onStart=====");
        super.onStart();

        // A new observer is created on every start and is unregistered in onStop.
        mPeriodicalObserver = new DataChangeObserver(this);
        getContentResolver().registerContentObserver(ProviderHelper.NOTIFICATION_DOWNLOADED_URI,
                false, mPeriodicalObserver);

        // Register receiver for screen lock/unlock event.
        register();
        // Cancel notification for download a news.
        if (!SdCardStateMonitor.isStateChanged()) {
            NotificationManager manager =
                    (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
            manager.cancel(NOTIFY_SUCCESS_NOTIFICATION_ID);

            // The list is rebuilt only on a fresh start or a return from the viewer; otherwise the
            // existing list and its scroll position are kept.
            if (mIsStartByMTD || null != mSelectedId) {
                // init value.
                restoreValues();
                initListView();

                // if has a content ID, move the first page to the content.
                if (null != mSelectedId && !mSelectedId.equals("")) {
                    LogUtil.debug(TAG, "getParamFromMtdParam, param contentID = ", mSelectedId);
                    setFirstVisibleItem(mSelectedId);
                }
                // After a rebuild the flag is set back to true, and onPause clears it again;
                // mSelectedId is cleared so the next plain restart does not scroll back.
                mIsStartByMTD = true;
                mSelectedId = null;

                // Send message to handler for hide scrollbar after 0.5 sec.
                LogUtil.trace(TAG, "*****hl.sendEmptyMessageDelayed(0, 500)*****");
                // The 500 ms delay gives the rebuilt list time to lay out its children before the
                // scrollbar handler reads them.
                hl.sendEmptyMessageDelayed(0, 500);
            }

            // The user-present receiver is registered only when the SD card state has not changed,
            // so onStop checks that it is not null before unregistering it.
            IntentFilter keyguardReceiver = new IntentFilter();
            keyguardReceiver.addAction(Intent.ACTION_USER_PRESENT);
            mKeyguardReceiver = new NotifyScrollbarReceiver(this);
            LogUtil.debug(TAG, "registerReceiver(mKeyguardReceiver,keyguardReceiver)");
            registerReceiver(mKeyguardReceiver, keyguardReceiver);
        }
    }

    /**
     * Get first valid position's content ID and offset value.
     */
    final void getFirstPositionContentID() {
        mContentID = "";
        mOffset = 0;

        // With no data the content ID stays "" and the offset stays 0, so callers see no saved
        // position.
        if (mDataList == null || mDataList.size() == 0) return;

        for (int i = 0; i < mListDisplayView.getChildCount(); i++) {
            View testV = mListDisplayView.getChildAt(i);
            if (testV == null) continue;
            if (testV instanceof NotifyItem) {
                // The first child whose bottom is below 0 is the first row still on screen; its
                // top may be negative when it is partly scrolled off.
                if (testV.getBottom() > 0) {
                    mContentID = ((NotifyItem) testV).label;

                    mOffset = testV.getTop();
                    return;
                }
            }
        }
    }

    @Override
    protected void onStop() {
        LogUtil.debug(TAG, "=====onStop=====");
        // The screen-lock receiver is registered on every start by register(), so it is
        // unregistered on every stop.
        if (null != mScreenLockReceiver) unregisterReceiver(mScreenLockReceiver);
        if (null != mKeyguardReceiver) {
            unregisterReceiver(mKeyguardReceiver);
            mKeyguardReceiver = null;
        }
        // Remove content change listener.
        if (mPeriodicalObserver != null)
            getContentResolver().unregisterContentObserver(mPeriodicalObserver);

        // Set flag true so that notify news list will be refreshed on next start.
        mNotifyDataChangedFlag = true;

        super.onStop();
    }

    @Override
    protected void onDestroy() {
        LogUtil.debug(TAG, "=====onDestroy=====");
        super.onDestroy();
        // Close option menu.
        if (mOptionMenu != null) mOptionMenu.dismiss();
        // Delete dialogs are dismissed and forgotten before the error dialogs, so none is left
        // attached to the destroyed window.
        if (null != mShowingDlg) {
            for (int i = 0; i < mShowingDlg.size(); i++) {
                ((Dialog) mShowingDlg.get(i)).dismiss();
            }
            mShowingDlg.clear();
        }
        // Close DB operation failed dialog.
        dismissDlgById(DB_OPERATION_FAILED_DIALOG_ID);
        // Close Sqlite operation failed dialog.
        dismissDlgById(SQLITE_EXCEPTION_DIALOG_ID);
        // revert selected item's bg
        revertSeletedItemBg();
        // unregister SD card state receiver.
        SdCardStateMonitor.unregisterReceiver(this);
        SdCardStateMonitor.dismissDialog();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean result = false;
        LogUtil.trace(TAG, "Activity -----> dispatchKeyEvent");
        // While the delete or quit animation plays, every key is consumed so that nothing changes
        // the list in the middle of the animation.
        if (!mIsDeleteAnimating && !mIsQuitAnimating) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP
                    || event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN) {
                LogUtil.trace(TAG, "KeyEvent.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP || "
                        + "KeyEvent.KEYCODE_DPAD_DOWN");
                // Inside the outer check both flags are already false, so this return is never
                // taken.
                if (mIsDeleteAnimating || mIsQuitAnimating) return true;
            }

            if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER) {
                LogUtil.trace(TAG, "KeyEvent.getKeyCode() == " + "KeyEvent.KEYCODE_DPAD_CENTER");
                mIsTrackBallEvent = true;

                // A center key press turns long-click off, so holding the key does not open the
                // delete menu.
                if (mListDisplayView != null) mListDisplayView.setLongClickable(false);
            }

            result = super.dispatchKeyEvent(event);
        } else {
            result = true;
        }
        return result;
    }

    @Override
    public boolean dispatchTrackballEvent(MotionEvent event) {
        boolean result = false;
        LogUtil.trace(TAG, "Activity -----> dispatchTrackballEvent");
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            LogUtil.trace(TAG, "MotionEvent.getAction() == " + "MotionEvent.ACTION_DOWN");
            mIsTrackBallEvent = true;
        }

        // Trackball events are also consumed during animations, but the down action is still
        // recorded first.
        if (!mIsDeleteAnimating && !mIsQuitAnimating)
            result = super.dispatchTrackballEvent(event);
        else
            result = true;
        return result;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;
        LogUtil.trace(TAG, "Activity -----> onKeyDown");
        // A first menu press and a long search press are consumed here; the menu action runs on
        // key up.
        if (keyCode == KeyEvent.KEYCODE_MENU && event.getRepeatCount() == 0
                && !event.isCanceled()) {
            LogUtil.trace(TAG, "KeyEvent.getAction() == " + "KeyEvent.KEYCODE_MENU");
        } else if (keyCode == KeyEvent.KEYCODE_SEARCH && !event.isCanceled()
                && event.getRepeatCount() == 1 && event.isLongPress()) {
            LogUtil.trace(TAG, "KeyEvent.getAction() == " + "KeyEvent.KEYCODE_SEARCH");
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean result = true;
        LogUtil.trace(TAG, "Activity -----> onKeyUp");
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0
                && event.isTracking() && !event.isCanceled()) {
            // The back key still finishes the activity through the superclass; the override then
            // sets the slide-out transition.
            super.onKeyUp(keyCode, event);

            overridePendingTransition(R.anim.notify_slide_in_left, R.anim.notify_slide_out_right);

        } else if (keyCode == KeyEvent.KEYCODE_MENU && event.getRepeatCount() == 0
                && !event.isCanceled()) {
            LogUtil.trace(TAG, "KeyEvent.getAction() == " + "KeyEvent.KEYCODE_MENU");

            // Show option menu.
            if (mListDisplayView != null && mListDisplayView.getChildCount() > 0 && !mIsScrolling
                    && !mIsDeleteAnimating && !mIsQuitAnimating && !mIsItemClicked) {
                int pos = mListDisplayView.getSelectedItemPosition();
                View view = mListDisplayView.getSelectedView();
                // A negative position or a view that is not a NotifyItem, such as the header row,
                // gives no menu; true is still returned, so the key is consumed.
                if (pos < 0 || view == null || !(view instanceof NotifyItem)) {
                    LogUtil.trace(TAG, "No item to be selected!");
                    return result;
                }
                if (mIsTrackBallEvent) mIsTrackBallEvent = false;
                mListDisplayView.needsRefresh = true;
                showOptionMenu(view, pos);
            }
        } else if (keyCode == KeyEvent.KEYCODE_SEARCH && event.isTracking()
                && !event.isCanceled() && event.getRepeatCount() == 0) {
            LogUtil.trace(TAG, "KeyEvent.getAction() == " + "KeyEvent.KEYCODE_SEARCH");
        } else {
            result = super.onKeyUp(keyCode, event);
        }
        return result;
    }

    @Override
    public Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            // DB operation failed.
            case DB_OPERATION_FAILED_DIALOG_ID:
                AlertDialog dbFailedDialog =
                        new CustomAlertDialogBuilder(this).setTitle(R.string.notify_operatdialog_title)
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .setMessage(R.string.notify_operatdialog_message)
                                .setCancelable(false)
                                .setPositiveButton(R.string.notify_operatdialog_ok,
                                        new DbFailedClickListener(this)).create();
                dbFailedDialog.setOnDismissListener(new DbFailedDismissListener(this));
                dialog = dbFailedDialog;
                break;
            // Sqlite exception error.
            case SQLITE_EXCEPTION_DIALOG_ID:
                AlertDialog sqliteErrorDialog =
                        new CustomAlertDialogBuilder(this).setTitle(R.string.notify_operatdialog_title)
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .setMessage(R.string.notify_sqlitefull_errormessage)
                                .setCancelable(false)
                                .setPositiveButton(R.string.notify_operatdialog_ok,
                                        new SqliteErrorClickListener(this)).create();
                sqliteErrorDialog.setOnDismissListener(new SqliteErrorDismissListener(this));
                dialog = sqliteErrorDialog;
                break;
            default:
                break;
        }

        return dialog;
    }

    /**
     * Dismiss error dialog for old data flag error or sqlite error.
     * @param id dialog id
     */
    private void dismissDlgById(int id) {
        // dismissDialog throws IllegalArgumentException for a dialog ID that was never shown; that
        // case is ignored on purpose.
        try {
            dismissDialog(id);
        } catch (IllegalArgumentException e) {
        }
    }

    /**
     * Get notification list from database.
     * @return list data
     */
    final ArrayList getListData() {
        LibraryEntry[] libraryEntrys = null;
        // Read from database.
        try {
            libraryEntrys = InformationStore.loadAllInformation(this);
        } catch (SQLiteFullException exception) {
            LogUtil.error(TAG, exception, "KJFInformationTableAccess.getInformationList "
                    + "SQLiteFullException:", exception);
            // A full database shows the error dialog; any other failure is only logged. Both cases
            // fall through and return an empty list rather than null.
            showDialog(SQLITE_EXCEPTION_DIALOG_ID);

        } catch (Exception e) {
            LogUtil.error(TAG, e, "KJFInformationTableAccess.getInformationList " + "Exception:",
                    e);
        }

        // Convert to ArrayList.
        ArrayList list = new ArrayList();
        // A null result from the store gives an empty list.
        if (null != libraryEntrys) {
            for (int i = 0; i < libraryEntrys.length; i++)
                list.add(libraryEntrys[i]);
        }
        return list;
    }

    /**
     * Init CommonButton.
     */
    private void initCommonButton() {
        // Get common button layout.
        mCommonButtonLayout = (LinearLayout) findViewById(R.id.notify_commonbutton_layout);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Add common button.
        mCommonButtonLayout.addView(getCommonButton(inflater));
        mCommonButton.setTextIndicator(getResources().getString(R.string.notify_common_title));
        mCommonButton.setOnReturnClickListener(mReturnButtonClickListener);
        // set false to prevent top area button getting the focus.
        mCommonButton.setFocusable(false);
    }

    /**
     * Get CommonButtom from XML by LayoutInflater.
     * @param inflaters for get top button.
     * @return CommonButton
     */
    private CommonButton getCommonButton(LayoutInflater... inflaters) {
        // The button is inflated once and reused. If inflation fails the method returns null, and
        // initCommonButton would then fail when it adds the view.
        if (mCommonButton == null) {
            try {
                mCommonButton =
                        (CommonButton) inflaters[0].inflate(R.layout.notify_common_button, null);
                mCommonButton.setFocusable(false);
            } catch (InflateException e) {
                LogUtil.error(TAG, e);
            }
        }

        return mCommonButton;
    }

    /**
     * Initialize list view.
     */
    private void initListView() {
        // Set list view.
        mListDisplayView = (NotifyList) findViewById(R.id.notify_listdetail);
        // The database is read only when the data-changed flag is set; otherwise the list is given
        // an empty data list, so an unchanged refresh shows no items.
        if (mNotifyDataChangedFlag) {
            mDataList = getListData();
            // The flag is cleared after one read; onStop and restoreValues set it again.
            mNotifyDataChangedFlag = false;
        } else {
            mDataList = new ArrayList();
        }
        mListAdapter = new NotifyListAdapter(this, this, mDataList);

        mListAdapter.itemStyle = mListDisplayView.itemStyle;

        mListDisplayView.setCacheColorHint(0);
        ColorDrawable drawable = new ColorDrawable(Color.TRANSPARENT);
        mListDisplayView.setDivider(drawable);
        mListDisplayView.setDividerHeight(0);
        mListDisplayView.setAdapter(mListAdapter);
        mListDisplayView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        // Clearing the selector, dividers, and background leaves each row to draw its own look.
        mListDisplayView.setBackgroundColor(Color.TRANSPARENT);
        mListDisplayView.setHapticFeedbackEnabled(false);
        mListDisplayView.setOnItemClickListener(mOnItemClickListener);
        mListDisplayView.setLongClickable(true);
        mListDisplayView.setOnItemLongClickListener(mItemLongClickListener);
        mListDisplayView.setOnScrollListener(mOnScrollListener);
        mListDisplayView.setOnTouchListener(mOnTouchListener);

        mListDisplayView.scrollDurationFactor =
                getResources().getInteger(R.integer.opengl_scroll_duration_factor);

        mListDisplayView.setFadingEdgeLength(0);
        // Scroll animation FinishListener
        mListDisplayView.setOnScrollStopListener(mOnScrollStopListener);
        // Set first item be selected.
        mListDisplayView.setSelection(1);

        mListDisplayView.needsRefresh = true;

    }

    /**
     * Get icon images from res.
     */
    private void getIconFromResource() {
        // New articles icon.
        mIconNotifyNew =
                BitmapFactory.decodeResource(getResources(), R.drawable.notify_gentlement_new);
        // Read articles icon.
        mIconNotifyEmpty =
                BitmapFactory.decodeResource(getResources(), R.drawable.notify_gentlement_old);
        // Default icon.
        mIconKindGeneral =
                BitmapFactory.decodeResource(getResources(), R.drawable.notify_message_kind_general);
        // Apologize icon.
        mIconKindApologize =
                BitmapFactory
                        .decodeResource(getResources(), R.drawable.notify_message_kind_colon);
        // Urgent icon.
        mIconKindUrgent =
                BitmapFactory
                        .decodeResource(getResources(), R.drawable.notify_message_kind_exclamation);
        // Special icon.
        mIconKindSpecial =
                BitmapFactory.decodeResource(getResources(), R.drawable.notify_message_kind_branch);
        // not display icon.
        mIconKindEmpty =
                BitmapFactory.decodeResource(getResources(), R.drawable.notify_message_kind_empty);
    }

    /**
     * Reset field variables.
     */
    private void restoreValues() {
        // Clearing the view and adapter references here is safe only because initListView runs
        // right after this in onStart and recreates them.
        mDataList = null;
        mListDisplayView = null;
        mOptionMenu = null;
        mListAdapter = null;
        mIsItemClicked = false;
        mIsTrackBallEvent = false;
        mIsScrolling = false;
        LogUtil.trace(TAG, "***** mIsScrolling => false *****");
        mIsQuitAnimating = false;
        mIsDeleteAnimating = false;
        mTransitFlag = false;

        mDialogButtonClickFlag = false;

        mContentID = "";
        mOffset = 0;

        // Forcing the flag makes the following initListView reload from the database.
        mNotifyDataChangedFlag = true;
        mMotionEvent = null;

        mSelectedItem = null;
        mContinueHighlightItem = false;
    }

    /**
     * Change background of selected item back or resume the status of selected item.
     */
    final void revertSeletedItemBg() {
        // The highlighted item gets its normal background back before the reference is dropped.
        if (mSelectedItem != null) {
            mSelectedItem.setBackgroundResource(R.drawable.notify_listitem_background);
        }
        mContinueHighlightItem = false;
        mSelectedItem = null;
    }

    /**
     * Set detail container's height dynamically.
     */
    final void setDetailContainerHeight() {
        Rect rect = new Rect();
        Window window = getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(rect);
        int statusBarHeight = rect.height();
        LogUtil.trace(TAG, "ScreenSize: width=" + rect.width() + ", height=" + rect.height());

        ViewGroup.MarginLayoutParams commonButtonLp =
                (ViewGroup.MarginLayoutParams) mCommonButtonLayout.getLayoutParams();
        int cbHeight = commonButtonLp.topMargin + commonButtonLp.height + commonButtonLp.bottomMargin;

        LinearLayout layout = (LinearLayout) findViewById(R.id.notify_detailcontainer);
        ViewGroup.MarginLayoutParams detailLp = (ViewGroup.MarginLayoutParams) layout
                .getLayoutParams();
        // The first value is the height of the visible display frame, not of the status bar; the
        // detail container gets what is left under the common button. For example, a 1024 px frame
        // with a 10 + 80 + 10 px button block leaves 924 px.
        detailLp.height = statusBarHeight - cbHeight;

        // This is the same object as detailLp, so it reads the height just set.
        mListLayoutHeight = layout.getLayoutParams().height;
        LogUtil.trace(TAG, "*****setDetailContainerHeight(mListLayoutHeight):",
                mListLayoutHeight);
    }

    /**
     * Move to specific position according to contentID.
     * @param contentID content ID of current first valid position.
     */
    private void setFirstVisibleItem(String contentID) {
        // Find the item which has same content ID.
        int position = -1;
        boolean foundItemFlag = false;

        if (mDataList == null || mDataList.size() <= 0) return;
        for (int i = 0; i < mDataList.size(); i++) {
            LibraryEntry model = (LibraryEntry) mDataList.get(i);
            if (model.getId().equals(contentID)) {
                foundItemFlag = true;
                position = i;
                break;
            }
        }

        // Set selection.
        if (foundItemFlag) mListDisplayView.setSelection(position + 1);

    }

    /**
     * Register receiver when screen lock/unlock.
     */
    private void register() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);

        registerReceiver(mScreenLockReceiver, filter);
    }

    /**
     * Show delete dialog.
     * @param positionTmp int
     */
    final void showDeleteDialog(int positionTmp) {
        AlertDialog dialog =
                new CustomAlertDialogBuilder(this)
                        .setTitle(R.string.notify_delete_msg)
                        .setMessage(R.string.notify_message_deletedate)
                        .setCancelable(false)
                        .setPositiveButton(R.string.notify_del_ok,
                                new DeleteItemClickListener(this, positionTmp))
                        .setNegativeButton(R.string.notify_del_cancel, new CancelClickListener(this))
                        .show();
        dialog.setOnDismissListener(new DeleteDialogDismissListener(this));
        // The dialog is tracked so that onDestroy can dismiss it if the activity goes away while
        // it is still open.
        mShowingDlg.add(dialog);

    }

    /**
     * Show option menu.
     * @param itemSelected selected view
     * @param pos the position of item
     */
    final void showOptionMenu(View itemSelected, int pos) {
        // The caller must pass a NotifyItem view; onKeyUp checks this before calling.
        mSelectedItem = (NotifyItem) itemSelected;

        LogUtil.trace(TAG, "******selected item's position = ", pos);
        LogUtil.trace(TAG, "******selected item's id       = ", mSelectedItem.label);

        // Show option menu.
        mOptionMenu =
                new OptionMenu(this, R.layout.notify_option_menu, R.layout.notify_option_menu_text,
                        R.layout.notify_option_menu_dynamic_text, R.layout.notify_option_menu_list,
                        R.drawable.notify_optionmenu_top_bg, R.drawable.notify_optionmenu_bottom_bg,
                        R.style.notify_option_menu_row, R.drawable.notify_optionmenu_row_bg,
                        R.drawable.notify_optionmenu_expand_close);
        mOptionMenu.setVolumeStream(AudioManager.USE_DEFAULT_STREAM_TYPE);
        // Delete menu item.
        OptionMenuItem delete =
                mOptionMenu.createItem(getResources().getString(R.string.notify_del_title),
                        R.drawable.notify_optionmenu_delete);
        // Delete is the only item in the menu, and the listener gets the list position of the item
        // to act on.
        mOptionMenu.addItem(delete, 0, 0, 0);
        // Set option menu select listener.
        mOptionMenu.setItemClickListener(new OptionMenuSelectListener(this, pos));
        mOptionMenu.setVisibilityListener(new MenuVisibilityChangeListener(this));
        mOptionMenu.showDefault();
    }

    /**
     * Show the scroll bar in this list view.
     */
    final void showScrollbar() {
        if (mListDisplayView != null) {
            View viewChild;
            viewChild = null;
            // Check if fullScreen flag need to update (not when scrolling)
            // If mIsScrolling == false, it means the flag need updated immediately
            if (!mIsScrolling) {
                // Find a valid view (The last one will be visible)
                for (int i = mListDisplayView.getChildCount() - 1; i >= 0; i--) {
                    viewChild = mListDisplayView.getChildAt(i);
                    if (viewChild != null && viewChild instanceof NotifyItem) break;
                    viewChild = null;
                }

                if (viewChild == null) {
                    // If no visible child, force ListView to not fullScreeen
                    mListDisplayView.fullScreen = false;
                } else {
                    // Check if the last view's bottom is below ListView's bottom
                    int bottom = viewChild.getBottom();
                    int listBottom = mListDisplayView.getBottom();
                    if (bottom > listBottom) {
                        // If list's children is longer than list,
                        // Set true to print color for fillRect
                        mListDisplayView.fullScreen = true;
                    } else if (bottom >= listBottom) {
                        // If last view's bottom equals to ListView's bottom

                        // get first visible view
                        View firstView = null;
                        for (int i = 0; i < mListDisplayView.getChildCount(); i++) {
                            firstView = mListDisplayView.getChildAt(i);
                            if (firstView != null && firstView instanceof NotifyItem
                                    && firstView.getBottom() > 0) break;
                            firstView = null;
                        }

                        if (firstView == null) {
                            mListDisplayView.fullScreen = false;
                        }
                        // If first visible view's top is invisible
                        // it means ListView's children is longer than ListView
                        // must set flag true
                        else if (firstView.getTop() < 0) {
                            mListDisplayView.fullScreen = true;
                        }
                        // first visible view's top is not invisible
                        else {
                            // get first visible view's position
                            String label = ((NotifyItem) firstView).label;
                            int firstIndex = -1;
                            if (mDataList != null && mDataList.size() > 0) {
                                for (int i = 0; i < mDataList.size(); i++) {
                                    LibraryEntry model = (LibraryEntry) mDataList.get(i);
                                    if (model.getId().equals(label)) {
                                        // firstIndex is the list position, so it is data index
                                        // plus one for the header row; a value above 1 means at
                                        // least one item lies above the first visible one.
                                        firstIndex = i + 1;
                                        break;
                                    }
                                }
                            }

                            // check if only one page's items
                            if (firstIndex > 1) mListDisplayView.fullScreen = true;
                            else
                                mListDisplayView.fullScreen = false;
                        }

                    } else {
                        // If list's children is shorter than list
                        // set false, makes fillRect black
                        mListDisplayView.fullScreen = false;
                    }
                }
                LogUtil.trace(TAG, "*****mListDisplayView.mIsFullScreen => ",
                        mListDisplayView.fullScreen, "*****");
            }

            // Show scrollbar
            mListDisplayView.setVerticalScrollBarEnabled(true);
            mListDisplayView.setHorizontalScrollBarEnabled(true);
            mListDisplayView.setScrollbarFadingEnabled(true);
            mListDisplayView.refreshScrollBars();
        } else {
            LogUtil.trace(TAG, "*****mListDisplayView.mIsFullScreen => false*****");
            // This branch runs only when mListDisplayView is null, so this inner check is always
            // false.
            if (mListDisplayView != null) {
                mListDisplayView.fullScreen = false;
            }
        }
    }

    /**
     * Transit to News Viewer if list item is click.
     * @param pos position of item int.
     */
    final void transitToViewer(int pos) {
        // Offset for there is a header view in list item.
        int offset = 1;
        LibraryEntry model =
                (LibraryEntry) mListAdapter.notifications.get(pos - offset);
        String contentID = "";
        if (null != model) {
            contentID = model.getId();

            // Key/value pairs passed to the viewer.
            final int paramSize = 2;
            // The array is 2 x 2: each row is one key and value pair put into the intent as an
            // extra.
            String[][] param = new String[paramSize][paramSize];

            param[0][0] = "ContentID";
            param[0][1] = contentID;
            param[1][0] = "MarkerID";
            param[1][1] = "";
            // Call viewer.
            saveStatusToExStatusManagerModule("Viewer", param);
        } else {
            // Init flag if not call news viewer.
            mIsItemClicked = false;
            mListDisplayView.setLongClickable(true);
        }
    }

    /**
     * Save junk data and call ExStatusManagerModule.
     * @param transitClassName ClassName call by ExStatusManagerModule.
     * @param junkObjs key/value pairs of junk data.
     */
    public void saveStatusToExStatusManagerModule(String transitClassName, String[][] junkObjs) {
        if (transitClassName == null) {
            return;
        }
        // Only the first transit after onResume or restoreValues goes through; later calls return
        // until the flag is cleared, which stops a double tap from starting two activities.
        if (mTransitFlag) {
            return;
        } else {
            // Set transit flag to true.
            mTransitFlag = true;

            // Set quit animation flag.
            mIsQuitAnimating = true;
        }

        // Set intent.
        Intent intent = new Intent(Intent.ACTION_MAIN);

        // For jump from desk launcher.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // Set junk data.
        if (junkObjs != null) {
            for (int i = 0; i < junkObjs.length; i++) {
                intent.putExtra(junkObjs[i][0], junkObjs[i][1]);
            }
        }

        // Only "Desk" and "Viewer" are matched; any other name, including "SD", opens the tool
        // app.
        if (transitClassName.equals("Desk")) {
            intent.setClassName(getApplicationContext(), DESK_CLASS_NAME);
            intent.putExtra("SetDefaultHome", false);
        } else if (transitClassName.equals("Viewer")) {
            // Record content for Viewer
            mSelectedId = junkObjs[0][1];
            intent.setClassName(getApplicationContext(), VIEWER_CLASS_NAME);
        } else {
            // Call tool ap.
            intent.setClassName(getApplicationContext(), TOOL_CLASS_NAME);
        }

        // Start activity.
        getApplicationContext().startActivity(intent);

        // Set transition animation.
        if (transitClassName.equals("Desk") || transitClassName.equals("SD")) {
            overridePendingTransition(0, R.anim.notify_fade_out);
        } else {
            overridePendingTransition(R.anim.notify_slide_in_left, R.anim.notify_slide_out_right);
        }

        // The quit animation flag is cleared right after the transition is set, but mTransitFlag
        // stays set until the next onResume.
        mIsQuitAnimating = false;
    }

}
