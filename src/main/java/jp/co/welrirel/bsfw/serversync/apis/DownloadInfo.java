/*
 * Mutable record of one download's state, read through its public fields or its getters. Several
 * getters return the same field under different names, so a change to one field shows in every
 * getter that reads it.
 */
package jp.co.welrirel.bsfw.serversync.apis;

/**
 * ダウンロード管理用の状態レコード（downloadsテーブルの1行の要約）
 */
public class DownloadInfo {
    /** ダウンロードID */
    public int id;
    /** 項目ID（バージョンアップ項目は0） */
    public int itemId;
    /** コンテンツ項目ID（バージョンアップ項目は0） */
    public int contentId;
    /** 表示名（配信予約の行は配信日時） */
    public String alt;
    public int network;
    public int status;
    /** 1:本, 2:ソフトウェア, 4:配信情報, 5:メッセージ, 6:リコメンド */
    public int action;
    /** エラー・中断の理由コード */
    public int reason;
    /** 進捗率（downloadsテーブルには保持されない） */
    public int progressRate;
    /** 総サイズ・取得済みサイズ（downloadsテーブルには保持されない） */
    public long totalSize;
    public long downloadedSize;

    public int getId() {
        return id;
    }

    public int getDownloadId() {
        return id;
    }

    public int getContentId() {
        return id;
    }

    public int getStatus() {
        return status;
    }

    public int getLastStatus() {
        return status;
    }

    /**
     * getType and getDownloadState both return action, the item kind code listed on that field.
     */
    public int getType() {
        return action;
    }

    public int getDownloadState() {
        return action;
    }

    public int getSubtype() {
        return network;
    }

    public int getErrorCode() {
        return reason;
    }

    /**
     * getTitle, getUri and getUpdateTime all return alt, so for a delivery-reservation row each of
     * them yields the delivery date-time.
     */
    public String getTitle() {
        return alt;
    }

    public String getUri() {
        return alt;
    }

    public String getUpdateTime() {
        return alt;
    }

    public int getProgressRate() {
        return progressRate;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public long getDownloadedSize() {
        return downloadedSize;
    }
}
