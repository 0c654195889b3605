/*
 * Reacts only to the negative button of the search dialog by cancelling the progress dialog; any
 * other button does nothing.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.palet;

import android.content.DialogInterface;

/**
 * 検索ダイアログのクリック処理。
 * 「中止」が選択された場合だけ処理する。
 */
class SearchTextPaletDialogClickListener implements DialogInterface.OnClickListener {

	final SearchTextPalet palet;

	SearchTextPaletDialogClickListener(SearchTextPalet searchTextPalet) {
		this.palet = searchTextPalet;
	}
	
	/* (非 Javadoc)
	 * @see android.content.DialogInterface.OnClickListener#onClick(android.content.DialogInterface, int)
	 */
	@Override
	public void onClick( DialogInterface dialog, int which ) {
		switch ( which ) {
		case DialogInterface.BUTTON_NEGATIVE:
			// 進捗ダイアログをキャンセルする。
			if ( null != palet.progressDialog ) {
				// cancel() also fires any OnCancelListener set on that dialog.
				palet.progressDialog.cancel();
			}
			break;
		}
	}
}
