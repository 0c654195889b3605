/*
 * Shrinks the palette's content frame while the panel slides and fades out. On each frame the
 * frame height is worked out again from the title bar and panel heights. When the run ends, the
 * panel becomes invisible, the listener gets EVENT_HIDDEN, and the finished flag is cleared.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.view.effect;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;

class CollapseAnimation extends TranslateAnimation implements Animation.AnimationListener {
  final PaletSlideEffect effect;

  public CollapseAnimation( PaletSlideEffect effect, float fromXDelta,
      float toXDelta, float fromYDelta, float toYDelta ) {
    super( fromXDelta, toXDelta, fromYDelta, toYDelta );
    this.effect = effect;
    setDuration( 200 );
    // Keeps the final translation applied after the run, unlike ExpandAnimation.
    setFillAfter( true );
    setAnimationListener( this );
  }

  @Override
  protected void applyTransformation( float interpolatedTime, Transformation t ) {
    // The cast requires the content frame to sit in a LinearLayout. Height falls from title bar
    // plus panel to the title bar alone; for example, 40 and 200 at t=0.5 give 240 - 100 = 140.
    LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) effect.contentFrame.getLayoutParams();
    final int currentHeight = effect.titleBar.getHeight() + effect.slidingPanel.getHeight();
    param.height = currentHeight + (int) ( -effect.slidingPanel.getHeight() * interpolatedTime );
    effect.contentFrame.setLayoutParams( param );
    super.applyTransformation( interpolatedTime, t );
  }

  @Override
  public void onAnimationEnd( Animation animation ) {

    effect.slidingPanel.setVisibility( View.INVISIBLE );
    effect.getListener().onEnd( PaletSlideEffect.EVENT_HIDDEN );
    effect.setFinished( false );
  }

  @Override
  public void onAnimationRepeat( Animation animation ) {
  }

  @Override
  public void onAnimationStart( Animation animation ) {
    effect.setFinished( true );
  }

}
