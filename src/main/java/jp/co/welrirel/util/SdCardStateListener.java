package jp.co.welrirel.util;

/**
 * Interface definition for a callback to be invoked when a SD card is inserted
 * or removed.
 */

public interface SdCardStateListener{
  /**
   * Accepts notification when SD card state changes.
   */
  void onSdCardStateChanged();
}
