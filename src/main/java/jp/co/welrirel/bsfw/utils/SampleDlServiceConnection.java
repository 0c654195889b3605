/*
 * When the download service binds, stores its interface, gets a cookie, registers the activity's
 * callback under that cookie, then requests the sample download for the activity's url and
 * network.
 */
package jp.co.welrirel.bsfw.utils;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import jp.co.welrirel.bsfw.serversync.ISCDownloadServiceStub;

/**
 * ダウンロードサービスに接続したらお試しダウンロードを要求する.<br>
 */
class SampleDlServiceConnection implements ServiceConnection {

    final SampleDl activity;

    SampleDlServiceConnection(SampleDl activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        activity.bound.set(true);
        activity.service = ISCDownloadServiceStub.asInterface(binder);
        try {
            // The cookie is kept in a static field of SampleDl, which all its instances share.
            SampleDl.cookie = activity.service.getCookie();
            activity.service.registerCallback(SampleDl.cookie, activity.callback);
            // The flag is set before the request, so a callback that clears it cannot be
            // overwritten afterwards.
            activity.downloading.set(true);
            activity.service.downloadSampleContent(SampleDl.cookie, activity.url, activity.network);
        } catch (RemoteException e) {
            ErrorReportLogger.logError(SampleDl.TAG, "RemoteException = " + e.getMessage());
            // Any remote failure clears the flag and ends the task.
            activity.downloading.set(false);
            activity.finishTask();
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        activity.service = null;
    }
}
