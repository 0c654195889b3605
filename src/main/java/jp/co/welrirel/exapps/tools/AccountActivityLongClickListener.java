/*
 * Toggles a stored shelf-display flag after repeated long presses on the account screen. On API
 * levels above 7, each long press increments a counter kept on the activity. On the third press
 * the counter returns to zero, the boolean "bookshelforiginal" in the "shelfmode" preferences is
 * flipped and committed, and a short toast reports the new state.
 */
package jp.co.welrirel.exapps.tools;

import android.content.SharedPreferences;
import android.os.Build;
import android.view.View;
import android.widget.Toast;
import jp.co.welrirel.util.ResourceIds;

/**
 * サービスメニューの長押しを実行する為のリスナー
 */
class AccountActivityLongClickListener implements View.OnLongClickListener {

	private final AccountActivity activity;

	/**
	 * コンストラクタ
	 * <p>継続元Activityインスタンス
	 */
	AccountActivityLongClickListener(final AccountActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onLongClick(final View v) {

		// 3回長押しで本棚表示モードを切り替える
		// SDKバージョンが7より大きい場合のみ有効化する
		if (Build.VERSION.SDK_INT > 7) {
			// The count lives on the activity rather than in this listener, so it persists between
			// presses for as long as that activity instance exists.
			this.activity.longClickTime++;
			// Only exact equality with 3 triggers the toggle; for example, the count goes 1, 2,
			// then 3, which toggles the flag and resets the count to 0.
			if (this.activity.longClickTime == 3) {
				// Mode 0 is Context.MODE_PRIVATE, so the preferences file is private to the app.
				final SharedPreferences shelfMode = this.activity.getSharedPreferences("shelfmode", 0);
				final SharedPreferences.Editor editor = shelfMode.edit();
				this.activity.longClickTime = 0;

				final boolean bookshelf_original_state = shelfMode.getBoolean("bookshelforiginal",
						false);
				// 無効の場合、有効に変更
				if (bookshelf_original_state == false) {
					editor.putBoolean("bookshelforiginal", true);
					editor.commit();
					Toast.makeText(
							this.activity,
							this.activity.getResources().getString(ResourceIds.bookshelf_original_on),
							Toast.LENGTH_SHORT).show();
				} else {
					// 有効の場合、無効に変更
					editor.putBoolean("bookshelforiginal", false);
					editor.commit();
					Toast.makeText(
							this.activity,
							this.activity.getResources().getString(ResourceIds.bookshelf_original_off),
							Toast.LENGTH_SHORT).show();
				}
			}
		}
		// Returning false reports the long press as not consumed, so the framework treats the
		// event as unhandled.
		return false;
	}
}
