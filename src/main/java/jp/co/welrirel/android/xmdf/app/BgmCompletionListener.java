/*
 * Relays MediaPlayer completion for background music to the MediaManager's BGM power-off switch,
 * when one is set; the manager is fixed at construction.
 */
package jp.co.welrirel.android.xmdf.app;

import android.media.MediaPlayer;

/**
 * BGMプレーヤー用のリスナー
 * 再生終了通知の受信リスナーだが、再生開始以降、鳴り終わるまでは通知されない。
 */
class BgmCompletionListener implements MediaPlayer.OnCompletionListener{
	final MediaManager manager;

	/**
     * コンストラクタ
     * @param mediaManager MediaManager
     */
    BgmCompletionListener(final MediaManager mediaManager){
		this.manager = mediaManager;
    }

    /**
     * 再生終了通知受信メソッド
     * @param mp MediaPlayer
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        // The switch field is read at each callback, so a switch set or cleared later takes
        // effect; with none set, the completion is dropped.
        if (manager.mPoweroffSwitchForBGM != null) {
        	manager.mPoweroffSwitchForBGM.notifyCompletion();
        }
    }
}
