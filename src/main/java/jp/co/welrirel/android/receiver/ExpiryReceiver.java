/*
 * Declares an onReceive(Context, Intent) handler whose body is empty, so a call does nothing.
 */
package jp.co.welrirel.android.receiver;

import android.content.Context;
import android.content.Intent;

/**
 * <pre>
 * <b>クラス名</b> : ExpiryReceiver
 * </pre>
 */
public class ExpiryReceiver {

    public void onReceive(Context context, Intent intent) {
    }
}
