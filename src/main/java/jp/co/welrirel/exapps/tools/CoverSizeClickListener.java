/*
 * Dialog button handler that sets the CoverSizeSettings radio selection back to mPreIndex, which
 * only advances after setCoverSize succeeds.
 */
package jp.co.welrirel.exapps.tools;

import android.content.DialogInterface;

class CoverSizeClickListener implements
        android.content.DialogInterface.OnClickListener {
    CoverSizeClickListener(CoverSizeSettings coverSizeSettings) {
        owner = coverSizeSettings;
    }

    public void onClick(DialogInterface dialog, int which) {
        owner.setRadioButtonIndex(owner.mPreIndex);
    }
    final CoverSizeSettings owner;

}
