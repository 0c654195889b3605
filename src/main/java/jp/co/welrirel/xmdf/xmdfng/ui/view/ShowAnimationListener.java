/*
 * When the attached animation ends and the view has a movie source with a nonempty path, makes the
 * video view visible and requests focus, including focus from touch. Any exception is passed to
 * reportException.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.view;

import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;

class ShowAnimationListener implements Animation.AnimationListener {
    final BookMovieView view;
    ShowAnimationListener(BookMovieView view) {
        this.view = view;
    }
    public void onAnimationEnd(Animation animation) {
        // With no movie source, or with an empty or null path, nothing is shown and focus is left
        // unchanged.
        if (view.movieSource != null) {
            String url = view.movieSource.getMoviePath();
            if (!TextUtils.isEmpty(url)) {
                try {
                    view.videoView.setVisibility(View.VISIBLE);
                    view.requestFocus();
                    view.requestFocusFromTouch();
                } catch (Exception e) {
                    view.reportException(e);
                }
            } else {
                return;
            }
        }
    }
    public void onAnimationRepeat(Animation animation) {
    }
    public void onAnimationStart(Animation animation) {
    }
}
