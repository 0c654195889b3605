package jp.co.welrirel.xmdf.xmdfng.ui.view;

import android.view.View;

/**
 * 動画ビューボタンイベントハンドラ
 */
class BookMovieClickListener2 implements View.OnClickListener {
	final BookMovieController controller;

	BookMovieClickListener2(BookMovieController controller) {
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
