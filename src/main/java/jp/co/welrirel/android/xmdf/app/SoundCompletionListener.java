/*
 * Forwards sound-effect playback completion from MediaPlayer to the MediaManager's sound power-off
 * switch, like the BGM listener but with the separate sound switch.
 */
package jp.co.welrirel.android.xmdf.app;

import android.media.MediaPlayer;

/**
 * 効果音プレーヤー用のリスナー
 * 再生終了通知の受信リスナーだが、再生開始以降、鳴り終わるまでは通知されない。
 */
class SoundCompletionListener implements MediaPlayer.OnCompletionListener{
	final MediaManager manager;

	/**
     * コンストラクタ
     * @param mediaManager MediaManager
     */
    SoundCompletionListener(final MediaManager mediaManager){
        manager = mediaManager;
    }

    /**
     * 再生終了通知受信メソッド
     * @param mp MediaPlayer
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        // Read at each callback; if no switch is set, the completion is ignored.
        if (manager.mPoweroffSwitchForSound != null) {
        	manager.mPoweroffSwitchForSound.notifyCompletion();
        }
    }
}
