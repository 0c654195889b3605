/*
 * Holds one onReceive handler with an empty body that ignores its arguments.
 */
package jp.co.welrirel.android.expiry;

import android.content.Context;
import android.content.Intent;

public class ExpiryEventReceiver {

    public void onReceive(Context context, Intent intent) {
    }

}
