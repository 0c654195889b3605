/*
 * Handles the return click with the same teardown as the detail close listener: remove the view,
 * request a render, forget it, mark it hidden.
 */
package jp.co.welrirel.exapps.deskapp;

import android.os.Bundle;
import jp.co.welrirel.appparts.commonbutton.OnReturnClickListener;

class BookDetailButtonListener implements OnReturnClickListener {
		final DeskApp app;

		BookDetailButtonListener(DeskApp deskApp) {
			super();
			app = deskApp;
		}

		@Override
		public void onReturnClick(Bundle data) {
			app.removeBookDetalView();
	        app.mRenderView.requestRender();
	        app.mBookDetalView = null;
	        app.mBookDetailIsShow = false;
		}
	}
