/*
 * Routes row callbacks to the download controller: a selection restarts the download at that
 * position and an action cancels it. Both are ignored unless mListenerResponsible is set and no
 * restart-all animation is running.
 */
package jp.co.welrirel.exapps.downloadmanagerapp.book;

class DownloadControllerListener implements BookItemActionCallback {

    final DownloadManagerBookApp mApp;

    DownloadControllerListener(DownloadManagerBookApp app) {
        super();
        mApp = app;
    }
    @Override
    public void onItemSelected(int position) {
        if (mApp.mListenerResponsible && ! mApp.mStartAllAnimationFlag) {
            mApp.mDownloadController.restart(position);
        }
    }
    @Override
    public void onItemAction(int position) {
        if (mApp.mListenerResponsible && ! mApp.mStartAllAnimationFlag) {
            mApp.mDownloadController.cancel(position);
        }
    }
}
