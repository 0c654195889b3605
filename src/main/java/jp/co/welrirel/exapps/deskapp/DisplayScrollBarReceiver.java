/*
 * On every broadcast it receives, whatever the intent, turns on DeskApp's scroll bar and
 * invalidates mRenderView so the change gets drawn.
 */
package jp.co.welrirel.exapps.deskapp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class DisplayScrollBarReceiver extends BroadcastReceiver
{
  final DeskApp deskApp;

  DisplayScrollBarReceiver(DeskApp deskApp)
  {
    this.deskApp = deskApp;
  }

  @Override
  public void onReceive(Context context, Intent intent)
  {
    this.deskApp.displayScrollBar(true);
    this.deskApp.mRenderView.invalidate();
  }
}
