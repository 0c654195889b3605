package jp.co.welrirel.uiparts.dialog;

import android.content.Context;

/**
 * Progress dialog with the app's dialog theme.
 */
public class ProgressAlertDialog extends CustomProgressDialog {

    public ProgressAlertDialog(Context context) {
        super(context);
    }
}
