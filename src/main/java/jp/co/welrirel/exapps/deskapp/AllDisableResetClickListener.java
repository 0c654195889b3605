/*
 * Dialog button handler that clears DeskApp.mIsAllDisable, refreshes the overlay view state to
 * match, and then dismisses the current dialog through DeskUtil.
 */
package jp.co.welrirel.exapps.deskapp;

import android.content.DialogInterface;

import jp.co.welrirel.exapps.deskapp.layout.DeskUtil;

class AllDisableResetClickListener
  implements DialogInterface.OnClickListener
{
  final DeskApp deskApp;

  AllDisableResetClickListener(DeskApp deskApp)
  {
    this.deskApp = deskApp;
  }

  @Override
  public void onClick(DialogInterface dialog, int which)
  {
    this.deskApp.mIsAllDisable = false;
    this.deskApp.refreshOverlayViewState();
    DeskUtil.dismissDialog();
  }
}
