/*
 * Brackets the page-jump effect. EffectController is enabled when the effect starts and disabled
 * when it ends. On end, the background is also refilled and the zoom effect's background removed.
 * Both callbacks do nothing without a content view.
 */
package jp.co.welrirel.xmdf.xmdfng;

import jp.co.welrirel.xmdf.xmdfng.ui.view.effect.EffectController;
import jp.co.welrirel.xmdf.xmdfng.ui.view.effect.EffectListener;

class PageJumpEffectListener implements EffectListener {
	final XmdfUIActivity activity;
    /**
     * コンストラクタ
     */
    PageJumpEffectListener(XmdfUIActivity activity){
		this.activity = activity;
    }

    /**
     * エフェクト開始時の処理
     */
    @Override
    public void onStart() {
        if (activity.mContentView == null) {
        } else {
            EffectController.enable();
        }
    }

    /**
     * エフェクト終了時の処理
     */
    @Override
    public void onEnd(int effect_number) {
        if (activity.mContentView == null) {
        } else {
            EffectController.disable();
            activity.mContentView.drawFillBackColor();
            // 表示位置から，同じ位置かどうか判断する
            boolean isSamePosition = activity.mContentView.isSamePosition(activity._historyInfo);
            if (activity.mPageZoomEffect != null) {
                // The background is dropped immediately only when the page moved away from
                // _historyInfo and the content view allows it; a jump to the same position always
                // uses removeBackground.
                if (!isSamePosition && activity.mContentView.isRemoveJumpEffectBgImmediately()) {
                    activity.mPageZoomEffect.removeBackgroundImmediately();
                } else {
                    activity.mPageZoomEffect.removeBackground();
                }
            }
        }
    }

}
