/*
 * Declares an onReceive(Context, Intent) handler whose body is empty, so a call has no effect.
 */
package jp.co.welrirel.android.expiry;

import android.content.Context;
import android.content.Intent;

/**
 * <pre>
 * <b>クラス名</b> : ContentEventReceiver
 * </pre>
 */
public class ContentEventReceiver {
    public void onReceive(Context context, Intent intent) {
    }
}
