/*
 * Clears DeskApp.mIsAllDisable and refreshes the overlay whenever the dialog is dismissed, however
 * that happens.
 */
package jp.co.welrirel.exapps.deskapp;

import android.content.DialogInterface;

class AllDisableResetDismissListener
  implements DialogInterface.OnDismissListener
{
  final DeskApp deskApp;

  AllDisableResetDismissListener(DeskApp deskApp)
  {
    this.deskApp = deskApp;
  }

  @Override
  public void onDismiss(DialogInterface dialog)
  {
    this.deskApp.mIsAllDisable = false;
    this.deskApp.refreshOverlayViewState();
  }
}
