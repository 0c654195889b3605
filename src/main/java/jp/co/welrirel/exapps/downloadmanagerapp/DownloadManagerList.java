/*
 * List view that reads an item height from XML attributes and adjusts the touch and focus handling
 * of its EBookListView base. The attribute constructor reads the height in pixels, 0 when the
 * attribute is absent. Layout keeps the list in touch-mode behaviour even when the view is out of
 * touch mode. A disabled list consumes no touch events, and only the loss of window focus reaches
 * the base class.
 */
package jp.co.welrirel.exapps.downloadmanagerapp;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import jp.co.welrirel.util.CodeTables;
import jp.co.welrirel.util.EBookListView;
import jp.co.welrirel.util.log.LogUtil;

public class DownloadManagerList extends EBookListView {
    private static final String TAG = "DownloadManagerList";

    /** true: 端でのはね返りを固定する */
    public boolean bounceLocked;

    /** true: 長押し中 */
    public boolean longPressed;

    /** 項目の表示モード */
    public int displayMode;

    public DownloadManagerList(Context context) {
        super(context);
    }

    public DownloadManagerList(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only this constructor reads the attribute; the other two do not set itemHeight here.
        this.itemHeight = context.obtainStyledAttributes(attrs, CodeTables.downloadManagerList).getDimensionPixelOffset(CodeTables.downloadManagerListItemHeight, 0);
    }

    public DownloadManagerList(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        LogUtil.trace(TAG, "onLayout");
        super.onLayout(changed, l, t, r, b);
        // Checked after the base layout has run. Out of touch mode, the list is still told touch
        // mode is on, so it keeps its touch-mode behaviour.
        if (!isInTouchMode()) {
            onTouchModeChanged(true);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (isEnabled()) {
            return super.onTouchEvent(ev);
        }
        // Returning false leaves a disabled list's touches unconsumed, so they go back to the
        // parent.
        return false;
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        LogUtil.trace(TAG, "onWindowFocusChanged");
        // Window focus gains are never passed to the base class, so only the loss of focus runs
        // its handling.
        if (!hasWindowFocus) {
            super.onWindowFocusChanged(hasWindowFocus);
        }
    }
}
