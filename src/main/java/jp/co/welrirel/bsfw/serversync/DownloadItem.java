/*
 * Holds one download request as a mutable record whose fields are mostly public and filled by
 * callers, plus two bit masks. downloadFlag records completed steps through hasFlag and addFlag.
 * Bit 1 of funcFlag marks a silent download, which turns off notification and turns on the pre-
 * and post-processing that run through this item's own SyncSession.
 */
package jp.co.welrirel.bsfw.serversync;

import android.content.Context;

/**
 * ダウンロード要求1件（downloadsテーブルの1行）を保持する。
 */
public class DownloadItem {
    /** ダウンロードID（_id） */
    public int id = -1;
    public int action;
    public int status;
    public int reason;
    public String alt;
    public int category = -1;
    public String contentsId;
    public String contentUrl;
    public String bookinfoUrl;
    public String thumbnailUrl;
    public String ticketUrl;
    public String ackUrl;
    public String checksum;
    public int network;
    /** 完了済みのダウンロード工程（ビットフラグ） */
    public int downloadFlag;
    public String fontId;
    public String fontUrl;
    public String fontFile;
    public String fontTmpFile;
    public String softwareUrl;
    public String release;
    public String msgId;
    public int msgType;
    public String msgIssueTime;
    public String msgNotAfter;
    public String subscriptionId;
    public String control;
    public String recNotAfter;
    /** ログ用の要求内容 */
    public String requestText;
    /** 機能フラグ（1:サイレントダウンロード） */
    private int funcFlag;
    /** 本棚同期（サイレントダウンロード時） */
    private final SyncSession session = new SyncSession();

    public int getFuncFlag() {
        return funcFlag;
    }

    public void setFuncFlag(int funcFlag) {
        this.funcFlag = funcFlag;
    }

    /**
     * True only when every bit of flag is set: with downloadFlag 0b101, flag 0b100 gives true but
     * 0b110 gives false, and flag 0 always gives true.
     */
    public boolean hasFlag(int flag) {
        return (downloadFlag & flag) == flag;
    }

    /**
     * Bits are only ever added here; no method in this class clears them.
     */
    public void addFlag(int flag) {
        downloadFlag |= flag;
    }

    public void setStatusAndReason(int status, int reason) {
        this.status = status;
        this.reason = reason;
    }

    /**
     * @return サイレントダウンロードでなければtrue（本棚の変更を通知する）
     */
    public boolean needsNotify() {
        return (funcFlag & 1) == 0;
    }

    /**
     * @return サイレントダウンロードのとき true（本棚同期を前後に行う）
     */
    public boolean isPreprocessRequired() {
        // Exact complement of needsNotify, since both test bit 1 of funcFlag.
        return (funcFlag & 1) != 0;
    }

    /**
     * Passes this item to the session, which is the same instance that postprocess ends.
     */
    public SyncState preprocess(Context context) {
        return session.start(context, this);
    }

    public SyncState postprocess() {
        return session.endSession();
    }
}
