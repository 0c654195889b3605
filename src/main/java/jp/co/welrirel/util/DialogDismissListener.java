package jp.co.welrirel.util;

import android.content.DialogInterface;

/**
 * Clears the SD card dialog state when the dialog is dismissed.
 */
 final class DialogDismissListener implements DialogInterface.OnDismissListener{
   public void onDismiss(DialogInterface dialog) {
    //フラグ初期化
    SdCardStateMonitor.sdCardDialog = null;
    SdCardStateMonitor.stateChanged = false;
   }
  }
