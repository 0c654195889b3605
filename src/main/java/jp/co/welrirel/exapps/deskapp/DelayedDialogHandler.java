/*
 * Carries a choice dialog's texts and listeners to the given Looper and shows the dialog there
 * when a message with what 3 arrives. It then refreshes the app's overlay state.
 */
package jp.co.welrirel.exapps.deskapp;

import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import jp.co.welrirel.exapps.deskapp.layout.DeskUtil;

class DelayedDialogHandler extends Handler {
		final DeskApp app;
		final String title;
		final String message;
		final DialogInterface.OnClickListener positiveListener;
		final DialogInterface.OnClickListener negativeListener;
		final DialogInterface.OnDismissListener dismissListener;

		DelayedDialogHandler(DeskApp deskApp, Looper looper, String titleText,
				String messageText,
				DialogInterface.OnClickListener positiveClickListener,
				DialogInterface.OnClickListener negativeClickListener,
				DialogInterface.OnDismissListener dismissClickListener) {
			super(looper);
			app = deskApp;
			title = titleText;
			message = messageText;
			positiveListener = positiveClickListener;
			negativeListener = negativeClickListener;
			dismissListener = dismissClickListener;
		}

		@Override
		public void handleMessage(Message msg) {
			// Only code 3 acts and every other code is ignored. The stored fields are final, so
			// one instance shows the same dialog each time.
			switch (msg.what) {
				case 3:
					DeskUtil.showChoiceDialog(app, title,
							message, positiveListener, negativeListener,
							dismissListener);
					app.refreshOverlayViewState();
					break;
			}
		}
	}
