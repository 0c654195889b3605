/*
 * Return-button listener whose onReturnClick only writes a trace log and ignores the extra Bundle,
 * so pressing return triggers no action here.
 */
package jp.co.welrirel.exapps.downloadmanagerapp.book;

import android.os.Bundle;

import jp.co.welrirel.appparts.commonbutton.OnReturnClickListener;
import jp.co.welrirel.util.log.LogUtil;

class BookReturnClickListener implements OnReturnClickListener {
    final DownloadManagerVupApp activity;

    BookReturnClickListener(DownloadManagerVupApp activity) {
        this.activity = activity;
    }

    @Override
    public void onReturnClick(Bundle extra) {
        LogUtil.trace("DownloadManagerVupApp", "CommonButton.OnReturnClickListener -----> onReturnClick");
    }
}
