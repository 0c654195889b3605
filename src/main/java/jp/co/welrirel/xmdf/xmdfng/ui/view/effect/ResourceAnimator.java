/*
 * Static helpers that play an XML animation on a view and switch its visibility. show and hide use
 * fixed resource IDs, while the three-argument overloads take any animation resource ID. Each
 * loads a new animation and sets the listener only when it is non-null. It then starts the
 * animation and sets VISIBLE or GONE at once, without waiting for the end.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.view.effect;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import jp.co.welrirel.util.ResourceIdsA;

/**
 * Xmlリソースのアニメーション。
 * <ul>
 * <li>show , hide
 * </ul>
 */
public class ResourceAnimator {

	/**
	 * Xmlリソースのアニメーションで要素を表示する。
	 * 
	 * @param view
	 */
	public static void show(final View view) {
		// Same as the two-argument show, with no listener.
		ResourceAnimator.show(view, null);
	}

	/**
	 * Xmlリソースのアニメーションで要素を表示する。
	 * 
	 * @param view
	 * @param listener
	 */
	public static void show(final View view, final Animation.AnimationListener listener) {
		final Animation animation = AnimationUtils.loadAnimation(view.getContext(),
				ResourceIdsA.RESOURCE_SHOW_ANIM);
		if (listener != null) {
			animation.setAnimationListener(listener);
		}
		view.startAnimation(animation);
		view.setVisibility(View.VISIBLE);
	}

	/**
	 * Xmlリソースのアニメーションで要素を非表示にする。
	 * 
	 * @param view
	 */
	public static void hide(final View view) {
		ResourceAnimator.hide(view, null);
	}

	/**
	 * Xmlリソースのアニメーションで要素を非表示にする。
	 * 
	 * @param view
	 * @param listener
	 */
	public static void hide(final View view, final Animation.AnimationListener listener) {
		final Animation animation = AnimationUtils.loadAnimation(view.getContext(),
				ResourceIdsA.RESOURCE_HIDE_ANIM);
		if (listener != null) {
			animation.setAnimationListener(listener);
		}
		view.startAnimation(animation);
		view.setVisibility(View.GONE);
	}

	/**
	 * 指定したXmlリソースのアニメーションで要素を非表示にする。
	 * 
	 * @param view
	 * @param listener
	 * @param iResourceM
	 *            アニメーションのリソースID
	 */
	public static void hide(final View view, final Animation.AnimationListener listener,
			final int iResourceM) {
		// iResourceM must name an animation resource; loadAnimation throws if it cannot be found.
		final Animation animation = AnimationUtils.loadAnimation(view.getContext(),
				iResourceM);
		if (listener != null) {
			animation.setAnimationListener(listener);
		}
		// Becoming GONE right after start means layout stops reserving space for the view while it
		// animates.
		view.startAnimation(animation);
		view.setVisibility(View.GONE);
	}

	/**
	 * 指定したXmlリソースのアニメーションで要素を表示する。
	 * 
	 * @param view
	 * @param listener
	 * @param iResourceM
	 *            アニメーションのリソースID
	 */
	public static void show(final View view, final Animation.AnimationListener listener,
			final int iResourceM) {
		final Animation animation = AnimationUtils.loadAnimation(view.getContext(),
				iResourceM);
		if (listener != null) {
			animation.setAnimationListener(listener);
		}
		// As in hide, the visibility change is not deferred to the listener's end callback.
		view.startAnimation(animation);
		view.setVisibility(View.VISIBLE);
	}
}
