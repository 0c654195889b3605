/*
 * Finish callback bound to the activity, whose onFinished body is empty, so a finish triggers no
 * work here.
 */
package jp.co.welrirel.exapps.downloadmanagerapp.book;

import jp.co.welrirel.util.FinishListener;

/**
 * Activity 終了監視処理
 */
class BookFinishListener implements FinishListener {
    final DownloadManagerVupApp activity;

    BookFinishListener(DownloadManagerVupApp activity) {
        this.activity = activity;
    }

    @Override
    public void onFinished() {
    }

}
