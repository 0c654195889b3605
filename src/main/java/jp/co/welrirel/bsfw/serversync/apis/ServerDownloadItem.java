package jp.co.welrirel.bsfw.serversync.apis;

/**
 * サーバから配信されたダウンロード項目の状態
 */
public class ServerDownloadItem extends DownloadInfo {
}
