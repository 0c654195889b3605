/*
 * When the common return button is clicked, reports the state "Desk" to ExStatusManagerModule with
 * a single row {"Initial", ""}.
 */
package jp.co.welrirel.exapps.notifyapp;

import android.os.Bundle;

import java.lang.reflect.Array;

import jp.co.welrirel.appparts.commonbutton.OnReturnClickListener;
import jp.co.welrirel.util.log.LogUtil;

/**
 * 戻るボタンのクリックリスナ
 */
class ReturnClickListener implements OnReturnClickListener{
	
	private static final String TAG = "NotifyApp";

	final NotifyApp app;
	

	/*package*/ReturnClickListener(NotifyApp currentApp) {
		app = currentApp;
	}

	@Override
	public void onReturnClick(Bundle bundle) {
		LogUtil.trace(TAG, "CommonButton.OnReturnClickListener -----> onReturnClick");
		
		// ExStatusManagerModuleに「Desk」状態を通知する
		String[][] statusData = (String[][]) Array.newInstance(String.class, 1, 2);
		// The bundle passed in is not used; the data is always this fixed row.
		statusData[0][0] = "Initial";
		statusData[0][1] = "";
		app.saveStatusToExStatusManagerModule("Desk", statusData);
	}

}
