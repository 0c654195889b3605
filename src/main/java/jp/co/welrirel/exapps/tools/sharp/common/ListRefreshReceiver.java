/*
 * Receiver tied to one BookPreferenceActivity; on any broadcast it calls wakeScrollBars on that
 * activity's sList when sList is non-null, without looking at the intent.
 */
package jp.co.welrirel.exapps.tools.sharp.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 受信時にリストを更新する
 */

class ListRefreshReceiver extends BroadcastReceiver {
    final BookPreferenceActivity activity;

    ListRefreshReceiver(BookPreferenceActivity activity) {
        this.activity = activity;
    }

    /** {@inheritDoc}
     * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        if (activity.sList != null) {
            activity.sList.wakeScrollBars();
        }
    }
}
