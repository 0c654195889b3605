/*
 * Starts a fresh search from the search button. With searching enabled and non-empty text, it
 * marks the search as begun and runs a first search, never a next one.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.palet;

import android.view.View;
import jp.co.welrirel.xmdf.xmdfng.exception.XmdfException2;

/**
 * 「検索」ボタンをクリックしたときのリスナ。
 */
class SearchTextPaletSearchButtonListener implements View.OnClickListener {

final SearchTextPalet palet;
	
	/**
	 * コンストラクタ
	 * @param searchTextPalet パレット
	 */
	SearchTextPaletSearchButtonListener(SearchTextPalet searchTextPalet) {
		this.palet = searchTextPalet;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onClick(View v) {
		// 検索が有効な場合のみ処理する。
		if ( palet.searchEnabled ) {
			try {
				// 空のときはisSearchTextEmptyでtrueなので何もせず素通り。
				if ( !palet.isSearchTextEmpty() ) {
					// 一度ここで検索が始まったことの印をつける。
					palet.beginSearch();
					// 検索を実行する
					palet.searchFirst();
				}
			}
			catch (Exception ex) {
				palet.notifyError(new XmdfException2(76506, ex));
			}
		}
	}

}
