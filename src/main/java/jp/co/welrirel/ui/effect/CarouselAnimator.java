/*
 * Animates a carousel's size and position from their current values to targets with quadratic
 * ease-out, through one animation controller. runAnimation loads the start values into the owner's
 * size and position arrays and registers those arrays with the controller. update, called each
 * frame, copies the arrays back through setSize and setPosition. The given callback is added as
 * the controller's only waypoint.
 */
package jp.co.welrirel.ui.effect;

import jp.co.welrirel.animation.AnimationController;
import jp.co.welrirel.animation.KeyFrameSequence;
import jp.co.welrirel.animation.MotionUtils;
import jp.co.welrirel.animation.PropertyAnimation;
import jp.co.welrirel.animation.Waypoint;

/**
 * <p>
 * CarouselWidget のサイズと位置のアニメーションを制御します。
 * </p>
 */
public class CarouselAnimator {

    final CarouselWidget owner;
    private AnimationController engine;

    /**
     * {@link CarouselAnimator} を新しく作成します。
     * 
     * @param owner このケースを所有する Widget
     */
    public CarouselAnimator(CarouselWidget owner) {
        this.owner = owner;
        engine = new AnimationController();
    }

    private PropertyAnimation createMoveAnimation(final float[] start, final float[] end, int time) {
        KeyFrameSequence kfAlpha = new KeyFrameSequence(3);
        kfAlpha.addKeyFrame(0, start);
        kfAlpha.addKeyFrame(time, end);
        kfAlpha.setInterpolator(MotionUtils.QUAD_OUT_INTERPOLATOR);
        return new PropertyAnimation(kfAlpha, 4);
    }

    //カルーセルアニメーションにパラメーターを設けておく
    /**
     * 引数部分参照。
     *
     * @param targetSize サイズを格納する配列。
     * @param targetPosition 位置を格納する配列。
     * @param time アニメーション実行時間。
     * @param callback Waypoint。
     */
    final void runAnimation(float[] targetSize, float[] targetPosition, int time, Waypoint callback) {
        // Start values are read first, then the controller's state, tracks and waypoints are
        // cleared, so only this size, this position and this callback remain.
        float[] startSize = getStartSize();
        float[] startPosition = getStartPosition();
        engine.reset();
        engine.resetTracks();
        engine.clearWaypoints();

        PropertyAnimation sizeAnim = createMoveAnimation(startSize, targetSize, time);
        engine.addAnimation(sizeAnim, startSize);

        PropertyAnimation posAnim = createReverseAnimation(startPosition, targetPosition, time);
        engine.addAnimation(posAnim, startPosition);
        engine.addWaypoint(callback);
        engine.cancel();
    }

    private PropertyAnimation createReverseAnimation(final float[] start, final float[] end, int time) {
        KeyFrameSequence kfAlpha = new KeyFrameSequence(3);
        kfAlpha.addKeyFrame(0, start);
        kfAlpha.addKeyFrame(time, end);
        kfAlpha.setInterpolator(MotionUtils.QUAD_OUT_INTERPOLATOR);
        return new PropertyAnimation(kfAlpha, 2);
    }

    /**
     * アニメーションパラメータを更新します。
     *
     * @param currentTime 現在時刻。
     * @return 現在もアニメーションが実行中の場合はtrue、そうでなければfalse。
     */
    public boolean update(long currentTime) {
        // Values are written back even when the controller reports nothing running; setSize fires
        // onSizeChanged only if a dimension differs.
        boolean reval = engine.update(currentTime);
        owner.setSize(owner.size[0], owner.size[1]);
        owner.setPosition(owner.position[0], owner.position[1]);
        return reval | false;
    }

    /**
     * サイズを取得します。
     *
     * @return サイズ
     */
    public float[] getStartSize() {
        // The owner's own array is filled and returned, not a copy, so the controller and the
        // owner share it; index 2 is left untouched.
        owner.size[0] = owner.getWidth();
        owner.size[1] = owner.getHeight();
        return owner.size;
    }

    /**
     * 位置情報を取得します。
     *
     * @return 位置情報
     */
    public float[] getStartPosition() {
        owner.position[0] = owner.getLeft();
        owner.position[1] = owner.getTop();
        return owner.position;
    }
}
