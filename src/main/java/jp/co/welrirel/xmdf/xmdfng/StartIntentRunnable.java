/*
 * Leaves for another activity: runs the content view's pre-close step if present, records
 * checkGoToDesk in mIsGotoDesk, then starts the intent from the application context without
 * finishing this activity.
 */
package jp.co.welrirel.xmdf.xmdfng;

import android.content.Intent;

class StartIntentRunnable implements Runnable {
    final XmdfUIActivity activity;
    final Intent intent;

    StartIntentRunnable(final XmdfUIActivity xmdfUIActivity, final Intent intent) {
        this.activity = xmdfUIActivity;
        this.intent = intent;
    }

    @Override
    public void run() {
        if (activity.mContentView != null) {
            activity.mContentView.beforeCloseAnimation();
        }
        activity.mIsGotoDesk = activity.checkGoToDesk();
        activity.getApplicationContext().startActivity(intent);
    }

}
