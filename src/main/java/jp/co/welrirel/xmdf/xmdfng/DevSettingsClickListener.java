/*
 * Dialog click listener in which the positive button opens the system developer settings and any
 * other button ends the activity through finishFromAlert(false).
 */
package jp.co.welrirel.xmdf.xmdfng;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

class DevSettingsClickListener implements DialogInterface.OnClickListener {
	final XmdfUIActivity activity;

	/**
	 * 생성 Activity객체에 대한 참조를 확보한다.
	 * 
	 * @param xmdfUIActivity
	 *            객체
	 */
	DevSettingsClickListener(final XmdfUIActivity xmdfUIActivity) {
		this.activity = xmdfUIActivity;
	}

	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		if (which == DialogInterface.BUTTON_POSITIVE) {
			// On Honeycomb or later, the explicit settings component is tried first, falling back
			// to the generic developer-settings action when that activity is absent. Older
			// versions use the action directly.
			if (DeviceCompat.isHoneycombOrLater()) {
				final Intent intent = new Intent(Intent.ACTION_MAIN);
				intent.setClassName("com.android.settings",
						"com.android.settings.DevelopmentSettings");
				try {
					activity.startActivity(intent);
				} catch (ActivityNotFoundException ane) {
					final Intent settingsIntent = new Intent(
							Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS);
					settingsIntent.addCategory(Intent.CATEGORY_DEFAULT);
					activity.startActivity(settingsIntent);
				}
			} else {
				final Intent intent = new Intent(
						Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS);
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				activity.startActivity(intent);
			}
		} else {
			activity.finishFromAlert(false);
		}
	}

}
