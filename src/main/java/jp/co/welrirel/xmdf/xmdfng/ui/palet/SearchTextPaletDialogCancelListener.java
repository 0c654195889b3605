/*
 * When the search progress dialog is cancelled and a search listener exists, this hides the
 * dialog, cancels the search in the current search direction and drops the dialog reference.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.palet;

import android.content.DialogInterface;

/**
 * ダイアログのキャンセルイベントのリスナ。
 * ※setSearchListenerを設定していた場合。
 */
class SearchTextPaletDialogCancelListener implements DialogInterface.OnCancelListener {
	final SearchTextPalet palet;

	SearchTextPaletDialogCancelListener(SearchTextPalet searchTextPalet) {
		this.palet = searchTextPalet;
	}
	
	/* (非 Javadoc)
	 * @see android.content.DialogInterface.OnCancelListener#onCancel(android.content.DialogInterface)
	 */
	@Override
	public void onCancel(DialogInterface dialog) {
		if ( null != palet.searchListener ) {
			// cancelSearch runs only while a dialog is held, so a second cancel after the
			// reference is cleared does nothing.
			if ( null != palet.progressDialog ) {
				palet.progressDialog.hide();
				palet.searchListener.cancelSearch(palet.searchDirection);
			}
			palet.progressDialog = null;
		}
	}
}
