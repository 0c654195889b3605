/*
 * Hands each touch on a palet to its gesture detector, first turning the loupe off on ACTION_DOWN
 * when the loupe is enabled and a loupe manager exists.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.palet;

import android.view.MotionEvent;
import android.view.View;

/**
 * パレットのフリック検知リスナ。
 */
class BasePaletTouchListener implements View.OnTouchListener {

	/** パレット **/
	final BasePalet palet;
	
	/**
	 * コンストラクタ
	 * @param basePalet パレット
	 */
	BasePaletTouchListener(BasePalet basePalet) {
		this.palet = basePalet;
	}
	
	/** {@inheritDoc} */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// 処理 --> ルーペの表示制御 有効なら一度消す
		if( event.getAction() == MotionEvent.ACTION_DOWN && palet.isLoupeEnabled && null != palet.loupeManager ) {
			palet.loupeManager.setEnabled(false);
		}
		// The detector's return value decides whether the touch counts as consumed.
		return palet.gestureDetector.onTouchEvent(event);
	}
	
}
