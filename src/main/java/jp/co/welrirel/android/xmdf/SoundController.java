/*
 * Declares reading and setting the sound setting value and the mute state.
 */
package jp.co.welrirel.android.xmdf;

/**
 * 音声のコントローラ.
 */
public interface SoundController {

    int getSoundInfo();

    boolean getSoundMute();

    void setSoundInfo(int mediaType);

    void setSoundMute(boolean mute);
}
