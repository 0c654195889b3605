/*
 * Receives zoom scale updates and progress visibility changes from BasicSprite.
 */
package jp.co.welrirel.exapps.deskapp.drawing;

public interface ProgressListener {
  
  void onProgressChanged(float scale);
  void onVisibilityChanged(boolean show);
}
