/*
 * Each click flips the movie controller's shared keepVisible flag once and reports the new value
 * to its controllerListener. The flag is flipped before the listener is told.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.view;

import android.view.View;

/**
 * 動画ビューボタンイベントハンドラ
 */
class BookMovieLockClickListener implements View.OnClickListener {
	final BookMovieController controller;

	BookMovieLockClickListener(BookMovieController controller) {
		this.controller = controller;
	}

	@Override
	public void onClick(View v) {
		// 動画コントローラーの表示のON,OFFを切り替える
		controller.keepVisible = !controller.keepVisible;
		// 動画コントローラー表示切替イベント
		controller.controllerListener.onVisibleChanged(controller.keepVisible);
	}

}
