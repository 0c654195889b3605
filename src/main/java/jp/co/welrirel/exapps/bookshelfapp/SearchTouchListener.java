/*
 * Touch listener for the search field that swallows touches while the shelf is busy. Otherwise it
 * prepares focus and keyboard-related state, then lets the field handle the touch.
 */
package jp.co.welrirel.exapps.bookshelfapp;

import android.content.res.Configuration;
import android.view.MotionEvent;
import android.view.View;

class SearchTouchListener implements View.OnTouchListener {

    final BookShelfApp shelfApp;

    SearchTouchListener(BookShelfApp app) {
        super();
        shelfApp = app;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The view-size listener is removed on every touch, whether the shelf is busy or not.
        shelfApp.mInterceptLayout.setOnViewSizeChangedListener(null);
        boolean isReturn = false;
        // Swallow touches while the shelf is animating, scrolling or initializing.
        if (shelfApp.isAnimationExecuting() || shelfApp.isScrolling()
                || shelfApp.mIsFirstInitList) {
            isReturn = true;
        } else {
            shelfApp.mSearchText.setFocusableInTouchMode(true);
            if (event.getAction() == MotionEvent.ACTION_UP) {
                // Acts only on the finger-up of a touch while no hardware keyboard is exposed. A
                // pending context-menu flag is consumed and the buttons are re-enabled; without
                // that flag the fake list is shown.
                if (shelfApp.getResources().getConfiguration().hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_YES) {
                    if (shelfApp.mIsSearchTextContMenuShow) {
                        shelfApp.mIsSearchTextContMenuShow = false;
                        shelfApp.setAllButtonEnabled(true);
                    } else {
                        shelfApp.showFakeList();
                    }
                }
            }
            isReturn = shelfApp.mSearchText.onTouchEvent(event);
        }
        return isReturn;
    }
}
