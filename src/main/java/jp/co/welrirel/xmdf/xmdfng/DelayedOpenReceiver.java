/*
 * Broadcast receiver that opens content the activity has parked in mDelayed_open_path and
 * mDelayed_open_markInfo, then clears both fields so a later broadcast does not reopen it.
 */
package jp.co.welrirel.xmdf.xmdfng;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import jp.co.welrirel.xmdf.xmdfng.exception.XmdfException2;

class DelayedOpenReceiver extends BroadcastReceiver {
    final XmdfUIActivity activity;

    /** Constructor */
    DelayedOpenReceiver(final XmdfUIActivity xmdfUIActivity) {
        this.activity = xmdfUIActivity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            if (activity.mDelayed_open_path != null) {
                activity.openContents(activity.mDelayed_open_path, activity.mDelayed_open_markInfo);
            }
            // The fields are cleared only when openContents returns. If it throws, the pending
            // path stays set and the error goes to onViewerException, with out-of-memory wrapped
            // as code 76426.
            activity.mDelayed_open_path = null;
            activity.mDelayed_open_markInfo = null;
        } catch (Exception ee) {
            activity.onViewerException(ee);
        } catch (OutOfMemoryError oom) {
            activity.onViewerException(new XmdfException2(76426, oom));
        }
    }

}
