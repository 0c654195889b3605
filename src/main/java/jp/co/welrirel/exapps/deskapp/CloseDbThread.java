/*
 * A named thread that runs a given runnable and is tied to the receiver that starts it.
 */
package jp.co.welrirel.exapps.deskapp;

class CloseDbThread
    extends Thread {
    final SdCardStateReceiver receiver;

    CloseDbThread(final SdCardStateReceiver receiver, final Runnable runner, final String thread) {
        super(runner, thread);
        this.receiver = receiver;
    }
}
