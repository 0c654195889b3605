/*
 * Runnable that, when run, has the activity remove its JavaScript spinner dialog through
 * removeJsSpinnerDialogImpl.
 */
package jp.co.welrirel.exapps.cloudshelf;

class StartupRunnable implements Runnable {
    final CloudShelfActivity activity;

    StartupRunnable(final CloudShelfActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.removeJsSpinnerDialogImpl();
    }
}
