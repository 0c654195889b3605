package jp.co.welrirel.bsfw.serversync.apis;

/**
 * ソフトウェア（バージョンアップ）のダウンロード項目の状態
 */
public class SoftwareItem extends ServerDownloadItem {
}
