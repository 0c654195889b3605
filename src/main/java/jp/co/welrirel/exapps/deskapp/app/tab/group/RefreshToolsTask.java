/*
 * Runnable that updates the owner's toolbar badge; startUpdateToolIcons runs it on its own thread.
 */
package jp.co.welrirel.exapps.deskapp.app.tab.group;

class RefreshToolsTask implements Runnable {

  final TabGroupPart owner;

  /**
   * コンストラクタ
   */
  RefreshToolsTask(TabGroupPart tabGroupPart) {
    owner = tabGroupPart;
  }

  @Override
  public void run() {
    owner.toolbar.updateBadge();
  }
}
