/*
 * Passes thumbnail-screen events to the viewer, acting only while its thumbnail view is non-null.
 * Back closes the viewer, ready marks it as animating and fades the view in, and a selection
 * closes it and stores the chosen item.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.view;

import jp.co.welrirel.exapps.thumbnailview.ThumbnailListener;
import jp.co.welrirel.xmdf.xmdfng.ui.view.effect.EffectController;
import jp.co.welrirel.xmdf.xmdfng.ui.view.effect.ViewFader;

class ThumbnailEventListener implements ThumbnailListener {
    final ThumbnailViewer viewer;

    ThumbnailEventListener(ThumbnailViewer thumbnailViewer) {
        this.viewer = thumbnailViewer;
    }

    @Override // jp.co.welrirel.exapps.thumbnailview.ThumbnailListener
    public void onBackKey() {
        if (this.viewer.thumbnailView != null) {
            this.viewer.close();
        }
    }

    @Override // jp.co.welrirel.exapps.thumbnailview.ThumbnailListener
    public void onItemSelected(String path, long bookId, int index) {
        if (this.viewer.thumbnailView != null) {
            // Effects are enabled before the viewer closes, and the pending item is stored only
            // after closing, with its long id narrowed to int.
            EffectController.enable();
            this.viewer.close();
            this.viewer.setPendingItem((int) bookId, path);
        }
    }

    @Override // jp.co.welrirel.exapps.thumbnailview.ThumbnailListener
    public void onReady() {
        if (this.viewer.thumbnailView != null) {
            this.viewer.animating = true;
            ViewFader.fadeIn(this.viewer.thumbnailView);
        }
    }
}
