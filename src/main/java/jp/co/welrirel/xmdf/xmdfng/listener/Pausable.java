package jp.co.welrirel.xmdf.xmdfng.listener;

public interface Pausable {
  /**
   * Pauses the work.
   */
  void pause();
}
