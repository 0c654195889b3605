/*
 * Runs the next search when the next button is clicked, but only while searching is enabled and
 * the search text is not empty; failures go through the palet's error notification.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.palet;

import android.view.View;
import jp.co.welrirel.xmdf.xmdfng.exception.XmdfException2;

/**
 * 次検索ボタン押下時の処理を実装したもの
 */
class SearchTextPaletNextClickListener implements View.OnClickListener {
	
	/** パレット*/
	final SearchTextPalet palet;

	/**
	 * コンストラクタ
	 * @param searchTextPalet パレット
	 */
	SearchTextPaletNextClickListener(SearchTextPalet searchTextPalet) {
		this.palet = searchTextPalet;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onClick(View v) {
		// 検索が有効な場合のみ処理する。
		if ( palet.searchEnabled ) {
			// Unlike the Enter key, no beginSearch call comes before searchNext here.
			try {
				// 空のときはisSearchTextEmptyでtrueなので何もせず素通り。
				if ( !palet.isSearchTextEmpty() ) {
					// 検索を実行する
					palet.searchNext();
				}
			}
			catch (Exception ex) {
				palet.notifyError(new XmdfException2(76519, ex));
			}
		}
	}
}
