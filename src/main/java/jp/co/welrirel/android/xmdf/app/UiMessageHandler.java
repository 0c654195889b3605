/*
 * Runs deferred work for XmdfUIBase on the handler's thread: one message restarts the body search,
 * another updates the dictionary search list, and any other id is ignored.
 */
package jp.co.welrirel.android.xmdf.app;

import android.os.Handler;
import android.os.Message;

/**
 * UIスレッドで処理するメッセージを受け取る
 */
class UiMessageHandler extends Handler {

	final XmdfUIBase base;
	UiMessageHandler(XmdfUIBase owner) {
		// The no-argument Handler constructor binds to the looper of the constructing thread, so
		// messages are handled there.
		super();
		base = owner;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case XmdfUIBase.MSG_ID_SEARCH_BODY_RESTART:
			base.searchBodyRestart();
			break;

		case XmdfUIBase.MSG_ID_UPDATE_DICT_SEARCH_LIST:
			// 遅延されたメッセージで検索結果一覧を更新
			base.updateDictSearchListView(true);
			break;

		default:
			break;
		}
	}
}
