/*
 * Consumes every touch on its view without acting on it, so the view's own touch handling never
 * runs.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.view;

import android.view.MotionEvent;
import android.view.View;

class ThumbnailTouchListener implements View.OnTouchListener {
    final ThumbnailViewer viewer;

    ThumbnailTouchListener(ThumbnailViewer thumbnailViewer) {
        this.viewer = thumbnailViewer;
    }

    @Override // android.view.View.OnTouchListener
    public boolean onTouch(View view, MotionEvent motionEvent) {
        return true;
    }
}
