/*
 * Whichever dialog button is pressed, cancels notification 404 through the system
 * NotificationManager and then calls finish on the app.
 */
package jp.co.welrirel.exapps.downloadmanagerapp.book;

import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;

class ExitDialogClickListener implements DialogInterface.OnClickListener {

    final DownloadManagerVupApp mApp;

    ExitDialogClickListener(DownloadManagerVupApp app) {
        super();
        mApp = app;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ((NotificationManager)mApp.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(404);
        mApp.finish();
    }
}
