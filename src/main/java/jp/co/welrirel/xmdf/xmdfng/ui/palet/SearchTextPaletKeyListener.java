/*
 * Handles keys in the search EditText so D-pad moves do not carry focus out of the field and Enter
 * starts a search. Up, down and center are always consumed; left is consumed only with the cursor
 * at the start, and right only at the end. On Enter release with search enabled and non-empty
 * text, changed text forces a first search; otherwise the dismissPending flag chooses between a
 * first and a next search.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.palet;

import android.content.res.Configuration;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import jp.co.welrirel.util.ViewIds;
import jp.co.welrirel.xmdf.xmdfng.exception.XmdfException2;

/**
 * EditTextがフォーカスされているときのキーイベントの処理。
 * 上下左右キー押下時は他のViewへのフォーカスを防ぐ。
 */
class SearchTextPaletKeyListener implements View.OnKeyListener {
	
	/** パレット*/
	final SearchTextPalet palet;
	
	/**
	 * コンストラクタ
	 * @param searchTextPalet パレット
	 */
	SearchTextPaletKeyListener(SearchTextPalet searchTextPalet) {
		this.palet = searchTextPalet;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		boolean fResultSearch = false;
		int intCurseIndex = 0;

		// 操作の対象となるEditTextを取得。
		EditText txtSearch = null;
		try{
			txtSearch = (EditText) v;
			// The cursor position is compared with the text edges below; it stays 0 if the cast
			// fails.
			intCurseIndex = txtSearch.getSelectionStart();					// カーソル位置
		}catch (Exception e) {
			palet.notifyError(new XmdfException2(76506, e));
		}

		// イベントのkeyCodeで場合わけ
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_UP:		// 上
		case KeyEvent.KEYCODE_DPAD_DOWN:	// 下
			// これはハンドルしたよ、という印をつけるだけ。
			// (これがないと他のViewへフォーカスするバグとなる)
			fResultSearch = true;
			break;

		case KeyEvent.KEYCODE_DPAD_CENTER:	// センター
			fResultSearch = true;
			break;

		case KeyEvent.KEYCODE_DPAD_LEFT:	// 左
			if ( 0 == intCurseIndex ) {
				// 文章先頭で<-キーを押下したときは無視し、情報遮断する。(フォーカスが他に行くのを防ぐ)
				fResultSearch = true;
			}
			break;
			
		case KeyEvent.KEYCODE_DPAD_RIGHT:	// 右
			// For the text "abc", the cursor at 3 consumes the key, while at 2 the method returns
			// false and the cursor moves.
			if ( intCurseIndex == txtSearch.getText().length() ) {
				// 文章末で->キーを押下したときは無視し、情報遮断する。(フォーカスが他に行くのを防ぐ)
				fResultSearch = true;
			}
			break;
			
		case KeyEvent.KEYCODE_ENTER:
			// Only ACTION_UP runs the search, so one press searches once; the down event returns
			// false.
			if ( event.getAction() == KeyEvent.ACTION_UP ) {
				
				// 検索が有効な場合のみ処理する。
				if ( palet.searchEnabled ) {
					try {
						// 空のときはisSearchTextEmptyでtrueなので何もせず素通り。
						if ( !palet.isSearchTextEmpty() ) {
							
							// 入力文字列が前回と異なる場合は初回検索として扱う。
							String input_key = "";
							// The text read comes from the current orientation's layout. A changed
							// text clears dismissPending, so a new search runs as a first search
							// instead of a next search.
							if(palet.lastSearchText != null) {
								if (palet.getContext().getResources().getConfiguration().orientation
										== Configuration.ORIENTATION_PORTRAIT) {
									input_key = ((EditText) palet.portraitLayout.findViewById(ViewIds.portraitSearchText)).getText().toString();
								} else {
									input_key = ((EditText) palet.landscapeLayout.findViewById(ViewIds.landscapeSearchText)).getText().toString();
								}
								if(!palet.lastSearchText.equals(input_key)) {
									palet.dismissPending = false;
								}
							}
							// 一度ここで検索が始まったことの印をつける。
							palet.beginSearch();
							// 以降の処理
							if(palet.dismissPending == false){
								// 初回検索の場合
								palet.searchFirst();
							}else{
								// 次を検索
								palet.searchNext();
							}
						}
					}
					catch (Exception ex) {
						// Search errors are reported, but the Enter release is still consumed.
						palet.notifyError(new XmdfException2(76506, ex));
					}
				}
				// このイベントを処理済みとする。
				fResultSearch = true;
			}
			break;
			
		default:
			break;
		}
			
		return fResultSearch;
	}
}
