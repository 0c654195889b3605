/*
 * Watchdog thread that sleeps six seconds and then asks any decode using the given options to
 * cancel. If it is interrupted before then, no cancel is requested and the interruption is logged.
 */
package jp.co.welrirel.texture;

import android.graphics.BitmapFactory;

import jp.co.welrirel.util.log.LogUtil;

class DecodeTimeoutThread extends Thread {
    
	final BitmapFactory.Options options;
    final SceneNode owner;
    
    DecodeTimeoutThread(SceneNode owner, String purpose, BitmapFactory.Options options) {
		super(purpose);
		this.owner = owner;
		this.options = options;
	}
	
	@Override
	public void run() {
		try {
			Thread.sleep(6000L);
			options.requestCancelDecode();
		} catch (InterruptedException e) {
			LogUtil.error("UriTexture", "thread had been interrupted", e);
		}
	}
}
