/*
 * Single pause operation; the capitalised Pause default only calls pause.
 */
package jp.co.welrirel.xmdf.xmdfng.listener;

public interface Pausable {
  void pause();

  /** pause と同じ. */
  default void Pause() { pause(); }
}
