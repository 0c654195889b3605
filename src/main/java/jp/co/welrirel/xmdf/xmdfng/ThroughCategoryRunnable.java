/*
 * Runnable that starts the stored intent after adding a boolean true extra to it. The extra is put
 * into the same Intent object, so it stays on that object afterwards.
 */
package jp.co.welrirel.xmdf.xmdfng;

import android.content.Intent;

import jp.co.welrirel.xmdf.xmdfng.exception.XmdfException2;

class ThroughCategoryRunnable implements Runnable {
    final XmdfUIActivity activity;
    final Intent intent;

    ThroughCategoryRunnable(XmdfUIActivity xmdfUIActivity, Intent intent) {
        this.activity = xmdfUIActivity;
        this.intent = intent;
    }

    @Override
    public void run() {
        // Any failure, including having no matching activity, is reported as code 71015 with a
        // dialog button that does nothing.
        try {
            intent.putExtra("jp.co.welrirel.galapagos.ThroughCategoryBrowsable", true);
            activity.startActivity(intent);
        } catch (Exception ee) {
            // Intentを受けたActivityが存在しない場合
            // エラー表示する処理
            activity.onViewerException(
                new XmdfException2(71015, "90087", ee, new NoOpClickListener(this)));
        }
    }

}
