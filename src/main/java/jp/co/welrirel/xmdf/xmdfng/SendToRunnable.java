/*
 * Runnable that starts an ACTION_SENDTO activity for the stored address, such as a mailto: URI.
 */
package jp.co.welrirel.xmdf.xmdfng;

import android.content.Intent;
import android.net.Uri;

import jp.co.welrirel.util.ResourceIds;
import jp.co.welrirel.xmdf.xmdfng.util.DialogUtils;

class SendToRunnable implements Runnable {
    final XmdfUIActivity activity;
    final String address;

    SendToRunnable(final XmdfUIActivity xmdfUIActivity, final String addr) {
        this.activity = xmdfUIActivity;
        this.address = addr;
    }

    @Override
    public void run() {
        try {
            // The address is parsed as a URI unchanged. When no activity handles it a toast is
            // shown, and any other exception goes to onViewerException.
            Uri ts = Uri.parse(address);
            final Intent intent = new Intent(Intent.ACTION_SENDTO, ts);
            activity.startActivity(intent);
        } catch (android.content.ActivityNotFoundException ane) {
            //Galapagos 사양에서 Activity가 없는 경우 표시할 메세지
            DialogUtils.showToastResId(activity.getApplicationContext(), ResourceIds.msgActivityNotFound);
        } catch (Exception ee) {
            activity.onViewerException(ee);
        }
    }

}
