package jp.co.welrirel.uiparts.dialog;

import android.content.Context;

/**
 * Progress dialog with the app's dialog theme.
 */
public class ProcessingDialog extends CustomProgressDialog {

    public ProcessingDialog(Context context) {
        super(context);
    }
}
