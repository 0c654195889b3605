/*
 * One-method callback invoked when a navigation action occurs.
 */
package jp.co.welrirel.xmdf.xmdfng.listener;

public interface NaviListener {
	public void onNavigate();
}
