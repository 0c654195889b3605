/*
 * Handler holding a ScalableView. handleMessage ignores every message, so only runnables posted to
 * it have any effect.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.view;

import android.os.Handler;
import android.os.Message;

class ScalableViewHandler extends Handler {

    final ScalableView scalableView;

    ScalableViewHandler(ScalableView scalableView) {
        super();
        this.scalableView = scalableView;
    }

    /* (non-Javadoc)
     * @see android.os.Handler#handleMessage(android.os.Message)
     */
    @Override
    public void handleMessage(Message msg) {
    }

}
