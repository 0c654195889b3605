package jp.co.welrirel.exapps.deskapp;

import android.content.DialogInterface;

class RestartClickListener
  implements DialogInterface.OnClickListener
{
  final DeliveryStartClickListener parent;

  RestartClickListener(DeliveryStartClickListener paramDeliveryStartClickListener)
  {
    this.parent = paramDeliveryStartClickListener;
  }

  @Override
  public void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    this.parent.deskApp.closeDialog();
    // Retries by running the network state handling again with the activity's current intent.
    this.parent.deskApp.onNetworkStateChange(this.parent.deskApp.getIntent());
  }
}
