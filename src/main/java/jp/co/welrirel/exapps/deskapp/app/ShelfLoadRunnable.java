/*
 * Background task that runs the shelf's finish hook, and does nothing when the view's shelf is
 * null.
 */
package jp.co.welrirel.exapps.deskapp.app;

class ShelfLoadRunnable implements Runnable {

    final DeskGLView mView;

    ShelfLoadRunnable(DeskGLView view) {
        mView = view;
    }

    @Override
    public void run() {
        if (mView.mShelf != null) {
            mView.mShelf.onFinishHook();
        }
    }
}
