/*
 * Runnable that asks the activity to remove all views from its content view group when run.
 */
package jp.co.welrirel.xmdf.xmdfng;

class RemoveViewsRunnable implements Runnable {
    final XmdfUIActivity activity;

    RemoveViewsRunnable(final XmdfUIActivity xmdfUIActivity) {
        this.activity = xmdfUIActivity;
    }

    @Override
    public void run() {
        activity.contentViewGroupRemoveAllView();
    }

}
