/*
 * Copies the window's visible display frame width and height into mRenderView.displaySize indices
 * 0 and 1 each time it runs.
 */
package jp.co.welrirel.exapps.deskapp;

import android.graphics.Rect;

class ViewSizeUpdater implements Runnable {
	final DeskApp app;

	ViewSizeUpdater(DeskApp deskApp) {
		super();
		app = deskApp;
	}

	@Override
	public void run() {
		//実際の画面サイズを取得する
		Rect sizeFrame = new Rect();
		app.getWindow().getDecorView()
				.getWindowVisibleDisplayFrame(sizeFrame);
		//画面サイズを更新する
		app.mRenderView.displaySize[0] = sizeFrame.width();
		app.mRenderView.displaySize[1] = sizeFrame.height();
	}
};
