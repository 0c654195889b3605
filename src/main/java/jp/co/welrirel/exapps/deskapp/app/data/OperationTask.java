/*
 * Runs one queued operation code and its arguments through DataLoader.performOperation. When that
 * returns true, performAfterAnimation follows with the operation, arg1 and payload. When it
 * returns false, the loader only notifies listeners if they are ready. arg2 reaches
 * performOperation only.
 */
package jp.co.welrirel.exapps.deskapp.app.data;

import jp.co.welrirel.util.log.LogUtil;

class OperationTask implements Runnable {

    final DataLoader loader;
    final int arg1;
    final int arg2;
    final Object payload;
    final int operation;

    OperationTask(DataLoader dataloader, int operation, int arg1, int arg2,
            Object payload) {
        this.loader = dataloader;
        this.operation = operation;
        this.arg1 = arg1;
        this.arg2 = arg2;
        this.payload = payload;
    }

    @Override
    public void run() {
        LogUtil.debug("DataLoader", "start operation : ",
                Integer.valueOf(operation));

        boolean result = this.loader.performOperation(operation, arg1, arg2,
                payload);
        LogUtil
                .debug("DataLoader", "end DB operation : ", Integer
                        .valueOf(operation));
        if (result) {
            this.loader.performAfterAnimation(operation, arg1,
                    payload);
        } else
            this.loader.notifyListenersIfReady();
        LogUtil.debug("DataLoader", "end AfterAnim operation : ", Integer
                .valueOf(operation));
    }
}
