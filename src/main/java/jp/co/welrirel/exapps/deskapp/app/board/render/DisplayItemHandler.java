/*
 * Handler that refreshes its BookSprite on every message, whatever the message holds, then runs
 * the default handling.
 */
package jp.co.welrirel.exapps.deskapp.app.board.render;

import android.os.Handler;
import android.os.Message;

class DisplayItemHandler extends Handler {

  final BookSprite sprite;

  DisplayItemHandler(BookSprite bookSprite) {
    super();
    sprite = bookSprite;
  }

  @Override
  public void handleMessage(Message msg) {
    sprite.refresh();
    super.handleMessage(msg);
  }
}
