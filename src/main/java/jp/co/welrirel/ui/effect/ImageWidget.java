/*
 * Draws one renderer image, chosen by textureIndex, stretched over the widget's bounds and tinted
 * by its color transform, with blending on only during the draw.
 */
package jp.co.welrirel.ui.effect;

import android.content.Context;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

import jp.co.welrirel.graphics.scene.RenderList;
import jp.co.welrirel.graphics.scene.Renderer;
import jp.co.welrirel.graphics.scene.SpriteSettings;
import jp.co.welrirel.ui.scene.texture.Image;

/**
 * 特定の１枚の静的な画像を表示する画像コンポネントです。
 */
public class ImageWidget extends AbstractWidget {

    /**描画に使用する画像のインデックス。*/
    private int textureIndex = 0;

    /**
     * {@link ImageWidget} のインスタンスを生成します。
     * @param context コンテキスト
     * @param renderer Renderer のインスタンス
     * @param settings 親ウィジェット
     */
    public ImageWidget(Context context, Renderer renderer, SpriteSettings settings) {
        super(context, renderer, settings);
    }

    /**
     * テクスチャインデックスを設定します。
     * @param textureIndex テクスチャインデックス
     */
    public void setTextureIndex(int textureIndex) {
        this.textureIndex = textureIndex;
    }

    @Override
    public void register(Renderer renderer, RenderList list) {
        // Joins the touch list, yet the inherited onTouchEvent returns false, so touches are not
        // consumed.
        list.drawList.add(this);
        list.updateList.add(this);
        list.touchList.add(this);
    }

    @Override
    public void draw(Renderer renderer, GL11 gl) {
        // アルファ値が有効を許可にします。
        gl.glEnable(GL10.GL_BLEND);

        // Index 0 is used until setTextureIndex is called.
        Image image = renderer.getImage(textureIndex);
        renderer.setColor(colorTransform.red, colorTransform.green, colorTransform.blue, colorTransform.alpha);
        renderer.drawImage(image, getLeft(), getTop(), getWidth(), getHeight());

        // アルファ値無効を許可にします
        gl.glDisable(GL10.GL_BLEND);
    }
}
