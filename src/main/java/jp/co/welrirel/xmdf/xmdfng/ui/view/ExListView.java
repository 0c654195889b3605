/*
 * Extends ListView so a focused list in touch mode can get a selected row back, and so
 * item-selected callbacks fire only when the selected position really changes. The constructors
 * give internal click, selection and scroll listeners to the superclass. The public listener
 * setters only store the caller's listeners in package-visible fields. Touch, touch-mode,
 * window-focus and focus-request events all lead to restoreFocusSelection, which sends a synthetic
 * down-arrow key so the list's own key handling can move the selection. Optional reflection reads
 * the list's private selected position and pending tap runnable; the flags are static, so one
 * failure turns it off for every instance.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.view;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.lang.reflect.Field;

import jp.co.welrirel.xmdf.xmdfng.DeviceCompat;
import jp.co.welrirel.xmdf.xmdfng.util.DialogUtils;

public class ExListView extends ListView {
    
    private static final int MSG_CHECK_TAP = 1;
    
    private static final int MODE_SCROLL_ACTIVE = 2;

    /**
     * Resolved once per process by loadPendingCheckField and shared by all instances;
     * selectedPositionField is set to null if reading it throws.
     */
    private static Field pendingCheckForTapField;
    private static Field selectedPositionField;

    /**
     * Set before the lookup is attempted, so a failed lookup is not retried.
     */
    private static boolean reflectionReady;

    /**
     * While false, loadPendingCheckField returns at once, and any reflection failure sets it back
     * to false for every instance.
     */
    private static boolean reflectionAvailable;

    OnItemClickListener userItemClickListener;
    OnItemSelectedListener userItemSelectedListener;
    
    OnScrollListener userScrollListener;
    
    int lastSelectedFromFocus;
    
    /**
     * The superclass's pending tap-check runnable, cached per instance so postDelayed can
     * recognise it with equals.
     */
    private Object pendingCheckForTap;
    /**
     * -1 means no row; setAdapter resets it to -1, or sets it to 0 when noFocusItemSelectEnabled
     * is on and the adapter has rows.
     */
    int selectedPosition;

    /**
     * The position last passed to the user selection listener; dispatchItemSelected compares
     * against it to drop repeats.
     */
    private int lastNotifiedPosition;

    boolean twoTouchMode;

    /**
     * restoreFocusSelection does nothing unless this is 0, and on finger-up a value of 1 makes
     * onTouchEvent send a state-0 change.
     */
    int scrollState;

    boolean focusManageEnabled;

    boolean focusRestoring;

    boolean skipDisabledItems;

    boolean noFocusItemSelectEnabled;

    boolean focusSelectEnabled;
    /*フォーカス制御用　Start */
    private boolean skipNextFocusRestore;

    /**
     * Whether the current touch went down on a row; a finger-up that was not on a row triggers
     * restoreFocusSelection.
     */
    private boolean touchOnItem;

    /**
     * Cleared while restoreFocusSelection sends the synthetic Enter key, and set again on every
     * touch-down.
     */
    boolean keyEventsEnabled;
    
    private OnItemClickListener internalItemClickListener;

    private OnItemSelectedListener internalItemSelectedListener;

    private OnScrollListener internalScrollListener;

    Handler handler;

    static {
        reflectionReady = false;
        reflectionAvailable = false;
    }
    public ExListView(Context context) {
        super(context);
        this.selectedPosition = -1;
        this.lastNotifiedPosition = -1;
        this.twoTouchMode = false;
        this.scrollState = 0;
        this.focusManageEnabled = false;
        this.focusRestoring = false;
        this.skipDisabledItems = false;
        this.noFocusItemSelectEnabled = false;
        this.focusSelectEnabled = false;
        this.skipNextFocusRestore = false;
        this.touchOnItem = false;
        this.keyEventsEnabled = true;
        this.internalItemClickListener = new ExListItemClickListener(this);
        this.internalItemSelectedListener = new ExListItemSelectedListener(this);
        this.internalScrollListener = new ExListScrollListener(this);
        this.handler = new ExListHandler(this);
        // Must run after the internal listeners above are created, since it hands them to the
        // superclass.
        initListeners();
    }
    public ExListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.selectedPosition = -1;
        this.lastNotifiedPosition = -1;
        this.twoTouchMode = false;
        this.scrollState = 0;
        this.focusManageEnabled = false;
        this.focusRestoring = false;
        this.skipDisabledItems = false;
        this.noFocusItemSelectEnabled = false;
        this.focusSelectEnabled = false;
        this.skipNextFocusRestore = false;
        this.touchOnItem = false;
        this.keyEventsEnabled = true;
        this.internalItemClickListener = new ExListItemClickListener(this);
        this.internalItemSelectedListener = new ExListItemSelectedListener(this);
        this.internalScrollListener = new ExListScrollListener(this);
        this.handler = new ExListHandler(this);
        initListeners();
    }

    
    /**
     * Reports selectedPosition, not a position argument, and only when it differs from the last
     * one reported. For example, selecting row 3 twice gives a single callback, and resetting
     * lastNotifiedPosition to -1 lets the next call through again.
     */
    final void dispatchItemSelected(AdapterView adapterView, View view, long id) {
        if(lastNotifiedPosition != selectedPosition) {
            lastNotifiedPosition = selectedPosition;
            if(userItemSelectedListener != null)
                userItemSelectedListener.onItemSelected(adapterView, view, lastNotifiedPosition, id);
        }
    }

    
    void initListeners() {
        // Calls the superclass setters directly, because this class's own overrides only store
        // user listeners.
        super.setOnItemClickListener(internalItemClickListener);
        super.setOnItemSelectedListener(internalItemSelectedListener);
        super.setOnScrollListener(internalScrollListener);
        loadPendingCheckField();
    }

    
    // Puts the selection back on the list with simulated key presses when it has focus but nothing selected.
    final void restoreFocusSelection() {
        // Drops any queued message with code 2, the one onTouchModeChanged posts, so that message
        // does not repeat this restore.
        handler.removeMessages(2);
        if(skipNextFocusRestore) {
            skipNextFocusRestore = false;
            return;
        }
        if(!focusManageEnabled || !hasFocus() || focusRestoring || scrollState != 0) {
            return;
        }
        try {
            // Set first because the superclass's requestFocus() routes to the overridden
            // requestFocus(int, Rect), which calls this method again; the flag makes that nested
            // call return.
            focusRestoring = true;
            if(hasFocus()) {
                super.requestFocus();
                super.requestFocusFromTouch();
            }
            // If the reflected position shows a row is already selected, nothing more is needed.
            // Without the field, the key presses are always sent.
            if(selectedPositionField != null && selectedPositionField.getInt(this) != -1) {
                focusRestoring = false;
                return;
            }
            // KeyEvent(0, 20) is an ACTION_DOWN of KEYCODE_DPAD_DOWN; the press and its release go
            // through ListView's own key handling.
            KeyEvent keyevent = new KeyEvent(0, 20);
            onKeyDown(keyevent.getKeyCode(), keyevent);
            keyevent = new KeyEvent(1, 20);
            onKeyUp(keyevent.getKeyCode(), keyevent);
            // Other devices stop after the arrow key; when DeviceCompat.isHoneycomb12 is true, an
            // Enter (66) press and release follow.
            if(!DeviceCompat.isHoneycomb12()) {
                focusRestoring = false;
                return;
            }
            keyEventsEnabled = false;
            keyevent = new KeyEvent(0, 66);
            onKeyDown(keyevent.getKeyCode(), keyevent);
            keyevent = new KeyEvent(1, 66);
            onKeyUp(keyevent.getKeyCode(), keyevent);
            keyEventsEnabled = true;
            focusRestoring = false;
            return;
        }
        catch(IllegalArgumentException illegalargumentexception) { }
        catch(IllegalAccessException illegalaccessexception) { }
        // Reached only when reading the field throws; reflection is then turned off for all
        // instances.
        selectedPositionField = null;
        reflectionAvailable = false;
    }

    
    /**
     * Looks up the two private superclass fields once per process, then caches this list's pending
     * tap runnable and restores the field's accessible flag after the read. Returns at once unless
     * reflectionAvailable is true, and any exception sets it to false.
     */
    void loadPendingCheckField() {
        if(!reflectionAvailable)
            return;
        try {
            if(!reflectionReady) {
                reflectionReady = true;
                pendingCheckForTapField = android.widget.AbsListView.class.getDeclaredField("mPendingCheckForTap");
                selectedPositionField = android.widget.AdapterView.class.getDeclaredField("mSelectedPosition");
                selectedPositionField.setAccessible(true);
            }
            // Read only until a runnable is cached; after that the same object is reused.
            if(pendingCheckForTapField != null && pendingCheckForTap == null) {
                boolean flag = pendingCheckForTapField.isAccessible();
                pendingCheckForTapField.setAccessible(true);
                pendingCheckForTap = pendingCheckForTapField.get(this);
                pendingCheckForTapField.setAccessible(flag);
            }
        }
        catch(Exception exception) {
            reflectionAvailable = false;
        }
    }

    public int getFocusSelectedPosition() {
        return selectedPosition;
    }
    public int getScrollState() {
        return scrollState;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Cancels any queued code-2 message before the touch is handled.
        handler.removeMessages(2);
        boolean handled = super.onTouchEvent(event);
        switch(event.getAction()) {
        // ACTION_DOWN: if focus management is on and the list has no focus, the keyboard is hidden
        // and the calling thread sleeps 200 ms.
        case 0:
            keyEventsEnabled = true;
            if(focusManageEnabled && !hasFocus()) {
                DialogUtils.hideKeyboard(this);
                try {
                    Thread.sleep(200L);
                }
                catch(InterruptedException interruptedexception) {
                    interruptedexception.printStackTrace();
                }
            }
            // pointToPosition returns -1 when the touch is not on any row.
            touchOnItem = event.getAction() == 0 && pointToPosition((int)event.getX(), (int)event.getY()) != -1;
            break;

        // ACTION_UP: a list still in scroll state 1 gets a state-0 change through the internal
        // listener.
        case 1:
            if(getScrollState() == 1)
                internalScrollListener.onScrollStateChanged(this, 0);
            if(focusSelectEnabled && !touchOnItem)
                restoreFocusSelection();
            touchOnItem = false;
            break;
        case 2:
        default:
            break;

        // ACTION_CANCEL only clears the touch flag.
        case 3:
            touchOnItem = false;
            break;
        }
        return handled;
    }

    @Override
    public void onTouchModeChanged(boolean touchMode) {
        super.onTouchModeChanged(touchMode);
        // Posted at the front of the queue instead of run now, and any earlier copy is removed so
        // only one is pending.
        if(focusSelectEnabled && touchMode && hasFocus()) {
            handler.removeMessages(2);
            android.os.Message message = handler.obtainMessage(2);
            handler.sendMessageAtFrontOfQueue(message);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        if(focusSelectEnabled && hasWindowFocus && isInTouchMode())
            restoreFocusSelection();
    }

    

    // The list's pending tap check runs at once instead of after the delay.
    @Override
    public boolean postDelayed(Runnable runnable, long delayMillis) {
        boolean flag;
        // Resolved here as well, since the runnable may not have existed when initListeners ran.
        loadPendingCheckField();
        // A match runs synchronously and reports success as if it had been posted.
        if(pendingCheckForTap != null && pendingCheckForTap.equals(runnable)) {
            runnable.run();
            flag = true;
        } else {
            flag = super.postDelayed(runnable, delayMillis);
        }
        return flag;
    }

    
    @Override
    public boolean requestFocus(int direction, Rect previouslyFocusedRect) {
        boolean flag = super.requestFocus(direction, previouslyFocusedRect);
        if(focusSelectEnabled && isInTouchMode())
            restoreFocusSelection();
        return flag;
    }

    
    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        // Both are reset to -1 so the callback below always fires for the new adapter.
        selectedPosition = -1;
        lastNotifiedPosition = -1;
        // Example: with noFocusItemSelectEnabled on and a 3-row adapter, selectedPosition becomes
        // 0 and the user listener gets position 0, a null view and row 0's id.
        if(adapter != null && adapter.getCount() > 0 && noFocusItemSelectEnabled) {
            selectedPosition = 0;
            dispatchItemSelected(this, null, getItemIdAtPosition(selectedPosition));
        }
    }

    public void setIsEnableFocusManage(boolean enabled) {
        focusManageEnabled = enabled;
    }

    public void setIsEnableFocusSelect(boolean enabled) {
        focusSelectEnabled = enabled;
    }

    public void setIsEnableNoFocusItemSelect(boolean enabled) {
        noFocusItemSelectEnabled = enabled;
    }

    public void setIsEnableSkipDisableItem(boolean enabled) {
        skipDisabledItems = enabled;
    }

    @Override
    public void setOnItemClickListener(OnItemClickListener listener) {
        // Does not call super, so the internal listener installed by initListeners stays in place;
        // the two setters below work the same way.
        userItemClickListener = listener;
    }

    @Override
    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        userItemSelectedListener = listener;
    }

    @Override
    public void setOnScrollListener(OnScrollListener listener) {
        userScrollListener = listener;
    }

    @Override
    public void setSelection(int position) {
        super.setSelection(position);
    }

    public void setTwoTouchMode(boolean enabled) {
        twoTouchMode = enabled;
    }

}
