/*
 * Grows the content frame from the title bar height up to title bar plus panel while the panel
 * slides in. At the end it hides the panel and hands the view moves to ExpandEndHandler as a
 * message, so they run after the end callback returns.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.view.effect;

import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;

class ExpandAnimation extends TranslateAnimation implements
    Animation.AnimationListener {
  final PaletSlideEffect effect;
  /**
   * Built with the no-argument Handler constructor, so it binds to the looper of the thread that
   * creates this animation.
   */
  private Handler endHandler = new ExpandEndHandler( this );

  public ExpandAnimation( PaletSlideEffect effect, float fromXDelta,
      float toXDelta, float fromYDelta, float toYDelta ) {
    super( fromXDelta, toXDelta, fromYDelta, toYDelta );
    this.effect = effect;
    setDuration( 200 );
    setFillAfter( false );
    setAnimationListener( this );
  }

  @Override
  protected void applyTransformation( float interpolatedTime, Transformation t ) {
    LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) effect.contentFrame.getLayoutParams();
    // For example, panel 200, title bar 40 and t=0.5 give 100 + 40 = 140; the int cast truncates.
    int currentHeight = (int) ( effect.slidingPanel.getHeight() * interpolatedTime );
    currentHeight += effect.titleBar.getHeight();
    param.height = currentHeight;
    effect.contentFrame.setLayoutParams( param );
    super.applyTransformation( interpolatedTime, t );
  }

  @Override
  public void onAnimationEnd( Animation animation ) {
    effect.slidingPanel.setVisibility( View.GONE );

    // コンテンツフレームからタイトルバーとパネルを取り出し
    // 親レイアウトへ戻す処理へ進む
    endHandler.sendEmptyMessage( 1 );
  }

  @Override
  public void onAnimationRepeat( Animation animation ) {
  }

  @Override
  public void onAnimationStart( Animation animation ) {
    effect.setFinished( true );
  }

}
