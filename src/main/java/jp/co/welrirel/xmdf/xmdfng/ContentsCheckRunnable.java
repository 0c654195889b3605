/*
 * Runnable that resets the given ActionHandlerBase only when its canStop reports true; otherwise
 * running it changes nothing.
 */
package jp.co.welrirel.xmdf.xmdfng;

class ContentsCheckRunnable implements Runnable {
    final XmdfUIActivity activity;
    final ActionHandlerBase checker;

    ContentsCheckRunnable(final XmdfUIActivity xmdfUIActivity, final ActionHandlerBase checkHandler) {
        this.activity = xmdfUIActivity;
        this.checker = checkHandler;
    }

    @Override
    public void run() {
        if (checker.canStop()) {
            checker.reset();
        }
    }

}
