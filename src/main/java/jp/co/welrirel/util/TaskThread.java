/*
 * Runs the given Runnable on a named thread and holds the receiver, which it never reads.
 */
package jp.co.welrirel.util;

/**
 * Thread subclass used by SdCardStateReceiver.
 */
class TaskThread extends Thread{
  final SdCardStateReceiver receiver;
  TaskThread(final SdCardStateReceiver receiver, final Runnable target, final String name){
    super(target, name);
    this.receiver = receiver;
  }
}
