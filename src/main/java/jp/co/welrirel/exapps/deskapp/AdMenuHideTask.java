/*
 * Runnable that hides the ad window when run, but only while the state is 1 and decorView exists.
 */
package jp.co.welrirel.exapps.deskapp;

class AdMenuHideTask
  implements Runnable
{
  final AdMenu adMenu;

  AdMenuHideTask(AdMenu adMenu)
  {
    this.adMenu = adMenu;
  }

  @Override
  public void run()
  {
    if ((this.adMenu.state == 1) && (this.adMenu.decorView != null))
      this.adMenu.decorView.hide();
  }
}
