/*
 * Bridges download-service callbacks to the sample download activity. Each handled callback posts
 * its UI work through runOnUiThread, and the end-state callbacks clear the shared downloading flag
 * before posting.
 */
package jp.co.welrirel.bsfw.utils;

import jp.co.welrirel.bsfw.serversync.DownloadCallbackStub;

/**
 * お試しダウンロードの結果を受け取る.<br>
 * 開始はonFinish、完了はonFileComplete、キャンセルはonStart、エラーはonErrorで届く
 * (DownloadCallbackList.postSampleDownload*).<br>
 */
class SampleDlCallbackAdapter extends DownloadCallbackStub {

    final SampleDl activity;

    SampleDlCallbackAdapter(SampleDl activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onFinish() {
        // The start signal only shows the progress dialog. The downloading flag stays true, as
        // SampleDlServiceConnection set it when the request was sent.
        activity.runOnUiThread(new Runnable() {
            public void run() {
                activity.showLayoutDialog();
            }
        });
    }

    @Override
    public void onFileComplete(String fname) {
        activity.downloading.set(false);
        // The flag is cleared before posting, so it already reads false while the hide, viewer
        // launch and finish steps wait to run on the UI thread in that order.
        activity.runOnUiThread(new Runnable() {
            public void run() {
                activity.hideDialog();
                activity.launchViewer();
                activity.finishTask();
            }
        });
    }

    @Override
    public void onStart() {
        activity.downloading.set(false);
        activity.runOnUiThread(new Runnable() {
            public void run() {
                activity.finishTask();
            }
        });
    }

    @Override
    public void onError(final int errortype) {
        activity.downloading.set(false);
        activity.runOnUiThread(new Runnable() {
            public void run() {
                activity.showErrorDialogAlt(errortype);
            }
        });
    }

    /**
     * Progress, file name and status callbacks are ignored, so no progress is shown.
     */
    @Override
    public void onDownloadPercent(int rate) {
    }

    @Override
    public void onFileName(String title) {
    }

    @Override
    public void onProgress(int fnum, int total) {
    }

    @Override
    public void onStatusChanged(int whatstate) {
    }

    @Override
    public void onFileProgress(int fidx, int total) {
    }

    @Override
    public void onResult(int state) {
    }
}
