package jp.co.welrirel.uiparts.dialog;

import android.content.Context;

/**
 * Progress dialog with the app's dialog theme.
 */
public class CommonProgressDialog extends CustomProgressDialog {

    public CommonProgressDialog(Context context) {
        super(context);
    }
}
