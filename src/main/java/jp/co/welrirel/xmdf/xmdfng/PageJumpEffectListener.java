package jp.co.welrirel.xmdf.xmdfng;

import jp.co.welrirel.xmdf.xmdfng.ui.view.effect.EffectController;
import jp.co.welrirel.xmdf.xmdfng.ui.view.effect.EffectListener;

class PageJumpEffectListener implements EffectListener {
	final XmdfUIActivity _a;
    /**
     * コンストラクタ
     */
    PageJumpEffectListener(XmdfUIActivity a){
		_a = a;
    }

    /**
     * エフェクト開始時の処理
     */
    @Override
    public void onStart() {
        if (_a.mContentView == null) {
        } else {
            // Effects stay enabled only while the jump animation runs; onEnd disables them again.
            EffectController.enable();
        }
    }

    /**
     * エフェクト終了時の処理
     */
    @Override
    public void onEnd(int effect_number) {
        if (_a.mContentView == null) {
        } else {
            EffectController.disable();
            _a.mContentView.drawFillBackColor();
            // 表示位置から，同じ位置かどうか判断する
            boolean isSamePosition = _a.mContentView.isSamePosition(_a._historyInfo);
            if (_a.mPageZoomEffect != null) {
                // The background is dropped at once only when the page changed and the view asks
                // for it; otherwise it is removed normally.
                if (!isSamePosition && _a.mContentView.isRemoveJumpEffectBgImmediately()) {
                    _a.mPageZoomEffect.removeBackgroundImmediately();
                } else {
                    _a.mPageZoomEffect.removeBackground();
                }
            }
        }
    }

}
