/*
 * Dialog button handler that sets the owning FitHorizonActivity slider checkbox back to its stored
 * mPreIndex value.
 */
package jp.co.welrirel.exapps.tools;

import android.content.DialogInterface;

class FitHorizonClickListener implements DialogInterface.OnClickListener {
    FitHorizonClickListener(FitHorizonActivity fitHorizonActivity) {
        owner = fitHorizonActivity;
    }

    public void onClick(DialogInterface dialog, int which) {
        owner.mSliderCheckBox.setChecked(owner.mPreIndex);
    }
    final FitHorizonActivity owner;

}
