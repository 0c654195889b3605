package jp.co.welrirel.xmdf.xmdfng.menu;

/**
 * ショートカットアイコンを選択した際の位置情報を伝えるための情報を持つクラス。
 */
public class ShortcutPositionSender {

	private MenuPanel listener;
	
	/**
	 * コンストラクタ。
	 * @param dispatcher リスナ
	 */
	ShortcutPositionSender(final MenuPanel dispatcher) {
		listener = dispatcher;
	}
	
	/**
	 * 指定座標に移動する。
	 * @param x X座標
	 * @param y Y座標
	 */
	public void dispatchPosition(final int x, final int y) {
		if (listener != null) {
			// Passes x and y in the second and fourth argument slots with zero in the others; with
			// no panel nothing happens.
			listener.addChild(0, x, 0, y);
		}
	}
}
