/*
 * Shows a streamed video inside a black, clickable frame placed at given margins and size within a
 * full-size layout. setVideoWithOptions drops any previous source, positions the frame, shows the
 * view and asks the StreamingMediaSource to prepare the proxy video view. The prepared, started
 * and playbackPending flags then decide whether startPlayback starts the player or prepares it
 * again. suspendPlayback and restorePlayback save and restore position and playing state around a
 * hide and show. releaseVideo stops everything and balances the ViewStubs.acquire made in
 * initViews.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import jp.co.welrirel.xmdf.xmdfng.menu.ClickGuard;
import jp.co.welrirel.xmdf.xmdfng.util.LocalProxy.LocalProxyVideoView;
import jp.co.welrirel.xmdf.xmdfng.util.Logger;
import jp.co.welrirel.xmdf.xmdfng.util.ObjectRegistry;
import jp.co.welrirel.xmdf.xmdfng.util.RegistryHandle;
import jp.co.welrirel.xmdf.xmdfng.util.StreamingMediaSource;
import jp.co.welrirel.xmdf.xmdfng.util.ViewStubs;

public class InlineVideoView extends FrameLayout {

    public static final int STATE_PLAYING = 1;

    public static final int STATE_PAUSED = 2;

    private static final boolean DEBUG_ENABLED = true;

    /**
     * Fills the frame, so the video view takes the frame's full size.
     */
    static final LinearLayout.LayoutParams hiddenLayoutParams = new LinearLayout.LayoutParams(-1, -1);

    private static final android.widget.FrameLayout.LayoutParams fullLayoutParams = new android.widget.FrameLayout.LayoutParams(-1, -1);

    LocalProxyVideoView videoView;

    StreamingMediaSource mediaPlayerHolder;

    RegistryHandle viewUtilHandle;

    boolean pendingStart;

    /**
     * Cleared by pause and stop and set by start, resume and startPlayback; setVideoWithOptions
     * takes it from its argument.
     */
    boolean autoPlay;

    boolean loopEnabled;

    /**
     * Cleared by prepareVideoSurface; pause and resume act on the player only while it is true.
     */
    boolean prepared;

    /**
     * Stored by setVideoWithOptions; releaseVideo releases the source only when it is true.
     */
    private boolean fullScreenRequested;

    /**
     * Keeps suspendPlayback from running twice before restorePlayback clears it.
     */
    boolean paused;

    /**
     * Together with wasPlaying, captured by suspendPlayback and used by restorePlayback to seek
     * back and decide whether to restart.
     */
    private int savedPosition;

    private boolean wasPlaying;

    boolean started;

    /**
     * Starts at 1 by 1; setVideoWithOptions writes the margins and size, so the frame moves and
     * resizes with each video.
     */
    private LinearLayout.LayoutParams videoLayoutParams;

    Handler uiHandler;

    VideoEventListener videoListener;

    private int savedDuration;

    boolean playbackPending;

    Runnable resumeTask;

    private Runnable showTask;

    private android.view.View.OnClickListener clickListener;

    private android.media.MediaPlayer.OnErrorListener errorListener;

    MediaPlayer.OnPreparedListener preparedListener;

    private android.media.MediaPlayer.OnCompletionListener completionListener;

    public InlineVideoView(Context context) {
        super(context);
        autoPlay = true;
        loopEnabled = false;
        prepared = false;
        fullScreenRequested = false;
        paused = false;
        savedPosition = 0;
        wasPlaying = false;
        started = false;
        videoLayoutParams = new LinearLayout.LayoutParams(1, 1);
        uiHandler = new Handler();
        videoListener = null;
        savedDuration = 0;
        playbackPending = false;
        resumeTask = new InlineVideoSizeTask(this);
        showTask = new InlineVideoControlsTask(this);
        clickListener = new InlineVideoPlayToggleListener(this);
        errorListener = new InlineVideoErrorListener(this);
        preparedListener = new InlineVideoPreparedListener(this);
        completionListener = new InlineVideoCompletionListener(this);
        initViews();
    }

    public InlineVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        autoPlay = true;
        loopEnabled = false;
        prepared = false;
        fullScreenRequested = false;
        paused = false;
        savedPosition = 0;
        wasPlaying = false;
        started = false;
        videoLayoutParams = new LinearLayout.LayoutParams(1, 1);
        uiHandler = new Handler();
        videoListener = null;
        savedDuration = 0;
        playbackPending = false;
        resumeTask = new InlineVideoSizeTask(this);
        showTask = new InlineVideoControlsTask(this);
        clickListener = new InlineVideoPlayToggleListener(this);
        errorListener = new InlineVideoErrorListener(this);
        preparedListener = new InlineVideoPreparedListener(this);
        completionListener = new InlineVideoCompletionListener(this);
        initViews();
    }

    public InlineVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        autoPlay = true;
        loopEnabled = false;
        prepared = false;
        fullScreenRequested = false;
        paused = false;
        savedPosition = 0;
        wasPlaying = false;
        started = false;
        videoLayoutParams = new LinearLayout.LayoutParams(1, 1);
        uiHandler = new Handler();
        videoListener = null;
        savedDuration = 0;
        playbackPending = false;
        resumeTask = new InlineVideoSizeTask(this);
        showTask = new InlineVideoControlsTask(this);
        clickListener = new InlineVideoPlayToggleListener(this);
        errorListener = new InlineVideoErrorListener(this);
        preparedListener = new InlineVideoPreparedListener(this);
        completionListener = new InlineVideoCompletionListener(this);
        initViews();
    }

    /**
     * Resets the playback flags and forgets the source. The source itself is released only when
     * fullScreen is true, which releaseVideo passes for full-screen videos.
     */
    private void releaseAndRestore(boolean fullScreen) {
        prepareVideoSurface();
        if (fullScreen) {
            mediaPlayerHolder.release();
        }
        mediaPlayerHolder = null;
    }

    private void initViews() {
        // Balanced by ViewStubs.release in releaseVideo.
        ViewStubs.acquire();
        // Hidden until setVideoWithOptions shows it.
        setVisibility(GONE);
        LinearLayout container = new LinearLayout(getContext());
        LinearLayout frame = new LinearLayout(getContext());
        videoView = new LocalProxyVideoView(getContext());
        frame.setGravity(Gravity.CENTER);
        frame.setBackgroundColor(Color.BLACK);
        videoView.setZOrderMediaOverlay(true);
        videoView.setOnErrorListener(errorListener);
        videoView.setOnCompletionListener(completionListener);
        // Clicks on the frame go through ClickGuard to the play-toggle listener.
        frame.setOnClickListener(new ClickGuard(clickListener));
        videoView.setVisibility(GONE);
        frame.addView(videoView, hiddenLayoutParams);
        container.addView(frame, videoLayoutParams);
        addView(container, fullLayoutParams);
        invalidate();
        // Called with false, so with no source yet it only resets the flags.
        releaseAndRestore(false);
        viewUtilHandle = ObjectRegistry.createHandle();
    }

    /**
     * Removes a queued show task and lets the surface follow the layout size before any new
     * prepare.
     */
    private void prepareVideoSurface() {
        uiHandler.removeCallbacks(showTask);
        SurfaceHolder holder = videoView.getHolder();
        holder.setSizeFromLayout();
        prepared = false;
        started = false;
        playbackPending = false;
    }

    /**
     * Tells the listener first. Then, if a playback is pending, it prepares the source again; if
     * the player is already prepared, it starts it, records the duration and marks it started. If
     * neither holds, it does nothing more.
     */
    final void startPlayback() {
        if (videoListener != null) {
            videoListener.onRelease();
        }
        if (playbackPending && mediaPlayerHolder != null) {
            prepareVideoSurface();
            autoPlay = true;
            try {
                mediaPlayerHolder.prepareProxyVideoView(videoView, preparedListener);
            }
            catch (Exception exception) {
                exception.printStackTrace();
                // A failed prepare releases the whole video.
                releaseVideo();
            }
        } else if (prepared) {
            videoView.setZOrderMediaOverlay(true);
            savedDuration = videoView.getDuration();
            videoView.start();
            started = true;
            playbackPending = false;
            viewUtilHandle.close();
        }
    }

    public void resume() {
        autoPlay = true;
        if (prepared) {
            startPlayback();
        }
    }

    public void seekTo(int msec) {
        if (videoView != null) {
            videoView.seekTo(msec);
        }
    }

    public boolean setVideo(StreamingMediaSource source, int yPos, int xPos, int width, int height,
            boolean swapSize) {
        // Fixed options: forceScreenMode false, with autoPlay and loop true.
        return setVideoWithOptions(source, yPos, xPos, width, height, false, true, true);
    }

    public boolean setVideoWithOptions(StreamingMediaSource stream, int yPos, int xPos, int width, int height,
            boolean forceScreenMode, boolean autoPlay, boolean loop) {
        boolean success = false;
        // False is passed, so the previous source is dropped without being released.
        releaseAndRestore(false);
        fullScreenRequested = forceScreenMode;
        mediaPlayerHolder = stream;
        this.autoPlay = autoPlay;
        loopEnabled = loop;
        // Example: yPos 100, xPos 20, width 320 and height 180 place a 320 by 180 frame 20 px from
        // the left and 100 px from the top.
        videoLayoutParams.topMargin = yPos;
        videoLayoutParams.leftMargin = xPos;
        videoLayoutParams.width = width;
        videoLayoutParams.height = height;
        invalidate();
        setVisibility(VISIBLE);
        try {
            // Returns false if the source throws while preparing, and the view stays visible.
            mediaPlayerHolder.prepareProxyVideoView(videoView, preparedListener);
            success = true;
        }
        catch (Exception exception) {
            Logger.error(exception);
        }
        return success;
    }

    public void pause() {
        autoPlay = false;
        // autoPlay is cleared even when the player is not yet prepared.
        if (prepared) {
            videoView.pause();
        }
    }

    public void stop() {
        autoPlay = false;
        if (videoView != null) {
            // Called whether or not the player was prepared.
            videoView.stopPlayback();
        }
    }

    public void start() {
        autoPlay = true;
        if (videoView != null) {
            // Starts directly, without the prepared check that resume uses.
            videoView.start();
        }
    }

    public int getCurrentPosition() {
        // Stays -1 when there is no video view or the player is neither pending nor prepared;
        // getDuration follows the same rule.
        int position = -1;
        if (videoView != null) {
            if (playbackPending) {
                position = savedDuration;
            } else if (prepared) {
                position = videoView.getCurrentPosition();

                return position;
            }
        }
        return position;
    }

    public int getDuration() {
        int currentPosition = -1;
        if (videoView != null) {
            if (playbackPending) {
                currentPosition = savedDuration;
            } else if (prepared) {
                currentPosition = videoView.getDuration();
            }
        }
        return currentPosition;
    }

    public boolean isPlaying() {
        if (videoView != null) {
            return videoView.isPlaying();
        } else {
            return false;
        }
    }

    public void restorePlayback() {
        if (videoView != null) {
            try {
                paused = false;
                // Seeks before showing, so the frame comes back at the saved position.
                videoView.seekTo(savedPosition);
                // Cancels the task that suspendPlayback posted, if it has not run yet.
                uiHandler.removeCallbacks(resumeTask);
                videoView.setVisibility(VISIBLE);
                setVisibility(VISIBLE);
                if (wasPlaying) {
                    startPlayback();
                }
            }
            catch (Exception exception) {
                Logger.error(exception);
                releaseVideo();
                if (videoListener != null) {
                    // The listener gets code 2 with this view after the video has been released.
                    videoListener.onError(2, this);
                }
            }
            if (videoListener != null) {
                videoListener.onPause();
            }
        }
    }

    public void suspendPlayback() {
        if (videoView == null || paused) {
            return;
        }
        paused = true;
        // Saved before the pause, so wasPlaying reflects the state before suspension.
        savedPosition = videoView.getCurrentPosition();
        wasPlaying = videoView.isPlaying();
        videoView.pause();
        uiHandler.post(resumeTask);
        setVisibility(GONE);
        if (videoListener != null) {
            videoListener.onResume();
        }
    }

    public void releaseVideo() {
        if (videoListener != null) {
            videoListener.onStop();
        }
        uiHandler.removeCallbacks(showTask);
        uiHandler.removeCallbacks(resumeTask);
        // Releases the source only for full-screen videos.
        releaseAndRestore(fullScreenRequested);
        ObjectRegistry.unregister(viewUtilHandle);
        ViewStubs.release();
    }

    public void setInlineVideoListener(VideoEventListener listener) {
        videoListener = listener;
    }

    public void setVideoVisibile() {
        // Reposted so that only one show task is pending.
        uiHandler.removeCallbacks(showTask);
        uiHandler.post(showTask);
    }

}
