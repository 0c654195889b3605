package jp.co.welrirel.uiparts.dialog;

import android.content.Context;

/**
 * Alert dialog builder with the app's dialog theme.
 */
public class CommonAlertDialogBuilder extends AlertDialogBuilder {

    public CommonAlertDialogBuilder(Context context) {
        super(context);
    }
}
