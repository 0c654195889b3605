/*
 * Lays an ImageView over a container to show either a solid color, stretched from a 1x1 bitmap, or
 * a private copy of a caller's bitmap, normally fading it in over 30 ms. A show call acts only
 * while showing is false. It sets showing, and only ImageTransitionEndRunnable clears it when it
 * removes the overlay, so each show needs an end before the next show takes effect. Many public
 * methods are aliases of showColor, showBitmap, endNow, postEnd and endAfterFrame.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.view.effect;

import android.graphics.Bitmap;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import jp.co.welrirel.xmdf.xmdfng.exception.XmdfException2;

public class ImageTransitionEffect extends EffectBase {

    /**
     * Passed as the immediate flag by the two-argument showColorIn. That overlay appears without a
     * fade, so no animation callback ever reads the flag.
     */
    public static final boolean ANIMATE_DEFAULT = false;
    public static final boolean ANIMATE_ENABLED = true;
    /**
     * Parent that receives the overlay; the showColorIn overloads replace it. Once release nulls
     * it, the end runnable no longer detaches the ImageView and only frees the bitmap.
     */
    ViewGroup container;

    // アニメーション終了後も表示を維持するかのフラグ
    boolean immediate = false;
    /**
     * Created on the constructing thread, which must have a Looper, and posted ends run on that
     * thread. After release nulls it, postEnd, endAfterDelay and the fade-end callback do nothing.
     */
    Handler handler = new Handler();
    /**
     * イメージビュー.
     */
    ImageView imageView;

    /**
     * 表示判定.
     */
    boolean showing = false;
    /**
     * リスナー.
     */
    EffectListener endListener = null;

    private AlphaAnimation alphaAnimation;
    /**
     * ビットマップ.
     */
    private Bitmap bitmap;
    /**
     * エンドRunnable.
     */
    private Runnable endRunnable = new ImageTransitionEndRunnable(this);
    /**
     * アニメーションリスナー.
     */
    private Animation.AnimationListener animationListener = new ImageTransitionAnimationListener(this);

    /**
     * コンストラクタ.
     *
     * @param container コンテナ
     */
    public ImageTransitionEffect(ViewGroup container) {

        this.container = container;
        // The ImageView is made once and reused for every show; the container must be non-null,
        // since its context builds the view.
        imageView = new ImageView(this.container.getContext());
        // Alpha goes from 0 to 1, so the image fades in and, filled after, stays fully visible.
        alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
    }

    /**
     * 色を適用する.
     *
     * @param color      色
     * @param listener   リスナー
     * @param immediate  即時実行フラグ
     * @param background 背景適用
     *
     * @throws XmdfException2 Xmdf例外
     */
    private void applyColor(int color, EffectListener listener, boolean immediate, boolean background) throws XmdfException2 {

        // When an overlay is already showing, the whole call is ignored, including the new
        // listener, which then receives neither onStart nor onEnd.
        if (false == showing) {
            if (imageView != null) {
                container.removeView(imageView);
                imageView.setVisibility(View.GONE);
                // The container is forced to fill its parent: missing params are created as
                // fill-parent, and existing ones are changed in place.
                ViewGroup.LayoutParams params = container.getLayoutParams();
                if (null == params) {
                    params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                            ViewGroup.LayoutParams.FILL_PARENT);
                } else {
                    params.width = ViewGroup.LayoutParams.FILL_PARENT;
                    params.height = ViewGroup.LayoutParams.FILL_PARENT;
                }
                container.setLayoutParams(params);
                container.addView(imageView, ViewGroup.LayoutParams.FILL_PARENT,
                        ViewGroup.LayoutParams.FILL_PARENT);
            }
            // setListener calls onStart at once. This start listener later gets onEnd from the
            // fade callback, while endListener is a separate listener that is notified only when
            // the overlay is removed.
            super.setListener(listener);
            // Reset first so that a true flag from an earlier show does not carry over; the net
            // effect is this.immediate = immediate.
            this.immediate = false;
            if (immediate) {
                this.immediate = immediate;
            }
            setColor(color);
            if (imageView != null) {
                showing = true;
                // With background set, the color appears at once without a fade, so no animation
                // callback runs. The listener then gets no onEnd, and the overlay stays until an
                // end method removes it.
                if (background) {
                    imageView.setVisibility(View.VISIBLE);
                } else {
                    imageView.startAnimation(getFadeAnimation());
                }
            }
        }
    }

    /**
     * ビットマップを設定する.
     *
     * @param bitmap ビットマップ
     *
     * @throws XmdfException2 Xmdf例外
     */
    private void setBitmap(Bitmap bitmap) throws XmdfException2 {
        // Frees the previous bitmap and keeps only a copy, so the caller still owns its own bitmap
        // and may recycle it. A bitmap with no config is copied as ARGB_8888.
        clearBitmap();
        if (null != bitmap) {
            try {
                // イメージをコピー
                this.bitmap = bitmap.copy(null != bitmap.getConfig() ? bitmap.getConfig() : Bitmap.Config.ARGB_8888, false);
            } catch (Exception oome) {
                throw new XmdfException2(76426, oome);
            }
        }
        // A null argument leaves the field null after the clear, which empties the view.
        this.imageView.setImageBitmap(this.bitmap);
        this.imageView.setScaleType(ImageView.ScaleType.FIT_XY);
    }

    /**
     * ビットマップを適用する.
     *
     * @param bitmap ビットマップ
     * @param listener リスナー
     * @param immediate 即時反映
     * @param show 表示
     *
     * @throws XmdfException2 Xmdf例外
     */
    private void applyBitmap(Bitmap bitmap, EffectListener listener, boolean immediate, boolean show) throws XmdfException2 {
        // Same flow as applyColor, with a copied bitmap in place of the color. The public
        // showBitmap always passes show as false, so bitmaps always fade in.
        if (false == showing) {
            if (null != imageView) {
                container.removeView(imageView);
                imageView.setVisibility(View.GONE);
                ViewGroup.LayoutParams params = container.getLayoutParams();
                if (null == params) {
                    params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                            ViewGroup.LayoutParams.FILL_PARENT);
                } else {
                    params.width = ViewGroup.LayoutParams.FILL_PARENT;
                    params.height = ViewGroup.LayoutParams.FILL_PARENT;
                }
                container.setLayoutParams(params);
                container.addView(imageView, ViewGroup.LayoutParams.FILL_PARENT,
                        ViewGroup.LayoutParams.FILL_PARENT);
            }
            super.setListener(listener);
            this.immediate = false;
            if (immediate) {
                this.immediate = immediate;
            }

            // If the copy throws XmdfException2, showing stays false, but the listener has already
            // received onStart.
            setBitmap(bitmap);

            if (null != imageView) {
                showing = true;
                if (show) {
                    imageView.setVisibility(View.VISIBLE);
                } else {
                    imageView.startAnimation(getFadeAnimation());
                }
            }
        }
    }

    /**
     * 色を設定する.
     *
     * @param color 色
     *
     * @throws XmdfException2 Xmdf例外
     */
    private void setColor(int color) throws XmdfException2 {
        clearBitmap();
        // The one-pixel ARGB bitmap carries the color, and FIT_XY stretches it over the whole
        // view; for example, 0x80000000 gives a half-transparent black overlay.
        final int colors[] = new int[1];
        colors[0] = color;
        try {
            // 1x1の単色ビットマップを生成
            bitmap = Bitmap.createBitmap(colors, 1, 1, Bitmap.Config.ARGB_8888);

        } catch (Exception e) {

            throw new XmdfException2(76426, e);
        }
        imageView.setImageBitmap(bitmap);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
    }

    /**
     * ビットマップをクリアする.
     */
    final void clearBitmap() {
        // The view is emptied before recycling so that it never draws a recycled bitmap. The null
        // check makes repeated calls from release and the end runnable do nothing.
        if (null != bitmap) {
            imageView.setImageBitmap(null);
            bitmap.recycle();
            bitmap = null;
        }
    }

    /**
     * 表示アニメーションを取得する.
     *
     * @return アニメーション
     */
    private Animation getFadeAnimation() {
        // Each show resets the 30 ms duration, fill-after and the listener on the shared
        // animation, then makes the view visible and raises it above its siblings before the
        // animation is started.
        alphaAnimation.setDuration(30);
        alphaAnimation.setFillAfter(true);
        alphaAnimation.setAnimationListener(animationListener);
        imageView.setVisibility(View.VISIBLE);
        imageView.bringToFront();
        return alphaAnimation;
    }

    /**
     * 色を表示する.
     *
     * @param color    色
     * @param listener リスナー
     *
     * @throws XmdfException2 Xmdf例外
     */
    public void showColor(int color, EffectListener listener) throws XmdfException2 {
        // immediate is false here, so the overlay is removed automatically once its fade ends.
        this.showColor(color, listener,false);
    }

    /**
     * 色を表示する.
     *
     * @param color     色
     * @param listener  リスナー
     * @param immediate 即時反映
     *
     * @throws XmdfException2 Xmdf例外
     */
    public void showColor(int color, EffectListener listener, boolean immediate) throws XmdfException2 {
        this.applyColor(color, listener, immediate, false);
    }

    /**
     * ビットマップを表示する.
     *
     * @param bitmap ビットマップ
     *
     * @throws XmdfException2 Xmdf例外
     */
    public void showBitmap(Bitmap bitmap, EffectListener listener, boolean immediate) throws XmdfException2 {
        this.applyBitmap(bitmap, listener, immediate, false);
    }

    /**
     * 色を適用する.
     *
     * @param container コンテナ
     * @param color     色
     */
    public void showColorIn(ViewGroup container, int color) throws XmdfException2 {
        // Switch containers only while nothing is showing: otherwise the show is ignored, and
        // later ends detach the view from whichever container is current.
        this.container = container;
        // With no listener and no fade, this color overlay stays until endNow, postEnd or a
        // delayed end removes it.
        applyColor(color, null, ANIMATE_DEFAULT, true);
    }

    /**
     * 色を適用する.(アニメーション前提)
     *
     * @param container コンテナ
     * @param color     色
     * @param listener  リスナー
     *
     * @throws XmdfException2 Xmdf例外
     */
    public void showColorIn(ViewGroup container, int color, EffectListener listener) throws XmdfException2 {
        this.container = container;
        this.showColor(color, listener);
    }

    /**
     * 色を適用する.(アニメーション前提)
     *
     * @param container コンテナ
     * @param color     色
     * @param listener  リスナー
     *
     * @throws XmdfException2 Xmdf例外
     */
    public void showColorIn(ViewGroup container, int color, EffectListener listener, boolean animate) throws XmdfException2 {
        this.container = container;
        // animate is passed in as immediate, so true keeps the overlay after its fade instead of
        // posting its removal.
        this.showColor(color, listener, animate);
    }

    /**
     * リスナーで終了させる.
     *
     * @param listener リスナー
     */
    public void endWithListener(EffectListener listener) {
        // endListener receives onEnd when the image is removed, and is then cleared.
        this.endListener = listener;
        // Runs the end on the calling thread before returning, unlike endAfterFrame, which queues
        // it on the handler.
        endRunnable.run();
    }

    /**
     * 遅延終了させる.<br>
     *
     * @param millis 遅延ミリ秒
     */
    public void endAfterDelay(int millis) {
        if (null != handler) {
            // The delayed end is not tied to any particular show: whatever overlay is current when
            // it fires is removed. release cancels it.
            handler.postDelayed(endRunnable, millis);
        }
    }

    /**
     * フレーム終了させる.
     *
     * @param listener リスナー
     */
    public void endAfterFrame(EffectListener listener) {
        this.endListener = listener;
        postEnd();
    }

    /**
     * 表示判定を返却する.
     *
     * @return 表示=true, 非表示=false
     */
    public boolean isShowing() {
        return showing;
    }

    /**
     * 一番前に表示する.
     */
    public void bringImageToFront() {
        if (imageView != null) {
            imageView.bringToFront();
        }
    }

    /**
     * 終了を即実行する.
     */
    public void endNow() {
        endRunnable.run();
    }

    /**
     * 終了させる.
     */
    public void postEnd() {
        if (null != handler) {
            // Each call queues another run. A repeat run with no new show in between finds the
            // view already detached, the listener cleared and no bitmap, so it does little.
            handler.post(endRunnable);
        }
    }

    /**
     * 解放する.
     */
    public void release() {
        // Only the first call acts, because it nulls handler. It cancels a queued end, drops
        // endListener and the bitmap, and forgets the container without detaching the ImageView
        // from it.
        if (null != handler) {
            handler.removeCallbacks(endRunnable);
            endListener = null;
            clearBitmap();
            handler = null;
            container = null;
        }
    }

    /**
     * ビットマップを表示してエフェクトを開始する(showBitmap と同じ).
     */
    public void start(Bitmap bitmap, EffectListener listener, boolean immediate) throws XmdfException2 {
        showBitmap(bitmap, listener, immediate);
    }

    /**
     * 色を表示してエフェクトを開始する(showColor と同じ).
     */
    public void start(int color, EffectListener listener) throws XmdfException2 {
        // This is the two-argument form, so immediate is false and the overlay removes itself
        // after the fade.
        showColor(color, listener);
    }

    /**
     * エフェクト中かどうか(isShowing と同じ).
     */
    public boolean isRunning() {
        return isShowing();
    }

    /**
     * 次のメッセージ処理でエフェクトを終了する.
     */
    public void finish() {
        // A zero delay still goes through the handler, so the end runs on a later pass of its
        // queue rather than inside this call.
        endAfterDelay(0);
    }

    /**
     * 表示中のイメージをすぐに消してエフェクトを終える.
     */
    public void reset() {
        endNow();
    }

    /**
     * 色を表示してエフェクトを開始する(showColor と同じ).
     */
    public void startEffect(int color, EffectListener listener, boolean immediate) throws XmdfException2 {
        showColor(color, listener, immediate);
    }

    /**
     * ビットマップを表示してエフェクトを開始する(showBitmap と同じ).
     */
    public void startEffect(Bitmap bitmap, EffectListener listener, boolean immediate) throws XmdfException2 {
        showBitmap(bitmap, listener, immediate);
    }

    /**
     * 次の描画の後にイメージを消してリスナーへ伝える(endAfterFrame と同じ).
     */
    public void runEffect(EffectListener listener) {
        endAfterFrame(listener);
    }

    /**
     * イメージをすぐに消す(endNow と同じ).
     */
    public void endEffect() {
        endNow();
    }

    /**
     * 次のメッセージ処理でイメージを消す(postEnd と同じ).
     */
    public void clearEffect() {
        postEnd();
    }
}
