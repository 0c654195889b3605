package jp.co.welrirel.graphics.scene;

/**
 * Supplies the alpha that a sprite is drawn with.
 */
public interface AlphaProvider {

    float getAlpha(SpriteSettings sprite);
}
