/*
 * Return-click listener that ignores the passed bundle, un-presses the common return button and
 * starts the activity's desk animation.
 */
package jp.co.welrirel.exapps.bookshelfapp;

import android.os.Bundle;
import jp.co.welrirel.appparts.commonbutton.OnReturnClickListener;

class ToDeskButtonListener implements OnReturnClickListener {
    ToDeskButtonListener(BookShelfApp activity) {
        this.activity = activity;
    }

    @Override
    public void onReturnClick(Bundle b) {
        activity.mCommonButton.returnButton.setPressed(false);
        activity.startToDeskAnimation();
    }

    private final BookShelfApp activity;
}
