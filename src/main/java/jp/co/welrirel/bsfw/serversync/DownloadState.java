/*
 * Four download stages; the enum itself sets no order of transitions between them.
 */
package jp.co.welrirel.bsfw.serversync;

public enum DownloadState {
    DOWNLOADING, DOWNLOADED, APPENDING, APPENDED
}
