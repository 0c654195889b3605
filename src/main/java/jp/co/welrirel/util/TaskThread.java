package jp.co.welrirel.util;

/**
 * Thread subclass used by SdCardStateReceiver.
 */
class TaskThread extends Thread{
  final SdCardStateReceiver ist;
  /**
   * The receiver is only held; the thread runs the given target under the given name.
   */
  TaskThread(final SdCardStateReceiver me, final Runnable target, final String name){
    super(target, name);
    ist = me;
  }
}
