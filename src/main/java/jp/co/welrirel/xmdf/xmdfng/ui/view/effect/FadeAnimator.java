/*
 * Static helpers that load a fade-show or fade-hide animation from resource IDs and start it on
 * the view. Each attaches the listener only when one is given, then sets VISIBLE or GONE at once
 * rather than at animation end. The one-argument forms pass a null listener.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.view.effect;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import jp.co.welrirel.util.ResourceIdsA;

/**
 * アニメーションリソースを使って要素を表示・非表示にする。
 */
public class FadeAnimator {

	/**
	 * アニメーションで要素を表示する。
	 * 
	 * @param view
	 */
	public static void show(final View view) {
		FadeAnimator.show(view, null);
	}

	/**
	 * アニメーションで要素を表示する。
	 * 
	 * @param view
	 * @param listener
	 */
	public static void show(final View view, final Animation.AnimationListener listener) {
		final Animation animation = AnimationUtils.loadAnimation(view.getContext(),
				ResourceIdsA.FADE_SHOW_ANIM);
		// A null listener skips this call, so the freshly loaded animation runs with no listener.
		if (listener != null) {
			animation.setAnimationListener(listener);
		}
		view.startAnimation(animation);
		view.setVisibility(View.VISIBLE);
	}

	/**
	 * アニメーションで要素を非表示にする。
	 * 
	 * @param view
	 */
	public static void hide(final View view) {
		FadeAnimator.hide(view, null);
	}

	/**
	 * アニメーションで要素を非表示にする。
	 * 
	 * @param view
	 * @param listener
	 */
	public static void hide(final View view, final Animation.AnimationListener listener) {
		final Animation animation = AnimationUtils.loadAnimation(view.getContext(),
				ResourceIdsA.FADE_HIDE_ANIM);
		if (listener != null) {
			animation.setAnimationListener(listener);
		}
		view.startAnimation(animation);
		view.setVisibility(View.GONE);
	}
}
