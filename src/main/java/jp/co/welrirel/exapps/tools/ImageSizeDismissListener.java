/*
 * When the dialog is dismissed, sets the owning ImageSize radio selection back to mPreIndex
 * through setRadioButtonIndex.
 */
package jp.co.welrirel.exapps.tools;

import android.content.DialogInterface;

class ImageSizeDismissListener implements
        android.content.DialogInterface.OnDismissListener {
    ImageSizeDismissListener(ImageSize imageSize) {
        owner = imageSize;
    }

    public void onDismiss(DialogInterface dialog) {
        owner.setRadioButtonIndex(owner.mPreIndex);
    }
    final ImageSize owner;

}
