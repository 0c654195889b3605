/*
 * Calls runSearch(1) when the previous button is clicked, but only while searching is enabled, a
 * search listener exists, the text is not empty and no effect is running.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.palet;

import android.view.View;
import jp.co.welrirel.xmdf.xmdfng.exception.XmdfException2;

/**
 * 前検索ボタン押下時の処理を実装したもの
 */
class SearchTextPaletPrevClickListener implements View.OnClickListener {
	
	/** パレット*/
	final SearchTextPalet palet;

	/**
	 * コンストラクタ
	 * @param searchTextPalet パレット
	 */
	SearchTextPaletPrevClickListener(
			SearchTextPalet searchTextPalet) {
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
				// Without a search listener the click does nothing, since the effect check needs
				// it.
				if ( null != palet.searchListener ) {
					// 空のときはisSearchTextEmptyでtrueなので何もせず素通り。
					if ( !palet.isSearchTextEmpty() ) {
						// エフェクト中は検索しない
						if (!palet.searchListener.isNowEffecting()) {
							// 検索を実行する
							palet.runSearch( 1 );
						}
					}
				}
			}
			catch (Exception ex) {
				palet.notifyError(new XmdfException2(76520, ex));
			}
		}
	}
}
