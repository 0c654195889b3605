/*
 * Tracks scroll state for the notification list. It stores non-idle states on the list view, snaps
 * to an edge when a fling ends, and sets mIsScrolling on touch scroll or fling.
 * NotifyListTouchListener resets that flag on up or cancel.
 */
package jp.co.welrirel.exapps.notifyapp;

import android.widget.AbsListView;

import jp.co.welrirel.util.log.LogUtil;

/**
 * お知らせリストのスクロールリスナ
 */
class NotifyListScrollListener implements AbsListView.OnScrollListener{
	
	private static final String TAG = "NotifyApp";

	final NotifyApp app;

	/*package*/ NotifyListScrollListener(NotifyApp currentApp) {
		app = currentApp;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Only logs; nothing depends on per-frame scroll events.
		LogUtil.trace(TAG, "ListView.OnScrollListener -----> onScroll");
		
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		LogUtil.trace(TAG, "ListView.OnScrollListener -----> onScrollStateChanged");
		
        // AbsListView values are 0 idle, 1 touch scroll and 2 fling. On idle, a stored 2 means the
        // last movement was a fling, so the list snaps.
        if (scrollState == 0) {
            // フリング終了時
            if (app.mListDisplayView.scrollState == 2) {
            	app.mListDisplayView.snapToEdge();
            }
        }
        else {
        	// Only non-idle states are stored; that is what lets the idle branch see the earlier
        	// state.
        	app.mListDisplayView.scrollState = scrollState;
        	if (scrollState == 1) {
        		//スクロールしたら、必ず再描画
				app.mListAdapter.notifyDataSetChanged();

				// Keeps position 0 scrolled out of view whenever it would show at the top during a
				// touch scroll.
				if (app.mListDisplayView.getFirstVisiblePosition() <= 1) {
					app.mListDisplayView.setSelection(1);
				}
        	}
        }
		// Idle only logs; mIsScrolling is cleared by the touch listener instead.
		switch (scrollState) {
		case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
			LogUtil.trace(TAG, "ListView.OnScrollListener.SCROLL_STATE_IDLE");
			break;

		case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
			LogUtil.trace(TAG, "ListView.OnScrollListener.SCROLL_STATE_FLING");
			app.mIsScrolling = true;
			LogUtil.trace(TAG, "***** mIsScrolling => true *****");
			break;

		case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
			LogUtil.trace(TAG, "ListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL");
			app.mIsScrolling = true;
			LogUtil.trace(TAG, "***** mIsScrolling => true *****");
			break;
		}
	}
}
