package jp.co.welrirel.graphics.scene.model;

/**
 * Told when an item's animation has finished or has been reset.
 */
public interface AnimationCallback {

    void onFinished();

    void onReset();
}
