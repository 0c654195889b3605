package jp.co.welrirel.engine.scene;

import jp.co.welrirel.graphics.scene.SpriteSettings;

/**
 * Gives a sprite its weight, for example by its angle on a carousel.
 */
public interface WeightFunction {

    float getWeight(SpriteSettings sprite);
}
