package jp.co.welrirel.uiparts.optionmenu;

import android.content.Context;
import android.media.AudioManager;
import android.view.KeyEvent;
import android.widget.FrameLayout;

/**
 * Base of the windows that hold a menu; the volume keys adjust the stream set by
 * setVolumeControlStream while the window has focus.
 */
public class BaseDecorView extends FrameLayout {

	/**
	 * the audio stream of the volume keys, USE_DEFAULT_STREAM_TYPE to leave them to the system.
	 */
	private int volumeStream = AudioManager.USE_DEFAULT_STREAM_TYPE;

	/**
	 * constructor
	 * @param context : context of application.
	 */
	public BaseDecorView(Context context) {
		super(context);
	}

	/**
	 * Sets the audio stream adjusted by the volume keys.
	 * @param streamType : the audio stream type.
	 */
	public void setVolumeControlStream(int streamType) {
		this.volumeStream = streamType;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		int keyCode = event.getKeyCode();
		if (volumeStream != AudioManager.USE_DEFAULT_STREAM_TYPE
				&& (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)) {
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				AudioManager audio = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
				audio.adjustStreamVolume(volumeStream,
						keyCode == KeyEvent.KEYCODE_VOLUME_UP ? AudioManager.ADJUST_RAISE : AudioManager.ADJUST_LOWER,
						AudioManager.FLAG_SHOW_UI);
			}
			return true;
		}
		return super.dispatchKeyEvent(event);
	}
}
