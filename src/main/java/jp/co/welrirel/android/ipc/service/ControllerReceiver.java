/*
 * Takes a ServiceController at construction but keeps no reference to it, and onReceive ignores
 * every broadcast.
 */
package jp.co.welrirel.android.ipc.service;

import android.content.Context;
import android.content.Intent;

public class ControllerReceiver {
    public ControllerReceiver(ServiceController controller) {
    }
    public void onReceive(Context context, Intent intent) {
    }
}
