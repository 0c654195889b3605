/*
 * Holds one int starting at 0. LocalProxyServer writes 2 and then 3 into it while serving.
 * setState stores any value without checks.
 */
package jp.co.welrirel.xmdf.xmdfng.util.LocalProxy;

/**
 * ローカルプロキシ経由の再生でのダウンロード(バッファリング)状態。
 * 0:未開始、2:バッファリング中、3:バッファリング完了。
 */
public class DownloadState {
    private int state = 0;

    /** 状態を未開始に戻します。 */
    public void reset() {
        state = 0;
    }

    public void setState(int state) {
        this.state = state;
    }
}
