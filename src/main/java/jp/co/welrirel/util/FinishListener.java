package jp.co.welrirel.util;

/**
 * Bounce状態後にリプレイスする場合のリスナー．
 */
public interface FinishListener {
  /**
   * Bounce状態後にリプレイスするために呼び出される．
   */
  public void onFinished();
}
