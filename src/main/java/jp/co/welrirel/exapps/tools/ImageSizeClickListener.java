/*
 * Dialog button handler that sets the owning ImageSize radio selection back to its stored
 * mPreIndex through setRadioButtonIndex.
 */
package jp.co.welrirel.exapps.tools;

import android.content.DialogInterface;

class ImageSizeClickListener implements
        android.content.DialogInterface.OnClickListener {
    ImageSizeClickListener(ImageSize imageSize) {
        owner = imageSize;
    }

    public void onClick(DialogInterface dialog, int which) {
        owner.setRadioButtonIndex(owner.mPreIndex);
    }
    final ImageSize owner;

}
