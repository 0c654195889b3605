/*
 * Closes the search palet on click by setting focusPending, making both the landscape and portrait
 * search fields unfocusable and calling endSearch(false). It then forwards the click to a listener
 * the palet creates.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.palet;

import android.view.View;
import android.widget.EditText;
import jp.co.welrirel.util.ViewIds;
import jp.co.welrirel.xmdf.xmdfng.exception.XmdfException2;

/**
 * クリック時に検索パレットを閉じる処理 
 */
class SearchTextPaletSearchClickListener implements View.OnClickListener {
	
	/** パレット*/
	final SearchTextPalet palet;

	/**
	 * コンストラクタ
	 * @param searchTextPalet パレット
	 */
	SearchTextPaletSearchClickListener(SearchTextPalet searchTextPalet) {
		this.palet = searchTextPalet;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onClick(View v) {
		try {
			// 縦横両方のレイアウトを対象にフォーカスを消す。
			palet.focusPending = true;
			EditText etLand		= (EditText) palet.landscapeLayout.findViewById(ViewIds.landscapeSearchText);
			// Both fields are updated whatever the current orientation; a null layout throws here,
			// and the catch reports it without closing the palet or forwarding the click.
			EditText etPort		= (EditText) palet.portraitLayout.findViewById(ViewIds.portraitSearchText);
			etLand.setFocusable(false);
			etLand.setFocusableInTouchMode(false);
			etPort.setFocusable(false);
			etPort.setFocusableInTouchMode(false);
			
			// パレットを閉じる
			palet.endSearch(false);
			
			// 生成したクリックリスナへ処理を渡す
			palet.createClickListener().onClick(v);
		}
		catch (Exception ex) {
			palet.notifyError(new XmdfException2(76512, ex));
		}
	}

}
