/*
 * Wraps a call to the controller's toggle with the visibility flag captured at construction, so
 * the toggle is applied whenever this Runnable is run.
 */
package jp.co.welrirel.exapps.deskapp.app.board.render;

/**
 * Runnable to toggle view mode
 */
class ToggleRunnable implements Runnable {
  
  final BookSprite controller;

  private boolean visible;

  public ToggleRunnable(BookSprite holder, boolean visible) {
    controller = holder;
    this.visible = false;
    this.visible = visible;
  }

  @Override
  public void run() {
    controller.toggle(visible);
  }
}
