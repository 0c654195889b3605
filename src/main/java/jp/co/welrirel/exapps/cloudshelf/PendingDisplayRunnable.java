/*
 * Runnable that shows the progress dialog with activity.progressMessage as it stands when the
 * runnable runs, not when it is created.
 */
package jp.co.welrirel.exapps.cloudshelf;

class PendingDisplayRunnable implements Runnable {
    final CloudShelfActivity activity;

    PendingDisplayRunnable(final CloudShelfActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.showProgressDialogImpl(activity.progressMessage);
    }
}
