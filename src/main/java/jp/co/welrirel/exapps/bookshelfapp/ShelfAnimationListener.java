/*
 * Animation listener that works only at the end: it clears the adapter's reloading flag,
 * re-enables all buttons and shows the scrollbar. Start and repeat do nothing.
 */
package jp.co.welrirel.exapps.bookshelfapp;

import android.view.animation.Animation;

class ShelfAnimationListener implements Animation.AnimationListener {
    ShelfAnimationListener(BookShelfApp activity, BookshelfAdapter adapter) {
        this.activity = activity;
        this.listAdapter = adapter;
    }

    public void onAnimationEnd(Animation animation) {
        listAdapter.reloading = false;
        activity.setAllButtonEnabled(true);
        activity.showScrollbar(); 
    }

    public void onAnimationRepeat(Animation animation) {
    }

    public void onAnimationStart(Animation animation) {
    }
    
    private final BookShelfApp activity;
    private final BookshelfAdapter listAdapter;
}
