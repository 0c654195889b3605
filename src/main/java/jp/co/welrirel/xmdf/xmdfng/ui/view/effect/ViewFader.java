package jp.co.welrirel.xmdf.xmdfng.ui.view.effect;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import jp.co.welrirel.util.ResourceIdsA;

/**
 * ビューのフェードIN/OUT処理を実行するクラス.
 *
 */
public class ViewFader {
    /**
     * フェードInを実行する.
     * <br>本メソッドは、AnimationListenerの登録なしにフェードアニメーションを実行する。
     *
     * @param v 対象ビュー
     *
     * @see #fadeIn(View, Animation.AnimationListener)
     */
    public static void fadeIn(View v) {
        fadeIn(v, null);
    }

    /**
     * フェードInを実行する.
     * <br>本メソッドは、引数に指定したAnimationListenerを登録し、フェードアニメーションを実行する。
     *
     * @param v 対象ビュー
     * @param listener AnimationListener
     *
     * @see #fadeIn(View)
     */
    public static void fadeIn(View v, Animation.AnimationListener listener) {
        Animation fadeIn = AnimationUtils.loadAnimation(v.getContext(), ResourceIdsA.content_view_fade_in);
        if (null != listener) {
            fadeIn.setAnimationListener(listener);
        }
        // The visibility change comes right after the animation starts. For fade-out the view is
        // GONE at once, while the running animation still draws the fade.
        v.startAnimation(fadeIn);
        v.setVisibility(View.VISIBLE);
    }

    /**
     * フェードOutを実行する.
     * <br>本メソッドは、AnimationListenerの登録なしにフェードアニメーションを実行する。
     *
     * @param v 対象ビュー
     *
     * @see #fadeOut(View, Animation.AnimationListener)
     */
    public static void fadeOut(View v) {
        fadeOut(v, null);
    }

    /**
     * フェードOutを実行する.<br>
     * 本メソッドは、引数に指定したAnimationListenerを登録し、フェードアニメーションを実行する。
     *
     * @param v 対象ビュー
     * @param listener AnimationListener
     *
     * @see #fadeOut(View)
     */
    public static void fadeOut(View v, Animation.AnimationListener listener) {
        Animation fadeOut = AnimationUtils.loadAnimation(v.getContext(), ResourceIdsA.content_view_fade_out);
        if (null != listener) {
            fadeOut.setAnimationListener(listener);
        }
        v.startAnimation(fadeOut);
        v.setVisibility(View.GONE);
    }
}
