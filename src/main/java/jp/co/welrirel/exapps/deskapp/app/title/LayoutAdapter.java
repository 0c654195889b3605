/*
 * On each frame callback, copies the animated start and end offsets and the scroll offset into the
 * owner's overlay scroll bar, then sets the track length to the bar's current height.
 */
package jp.co.welrirel.exapps.deskapp.app.title;

import jp.co.welrirel.exapps.deskapp.drawing.FrameListener;
import jp.co.welrirel.ui.effect.ScrollBar;

public class LayoutAdapter implements FrameListener {
    final BrowserTab owner;

    public LayoutAdapter(BrowserTab tab) {
        owner = tab;
    }

    @Override
    public void onFrame(int offset, int start, int end) {
        // Sync the scroll bar with the current animated range.
        ScrollBar scrollBar = owner.overlay.getIndicator();
        scrollBar.setStartOffset(start);
        scrollBar.setEndOffset(end);
        scrollBar.scrollBy(offset);
        scrollBar.setTrackLength((int)scrollBar.getHeight());
    }
}
