/*
 * Sits between the drawing engine and the owner's optional external draw listener: queries pass
 * through, with fixed defaults when none is set, and each post-draw event first updates the
 * dictionary search list view.
 */
package jp.co.welrirel.android.xmdf.app;

import jp.co.welrirel.android.xmdf.depend.XmdfDraw;

/**
 * 描画リスナーの中継
 */
class DrawListenerForwarder implements XmdfDraw.XMDFDrawListener {

	final XmdfUIBase base;
	DrawListenerForwarder(XmdfUIBase owner) {
		base = owner;
	}

	@Override
	public int getBlockWeight() {
		if (base.mXmdfDrawListener != null) {
			return base.mXmdfDrawListener.getBlockWeight();
		}
		// Default block weight is 1 with no external listener; the boolean queries default to
		// false.
		return 1;
	}

	@Override
	public boolean isBackDrawing() {
		if (base.mXmdfDrawListener != null) {
			return base.mXmdfDrawListener.isBackDrawing();
		}
		return false;
	}

	@Override
	public boolean isLvfOpened() {
		if (base.mXmdfDrawListener != null) {
			return base.mXmdfDrawListener.isLvfOpened();
		}
		return false;
	}

	@Override
	public boolean isPlainText() {
		if (base.mXmdfDrawListener != null) {
			return base.mXmdfDrawListener.isPlainText();
		}
		return false;
	}

	@Override
	public void postXmdfDraw(int rtvl, boolean m1, boolean m2, boolean is) {

		if (base.mXmdfDictSearchView != null) {

			if (!base.isDisplayType(rtvl, 2)) {
				// 検索結果表示モードでは無いときは、検索結果一覧を消す
				base.mXmdfDictSearchView.setSearchDisplayInfo(null, null);
			} else if (base.mIsSearchTopPressLine/*即時反映の場合*/) {
				base.updateDictSearchListView(false);
			} else {	// メッセージ遅延の場合
				// 一覧リスト更新をメッセージで行う
				base.mHandler.removeMessages(XmdfUIBase.MSG_ID_UPDATE_DICT_SEARCH_LIST);
				// Pending update messages are removed before posting so updates do not stack;
				// posting at the front runs it ahead of other queued messages, and
				// UiMessageHandler performs it.
				base.mHandler.sendMessageAtFrontOfQueue(base.mHandler.obtainMessage(XmdfUIBase.MSG_ID_UPDATE_DICT_SEARCH_LIST));
			}
		}

		if (base.mXmdfDrawListener != null) {
			// 外部指定のリスナーへそのまま渡す
			base.mXmdfDrawListener.postXmdfDraw(rtvl, m1, m2, is);
		}
	}
}
