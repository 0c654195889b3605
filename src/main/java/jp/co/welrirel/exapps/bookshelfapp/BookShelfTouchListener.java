/*
 * Touch filter for the shelf list. While the screen is not changing, it records the event on the
 * activity and re-enables long clicks. It consumes the touch only during an animation or a search.
 */
package jp.co.welrirel.exapps.bookshelfapp;

import android.view.MotionEvent;
import android.view.View;

class BookShelfTouchListener implements View.OnTouchListener {
    BookShelfTouchListener(BookShelfApp activity) {
        this.activity = activity;
    }

    public boolean onTouch(View v, MotionEvent event) {
        if (!activity.mIsScreenChanging) {
            // Kept so that the long-click listener can reject gestures that use more than one
            // pointer.
            activity.mMotionEvent = event;
            activity.getListView().setLongClickable(true);
            if (activity.isAnimationExecuting() || activity.isSearching()) {
                return true;
            }
            return false;
        }
        // touch events are consumed while the screen is changing
        return true;
    }

    private final BookShelfApp activity;
}
