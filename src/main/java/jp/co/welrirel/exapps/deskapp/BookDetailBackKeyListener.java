/*
 * When the book detail closes, removes its view and redraws, then drops the reference and clears
 * the shown flag.
 */
package jp.co.welrirel.exapps.deskapp;

import jp.co.welrirel.exapps.deskapp.app.bookdetail.OnCloseListener;

class BookDetailBackKeyListener implements OnCloseListener {
		
	final DeskApp app;

		BookDetailBackKeyListener(DeskApp deskApp) {
			super();
			app = deskApp;
		}

        @Override
        public void onClose() {
            app.removeBookDetalView();
            app.mRenderView.requestRender();
            app.mBookDetalView = null;
            app.mBookDetailIsShow = false;
        }
    }
