/*
 * Polls the external storage state every 200 until the app is ready and the card settles. It shows
 * a checking dialog once while waiting and calls initData when done. checkStartTime and
 * sdCardDialogShown persist between messages.
 */
package jp.co.welrirel.exapps.deskapp;

import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import jp.co.welrirel.bsfw.utils.ExternalStorage;
import jp.co.welrirel.util.SdCardStateMonitor;

/**
 * SDカード検出挿抜処理
 */
class SdCardStateHandler extends Handler {
	final DeskApp app;
    /**
     * Message time when a checking poll began; 0 means no poll is being timed.
     */
    private long checkStartTime = 0;
    private boolean sdCardDialogShown = false;

    SdCardStateHandler(DeskApp deskApp) {
        super();
        app = deskApp;
    }

    @Override
    public void handleMessage(Message msg) {
    	String sdState = ExternalStorage.getStorageState();
    	// In default-setting mode polling stops entirely, because no message is reposted.
    	if (app.mDefaultSettingFlg) {
            checkStartTime = 0L;
            return;
        }
    	// Until the surface, registration and load flags are all true, retry in 200 and restart
    	// the timing.
    	if (!(app.mRenderView.isSurfaceReady() && app.mIsRegSdCard && app.mIsTimeToLoadData)) {
        	sendEmptyMessageDelayed(0, 200);
            checkStartTime = 0L;
            return;
        }

		// Mounted counts only once the message time is more than 1000 past checkStartTime. With
		// checkStartTime at 0, the message time alone must exceed 1000. Inside that window a
		// mounted state falls to the else branch unless isUnmounting is true, and that branch
		// leaves the eject flags untouched.
		if (sdState != null && sdState.equals(Environment.MEDIA_MOUNTED) && (msg.getWhen() > (checkStartTime + 1000L))) {
            sdCardDialogShown = false;
            app.initData();
            checkStartTime = 0L;
            DeskApp.mIsEjected = false;
            SdCardStateMonitor.unmounting = false;
		}

		else if ((sdState != null && sdState.equals(Environment.MEDIA_CHECKING))
				|| app.isUnmounting()) {
			if (!sdCardDialogShown) {
				sdCardDialogShown = true;
				app.showSdcardCheckDialog();
    		}
      		// Keeps polling every 200 while checking. The start time comes only from the first
      		// such message, e.g. 5000, so mounted counts after 6000.
      		sendMessageDelayed(new Message(), 200);
			if (checkStartTime == 0L) {
                checkStartTime = msg.getWhen();
    		}
    	}
		else {
            sdCardDialogShown = false;
            app.initData();
            checkStartTime = 0L;
    	}
    }
}
