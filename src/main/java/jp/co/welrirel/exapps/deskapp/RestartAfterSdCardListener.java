/*
 * Relaunches the desk activity after an SD card change. It starts an explicit intent using the
 * package from AppInfo, flags the SD card and the register dialog, then clears the static change
 * flag.
 */
package jp.co.welrirel.exapps.deskapp;

import android.content.DialogInterface;
import android.content.Intent;

import jp.co.welrirel.util.AppInfo;

class RestartAfterSdCardListener
    implements DialogInterface.OnClickListener {

    final DeskApp deskApp;

    RestartAfterSdCardListener(final DeskApp deskApp) {
        this.deskApp = deskApp;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        final Intent det = new Intent();
        det.setClassName(AppInfo.getGpappsPackage(), DeskApp.class.getName());
        det.putExtra("Initial", "");
        det.putExtra("ShelfName", "");
        det.putExtra("RegistDialog", "on");
        det.putExtra("Sdcard", "on");
        det.putExtra("SetDefaultHome", false);
        this.deskApp.startActivity(det);
        // Cleared after startActivity, which only queues the launch.
        DeskApp.mIsSdCardStateChanged = false;
    }
}
