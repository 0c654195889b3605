/*
 * Broadcast receiver that shows the activity's scrollbar for every broadcast it receives, whatever
 * the intent carries.
 */
package jp.co.welrirel.exapps.bookshelfapp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class ScrollbarBroadcastReceiver extends BroadcastReceiver {
    ScrollbarBroadcastReceiver(BookShelfApp activity) {
        this.activity = activity;
    }

    public void onReceive(Context context, Intent intent) {
        activity.showScrollbar();
    }

    private final BookShelfApp activity;
}
