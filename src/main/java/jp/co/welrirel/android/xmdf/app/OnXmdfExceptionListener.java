/*
 * Callback contract through which processing code hands caught exceptions to a listener.
 */
package jp.co.welrirel.android.xmdf.app;

/**
 * Viewerに限らず、Xmdfの処理で発生した例外が通知されるリスナーインターフェース。
 */
public interface OnXmdfExceptionListener {
	void onXmdfException(Exception e);
}
