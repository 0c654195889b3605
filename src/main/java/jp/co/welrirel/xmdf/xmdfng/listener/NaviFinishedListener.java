/*
 * Single callback run when navigation finishes, plus a default alias.
 */
package jp.co.welrirel.xmdf.xmdfng.listener;

public interface NaviFinishedListener {
	public void onFinished();

	/** 移動の演出が終わったときに呼ばれる(onFinished と同じ). */
	default void cancel() { onFinished(); }
}
