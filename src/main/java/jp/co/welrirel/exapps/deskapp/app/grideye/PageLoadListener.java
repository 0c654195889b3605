/*
 * Scrolls the scene to the focus level holding a target item, or back to the current level when
 * the index is -1, with factor 1.0 over the given duration.
 */
package jp.co.welrirel.exapps.deskapp.app.grideye;

import jp.co.welrirel.exapps.deskapp.layout.ObjectStack;
import jp.co.welrirel.graphics.scene.Point3;

/**
 * 指定位置への移動通知を受けてシーンをスクロールさせるリスナー
 */
class PageLoadListener implements ScrollListener {
    final Scene3DView owner;

    PageLoadListener(Scene3DView owner) {
        this.owner = owner;
    }

    @Override
    public void onMove(int index, int duration) {
        if (index != -1) {
            // 作業用の座標オブジェクトをプールから借りて位置を求める
            ObjectStack pool = owner.pool.getPrimaryPool();
            // The point comes from the owner's primary pool and must be pushed back after use so
            // the pool keeps it.
            Point3 point = (Point3) pool.pop();
            owner.layout.getItemPosition(index, point);
            owner.scrollTo(owner.focusController.getLevelAt(point.y), 1.0F, duration);
            pool.push(point);
        } else {
            owner.scrollTo(owner.focusController.currentLevel, 1.0F, duration);
        }
    }
}
