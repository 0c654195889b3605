/*
 * Button of the confirm dialog shown when no network was active. It closes DeskApp's dialog and
 * calls onNetworkStateChange with the current intent, reaching DeskApp through the
 * DeliveryStartClickListener that created it.
 */
package jp.co.welrirel.exapps.deskapp;

import android.content.DialogInterface;

class RestartClickListener
  implements DialogInterface.OnClickListener
{
  final DeliveryStartClickListener parent;

  RestartClickListener(DeliveryStartClickListener parent)
  {
    this.parent = parent;
  }

  @Override
  public void onClick(DialogInterface dialog, int which)
  {
    this.parent.deskApp.closeDialog();
    this.parent.deskApp.onNetworkStateChange(this.parent.deskApp.getIntent());
  }
}
