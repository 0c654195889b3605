/*
 * Requests a fresh layout of the search content view through the message queue of the thread that
 * created this handler. A message with what 1 targets the landscape layout and what 2 the portrait
 * layout, each only when that layout exists; other values are ignored.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.palet;

import android.os.Handler;
import android.os.Message;
import jp.co.welrirel.util.ViewIds;

/**
 * 描画イベント用のハンドラ。
 */
class SearchTextPaletHandler extends Handler {

	/** パレット */
	final SearchTextPalet palet;
	
	/**
	 * コンストラクタ
	 * @param searchTextPalet パレット
	 */
	SearchTextPaletHandler(SearchTextPalet searchTextPalet) {
		super();
		this.palet = searchTextPalet;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void handleMessage(Message msg) {
		// メッセージの種類に応じて、対象レイアウトの再レイアウトを要求する。
		if(msg.what == 1 && palet.landscapeLayout != null) {
			palet.landscapeLayout.findViewById(ViewIds.searchContentView).requestLayout();
		}
		if(msg.what == 2 && palet.portraitLayout != null) {
			palet.portraitLayout.findViewById(ViewIds.searchContentView).requestLayout();
		}
	}
	
}
