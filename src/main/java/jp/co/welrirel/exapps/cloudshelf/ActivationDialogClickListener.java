package jp.co.welrirel.exapps.cloudshelf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import jp.co.welrirel.bsfw.server.ActivationServer;

class ActivationDialogClickListener implements android.content.DialogInterface.OnClickListener {
    final CloudShelfActivity activity;

    ActivationDialogClickListener(final CloudShelfActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.removeDialog(3);
        if (!activity.isNetworkConnected()) {
            // pendingJsResult is confirmed on both paths, because the page's alert call stays
            // blocked until its JsResult is confirmed or cancelled.
            activity.pendingJsResult.confirm();
            activity.showDialog(11);
        } else {
            activity.pendingJsResult.confirm();
            StringBuilder scheme = new StringBuilder();
            scheme.append("jump://storeapp?url=http://")
                  .append(ActivationServer.getHost(activity.mContext))
                  .append("/common/web/static/activate.html");
            Intent intent = new Intent();
            // NEW_TASK lets the target activity open in its own task.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(Uri.parse(scheme.toString()));
            activity.startActivity(intent);
        }
    }
}
