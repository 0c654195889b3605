/*
 * Dialog button handler that returns the owning DisplayColor spinner to mCurrentIndex and
 * reapplies that index's colours through setImageTextColors.
 */
package jp.co.welrirel.exapps.tools;

import android.content.DialogInterface;

class DisplayColorClickListener implements
        android.content.DialogInterface.OnClickListener {

    DisplayColorClickListener(DisplayColor displayColor) {
        owner = displayColor;
    }

    public void onClick(DialogInterface dialog, int which) {
        owner.mSpinner.setSelection(owner.mCurrentIndex);
        owner.setImageTextColors(owner.mCurrentIndex);
    }
    final DisplayColor owner;

}
