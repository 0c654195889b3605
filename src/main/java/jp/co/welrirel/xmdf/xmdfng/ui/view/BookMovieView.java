/*
 * Plays a movie inside a frame that holds an inflated layout with a video view, a thumbnail and a
 * playback controller, plus a volume palette added on top. startMovie resets the view, drops the
 * previous source and hands the new StreamingMediaSource the video view to prepare. Helper
 * listener objects, each built with this view, then call back into its package-private fields and
 * methods. Once a video size is known and ready is set, updateVisibility swaps the thumbnail for
 * the video and either starts playback at startPosition or, with autoPlay off, only seeks there.
 * onPlaybackEnd ends a session once by posting hideRunnable, and clear drops the listeners.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.view;

import android.content.Context;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import jp.co.welrirel.util.LayoutIds;
import jp.co.welrirel.util.ViewIds;
import jp.co.welrirel.xmdf.xmdfng.ActionHandlerBase;
import jp.co.welrirel.xmdf.xmdfng.exception.ExceptionHandler;
import jp.co.welrirel.xmdf.xmdfng.listener.ContentEventListener;
import jp.co.welrirel.xmdf.xmdfng.ui.palet.VolumeAdjustmentPalette;
import jp.co.welrirel.xmdf.xmdfng.util.BookmarkRecord;
import jp.co.welrirel.xmdf.xmdfng.util.LocalProxy.LocalProxyVideoView;
import jp.co.welrirel.xmdf.xmdfng.util.Logger;
import jp.co.welrirel.xmdf.xmdfng.util.ObjectRegistry;
import jp.co.welrirel.xmdf.xmdfng.util.RegistryHandle;
import jp.co.welrirel.xmdf.xmdfng.util.StreamingMediaSource;
import jp.co.welrirel.xmdf.xmdfng.util.ViewStubs;
import jp.co.welrirel.xmdf.xmdfng.util.ViewerUtil;

public class BookMovieView extends FrameLayout {
   /**
    * Position for a seek on the first start, then reset to 0; while it is nonzero, getInfoText
    * reports it instead of the controller's position.
    */
   private int startPosition;
   /**
    * The first onPlaybackEnd call sets this, so later calls do nothing until startMovie clears it
    * again.
    */
   private boolean hideRequested;
   /**
    * Handle obtained from ObjectRegistry and closed right away in initViews, then given to the
    * controller as its play timer.
    */
   RegistryHandle screenHelper;
   public static final int STATE_PLAYING = 1;
   public static final int STATE_PAUSED = 2;
   private static final boolean SHOW_CONTROLS_ON_TOUCH = true;
   private static final long SHOW_PROGRESS_DELAY_MS = 800L;
   private static final long POLL_INTERVAL_MS = 100L;
   /**
    * One shared match-parent, centered params instance, built in the static block and used for
    * both the video container and the volume palette.
    */
   private static final LayoutParams FILL_PARAMS;
   /**
    * Last result of computeFitSize, applied to the video view's layout params.
    */
   private Point fitSize;
   View anchorView;
   LinearLayout videoContainer;
   FrameLayout coverFrame;
   LocalProxyVideoView videoView;
   ImageView thumbnailView;
   BookMovieController controller;
   BookMovieEventListener bookMovieListener;
   StreamingMediaSource movieSource;
   MediaPlayer.OnCompletionListener completionListener;
   private Handler handler = new Handler();
   /**
    * startPlayback and updateVisibility do nothing while this is false; stopPlayback clears it.
    */
   boolean ready = false;
   /**
    * 0 means no video size is known yet; release resets both dimensions, and updateLayout skips
    * relayout until one is nonzero.
    */
   int videoWidth = 0;
   int videoHeight = 0;
   int seekPosition = 0;
   int pendingState = 0;
   /**
    * startMovie sets this, and startIfReady refuses to start while it is true.
    */
   boolean loading = false;
   boolean showControls = false;
   boolean finishOnCompletion = false;
   boolean active = false;
   /**
    * When false, updateVisibility only seeks to startPosition instead of starting, then sets this
    * back to true.
    */
   boolean autoPlay = true;
   boolean fullScreen = false;
   ContentEventListener contentEvents = null;
   VolumeAdjustmentPalette volumePalette = null;
   /**
    * showProgress creates it lazily and dismissProgress drops it; both are synchronized on this
    * view.
    */
   private MovieProgressDialog progressDialog = null;
   /**
    * Each listener, runnable and handler below is built with this view.
    */
   private OnClickListener endClickListener = new MovieEndClickListener(this);
   private OnClickListener volumeClickListener = new MovieClickListener(this);
   private ExceptionHandler exceptionListener = new MovieErrorListener(this);
   private MediaPlayer.OnPreparedListener preparedListener = new PreparedListener(this);
   MediaPlayer.OnVideoSizeChangedListener videoSizeListener = new VideoSizeListener(this);
   private Animation.AnimationListener seekAnimationListener = new ShowAnimationListener(this);
   Animation.AnimationListener animationListener = new HideAnimationListener(this);
   private MediaPlayer.OnErrorListener errorListener = new BookMovieErrorListener(this);
   MediaPlayer.OnPreparedListener preparedCallback = new BookMoviePreparedListener(this);
   private MediaPlayer.OnCompletionListener movieCompletionListener = new MovieCompletionListener(this);
   private ViewStateCallback controllerListener = new MoviePlaybackCallback(this);
   private SurfaceHolder.Callback surfaceCallback = new MovieSurfaceCallback(this);
   private Runnable hideRunnable = new MovieHideRunnable(this);
   Runnable progressRunnable = new MovieEndRunnable(this);
   private ActionHandlerBase progressListener = new WaitForReadyTask(this);
   private final Handler progressHandler = new PositionHandler(this);

   // Scales the video size to fit inside the given bounds while keeping its aspect ratio.
   private static Point computeFitSize(int videoWidth, int videoHeight, int maxWidth, int maxHeight) {
      // The result keeps the video's aspect ratio, never exceeds the bounds and never scales the
      // video up past its own size; any nonpositive input gives (0, 0).
      int width = 0;
      int height;
      if(videoWidth > 0 && videoHeight > 0 && maxWidth > 0 && maxHeight > 0) {
         // Cross-multiplied aspect test: it is true when the video is relatively taller than the
         // bounds, so height limits the size. For a 1080x1920 video in 800x600, 648000 < 1536000,
         // so height = 600 and width = ceil(600*1080/1920) = 338.
         if(maxHeight * videoWidth < maxWidth * videoHeight) {
            height = Math.min(maxHeight, videoHeight);
            // (a + b - 1) / b is ceiling division; the clamp below catches a rounded-up width that
            // passes the bound.
            width = (height * videoWidth - 1 + videoHeight) / videoHeight;
            if(width > maxWidth) {
               width = maxWidth;
            }
         } else {
            // Here width limits the size. For a 1920x1080 video in 800x600, width = 800 and height
            // = ceil(800*1080/1920) = 450.
            width = Math.min(maxWidth, videoWidth);
            height = (width * videoHeight - 1 + videoWidth) / videoWidth;
            if(height > maxHeight) {
               height = maxHeight;
            }
         }
      } else {
         height = 0;
      }

      return new Point(width, height);
   }

   /**
    * Records the video size, clears the content progress bar and sizes the video view to fit this
    * view's current size; before this view is laid out its size is 0, which makes the fit 0x0. It
    * then runs the seek animation listener's end step directly, with no animation, and shows the
    * controller.
    */
   final void setVideoSize(int videoWidth, int videoHeight) {
      this.videoWidth = videoWidth;
      this.videoHeight = videoHeight;
      if(this.contentEvents != null) {
         this.contentEvents.dismissProgressBar();
      }

      this.videoContainer.setLayoutParams(FILL_PARAMS);
      this.fitSize = computeFitSize(videoWidth, videoHeight, this.getWidth(), this.getHeight());
      this.videoContainer.setVisibility(View.VISIBLE);
      LayoutParams params = new LayoutParams(this.fitSize.x, this.fitSize.y);
      // 17 is Gravity.CENTER, which centers the fitted video in the frame.
      params.gravity = 17;
      this.videoView.setLayoutParams(params);
      this.seekAnimationListener.onAnimationEnd((Animation)null);
      this.controller.show();
   }

   public BookMovieView(Context context, View anchor) {
      super(context);
      this.initViews(anchor);
   }

   public BookMovieView(Context context, AttributeSet attrs, View anchor) {
      super(context, attrs);
      this.initViews(anchor);
   }

   public BookMovieView(Context context, AttributeSet attrs, int defStyle, View anchor) {
      super(context, attrs, defStyle);
      this.initViews(anchor);
   }

   /**
    * Inflates the layout, wires the controller to the video view and installs the listeners; the
    * view stays GONE until startMovie shows it.
    */
   private void initViews(View anchor) {
      this.anchorView = anchor;
      this.screenHelper = ObjectRegistry.createHandle();
      this.screenHelper.close();
      LayoutInflater inflater = LayoutInflater.from(this.getContext());
      FrameLayout viewGroup = (FrameLayout)inflater.inflate(LayoutIds.book_movie_view, (ViewGroup)null);
      this.addView(viewGroup);
      this.videoContainer = (LinearLayout)this.findViewById(ViewIds.movie_container);
      this.coverFrame = (FrameLayout)this.findViewById(ViewIds.movie_frame);
      this.thumbnailView = (ImageView)this.findViewById(ViewIds.movie_thumbnail);
      this.videoView = (LocalProxyVideoView)this.findViewById(ViewIds.movie_video_view);
      this.controller = (BookMovieController)this.findViewById(ViewIds.movie_controller);
      this.controller.setMediaPlayer(this.videoView);
      this.controller.setPlayTimer(this.screenHelper);
      this.controller.setOnExceptionListener(this.exceptionListener);
      this.controller.setBookMovieControllerListener(this.controllerListener);
      this.thumbnailView.setScaleType(ImageView.ScaleType.FIT_XY);
      // Puts the video surface in the media overlay layer; updateVisibility sets this again each
      // time it runs.
      this.videoView.setZOrderMediaOverlay(true);
      this.videoView.setOnErrorListener(this.errorListener);
      this.videoView.setOnCompletionListener(this.movieCompletionListener);
      this.videoView.getHolder().addCallback(this.surfaceCallback);
      this.videoView.setProgressHandler(this.progressHandler);
      this.controller.setOnEndClickListener(this.endClickListener);
      this.controller.setOnVolumeClickListener(this.volumeClickListener);
      this.setVisibility(View.GONE);
      this.addVolumePalette();
   }

   /**
    * Forwards the error to the listener. With none set, it rethrows the error wrapped in a
    * RuntimeException that carries the original stack trace, so the failure reaches the caller.
    */
   void reportException(Exception e) {
      if(this.bookMovieListener == null) {
         RuntimeException runtimeException = new RuntimeException();
         runtimeException.initCause(e);
         runtimeException.setStackTrace(e.getStackTrace());
         throw runtimeException;
      } else {
         this.bookMovieListener.onException(e);
      }
   }

   /**
    * Stops playback and forgets the size and source; passing true also releases the source, so a
    * source must be set.
    */
   void release(boolean cleanTargetState) {
      this.stopPlayback();
      this.videoWidth = 0;
      this.videoHeight = 0;
      if(cleanTargetState) {
         this.movieSource.release();
      }

      this.movieSource = null;
   }

   /**
    * Refits the video view to new bounds, but only once a video size is known.
    */
   private void updateLayout(int newWidth, int newHeight) {
      if(this.videoWidth != 0 || this.videoHeight != 0) {
         this.fitSize = computeFitSize(this.videoWidth, this.videoHeight, newWidth, newHeight);
         LayoutParams params = new LayoutParams(this.fitSize.x, this.fitSize.y);
         params.gravity = 17;
         this.videoView.setLayoutParams(params);
      }
   }

   private void addVolumePalette() {
      VolumeAdjustmentPalette vap = new VolumeAdjustmentPalette(this.getContext());
      // 81 is Gravity.BOTTOM | CENTER_HORIZONTAL. The palette starts invisible, and touches and
      // volume keys only reach it while it is visible.
      vap.setGravity(81);
      vap.setVisibility(View.INVISIBLE);
      vap.setIsPlaySound(false);
      this.addView(vap, FILL_PARAMS);
      this.volumePalette = vap;
   }

   /**
    * Syncs the controller and clears ready, so startPlayback and updateVisibility stay idle until
    * ready is set again.
    */
   final void stopPlayback() {
      this.controller.syncState();
      this.ready = false;
   }

   final void scheduleProgress() {
      this.handler.post(this.progressRunnable);
   }

   final void startPlayback() {
      if(this.ready) {
         this.videoView.start();
         this.controller.startPlayback();
         this.updateVisibility();
      }
   }

   /**
    * Hides the anchor view, then reveals the video only when both dimensions are known and ready
    * is set; bookMovieListener must be set by then, since it is called without a null check.
    */
   final void updateVisibility() {
      if(this.anchorView != null) {
         this.anchorView.setVisibility(View.INVISIBLE);
      }

      this.videoView.setZOrderMediaOverlay(true);
      if(this.videoWidth != 0 && this.videoHeight != 0 && this.ready) {
         this.thumbnailView.setVisibility(View.INVISIBLE);
         this.videoView.setVisibility(View.VISIBLE);
         this.bookMovieListener.onStarted();
         // With autoPlay, a stopped video is started after any pending nonzero startPosition seek;
         // a video that is already playing is left as is.
         if(!this.videoView.isPlaying() && this.autoPlay) {
            if(this.startPosition != 0) {
               this.videoView.seekTo(this.startPosition);
               this.startPosition = 0;
            }
            this.videoView.start();
            this.controller.startPlayback();
         }

         // With autoPlay off, the controller is switched to its playing state and the video is
         // sought to startPosition (0 if none) without starting. autoPlay is then reset so later
         // calls play normally, and the listener gets onFinished.
         if(!this.autoPlay) {
            this.controller.startPlayback();
            this.videoView.seekTo(this.startPosition);
            this.startPosition = 0;
            this.autoPlay = true;
            this.controller.syncState();
            this.bookMovieListener.onFinished();
         }
      }

   }

   /**
    * Starts only when no load is in progress, a source with a file name is set and the video is
    * not already playing; autoPlay is forced on first.
    */
   public void startIfReady() {
      if(!this.loading && this.movieSource != null && this.movieSource.getFileName() != null && !this.videoView.isPlaying()) {
         this.autoPlay = true;
         this.startPlayback();
      }

   }

   public void onDisplaySizeChanged(int type, int width, int height) {
      this.updateLayout(width, height);
   }

   /**
    * Creates and shows the dialog once, which needs contentEvents for its window context.
    * setProgressVisibility(0) is called only once delayMillis reaches SHOW_PROGRESS_DELAY_MS: 800
    * or more does it, 500 does not.
    */
   public synchronized void showProgress(long delayMillis) {
      if(this.progressDialog == null && this.contentEvents != null) {
         Context context = this.contentEvents.getWindow().getContext();
         this.progressDialog = new MovieProgressDialog(context);
         this.progressDialog.setOnCancelListener(new MovieCancelListener(this));
         this.progressDialog.show();
      }

      if(delayMillis >= SHOW_PROGRESS_DELAY_MS) {
         this.progressDialog.setProgressVisibility(0);
      }

   }

   /**
    * Starts a new session: cancels a pending hide, notifies onStopped, drops the previous source
    * without releasing it, stores the options, and shows and focuses this view. Returns false only
    * when preparing the video view throws; the error is logged and loading stays true.
    */
   public boolean startMovie(StreamingMediaSource mediaSource, boolean showControls, boolean startImmediately, boolean fullScreen, int startPosition) {
      boolean running = true;
      ViewStubs.reset();
      this.handler.removeCallbacks(this.hideRunnable);
      this.active = true;
      if(this.bookMovieListener != null) {
         this.bookMovieListener.onStopped();
      }

      this.loading = true;
      this.hideRequested = false;
      this.release(false);
      this.showControls = showControls;
      this.autoPlay = startImmediately;
      this.fullScreen = fullScreen;
      this.startPosition = startPosition;
      this.setVisibility(View.VISIBLE);
      this.requestFocus();
      this.requestFocusFromTouch();
      this.thumbnailView.setVisibility(View.INVISIBLE);
      // -1 is MATCH_PARENT for both dimensions.
      this.coverFrame.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
      // Local proxy sources show the content progress bar, so contentEvents must be set for them.
      if(mediaSource.isLocalProxy()) {
         this.contentEvents.onShowProgressBar(this.progressListener);
      }

      this.movieSource = mediaSource;

      try {
         this.movieSource.prepareProxyVideoView(this.videoView, this.preparedListener);
      } catch (Exception e) {
         Logger.error(e);
         running = false;
      }

      return running;
   }

   /**
    * Runs once per session: shows the thumbnail, replaces any pending hideRunnable with a fresh
    * post so only one runs, and stops playback. The Back key reaches it on its first key-up.
    */
   public void onPlaybackEnd() {
      if(!this.hideRequested) {
         this.hideRequested = true;
         this.thumbnailView.setVisibility(View.VISIBLE);
         this.handler.removeCallbacks(this.hideRunnable);
         this.handler.post(this.hideRunnable);
         this.stopPlayback();
      }

   }

   public boolean isActive() {
      return this.active;
   }

   /**
    * Cancels both pending runnables, then runs progressRunnable once synchronously before the
    * listeners are dropped, so it still sees them.
    */
   public void clear() {
      this.handler.removeCallbacks(this.hideRunnable);
      this.handler.removeCallbacks(this.progressRunnable);
      this.progressRunnable.run();
      this.bookMovieListener = null;
      this.completionListener = null;
      this.contentEvents = null;
   }

   /**
    * Never calls super, so no key reaches child views. Back is always consumed but only acts on
    * its first key-up. Volume keys start a palette adjustment on their first key-down while the
    * palette is visible and are then passed on. All other keys are consumed.
    */
   @Override
   public boolean dispatchKeyEvent(KeyEvent event) {
      boolean handled = true;

      try {
         switch(event.getKeyCode()) {
         case KeyEvent.KEYCODE_BACK:
            if(event.getRepeatCount() == 0 && KeyEvent.ACTION_UP == event.getAction()) {
               this.onPlaybackEnd();
            }
            break;
         case KeyEvent.KEYCODE_VOLUME_UP:
         case KeyEvent.KEYCODE_VOLUME_DOWN:
            if(event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0 && this.volumePalette != null && this.volumePalette.getVisibility() == View.VISIBLE) {
               this.controller.beginVolumeAdjust(this.volumePalette);
            }

            // Volume keys are left to the system.
            handled = false;
            break;
         default:
            break;
         }
      } catch (Exception e) {
         this.reportException(e);
      }

      return handled;
   }

   /**
    * Consumes every trackball event without passing it to children.
    */
   @Override
   public boolean dispatchTrackballEvent(MotionEvent event) {
      return true;
   }

   public boolean isFinished() {
      return this.movieSource == null || this.movieSource.isReleased();
   }

   /**
    * Empty while finished; otherwise a locator built from the file name, full-screen flag,
    * position and display mode.
    */
   public String getInfoText() {
      String locator = "";
      if(!this.isFinished()) {
         locator = BookmarkRecord.buildLocatorString(this.movieSource.getFileName(), this.fullScreen, false, this.startPosition == 0?this.controller.getCurrentPosition():this.startPosition, ViewerUtil.getCurrentDisplayMode(this.getContext()));
      }

      return locator;
   }

   public synchronized void dismissProgress() {
      if(this.progressDialog != null) {
         this.progressDialog.dismiss();
         this.progressDialog = null;
      }

   }

   /**
    * Only refreshes the volume palette; the video is refit through onDisplaySizeChanged.
    */
   @Override
   protected void onSizeChanged(int w, int h, int oldw, int oldh) {
      if(this.volumePalette != null) {
         this.volumePalette.refresh3();
      }

   }

   /**
    * Every event is consumed, but only ACTION_DOWN acts. It adjusts volume while the palette is
    * visible; otherwise it fades out a shown controller or shows a hidden one.
    */
   @Override
   public boolean onTouchEvent(MotionEvent event) {
      try {
         if(this.controller == null || event.getAction() != 0) {
            return true;
         }

         if(this.volumePalette.getVisibility() == View.VISIBLE) {
            this.controller.beginVolumeAdjust(this.volumePalette);
         } else if(this.controller.isShown()) {
            this.controller.fadeOut(99);
         } else {
            this.controller.show();
         }
      } catch (Exception e) {
         this.reportException(e);
      }

      return true;
   }

   public void setBookMovieListener(BookMovieEventListener listener) {
      this.bookMovieListener = listener;
   }

   public void setContentEventListener(ContentEventListener listener) {
      this.contentEvents = listener;
   }

   public void setIsCompletionFinish(boolean closeOnCompletion) {
      this.finishOnCompletion = closeOnCompletion;
   }

   public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
      this.completionListener = listener;
   }

   static {
      // -1, -1 is MATCH_PARENT both ways and 17 is Gravity.CENTER.
      FILL_PARAMS = new LayoutParams(-1, -1, 17);
   }
}
