package jp.co.welrirel.exapps.downloadmanagerapp.book;

/**
 * ダウンロードマネージャの一行分のデータ
 */
class DownloadItem {
    /** 行のID */
    int id;
    /** コンテンツID */
    int contentId;
    /** タイトル */
    String title;
    /** 表示名 */
    String displayName;
    /** 進捗(%) */
    int progress;
    /** 進捗率 */
    int progressRate;
    /** 種別 */
    int type;
    /** 副種別 */
    int subtype;
    /** 操作できるかどうか */
    boolean enabled = true;
    /** 状態 */
    int status;
    /** 前回の状態 */
    int lastStatus;
    /** ダウンロード状態 */
    int downloadState;
    /** 状態のメッセージ */
    String message;
    /** エラーコード */
    int errorCode;
    /** 全体のサイズ */
    long totalSize;
    /** ダウンロード済みのサイズ */
    long downloadedSize;
}
