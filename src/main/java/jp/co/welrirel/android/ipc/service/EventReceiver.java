/*
 * Receives a context and an intent in onReceive and acts on neither.
 */
package jp.co.welrirel.android.ipc.service;

import android.content.Context;
import android.content.Intent;

public class EventReceiver {
    public EventReceiver() {
    }

    public void onReceive(Context context, Intent intent) {
    }
}
