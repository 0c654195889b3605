/*
 * Ad listener that clears DeskApp.mIsAllDisable when an ad ends; onAdStart does nothing.
 */
package jp.co.welrirel.exapps.deskapp;

class AllDisableResetCallback
  implements AdEventListener
{
  final DeskApp deskApp;

  AllDisableResetCallback(DeskApp deskApp)
  {
    this.deskApp = deskApp;
  }

  @Override
  public void onAdEnd()
  {
    this.deskApp.mIsAllDisable = false;
  }

  @Override
  public void onAdStart()
  {
  }
}
