/*
 * Reacts to size changes of the marker list view by comparing the window's visible display height
 * with the activity's stored screenHeight. Only when they differ does it re-measure the screen and
 * re-apply the layout with mode 3 and argument 0, so a callback that leaves the visible height
 * unchanged causes no relayout.
 */
package jp.co.welrirel.exapps.bookshelfapp;

import android.graphics.Rect;
import jp.co.welrirel.util.log.LogUtil;

/**
 * マーカー一覧の画面のサイズの変更を受け取るリスナー.
 * <p>
 */
class MarkerListSizeListener implements ViewSizeListener {

    /** Activityクラス. */
    final MarkerListApp activity;

    /**
     * コンストラクタ.
     *
     * @param activity MarkerListApp
     */
    MarkerListSizeListener(final MarkerListApp activity) {

        this.activity = activity;
    }

    /**
     * サイズ変更通知.
     *
     * @param w 変更後のwidth
     * @param h 変更後のheight
     * @param oldw 変更前のwidth
     * @param oldh 変更前のheight
     */
    @Override
    public void onViewSizeChanged2(final int w, final int h,
            final int oldw, final int oldh) {

        LogUtil.trace("MarkerListApp", "onViewSizeChanged()"
                + ": w=" + w
                + ", h=" + h
                + ", oldw=" + oldw
                + ", oldh=" + oldh);

        // 画面サイズ.
        Rect rect = new Rect();
        // The visible display frame leaves out window areas such as the status bar and an open
        // soft keyboard, so showing the keyboard changes this height.
        activity.getWindow().getDecorView()
            .getWindowVisibleDisplayFrame(rect);
        int screenHeight = rect.height();
        LogUtil.trace("MarkerListApp", "screenHeight"
                + ": old=" + activity.screenHeight
                + ", new=" + screenHeight);

        // 前回計測時点と異なる場合
        if (activity.screenHeight != screenHeight) {

            // Re-measuring comes before re-applying the layout mode.
            activity.measureScreen();

            activity.applyLayoutMode(3, 0);
        }
    }
}
