/*
 * When the dialog is dismissed, resets the owning WallpaperSetting spinner to mCurrentIndex and
 * calls setWallpaperPre with that index, matching the click listener.
 */
package jp.co.welrirel.exapps.tools;

import android.content.DialogInterface;

class WallpaperSettingDismissListener implements
        android.content.DialogInterface.OnDismissListener {
    WallpaperSettingDismissListener(WallpaperSetting wallpaperSetting) {
        owner = wallpaperSetting;
    }

    public void onDismiss(DialogInterface dialog) {
        owner.mSpinner.setSelection(owner.mCurrentIndex);
        owner.setWallpaperPre(owner.mCurrentIndex);
    }
    final WallpaperSetting owner;

}
