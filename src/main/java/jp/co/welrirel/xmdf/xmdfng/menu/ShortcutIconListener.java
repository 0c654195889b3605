package jp.co.welrirel.xmdf.xmdfng.menu;

/**
 * ショートカットアイコンの操作のためのリスナ。
 */
public interface ShortcutIconListener {
	/**
	 * 選択された際に呼び出される。
	 * @param sender 通知の送信側
	 */
	void onShortcutSelected(ShortcutPositionSender sender);
	
	/**
	 * キーイベントの発生時に呼び出される。
	 * @param keyCode キーコード
	 * @return 処理を行った場合は{@code true}
	 */
	boolean onShortcutKey(int keyCode);
}
