/*
 * Runnable that opens the dialer with the stored number through ACTION_DIAL, which shows the
 * number without placing a call.
 */
package jp.co.welrirel.xmdf.xmdfng;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import jp.co.welrirel.util.ResourceIds;
import jp.co.welrirel.xmdf.xmdfng.util.DialogUtils;

class DialRunnable implements Runnable {
    final XmdfUIActivity activity;
    final String number;

    DialRunnable(final XmdfUIActivity xmdfUIActivity, final String number) {
        this.activity = xmdfUIActivity;
        this.number = number;
    }

    @Override
    public void run() {
        try {
            // Uri.parse adds no scheme, so number must already be a full URI such as tel:123. A
            // missing dialer shows a toast, and other failures go to onViewerException.
            Uri ts = Uri.parse(number);
            Intent intent = new Intent(Intent.ACTION_DIAL, ts);
            activity.startActivity(intent);
        } catch (ActivityNotFoundException ane) {
            DialogUtils.showToastResId(activity.getApplicationContext(), ResourceIds.msgActivityNotFound);
        } catch (Exception ee) {
            activity.onViewerException(ee);
        }
    }

}
