/*
 * Provides service-style lifecycle hooks with empty bodies; onBind yields null and onUnbind false
 * unless a subclass overrides them.
 */
package jp.co.welrirel.android.ipc.service;

import android.content.Intent;
import android.os.IBinder;

public class BaseService {

    public BaseService() {
    }

    public void onCreate() {
    }

    public boolean onUnbind(Intent intent) {
        return false;
    }

    public void onStart(Intent intent, int startId) {
    }

    public IBinder onBind(Intent intent) {
        return null;
    }
}
