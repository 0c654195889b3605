/*
 * Told when lookahead starts and finishes; ViewJumpTask passes its parameter map to
 * onLookaheadDone for cross-view jumps and null for same-view jumps.
 */
package jp.co.welrirel.xmdf.xmdfng.listener;

import java.util.HashMap;

/**
 * 先読み処理の開始と終了を受けるリスナー
 */
public interface LookaheadListener {
    public void onLookaheadStart();
    public void onLookaheadDone(HashMap params);

    /** ページの表示完了で先読みを始める(onLookaheadStart と同じ). */
    default void onPageComplete() { onLookaheadStart(); }

    /** 先読み完了(状態なしの onLookaheadDone). */
    default void onLookaheadComplete() { onLookaheadDone(null); }
}
