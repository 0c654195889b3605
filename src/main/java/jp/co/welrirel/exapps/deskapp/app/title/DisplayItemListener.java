/*
 * Passes texture callbacks for one DisplayItem back to it: on ready the item is marked settled and
 * its offsets animate to zero over 500, and on error they are set to zero at once without
 * settling.
 */
package jp.co.welrirel.exapps.deskapp.app.title;

import jp.co.welrirel.texture.TextureCallback;

/**
 * DisplayItemのテクスチャの状態変化を受け取るクラス
 */
class DisplayItemListener implements TextureCallback {
    final DisplayItem outer;

    DisplayItemListener(DisplayItem that) {
        this.outer = that;
    }

    /**
     * 500の時間でオフセットを戻すアニメーションを設定する
     */
    @Override
    public void onReady() {
        // settle runs first, so isDecorated is already true while the offsets animate back.
        outer.settle();

        outer.applyTransform(500);
    }

    /**
     * オフセットを即座に戻す
     */
    @Override
    public void onError() {
        outer.applyTransform(0);
    }
}
