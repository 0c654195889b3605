/*
 * Dialog button handler that closes DeskApp's dialog, then passes the activity's current intent to
 * onNetworkStateChange.
 */
package jp.co.welrirel.exapps.deskapp;

import android.content.DialogInterface;

class ReloadClickListener
  implements DialogInterface.OnClickListener
{
  final DeskApp deskApp;

  ReloadClickListener(DeskApp deskApp)
  {
    this.deskApp = deskApp;
  }

  @Override
  public void onClick(DialogInterface dialog, int which)
  {
    this.deskApp.closeDialog();
    this.deskApp.onNetworkStateChange(this.deskApp.getIntent());
  }
}
