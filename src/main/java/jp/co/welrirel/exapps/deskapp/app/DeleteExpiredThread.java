/*
 * Worker thread that calls deleteExpiredContents on the view it reaches through its owning
 * handler.
 */
package jp.co.welrirel.exapps.deskapp.app;

class DeleteExpiredThread extends Thread {

    final DeleteExpiredHandler mHandler;

    DeleteExpiredThread(DeleteExpiredHandler handler) {
        mHandler = handler;
    }

    @Override
    public void run() {
        mHandler.mView.deleteExpiredContents();
    }

}
