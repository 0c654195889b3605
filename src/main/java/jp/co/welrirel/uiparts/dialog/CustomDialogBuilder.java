package jp.co.welrirel.uiparts.dialog;

import android.content.Context;

/**
 * Alert dialog builder with the app's dialog theme.
 */
public class CustomDialogBuilder extends AlertDialogBuilder {

    public CustomDialogBuilder(Context context) {
        super(context);
    }
}
