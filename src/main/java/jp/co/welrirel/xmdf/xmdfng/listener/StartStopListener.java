/*
 * Two calls, start and stop, with no arguments or results.
 */
package jp.co.welrirel.xmdf.xmdfng.listener;

public interface StartStopListener {
  void start();
  void stop();
}
