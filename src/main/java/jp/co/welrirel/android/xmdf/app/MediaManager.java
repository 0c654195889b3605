/*
 * Plays background music and sound effects through two lazily created MediaPlayer instances. Each
 * player is paired with the StreamingMediaSource it was last given and with a RegistryHandle that
 * is closed when playback starts and paused on pause or stop. The entry point playSound(space,
 * mode, flag) checks free storage for sources that are not local proxies and prepares them. It
 * then routes by mode to the effect player or to the one-shot or looping BGM player. Starting a
 * player resets it, sets its data source, prepares it synchronously and applies the volume stored
 * in the database, or zero while the static mute flag is set. The constructor must have run
 * initialize before any play, stop, pause or restart call, and releaseMemory frees the players and
 * the handles.
 */
package jp.co.welrirel.android.xmdf.app;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.math.RoundingMode;

import jp.co.welrirel.android.xmdf.app.dao.DatabaseManager;
import jp.co.welrirel.android.xmdf.app.dao.FontDao;
import jp.co.welrirel.xmdf.xmdfng.listener.ContentEventListener;
import jp.co.welrirel.xmdf.xmdfng.util.FlagHolder;
import jp.co.welrirel.xmdf.xmdfng.util.Logger;
import jp.co.welrirel.xmdf.xmdfng.util.ObjectRegistry;
import jp.co.welrirel.xmdf.xmdfng.util.RegistryHandle;
import jp.co.welrirel.xmdf.xmdfng.util.StreamingMediaSource;
import jp.co.welrirel.xmdf.xmdfng.util.ViewerUtil;

/**
 * 効果音、BGMの再生等をコントロールするクラス.
 */
public class MediaManager {
    /** 変換レート. */
    private static final int CONVERT_RATE = 100000;

    /** 最大音量値. */
    public static final int MAX_VOLUME_VALUE = 15;

    /** デフォルトの音量値. */
    public static final float DEFAULT_VOLUME = 1.0f;

    /** 処理結果:エラー. */
    public static final int RESULT_ERROR_CODE = -1;

    /** 処理結果:正常終了. */
    public static final int RESULT_OK_CODE = 0;

    /**
     * コンストラクタ.
     * @param context コンテキスト
     */
    public MediaManager(Context context) {

        // Only the application context is kept, so no activity is held. It is used later for the
        // database volume lookups and for preparing sources.
        mContext = context.getApplicationContext();

        // The two power-off handles must exist before any play, stop, pause or restart call,
        // because each of those calls pause or close on them.
        initialize();
    }
    /**
     * ミュートON/OFFプロパティ.
     */
    private static boolean mIsMute = false;

    /** 効果音用電源断開始時セットオブジェクト. */
    RegistryHandle mPoweroffSwitchForSound;
    /** BGM用電源断開始時セットオブジェクト. */
    RegistryHandle mPoweroffSwitchForBGM;

    /** コンテキストオブジェクト. */
    private Context mContext = null;
    /** BGM再生用MediaPlayer. */
    private MediaPlayer mBgmPlayer = null;
    /** 効果音再生用MediaPlayer. */
    private MediaPlayer mSoundPlayer = null;
    /** BGM用のStreamingMediaSourceクラス. */
    private StreamingMediaSource mBgmFDInfo = null;
    /** 効果音用のStreamingMediaSourceクラス. */
    private StreamingMediaSource mSoundFDInfo = null;
    /** BGMを一時停止したかどうか. */
    private boolean mIsBgmPaused = false;
    /** 効果音を一時停止したかどうか. */
    private boolean mIsSoundPaused = false;

    /** コンテントイベントリスナー. */
    private ContentEventListener mContentEventListener = null;

    /**
     * MediaManagerクラス内で共通して使用する領域を初期化します.
     */
    public void initialize() {

        // 効果音再生時電源断セットオブジェクト作成
        mPoweroffSwitchForSound = ObjectRegistry.createHandle();
        // BGM再生時電源断セットオブジェクト作成
        mPoweroffSwitchForBGM = ObjectRegistry.createHandle();
    }

    /**
     * メディアの再生状態をチェックします.
     * @param format StreamingMediaSourceクラス
     * @return メディアの再生状態
     */
    private boolean isEnableFilePath(StreamingMediaSource format) {

        // Returns true when the given source names the same file as the current BGM source while
        // the BGM player is playing, or the same file as the current effect source while the
        // effect player is playing. Either match is enough, and a null source or a null stored
        // name gives false.
        boolean result = false;

        String inPath = null;
        String beforePath = null;

        if (null != format && null != mBgmFDInfo) {
            inPath = format.getFileName();
            beforePath = mBgmFDInfo.getFileName();
            if (null != beforePath) {
                // String equality of file names decides the match, not object identity, so a
                // different source object for the same file still counts.
                if (beforePath.equals(inPath) && this.isPlaying(this.mBgmPlayer)) {
                    result = true;
                }
            }
        }

        if (null != this.mSoundFDInfo && null != format) {
            inPath = format.getFileName();
            beforePath = this.mSoundFDInfo.getFileName();
            if (null != beforePath) {
                if (beforePath.equals(inPath) && this.isPlaying(this.mSoundPlayer)) {
                    result = true;
                }
            }
        }

        return result;
    }

    /**
     * プレイヤーの状態を確認します.
     *
     * @param player プレイヤー
     * @return プレイヤーの状態
     */
    private boolean isPlaying(MediaPlayer player) {

        return ((null != player) && player.isPlaying());
    }

    /**
     * 再生中でないメディアファイル情報を解放します.
     * @return ステータスコード
     */
    private int deleteMediaFile(MediaPlayer player) {
        // A null player gives OK with nothing released, and a player that is neither of the two
        // managed ones gives ERROR.
        int status = RESULT_OK_CODE;

        if (null != player) {

            if (player.equals(mBgmPlayer)) {
                // The stored source is checked against itself, so it is kept, with ERROR returned,
                // only while that file is still playing on either player. After stopBgm's reset
                // the BGM side no longer plays, so the source is normally released and the field
                // cleared.
                if (!this.isEnableFilePath(this.mBgmFDInfo)) {
                    if (null != this.mBgmFDInfo) {
                        this.mBgmFDInfo.release();
                        this.mBgmFDInfo = null;
                    }
                } else {
                    status = RESULT_ERROR_CODE;
                }
            } else if (player.equals(mSoundPlayer)) {
                // Same rule for the effect source: it is released and cleared unless its file is
                // still playing.
                if (!this.isEnableFilePath(this.mSoundFDInfo)) {
                    if (null != this.mSoundFDInfo) {
                        this.mSoundFDInfo.release();
                        this.mSoundFDInfo = null;
                    }
                } else {
                    status = RESULT_ERROR_CODE;
                }
            } else {
                status = RESULT_ERROR_CODE;
            }
        }

        return status;
    }

    /**
     * 指定したファイルを削除します.
     * @param path ファイルパス
     * @return 削除の成否
     */
    public static boolean deleteFile(String path) {
        // True only when the file existed and File.delete reported success; a null path, a missing
        // file or a SecurityException all give false.
        boolean isDelete = false;

        if (null != path) {
            try {
                File file = new File(path);
                if (true == file.exists()) {
                    if (true == file.delete()) {
                        isDelete = true;
                    }
                }
            } catch (SecurityException e) {
                e.printStackTrace();
            }
        }
        return isDelete;
    }

    /**
     * フォーマット情報に応じてプレイヤーを準備します.
     *
     * @param player MediaPlayerオブジェクト
     * @param format StreamingMediaSourceオブジェクト
     * @param isLoop ループ再生の成否
     * @return ステータスコード
     */
    private int startMediaPlayer(MediaPlayer player, StreamingMediaSource format, boolean isLoop) {
        // A null player yields OK without touching the source. The player is reset first because
        // setDataSource is only accepted on an idle player, so a player reused for another file
        // must be returned to that state.
        int ret = RESULT_OK_CODE;

        if (null != player) {
            try {
                if (0 != stopMediaPlayer(player)) {
                    ret = RESULT_ERROR_CODE;
                }

                // format must not be null here; exceptions other than IllegalStateException and
                // IOException are not caught and reach the caller, where playSound(space, mode,
                // flag) catches them in its generic handler.
                format.setDataSource(player);

                // prepare blocks until the source is ready, and it takes the same lock on the
                // player that stopMediaPlayer holds around reset.
                synchronized (player) {
                    player.prepare();
                }
                // ボリュームの設定をロードする.
                reloadVolume(mContext, player);

                // Looping is set after prepare, and this method does not call start itself.
                player.setLooping(isLoop);

            } catch (IllegalStateException e) {
                e.printStackTrace();
                // A failure during reset, data source setup or prepare prints the stack trace and
                // is reported as ERROR.
                ret = RESULT_ERROR_CODE;
            } catch (IOException e) {
                e.printStackTrace();
                ret = RESULT_ERROR_CODE;
            }
        }

        return ret;
    }

    /**
     * プレイヤーを停止します.
     * @param player MediaPlayerコントローラ
     * @return ステータスコード
     */
    private static int stopMediaPlayer(MediaPlayer player) {

        // reset returns the player to its idle state and drops its data source. It reports no
        // failure, so OK is returned in every case.
        if (null != player) {
            // 削除時のエラーは取れないので、正常終了と判断
            synchronized (player) {
                player.reset();
            }
        }
        return RESULT_OK_CODE;
    }

    /**
     * メディアプレーヤを再開します.
     *
     * @param player プレイヤー
     */
    private static void reStartMediaPlayer(MediaPlayer player) {
        if (null != player) {
            // Resumes from the paused position; restart calls this only for players that pause
            // found playing.
            player.start();
        }
    }

    /**
     * メディアプレーヤを一時停止します.
     *
     * @param player プレイヤー
     */
    private static void pauseMediaPlayer(MediaPlayer player) {

        // Only a playing player is paused, so pause can be called when nothing has started.
        if (null != player && player.isPlaying()) {
            player.pause();
        }
    }

    /**
     * リスナーを設定します.
     *
     * @param player プレイヤー
     */
    private static void setMediaPlayerListener(MediaPlayer player) {
        if (null != player) {
            // Both settings are applied right after the player is created, before any prepare,
            // which setAudioStreamType requires. Output goes to the music stream.
            player.setOnPreparedListener(getOnPreparedListener());
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        }
    }

    /**
     * プレイヤーリスナーを取得します.
     *
     * @return プレイヤーリスナー
     */
    private static MediaPlayer.OnPreparedListener getOnPreparedListener() {
        return new PlayerPreparedListener();
    }

    /**
     * 再生時のボリュームを設定します.
     *
     * @param context コンテキストオブジェクト
     * @return 再生時のボリューム
     */
    private static float getPlayVolume(Context context) {
        float result = 0.0f;

        // mIsMute is static, so muting through one MediaManager silences the players of every
        // instance the next time their volume is reloaded.
        if (mIsMute) {
            result = 0.0f;
        } else {
            result = getVolumeFromDb(context);
        }
        return result;
    }

    /**
     * DBから音量設定を取得する.
     * @param context コンテキストオブジェクト
     * @return DBから取得した音量値
     */
    private static float getVolumeFromDb(Context context) {
        float result = DEFAULT_VOLUME;

        DatabaseManager databaseManager = DatabaseManager.getInstance(context);

        // A value of -1 means no stored setting and leaves DEFAULT_VOLUME, which is 1.0. Otherwise
        // the stored integer is divided by CONVERT_RATE, so 50000 becomes 0.5.
        int dBVolume = databaseManager.getFontDao().getFontSetting(FontDao.KEY_VOLUME);
        if (dBVolume != -1) {
            // DBから取得した場合は変換が必要になる.
            result = (float) dBVolume / (float) CONVERT_RATE;
        }

        return result;
    }

    /**
     * 渡されたプレイヤーにボリュームを設定します.
     * @param context コンテキストオブジェクト
     * @param player 再生に使用しているMediaPlayerクラス
     */
    public static void reloadVolume(Context context, MediaPlayer player) {
        // Called by startMediaPlayer after every prepare and by reloadVolume() for both players,
        // so a new volume or mute state takes effect on existing players at once.
        setVolume(player, getPlayVolume(context));
    }

    /**
     * プレイヤに音量を設定します.
     * @param player 再生に使用しているMediaPlayerクラス
     * @param volume 音量
     */
    private static void setVolume(MediaPlayer player, float volume) {
        if (null != player) {
            // The same value is applied to the left and right channels.
            player.setVolume(volume, volume);
        }
    }

    /**
     * 音量設定をDBに格納する.
     * @param context コンテキストオブジェクト
     * @param volume 音量
     */
    private static void setVolumeToDb(Context context, float volume) {
        float newVolume = volume;

        // The value is clamped to the range 0 to MAX_VOLUME_VALUE before scaling. For example, 0.5
        // is stored as 50000, 20 is cut to 15 and stored as 1500000, and -1 becomes 0.
        if ((float) MAX_VOLUME_VALUE < volume) {
            newVolume = (float) MAX_VOLUME_VALUE;
        } else if (volume < 0.0f) {
            newVolume = 0.0f;
        }

        // DBに変換したものを保存する.
        int dBVolume = (int) (newVolume * (float) CONVERT_RATE);
        DatabaseManager databaseManager = DatabaseManager.getInstance(context);

        databaseManager.getFontDao().saveFontSetting(FontDao.KEY_VOLUME, Integer.valueOf(dBVolume));
    }

    /**
     * 一時停止します.
     */
    public void pause() {
        // 電源断停止
        this.mPoweroffSwitchForBGM.pause();
        // The effect handle is paused along with the BGM handle, so both stay paused until restart
        // closes them.
        this.mPoweroffSwitchForSound.pause();
        // OR-ing keeps a true flag from an earlier pause, so calling pause twice still lets
        // restart resume a player that was no longer playing the second time.
        this.mIsBgmPaused = this.mIsBgmPaused || isPlaying(this.mBgmPlayer);
        this.mIsSoundPaused = this.mIsSoundPaused || isPlaying(this.mSoundPlayer);
        // The flags are recorded before pausing because isPlaying reports false afterwards.
        pauseMediaPlayer(this.mBgmPlayer);
        pauseMediaPlayer(this.mSoundPlayer);
    }

    /**
     * 一時停止したBGMと効果音を再開します.
     */
    public void restart() {
        // 電源断再開
        this.mPoweroffSwitchForBGM.close();
        this.mPoweroffSwitchForSound.close();
        // Only players that were playing at pause time are resumed. Both flags are then cleared,
        // so a later restart without a pause resumes nothing.
        if (this.mIsBgmPaused) {
            reStartMediaPlayer(this.mBgmPlayer);
        }
        if (this.mIsSoundPaused) {
            reStartMediaPlayer(this.mSoundPlayer);
        }
        this.mIsBgmPaused = false;
        this.mIsSoundPaused = false;
    }

    /**
     * ミュートをON/OFF設定します.
     *
     * @param flg ミュートフラグ(true:ミュート有効, false:ミュート解除)
     */
    public void setMute(boolean flg) {
        // The flag is shared static state; only this instance's players get the new volume here.
        mIsMute = flg;
        this.reloadVolume();
    }

    /**
     * ミュートON/OFFを判定します.
     *
     * @return ミュートON/OFF(true : ミュートON 、false : ミュートOFF)
     */
    public boolean isMute() {
        return mIsMute;
    }

    /**
     * BGM再生中のオーディオのシーク位置を変更します.
     *
     * @param msec シークするミリ秒を指定
     */
    public void seekTo(int msec) {
        // seekTo and the duration and position getters act on the BGM player only, and the call
        // does nothing before a BGM player exists.
        if (null != this.mBgmPlayer) {
            this.mBgmPlayer.seekTo(msec);
        }
    }

    /**
     * 効果音の再生を停止します.
     *
     * @return ステータスコード
     */
    public int stopSound() {
        // 電源断停止
        this.mPoweroffSwitchForSound.pause();
        // The player is reset before deleteMediaFile so the source no longer counts as playing and
        // can be released.
        stopMediaPlayer(this.mSoundPlayer);
        this.mIsSoundPaused = false;
        // If no effect player was ever created, this returns OK and leaves mSoundFDInfo
        // unreleased.
        return this.deleteMediaFile(this.mSoundPlayer);
    }

    /**
     * BGM再生を停止します.
     *
     * @return ステータスコード
     */
    public int stopBgm() {
        // 電源断停止
        this.mPoweroffSwitchForBGM.pause();
        // Same order as stopSound: reset first, then release the BGM source unless its file still
        // plays.
        stopMediaPlayer(this.mBgmPlayer);
        this.mIsBgmPaused = false;
        return this.deleteMediaFile(this.mBgmPlayer);
    }

    /**
     * コンテントイベントリスナーを設定します.
     * @param contentEventListener コンテントイベントリスナー
     */
    public void setContentEventListener(ContentEventListener contentEventListener) {
        this.mContentEventListener = contentEventListener;
    }

    /**
     * 効果音の再生を行います.
     *
     * @param space 効果音プロキシークラス
     * @return ステータスコード
     */
    public int playSound(StreamingMediaSource space) {
        // プレイヤーの作成
        if (null == this.mSoundPlayer) {
            // Created on first use and reused for every later effect; the completion listener
            // receives this manager.
            this.mSoundPlayer = new MediaPlayer();
            setMediaPlayerListener(this.mSoundPlayer);

            // OnCompletionListenerの設定
            this.mSoundPlayer.setOnCompletionListener(new SoundCompletionListener(this));
        }

        // 違うファイルの場合、効果音を停止する
        if (null != this.mSoundFDInfo) {
            // A different file stops the current effect and releases its source. The same file
            // skips this step, and the new source replaces the stored one while startMediaPlayer
            // resets the player anyway.
            if (null != this.mSoundFDInfo.getFileName()) {
                if (!this.mSoundFDInfo.getFileName().equals(space.getFileName())) {
                    this.stopSound();
                }
            }
        }

        // 電源断セット開始
        this.mPoweroffSwitchForSound.close();

        // 再生
        this.mSoundFDInfo = space;
        // Clearing a flag left by an earlier pause keeps restart from starting this new effect.
        this.mIsSoundPaused = false;
        // Effects are never looped.
        return startMediaPlayer(this.mSoundPlayer, space, false);
    }

    /**
     * BGMの再生を行います.
     *
     * @param space BGM用プロキシクラス
     * @param isLoop ループ再生の成否
     * @return ステータスコード
     */
    public int playBgm(StreamingMediaSource space, boolean isLoop) {
        // プレイヤーの作成
        if (null == this.mBgmPlayer) {
            // Created on the first BGM request and reused afterwards.
            this.mBgmPlayer = new MediaPlayer();
            setMediaPlayerListener(this.mBgmPlayer);
            // OnCompletionListenerの設定
            this.mBgmPlayer.setOnCompletionListener(new BgmCompletionListener(this));
        }

        int ret = RESULT_OK_CODE;

        // 違うファイルの場合、BGMを停止する
        if (null != this.mBgmFDInfo
            && (null == this.mBgmFDInfo.getFileName()
            || this.mBgmFDInfo.getFileName().equals(space.getFileName()))) {
            // The outer branch is taken when a BGM source is stored and its name is null or equal
            // to the new one. Only the equal, non-null case acts, and it restarts playback when
            // the player is not playing. A stored source with a null name changes nothing and
            // returns OK. Asking again for the file that is already playing also returns OK and
            // does not restart it from the beginning.
            if (null != this.mBgmFDInfo && null != this.mBgmFDInfo.getFileName()
                && this.mBgmFDInfo.getFileName().equals(space.getFileName())) {
                // 再生中でないとき再生する
                if (!isPlaying(this.mBgmPlayer)) {
                    // 開始時の電源断セットオブジェクトを閉じる
                    this.mPoweroffSwitchForBGM.close();
                    // Cleared so that a stale pause flag cannot make restart start this playback
                    // again.
                    this.mIsBgmPaused = false;

                    // BGM再生を行う
                    ret = startMediaPlayer(this.mBgmPlayer, space, isLoop);
                }
            }
        } else {
            // 別のBGMを停止する
            ret = this.stopBgm();

            // Reached when no source is stored or the names differ: the old BGM is stopped and its
            // source released, then the new source is stored. The result of stopBgm is overwritten
            // by the result of starting playback.
            this.mBgmFDInfo = space;

            // 開始時の電源断セットオブジェクトを閉じる
            this.mPoweroffSwitchForBGM.close();

            // BGM再生を行う
            ret = startMediaPlayer(this.mBgmPlayer, space, isLoop);
        }

        return ret;
    }

    /**
     * 再生データが再度指定される場合は停止します.<br>
     * その後、指定されたモードによりBGM、もしくは効果音の再生を行います.<br>
     * @param space 音源を参照しているStreamingMediaSourceオブジェクト
     * @param mode 再生モード
     * @param flag 再生フラグ
     * @return 音声再生モジュールから返されたステータスコード
     */
    public int playSound(StreamingMediaSource space, int mode, FlagHolder flag) {
        // The result starts as ERROR, so a mode other than 0, 4 or 5 that reaches the switch
        // returns ERROR. So does an exception thrown before any result is set.
        int ret = RESULT_ERROR_CODE;

        try {
            // ファイル名が無い場合は何もせず正常終了する.
            if (TextUtils.isEmpty(space.getFileName())) {
                // An empty or null file name ends the call with OK before any storage check.
                return RESULT_OK_CODE;
            }

            // Only sources that are not local proxies are size-checked and prepared here;
            // local-proxy sources go straight to the mode switch.
            if (!space.isLocalProxy()) {
                // Without a manager the resource size is taken as 0.
                long resource =
                    space.getManager() != null ? space.getManager().getResourceSize(space.getFileName()) : 0;

                // 有効なリソースサイズを取得します。
                double freeSpaceMb = ViewerUtil.calcFreeSpaceMb(resource);

                // 容量が足りていない場合はエラーを返す.
                if (freeSpaceMb < 0) {
                    // On a shortfall only mode 0 reports it. It shows a dialog with the negated
                    // value of freeSpaceMb, rounded to one decimal place with RoundingMode.UP, and
                    // returns ERROR. Every other mode returns OK silently.
                    if (mode != 0) {
                        // Undefinedなのでエラーではなく正常終了となる.
                        ret = RESULT_OK_CODE;
                    } else {
                        mContentEventListener.onShowAlertDialog(
                                78021, null,
                                1,
                                -ViewerUtil.roundToScale(freeSpaceMb, 1, RoundingMode.UP));
                        ret = RESULT_ERROR_CODE;
                    }
                    return ret;
                }
                // A failed prepare is treated as nothing to play: OK is returned and the source is
                // not released.
                if (!space.prepare(mContext)) {
                    // Undefinedなのでエラーではなく正常終了となる.
                    return RESULT_OK_CODE;
                }
            } else {
                // ローカルプロキシを使っている状況ではそのまま再生を行う.
            }

            // 再生モードの指定がある場合に再生処理を行う
            switch (mode) {
                case 0:
                    // If the effect fails to start, the source is released and an error dialog is
                    // shown, and ERROR is still returned.
                    ret = playSound(space);
                    // 音声再生モジュール側からエラーが返された場合はエラーメッセージを表示する.
                    if (ret == RESULT_ERROR_CODE) {
                        // リソース解放
                        space.release();
                        mContentEventListener.onShowAlertDialog(
                                79008, null,
                                1);
                    }
                    break;
                case 4:
                    // Mode 4 plays the BGM once and mode 5 loops it, and their results are
                    // returned unchanged.
                    ret = playBgm(space, false);
                    break;
                case 5:
                    ret = playBgm(space, true);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            // Any exception from the checks, the preparation or playback releases the source and
            // shows a playback error dialog, or logs when no listener is set. The result stays
            // whatever it held, normally ERROR.
            if (space != null) {
                space.release();
            }
            if (mContentEventListener != null) {
                // 再生エラーのダイアログを表示する.
                mContentEventListener.onShowAlertDialog(
                        73004, null,
                        1);
            } else {
                Logger.error();
            }
        }

        return ret;
    }

    /**
     * プレイヤーを破棄し、ポインタをクリアします.
     */
    public void releaseMemory() {
        // After this, pause, restart and the play and stop methods would dereference null
        // switches. The players themselves are released here as well.
        if (null != this.mBgmPlayer) {
            this.mBgmPlayer.release();
            this.mBgmPlayer = null;
        }
        if (null != this.mSoundPlayer) {
            this.mSoundPlayer.release();
            this.mSoundPlayer = null;
        }
        // The pause flags are cleared so a later restart has nothing to resume on the released
        // players.
        this.mIsBgmPaused = false;
        this.mIsSoundPaused = false;

        ObjectRegistry.releaseHandle(this.mPoweroffSwitchForBGM);
        this.mPoweroffSwitchForBGM = null;

        ObjectRegistry.releaseHandle(this.mPoweroffSwitchForSound);
        this.mPoweroffSwitchForSound = null;
    }

    /**
     * ボリュームの設定を反映します.
     */
    public void reloadVolume() {
        // Applies the stored volume, or zero while muted, to each player that exists; a null
        // player is skipped inside setVolume.
        this.reloadVolume(this.mContext, this.mBgmPlayer);
        this.reloadVolume(this.mContext, this.mSoundPlayer);
    }

    /**
     * ユーザからボリュームの設定を受け取ります.
     * @param volume 音量
     */
    public void setVolume(float volume) {
        // The value is clamped and stored first, then read back for both players, so the applied
        // volume is the clamped and scaled one.
        setVolumeToDb(mContext, volume);
        this.reloadVolume();
    }

    /**
     * 現在のボリュームを返します.
     * @return 現在のボリューム
     */
    public float getVolume() {
        // Reads the stored level rather than the muted one, so it still reports the saved value
        // while mute is on.
        return getVolumeFromDb(mContext);
    }

    /**
     * 現在再生されているプレイヤーの再生時間を返します.
     * @return 再生時間
     */
    public int getDuration() {
        // Returns 0 until a BGM player exists; the effect player is never consulted here or in
        // getCurrentPosition.
        int duration = 0;

        if (null != this.mBgmPlayer) {
            duration = this.mBgmPlayer.getDuration();
        }

        return duration;
    }

    /**
     * 現在再生されているプレイヤーの再生されてきた時間を返します.
     * @return 再生時間
     */
    public int getCurrentPosition() {
        int currentPosition = 0;

        if (null != this.mBgmPlayer) {
            currentPosition = this.mBgmPlayer.getCurrentPosition();
        }

        return currentPosition;
    }
}
