/*
 * Runs when a 3D animation ends: it clears the hidden flag on the TouchHandler's owner view and
 * settles focus, and only after that re-enables long presses.
 */
package jp.co.welrirel.exapps.deskapp.app.grideye;

import jp.co.welrirel.exapps.deskapp.layout.Callback;
import jp.co.welrirel.util.log.LogUtil;

/**
 * 3D表示のアニメーション終了時の通知を処理するリスナー
 */
class AnimationEndListener implements Callback {
    final TouchHandler owner;

    AnimationEndListener(TouchHandler touchHandler) {
        owner = touchHandler;
    }

    @Override
    public void run() {
        owner.owner.hidden = false;

        owner.settleFocus();

        owner.owner.gestureHandler.setLongPressEnabled(true);

        LogUtil.trace("3D", "On animation end.");
    }
}
