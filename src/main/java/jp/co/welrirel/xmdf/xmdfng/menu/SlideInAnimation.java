package jp.co.welrirel.xmdf.xmdfng.menu;

import android.view.animation.TranslateAnimation;

/**
 * タイトルバーが上から出現するアニメーション
 */
final class SlideInAnimation extends TranslateAnimation {

	/**
	 * コンストラクタ。
	 * @param fromX 開始X座標
	 * @param toX 終了X座標
	 * @param fromY 開始Y座標
	 * @param toY 終了Y座標
	 */
	SlideInAnimation(final float fromX, final float toX, final float fromY, final float toY) {
		super(fromX, toX, fromY, toY);
		// Takes 200 ms; it slides the bar down from above the view to its normal place.
		setDuration(200);
	}
}
