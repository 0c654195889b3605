/*
 * Handles the SD card dialog's dismissal unless the activity is finishing. It forgets the dialog,
 * and when no card state change is flagged it disables the UI. It then builds the shelf the first
 * time or reloads it later, landing on shelf 0 either way.
 */
package jp.co.welrirel.exapps.deskapp;

import android.content.DialogInterface;
import jp.co.welrirel.util.log.LogUtil;

class SdCardDismissListener implements
		DialogInterface.OnDismissListener {
	final DeskApp app;

	SdCardDismissListener(DeskApp deskApp) {
		super();
		app = deskApp;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
	    if (!app.isFinishing()) {
	        app.mUnableHandleSdcardDialog = null;
			LogUtil.debug("DeskApp", "sdState:" + DeskApp.mIsSdCardStateChanged);
			if (!DeskApp.mIsSdCardStateChanged) {
				app.mIsAllDisable = true;
				app.mRenderView.locked = true;
				app.mRenderView.applyDisable();
				// mIsCreateOver is set only by the first branch, so later dismissals take the
				// reload path.
				if (!app.mIsCreateOver) {
					// create over
					app.mRenderView.initShelf();
					app.mRenderView.setShelfIndex(0);
					//ツールバーアイコン表示設定(スレッドで処理してフラグを立てる)
					app.updateToolIconInfoInThread();
					app.mIsCreateOver = true;

				} else {
					// not create over
					app.mRenderView.startReloadThread();
					app.mRenderView.setShelfIndex(0);
					app.mRenderView.refreshState();
				}
			}
	    }
	}
};
