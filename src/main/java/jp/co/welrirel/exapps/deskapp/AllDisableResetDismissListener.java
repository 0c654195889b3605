package jp.co.welrirel.exapps.deskapp;

import android.content.DialogInterface;

class AllDisableResetDismissListener
  implements DialogInterface.OnDismissListener
{
  final DeskApp deskApp;

  AllDisableResetDismissListener(DeskApp paramDeskApp)
  {
    this.deskApp = paramDeskApp;
  }

  @Override
  public void onDismiss(DialogInterface paramDialogInterface)
  {
    // Also clears the flag on any dismissal, so a back press cannot leave the screen disabled.
    this.deskApp.mIsAllDisable = false;
    this.deskApp.refreshOverlayViewState();
  }
}
