package jp.co.welrirel.exapps.tools;

import android.content.DialogInterface;
import android.widget.RadioButton;

/**
 * Dismiss Listener for dialog.
 * 
 * 
 */
class PageEfficacyDismissListener implements DialogInterface.OnDismissListener {

    /** Instance of PageEfficacy. */
    private final PageEfficacy efficacy;

    /**
     * Constructer of PageEfficacyDismissListener.
     * 
     * @param obj
     *            instance of PageEfficacy.
     */
    PageEfficacyDismissListener(final PageEfficacy obj) {
        // Keeps the activity so the dismiss handler can reselect its stored choice.
        this.efficacy = obj;
    }

    /**
     * Processing at onDismiss of dialog.
     * 
     * @param dialog
     *            the dismissed dialog
     */
    @Override
    public void onDismiss(final DialogInterface dialog) {
        // If rewriting of database is failed display original setting
        RadioButton button =
        // Specify ID of currently selected setting
            (RadioButton) efficacy.getViewById(efficacy.mButtonIds[
            efficacy.mPreIndex]);
        // change to current setting
        button.setChecked(true);
    }
}
