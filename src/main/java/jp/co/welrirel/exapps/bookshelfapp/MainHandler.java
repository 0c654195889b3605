/*
 * Settles the screen when a message arrives. At scroll offset 0 it returns to the list, sets
 * viewMode 0, finishes to the desk on a pending back, then restores search results on a pending
 * back key or else runs a pending search. When not at the top and viewMode is 17, it switches to
 * mode 1 and re-enables the buttons. Any requested keyboard is shown last.
 */
package jp.co.welrirel.exapps.bookshelfapp;

import android.os.Handler;
import android.os.Message;

class MainHandler extends Handler {
    final MarkerListApp app;

    MainHandler(MarkerListApp app) {
        this.app = app;
    }

    @Override
    public void handleMessage(Message msg) {
        if (this.app.scrollView.getScrollY() == 0) {
            if (this.app.getResources().getConfiguration().hardKeyboardHidden == 2) {
                this.app.searchEditText.clearFocus();
            }
            this.app.resetToList();
            this.app.viewMode = 0;
            if (this.app.pendingBack) {
                this.app.pendingBack = false;
                this.app.finishToDesk();
            }
            if (this.app.backKeyPending) {
                this.app.backKeyPending = false;
                MarkerListApp.restoreSearchResults(this.app, null);
                // This early return skips the keyboard step below, even when isKeyboardRequested
                // is set.
                return;
            } else if (this.app.searchPending) {
                MarkerListApp.searchBooks(this.app, this.app.searchEditText.getText().toString().trim());
                this.app.searchPending = false;
            }
        } else if (this.app.viewMode == 17) {
            this.app.viewMode = 1;
            this.app.setAllButtonEnabled(true);
        }
        if (this.app.isKeyboardRequested) {
            this.app.showSoftKeyboard();
            this.app.isKeyboardRequested = false;
        }
    }
}
