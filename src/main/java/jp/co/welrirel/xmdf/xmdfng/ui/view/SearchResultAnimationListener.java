/*
 * Passes the start and end of a search result animation to the owner's callback, if one is set;
 * repeats are ignored.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.view;

import android.view.animation.Animation;

class SearchResultAnimationListener implements Animation.AnimationListener {

    final SearchResultView owner;

    SearchResultAnimationListener(SearchResultView view) {
        this.owner = view;
    }


    /**
     * @see android.view.animation.Animation.AnimationListener#onAnimationEnd(android.view.animation.Animation)
     */
    @Override
    public void onAnimationEnd(Animation animation) {
        // The callback field is read at each event, so a callback set or cleared during an
        // animation affects only later events.
        if (owner.callback != null) {
            owner.callback.onEnd();
        }
    }


    /**
     * @see android.view.animation.Animation.AnimationListener#onAnimationRepeat(android.view.animation.Animation)
     */
    @Override
    public void onAnimationRepeat(Animation animation) {}


    /**
     * @see android.view.animation.Animation.AnimationListener#onAnimationStart(android.view.animation.Animation)
     */
    @Override
    public void onAnimationStart(Animation animation) {
        if (owner.callback != null) {
            owner.callback.onStart();
        }
    }

}
