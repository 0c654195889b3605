package jp.co.welrirel.xmdf.xmdfng.ui.palet;

import android.content.DialogInterface;

/**
 * ダイアログクリック時のリスナ
 */
class NaviDialogClickListener implements DialogInterface.OnClickListener {

	/** パレット **/
	final NaviPalet palet;
	
	/**
	 * コンストラクタ
	 * @param naviPalet パレット
	 */
	NaviDialogClickListener(NaviPalet naviPalet) {
		this.palet = naviPalet;
	}

	/** {@inheritDoc} */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// don't care.
	}

}
