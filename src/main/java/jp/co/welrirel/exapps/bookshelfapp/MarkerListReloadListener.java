package jp.co.welrirel.exapps.bookshelfapp;

/**
 * Finish callback that calls MarkerListApp.reloadData only when reloadPending is set, and does
 * nothing otherwise.
 */
class MarkerListReloadListener implements OnFinishedListener {
    final MarkerListApp app;

    MarkerListReloadListener(MarkerListApp app) { this.app = app; }

    @Override public void onFinished() {
        if (app.reloadPending) {
            app.reloadData();
        }
    }
}
