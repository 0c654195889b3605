package jp.co.welrirel.xmdf.xmdfng.menu;

import android.view.animation.TranslateAnimation;

/**
 * タイトルバーが上へ消えるアニメーション
 */
final class SlideOutAnimation extends TranslateAnimation {

	/**
	 * コンストラクタ。
	 * @param fromX 開始X座標
	 * @param toX 終了X座標
	 * @param fromY 開始Y座標
	 * @param toY 終了Y座標
	 */
	SlideOutAnimation(final float fromX, final float toX, final float fromY, final float toY) {
		super(fromX, toX, fromY, toY);
		// Takes 200 ms and mirrors the slide-in, moving the bar up out of view.
		setDuration(200);
	}
}
