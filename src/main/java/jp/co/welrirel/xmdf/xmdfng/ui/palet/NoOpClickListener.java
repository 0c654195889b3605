package jp.co.welrirel.xmdf.xmdfng.ui.palet;

import android.view.View;

/**
 * Palet内部で何もしないリスナ
 */
class NoOpClickListener implements View.OnClickListener {

	/** パレット **/
	final MarkPalet palet;
	
	/**
	 * コンストラクタ
	 * @param markPalet パレット
	 */
	NoOpClickListener(MarkPalet markPalet) {
		// Kept so a view can hold a click listener that does nothing; the palet reference is
		// stored but never read.
		this.palet = markPalet;
	}
	
	/** {@inheritDoc} */
	@Override
	public void onClick(View v) {
		// don't care.
	}
}
