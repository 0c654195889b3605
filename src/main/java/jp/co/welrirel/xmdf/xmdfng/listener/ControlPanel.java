/*
 * Page-turn control panel that can be shown and hidden and asked whether it is showing or enabled.
 */
package jp.co.welrirel.xmdf.xmdfng.listener;

/**
 * ページ送り操作ボタンの表示、非表示、有効化、非有効化等
 */
public interface ControlPanel {
	public void show();
	public void hide();
	public boolean isShowing();
	public boolean isEnabled();
}
