/*
 * Delivers menu-key long presses on the main looper: each message's code is an item index, passed
 * to the owner's item listener as onItemLongPressed when one is set.
 */
package jp.co.welrirel.exapps.deskapp.app.board.render.piece;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class MessageHandler extends Handler {
	final DeskListViewInputController owner;

	MessageHandler(DeskListViewInputController controller, Looper looper) {
		super(looper);
		owner = controller;
	}

	@Override
	public void handleMessage(Message message) {
		int index = message.what;
		DeskListViewInputController controller = owner;
		if (controller.itemListener != null)
			controller.itemListener.onItemLongPressed(index);
		super.handleMessage(message);
	}
}
