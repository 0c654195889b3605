package jp.co.welrirel.uiparts.dialog;

import android.content.Context;

/**
 * Alert dialog builder with the app's dialog theme.
 */
public class ThemedAlertDialogBuilder extends AlertDialogBuilder {

    public ThemedAlertDialogBuilder(Context context) {
        super(context);
    }
}
