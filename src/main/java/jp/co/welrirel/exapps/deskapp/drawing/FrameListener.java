/*
 * Callback carrying a frame event's name, value and state integers.
 */
package jp.co.welrirel.exapps.deskapp.drawing;

public interface FrameListener {
  void onFrame(int name, int value, int state);
}
