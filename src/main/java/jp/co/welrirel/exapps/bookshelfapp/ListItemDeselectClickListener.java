/*
 * Click listener that calls setListItemSelected(false) on the activity for any clicked view.
 */
package jp.co.welrirel.exapps.bookshelfapp;

import android.view.View;

class ListItemDeselectClickListener implements View.OnClickListener {
    ListItemDeselectClickListener(BookShelfApp activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        activity.setListItemSelected(false);
    }

    private final BookShelfApp activity;
}
