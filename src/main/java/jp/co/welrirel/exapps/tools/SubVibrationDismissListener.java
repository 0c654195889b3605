/*
 * When the dialog is dismissed, sets the owning SubVibration button's checked state back to
 * mPreValue, as the click listener does.
 */
package jp.co.welrirel.exapps.tools;

import android.content.DialogInterface;

class SubVibrationDismissListener implements
        android.content.DialogInterface.OnDismissListener {
    SubVibrationDismissListener(SubVibration subVibration) {
        owner = subVibration;
    }

    public void onDismiss(DialogInterface dialog) {
        owner.mButtonView.setChecked(owner.mPreValue);
    }
    final SubVibration owner;

}
