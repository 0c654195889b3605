/*
 * Background task that rebuilds the shelf under a progress dialog. The startup, reset, enable and
 * prepare steps run in that order, then the dialog closes and setAllDisable(false) is called.
 */
package jp.co.welrirel.exapps.deskapp.app;

import jp.co.welrirel.exapps.deskapp.DeskApp;
import jp.co.welrirel.util.ResourceIds;

class ShelfReloadRunnable implements Runnable {

    final DeskGLView mView;

    ShelfReloadRunnable(DeskGLView view) {
        mView = view;
    }

    @Override
    public void run() {
        String message = mView.getContext().getResources().getString(ResourceIds.progressMessage);
        ((DeskApp) mView.getContext()).openProgressDialog(message);
        mView.mShelf.onStartupHook();
        mView.mShelf.onResetHook();
        mView.mShelf.setToolEnabled(true);
        mView.mShelf.onPrepareHook();
        ((DeskApp) mView.getContext()).closeProgressDialog();
        ((DeskApp) mView.getContext()).setAllDisable(false);
    }
}
