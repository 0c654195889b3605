/*
 * Media controller overlay that inflates a control bar (seek bar, play/pause, volume, end and lock
 * buttons, time label), drives it from a MediaController.MediaPlayerControl, and shows or
 * auto-hides itself through a Handler. The media player and play timer must be supplied through
 * their setters before doPlayPause, startPlayback or getCurrentPosition run, since those read them
 * without null checks. show schedules MSG_HIDE and asks for an immediate progress refresh;
 * updateProgress maps the player position onto a 0–1000 seek bar and formats times as hh:mm:ss.
 * Touches keep the bar visible while pressed and restart the hide delay on release. Volume
 * adjustment dims the bar and disables its controls until endVolumeAdjust turns them back on.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Formatter;
import java.util.Locale;

import jp.co.welrirel.util.DrawableIds;
import jp.co.welrirel.util.LayoutIds;
import jp.co.welrirel.util.ResourceIdsA;
import jp.co.welrirel.util.ViewIds;
import jp.co.welrirel.xmdf.xmdfng.exception.ExceptionHandler;
import jp.co.welrirel.xmdf.xmdfng.exception.XmdfException2;
import jp.co.welrirel.xmdf.xmdfng.ui.palet.VolumeAdjustmentPalette;
import jp.co.welrirel.xmdf.xmdfng.ui.view.effect.ResourceAnimator;
import jp.co.welrirel.xmdf.xmdfng.util.ObjectRegistry;
import jp.co.welrirel.xmdf.xmdfng.util.RegistryHandle;
import jp.co.welrirel.xmdf.xmdfng.util.ViewerUtil;

public class BookMovieController extends FrameLayout {
   public static final int  STATE_NORMAL        = 0;

   public static final int  MAX_PROGRESS_VALUE  = 99;

   /** 
    * mediaＵＩコントローラの表示時間[ms] 
    */ 
   private static final int HIDE_DELAY_MS       = 5000;
   
   /**
    * mediaＵＩコントローラの再表示時間[ms] 
    */ 
   private static final int SHOW_DELAY_MS       = 5000;

   /** 長めの表示時間[ms] 15秒 */ 
   private static final int LONG_HIDE_DELAY_MS = 15000;

   private static final int SEEK_STEP_MS        = 1000;
   
   /** progressBarの更新間隔[ms] 1秒間隔 */
   private static final int PROGRESS_STEP_MS    = 1000;
   
   /**
    * Message codes for handler: MSG_HIDE is sent only with a delay, from show and endVolumeAdjust,
    * while MSG_UPDATE_PROGRESS is sent at once by refreshProgressDelayed; hide removes both.
    */
   private static final int MSG_HIDE            = 1;

   private static final int MSG_UPDATE_PROGRESS = 2;
   
   /** ボタンの基準サイズ */
   private static final int BUTTON_SIZE_DP = 24;
   /** ボタンのパディング */
   private static final int PADDING_DP = 8;
   /** ボタンのマージン */
   private static final int MARGIN_DP = 8;
   /** アイコンサイズ */
   private static final int ICON_SIZE_DP = 24;
   /** テキストサイズ */
   private static final int TEXT_SIZE_BASE = 32;

   private ExceptionHandler   exceptionListener;
   /** ＭＥＤＩＡコントローラリスナ */
   ViewStateCallback controllerListener;
   
   /**
    * Overlay created in initViews and kept GONE until volume adjustment fades it in;
    * setEnableContolorl(false) sizes it to the controller first.
    */
   ImageView      dimView;
   /** mediaController */
   MediaController.MediaPlayerControl mediaPlayer;
   /** シークバー */
   private SeekBar      seekBar;
   /** 現在時間テキスト */
   TextView             currentTimeText;
   /** トータルの時間を表示させるテキスト */
   private TextView     totalTimeText;
   /** 現在時間と総時間をあわせたテキスト */
   TextView             timeText;
   /** 前へ送るボタン */
   private ImageButton  prevButton;
   /** 再生・停止ボタン */
   ImageButton          playPauseButton;
   /** 次へ送るボタン */
   private ImageButton  nextButton;
   /** 音量調節ボタン */
   Button volumeButton;
   /** BookPlayer終了ボタン */
   Button               endButton;
   /** ロックボタン */
   ImageButton          lockButton;
   boolean              keepVisible;
   /** シークバーのドラッギング */
   boolean dragging;
   /** ＭＥＤＩＡコントローラが表示されている時はtrue、隠すボタン押下時はfalse  */
   boolean              started   = false;
   /** 一時停止フラグ */
   boolean paused    = false;
   /** タイマー類管理 */
   RegistryHandle       autoHideTimer;
   RegistryHandle       playTimer;
   /**
    * Handler bound to this controller; every hide and progress message goes through it, so
    * removeMessages on it cancels them.
    */
   Handler              handler   = new MovieMessageHandler(this);

   /** 再生時間の書式化用バッファ */
   private StringBuilder timeBuilder;
   /**
    * The Formatter writes into timeBuilder, so formatTime must clear the builder before each use.
    */
   private Formatter     formatter;

   /** シークバー処理用リスナ */
   private SeekBar.OnSeekBarChangeListener seekListener      = new BookMovieSeekListener(this);
   /** 数秒送り戻しリスナ */
   private View.OnClickListener prevListener     = new BookMovieRewindListener(this);
   /** 再生・停止リスナ */
   private View.OnClickListener playPauseListener  = new BookMovieClickListener(this);
   /** 数秒送り進むリスナ */
   private View.OnClickListener nextListener     = new SeekForwardListener(this);
   /** ロックボタンリスナ */
   private View.OnClickListener lockListener = new BookMovieLockClickListener(this);

   /**
    * デフォルトコンストラクタ
    * 
    * @param context
    */
   public BookMovieController(Context context) {
      super(context);
      initViews();
   }

   /**
    * コンストラクタ
    * 
    * @param context
    * @param attrs
    */
   public BookMovieController(Context context, AttributeSet attrs) {
      super(context, attrs);
      initViews();
   }

   /**
    * コンストラクタ
    * 
    * @param context
    * @param attrs
    * @param defStyle
    */
   public BookMovieController(Context context, AttributeSet attrs, int defStyle) {
      super(context, attrs, defStyle);
      initViews();
   }

   /**
    * 例外を通知
    * 
    * @param e 例外
    */
   void reportException(Exception e) {
      XmdfException2.handleException(e, exceptionListener);
   }

   final String formatTime(int timeMs) {
      // Integer division drops leftover milliseconds. For example, 3725000 ms gives 3725 s: hours
      // 1, minutes 62 % 60 = 2, seconds 5, formatted as 01:02:05. Hours are not wrapped, so 100
      // hours prints as 100.
      final int totalSeconds = timeMs / 1000;

      final int seconds = totalSeconds % 60;
      final int minutes = (totalSeconds / 60) % 60;
      final int hours = totalSeconds / 3600;

      // Without clearing, each call would append to the previous text, because the Formatter's
      // toString returns the whole builder; the returned String is a separate copy, so later calls
      // leave it unchanged.
      timeBuilder.setLength(0);
      return formatter.format("%02d:%02d:%02d", hours, minutes, seconds)
              .toString();
   }

   private void initViews() {
      LayoutInflater inflater = LayoutInflater.from(getContext());
      // Inflated with no parent and added explicitly so it fills this FrameLayout; the
      // findViewById calls below then search the inflated tree through this view.
      LinearLayout layout = (LinearLayout)inflater.inflate(LayoutIds.book_movie_controller, null);
      addView(layout, new FrameLayout.LayoutParams(
               FrameLayout.LayoutParams.MATCH_PARENT,
               FrameLayout.LayoutParams.MATCH_PARENT));
      
      seekBar = (SeekBar)findViewById(ViewIds.movie_seek_bar);
      playPauseButton = (ImageButton)findViewById(ViewIds.movie_play_button);
      volumeButton = (Button)findViewById(ViewIds.movie_volume_button);
      endButton = (Button)findViewById(ViewIds.movie_end_button);
      timeText = (TextView)findViewById(ViewIds.movie_time_text);
      lockButton = (ImageButton)findViewById(ViewIds.movie_lock_button);
      
      float scale = ViewerUtil.getScaleFactor(getContext());
      // setTextSize takes sp, so dividing by density turns the scaled pixel size into sp: with
      // scale 1 and density 2 the text is 16sp, which draws at 32px at the default font scale.
      timeText.setTextSize(TEXT_SIZE_BASE * scale / getResources().getDisplayMetrics().density);
      
      // Margins are scaled by the same factor, e.g. 10px at scale 1.5 becomes 15. lockButton gets
      // the same params object as playPauseButton, and volumeButton the same as endButton, so each
      // pair shares one set of scaled margins.
      MarginLayoutParams lParam = (MarginLayoutParams) playPauseButton.getLayoutParams();
      lParam.rightMargin = (int) (lParam.rightMargin * scale);
      lParam.leftMargin = (int) (lParam.leftMargin * scale);
      playPauseButton.setLayoutParams(lParam);
      lockButton.setLayoutParams(lParam);
      lParam = (MarginLayoutParams) endButton.getLayoutParams();
      lParam.rightMargin = (int) (lParam.rightMargin * scale);
      lParam.leftMargin = (int) (lParam.leftMargin * scale);
      endButton.setLayoutParams(lParam);
      volumeButton.setLayoutParams(lParam);
      
      // The maximum is 1000, not MAX_PROGRESS_VALUE; updateProgress and the buffer percentage are
      // both scaled to this range.
      seekBar.setMax(1000);
      seekBar.setOnSeekBarChangeListener(seekListener); 
      
      playPauseButton.setOnClickListener(playPauseListener);
      lockButton.setOnClickListener(lockListener);
      // prevButton and nextButton are not looked up from the layout, so their listeners are
      // attached only when they are set; setIsClickable repeats the same null guards.
      if (prevButton != null) {
         prevButton.setOnClickListener(prevListener);
      }
      if (nextButton != null) {
         nextButton.setOnClickListener(nextListener);
      }

      timeBuilder = new StringBuilder();
      formatter = new Formatter(timeBuilder, Locale.getDefault());

      dimView = new ImageView(getContext());
      dimView.setBackgroundResource(DrawableIds.movie_dim_background);
      dimView.setVisibility(View.GONE);
      addView(dimView);
      
      // Starts hidden and not clickable; startPlayback later turns clicks on, and the lock button
      // stays invisible.
      setVisibility(View.GONE);
      setIsClickable(false);
      autoHideTimer = ObjectRegistry.createHandle();
      
      lockButton.setVisibility(View.INVISIBLE);
   }

   final void refreshProgressDelayed() {
      // Removing the pending message first keeps at most one progress update queued, and the new
      // one runs on the handler's next turn instead of after a delay.
      handler.removeMessages(MSG_UPDATE_PROGRESS);
      handler.sendEmptyMessage(MSG_UPDATE_PROGRESS);
   }

   final int updateProgress() {
      final MediaController.MediaPlayerControl player = mediaPlayer;
      // Skipped while the user drags the seek bar so the thumb does not jump under their finger;
      // returns 0 when skipped or when no player is set.
      if (player != null && !dragging) {
         // ＭＥＤＩＡプレイヤから、現在の時間を取得
         int position = player.getCurrentPosition();
         // ＭＥＤＩＡプレイヤから、動画の全体の長さを取得
         int duration = player.getDuration();

         if (seekBar != null) {
            if (duration > 0) {
               // The long arithmetic avoids int overflow, since 1000 * position passes the int
               // range after about 35 minutes. For example, 30000 ms of 120000 gives 250 of 1000.
               // A zero or negative duration puts the bar at 0.
               long pos = 1000L * position / duration;
               seekBar.setProgress((int)pos);
            } else {
               seekBar.setProgress(0);
            }
            int percent = player.getBufferPercentage();
            // A buffer percentage of 0–100 times 10 fits the 0–1000 scale; 45% gives 450.
            seekBar.setSecondaryProgress(percent * 10);
         }

         if (totalTimeText != null) {
            totalTimeText.setText(formatTime(duration));
         }
         if (currentTimeText != null) {
            currentTimeText.setText(formatTime(position));
         }
         // timeText is the one time label always present, showing position and duration joined by
         // a full-width slash.
         timeText.setText(formatTime(position) + "／" + formatTime(duration));
         return position;
      }
      return 0;
   }

   final void doPlayPause() {
      // Runs in every case except when the bar is not started, the player is playing and the
      // position is 0. mediaPlayer and playTimer are used without null checks.
      if (started || !mediaPlayer.isPlaying() || mediaPlayer.getCurrentPosition() != 0) {
         if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            // Pausing playback resumes playTimer, and starting playback closes it before
            // startPlayback runs.
            playTimer.resume();
         } else {
            playTimer.close();
            startPlayback();
            mediaPlayer.start();
         }
         updatePlayPauseButton();
         refreshProgressDelayed();
      }
   }

   final void updatePlayPauseButton() {
      if (mediaPlayer.isPlaying()) {
         playPauseButton.setImageResource(DrawableIds.movie_pause);
      } else {
         playPauseButton.setImageResource(DrawableIds.movie_play);
      }
   }

   public void hide() {
      // Releases the auto-hide handle and drops both pending message types; the view's visibility
      // is not changed here.
      ObjectRegistry.releaseHandle(autoHideTimer);

      handler.removeMessages(MSG_HIDE);
      handler.removeMessages(MSG_UPDATE_PROGRESS);
   }

   public void show() {
      show(SHOW_DELAY_MS);
   }

   public void show(int timeout) {
      // Any earlier pending hide is cancelled first, so each call restarts the countdown.
      handler.removeMessages(MSG_HIDE);

      if (!isShown()) {
         ResourceAnimator.show(this);
      }

      // A timeout of 0 or less only shows the bar and schedules no hide, so it stays up until
      // another call; touch-down relies on this to keep it visible.
      if (timeout > 0) {
         Message msg = handler.obtainMessage(MSG_HIDE);
         handler.sendMessageDelayed(msg, timeout);

         refreshProgressDelayed();
         updatePlayPauseButton();
      }
   }

   public void setMediaPlayer(MediaController.MediaPlayerControl player) {
      mediaPlayer = player;

      // Refreshing at once fills the seek bar and times from the new player.
      refreshProgressDelayed();
   }

   public void beginVolumeAdjust(final VolumeAdjustmentPalette volumePalet) {
      // Disabling also sizes the dim view to the controller before it fades in, and the pending
      // auto-hide is cancelled so the bar stays up while the palette is open.
      setEnableContolorl(false);
      ResourceAnimator.show(this.dimView, new VolumeFadeOutListener(this, volumePalet),
              ResourceIdsA.volume_dim_fade_in);
      handler.removeMessages(MSG_HIDE);
   }

   /**
    * 再生タイマーを設定します。
    * 
    * @param playTimer 
    *            再生タイマー
    */
   public void setPlayTimer(RegistryHandle playTimer) {
      this.playTimer = playTimer;
   }

   public void resetHideTimer() {
      // Closes the auto-hide handle and reschedules hiding HIDE_DELAY_MS from now.
      autoHideTimer.close();
      show(HIDE_DELAY_MS);
   }

   /**
    *  ＭＥＤＩＡフェードアウト処理 
    *  @param playTime 再生時間
    */
   public void fadeOut(int playTime) {
      // Progress updates stop even when the bar is already hidden; the fade-out animation and its
      // listener, which receives playTime, run only while the bar is shown.
      handler.removeMessages(MSG_UPDATE_PROGRESS);
      if (isShown()) {
         int animDuration = ResourceIdsA.controller_fade_out;
         ResourceAnimator.hide(this, new BookMovieAnimationListener(this, playTime),
                    animDuration);
      }
   }

   /**
    * 音量調節を終了します。
    * @param volumePalet
    */
   public void endVolumeAdjust(VolumeAdjustmentPalette volumePalet) {
      // Reverses beginVolumeAdjust: the palette fades out, the controls are enabled again, and a
      // fresh hide is scheduled SHOW_DELAY_MS later.
      ResourceAnimator.hide(volumePalet, new VolumeFadeInListener(this, volumePalet),
              ResourceIdsA.volume_palette_fade_out);
      setEnableContolorl(true);
      
      if (handler.hasMessages(MSG_HIDE)) {
         handler.removeMessages(MSG_HIDE);
      }
      Message msg = handler.obtainMessage(MSG_HIDE);
      handler.sendMessageDelayed(msg, SHOW_DELAY_MS);
      }

   /**
    * 再生・停止ボタン Enabled
    */
   public void startPlayback() {
      // Makes the controls clickable for the first time since initViews, then refreshes the button
      // icon and progress; playTimer must already be set.
      setIsClickable(true);

      updatePlayPauseButton();

      refreshProgressDelayed();
      playTimer.close();
   }

   public void syncState() {
      updateProgress();
      updatePlayPauseButton();
   }

   @Override
   public boolean dispatchTouchEvent(MotionEvent ev) {
      try {
         // Only ACTION_DOWN and ACTION_UP change the timer; other actions, cancel included, leave
         // it as it is. Exceptions go to the exception listener, and the event is still dispatched
         // to the children.
         if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // 押している間は自動で隠さない
            show(0);
         } else if (MotionEvent.ACTION_UP == ev.getAction()) {
            // 離した場合はタイマーを設定しなおす
            resetHideTimer();
         }
      } catch (Exception e) {
         reportException(e);
      }
      return super.dispatchTouchEvent(ev);
   }

   @Override
   public boolean dispatchTrackballEvent(MotionEvent ev) {
      // Trackball events are consumed here and never reach the child controls.
      return true;
   }

   public int getCurrentPosition() {
      // Requires a player to be set; there is no null check.
      return mediaPlayer.getCurrentPosition();
   }

   @Override
   protected void onSizeChanged(int w, int h, int oldw, int oldh) {
      super.onSizeChanged(w, h, oldw, oldh);

      // The layout update is posted so it runs after this callback returns, not inside it.
      handler.post(new BookMovieLayoutUpdater(this));
   }

   @Override
   public boolean onTouchEvent(MotionEvent event) {
      // Consumes every touch the children do not handle, so taps on the overlay do not pass to
      // views beneath it.
      return true;
   }

    /** ＭＥＤＩＡコントローラのリスナーを設定する */
    public void setBookMovieControllerListener(ViewStateCallback listener) {
        controllerListener = listener;
    }

   /**
    * コントローラーの一部のボタン類の有効・無効を切り替える
    * 
    * @param enabled　設定値
    */
   public void setEnableContolorl(boolean enabled) {
      // lockButton is not changed in either branch.
      if (enabled) {
         seekBar.setEnabled(true);
         playPauseButton.setEnabled(true);
         volumeButton.setEnabled(true);
         endButton.setEnabled(true);
      } else {
         // dimView must already be attached, as initViews does, so that its layout params are
         // present to resize.
         ViewGroup.LayoutParams layoutParams = dimView.getLayoutParams();
         layoutParams.width = getWidth();
         layoutParams.height = getHeight();
         dimView.setLayoutParams(layoutParams);
         
         seekBar.setEnabled(false);
         playPauseButton.setEnabled(false);
         volumeButton.setEnabled(false);
         endButton.setEnabled(false);
      }
   }

   /**
    * Mediaコントローラがクリックできるか設定する
    * 
    * @param pficature 設定値
    */
   public void setIsClickable(boolean pficature) {
      // pficature is applied to every control, with null guards for the optional seek buttons.
      seekBar.setClickable(pficature);
      volumeButton.setClickable(pficature);
      endButton.setClickable(pficature);
      playPauseButton.setClickable(pficature);
      if (prevButton != null) {
         prevButton.setClickable(pficature);
      }
      if (nextButton != null) {
         nextButton.setClickable(pficature);
      }
   }

   /**
    * Ｘボタンクリック時の動作を設定します。
    * 
    * @param l 設定したいリスナ
    */
   public void setOnEndClickListener(OnClickListener l) {
      endButton.setOnClickListener(l);
   }

   /**
    * 例外通知先を設定します。
    * 
    * @param l 設定したいリスナ
    */
   public void setOnExceptionListener(ExceptionHandler l) {
      exceptionListener = l;
   }

    /**
     * 音量ボタンクリック時の動作を設定します。
     * 
     * @param l 設定したいリスナ
     */
    public void setOnVolumeClickListener(OnClickListener l) {
        volumeButton.setOnClickListener(l);
    }
}
