/*
 * Runnable that startDeferredTask runs on a new thread; unless the first tab is selected, it calls
 * the startup, reset and prepare hooks, in that order.
 */
package jp.co.welrirel.exapps.deskapp.app.tab.group;

class DeferredStartTask implements Runnable {

  final TabGroupPart owner;

  DeferredStartTask(TabGroupPart tabGroupPart) {
    super();
    owner = tabGroupPart;
  }

  @Override
  public void run() {

    if (!owner.isFirstTabActive()) {

      owner.onStartupHook();
      owner.onResetHook();
      owner.onPrepareHook();
    }
  }
}
