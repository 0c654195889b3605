/*
 * Callback contract for handing an OutOfMemoryError to an interested listener.
 */
package jp.co.welrirel.android.xmdf.app;

/**
 * OutOfMemoryError発生時に通知されるリスナーインターフェース。
 */
public interface OnOutOfMemoryErrorListener {
	void OnOutOfMemoryError(OutOfMemoryError error);
}
