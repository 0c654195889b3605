/*
 * Static helpers shared by the tool screens.
 */
package jp.co.welrirel.exapps.tools;

import android.app.Activity;

import jp.co.welrirel.uiparts.dialog.CustomAlertDialogBuilder;
import jp.co.welrirel.util.ResourceIds;

/**
 * ツール画面の共通処理
 */
final class ToolUtils {

	/**
	 * The private constructor stops instantiation, so the class is used only through its static
	 * methods.
	 */
	private ToolUtils() {
	}

	/**
	 * パスワードデータが壊れていて機能が使えないことを知らせるダイアログを表示します。
	 * 
	 * @param activity 表示元Activity
	 */
	static void showFunctionWrongDialog(Activity activity) {
		// Passing null as the OK listener attaches no action of its own to the button.
		new CustomAlertDialogBuilder(activity)
				.setTitle(ResourceIds.function_wrong_title)
				.setMessage(ResourceIds.function_wrong_message)
				.setPositiveButton(ResourceIds.ok, null)
				.show();
	}
}
