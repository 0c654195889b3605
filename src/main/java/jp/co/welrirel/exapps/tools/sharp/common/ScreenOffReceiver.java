/*
 * Receiver that sets isScreenOff to true on its BookPreferenceActivity for any broadcast it gets,
 * whatever the intent; nothing here resets the flag.
 */
package jp.co.welrirel.exapps.tools.sharp.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 画面OFF時処理
 */

class ScreenOffReceiver extends BroadcastReceiver {
    final BookPreferenceActivity activity;

    ScreenOffReceiver(BookPreferenceActivity activity) {
        this.activity = activity;
    }

    /** {@inheritDoc}
     * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        activity.isScreenOff = true;
    }
}
