/*
 * Plans and runs the short vertical shift played over the visible rows of the bookshelf list.
 * updateScrollOffsets measures the list view of whichever host the adapter has, the activity or
 * the marker list, picks a main offset and sometimes a correction offset, and disables the host's
 * buttons while an animation is expected. animateItem is then called per row and starts
 * TranslateAnimations that bring rows from the offset back to rest; listener callbacks keep
 * pendingAnimations, and onAnimationsFinished re-enables buttons, clears the adapter's animating
 * flag and shows the scrollbar. updateScrollOffsets must run first, since animateItem reads
 * position, offset and pendingOffset.
 */
package jp.co.welrirel.exapps.bookshelfapp;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * リストスクロールアニメーション制御クラス.
 * <p>
 */
class ListScrollAnimator {

    /** 親クラス. */
    final BookshelfAdapter shelf;
    /** 一覧のポジション. */
    private int position;
    /** 一覧のスクロールオフセット. */
    private int offset;
    /** 実行中のアニメーション数. */
    volatile int pendingAnimations;
    /** 補正アニメーションのオフセット. */
    int pendingOffset;

    /**
     * コンストラクタ.
     *
     * @param shelf BookshelfAdapter
     */
    ListScrollAnimator(final BookshelfAdapter shelf) {
        // position -1 and pendingOffset -1 mean no target and no correction until
        // updateScrollOffsets runs.
        this.shelf = shelf;

        //-- 各種初期化
        this.position = -1;
        this.offset = 0;
        pendingAnimations = 0;
        pendingOffset = -1;
    }

    /**
     * スクロールアニメーション用のオフセットを算出する.
     *
     * @param position 一覧のポジション
     */
    final void updateScrollOffsets(final int position) {
        // Kept so animateItem can tell which rows sit above the target and which at or below it.
        this.position = position;
        int shelfSize;
        int dividerHeight;
        int firstHeight;
        int itemGap;
        int includeDividerHeight;
        BookshelfListView listView = null;

        if (shelf.activity != null) {
            listView = shelf.activity.mListView;
        }

        // When both hosts are set, the marker list's view wins because it is assigned second.
        if (shelf.markerList != null) {
            listView = shelf.markerList.bookshelfListView;
        }

        // Counts only the row views currently laid out, not the adapter's items.
        shelfSize = listView.getChildCount();

        // 表示中のアイテムが1つ以下のとき
        if (shelfSize == 0 || shelfSize == 1) {

            // With zero or one visible row there is nothing to shift, so buttons stay enabled and
            // offset and pendingOffset keep their previous values.
            shelf.animating = false;
            if (shelf.activity != null) {
                shelf.activity.setAllButtonEnabled(true);
            }
            if (shelf.markerList != null) {
                shelf.markerList.setAllButtonEnabled(true);
            }
        } else {

            shelf.animating = true;
            if (shelf.activity != null) {
                shelf.activity.setAllButtonEnabled(false);
            }
            if (shelf.markerList != null) {
                shelf.markerList.setAllButtonEnabled(false);
            }
            // Reset on each call so the count and correction from an earlier run do not carry
            // over.
            pendingAnimations = 0;
            pendingOffset = -1;

            int lastIndex = shelf.getCount() - 1;
            dividerHeight = listView.getDividerHeight();
            View v = listView.getChildAt(0);
            firstHeight = v.getHeight();
            int firstTop = v.getTop();
            v = listView.getChildAt(shelfSize - 1);
            int lastBottom = v.getBottom();

            int paddingTop = listView.getPaddingTop();
            int paddingBottom = listView.getPaddingBottom();
            int listViewHeight = listView.getHeight();
            // Distance of the first visible row below the top padding; negative when that row is
            // partly scrolled off.
            itemGap = firstTop - paddingTop;
            includeDividerHeight = dividerHeight + firstHeight;

            // Empty space below the last visible row; negative when the last row is cut off at the
            // bottom.
            int remainderHeight = listViewHeight - lastBottom - paddingBottom;
            // firstHeight is zero before the first row has been laid out; the else branch then
            // measures the second child instead.
            if (firstHeight > 0) {

                //最終行の場合　一つ前位置合わせ
                if (listView.getLastVisiblePosition() == lastIndex - 1
                        && remainderHeight >= 0
                        && listView.getFirstVisiblePosition() > 1) {
                    // A positive offset moves the rows above the target; for example a 100 px row
                    // and a 2 px divider give an offset of 102.
                    offset = includeDividerHeight;

                    //最終行を一画面だけ表示して設定値内に収めたい場合
                } else if (listView.getLastVisiblePosition() < lastIndex - 1
                        && listView.getFirstVisiblePosition() >= 1) {
                    // A negative offset moves only rows at or below the target, which start one
                    // row plus divider lower and slide up.
                    offset = -includeDividerHeight;

                    //最終行が一画面でちょうど設定値内に収まる場合
                } else if (listView.getLastVisiblePosition() == lastIndex - 1
                        && listView.getFirstVisiblePosition() == 1
                        && itemGap >= 0) {

                    offset = -includeDividerHeight;
                } else {
                    // 残り部分のアニメーション分
                    if (-(itemGap + remainderHeight) > firstHeight) {
                        // Example: firstHeight 100, itemGap -80 and remainderHeight -40 give
                        // -(-120) = 120 > 100, so offset = 100 - 40 = 60.
                        offset = firstHeight + remainderHeight;
                    } else {

                        // Example: itemGap -30 gives offset 30, the part of the first row hidden
                        // above the top padding.
                        offset = -itemGap;
                    }
                    // 補正するアニメーション分
                    pendingOffset = firstHeight + dividerHeight - offset;
                }

                // 初回の場合には高さが取れないので、２番目のアイテムを使用する
            }  else {

                // The second child exists here because this branch needs at least two visible
                // rows.
                firstHeight = listView.getChildAt(1).getHeight();
                includeDividerHeight = dividerHeight + firstHeight;
                offset = -includeDividerHeight;

                // When the target is the second-to-last item, buttons are re-enabled and animating
                // cleared at once, although offset is still set for animateItem.
                if (position == lastIndex - 1) {
                    if (shelf.activity != null) {
                        shelf.activity.setAllButtonEnabled(true);
                    }
                    if (shelf.markerList != null) {
                        shelf.markerList.setAllButtonEnabled(true);
                    }
                    shelf.animating = false;
                }
            }
        }
    }

    /**
     * アニメーション終了後の処理を行う.
     */
    void onAnimationsFinished() {
        // The shift that animateDelete turned on ends with the last animation.
        shelf.animationEnabled = false;
        // Runs when the shared counter returns to zero and restores whichever hosts are set.
        if (shelf.activity != null) {
            shelf.activity.setAllButtonEnabled(true);
        }
        if (shelf.markerList != null) {
            shelf.markerList.setAllButtonEnabled(true);
        }
        shelf.animating = false;

        if (shelf.activity != null) {
            shelf.activity.showScrollbar();
        }
        if (shelf.markerList != null) {
            shelf.markerList.showScrollbar();
        }
    }

    /**
     * アイテムのアニメーションを開始する.
     *
     * @param itemPosition アイテムのポジション
     * @param v 対象となるVIEW
     */
    void animateItem(final int itemPosition, final View v) {
        Animation transAni = null;

        // Moves on Y from -offset to 0: with offset 102 a row starts 102 px higher and slides
        // down, with offset -102 it starts 102 px lower and slides up; fillAfter false leaves it
        // at its real layout position afterwards.
        transAni = new TranslateAnimation(0.0F, 0.0F, offset * -1.0F, 0.0F);
        transAni.setFillAfter(false);
        transAni.setDuration(shelf.animationDuration);
        transAni.setAnimationListener(new ShiftAnimationListener(this));
        // With a positive offset, rows above the target get the main shift and rows at or below
        // get only the correction, if there is one.
        if (offset > 0) {

            if (itemPosition < position) {
                // 上方向
                v.startAnimation(transAni);
            }

            // The correction starts pendingOffset px lower and slides up into place.
            if (itemPosition >= position && pendingOffset > 0) {
                transAni = new TranslateAnimation(0.0F, 0.0F,
                    pendingOffset * 1.0F, 0.0F);
                transAni.setFillAfter(false);
                transAni.setDuration(shelf.animationDuration);
                transAni.setAnimationListener(new CorrectionShiftAnimationListener(this));
                v.startAnimation(transAni);
            }

        } else {
            // 下方向
            if (itemPosition >= position) {
                // With an offset of zero or less only rows at or below the target move; rows above
                // stay still.
                v.startAnimation(transAni);
            }
        }
    }
}
