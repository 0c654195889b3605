package jp.co.welrirel.xmdf.xmdfng;

import android.content.Context;
import android.media.MediaPlayer;

public class SoundPlayer {

    private static int currentSound = -1;
    private static MediaPlayer mediaPlayer = null;

    /**
     * Unused by the shown code since play has no body.
     */
    private static final int PLAYER_STREAM = 1 ;

    public static void play(Context context, int resid) {
    }

    /**
     * Safe to call repeatedly: the player is released only once and the field is nulled so a
     * second call does nothing.
     */
    public static void stop() {
        currentSound = -1;
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
