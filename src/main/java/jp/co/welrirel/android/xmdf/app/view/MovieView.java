/*
 * A SurfaceView that plays one video file through a MediaPlayer and sizes itself to the video and
 * the available area. Playback starts only when tryStart finds all of these true together: the
 * player prepared, not already playing, a requested state of start, and a surface size equal to
 * the video size; startMovie additionally needs a file path from setPlayFile and a created
 * surface. updateTargetSize derives the target dimensions from the display or window size and the
 * fullscreen and aspect flags, and onMeasure applies them. The playback position survives
 * saved-state cycles through a Parcelable holding that one int. Errors are sent to the state
 * listener if one is set, otherwise to XmdfUIBase.onXmdfException.
 */
package jp.co.welrirel.android.xmdf.app.view;

import android.content.Context;
import android.graphics.Canvas;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

import jp.co.welrirel.android.xmdf.app.MediaManager;
import jp.co.welrirel.android.xmdf.app.XmdfUIBase;
import jp.co.welrirel.android.xmdf.app.OnXmdfExceptionListener;

/**
 * 縮小や変形を保存したりとロジックを含めたMovieViewクラスです。
 */
public class MovieView extends SurfaceView {

    /** 再生などの要求状態を保存する値:start */
    public static final byte STATE_START = 0;
    /** 再生などの要求状態を保存する値:pause */
    public static final byte STATE_PAUSE = 1;
    /** 再生などの要求状態を保存する値:stop */
    public static final byte STATE_STOP = 2;

    static int WAIT_TIME_PREPARED_TO_START = 2000;

    /** メディアプレイヤー */
    MediaPlayer mPlayer = new MediaPlayer();
    /** 再生中の位置監視用のHandler */
    Handler mHandler = new Handler();

    /** 表示領域の幅 */
    private int mDisplayWidth;
    /** 表示領域の高さ */
    private int mDisplayHeight;

    /** ウィンドウの幅 */
    private int mWindowWidth;
    /** ウィンドウの高さ */
    private int mWindowHeight;

    /** targetサイズの幅 */
    private int mTargetWidth;
    /** targetサイズの高さ */
    private int mTargetHeight;

    /** サーフェス幅 */
    int mSurfaceWidth;
    /** サーフェス高さ */
    int mSurfaceHeight;

    /** 動画の幅 */
    int mVideoWidth;
    /** 動画の高さ */
    int mVideoHeight;
    /** 動画の再生ポジション */
    int mVideoPosition = 0;

    /** 外部からの動きの状態を保存するため */
    private byte mRequestState = STATE_PAUSE;

    /** 動画ファイルのパス */
    private String mFilePath = null;

    /** アスペクトを固定するフラグ */
    private boolean mIsSaveAspect = false;
    /** フルスクリーンを設定するフラグ */
    private boolean mIsFullScreen = false;

    /** Prepareしたか */
    boolean mIsPrepared = false;
    /** SurfaceのcreateがコールされたかSurfaceとMediaPlayerは
     * 別のタイミングで生成されるためそのタイミングを待ち合わせる */
    boolean mIsSurfaceCreated = false;

    /** 例外で伝えられるハンドラ */
    OnXmdfExceptionListener mOnXmdfExceptionListener = null;
    /** 動画再生の終了などを伝えるハンドラ */
    OnStateNotificationListener mOnStateNotificationListener = null;

    /** 状態保存用のキー */
    private static final String SAVE_STATE_KEY = "MovieViewSaveKey";

    /** 準備完了ハンドラ */
    private MediaPlayer.OnPreparedListener prepareListener = new MovieViewPreparedListener(this);

    /** 動画の経過位置をチェックするRunnable */
    Runnable mPlayCheckRunnable = new MovieTimeoutRunnable(this);

    /** 再生終了ハンドラ */
    private MediaPlayer.OnCompletionListener completionListener = new MovieCompletionListener(this);

    /** 動画のサイズ変更リスナ */
    private MediaPlayer.OnVideoSizeChangedListener videoSizeChangeListener = new MovieVideoSizeListener(this);

    /** サーフェスコールバック */
    private SurfaceHolder.Callback callBack = new MovieSurfaceCallback(this);

    /**
     * コンストラクタ
     * 
     * @param context コンテキスト
     */
    public MovieView(Context context) {
        // initialize runs after super so that getHolder() and the focus methods act on a fully
        // built view.
        super(context);
        initialize();
    }

    /**
     * MediaPlayerのset、Surfaceのsetを行う
     */
    private void initialize() {
        // 準備完了ハンドラ
        mPlayer.setOnPreparedListener(prepareListener);
        // 再生終了ハンドラ
        mPlayer.setOnCompletionListener(completionListener);
        // 音声タイプ AudioManager.STREAM_MUSIC
        mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        // 動画のサイズ変更リスナ
        mPlayer.setOnVideoSizeChangedListener(videoSizeChangeListener);
        // サーフェスコールバック
        getHolder().addCallback(callBack);
        // サーフェスタイプの設定
        getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        // フォーカス設定
        setFocusable(true);
        // The view takes focus both by key and by touch and requests it at once.
        setFocusableInTouchMode(true);
        requestFocus();
    }

    /**
     * 動画ファイルの再生を一時停止するメソッドです。
     */
    private void pause() {
        // The position is read only after pausing so it matches where playback stopped, and
        // onPause fires only when a real pause happened.
        if (mPlayer.isPlaying()) {
            mPlayer.pause();
            mVideoPosition = mPlayer.getCurrentPosition();
            if (mOnStateNotificationListener != null) {
                mOnStateNotificationListener.onPause();
            }
        }
    }

    /**
     * 取得したデータからアスペクト比のサイズを保存します。
     * アクティビティ側から画像比率を保存してとの指示が出た場合の処理となります。
     *
     * @param dispWidth
     *          表示領域幅
     * @param dispHeight
     *          表示領域高さ
     */
    private void saveTargetAspect(int dispWidth, int dispHeight) {
        // 変更時の動画の表示
        if (mVideoWidth * dispHeight < mVideoHeight * dispWidth) {
            /* 動画のアスペクト比率が小さい */
            if (dispHeight < mTargetHeight) {
                /* 表示領域の高さが決定高さより小さい */
                mTargetHeight = dispHeight;
            }
            /* 幅はアスペクト比率から算出したを保存 */
            mTargetWidth = mTargetHeight * mVideoWidth / mVideoHeight;
        } else {
            /* Windowのアスペクト比率が大きい */
            if (dispWidth < mTargetWidth) {
                /* 表示領域の幅が決定幅より小さい */
                mTargetWidth = dispWidth;
            }
            /* 高さはアスペクト比率から算出したを保存 */
            mTargetHeight = mTargetWidth * mVideoHeight / mVideoWidth;
        }
    }

    /**
     * 動画ファイルを再生するメソッドです。
     */
    final void startMovie() {
        // ファイルがない場合、サーフェスが生成されていない場合には何もしない
        if (mFilePath == null || !mIsSurfaceCreated) {
            // Without a created surface setDisplay would have nothing to attach to, so the call is
            // ignored rather than deferred.
            return;
        }

        // mPlayerが生きて動いていてもstop/resetする
        stop();

        // The calls follow the MediaPlayer state order reset, setDataSource, setDisplay, prepare;
        // prepare here is the blocking form, so this method waits until preparation finishes or
        // throws.
        try {
            mPlayer.reset();
            // tryStart refuses to start while mIsPrepared is false, so no start can slip in
            // between reset and a finished preparation.
            mIsPrepared = false;
            // DataSource設定
            mPlayer.setDataSource(mFilePath);
            // ディスプレイ設定
            mPlayer.setDisplay(getHolder());
            // 準備
            mPlayer.prepare();
        }
        catch (IllegalArgumentException e) {
            // The three catch blocks behave the same: the state listener is preferred, otherwise
            // the exception listener path is used; nothing is rethrown, so startMovie returns
            // normally with the player left unprepared.
            if (mOnStateNotificationListener != null) {
                // 準備時の例外を通知
                mOnStateNotificationListener.onPreparationError(e);
            } else {
                XmdfUIBase.onXmdfException(e, mOnXmdfExceptionListener);
            }
        }
        catch (IllegalStateException e) {
            if (mOnStateNotificationListener != null) {
                // 準備時の例外を通知
                mOnStateNotificationListener.onPreparationError(e);
            } else {
                XmdfUIBase.onXmdfException(e, mOnXmdfExceptionListener);
            }
        }
        catch (IOException e) {
            if (mOnStateNotificationListener != null) {
                // 準備時の例外を通知
                mOnStateNotificationListener.onPreparationError(e);
            } else {
                XmdfUIBase.onXmdfException(e, mOnXmdfExceptionListener);
            }
        }
    }

    /**
     * 現在の動画を停止します。再生中であればsetOnVideoStateChangeListener()にて設定されたリスナの
     * {@link OnStateNotificationListener#onStop()} が発行されます。
     */
    final void stop() {
        // isPlaying must be read before reset, because reset returns the player to the idle state
        // where it always reports false.
        boolean wasPlaying = mPlayer.isPlaying();
        // 動画の停止
        mPlayer.reset();
        // 動画停止が伝わっていなかったら連絡
        if (wasPlaying && mOnStateNotificationListener != null) {
            // onStop fires only if playback was running, so stopping an idle player sends no
            // notification.
            mOnStateNotificationListener.onStop();
        }
        mIsPrepared = false;
        // Removing the pending position check keeps it from running against a player that has just
        // been reset.
        mHandler.removeCallbacks(mPlayCheckRunnable);
    }

    /**
     * ムービー開始を試行するメソッドです。
     * 
     * @return start()がコールされた場合はtrue、そうでなければfalse
     */
    final boolean tryStart() {
        // Example: with a prepared 640x360 video, a start request and a 640x480 surface, nothing
        // starts and false is returned; a later call after the surface becomes 640x360 starts
        // playback.
        boolean result = false;
        // 開始条件があっていれば開始
        if (mIsPrepared
            && !mPlayer.isPlaying()
            && mRequestState == STATE_START
            && mSurfaceWidth == mVideoWidth
            && mSurfaceHeight == mVideoHeight) {
            // 音量設定を反映する
            reloadVolume();
            // reloadVolume runs before start so the current volume settings apply from the first
            // frame.
            mPlayer.start();
            if (mOnStateNotificationListener != null) {
                mOnStateNotificationListener.onStart();
            }
            result = true;
        }
        return result;
    }

    /**
     * 表示のウィンドウ幅などを元に動画の表示サイズ(最大値)を更新するメソッドです。
     */
    final void updateTargetSize() {
        // 表示サイズを初期化
        mTargetWidth = 0;
        // Zeroing first means every early return leaves a 0x0 target, which onMeasure treats as
        // unknown and measures as 1x1.
        mTargetHeight = 0;
        // 動画の大きさが分かっていない場合は更新しない
        if (mVideoWidth == 0 && mVideoHeight == 0) {
            // The early return needs both dimensions zero; if only one is zero the calculation
            // continues with it.
            return;
        }

        // --------------------------------------------
        // ビューの表示領域の決定
        int dispWidth = mDisplayWidth; // 表示領域の幅
        int dispHeight = mDisplayHeight; // 表示領域の高さ
        // 表示領域が設定されていない場合はウィンドウの大きさを使用
        if (dispWidth == 0 || dispHeight == 0) {
            // ウィンドウサイズ
            dispWidth = mWindowWidth;
            // The display size set by setDisplaySize takes priority, and the window size recorded
            // in onMeasure is used when either display dimension is zero.
            dispHeight = mWindowHeight;
        }

        // 表示領域が決定できなければ何もしない
        if (dispWidth <= 0 || dispHeight <= 0) {
            return;
        }
        // --------------------------------------------

        // --------------------------------------------
        // 動画の大きさの算出
        if (mIsFullScreen) {
            // フルスクリーンが設定された場合は、
            // 強制的に表示領域いっぱいの大きさを設定する
            mTargetWidth = dispWidth;
            // Fullscreen ignores the video size and fills the area; with the aspect flag also set,
            // saveTargetAspect then shrinks one side.
            mTargetHeight = dispHeight;
        } else {
            // 動画の大きさを初期設定する。
            mTargetWidth = mVideoWidth;
            mTargetHeight = mVideoHeight;

            // 動画が表示領域より大きい場合は表示領域に合わせる。
            if (dispWidth < mTargetWidth) {
                mTargetWidth = dispWidth;
            }
            if (dispHeight < mTargetHeight) {
                // Each side is clamped on its own, which can change the proportions; for example a
                // 1280x720 video in an 800x600 area becomes 800x600 here.
                mTargetHeight = dispHeight;
            }
        }
        // --------------------------------------------

        // アスペクト比の維持をする。
        if (mIsSaveAspect) {
            // Continuing the example: 1280*600 = 768000 is not below 720*800 = 576000, so the
            // width branch runs, 800 stays, and the height becomes 800*720/1280 = 450, giving
            // 800x450.
            saveTargetAspect(dispWidth, dispHeight);
        }

    }

    /**
     * 描画時に発生した例外をリスナに通知します。
     * 
     * @param canvas
     *            描画キャンバス
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Viewの更新時に発生する例外処理
        try {
            // ビューの描画
            super.dispatchDraw(canvas);
        }
        catch (Exception e) {
            // Drawing exceptions are caught and forwarded instead of propagating out of the view
            // hierarchy's draw pass.
            XmdfUIBase.onXmdfException(e, mOnXmdfExceptionListener);
        }
    }

    /**
     * 動画ファイルのフルパスを返します
     * 
     * @return 動画ファイルのフルパス
     */
    public String getFilePath() {
        return mFilePath;
    }

    /**
     * 外部から要求された再生状態を返します。
     *
     * @return 外部から要求された再生状態
     */
    public byte getRequestState() {
        return mRequestState;
    }

    /**
     * 再生中かどうかを返します。
     * 
     * @return 再生中であればtrue
     */
    public boolean isPlaying() {
        return mPlayer.isPlaying();
    }

    /**
     * ビューの大きさを測定するメソッドです。
     * 
     * @param widthMeasureSpec
     *            大きさの制限
     * @param heightMeasureSpec
     *            大きさの制限
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 実際の描画処理前の大きさを算出する処理。
        // ここで大きさを変更しなければならないので、try-catch処理を入れておく
        try {
            // フルスクリーン表示の場合等の処理としてウィンドウサイズを取得する。
            if (mWindowWidth == 0 && mWindowHeight == 0) {
                // 一旦普通にサイズを算出する。
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                // 出来上がったサイズのウィンドウをウィンドウサイズとして保存する。
                mWindowWidth = getMeasuredWidth();
                // The window size is captured only on the first measure while both fields are
                // zero, and updateTargetSize uses it as the fallback area.
                mWindowHeight = getMeasuredHeight();
            }

            // Fullscreen without the aspect flag lets the normal measurement decide; otherwise a
            // nonzero target from updateTargetSize is applied directly, and a zero target gives
            // 1x1 so the view stays nearly invisible until the size is known.
            if (!mIsSaveAspect && mIsFullScreen) {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }
            // サイズを再設定する。
            else if (mTargetWidth != 0 && mTargetHeight != 0) {
                // 保存されているサイズをを再設定する。
                setMeasuredDimension(mTargetWidth, mTargetHeight);
            } else {
                // 大きさが算出できなければWindowにも表示されないようにする。
                setMeasuredDimension(1, 1);
            }

        } catch (Exception e) {
            // A failure while measuring is forwarded to the exception listener rather than thrown
            // from layout.
            XmdfUIBase.onXmdfException(e, mOnXmdfExceptionListener);
        }

    }

    /**
     * 再生の現在状態を変更し一時停止するメソッドです。
     */
    public void pausePlayer() {
        // リクエスト状態を一時停止にし
        mRequestState = STATE_PAUSE;

        // 再生されていたら一時停止の発行をする。
        pause();
    }

    /**
     * 設定されたファイルなどを正しく開放するメソッドです。
     */
    public void releaseFile() {
        // Stopping first resets the player so it no longer uses the file that is about to be
        // deleted.
        stop();
        MediaManager.deleteFile(mFilePath);
        // Clearing the path makes startMovie return at once until setPlayFile supplies a new file.
        mFilePath = null;
    }

    /**
     * 現在の音量を設定し直すメソッドです。 Playerの音量に影響する設定が変更された場合はこのメソッドをコールします。
     */
    public void reloadVolume() {
        // Volume handling is left to MediaManager, which receives the context and this view's
        // player.
        MediaManager.reloadVolume(getContext(), mPlayer);
    }

    /**
     * 保存されているデータを復元するメソッドです。
     * 
     * @param savedInstanceState
     *            保存データ
     */
    public void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // The key must match the one StateData.putPosition writes with; a missing entry leaves
            // the current position unchanged.
            StateData saveData = savedInstanceState.getParcelable(SAVE_STATE_KEY);
            if (saveData != null) {
                mVideoPosition = saveData.position;
                // When the player is not yet prepared the restored value is only stored in
                // mVideoPosition and no seek is made.
                if (mIsPrepared) {
                    setPlayPosition(mVideoPosition);
                }
            }
        }
    }

    /**
     * 再生を一時停止し、再生位置を保存します。
     * 
     * @param outState
     *            保存先
     */
    public void saveState(Bundle outState) {
        // Pausing first refreshes mVideoPosition from the player when it is playing; otherwise the
        // last stored position is saved.
        pause();
        // putPosition ignores a null bundle, so nothing is saved in that case.
        StateData.putPosition(outState, mVideoPosition);
    }

    /**
     * 動画サイズ算出のための表示領域を設定するメソッドです。
     * 使用する動画サイズは最大ここでの大きさまで
     * 
     * @param width
     *            領域幅
     * @param height
     *            領域高さ
     */
    public void setDisplaySize(int width, int height) {
        // The new area takes effect only on the next updateTargetSize; a zero in either dimension
        // makes the window size be used instead.
        mDisplayWidth = width;
        mDisplayHeight = height;
    }

    /**
     * フルスクリーン表示フラグを設定するメソッドです。
     * 
     * @param isFullScreen
     *            フルスクリーン表示するか
     */
    public void setIsFullScreen(boolean isFullScreen) {
        // Read by updateTargetSize and onMeasure; setting it does not recompute the target size.
        this.mIsFullScreen = isFullScreen;
    }

    /**
     * 画像の縦横比を保存するフラグの設定をするメソッドです。
     * 
     * @param isSaveAspect
     *            縦横比を保存するフラグ
     */
    public void setIsSaveAspect(boolean isSaveAspect) {
        // Like the fullscreen flag, this only changes the next target calculation and measurement.
        this.mIsSaveAspect = isSaveAspect;
    }

    /**
     * 動画の再生状態が変化した際に発行されるリスナを設定するメソッドです。
     * {@link OnStateNotificationListener} について。
     * 
     * @param broadListener
     *            状態通知用リスナ
     */
    public void setOnVideoStateChangeListener(OnStateNotificationListener broadListener) {
        // A non-null state listener also takes over preparation errors from the exception listener
        // in startMovie.
        this.mOnStateNotificationListener = broadListener;
    }

    /**
     * 例外等のエラー発生時に発生するリスナを登録するメソッドです。
     * 
     * @param exceptionListener
     *            例外発生時に発生するリスナ
     */
    public void setOnXmdfExceptionListener(OnXmdfExceptionListener exceptionListener) {
        // Used for drawing, measuring and, when no state listener is set, preparation errors.
        this.mOnXmdfExceptionListener = exceptionListener;
    }

    /**
     * 動画を設定するメソッドです。 再生中の場合はstopをコールします。 このメソッドがコールされた時は、再生位置も0にリセットされます。
     * 
     * @param filePath
     *            動画ファイルのパス
     */
    public void setPlayFile(String filePath) {
        // 再生を止める。
        stop();
        // 再生準備状態を解除
        mIsPrepared = false;
        // すべて通知を解除する。
        mHandler.removeCallbacks(mPlayCheckRunnable);
        // ファイルパスを保存する。
        mFilePath = filePath;
        // The start position is reset so a new file begins at 0 rather than at the old file's
        // position.
        mVideoPosition = 0;
        // 各変数のリセット
        // windowのリセットはしない。これがされないと正しい比率がわからない
        mVideoWidth = 0;
        // The window size is kept, because it is needed to work out the correct proportions for
        // the next video.
        mVideoHeight = 0;
        mTargetWidth = 0;
        // With the video size at zero, updateTargetSize returns early and leaves a 0x0 target
        // until a new size is known.
        mTargetHeight = 0;
    }

    /**
     * 外部から再生位置を変えるためにコールされます。
     * 
     * @param position
     *            再生位置
     */
    public void setPlayPosition(int position) {
        // The position is passed straight to MediaPlayer.seekTo, which takes milliseconds, with no
        // check of the prepared state.
        mPlayer.seekTo(position);
    }

    /**
     * 動画の再生を開始するメソッドです。
     */
    public void start() {
        // リクエスト状態を再生にする。
        mRequestState = STATE_START;
        // 外部からの呼び出しなので、この時点で動画が流れても良いようにする。
        tryStart();
    }
    
    /**
     * 動画を停止するメソッドです。
     * 再利用のためプリペアド前の状態に戻す
     */
    public void stopPlayer() {
        // リクエスト状態をストップにし
        mRequestState = STATE_STOP;
        // 現在の再生を止める。
        stop();
    }

    /** 動画の再生を終了した際などに発行される処理を実装しているリスナのインタフェースです。 */
    public interface OnStateNotificationListener
    {

      /** 動画時間が終わった際に発行されるコールバックです。 */
      void onCompletion();

      /** 動画の再生開始時に発行されるコールバックです。 */
      void onStart();

      /** 動画の再生停止時に発行されるコールバックです。 */
      void onPause();

      /** 動画の再生STOP時に発行されるコールバックです。 */
      void onStop();

      /** 動画の準備時の例外時に発生するコールバックです。 */
      void onPreparationError(Exception exception);

      /** 動画の再生タイムアウト時に発行されるコールバックです。 */
      void onTimeOutError();
    }

    /** MovieViewの再生位置を保存するためのクラスです。 */
    static final class StateData implements Parcelable
    {
      /** 再生位置 */
      int position;

      /**
       * コンストラクタ
       */
      private StateData(int position)
      {
        // Used by putPosition to wrap the position before storing it in a bundle.
        this.position = position;
      }

      /**
       * Parcelから情報の復元を行う
       * 
       * @param input
       *          読み込み元Parcel
       */
      private StateData(Parcel input)
      {
        // Called by the Creator when a bundle is unparcelled; the read must mirror writeToParcel.
        readFromParcel(input);
      }

      /** 内容の種別を返す */
      @Override
      public int describeContents()
      {
        // The content holds no file descriptors, so 0 is returned.
        return 0;
      }

      /**
       * 再生位置をバンドルに格納する
       * 
       * @param output
       *          保存先バンドル
       * @param position
       *          再生位置
       */
      public static void putPosition(Bundle output, int position)
      {
        // パラメタがなければ処理しない
        if (output == null)
          return;
        // Stored under SAVE_STATE_KEY, the same key restoreState reads.
        StateData data = new StateData(position);

        // MovieViewの状態を格納する
        output.putParcelable(SAVE_STATE_KEY, data);
      }

      /**
       * データ読み込み
       * 
       * @param input
       *          データ読み込み先Parcel
       */
      private void readFromParcel(Parcel input)
      {
        // 初期化パラメタがない場合は無視
        if (input == null)
          return;

        // Exactly one int is read, matching the single writeInt in writeToParcel; changing either
        // side alone would misread the data.
        position = input.readInt();

      }

      /**
       * Parcelへ書き込む
       * 
       * @param outParcel
       *          格納先Parcel
       * @param flags
       *          フラグ
       */
      @Override
      public void writeToParcel(Parcel outParcel, int flags)
      {
        // Only the position is written; this is the whole serialized form.
        outParcel.writeInt(position);
      }

      /**
       * CREATORを明示しないとParcelable処理が不能
       * 
       */
      public static final Parcelable.Creator CREATOR = new StateDataCreator();

      /** Parcelから再生位置を復元するCreator */
      static final class StateDataCreator implements Parcelable.Creator
      {
        /**
         * The raw Creator type makes the result an Object, which getParcelable in restoreState
         * returns as a StateData.
         */
        @Override
        public Object createFromParcel(Parcel source)
        {
          return new StateData(source);
        }

        /**
         * Arrays are created for the framework's Parcelable array handling; the elements start as
         * null.
         */
        @Override
        public Object[] newArray(int size)
        {
          return new StateData[size];
        }
      }
    }
}
