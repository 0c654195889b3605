/*
 * Builds the user-agent string "CShelf/<activation message> (<model>;<SDK
 * level>;<height>x<width>;<dpi>)". When SecureStorage.getSecretStatus is not 0,
 * ";galapagos-user=guest" is inserted before the closing parenthesis. Screen values come from the
 * default display's metrics.
 */
package jp.co.welrirel.exapps.cloudshelf;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import jp.co.welrirel.bsfw.secure.SecureStorage;
import jp.co.welrirel.bsfw.server.ActivationServer;

public class UserAgentBuilder {
    public static final boolean DEBUG_ENABLED = false;
    final static String PROFILING_TAG = "profiling";

    public static String buildUserAgent(Context context) {
        /* get display size */
        String display;
        String dpi;
        DisplayMetrics dp = new DisplayMetrics();

        //do get window display information.
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (null != wm) {
            Display display_of_window = wm.getDefaultDisplay();
            display_of_window.getMetrics(dp);
            // heightPixels is written first, so a 720-wide, 1280-tall screen gives "1280x720".
            int w = dp.heightPixels;
            int h = dp.widthPixels;
            display = Integer.toString(w) + 'x' + Integer.toString(h);
            dpi     = Integer.toString(dp.densityDpi);
        } else {
            // Without a window manager, both fields are empty, which leaves ";;" with nothing
            // between them in the string.
            display = "";
            dpi     = "";
        }
        
        /* get system information */
        String device_body = Build.MODEL;
        String os_version  = Integer.toString(Build.VERSION.SDK_INT);

        String ua = "CShelf/" + ActivationServer.getActivateMessage(context) + " (";
        ua += device_body + ";" + os_version + ";" + display + ";" + dpi;
        if (SecureStorage.getSecretStatus(context) == 0)
            ua += ")";
        else
            ua += ";galapagos-user=guest)";

        return ua;
    }
}
