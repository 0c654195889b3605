package jp.co.welrirel.uiparts.dialog;

import android.content.Context;

/**
 * Alert dialog builder with the app's dialog theme.
 */
public class AppDialogBuilder extends AlertDialogBuilder {

    public AppDialogBuilder(Context context) {
        super(context);
    }
}
