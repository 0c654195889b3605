/*
 * Static helpers that fade or slide a view in and out. fadeIn and fadeOut load XML animations and
 * can override their duration, while slideIn and slideOut build alpha plus translate sets in code.
 * Every method starts the animation and sets VISIBLE or GONE immediately. Overloads without a
 * listener or duration pass null and NO_DURATION to the full forms.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.view.effect;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;

import jp.co.welrirel.util.ResourceIdsA;

/**
 * 画面から要素を消したり出したりするアニメーション。
 * 引数にAnimationListenerがあるものではリスナを設定してからアニメーションを開始する。
 */
public class ViewAnimator {

  /**
   * Sentinel for the duration parameter: when passed, the duration from the animation resource is
   * kept.
   */
  public static final int NO_DURATION = -1;
  private static final long QUICK_DURATION = 50;
  private static final long NORMAL_DURATION = 150;
  /**
   * Fraction of the view's own height that slideOut moves it down.
   */
  private static final float SLIDE_FRACTION = 0.33f;
  private static final float FULL_ALPHA = 1.0f;
  private static final float NO_ALPHA = 0.0f;
  private static final long NO_OFFSET = 0;

  /**
   * 要素を表示する。
   * 
   * @param view
   *            アニメーションさせる要素。
   */
  public static void fadeIn( final View view ) {
    fadeIn( view, null, NO_DURATION );
  }

  /**
   * 要素を縦方向に移動させながら表示する。
   * 
   * @param view
   *            アニメーションさせる要素。
   * @param startOffset
   *            開始時のY方向のずれ
   */
  public static void slideIn( final View view, float startOffset ) {
    AnimationSet managerMenuDrop;
    AlphaAnimation alpha;
    TranslateAnimation translate;

    // false lets the alpha and translate keep their own interpolators.
    managerMenuDrop = new AnimationSet( false );

    alpha = new AlphaAnimation( NO_ALPHA, FULL_ALPHA );
    alpha.setDuration( NORMAL_DURATION );
    managerMenuDrop.addAnimation( alpha );

    // The four-float constructor uses absolute pixels. With startOffset 30 the view starts 30 px
    // below its place and moves up to it; negative values start above.
    translate = new TranslateAnimation( 0f, 0f, startOffset, 0f );
    translate.setDuration( NORMAL_DURATION );
    translate.setStartOffset( NO_OFFSET );
    managerMenuDrop.addAnimation( translate );

    view.startAnimation( managerMenuDrop );

    // Becomes VISIBLE after the animation is started; slideIn takes no listener.
    view.setVisibility( View.VISIBLE );
  }

  /**
   * 要素を表示する。
   * 
   * @param view
   *            アニメーションさせる要素。
   * @param duration
   *            アニメーションの長さ。
   */
  public static void fadeIn( final View view, long duration ) {
    fadeIn( view, null, duration );
  }

  /**
   * 要素を表示する。
   * 
   * @param view
   *            アニメーションさせる要素。
   * @param listener
   *            アニメーションの {@link Animation.AnimationListener}。
   */
  public static void fadeIn( final View view, final Animation.AnimationListener listener ) {
    fadeIn( view, listener, NO_DURATION );
  }

  public static void fadeIn( final View view, final Animation.AnimationListener listener,
      long duration ) {
    Animation animation;

    animation = AnimationUtils.loadAnimation( view.getContext(), ResourceIdsA.VIEW_SHOW_ANIM );
    if( listener != null ) {
      animation.setAnimationListener( listener );
    }

    // Any value other than -1 overrides the resource duration; for example, 300 plays the fade
    // over 300 ms. The long argument is compared with the int sentinel after widening.
    if( duration != NO_DURATION ) {
      animation.setDuration( duration );
    }

    view.startAnimation( animation );
    view.setVisibility( View.VISIBLE );
  }

  /**
   * 要素を非表示にする。
   * 
   * @param view
   *            アニメーションさせる要素。
   */
  public static void fadeOut( final View view ) {
    fadeOut( view, null, NO_DURATION );
  }

  /**
   * 要素を非表示にする。
   * 
   * @param view
   *            アニメーションさせる要素。
   * @param duration
   *            アニメーションの長さ。
   */
  public static void fadeOut( final View view, long duration ) {
    fadeOut( view, null, duration );
  }

  /**
   * 要素を非表示にする。
   * 
   * @param view
   *            アニメーションさせる要素。
   * @param listener
   *            アニメーションの {@link Animation.AnimationListener}。
   */
  public static void fadeOut( final View view, final Animation.AnimationListener listener ) {
    fadeOut( view, listener, NO_DURATION );
  }

  /**
   * 要素を非表示にする。
   * 
   * @param view
   *            アニメーションさせる要素。
   * @param listener
   *            アニメーションの {@link Animation.AnimationListener}。
   * @param duration
   *            アニメーションの長さ。
   */
  public static void fadeOut( final View view, final Animation.AnimationListener listener,
      long duration ) {
    AnimationSet fadeOutAnimationSet;
    Animation a;

    a = AnimationUtils.loadAnimation( view.getContext(), ResourceIdsA.VIEW_HIDE_ANIM );
    // Unlike fadeIn, the loaded animation is wrapped in a set that shares its interpolator with
    // the child, and the listener goes on the set.
    fadeOutAnimationSet = new AnimationSet( true );

    if( duration != NO_DURATION ) {
      // The duration goes on the inner loaded animation, replacing the one from its XML.
      a.setDuration( duration );
    }

    fadeOutAnimationSet.addAnimation( a );
    if( listener != null ) {
      fadeOutAnimationSet.setAnimationListener( listener );
    }

    view.startAnimation( fadeOutAnimationSet );
    view.setVisibility( View.GONE );
  }

  /**
   * 要素を下に消す。
   * 
   * @param view
   *            アニメーションさせる要素。
   * @param listener
   *            アニメーションの {@link Animation.AnimationListener}。
   */
  public static void slideOut( final View view, final Animation.AnimationListener listener ) {
    AnimationSet managerMenuDrop;
    AlphaAnimation alpha;
    TranslateAnimation translate;

    managerMenuDrop = new AnimationSet( true );

    alpha = new AlphaAnimation( FULL_ALPHA, NO_ALPHA );
    alpha.setDuration( QUICK_DURATION );
    managerMenuDrop.addAnimation( alpha );

    // X stays at 0 absolute. Y goes from 0 to 0.33 of the view's own height, for example 99 px for
    // a 300 px view.
    translate = new TranslateAnimation( Animation.ABSOLUTE, 0, Animation.ABSOLUTE,
        0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, SLIDE_FRACTION );
    // Both parts run 50 ms, a third of slideIn's 150 ms.
    translate.setDuration( QUICK_DURATION );
    translate.setStartOffset( NO_OFFSET );
    managerMenuDrop.addAnimation( translate );

    if( listener != null ) {
      managerMenuDrop.setAnimationListener( listener );
    }

    view.startAnimation( managerMenuDrop );
    // GONE is set right after start; a caller that needs the end should pass a listener.
    view.setVisibility( View.GONE );
  }
}
