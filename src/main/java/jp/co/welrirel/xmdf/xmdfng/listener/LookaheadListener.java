package jp.co.welrirel.xmdf.xmdfng.listener;

import java.util.HashMap;

/**
 * 先読み処理の開始と終了を受けるリスナー
 */
public interface LookaheadListener {
    public void onLookaheadStart();
    /**
     * Params may be null; same-view jumps pass null.
     */
    public void onLookaheadDone(HashMap params);
}
