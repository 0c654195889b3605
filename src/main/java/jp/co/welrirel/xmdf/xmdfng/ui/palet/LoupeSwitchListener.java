/*
 * Keeps the mark palet's pen and loupe modes opposite each other when a compound button toggles:
 * checked selects pen mode with the loupe off, and unchecked selects loupe mode with the loupe on.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.palet;

import android.widget.CompoundButton;

/**
 * ルーペの有効無効を切り替えるリスナ
 */
class LoupeSwitchListener implements CompoundButton.OnCheckedChangeListener {

	/** このリスナの持ち主 */
	final MarkPalet palet;
	
	/**
	 * コンストラクタ
	 * @param markPalet このリスナの持ち主
	 */
	LoupeSwitchListener(MarkPalet markPalet) {
		this.palet = markPalet;
	}
	
	/**
	 * ルーペの有効無効が変化したときに呼び出されるメソッド
	 * @param buttonView ボタン
	 * @param isChecked チェック
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Without a mode controller the toggle changes nothing, not even the loupe flag.
		if (palet.markModeController != null) {
			if (isChecked) {
				palet.markModeController.enablePenMode();
				// ペンモード有効の場合はルーペ無効でなければならない
				palet.setLoupeEnabled(false);
			} else { 
				palet.markModeController.enableLoupeMode();
				// ルーペモード有効の場合はペン無効でなければならない
				palet.setLoupeEnabled(true);
			}
		}
	}
}
