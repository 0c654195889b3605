/*
 * Loops for the thread's lifetime, taking int pairs from the loader's operationQueue and running
 * each as operation 3. The queue's own monitor is the lock. When the queue is empty the loop
 * waits, so producers must call notify on that queue to wake it.
 */
package jp.co.welrirel.exapps.deskapp.app.data;

import jp.co.welrirel.util.log.LogUtil;

class QueueConsumerTask implements Runnable {
    final DataLoader loader;

    QueueConsumerTask(DataLoader dataloader) {
        this.loader = dataloader;
    }

    @Override
    public void run() {
        try {
            while (true) {
                int ai[];
                synchronized (this.loader.operationQueue) {
                    while ((ai = (int[]) this.loader.operationQueue
                            .poll()) == null) {
                        this.loader.operationQueue.wait();
                    }
                }
                // Runs outside the synchronized block, so producers can enqueue while an operation
                // executes. ai[0] and ai[1] become arg1 and arg2.
                this.loader.performOperation(3, ai[0], ai[1], null);
            }
        } catch (InterruptedException interruptedexception) {
            LogUtil.error("DataLoader",
                    "thread had been interrupted3 : ", interruptedexception);
        }
    }
}
