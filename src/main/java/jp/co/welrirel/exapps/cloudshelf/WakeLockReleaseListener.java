/*
 * Dialog dismiss listener that releases the activity's wake lock only if it exists and is held.
 * Releasing an unheld wake lock throws.
 */
package jp.co.welrirel.exapps.cloudshelf;

import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;

/**
 * ダイアログDismiss時WakeLock解除リスナ
 */
class WakeLockReleaseListener implements OnDismissListener {
    final CloudShelfActivity activity;

    WakeLockReleaseListener(CloudShelfActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if ((activity.wakeLock != null)
                && (activity.wakeLock.isHeld())) {
            activity.wakeLock.release();
        }
    }
}
