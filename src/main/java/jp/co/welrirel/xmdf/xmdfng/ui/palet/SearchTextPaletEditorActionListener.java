/*
 * Starts a search from the keyboard by passing the IME done action to the palet's open-search
 * click listener, with the text view as the clicked view.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.palet;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

/**
 * IMEの「完了」アクションで検索を開始するリスナ。
 */
class SearchTextPaletEditorActionListener implements TextView.OnEditorActionListener {

	/** パレット*/
	final SearchTextPalet palet;
	
	/**
	 * コンストラクタ
	 * @param searchTextPalet パレット
	 */
	SearchTextPaletEditorActionListener(SearchTextPalet searchTextPalet) {
		this.palet = searchTextPalet;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// 「完了」(IME_ACTION_DONE)ボタンだけ処理する。
		if ( EditorInfo.IME_ACTION_DONE == actionId ) {
			palet.openSearchListener.onClick( v );
		}
		// Returning false leaves the action unconsumed, so the default editor handling still runs.
		return false;
	}
}
