/*
 * Keeps the notification list in step with screen on and off broadcasts. On screen on it reloads
 * the list if mNotifyDataChangedFlag is set and posts a delayed message to hl. It then restores
 * the list position saved as mContentID and mOffset. On screen off it only calls
 * getFirstPositionContentID.
 */
package jp.co.welrirel.exapps.notifyapp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import jp.co.welrirel.bsfw.cmc.content.LibraryEntry;
import jp.co.welrirel.util.log.LogUtil;

/**
 * 画面状態監視BroadcastReceiver
 */
class ScreenStateReceiver extends BroadcastReceiver {
	
	private static final String TAG = "NotifyApp";

	final NotifyApp app;

	/*package*/ScreenStateReceiver(NotifyApp currentApp) {
		app = currentApp;
	}
	
	@Override
	public void onReceive(Context c, Intent i) {
		LogUtil.debug(TAG, "BroadcastReceiver -----> onReceive");
		if (i.getAction().equals(Intent.ACTION_SCREEN_ON)) {
			LogUtil.trace(TAG, "Intent.getAction() == Intent.ACTION_SCREEN_ON");
			
			// お知らせデータに更新フラグがたっていた場合は再読み込み
			if (app.mNotifyDataChangedFlag){
				// The reload swaps in a new adapter built from fresh data, with the view's item
				// style copied over, then selects position 1, the first row after the fixed top
				// row.
				app.mDataList = app.getListData();
				
				app.mListAdapter = new NotifyListAdapter(app, app,
						app.mDataList);
				app.mListAdapter.itemStyle = app.mListDisplayView.itemStyle;
				app.mListDisplayView.setAdapter(app.mListAdapter);

				// 先頭に移動
				app.mListDisplayView.setSelection(1);
				
				app.mListDisplayView.positionChanged = true;
				
				// The flag is cleared only after the reload, so the next screen on does not reload
				// again unless it is set anew.
				app.mNotifyDataChangedFlag = false;
			}

			// スクロールバー表示を遅延実行する
			LogUtil.trace(TAG, "*****hl.sendEmptyMessageDelayed(0, 500)*****");
			// An empty message with what 0 is delivered to hl after 500 ms.
			app.hl.sendEmptyMessageDelayed(0, 500);

			//一覧状態復元可能判定
			int selection = -1;
			// Restoring happens only if a content ID was saved; the loop looks for its index in
			// mDataList.
			if (app.mContentID != null && app.mContentID.length() > 0) {
				//以前のコンテンツが変更されているか確認
				for (int idx =0; idx < app.mDataList.size(); idx++) {
					LibraryEntry libEnt = (LibraryEntry) app.mDataList.get(idx);
					if (libEnt.getId().equals(app.mContentID)) {
						selection = idx;
						break;
					}
				}
				// If the saved entry is gone, an empty list ends the method there; otherwise the
				// offset is reset and the first item chosen.
				if(selection == -1) {
					//データが一件もなければ終了
					if (app.mDataList.size() <= 0) {
						return;
					}
					//記憶していたオフセット情報をクリアする
					app.mOffset = 0;
					selection = 0;
				}
				// Example: the entry found at index 4 gives setSelectionFromTop(5, mOffset), since
				// list positions are shifted by the fixed top row.
				app.mListDisplayView.positionChanged = true;
				
				// 表示位置を再設定する
		    	app.mListDisplayView.setSelectionFromTop(selection + 1, 
		    			app.mOffset);
		    	app.mListDisplayView.applyPosition();
			}
		} else if (i.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
			LogUtil.trace(TAG, "Intent.getAction() == Intent.ACTION_SCREEN_OFF");
			
			// Screen off only calls getFirstPositionContentID; the screen-on branch above reads
			// mContentID and mOffset.
			app.getFirstPositionContentID();

		}
	}

}
