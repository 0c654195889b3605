/*
 * Handles the OK button of a JavaScript confirm dialog. It removes dialog 2 and answers the
 * pending confirm. It then opens a login/activate deep link in a new task, whose url parameter
 * points at the activation host's device error page.
 */
package jp.co.welrirel.exapps.cloudshelf;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.net.Uri;

import jp.co.welrirel.bsfw.server.ActivationServer;

/**
 * jsConfirm()用リスナ 本文Activate
 */
class ActivateConfirmClickListener implements OnClickListener {
    final CloudShelfActivity activity;

    ActivateConfirmClickListener(CloudShelfActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.removeDialog(2);
        // Answers the WebView's waiting confirm() with OK. Without it, the page's confirm() call
        // does not return.
        activity.pendingJsResult.confirm();
        String url = "galapagosapp://login/activate?url=https://"
                + ActivationServer.getHost(activity.mContext)
                + "/device/error?id=40301";
        Intent intent = new Intent();
        // NEW_TASK lets the deep link start its target outside this activity's task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(Uri.parse(url));
        activity.startActivity(intent);
    }
}
