/*
 * Drives page-flip steps on the PagingEffect that each message carries. Message 1 starts a flip,
 * message 2 continues the animation and message 3 schedules its finish, each with msg.arg1. Any
 * exception goes to this handler's own effect's errorReporter.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.view;

import android.os.Handler;
import android.os.Message;

import jp.co.welrirel.xmdf.xmdfng.exception.XmdfException2;

class PagingEffectHandler extends Handler {

    final PagingEffect effect;

    PagingEffectHandler(PagingEffect effect) {
        super();
        this.effect = effect;
    }

    /* (non-Javadoc)
     * @see android.os.Handler#handleMessage(android.os.Message)
     */
    @Override
    public void handleMessage(Message msg) {
        try {
            if (msg.what == 1) {
                ((PagingEffect) msg.obj).startFlip(msg.arg1);
            } else if (msg.what == 2) {
                // A continue step is dropped while the carried effect is drawing, unless the
                // handler's own effect is in surface mode.
                if (!((PagingEffect) msg.obj).isDrawing()) {
                    ((PagingEffect) msg.obj).continueAnimation(msg.arg1);
                } else if (effect.surfaceMode) {
                    ((PagingEffect) msg.obj).continueAnimation(msg.arg1);
                }
            } else if (msg.what == 3) {
                ((PagingEffect) msg.obj).scheduleFinish(msg.arg1);
            }
        } catch (Exception e) {
            XmdfException2.handleException(e, effect.errorReporter);
        }
    }

}
