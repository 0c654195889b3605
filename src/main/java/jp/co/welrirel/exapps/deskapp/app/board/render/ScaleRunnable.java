/*
 * Wraps a call to the controller's applyScale with a scale fixed at construction, so the scale is
 * applied whenever this Runnable is run.
 */
package jp.co.welrirel.exapps.deskapp.app.board.render;

/**
 * Runnable to set scale 
 */
class ScaleRunnable implements Runnable {
  
  final BookSprite controller;

  private float scale;

  public ScaleRunnable(BookSprite holder, float scale) {
    controller = holder;
    this.scale = scale;
  }

  @Override
  public void run() {
    controller.applyScale(scale);
  }
}
