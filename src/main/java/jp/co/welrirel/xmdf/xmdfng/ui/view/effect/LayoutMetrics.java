package jp.co.welrirel.xmdf.xmdfng.ui.view.effect;

/**
 * パレットの位置とレイアウトに関する計測値のコンテナ
 */
public class LayoutMetrics {

  /**
   * 画面の高さ
   */
  public int screenHeight;

  /**
   * パレット上端の位置がこの値より小さくなる場合にパレットの位置を修正する
   */
  public int minSpace;

  /**
   * パレット下側に取るマージン
   */
  public int bottomMargin;

  /**
   * 位置修正時にパレットへ渡す位置
   */
  public int paletOffset;
}
