/*
 * Uncaught-exception handler for the icon-update thread; it logs one fixed trace line under the
 * part's tag and reads neither the thread nor the exception.
 */
package jp.co.welrirel.exapps.deskapp.app.tab.group;

import jp.co.welrirel.util.log.LogUtil;

class UpdateExceptionLogger implements Thread.UncaughtExceptionHandler {

  final TabGroupPart owner;

  UpdateExceptionLogger(TabGroupPart tabGroupPart) {
    super();
    owner = tabGroupPart;
  }

  @Override
  public void uncaughtException(Thread thread, Throwable ex) {
    LogUtil.trace(TabGroupPart.TAG, "updateToolIconInfoThread finish with exception.");
  }
}
