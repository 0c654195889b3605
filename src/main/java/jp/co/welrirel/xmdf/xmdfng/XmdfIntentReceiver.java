/*
 * Reacts to two broadcasts through LoadLibraryHelper: after boot it loads the library and preloads
 * classes, and on the font-setting action it loads font data. Any other action is ignored.
 */
package jp.co.welrirel.xmdf.xmdfng;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import jp.co.welrirel.android.xmdf.LoadLibraryHelper;
import jp.co.welrirel.xmdf.xmdfng.util.Logger;

public class XmdfIntentReceiver extends BroadcastReceiver{
	
	private String logPrefix = "XmdfIntentReceiver:";
	/**
	 * Matched exactly against the action of each incoming intent.
	 */
	private String fontSettingAction = "jp.co.welrirel.xmdf.FONT_SETTING_OUT";

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (Intent.ACTION_BOOT_COMPLETED.equals(action)) {
			Logger.verbose(logPrefix + "onReceive BOOT_COMPLETED");
			LoadLibraryHelper.xmdfLoadLibrary();
			LoadLibraryHelper.preLoadClasses(context);
		} else if (fontSettingAction.equals(action)) {
			Logger.verbose(logPrefix + "onReceive jp.co.welrirel.xmdf.FONT_SETTING_OUT.try load font");
			LoadLibraryHelper.loadFontData(context, true);
		}
	}
}
