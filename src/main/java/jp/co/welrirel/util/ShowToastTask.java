package jp.co.welrirel.util;

import android.content.Context;
import android.widget.Toast;

/**
 * EBook Application 用のユーティリティー機能集<br>
 *<br>
 * ・トースト表示処理<br>
 *<br>
 */
final class ShowToastTask implements Runnable {
    /** コンテキスト */
    final Context context;

    /**
     * Constructor
     * 
     * @param mContext コンテキスト
     */
    ShowToastTask(final Context mContext) {
        this.context = mContext;
    }

    @Override
    public void run() {
        // Runs on whichever thread the handler posts to, so that thread needs a Looper for the
        // toast to show.
        Toast.makeText(context, ResourceIds.browser_not_found, Toast.LENGTH_LONG).show();
    }
}
