/*
 * Dialog button handler that sets the owning TapMenuActivity slider checkbox back to its stored
 * mPreIndex value.
 */
package jp.co.welrirel.exapps.tools;

import android.content.DialogInterface;

class TapMenuClickListener implements DialogInterface.OnClickListener {
    TapMenuClickListener(TapMenuActivity tapMenuActivity) {
        owner = tapMenuActivity;
    }
    public void onClick(DialogInterface dialog, int which) {
        owner.mSliderCheckBox.setChecked(owner.mPreIndex);
    }
    final TapMenuActivity owner;

}
