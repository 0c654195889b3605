/*
 * Holds a boolean cancellation flag whose reads and writes are synchronized, so a value set on one
 * thread is seen by a loader polling it on another.
 */
package jp.co.welrirel.bsfw.cmc.content;

public class CancelFlag {

    private boolean cancelled = false;


    public CancelFlag() {
        cancelled = false;
    }

    public CancelFlag(final boolean c) {
        cancelled = c;
    }

    public synchronized void setCancelled(final boolean c) {
        cancelled = c;
    }

    public synchronized boolean isCancelled() {
        return cancelled;
    }
}
