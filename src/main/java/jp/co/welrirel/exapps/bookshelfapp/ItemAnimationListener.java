/*
 * Runs when a row's flip ends and decides whether that row finishes the pending load, on the
 * bookshelf list, the marker list, or both. When the list is scrolled past position 0, the
 * animated view is compared with the content of the last child. At the top, it is compared with
 * the content of the second-to-last child, since the last child is then the bottom spacer. On a
 * match it re-enables buttons, clears the adapter's dataPending and shows the scrollbar. In every
 * case it restores the row's animation cache, which animateIn switched off.
 */
package jp.co.welrirel.exapps.bookshelfapp;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import jp.co.welrirel.util.log.LogUtil;

/**
 * 項目アニメーションリスナ
 */
class ItemAnimationListener implements Animation.AnimationListener {

	/**
	 * 自身の項目
	 */
	final View view;
	
	/*
	 * アダプタ
	 */
	final BookshelfAdapter adapter;

	/**
	 * コンストラクタ。
	 * @param adapter アダプタ
	 * @param view 子ビュー
	 */
	ItemAnimationListener(BookshelfAdapter adapter, View view) {
		this.adapter = adapter;
		this.view = view;
	}

	/*
	 * (非 Javadoc)
	 * @see android.view.animation.Animation.AnimationListener#onAnimationEnd(android.view.animation.Animation)
	 */
	@Override
	public void onAnimationEnd(Animation animation) {
		if (adapter.activity != null && adapter.activity.mListView != null) {
		    // 既に画面を埋め尽くしているので、ボタン押下を可能にし、スクロールバーの移動も許可
		    if ((adapter.activity.mListView.getFirstVisiblePosition() > 0) &&
		            (view == ((FrameLayout) adapter.activity.mListView.getChildAt(adapter.activity.mListView
		                    .getChildCount() - 1)).getChildAt(0))) {
		        adapter.activity.setAllButtonEnabled(true);
		        adapter.dataPending = false;
		        adapter.activity.showScrollbar();
                LogUtil.trace("BookshelfListAdapter", "end after animation when new data is full !");
		    }
		    // 画面が埋まっていない場合、下部の項目の読み込み時のアニメーションを認識し、ボタン押下を可
            // 能にし、
		    // スクロールバーの移動も許可
		    else if ((adapter.activity.mListView.getFirstVisiblePosition() == 0) &&
		            (view == ((FrameLayout) adapter.activity.mListView.getChildAt(adapter.activity.mListView
		                    .getChildCount() - 2)).getChildAt(0))) {
		        adapter.activity.setAllButtonEnabled(true);
		        adapter.dataPending = false;
		        adapter.activity.showScrollbar();
		        LogUtil.trace("BookshelfListAdapter", "end after animation when new data is not full !");
		    }
		}
		
		 // 既に画面を埋め尽くしているので、ボタン押下を可能にし、スクロールバーの移動も許可
        if (adapter.markerList != null && adapter.markerList.bookshelfListView != null) {
         if ((adapter.markerList.bookshelfListView.getFirstVisiblePosition() > 0) &&
             (view == ((FrameLayout) adapter.markerList.bookshelfListView.getChildAt(adapter.markerList.bookshelfListView
                 .getChildCount() - 1)).getChildAt(0))) {
             adapter.markerList.setAllButtonEnabled(true);
             adapter.dataPending = false;
             adapter.markerList.showScrollbar();
               LogUtil.trace("BookshelfListAdapter", "end after animation when new data is full !");
         }
         // 画面が埋まっていない場合、下部の項目の読み込み時のアニメーションを認識し、ボタン押下を可
           // 能にし、
         // スクロールバーの移動も許可
         else if ((adapter.markerList.bookshelfListView.getFirstVisiblePosition() == 0) &&
             (view == ((FrameLayout) adapter.markerList.bookshelfListView.getChildAt(adapter.markerList.bookshelfListView
                 .getChildCount() - 2)).getChildAt(0))) {
        	 adapter.markerList.setAllButtonEnabled(true);
             adapter.dataPending = false;
             adapter.markerList.showScrollbar();
               LogUtil.trace("BookshelfListAdapter", "end after animation when new data is not full !");
         }
     }

		((ViewGroup) view).setAnimationCacheEnabled(true);
	}

	/*
	 * (非 Javadoc)
	 * @see android.view.animation.Animation.AnimationListener#onAnimationRepeat(android.view.animation.Animation)
	 */
	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	/*
	 * (非 Javadoc)
	 * @see android.view.animation.Animation.AnimationListener#onAnimationStart(android.view.animation.Animation)
	 */
	@Override
	public void onAnimationStart(Animation animation) {
	}
}
