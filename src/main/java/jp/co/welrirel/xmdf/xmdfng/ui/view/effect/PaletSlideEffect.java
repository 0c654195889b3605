/*
 * Opens and closes a drawer palette. Open may move the palette up so the panel fits on screen,
 * then plays an expand and fade-in on the panel. Close moves the title bar and panel from the
 * parent layout into the content frame, then plays a collapse and fade-out. The end callbacks move
 * the views back and report EVENT_SHOWN or EVENT_HIDDEN. Open expects both views inside the
 * content frame, where close leaves them, and both calls return early while the finished flag is
 * set.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.view.effect;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import jp.co.welrirel.xmdf.xmdfng.ui.palet.BasePalet;

/**
 * 引き出しパレット開閉演出のコントローラー. 画面外にはみ出さないように、 配置を微調整している。
 */
public class PaletSlideEffect extends EffectBase {

  /**
   * Codes passed to the listener's onEnd: EVENT_SHOWN comes from ExpandEndHandler, EVENT_HIDDEN
   * from CollapseAnimation.
   */
  public static final int EVENT_SHOWN = 100;
  public static final int EVENT_HIDDEN = 101;

  private BasePalet palet;

  /**
   * Package-private so the animation classes and the end handler can resize and move these views.
   */
  LinearLayout parentLayout, titleBar, slidingPanel;
  FrameLayout contentFrame;

  /**
   * コンストラクタ
   * 
   * @param palet
   *          パレット本体
   * @param parentLayout
   *          パレット用の親レイアウト
   * @param contentFrame
   *          コンテンツ埋め込み用のフレーム
   * @param titleBar
   *          タイトルバー
   * @param slidingPanel
   *          パネル
   * @param metrics
   *          パレット配置と画面レイアウト情報
   */
  public PaletSlideEffect( BasePalet palet, LinearLayout parentLayout,
      FrameLayout contentFrame, LinearLayout titleBar,
      LinearLayout slidingPanel, LayoutMetrics metrics ) {
    this.palet = palet;
    this.parentLayout = parentLayout;
    this.contentFrame = contentFrame;
    this.titleBar = titleBar;
    this.slidingPanel = slidingPanel;
    this.metrics = metrics;
  }

  private Animation openAnimation;
  private Animation closeAnimation;

  private LayoutMetrics metrics;

  /**
   * パレットを開く。
   * 
   * @param listener
   *          完了リスナ
   */
  public void open( EffectListener listener ) {
    // 演出中断
    if( isFinished() )
      return;

    super.setListener( listener );

    final int SCR_HEIGHT = metrics.screenHeight;
    final int MIN_SPACE = metrics.minSpace;
    final int BOOK_MARGIN = metrics.bottomMargin;

    // 仮でメニューを開いたときのパネル高さを計算
    final int PNL_HEIGHT = slidingPanel.getHeight();
    // For example, screen 800, margin 50 and panel 300 give 450; with minSpace 500 the palette
    // moves to y 450.
    final int TOP_Y = SCR_HEIGHT - ( BOOK_MARGIN + PNL_HEIGHT );

    if( MIN_SPACE > TOP_Y ) {
      // 位置を修正
      palet.setPosition( metrics.paletOffset, TOP_Y );
    }

    // タイトルバーを親レイヤー最前面固定位置へ移す
    titleBar.bringToFront();

    // Built once and reused, so the panel height baked into the Y deltas is the one read on the
    // first open.
    if( openAnimation == null ) {
      final AnimationSet openAni = new AnimationSet( true );
      openAni.addAnimation( new ExpandAnimation( this, 0f, 0f, 3.0f, PNL_HEIGHT ) );

      final AlphaAnimation alpha = new AlphaAnimation( 0f, 1f );
      alpha.setDuration( 200 );
      openAni.addAnimation( alpha );

      openAnimation = openAni;
    }

    slidingPanel.setVisibility( View.VISIBLE );
    slidingPanel.startAnimation( openAnimation );
  }

  /**
   * パレットを閉じる。
   * 
   * @param listener
   *          完了リスナ
   */
  public void close( EffectListener listener ) {
    // 演出中断
    if( isFinished() )
      return;

    super.setListener( listener );

    slidingPanel.setVisibility( View.INVISIBLE );
    // Views must leave their old parent first, because addView rejects a view that still has one.
    this.parentLayout.removeView( titleBar );
    this.parentLayout.removeView( slidingPanel );
    contentFrame.removeAllViews();
    contentFrame.addView( titleBar );
    contentFrame.addView( slidingPanel );
    contentFrame.setVisibility( View.VISIBLE );

    // タイトルバーを親レイヤー最前面固定位置へ移す
    titleBar.bringToFront();

    if( closeAnimation == null ) {
      final AnimationSet closeAni = new AnimationSet( true );
      closeAni.addAnimation( new CollapseAnimation( this, 0f, 0f, slidingPanel.getHeight(), 3.0f ) );

      final AlphaAnimation alpha = new AlphaAnimation( 1, 0 );
      alpha.setDuration( 200 );
      closeAni.addAnimation( alpha );

      closeAnimation = closeAni;
    }

    slidingPanel.setVisibility( View.VISIBLE );
    slidingPanel.startAnimation( closeAnimation );
  }

}
