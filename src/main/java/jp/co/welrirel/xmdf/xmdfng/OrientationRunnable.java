/*
 * Runnable that hands screen orientation back to the sensor by requesting
 * SCREEN_ORIENTATION_SENSOR, and reports any exception to the activity instead of throwing it.
 */
package jp.co.welrirel.xmdf.xmdfng;

import android.content.pm.ActivityInfo;

class OrientationRunnable implements Runnable {
    final XmdfUIActivity activity;

    OrientationRunnable(final XmdfUIActivity xmdfUIActivity) {
        this.activity = xmdfUIActivity;
    }

    @Override
    public void run() {
        try {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        } catch (Exception ee) {
            activity.onViewerException(ee);
        }
    }

}
