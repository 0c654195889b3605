/*
 * Dialog click handler whose onClick does nothing for any button; the app reference it holds is
 * never read.
 */
package jp.co.welrirel.exapps.bookshelfapp;

import android.content.DialogInterface;

class NoOpClickListener implements DialogInterface.OnClickListener {
    final MarkerListApp app;

    NoOpClickListener(MarkerListApp app) {
        this.app = app;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
