/*
 * Lets the menu system close the thumbnail viewer. Both the active check and the back check close
 * it when its view exists, and both return false on every path, so the menu never treats the
 * viewer as active or as handling back itself.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.view;

import jp.co.welrirel.xmdf.xmdfng.menu.MenuStateListener;
import jp.co.welrirel.xmdf.xmdfng.ui.view.effect.EffectController;

class ThumbnailMenuListener implements MenuStateListener {
    final ThumbnailViewer viewer;

    ThumbnailMenuListener(ThumbnailViewer thumbnailViewer) {
        this.viewer = thumbnailViewer;
    }

    @Override // jp.co.welrirel.xmdf.xmdfng.menu.MenuStateListener
    public boolean isActive() {
        if (this.viewer.thumbnailView != null) {
            this.viewer.close();
            return false;
        }
        return false;
    }

    @Override // jp.co.welrirel.xmdf.xmdfng.menu.MenuStateListener
    public void dismiss() {
    }

    @Override // jp.co.welrirel.xmdf.xmdfng.menu.MenuStateListener
    public boolean isEnabled() {
        return true;
    }

    @Override // jp.co.welrirel.xmdf.xmdfng.menu.MenuStateListener
    public boolean canGoBack() {
        if (this.viewer.thumbnailView != null) {
            // Only the back path enables the effect controller before closing; the active check
            // closes without it.
            EffectController.enable();
            this.viewer.close();
            return false;
        }
        return false;
    }
}
