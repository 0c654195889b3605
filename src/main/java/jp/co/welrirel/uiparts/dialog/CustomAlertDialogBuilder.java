package jp.co.welrirel.uiparts.dialog;

import android.content.Context;

/**
 * Alert dialog builder with the app's dialog theme.
 */
public class CustomAlertDialogBuilder extends AlertDialogBuilder {

    public CustomAlertDialogBuilder(Context context) {
        super(context);
    }
}
