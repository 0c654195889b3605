/*
 * Wraps the activity's checkUS call in a Runnable, so whoever runs it triggers that check.
 */
package jp.co.welrirel.xmdf.xmdfng;

class CheckUsRunnable implements Runnable {
    final XmdfUIActivity activity;

    CheckUsRunnable(final XmdfUIActivity xmdfUIActivity) {
        this.activity = xmdfUIActivity;
    }

    @Override
    public void run() {
        activity.checkUS();
    }

}
