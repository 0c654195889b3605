/*
 * Turns every message on its looper into a long press: the controller's focusedItem moves into
 * downItemCache, focus is cleared to -1, and then onItemLongPress receives that index.
 */
package jp.co.welrirel.exapps.deskapp.app.cardstack;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class DelayedHandler extends Handler {

    DelayedHandler(final TableInputController inputController, Looper looper) {
        super(looper);
        controller = inputController;
    }

    private final TableInputController controller;

    @Override
    public void handleMessage(Message msg) {
        controller.downItemCache = controller.focusedItem;
        controller.focusedItem = -1;

        controller.onItemLongPress(controller.downItemCache);
    }

}
