package jp.co.welrirel.bsfw.serversync.apis;

/**
 * DownloadApiが返すダウンロード項目の状態
 */
public class DownloadItem extends SoftwareItem {
}
