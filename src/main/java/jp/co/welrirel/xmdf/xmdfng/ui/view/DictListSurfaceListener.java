/*
 * A surface listener for the dictionary list. On a real size change it stores the new bounds in
 * the view's preview rectangle, passes them with the font info to the callback's previewSetting,
 * and then opens the selected bookmark. Create and post-draw events are ignored.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.view;

import android.graphics.Canvas;
import android.graphics.Rect;

import jp.co.welrirel.android.xmdf.app.view.XmdfSurface;
import jp.co.welrirel.xmdf.xmdfng.exception.XmdfException2;

class DictListSurfaceListener implements XmdfSurface.OnXMDFSurfaceListener {
    private final XmdfDictListView view;

    DictListSurfaceListener(final XmdfDictListView view) {
        this.view = view;
    }

    public void onCreate() {
    }

    public void onPostDraw(final Canvas canvas) {
    }

    public void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
        try {
            // The change is skipped when there is no callback, when either side is zero, or when
            // the size is unchanged. For example, 480x800 after 480x800 does nothing, while
            // 800x480 after 480x800 proceeds.
            if (this.view.callback != null && w != 0 && h != 0 && (oldw != w || oldh != h)) {
                // The rectangle is created once and then updated in place, so code holding it sees
                // the new bounds.
                if (this.view.previewRect == null) {
                    this.view.previewRect = new Rect(0, 0, w, h);
                } else {
                    this.view.previewRect.set(0, 0, w, h);
                }
                this.view.callback.previewSetting(this.view.fontInfo, this.view.previewRect);
                this.view.openSelectedBookmark();
            }
        } catch (final Exception e) {
            // Any failure is wrapped in an XmdfException2 carrying fixed codes and reported
            // through the view.
            this.view.reportError(new XmdfException2(74999, "91001", e));
        }
    }
}
