/*
 * Copies each scroll frame onto the overlay's scroll bar. The frame's start and end become the
 * bar's offsets, the current value is passed to scrollBy, and the track length follows the bar's
 * height.
 */
package jp.co.welrirel.exapps.deskapp.app.board.render;

import jp.co.welrirel.ui.effect.ScrollBar;
import jp.co.welrirel.exapps.deskapp.drawing.FrameListener;

/**
 * Scroller progress events
 */
public class ScrollPositionListener implements FrameListener {
  
  final BookSprite controller;
  
  public ScrollPositionListener(BookSprite holder) {
    controller = holder;
  }
  
  @Override
  public void onFrame(int current, int start, int end) {
    ScrollBar sb = controller.overlay.getIndicator();
    sb.setStartOffset(start);
    sb.setEndOffset(end);
    sb.scrollBy(current);
    sb.setTrackLength((int) sb.getHeight());
  }
}
