/*
 * Broadcast receiver that, for each broadcast it receives, logs a trace line and calls
 * ensureWirelessReady on the activity.
 */
package jp.co.welrirel.exapps.cloudshelf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import jp.co.welrirel.util.log.LogUtil;

class UserPresentReceiver extends BroadcastReceiver {
    final CloudShelfActivity activity;

    UserPresentReceiver(final CloudShelfActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        LogUtil.trace("CloudShelfActivity", "onReceive(Intent.ACTION_USER_PRESENT): ");
        if (!activity.ensureWirelessReady()) {
        }

    }
}
