/*
 * Connects the navi seek bar to the page label and to page jumps. Each progress change rewrites
 * the label, and releasing the thumb jumps the provider to the chosen rate with the move-complete
 * listener registered. In mode 1, progress and rate are mirrored around getMaxPage in both
 * directions.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.palet;

import android.widget.SeekBar;
import android.widget.TextView;
import jp.co.welrirel.util.ViewIds;
import jp.co.welrirel.xmdf.xmdfng.exception.XmdfException2;

/**
 * シークバー操作時のリスナ
 */
class NaviSeekBarListener implements SeekBar.OnSeekBarChangeListener {

	/** パレット **/
	final NaviPalet palet;
	
	/**
	 * コンストラクタ
	 * @param naviPalet パレット
	 */
	NaviSeekBarListener(NaviPalet naviPalet) {
		this.palet = naviPalet;
	}
	
	/** {@inheritDoc} */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		try {
			//反転モード(mode == 1)の場合のみ、
			//最大頁数から進捗を引いたものをラベルに渡す。
			//それ以外はprogressをそのまま渡す。
			if(palet.mode == 1){
				((TextView)palet.findViewById(ViewIds.navi_page_label)).setText(palet.getLabel(palet.naviProvider.getMaxPage() - progress));
			} else {
				((TextView)palet.findViewById(ViewIds.navi_page_label)).setText(palet.getLabel(progress));
			}
		} catch (Exception e) {
			// Label failures are reported as they are, while jump failures are wrapped in
			// XmdfException2.
			BasePalet.reportException(e, palet.paletEventListener);
		}
	}

	/** {@inheritDoc} */
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		// don't care.
	}

	/** {@inheritDoc} */
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		try {
			if (palet.naviProvider != null) {
				palet.naviProvider.setNaviMoveCompleteListener(palet.naviMoveCompleteListener);
				//シークバーのprogressを取得
				int rate = seekBar.getProgress();
				//反転モード(mode == 1)の場合のみ、
				//最大頁数－progressの値をrateとする。
				if(palet.mode == 1){
					// With getMaxPage 200 and progress 50 the jump goes to rate 150, the same
					// mirror NaviRateCallback applies back onto the bar.
					rate = palet.naviProvider.getMaxPage() - seekBar.getProgress();
				}
				palet.naviProvider.jumpByRate(rate);
			}
		} catch (Exception e) {
			BasePalet.reportException(new XmdfException2(76103, e), palet.paletEventListener);
		}
	}
}
