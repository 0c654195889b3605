/*
 * Mirrors the service lifecycle calls, each with an empty body, and onBind returns null whatever
 * intent it is given.
 */
package jp.co.welrirel.android.ipc.service;

import android.content.Intent;
import android.os.IBinder;

public class ServiceController {

    public ServiceController() {
    }

    public void onCreate() {
    }

    public void onDestroy() {
    }

    public void onStart(Intent intent, int startId) {
    }

    public IBinder onBind(Intent intent) {
        return null;
    }
}
