package jp.co.welrirel.uiparts.dialog;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * The app's progress dialog: a ProgressDialog with the app's dialog theme.
 * The other progress dialogs of this package are named variants of it.
 */
public class CustomProgressDialog extends ProgressDialog {

    public CustomProgressDialog(Context context) {
        super(context, AlertDialogBuilder.THEME);
    }
}
