/*
 * Download-service callback for SchemeHandleService that reacts only to connection changes.
 * Connecting sets the service's ready flag and then calls flushPendingDownloads; disconnecting
 * clears the flag. Every other callback, including progress, error and sample-download events, is
 * an empty method.
 */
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
        // The flag is set before the flush, so it already reads true while the flush runs.
        service.ready = true;
        service.flushPendingDownloads();
    }

    @Override
    public void onDownloadServiceDisconnected() {
        service.ready = false;
    }

    @Override
    public void onItemAdded(int[] cId) {
    }

    @Override
    public void onProgressChanged(int id, int percent) {
    }

    @Override
    public void onReceivedError(int errorNum) {
    }

    @Override
    public void onSampleDownloadCanceled() {
    }

    @Override
    public void onSampleDownloadError(int errorNum) {
    }

    @Override
    public void onSampleDownloadFinished(String contentsId) {
    }

    @Override
    public void onSampleDownloadStarted() {
    }

    @Override
    public void onSampleDownloadStarted(String sampleUrl) {
    }

    @Override
    public void onStatusChanged(int status) {
    }

    @Override
    public void onStatusChanged(int net, int status) {
    }
}
