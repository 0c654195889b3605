/*
 * Dialog button handler that sets the owning SubVibration button's checked state back to its
 * stored mPreValue.
 */
package jp.co.welrirel.exapps.tools;

import android.content.DialogInterface;

class SubVibrationClickListener implements
        android.content.DialogInterface.OnClickListener {
    SubVibrationClickListener(SubVibration subVibration) {
        owner = subVibration;
    }

    public void onClick(DialogInterface dialog, int which) {
        owner.mButtonView.setChecked(owner.mPreValue);
    }
    final SubVibration owner;

}
