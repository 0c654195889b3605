/*
 * Pair of callbacks for entering and for leaving a state.
 */
package jp.co.welrirel.exapps.deskapp.drawing;

public interface StateListener {
  void onEnter();
  void onExit();
}
