/*
 * Ends a page zoom: clears the color from the target view when that view was the subject, makes
 * the layout transparent and gone, frees the bitmap copy and then notifies effectRemoveBgListener
 * with NONE.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.view.effect;

import android.graphics.Color;
import android.view.View;

class PageZoomEndRunnable implements Runnable {
    final PageZoomEffect effect;
    PageZoomEndRunnable(PageZoomEffect effect) {
        this.effect = effect;
    }
    public void run() {
        if (effect.targetView == effect.currentView && effect.currentView != null) {
            effect.currentView.setBackgroundColor(Color.TRANSPARENT);
        }
        effect.setBackgroundColor(Color.TRANSPARENT);
        effect.setVisibility(View.GONE);

        effect.clearBitmap();
        if (effect.effectRemoveBgListener != null) {
            effect.effectRemoveBgListener.onEnd(EffectListener.NONE);
        }
    }
}
