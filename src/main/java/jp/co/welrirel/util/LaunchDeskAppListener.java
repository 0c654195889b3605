/*
 * A dialog button handler that starts the DeskApp activity in the package from AppInfo with fixed
 * extras, then clears the SD card state-changed flag.
 */
package jp.co.welrirel.util;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

/**
 * Dialog button listener that opens DeskApp.
 */
 final class LaunchDeskAppListener implements DialogInterface.OnClickListener{
   final Context context;
   LaunchDeskAppListener( Context ctx ) {
    super();
    context = ctx;
   }

   public void onClick(DialogInterface dialog, int whichButton) {
    
    Intent intent = new Intent();
    // The class is named explicitly, so if it is missing from that package, startActivity throws
    // ActivityNotFoundException and the flag below is not cleared.
    intent.setClassName(AppInfo.getGpappsPackage(), "jp.co.welrirel.exapps.deskapp.DeskApp");
    intent.putExtra("Initial", "");
    intent.putExtra("ShelfName", "");
    intent.putExtra("RegistDialog", "on");
    intent.putExtra("Sdcard", "on");
    intent.putExtra("SetDefaultHome", false);
    context.startActivity(intent);
    
    //フラグ初期化
    SdCardStateMonitor.stateChanged = false;
   }
}
