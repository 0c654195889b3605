/*
 * When the dialog is dismissed, puts the DisplayColor spinner back on mCurrentIndex and reapplies
 * that index's colours through setImageTextColors, matching the click listener.
 */
package jp.co.welrirel.exapps.tools;

import android.content.DialogInterface;

class DisplayColorDismissListener implements
        android.content.DialogInterface.OnDismissListener {
    DisplayColorDismissListener(DisplayColor displayColor) {
        owner = displayColor;
    }

    public void onDismiss(DialogInterface dialog) {
        owner.mSpinner.setSelection(owner.mCurrentIndex);
        owner.setImageTextColors(owner.mCurrentIndex);
    }
    final DisplayColor owner;

}
