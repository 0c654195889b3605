/*
 * Keeps the book view in step with its drawing surface. On every size change the canvas size is
 * reloaded, and once a book is open the view's window is set to the whole new size. Create and
 * post-draw need no action, and failures are only printed.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.view;

import android.graphics.Canvas;
import android.graphics.Rect;

import jp.co.welrirel.android.xmdf.XmdfViewer;
import jp.co.welrirel.android.xmdf.app.view.XmdfSurface;

class XmdfSurfaceSizeListener implements XmdfSurface.OnXMDFSurfaceListener {
    final SearchResultXMDFView owner;

    XmdfSurfaceSizeListener(SearchResultXMDFView searchResultXMDFView) {
        this.owner = searchResultXMDFView;
    }

    @Override // jp.co.welrirel.android.xmdf.app.view.XmdfSurface.OnXMDFSurfaceListener
    public void onCreate() {
    }

    @Override // jp.co.welrirel.android.xmdf.app.view.XmdfSurface.OnXMDFSurfaceListener
    public void onPostDraw(Canvas canvas) {
    }

    @Override // jp.co.welrirel.android.xmdf.app.view.XmdfSurface.OnXMDFSurfaceListener
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        try {
            this.owner.drawView.reloadCanvasSize();
            // Before a book is open, only the canvas is reloaded; after that, a change to 1080 by
            // 1920 gives the window rect 0,0 to 1080,1920.
            if (this.owner.drawView.getBookViewStatus() != XmdfViewer.STATUS_NOT_OPEN) {
                this.owner.drawView.setWindowRect(new Rect(0, 0, w, h));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
