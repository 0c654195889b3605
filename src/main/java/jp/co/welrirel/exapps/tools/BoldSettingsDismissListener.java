/*
 * When the dialog is dismissed, sets the owning BoldSettings button's checked state back to
 * mPrevalue, the same restore the click listener performs.
 */
package jp.co.welrirel.exapps.tools;

import android.content.DialogInterface;

class BoldSettingsDismissListener implements
        android.content.DialogInterface.OnDismissListener    {
    public void onDismiss(DialogInterface dialog) {
        owner.mButtonView.setChecked(owner.mPrevalue);
    }
    BoldSettingsDismissListener(BoldSettings boldSettings) {
        owner = boldSettings;
    }
    final BoldSettings owner;

}
