/*
 * FrameLayout that plays a 700 ms alpha transition on one subject, which applyEffect picks in this
 * order: a private copy of a page bitmap in an internal ImageView, a caller-supplied view, a
 * target view filled with a color, or this layout filled with a color. In the start direction a
 * bitmap or view fades in and a color fades out; the end direction does the reverse.
 * PageZoomEndRunnable, run directly or posted on the handler, clears the color backgrounds, hides
 * the layout, frees the copy and notifies effectRemoveBgListener. reset tears down views,
 * animations, the handler and the listeners.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.view.effect;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TableRow;
import jp.co.welrirel.xmdf.xmdfng.exception.XmdfException2;

/**
 * ページズームエフェクトクラス.
 */
public class PageZoomEffect extends FrameLayout {

    /**
     * The subject of the current animation: pageImageView, the passed view, targetView or this
     * layout. The end runnable compares it with targetView before clearing that view's background.
     */
    View currentView = null;
    private ImageView pageImageView = null;
    private Bitmap pageBitmap = null;
    private View transitionView = null;
    /**
     * The four animations are created lazily in pairs and then reused; reset nulls them.
     */
    private Animation fadeIn = null;
    private Animation reverseFadeOut = null;
    private Animation fadeOut = null;
    private Animation reverseFadeIn = null;
    /**
     * Set by showWithColor and showWithColorAndView; showEffect and reset leave it unchanged.
     */
    boolean started = false;
    /**
     * ビットマップ生成完了有無.
     */
    boolean hasBitmap = false;

    /**
     * True once setBitmapCopy has stored a copy of a non-null bitmap. While it is set, applyEffect
     * ignores its bitmap argument and shows that copy instead. clearBitmap resets it.
     */
    private boolean bitmapCopied = false;
    /**
     * 背景有無.
     */
    private boolean usesBackground = false;
    /**
     * ハンドラ.
     */
    Handler handler = new Handler();
    /**
     * エフェクトターゲットView.
     */
    View targetView = null;
    /**
     * エフェクトイベントリスナー.
     */
    EffectListener effectListener;
    /**
     * エフェクトイベント(背景削除)リスナー.
     */
    EffectListener effectRemoveBgListener;
    /**
     * エフェクト終了Runnable.
     */
    private Runnable endRunnable = new PageZoomEndRunnable(this);
    /**
     * アニメーション設定リスナー.
     */
    private Animation.AnimationListener animationListener = new PageZoomListener(this);

    /**
     * コンストラクタ.
     * エフェクトに必要なデータを内部に設定する。
     *
     * @param context Xmdfコンテキスト
     */
    public PageZoomEffect(Context context) {
        super(context);
        // Starts invisible on a black background, with the page ImageView as its only child.
        resetVisibility();
        addView(createPageView());
    }

    /**
     * フェードアニメーションを取得する.
     *
     * @param usesBackground 背景有無
     *
     * @return アニメーション
     */
    private Animation getFadeAnimation(boolean usesBackground) {
        if (fadeIn == null) {
            fadeIn = new AlphaAnimation(0, 1);
            fadeOut = new AlphaAnimation(1, 0);
        }
        fadeIn.setFillBefore(true);
        fadeOut.setFillBefore(true);

        configureAnimation(fadeIn, true);
        configureAnimation(fadeOut, true);

        // Without a background, that is with a bitmap or view subject, the start fades in from 0
        // to 1; with a color background it fades out from 1 to 0.
        return usesBackground == false ? fadeIn : fadeOut;
    }

    /**
     * アニメーションを設定する.
     *
     * @param animation アニメーション
     * @param isStart 開始/終了
     */
    private void configureAnimation(Animation animation, boolean isStart) {
        if (animation != null) {
            // Every animation gets 700 ms with no offset, keeps its final alpha and reports to the
            // shared PageZoomListener instance.
            animation.setDuration(700L);
            animation.setStartOffset(0);
            animation.setFillAfter(true);
            animation.setAnimationListener(animationListener);
        }
    }

    /**
     * エフェクトを適用する.
     *
     * @param isStart         効果(true=開始/false=終了)
     * @param bitmap          ビットマップ
     * @param view            view
     * @param effectListener  イベントリスナー
     * @param color           設定色
     * @param targetView      エフェクトターゲットView
     *
     * @throws XmdfException2 Xmdf例外
     */
    private void applyEffect(boolean isStart, Bitmap bitmap, View view, EffectListener effectListener, int color, View targetView) throws XmdfException2 {

        // Resetting first leaves the layout invisible on black before the branches below decide
        // what is shown.
        resetVisibility();
        this.effectListener = effectListener;
        // onStart fires before any bitmap copy, so the listener receives it even if the copy then
        // throws XmdfException2.
        if (null != this.effectListener) {
            this.effectListener.onStart();
        }

        //ビットマップを未複製の場合、引数のビットマップを複製する。
        if (!bitmapCopied) {
            setBitmapCopy(bitmap);
        }

        usesBackground = false;
        this.targetView = targetView;
        if (pageBitmap != null) {   // 複製したビットマップがある場合
            pageImageView.setImageBitmap(pageBitmap);
            pageImageView.setVisibility(View.VISIBLE);
            pageImageView.bringToFront();
            currentView = pageImageView;
            setVisibility(View.VISIBLE);

        } else if (view != null) {  // 遷移元Viewを指定した場合
            // Here the layout itself is hidden, and the caller's view is animated where it stands.
            transitionView = view;
            currentView = transitionView;
            setVisibility(View.GONE);

        } else if (targetView != null) {
            //ターゲットViewに設定色を適用する場合
            pageImageView.setVisibility(View.INVISIBLE);
            // The target takes the color as its own background, while this layout stays invisible
            // from resetVisibility.
            currentView = targetView;
            currentView.setBackgroundColor(color);
            currentView.setVisibility(View.VISIBLE);
            usesBackground = true;

        } else {
            // Fallback case: for example, showWithColor(Color.WHITE) with no pending copy reaches
            // this branch, paints the layout white and, with isStart false and usesBackground
            // true, fades that white in from 0 to 1 over 700 ms.
            pageImageView.setVisibility(View.INVISIBLE);
            this.setBackgroundColor(color);
            this.currentView = this;
            this.setVisibility(View.VISIBLE);
            usesBackground = true;
        }
        startFade(isStart, usesBackground);
    }

    /**
     * フェードイン/アウトを開始する.
     *
     * @param isStart フェード開始値. true=開始, false=終了
     * @param usesBackground 背景有無. true=アルファ反転, false=アルファ正転
     */
    private void startFade(boolean isStart, boolean usesBackground) {
        // The four cases are: start with bitmap or view fades in, start with color fades out, end
        // with bitmap or view fades out, and end with color fades in.
        if (isStart) {
            currentView.startAnimation(getFadeAnimation(usesBackground));

        } else {
            currentView.startAnimation(getReverseFadeAnimation(usesBackground));
        }
    }

    /**
     * リバースフェードアニメーションを取得する.
     *
     * @param usesBackground 背景有無
     *
     * @return アニメーション
     */
    private Animation getReverseFadeAnimation(boolean usesBackground) {
        if (reverseFadeOut == null) {
            reverseFadeOut = new AlphaAnimation(1, 0);
            reverseFadeIn = new AlphaAnimation(0, 1);
        }
        configureAnimation(reverseFadeOut, false);
        configureAnimation(reverseFadeIn, false);
        return usesBackground == false ? reverseFadeOut : reverseFadeIn;
    }

    /**
     * 表示判定を設定する.
     */
    private void resetVisibility() {
        // INVISIBLE rather than GONE, so the layout keeps its space while hidden; black is the
        // backdrop behind a bitmap.
        setVisibility(View.INVISIBLE);
        setBackgroundColor(Color.BLACK);
    }

    /**
     * ビットマップViewを設定する.
     * ImageViewを作成しレイアウト設定。
     *
     * @return ビットマップView
     */
    private ImageView createPageView() {
        if (pageImageView == null) {
            // Built from the application context, or reused if it already exists; reset drops it,
            // and the constructor is the only caller.
            pageImageView = new ImageView(getContext().getApplicationContext());
        }
        TableRow.LayoutParams layoutParam = new TableRow.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
        layoutParam.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
        pageImageView.setLayoutParams(layoutParam);
        // FIT_XY stretches the page bitmap to the view's bounds without keeping its aspect ratio.
        pageImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        pageImageView.setVisibility(View.INVISIBLE);

        return pageImageView;
    }

    /**
     * ビットマップを解放する.
     */
    final void clearBitmap() {
        // The view is emptied before recycling so that it does not draw a recycled bitmap.
        // Resetting bitmapCopied makes the next applyEffect copy its argument again.
        if (pageImageView != null) {
            pageImageView.setImageBitmap(null);
        }
        if (pageBitmap != null) {
            pageBitmap.recycle();
        }
        pageBitmap = null;
        bitmapCopied = false;
    }

    /**
     * 終了Runnableを実行する.
     */
    public void runEndRunnable() {
        // Runs the end on the calling thread; it does nothing after reset, which nulls
        // endRunnable.
        if (endRunnable != null) {
            endRunnable.run();
        }
    }

    /**
     * ページズームエフェクトを表示する（設定色）.
     *
     * @param color 設定色
     *
     * @throws XmdfException2 Xmdf例外
     */
    public void showWithColor(int color) throws XmdfException2 {

        started = true;
        // Reuses the stored effectListener from setEffectListener and calls its onStart again. A
        // copy left by an earlier setBitmapCopy is shown instead of the color.
        applyEffect(false, null, null, effectListener, color, null);
    }

    /**
     * ページズームエフェクトを表示する（ターゲットView）.
     *
     * @param color           設定色
     * @param bgTransitionView エフェクトターゲットView
     *
     * @throws XmdfException2 Xmdf例外
     */
    public void showWithColorAndView(int color, View bgTransitionView) throws XmdfException2 {

        started = true;
        // bgTransitionView becomes the target, so the color is painted on it, unless a copied
        // bitmap is pending.
        applyEffect(false, null, null, effectListener, color, bgTransitionView);
    }

    /**
     * ビットマップ設定完了を通知する.
     *
     * @param bitmap ビットマップ
     */
    public void setBitmapReady(Bitmap bitmap) {
        hasBitmap = true;
    }

    /**
     * ページズームエフェクトを表示する.
     *
     * @param isStart 効果(true=開始/false=終了)
     * @param bitmap ビットマップ(通常Bitmap)
     * @param view   View
     * @param effectListener  リスナー
     *
     * @throws XmdfException2 Xmdf例外
     */
    public void showEffect(boolean isStart, Bitmap bitmap, View view, EffectListener effectListener) throws XmdfException2 {

        // The listener argument replaces the stored effectListener, so a stale one is not notified.
        applyEffect(isStart, bitmap, view, effectListener, Color.BLACK, null);
    }

    /**
     * エンドRunnableをpostする.
     */
    public void postEndRunnable() {
        if (handler != null) {
            // Queued on the handler of the constructing thread; after reset the handler is null
            // and nothing is posted.
            handler.post(endRunnable);
        }
    }

    /**
     * ページズームが開始されていたかどうかを返す.
     *
     * @return 開始状態. true=開始, false=未開始
     */
    public boolean isStarted() {
        return started;
    }

    /**
     * リセットを行う.
     */
    public void reset() {
        // Frees the bitmap, hides the layout, detaches its children, stops every animation and
        // cancels a queued end before dropping the references. started, hasBitmap, usesBackground
        // and effectRemoveBgListener are left unchanged. Later shows need pageImageView, so reset
        // ends the use of this instance.
        clearBitmap();
        resetVisibility();
        removeAllViews();
        clearAnimation();

        if (transitionView != null) {
            transitionView.clearAnimation();
        }
        transitionView = null;

        if (pageImageView != null) {
            pageImageView.clearAnimation();
        }
        pageImageView = null;

        if (currentView != null) {
            currentView.clearAnimation();
        }
        currentView = null;

        fadeIn = null;
        reverseFadeOut = null;
        fadeOut = null;
        reverseFadeIn = null;

        if (handler != null) {
            handler.removeCallbacks(endRunnable);
        }
        handler = null;
        effectListener = null;
        animationListener = null;
        endRunnable = null;
        targetView = null;
    }

    /**
     * ビットマップに設定する.
     *
     * @param bitmap ビットマップ
     *
     * @throws XmdfException2 Xmdf例外
     */
    public void setBitmapCopy(Bitmap bitmap) throws XmdfException2 {
        // The previous copy is freed first; a null bitmap leaves no copy and bitmapCopied false.
        clearBitmap();
        if (bitmap != null) {
            bitmapCopied = true;
            try {
                // The immutable copy is owned here and is the only bitmap clearBitmap recycles, so
                // the caller's bitmap is left alone. A missing config falls back to ARGB_8888.
                pageBitmap = bitmap.copy(bitmap.getConfig() != null ? bitmap.getConfig() : Bitmap.Config.ARGB_8888, false);
            } catch (OutOfMemoryError e) {
                throw new XmdfException2(76426, e);
            }
        }
    }

    /**
     * エフェクトイベントを受け取る.
     *
     * @param effectListener エフェクトイベントリスナー
     */
    public void setEffectListener(EffectListener effectListener) {
        this.effectListener = effectListener;
    }

    /**
     * エフェクトイベントを受け取る.<br/>
     * 終了時にViewの背景を消した後で通知される。
     *
     * @param effectListener エフェクトイベントリスナー
     */
    public void setEffectRemoveBgListener(EffectListener effectListener) {
        this.effectRemoveBgListener = effectListener;
    }

    /**
     * 背景を消す(終了Runnableをpostする).
     */
    public void removeBackground() {
        // Only posts the end runnable; the backgrounds are cleared later, on the handler's thread.
        postEndRunnable();
    }

    /**
     * 背景をすぐに消す(終了Runnableを実行する).
     */
    public void removeBackgroundImmediately() {
        runEndRunnable();
    }
}
