/*
 * Click handler that, when the checkbox is ticked, stores the flag through
 * BookAppUtil.setNextHideFontFileFlag, then dismisses BookViewSetting's shared static
 * fontCopyDialog if it exists and is still showing.
 */
package jp.co.welrirel.bsfw.setting.bookview;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;

import jp.co.welrirel.util.BookAppUtil;

/**
 * 「次回から表示しない」ボタン クリックリスナー
 */
final class DialogDismissClickListener implements View.OnClickListener {

	final CheckBox checkBox;
	final Activity activity;

	DialogDismissClickListener(CheckBox checkBox, Activity activity) {
		this.checkBox = checkBox;
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// An unticked box writes nothing, so a flag stored earlier is kept.
		if (checkBox.isChecked()) {
			BookAppUtil.setNextHideFontFileFlag(activity, true);
		}
		if( BookViewSetting.fontCopyDialog != null ){
			if( BookViewSetting.fontCopyDialog.isShowing() ){
				BookViewSetting.fontCopyDialog.dismiss();
			}
		}
	}
}
