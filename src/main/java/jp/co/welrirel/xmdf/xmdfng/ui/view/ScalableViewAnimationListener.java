/*
 * Animation listener that reacts only to an animation ending, by posting the view's
 * dismissRunnable to its handler; start and repeat do nothing.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.view;

import android.view.animation.Animation;

class ScalableViewAnimationListener implements Animation.AnimationListener {

    final ScalableView scalableView;

    ScalableViewAnimationListener(ScalableView view) {
        this.scalableView = view;
    }

    /* (non-Javadoc)
     * @see android.view.animation.Animation.AnimationListener#onAnimationEnd(android.view.animation.Animation)
     */
    @Override
    public void onAnimationEnd(Animation animation) {
        // Posting runs the runnable in a later pass of the handler's message loop, after this
        // callback has returned, not inside it.
        scalableView.handler.post(scalableView.dismissRunnable);
    }

    /* (non-Javadoc)
     * @see android.view.animation.Animation.AnimationListener#onAnimationRepeat(android.view.animation.Animation)
     */
    @Override
    public void onAnimationRepeat(Animation animation) {}

    @Override
    public void onAnimationStart(Animation animation) {}

}
