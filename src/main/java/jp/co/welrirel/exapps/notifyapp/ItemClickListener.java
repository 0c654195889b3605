/*
 * Opens the viewer for a tapped row only when no scroll, quit animation or delete animation is
 * active and no earlier tap is pending. Otherwise it only re-enables long click.
 */
package jp.co.welrirel.exapps.notifyapp;

import android.view.View;
import android.widget.AdapterView;

import jp.co.welrirel.util.log.LogUtil;

/**
 * アイテムクリックリスナ
 */
class ItemClickListener implements AdapterView.OnItemClickListener {
	
	private static final String TAG = "NotifyApp";

	final NotifyApp app;

	/*package*/ ItemClickListener(NotifyApp currentApp) {
		app = currentApp;
	}

	@Override
	public void onItemClick(AdapterView parent, View v, int position, long id) {
		LogUtil.trace(TAG, "ListView.OnItemClickListener -----> onItemClick");
		// This listener sets mIsItemClicked but never clears it, so further taps are ignored until
		// other app code resets it.
		if (!app.mIsScrolling 
				&& !app.mIsQuitAnimating
				&& !app.mIsDeleteAnimating
				&& !app.mIsItemClicked) {
			// クリックフラグ設定 
			app.mIsItemClicked = true;
			// 詳細表示画面へ遷移
			app.transitToViewer(position);
		} else {
			// 長押しを有効ににする
			app.mListDisplayView.setLongClickable(true);
			
		}
	}

}
