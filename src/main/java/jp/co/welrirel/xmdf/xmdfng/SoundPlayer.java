/*
 * Plays short raw-resource sounds through one shared static MediaPlayer, keeping it prepared for
 * the last sound so replaying it is cheap.
 */
package jp.co.welrirel.xmdf.xmdfng;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import java.io.IOException;

public class SoundPlayer {

    private static int currentSound = -1;
    private static MediaPlayer mediaPlayer = null;

    /**
     * The stream the sounds play on (AudioManager.STREAM_SYSTEM).
     */
    private static final int PLAYER_STREAM = 1 ;

    /**
     * With no player, or with a different resid, the old player is released and the new resource
     * is prepared synchronously. On an IOException everything is reset and play returns without
     * sound.
     */
    public static void play(Context context, int resid) {
        // The player of the last sound is kept and rewound; another sound replaces it.
        if (mediaPlayer == null || currentSound != resid) {
            stop();
            try {
                AssetFileDescriptor fd = context.getResources().openRawResourceFd(resid);
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setAudioStreamType(PLAYER_STREAM);
                mediaPlayer.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
                fd.close();
                mediaPlayer.prepare();
                currentSound = resid;
            } catch (IOException e) {
                stop();
                return;
            }
        }
        mediaPlayer.seekTo(0);
        mediaPlayer.start();
    }

    /**
     * Also resets currentSound to -1, so the next play always reloads.
     */
    public static void stop() {
        currentSound = -1;
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
