package jp.co.welrirel.bsfw.utils;

import jp.co.welrirel.bsfw.serversync.apis.DownloadListener;

class DownloadServiceListener implements DownloadListener {

    final SchemeHandleService service;

    DownloadServiceListener(SchemeHandleService service) {
        super();
        this.service = service;
    }

    @Override
    public void closeApp() {
        
    }

    @Override
    public void launchLoginUrl(String url) {
    }

    @Override
    public void onDownloadServiceConnected() {
        service.ready = true;
        service.flushPendingDownloads();
    }

    @Override
    public void onDownloadServiceDisconnected() {
        service.ready = false;
    }

    @Override
    public void onItemAdded(int[] arg0) {
    }

    @Override
    public void onProgressChanged(int arg0, int arg1) {
    }

    @Override
    public void onReceivedError(int arg0) {
    }

    @Override
    public void onSampleDownloadCanceled() {
    }

    @Override
    public void onSampleDownloadError(int arg0) {
    }

    @Override
    public void onSampleDownloadFinished(String arg0) {
    }

    @Override
    public void onSampleDownloadStarted() {
    }

    @Override
    public void onSampleDownloadStarted(String arg0) {
    }

    @Override
    public void onStatusChanged(int arg0) {
    }

    @Override
    public void onStatusChanged(int arg0, int arg1) {
    }
}
