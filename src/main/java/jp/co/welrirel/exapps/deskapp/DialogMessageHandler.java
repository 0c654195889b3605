/*
 * Shows an error dialog for a data item that failed to open, choosing the message and the button
 * behavior from the item's type and status.
 */
package jp.co.welrirel.exapps.deskapp;

import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;

import jp.co.welrirel.exapps.deskapp.app.data.DataItem;
import jp.co.welrirel.exapps.deskapp.layout.DeskUtil;
import jp.co.welrirel.util.ResourceIds;

class DialogMessageHandler
    extends Handler {

    final DeskApp deskApp;

    DialogMessageHandler(final DeskApp deskApp) {
        this.deskApp = deskApp;
    }

    @Override
    public void handleMessage(final Message msg) {
        super.handleMessage(msg);
        // msg.obj must be a DataItem with a non-null info type, or this handler fails.
        final DataItem dItem = (DataItem) msg.obj;
        int messageId;
        DialogInterface.OnClickListener listener;

        // Videos only close the dialog; other items also clear outdated data. Example: a non-video
        // item with status 8 gets the expired message and the clear-and-close listener.
        if (dItem.info.type.equals("Video")) {

            messageId = ResourceIds.openErrorMessage;
            listener = new CloseDialogOnceListener(this);
        } else {

            if (dItem.getContent().getStatus() == 8) {

                messageId = ResourceIds.expiredContentMessage;
            } else {

                messageId = ResourceIds.openErrorMessage;
            }
            listener = new ClearAndCloseDialogListener(this);
        }

        DeskUtil.showMessageDialog(this.deskApp, messageId, listener);
    }
}
