/*
 * Overlays a bitmap in an ImageView added to a given container and fades it out with the
 * content_view_fade_out animation resource. ImageFadeEndListener reports the end of the fade to
 * the EffectListener. removeImage detaches the view and recycles the bitmap given to showBitmap,
 * so the caller must not draw that bitmap afterwards.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.view.effect;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import jp.co.welrirel.util.ResourceIdsA;

/**
 * イメージをフェードアウトさせるクラス.
 */
public class ImageFadeEffect extends EffectBase {
    /**
     * コンテナ.
     */
    private ViewGroup container;
    /**
     * イメージビュー.
     */
    private ImageView imageView;
    /**
     * ビットマップ.
     */
    private Bitmap bitmap;
    /**
     * リスナー.
     */
    private Animation.AnimationListener fadeListener = new ImageFadeEndListener(this);

    /**
     * コンストラクタ.
     *
     * @param container コンテナ
     */
    public ImageFadeEffect(ViewGroup container) {
        this.container = container;
        // One ImageView is created here and reused; the container must be non-null, since its
        // context builds the view.
        imageView = new ImageView(this.container.getContext());
    }

    /**
     * ビットマップを表示する.
     *
     * @param bitmap ビットマップ
     */
    public void showBitmap(Bitmap bitmap) {
        if (null != container) {
            this.bitmap = bitmap;
            imageView.setImageBitmap(bitmap);
            // Each call adds the same ImageView again, so it must not still be attached to a
            // parent; Android's addView throws if it is.
            container.addView(imageView);
            imageView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * フェードアウトを開始する.
     *
     * @param listener エフェクトリスナ
     */
    public void fadeOut(EffectListener listener) {
        // setListener calls onStart on the listener right away, before the animation is even
        // loaded.
        super.setListener(listener);
        Animation fadeOut = AnimationUtils.loadAnimation(imageView.getContext(),
                ResourceIdsA.content_view_fade_out);
        fadeOut.setAnimationListener(fadeListener);
        imageView.startAnimation(fadeOut);
    }

    /**
     * ビットマップを削除する.
     */
    public void removeImage() {
        if ((null != container) && (null != imageView)) {
            container.removeView(imageView);
            if (null != bitmap) {
                // A bitmap that was already recycled elsewhere is not recycled again, but the
                // reference is still dropped.
                if (!bitmap.isRecycled()) {
                    imageView.setImageBitmap(null);
                    bitmap.recycle();
                }
                bitmap = null;
            }
        }
    }

    /**
     * ビットマップを表示する(showBitmap と同じ).
     */
    public void start(Bitmap bitmap) {
        showBitmap(bitmap);
    }

    /**
     * フェードアウトを開始する(fadeOut と同じ).
     */
    public void end(EffectListener listener) {
        fadeOut(listener);
    }

    /**
     * ビットマップを削除する(removeImage と同じ).
     */
    public void clear() {
        removeImage();
    }
}
