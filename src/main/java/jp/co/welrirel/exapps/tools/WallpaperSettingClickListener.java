/*
 * Dialog button handler that resets the owning WallpaperSetting spinner to mCurrentIndex and calls
 * setWallpaperPre with that same index.
 */
package jp.co.welrirel.exapps.tools;

import android.content.DialogInterface;

class WallpaperSettingClickListener implements
        android.content.DialogInterface.OnClickListener {

    WallpaperSettingClickListener(WallpaperSetting wallpaperSetting) {
        owner = wallpaperSetting;
    }

    public void onClick(DialogInterface dialog, int which) {
        owner.mSpinner.setSelection(owner.mCurrentIndex);
        owner.setWallpaperPre(owner.mCurrentIndex);
    }
    final WallpaperSetting owner;

}
