/*
 * Named thread that runs the given task and keeps a reference to its owning part.
 */
package jp.co.welrirel.exapps.deskapp.app.tab.group;

class UpdateToolIconThread extends Thread {

  final TabGroupPart owner;

  UpdateToolIconThread(TabGroupPart tabGroupPart, Runnable runnable, String name) {
    super(runnable, name);
    owner = tabGroupPart;
  }
}
