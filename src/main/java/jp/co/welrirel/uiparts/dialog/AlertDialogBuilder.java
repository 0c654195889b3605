package jp.co.welrirel.uiparts.dialog;

import android.app.AlertDialog;
import android.content.Context;

/**
 * The app's alert dialog builder: an AlertDialog.Builder with the app's dark dialog theme.
 * The other builders of this package are named variants of it.
 */
public class AlertDialogBuilder extends AlertDialog.Builder {

    /** The dialog theme of all the app's dialogs. */
    static final int THEME = AlertDialog.THEME_HOLO_DARK;

    public AlertDialogBuilder(Context context) {
        super(context, THEME);
    }
}
