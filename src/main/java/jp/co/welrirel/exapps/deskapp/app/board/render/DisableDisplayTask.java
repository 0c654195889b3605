/*
 * Runnable that hides the overlay of the BookSprite it was built with.
 */
package jp.co.welrirel.exapps.deskapp.app.board.render;

/**
 * Holds only the sprite reference; each run sets that sprite's overlay invisible.
 */
class DisableDisplayTask implements Runnable {

  final BookSprite sprite;

  DisableDisplayTask(BookSprite bookSprite) {
    super();
    sprite = bookSprite;
  }

  @Override
  public void run() {
    sprite.overlay.setVisible(false);
  }
}
