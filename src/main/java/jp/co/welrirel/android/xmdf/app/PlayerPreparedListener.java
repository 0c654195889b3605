package jp.co.welrirel.android.xmdf.app;

import android.media.MediaPlayer;

/**
 * MediaPlayerセット完了リスナー.
 */
final class PlayerPreparedListener implements MediaPlayer.OnPreparedListener {
	/**
	 * コンストラクタ.
	 */
	PlayerPreparedListener() {
	}

	/**
	 * セット完了通知を受け取る.
	 * @param mp MediaPlayer
	 */
	@Override
	public void onPrepared(MediaPlayer mp) {
		// セット完了したら再生
		mp.start();
	}
};
