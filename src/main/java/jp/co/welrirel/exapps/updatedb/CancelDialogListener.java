/*
 * Handles the progress dialog's cancel button: cancels the UpdateDB dialog if one exists and sets
 * the static cancelled flag that the worker's thumbnail loop checks.
 */
package jp.co.welrirel.exapps.updatedb;

import android.content.DialogInterface;

class CancelDialogListener implements DialogInterface.OnClickListener {
    final UpdateDB updateDB;
    CancelDialogListener(UpdateDB updateDB)
    {
        this.updateDB = updateDB;
    }
    @Override
    public void onClick( DialogInterface dialog, int which )
    {
      if(updateDB.progressDialog != null) {
          updateDB.progressDialog.cancel();
      }

        // ワーカスレッドにキャンセルを通知する
        updateDB.cancelled = true;
    }
}
