package jp.co.welrirel.xmdf.xmdfng;

import android.content.DialogInterface;

/**
 * Host that shows alert dialogs by message id and handles viewer errors.
 */
public interface AlertDialogHost {
	
	/**
     * アラートダイアログ表示
     * 
     * @param id
     *            メッセージID
     * @param listener
     *            リスナ
     * @param type
     *            AlertDialogのタイプ
     */
	void showAlertDialog(int id, DialogInterface.OnClickListener listener, int type);
	
	/**
     * 例外の処理
     * 
     * @param e
     *            Exception
     */
	void onViewerError(final Exception e);
}
