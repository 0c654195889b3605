/*
 * Finishes an open. It empties the content frame first, so the title bar and panel have no parent
 * when they are added back to the parent layout, title bar first. It then reports EVENT_SHOWN and
 * clears the finished flag; the message content is ignored.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.view.effect;

import android.os.Handler;
import android.os.Message;
import android.view.View;

/**
 * コンテンツフレームからタイトルバーとパネルを取り出し、親レイアウトへ戻すハンドラ
 */
class ExpandEndHandler extends Handler {
	final ExpandAnimation animation;

	ExpandEndHandler(final ExpandAnimation animation) {
		this.animation = animation;
	}

	@Override
	public void handleMessage(final Message msg) {
		this.animation.effect.contentFrame.removeAllViews();
		this.animation.effect.contentFrame.setVisibility(View.GONE);
		this.animation.effect.slidingPanel.setVisibility(View.VISIBLE);
		this.animation.effect.parentLayout.addView(this.animation.effect.titleBar);
		this.animation.effect.parentLayout.addView(this.animation.effect.slidingPanel);
		this.animation.effect.getListener().onEnd(PaletSlideEffect.EVENT_SHOWN);
		this.animation.effect.setFinished(false);
	}
}
