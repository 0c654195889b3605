/*
 * Waypoint placed at an animation's duration that tells the owning carousel's listener a switch
 * finished, but only while the carousel's mode is -1.
 */
package jp.co.welrirel.ui.effect;

import jp.co.welrirel.animation.AnimationController;
import jp.co.welrirel.animation.Waypoint;

/**
 * 各modeのアニメーション終了処理を実装するクラスです。
 *
 */
public class ModeAnimationListener extends Waypoint {

    /**このリスナーを所有するカルーセル。*/
    final CarouselWidget owner;

    /**
     * {@link ModeAnimationListener} を新しく作成します。
     * 
     * @param owner このケースを所有する Widget
     * @param time アニメーションの時間
     */
    public ModeAnimationListener(CarouselWidget owner, float time) {
        super(time);
        this.owner = owner;
    }

    @Override
    public void onReached(AnimationController engine) {
        // owner.listener must be set before this is reached with mode -1.
        if (owner.mode == -1) {
            owner.listener.onSwitchFinished();
        }
    }
}
