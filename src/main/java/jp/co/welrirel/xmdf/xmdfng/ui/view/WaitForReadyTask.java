/*
 * Action step whose canStop blocks the calling thread, polling every 100 ms, until the view
 * reports a nonzero video width. An interrupt ends the wait early. execute always returns true and
 * canFinish always returns false.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.view;

import jp.co.welrirel.xmdf.xmdfng.ActionHandlerBase;

class WaitForReadyTask extends ActionHandlerBase {
    final BookMovieView view;
    WaitForReadyTask(BookMovieView view) {
        this.view = view;
    }
    @Override
    public boolean execute() {
        return true;
    }
    @Override
    public boolean canStop() {
        while (view.videoWidth == 0) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                break;
            }
        }
        return true;
    }
    @Override
    public boolean canFinish() {
        return false;
    }

}
