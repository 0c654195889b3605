/*
 * Receives the result of the keyboard hide that DictionaryPalet requests with it, and on a hidden
 * result posts the palette's searchRunnable.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.palet;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.view.inputmethod.InputMethodManager;

/**
 * キーボード非表示の結果を受け取り、検索処理を投げるReceiver.
 */
class DictionaryPaletKeyboardHiddenReceiver extends ResultReceiver {

	/**
	 * コンストラクタ.
	 * 
	 * @param palet
	 *            辞書パレット
	 * @param handler
	 *            ハンドラ
	 */
	DictionaryPaletKeyboardHiddenReceiver(final DictionaryPalet palet, final Handler handler) {
		super(handler);
		this.palet = palet;
	}

	final DictionaryPalet palet;
	
	/**
	 * Manage Hide/Show Keyboard.
	 * 
	 * @param resultCode
	 *            アクションコード
	 * @param resultData
	 *            データ
	 */
	@Override
	protected void onReceiveResult(final int resultCode, final Bundle resultData) {

		super.onReceiveResult(resultCode, resultData);

		switch (resultCode) {
		case InputMethodManager.RESULT_UNCHANGED_HIDDEN:
		case InputMethodManager.RESULT_HIDDEN:

			// Both hidden results, the keyboard just hidden or already hidden, post the runnable
			// on the palette's own handler; shown results and any other code are ignored.
			palet.getHandler().post(palet.searchRunnable);
			break;
		default:
			break;
		}
	}
}
