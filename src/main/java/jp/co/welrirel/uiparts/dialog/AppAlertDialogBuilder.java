package jp.co.welrirel.uiparts.dialog;

import android.content.Context;

/**
 * Alert dialog builder with the app's dialog theme.
 */
public class AppAlertDialogBuilder extends AlertDialogBuilder {

    public AppAlertDialogBuilder(Context context) {
        super(context);
    }
}
