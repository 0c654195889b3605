/*
 * Closes the activity: lets the content view run its pre-close step if present, records
 * checkGoToDesk in mIsGotoDesk, and only then calls finish.
 */
package jp.co.welrirel.xmdf.xmdfng;

class FinishRunnable implements Runnable {
    final XmdfUIActivity activity;

    FinishRunnable(final XmdfUIActivity xmdfUIActivity) {
        this.activity = xmdfUIActivity;
    }

    @Override
    public void run() {
        if (activity.mContentView != null) {
            activity.mContentView.beforeCloseAnimation();
        }
        activity.mIsGotoDesk = activity.checkGoToDesk();
        activity.finish();
    }

}
