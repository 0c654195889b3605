/*
 * Forwards key-driven selection events to the title grid: edge events lock scrolling unless
 * cancelled, and overflow changes the page. A focus move with no source slot on down, left or
 * right also changes the page, otherwise setting the level to the target slot.
 */
package jp.co.welrirel.exapps.deskapp.app.book.page;

import android.view.KeyEvent;

/**
 * Key event handler for the title grid. Implements {@link SelectionListener}.
 */
class SelectionHandler implements SelectionListener {

  final TitleGridView host;

  SelectionHandler(TitleGridView host) {
    this.host = host;
  }

  @Override
  public void onEdgeReached(boolean cancelled) {
    host.setScrollLocked(!cancelled);
  }

  @Override
  public void onOverflow(int keyCode) {
    host.onPageChanged(keyCode);
  }

  /**
   *
   * フォーカスが移動した時に呼び出される。
   *
   */
  @Override
  public void onFocusMoved(int fromSlot, int toSlot, int keyCode) {
    // フォーカス元がなく下・左・右キーの場合はページを切り替える
    if ((keyCode == KeyEvent.KEYCODE_DPAD_DOWN || keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT)
        && fromSlot == -1) {
      host.onPageChanged(keyCode);
    } else {
      host.setLevel(toSlot);
    }
  }
}
