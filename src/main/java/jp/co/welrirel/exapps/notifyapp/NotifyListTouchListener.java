/*
 * Vets touch events on the notification list. It stores each event on the app and, on ACTION_DOWN,
 * decides whether item clicks are disabled. It consumes events while a delete or quit animation
 * runs, and clears mIsScrolling on up or cancel.
 */
package jp.co.welrirel.exapps.notifyapp;

import android.view.MotionEvent;
import android.view.View;

import jp.co.welrirel.util.log.LogUtil;

/**
 * お知らせリストのタッチリスナ
 */
class NotifyListTouchListener implements View.OnTouchListener {
	
	private static final String TAG = "NotifyApp";

	final NotifyApp app;

	/*package*/ NotifyListTouchListener(NotifyApp currentApp) {
		app = currentApp;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		LogUtil.trace(TAG, "ListView.OnTouchListener -----> onTouch");
		// The stored event and the cleared trackball flag tell other app code that input came from
		// touch.
		app.mMotionEvent = event;
		app.mIsTrackBallEvent = false;
		// Clicks are disabled for the whole gesture if an animation is running when the finger
		// goes down.
		if(app.mMotionEvent.getAction() == MotionEvent.ACTION_DOWN) {
			// クリック不能状態にする
			app.mIsItemClickDisable = app.mIsDeleteAnimating || app.mIsQuitAnimating;
		} else if((app.mMotionEvent.getAction() == MotionEvent.ACTION_UP) || (app.mMotionEvent.getAction() == MotionEvent.ACTION_CANCEL)) {
			// Consumes the up or cancel of a gesture that started during an animation unless it
			// became a scroll; a scrolling gesture gets mIsScrolling reset and continues.
			if(app.mIsItemClickDisable && !(app.mIsScrolling)) {
				return true;
			} else {
				// ACTION_UP/CANCELでスクロール解除
				app.mIsScrolling = false;
				LogUtil.trace(TAG, "***** mIsScrolling => false *****");
			}
			
		}

		// 長押しを有効ににする
		app.mListDisplayView.setLongClickable(true);
		// アニメーション中はタッチを無効にする
		return app.mIsDeleteAnimating || app.mIsQuitAnimating;
	}

}
