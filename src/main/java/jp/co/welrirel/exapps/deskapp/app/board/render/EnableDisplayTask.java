/*
 * Runnable that shows the overlay of the BookSprite it was built with.
 */
package jp.co.welrirel.exapps.deskapp.app.board.render;

class EnableDisplayTask implements Runnable {

  final BookSprite sprite;

  EnableDisplayTask(BookSprite bookSprite) {
    super();
    sprite = bookSprite;
  }

  @Override
  public void run() {
    sprite.overlay.setVisible(true);
  }
}
