package jp.co.welrirel.xmdf.xmdfng.util;

import android.view.View;

/**
 * フォーカス操作のユーティリティ.
 */
public class FocusUtil {
	/**
	 * ビューのフォーカスを外す. 入力中のキーボードも閉じます.
	 *
	 * @param view フォーカスを持つビュー
	 */
	public static void clearFocus(View view) {
		if (view != null) {
			DialogUtils.hideKeyboard(view);
			view.clearFocus();
		}
	}
}
