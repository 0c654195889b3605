/*
 * Runnable that updates the progress dialog through the static updateProgressDialogImpl, using
 * activity.progressValue as read when it runs.
 */
package jp.co.welrirel.exapps.cloudshelf;

class ScrollRefreshRunnable implements Runnable {
    final CloudShelfActivity activity;

    ScrollRefreshRunnable(final CloudShelfActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        CloudShelfActivity.updateProgressDialogImpl(activity, activity.progressValue);
    }
}
