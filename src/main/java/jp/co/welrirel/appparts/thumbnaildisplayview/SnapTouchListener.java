/*
 * Snaps a thumbnail strip once the finger lifts. onTouch works out a reference point in the
 * owner's scroll view. snapToNearest then collects the centre of each thumbnail in the owner's
 * container, and findNearestOffset returns the gap to the closest one, which is then scrolled by.
 * The scroll views, container and itemsPerLine are read from the owner at each touch.
 */
package jp.co.welrirel.appparts.thumbnaildisplayview;

import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * タッチ操作に関するリスナー
 *
 */
class SnapTouchListener implements View.OnTouchListener {
	/**
	 * Picks which of the owner's scroll views is measured and scrolled; any other value leaves
	 * both untouched.
	 */
	private byte orientation;

    /**
     * タッチ操作の対象となるThumbnailDisplayView
     */
    final ThumbnailDisplayView owner;

    /**
     * コンストラクタ
     */
    public SnapTouchListener(final ThumbnailDisplayView root, final byte orientation) {
		super();
        this.owner = root;
		this.orientation = ThumbnailDisplayView.ORIENTATION_HORIZONTAL;
		this.orientation = orientation;
	}

    /**
     * コンテンツを移動する
     * @param vpOrigin View中央座標
     */
    private void snapToNearest(final int[] vpOrigin) {
        ArrayList<int[]> viewPositions = new ArrayList<int[]>();
        for (int i = 0; i < owner.thumbnailContainer.getChildCount(); i++) {
            View view = owner.thumbnailContainer.getChildAt(i);

            int[] viewPos = new int[2];
            viewPos[0] = (view.getRight() + view.getLeft()) / 2;
            viewPos[1] = (view.getBottom() + view.getTop()) / 2;

            viewPositions.add(viewPos);
        }

        // With no children the offset stays {0, 0}, so the scroll moves nothing.
        int[] distance = findNearestOffset(viewPositions, vpOrigin);
        if (orientation == ThumbnailDisplayView.ORIENTATION_HORIZONTAL) {
            owner.horizontalScroll.scrollBy(distance[0], distance[1]);
        } else if(orientation == ThumbnailDisplayView.ORIENTATION_VERTICAL){
            owner.verticalScroll.scrollBy(distance[0], distance[1]);
        }
    }

    /**
     * 近いオフセットを見つける。
     */
    private int[] findNearestOffset(final ArrayList<int[]> viewPositions,
                                    final int[] vpOrigin) {
        int[] offset = new int[2];
        int[] current;
        long distance;
        long minDistance = Long.MAX_VALUE;

        for (int i = 0; i < viewPositions.size(); i++){
            current = viewPositions.get(i);
            // The squares are summed as long so that large pixel gaps cannot overflow int.
            distance = ((long) (current[0] - vpOrigin[0]) * (current[0] - vpOrigin[0]))
                        + ((long) (current[1] - vpOrigin[1]) * (current[1] - vpOrigin[1]));
            // With >= a tie goes to the later child: centres at 100 and 300 with the reference at
            // 200 yield offset 100.
            if (minDistance >= distance) {
                offset[0] = current[0] - vpOrigin[0];
                offset[1] = current[1] - vpOrigin[1];
                minDistance = distance;
            }
        }
        return offset;
    }

    /**
     * 指が離れた場合のみ動作する
     * orientationからViewを取得する
     * 画面の縦横それぞれの中心座標を求める
     * 中心データを送る
     */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int[] vpOrigin = new int[2];

		// Only finger-up snaps; every other action passes straight through.
		if(event.getAction() == MotionEvent.ACTION_UP){
			int left = 0, top = 0, bottom = 0, right = 0;
			int scrollX = 0, scrollY = 0;

			if(orientation == ThumbnailDisplayView.ORIENTATION_HORIZONTAL){
				left = owner.horizontalScroll.getLeft();
				top = owner.horizontalScroll.getTop();
				bottom = owner.horizontalScroll.getBottom();
				right = owner.horizontalScroll.getRight();
				scrollX = owner.horizontalScroll.getScrollX();
				scrollY = owner.horizontalScroll.getScrollY();
			}
			else if(orientation == ThumbnailDisplayView.ORIENTATION_VERTICAL){
				left = owner.verticalScroll.getLeft();
				top = owner.verticalScroll.getTop();
				bottom = owner.verticalScroll.getBottom();
				right = owner.verticalScroll.getRight();
				scrollX = owner.verticalScroll.getScrollX();
				scrollY = owner.verticalScroll.getScrollY();
			}

			// The reference point is the scroll offset plus the view size divided by twice
			// itemsPerLine: width 600, itemsPerLine 3 and scrollX 250 give 250 + 100 = 350.
			vpOrigin[0] = scrollX  + ((right - left) / (owner.options.itemsPerLine * 2));
			vpOrigin[1] = scrollY  + ((bottom - top) / (owner.options.itemsPerLine * 2));

			snapToNearest(vpOrigin);
		}

		// Returning false leaves the event unconsumed, so the scroll view still does its own
		// scrolling.
		return false;
	}
}
