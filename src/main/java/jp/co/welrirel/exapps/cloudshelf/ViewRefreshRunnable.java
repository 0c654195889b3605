/*
 * Runnable that shows the JavaScript spinner dialog through the static showJsSpinnerDialogImpl,
 * using activity.jsSpinnerMessage as it stands when run.
 */
package jp.co.welrirel.exapps.cloudshelf;

class ViewRefreshRunnable implements Runnable {
    final CloudShelfActivity activity;

    ViewRefreshRunnable(final CloudShelfActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        CloudShelfActivity.showJsSpinnerDialogImpl(activity, activity.jsSpinnerMessage);
    }
}
