/*
 * Declares one resume call taking no arguments and returning nothing.
 */
package jp.co.welrirel.xmdf.xmdfng.listener;

public interface Resumable {
  void resume();
}
