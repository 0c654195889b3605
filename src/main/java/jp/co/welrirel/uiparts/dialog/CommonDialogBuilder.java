package jp.co.welrirel.uiparts.dialog;

import android.content.Context;

/**
 * Alert dialog builder with the app's dialog theme.
 */
public class CommonDialogBuilder extends AlertDialogBuilder {

    public CommonDialogBuilder(Context context) {
        super(context);
    }
}
