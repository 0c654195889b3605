/*
 * Receives the input method's answer to a keyboard-hide request from SearchResultView. When the
 * keyboard ends up hidden, it posts the owner's update task at once and its focus task 130 ms
 * later on the owner's handler.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.view;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

class SearchResultReceiver extends ResultReceiver {
	final SearchResultView owner;

	SearchResultReceiver(SearchResultView view, Handler handler) {
		super(handler);
		owner = view;
	}

	@Override
	protected void onReceiveResult(int resultCode, Bundle resultData) {
		super.onReceiveResult(resultCode, resultData);
		switch (resultCode) {
		// soft keyboard was hidden (unchanged or newly)
		case 1:
		case 3:
			if (owner.getHandler() != null) {
				owner.getHandler().post(owner.updateTask);
				owner.getHandler().postDelayed(owner.focusTask, 130);
			}
			break;
		default:
			break;
		}
	}
}
