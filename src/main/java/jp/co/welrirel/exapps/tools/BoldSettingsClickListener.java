/*
 * Handles a dialog button press by setting the owning BoldSettings button's checked state back to
 * its stored mPrevalue.
 */
package jp.co.welrirel.exapps.tools;

import android.content.DialogInterface;

class BoldSettingsClickListener implements
        android.content.DialogInterface.OnClickListener {
    public void onClick(DialogInterface dialog, int which) {
        owner.mButtonView.setChecked(owner.mPrevalue);
    }
    BoldSettingsClickListener(BoldSettings boldSettings) {
        owner = boldSettings;
    }
    final BoldSettings owner;

}
