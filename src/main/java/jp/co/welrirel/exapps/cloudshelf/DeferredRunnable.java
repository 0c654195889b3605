/*
 * Runnable that, when posted and run, has the activity remove its progress dialog through
 * removeProgressDialogImpl.
 */
package jp.co.welrirel.exapps.cloudshelf;

class DeferredRunnable implements Runnable {
    final CloudShelfActivity activity;

    DeferredRunnable(final CloudShelfActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.removeProgressDialogImpl();
    }
}
