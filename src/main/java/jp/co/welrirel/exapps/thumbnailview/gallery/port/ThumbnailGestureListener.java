/*
 * Translates touch gestures from a GestureDetector into actions on a ThumbnailViewPort, reading
 * and writing its package-visible fields directly (selectionCancelled, longPressed,
 * touchScrolling, downY, forwardScroll, scrollAnimator). A touch-down either halts a running
 * scroll animation or selects the cell under the finger. Mostly vertical drags scroll the view and
 * clear the selection, and mostly vertical flings start a new PageScroller bounded by the content
 * height. A long press sets longPressed, which makes scroll and fling handling do nothing while it
 * stays set. Every handler except single-tap does nothing unless the view reports isReady(), and
 * horizontal gestures are left unconsumed.
 */
package jp.co.welrirel.exapps.thumbnailview.gallery.port;

import android.view.GestureDetector;
import android.view.MotionEvent;

import jp.co.welrirel.exapps.thumbnailview.gallery.scroller.PageScroller;

/**
 * タッチ操作のイベント処理機能を実装したクラスです。
 */
class ThumbnailGestureListener extends GestureDetector.SimpleOnGestureListener {
    // フリング速度の上限
    private static final float CMD_GESTURE_RANGE = 2500.0F;

    //ThumbnailViewPort
    private final ThumbnailViewPort viewPort;

    /**
     * コンストラクタ
     *
     * @param view ThumbnailViewPort
     */
    ThumbnailGestureListener(ThumbnailViewPort view) {
        super();
        // The listener keeps no gesture state of its own; all flags and the scroller live on this
        // view port.
        viewPort = view;
    }

    /* (non-Javadoc)
     * @see android.view.GestureDetector.SimpleOnGestureListener
     *      #onDown(android.view.MotionEvent)
     */
    @Override
    public boolean onDown(MotionEvent e) {
        // onTapDownイベントの発生を親Viewに通知しない
        if (viewPort.isReady() && !viewPort.selectionCancelled) {
            // スクロールの途中に画面に触れる場合はスクロールの停止を行う
            if (viewPort.scrollAnimator != null && !viewPort.scrollAnimator.isFinished()) {
                // Touching during an animated scroll only stops it; control then falls to the
                // final return false, so this touch neither changes the selection nor is consumed.
                viewPort.scrollAnimator.setFinished(true);
            } else {
                // 選択インデックス(ページ番号またはサムネイル index)の取得
                int index = viewPort.indexAt(e.getX(), e.getY());
                // 選択状態の設定
                if (viewPort.pageLayout) {
                    // silver/galレイアウトの場合、タップ位置から選択ページを取得
                    int pageNum = viewPort.mapToGrid(index);
                    // In page layout the range check is made on the mapped grid value, while
                    // setSelectedIndex still receives the raw index; with itemCount 10, a mapped
                    // value of -1 or 10 clears the selection.
                    if (pageNum >= 0 && pageNum < viewPort.itemCount) {
                        // 範囲内の場合は、選択状態の設定
                        if (viewPort.isItemVisible(index)) {
                            // 選択状態ではない場合は、選択状態を１つ合わせた位置に設定
                            viewPort.setSelectedIndex(index);
                        }
                    } else {
                        // 範囲外の場合は、選択状態の解除
                        viewPort.setSelectedIndex(-1);
                    }
                } else {
                    // 新UI以外は、サムネイル一覧を判断
                    if (index >= 0 && index < viewPort.itemCount) {
                        // 範囲内の場合は、選択状態の設定
                        if (viewPort.isItemVisible(index)) {
                            // 選択状態ではない場合は、選択状態を１つ合わせた位置に設定
                            viewPort.setSelectedIndex(index);
                        }
                    } else {
                        // 範囲外の場合は、選択状態の解除
                        viewPort.setSelectedIndex(-1);
                    }
                }
                // onTapDownの結果を返却
                return true;
            }
        }
        // Reached when the view is not ready, when the selection was cancelled, or after a running
        // scroll was stopped.
        return false;
    }

    /* (non-Javadoc)
     * @see android.view.GestureDetector.SimpleOnGestureListener
     *      #onFling(android.view.MotionEvent, android.view.MotionEvent
     *               , float, float)
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX
            , float velocityY) {
        // onTapDownイベントの発生を親Viewに通知しない
        if (viewPort.isReady() && !viewPort.longPressed) {
            // The gesture is classified by total travel from the first event; equal horizontal and
            // vertical travel counts as vertical, and horizontal flings fall through to return
            // false.
            if (Math.abs(e1.getX() - e2.getX()) > Math.abs(e1.getY()
                    - e2.getY())) {
                // 横方向のスクロールの場合は処理なし
            } else {
                // velocityYの範囲の設定
                if (velocityY > CMD_GESTURE_RANGE) {
                    // Clamps velocity to plus or minus 2500 pixels per second, so a 4000 flick
                    // scrolls as if it were 2500, limiting how far one fling travels.
                    velocityY = CMD_GESTURE_RANGE;
                } else if (velocityY < -CMD_GESTURE_RANGE) {
                    velocityY = -CMD_GESTURE_RANGE;
                }
                // 選択状態解除のフラグを画面スクロール時はここでクリアする
                viewPort.selectionCancelled = false;
                // スクロール開始に合わせて選択状態を解除する
                viewPort.setSelectedIndex(-1);
                // fingerが離れた場合の処理
                viewPort.scrollAnimator = new PageScroller(viewPort.getContext());
                // A fresh scroller is made for every fling and given the current cell layout, view
                // height and row height before fling is called.
                viewPort.scrollAnimator.setPageMetrics(viewPort.cellLayout, viewPort.getHeight(), viewPort.rowHeight, 0);
                // Velocity is negated because a downward finger fling (positive velocityY) must
                // lower scrollY; for example velocityY 1200 becomes -1200, moving toward the top,
                // and the y range is 0 to contentHeight with x fixed at 0.
                viewPort.scrollAnimator.fling(0, viewPort.getScrollY(), 0
                        , -(int) velocityY, 0, 0, 0, viewPort.contentHeight);
                // スクロール描画処理
                viewPort.computeScroll();
                // onTapDownの結果を返却
                return true;
            }
        }
        return false;
    }

    /* (non-Javadoc)
     * @see android.view.GestureDetector.SimpleOnGestureListener
     *      #onLongPress(android.view.MotionEvent)
     */
    @Override
    public void onLongPress(MotionEvent e) {
        // Ignored once the selection was cancelled; longPressed is set before performLongClick so
        // any further movement in this gesture is ignored by onScroll and onFling.
        if (viewPort.isReady() && !viewPort.selectionCancelled) {
            // ロングタップフラグ：選択状態解除フラグを可とする
            viewPort.longPressed = true;
            // VIEWのロングタップ
            viewPort.performLongClick();
        }
    }

    /* (non-Javadoc)
     * @see android.view.GestureDetector.SimpleOnGestureListener
     *      #onScroll(android.view.MotionEvent, android.view.MotionEvent
     *               , float, float
     */
    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX
            , float distanceY) {
        // onTapDownイベントの発生を親Viewに通知しない
        if (viewPort.isReady() && !viewPort.longPressed) {
            // 横方向のスクロールの場合は処理なし
            if (Math.abs(e1.getX() - e2.getX()) > Math.abs(e1.getY()
                    - e2.getY())) {
                // A mostly horizontal drag is not consumed, so it stays available to whatever else
                // handles the event.
                return false;
            } else {
                // スクロールフラグを追加
                viewPort.touchScrolling = true;
                // スクロール前のy座標を設定
                if (viewPort.downY == -1) {
                    // -1 marks downY as unset, so only the first scroll event records the starting
                    // scroll position and later events keep it until downY is set back to -1.
                    viewPort.downY = viewPort.getScrollY();
                }
                // スクロール開始に合わせて選択状態を解除する
                viewPort.setSelectedIndex(-1);
                // スクロール処理
                viewPort.scrollBy(0, (int) distanceY);
                // 画面再描画
                viewPort.invalidate();
                // スクロールの判定
                if (distanceY > 0) {
                    // Onscroll
                    viewPort.forwardScroll = true;
                } else {
                    // Onscrolldown
                    viewPort.forwardScroll = false;
                }
                // By here forwardScroll follows the sign of this step's distanceY (positive when
                // the finger moves up and scrollBy raises scrollY), so it tracks the latest step,
                // not the whole drag.
                return true;
            }
        }
        return false;
    }

    /* (non-Javadoc)
     * @see android.view.GestureDetector.SimpleOnGestureListener
     *      #onSingleTapUp(android.view.MotionEvent)
     */
    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        // Taps are passed straight to handleTap, whose result decides consumption; unlike the
        // other handlers there is no isReady or flag check here.
        return viewPort.handleTap(e);
    }
}
