/*
 * State callback for the movie view with three reactions. A state change while a source with a
 * path is playing either restarts full-screen playback from the beginning or runs the same
 * completion path as the completion listener. A visibility change resizes the video surface: when
 * visible it is fitted inside the view over a black container, and when hidden it takes the
 * video's native size. A position change of 0 shows the volume palette.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.view;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import java.io.IOException;

class MoviePlaybackCallback implements ViewStateCallback {
    final BookMovieView movieView;

    MoviePlaybackCallback(BookMovieView bookMovieView) {
        this.movieView = bookMovieView;
    }

    @Override // jp.co.welrirel.xmdf.xmdfng.ui.view.ViewStateCallback
    public void onStateChanged() throws IOException {
        if (!(this.movieView.movieSource == null
                || TextUtils.isEmpty(this.movieView.movieSource.getPath()))
                && this.movieView.videoView.isPlaying()) {
            if (this.movieView.fullScreen) {
                this.movieView.videoView.seekTo(0);
                if (!(this.movieView.movieSource == null
                        || TextUtils.isEmpty(this.movieView.movieSource.getPath()))) {
                    this.movieView.stopPlayback();
                    this.movieView.autoPlay = true;
                    this.movieView.movieSource.prepareProxyVideoView(this.movieView.videoView, this.movieView.preparedCallback);
                }
                this.movieView.startPlayback();
                return;
            }
            // No player is at hand here, so the completion listener receives null.
            if (this.movieView.completionListener != null) {
                this.movieView.completionListener.onCompletion(null);
            }
            if (this.movieView.finishOnCompletion) {
                this.movieView.onPlaybackEnd();
            }
        }
    }

    @Override // jp.co.welrirel.xmdf.xmdfng.ui.view.ViewStateCallback
    public void onVisibleChanged(boolean visible) {
        // nativeHeight first holds the view's width for the overflow test and ends as the height
        // applied to the surface.
        int nativeHeight;
        int width = this.movieView.videoView.getWidth();
        int height = this.movieView.videoView.getHeight();
        if (visible) {
            nativeHeight = this.movieView.getWidth();
            int viewHeight = this.movieView.getHeight();
            this.movieView.videoContainer.setBackgroundColor(Color.BLACK);
            // Fit the video into the view while keeping its aspect ratio
            width = (this.movieView.videoWidth * viewHeight) / this.movieView.videoHeight;
            // Example: a 1280x720 video in a 1000x800 view gives width 1280*800/720 = 1422. That
            // is wider than 1000, so the size becomes 1000 by 720*1000/1280 = 562. In a 1600x800
            // view the width 1422 fits and the height stays 800.
            if (width > nativeHeight) {
                int nativeWidth = nativeHeight;
                nativeHeight = (this.movieView.videoHeight * nativeHeight) / this.movieView.videoWidth;
                width = nativeWidth;
            } else {
                nativeHeight = viewHeight;
            }
        } else {
            nativeHeight = this.movieView.videoHeight;
            width = this.movieView.videoWidth;
            this.movieView.videoContainer.setBackgroundColor(16777215);
        }
        // The holder's fixed size and the layout params get the same values, so the surface buffer
        // and the view frame agree.
        this.movieView.videoView.getHolder().setFixedSize(width, nativeHeight);
        FrameLayout.LayoutParams movieViewParams = new FrameLayout.LayoutParams(width, nativeHeight);
        this.movieView.videoView.setLayoutParams(movieViewParams);
    }

    @Override // jp.co.welrirel.xmdf.xmdfng.ui.view.ViewStateCallback
    public void onPositionChanged(int position) {
        switch (position) {
            case 0:
                this.movieView.volumePalette.setVisibility(View.VISIBLE);
                break;
        }
    }
}
