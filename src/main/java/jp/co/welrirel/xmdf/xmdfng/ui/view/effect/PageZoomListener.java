/*
 * Cleans up after a page zoom animation, but only while the zoom effect still has a handler. It
 * fires the effect listener with -1 and clears the bitmap. It then either hides the zoom effect
 * and an ImageView current view, or just resets the hasBitmap and started flags.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.view.effect;

import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;

class PageZoomListener implements Animation.AnimationListener {
  final PageZoomEffect zoomEffect;

  PageZoomListener( PageZoomEffect zoomEffectIn ) {
    zoomEffect = zoomEffectIn;
  }

  @Override
  public void onAnimationEnd( Animation animation ) {
    if( zoomEffect.handler != null ) {
      if( zoomEffect.effectListener != null ) {
        zoomEffect.effectListener.onEnd( -1 );
        // Dropped after the call so a later end does not notify it again.
        zoomEffect.effectListener = null;
      }

      zoomEffect.clearBitmap();
      // フラグが立っている場合はアニメーション終了後のView処理を行わず、フラグを戻すだけにする
      if( !zoomEffect.hasBitmap && !zoomEffect.started ) {
        if( zoomEffect.currentView != null &&
            zoomEffect.currentView instanceof ImageView ) {
          zoomEffect.currentView.setVisibility( View.INVISIBLE );
        }
        zoomEffect.setVisibility( View.GONE );
      } else {
        zoomEffect.hasBitmap = false;
        if( zoomEffect.started ) {
          zoomEffect.started = false;
        }
      }
    }
  }

  @Override
  public void onAnimationRepeat( Animation animation ) {
  }

  @Override
  public void onAnimationStart( Animation animation ) {
  }
}
