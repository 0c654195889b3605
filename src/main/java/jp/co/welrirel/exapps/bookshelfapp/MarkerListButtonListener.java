package jp.co.welrirel.exapps.bookshelfapp;

import android.os.Bundle;
import jp.co.welrirel.appparts.commonbutton.OnReturnClickListener;

/**
 * Return-button handler for MarkerListApp that clears the return button's pressed look and then
 * calls returnToDesk.
 */
class MarkerListButtonListener implements OnReturnClickListener {
    final MarkerListApp app;

    MarkerListButtonListener(MarkerListApp app) { this.app = app; }

    @Override
    public void onReturnClick(Bundle bundle) {
        app.commonButton.returnButton.setPressed(false);
        app.returnToDesk();
    }
}
