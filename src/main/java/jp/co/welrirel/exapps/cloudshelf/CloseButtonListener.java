/*
 * Handles the common return button: it clears the button's pressed look, asks the activity to
 * return to the desk app, then finishes the activity.
 */
package jp.co.welrirel.exapps.cloudshelf;

import android.os.Bundle;

import jp.co.welrirel.appparts.commonbutton.OnReturnClickListener;

class CloseButtonListener implements OnReturnClickListener {
    final CloudShelfActivity activity;

    CloseButtonListener(final CloudShelfActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReturnClick(Bundle savedInstanceState) {
        activity.commonButton.returnButton.setPressed(false);
        activity.returnToDeskApp();
        activity.finish();
    }
}
