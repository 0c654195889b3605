package jp.co.welrirel.uiparts.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

/**
 * A plain dialog with the app's dialog theme, whose content is one view.
 */
public class CustomDialog extends Dialog {

    public CustomDialog(Context context) {
        super(context, android.R.style.Theme_Holo_Dialog);
    }

    /**
     * @param view the content of the dialog
     */
    public void setView(View view) {
        setContentView(view);
    }
}
