package jp.co.welrirel.exapps.deskapp;

import android.content.DialogInterface;

import jp.co.welrirel.exapps.deskapp.layout.DeskUtil;

class AllDisableResetClickListener
  implements DialogInterface.OnClickListener
{
  final DeskApp deskApp;

  AllDisableResetClickListener(DeskApp paramDeskApp)
  {
    this.deskApp = paramDeskApp;
  }

  @Override
  public void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    // Clears the all-disable flag and refreshes the overlay before closing the dialog.
    this.deskApp.mIsAllDisable = false;
    this.deskApp.refreshOverlayViewState();
    DeskUtil.dismissDialog();
  }
}
