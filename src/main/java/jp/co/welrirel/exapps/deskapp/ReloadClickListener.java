package jp.co.welrirel.exapps.deskapp;

import android.content.DialogInterface;

class ReloadClickListener
  implements DialogInterface.OnClickListener
{
  final DeskApp deskApp;

  ReloadClickListener(DeskApp paramDeskApp)
  {
    this.deskApp = paramDeskApp;
  }

  @Override
  public void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    this.deskApp.closeDialog();
    // Closes the dialog, then reruns the network state handling with the current intent.
    this.deskApp.onNetworkStateChange(this.deskApp.getIntent());
  }
}
