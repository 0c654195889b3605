package jp.co.welrirel.xmdf.xmdfng;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

/**
 * Button of the date error dialog: the positive button opens the system date settings, any other
 * button closes the viewer. The refusal itself stays as it is.
 */
class DateErrorClickListener implements DialogInterface.OnClickListener {
	final XmdfUIActivity activity;

	DateErrorClickListener(final XmdfUIActivity xmdfUIActivity) {
		this.activity = xmdfUIActivity;
	}

	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		if (which == DialogInterface.BUTTON_POSITIVE) {
			final Intent intent = new Intent(Settings.ACTION_DATE_SETTINGS);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			activity.startActivity(intent);
		} else {
			activity.finishFromAlert(false);
		}
	}
}
