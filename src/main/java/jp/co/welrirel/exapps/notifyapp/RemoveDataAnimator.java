/*
 * Plans and runs the slide animation shown when one entry is deleted from the list.
 * prepareAnimation takes the adapter position before the entry leaves the list and sets the app's
 * delete-animating flag. It then finds the first and last NotifyItem on screen, locates their
 * entries by id, and chooses moveOffset and lastMoveOffset. The adapter then calls animateRemoval
 * for each data row it rebinds. The two listeners count running animations in pendingAnimations,
 * and once they have all ended, onAnimationsDone clears the flag. Each early exit in
 * prepareAnimation clears the flag itself.
 */
package jp.co.welrirel.exapps.notifyapp;

import android.view.View;
import android.view.animation.TranslateAnimation;

import jp.co.welrirel.bsfw.cmc.content.LibraryEntry;
import jp.co.welrirel.exapps.notifyapp.components.NotifyItem;
import jp.co.welrirel.util.log.LogUtil;

/**
 * ListView Adapter 側でアニメーションを行う
 * 
 * 
 */
class RemoveDataAnimator {
    /**
     * 呼び出し元のNotifyListAdapterインスタンス.
     */
    final NotifyListAdapter adapter;

    /** 削除開始時のリストの位置. */
    int removedPosition;

    /** 移動させる幅. */
    int moveOffset;

    /** 実行中のアニメーションカウント. */
    int pendingAnimations;

    /** 削除位置以降のViewを戻す幅. */
    int lastMoveOffset;


    /**
     * インスタンス生成.
     * @param adapter NotifyListAdapterインスタンス
     */
    RemoveDataAnimator(final NotifyListAdapter adapter) {
        this.adapter = adapter;
        // -1 marks that no deletion has been prepared; lastMoveOffset is also -1 until
        // prepareAnimation's final branch sets it, and animateRemoval bounces only when it is
        // positive.
        this.removedPosition = -1;
        this.moveOffset = 0;
        this.pendingAnimations = 0;
        this.lastMoveOffset = -1;
    }

    /**
     * 移動アニメーションのアニメーション終了後処理.
     */
    final void onAnimationsDone() {
        // アニメーション中フラグをOFF
        this.adapter.app.mIsDeleteAnimating = false;
    }

    /**
     * アニメーションの実行.
     * @param position ポジション
     * @param convertView 対象のView.
     */
    final void animateRemoval(final int position, final View convertView) {
        LogUtil.trace("NotifyApp",
                "RemoveDataAnimation -----> startAnimation(p, v):",
                position, convertView);
        // 移動先位置へ移動させる.
        TranslateAnimation anim =
                new TranslateAnimation(0, 0, this.moveOffset * -1.0f, 0);
        // アニメーションを保持しないように設定
        anim.setFillAfter(false);
        // Each row starts moveOffset pixels above its laid-out place (below it when moveOffset is
        // negative) and slides back to its place without keeping the offset.
        anim.setDuration(this.adapter.animDuration);
        anim.setAnimationListener(new MoveAnimationListener(this));

        // With a positive offset, rows before the removed position slide, and rows at or after it
        // only get the bounce; an offset of zero takes the else branch.
        if (this.moveOffset > 0) { // アニメーションUp処理
            // 削除位置より前のView用の処理(Up処理中)
            if (position < this.removedPosition) {
                convertView.startAnimation(anim);
            }

            // 削除位置以降のView用の処理(Bounce処理中)
            if (position >= this.removedPosition) {
                // Rows at or after the deletion start lastMoveOffset pixels below their place and
                // rise back; with row height 100 and moveOffset 20 they start 80 px down. No
                // bounce runs when lastMoveOffset is -1 or otherwise not positive.
                if (this.lastMoveOffset > 0) {
                    // 一度下の位置に戻してからBounce動作でもとの位置に戻す.
                    anim = new TranslateAnimation(0, 0, this.lastMoveOffset * 1.0f, 0);
                    // アニメーションを保持しないように設定
                    anim.setFillAfter(false);
                    anim.setDuration(this.adapter.animDuration);
                    // The bounce listener shares pendingAnimations with the slide listener, so the
                    // flag waits for both.
                    anim.setAnimationListener(new BounceAnimationListener(this));
                    convertView.startAnimation(anim);
                }
            }
        } else { // アニメーションDown処理
            // 削除位置以降のViewを移動させる
            if (position >= this.removedPosition) {
                // With an offset of zero or less, only rows at or after the removed position move;
                // with moveOffset -100 they start 100 px below their place and rise into the gap,
                // while earlier rows stay still.
                convertView.startAnimation(anim);
            }
        }
    }

    /**
     * 削除処理時のアニメーション前処理.
     * @param position  リストの始まり位置
     */
    public void prepareAnimation(final int position) {
        LogUtil.trace("NotifyApp",
                "RemoveDataAnimation -----> beforeAnimation(p):", position);
        // Resets the state of any earlier deletion. moveOffset is not reset here, but every early
        // exit clears the flag, so getView never calls animateRemoval with a stale value.
        this.removedPosition = position;
        this.pendingAnimations = 0;
        this.lastMoveOffset = -1;
        // アニメーション中フラグをON
        this.adapter.app.mIsDeleteAnimating = true;

        // 現在のListView表示状態を取得
        int dataChildCount = 0;
        // Counts the on-screen children that are NotifyItem rows, leaving out the spacers; with
        // one data row visible or none, nothing is animated.
        final int visibleItemCount =
            this.adapter.app.mListDisplayView.getChildCount();
        // 表示中の子Viewのうち、NotifyItem型のViewをカウント
        for (int i = 0; i < visibleItemCount; i++) {
            if (this.adapter.app.mListDisplayView.getChildAt(i)
                instanceof NotifyItem) {
                dataChildCount =
                    dataChildCount
                        + 1;
            }
        }

        // ListViewの表示中の子ViewがNotifyItem型のViewが1つ以下の場合
        // アニメーション中フラグをOFFにして終了
        if (dataChildCount <= 1) {
            this.adapter.app.mIsDeleteAnimating = false;
            return;
        }

        // データ件数が1件以下の場合はアニメーションは行わない
        // データ件数を確認する（外枠の2件を引いた数）
        final int dataItemCount = this.adapter.getCount() - 2;
        // getCount includes the two spacers, so 3 entries give 5 and dataItemCount 3; with one
        // entry or none, no animation runs.
        if (dataItemCount <= 1) {
            // アニメーションを行わず終了
            // アニメーション中フラグをOFF
            this.adapter.app.mIsDeleteAnimating = false;
            return;
        }
        // 「最初の表示中View」「最後の表示ViewのItem」を取得する
        // このどちらもNotifyItem型
        View firstDataView = null;
        // The first and last NotifyItem children are the top and bottom visible data rows; the
        // first one's height is used as the height of every row.
        for (int i = 0; i < visibleItemCount; i++) {
            final View tempView = this.adapter.app.mListDisplayView.getChildAt(i);
            if (tempView != null && tempView instanceof NotifyItem) {
                firstDataView = tempView;
                break;
            }
        }
        View lastDataView = null;
        for (int i = visibleItemCount - 1; i >= 0; i--) {
            final View tempView = this.adapter.app.mListDisplayView.getChildAt(i);
            if (tempView != null && tempView instanceof NotifyItem) {
                lastDataView = tempView;
                break;
            }
        }

        if ((firstDataView == null)
            || (lastDataView == null)) {
            // 取得したViewがnullの場合は何もせず終了
            // アニメーション中フラグをOFF
            this.adapter.app.mIsDeleteAnimating = false;
            return;
        }

        // １件分の高さを取得する
        final int firstDataViewHeight = firstDataView.getHeight();

        // 取得した「最初の」「最後」の表示中表示アイテムから
        // 今のリストの位置を取得し、前後の移動量を保存する.
        int firstItemTopCalc = -1;
        int firstItemBottomCalc = -1;
        int firstDataPositionCalc = -1;
        int firstDataPositionNew = -1;
        int lastDataPositionCalc = -1;
        int lastDataPositionNew = -1;

        // Finds the list index of each of the two views by comparing entry ids with
        // NotifyItem.label. The list still holds the entry being deleted, so these are 0-based
        // indexes from before the removal. The New copies start equal and are corrected below.
        for (int i = 0; i < this.adapter.notifications.size(); i++) {
            // 「最初」の表示中表示アイテムの取得
            if (firstDataPositionCalc == -1
                    && ((LibraryEntry) this.adapter.notifications.get(i))
                    .getId().equals(((NotifyItem) firstDataView).label)) {
                firstDataPositionCalc = i;
                firstDataPositionNew = firstDataPositionCalc;
            }
            // 「最後」の表示中表示アイテムの取得
            if (lastDataPositionCalc == -1
                    && ((LibraryEntry) this.adapter.notifications.get(i))
                    .getId().equals(((NotifyItem) lastDataView).label)) {
                lastDataPositionCalc = i;
                lastDataPositionNew = lastDataPositionCalc;
            }
            if (firstDataPositionCalc != -1
                    && lastDataPositionCalc != -1) {
                break;
            }
        }
        if (firstDataPositionCalc == -1
            || lastDataPositionCalc == -1) {
            // 表示中のViewに対応するデータが見つからない場合は何もせず終了
            // アニメーション中フラグをOFF
            this.adapter.app.mIsDeleteAnimating = false;
            return;
        }

        firstItemTopCalc = firstDataView.getTop();
        firstItemBottomCalc = firstDataView.getBottom();

        // 移動量から上下のデータ位置を再計算する
        final int lastItemBottomCalc = lastDataView.getBottom();
        final int listViewHeight = this.adapter.app.mListDisplayView.getBottom();
        int firstItemTopNew = firstItemTopCalc;
        int lastItemBottomNew = lastItemBottomCalc;
        // A first row whose bottom is at or above 0 lies fully above the visible area, and viewGap
        // counts whole rows above the top; top -250 with height 100 gives viewGap 2, so the index
        // moves 2 down and the top becomes -50.
        if (firstItemBottomCalc <= 0) {
            // 最初のViewの位置が画面外の場合は
            // 移動量から上下のデータ位置を再計算する
            final int viewGap = (0 - firstItemTopCalc) / firstDataViewHeight;
            firstDataPositionNew = firstDataPositionCalc + viewGap;
            firstItemTopNew = firstItemTopCalc + viewGap * firstDataViewHeight;
        }
        // The same correction applies to a last row whose bottom reaches the list's getBottom
        // value: bottom 1030 with list bottom 800 and height 100 gives viewGap 2, so the index
        // moves 2 up and the bottom becomes 830.
        if (lastItemBottomCalc >= listViewHeight) {
            // 最後のViewの位置が画面外の場合は
            // 移動量から上下のデータ位置を再計算する
            final int viewGap = (lastItemBottomCalc - listViewHeight) / firstDataViewHeight;
            lastDataPositionNew = lastDataPositionCalc - viewGap;
            lastItemBottomNew =
                    lastItemBottomCalc - viewGap * firstDataViewHeight;
        }

        // それぞれのViewと画面外の距離を演算する
        // 最初のViewと画面上の距離
        final int firstTopGap =
                firstItemTopNew - this.adapter.app.mListDisplayView.getPaddingTop();

        // 最後のViewと画面下の距離
        final int lastBottomGap =
                this.adapter.app.mListDisplayView.getHeight()
                        - lastItemBottomNew
                        - this.adapter.app.mListDisplayView.getPaddingBottom();

        // firstTopGap is negative when the top row is cut off above the top padding, and
        // lastBottomGap is negative when the bottom row runs past the bottom padding; a top of -50
        // with padding 0 gives -50.
        LogUtil.trace("NotifyApp",
                "beforeAnimation(            position):", this.removedPosition);
        LogUtil.trace("NotifyApp",
                "beforeAnimation(    visibleItemCount):", visibleItemCount);
        LogUtil.trace("NotifyApp",
                "beforeAnimation(      dataChildCount):", dataChildCount);
        LogUtil.trace("NotifyApp",
                "beforeAnimation(       dataItemCount):", dataItemCount);
        LogUtil.trace("NotifyApp",
                "beforeAnimation(       firstDataView):", firstDataView);
        LogUtil.trace("NotifyApp",
                "beforeAnimation(        lastDataView):", lastDataView);
        LogUtil.trace("NotifyApp",
                "beforeAnimation(firstDataView.height):", firstDataViewHeight);
        LogUtil.trace("NotifyApp",
                "--------------------------------------------------");
        LogUtil.trace("NotifyApp",
                "beforeAnimation(     firstDataIndex*):", firstDataPositionCalc);
        LogUtil.trace("NotifyApp",
                "beforeAnimation(      lastDataIndex*):", lastDataPositionCalc);
        LogUtil.trace("NotifyApp",
                "beforeAnimation(       firstItemTop*):", firstItemTopCalc);
        LogUtil.trace("NotifyApp",
                "beforeAnimation(     lastItemBottom*):", lastItemBottomCalc);
        LogUtil.trace("NotifyApp",
                "beforeAnimation(     firstItemBottom):", firstItemBottomCalc);
        LogUtil.trace("NotifyApp",
                "beforeAnimation(ListView.getBottom()):", listViewHeight);
        LogUtil.trace("NotifyApp",
                "beforeAnimation(ListView.getHeight()):",
                this.adapter.app.mListDisplayView.getHeight());
        LogUtil.trace("NotifyApp",
                "--------------------------------------------------");
        LogUtil.trace("NotifyApp",
                "beforeAnimation(  firstDataIndexNew*):", firstDataPositionNew);
        LogUtil.trace("NotifyApp",
                "beforeAnimation(   lastDataIndexNew*):", lastDataPositionNew);
        LogUtil.trace("NotifyApp",
                "beforeAnimation(    firstItemTopNew*):", firstItemTopNew);
        LogUtil.trace("NotifyApp",
                "beforeAnimation(  lastItemBottomNew*):", lastItemBottomNew);
        LogUtil.trace("NotifyApp",
                "--------------------------------------------------");
        LogUtil.trace("NotifyApp",
                "beforeAnimation(            firstTop):", firstTopGap);
        LogUtil.trace("NotifyApp",
                "beforeAnimation(          lastBottom):", lastBottomGap);
        LogUtil.trace("NotifyApp",
                "--------------------------------------------------");

        // 最後のデータが表示範囲内にあり、先頭より前にデータがある場合
        if (lastDataPositionNew == dataItemCount - 1
            && lastBottomGap >= 0
            && firstDataPositionNew > 0) {
            // TYPE 1: the last entry is fully visible and entries lie above the first visible row,
            // so moveOffset is one row height and rows before the deletion slide in from one row
            // above.
            LogUtil.trace("NotifyApp",
                "beforeAnimation(     TYPE):", "1");
            this.moveOffset = firstDataViewHeight;
        } else if (lastDataPositionNew < dataItemCount - 1
            && firstDataPositionNew >= 0) {
            // 最後のデータより後ろにデータがある場合
            LogUtil.trace("NotifyApp",
                "beforeAnimation(     TYPE):", "2");
            // TYPE 2: entries remain below the last visible row, so rows at and after the deletion
            // slide up from one row below to close the gap.
            this.moveOffset = -1 * firstDataViewHeight;
        } else if (lastDataPositionNew == dataItemCount - 1
            && firstDataPositionNew == 0
            && firstTopGap >= 0) {
            // 全データが表示範囲内に収まっている場合
            LogUtil.trace("NotifyApp",
                "beforeAnimation(     TYPE):", "3");
            // TYPE 3: all entries fit on screen, which is handled like TYPE 2.
            this.moveOffset = -1 * firstDataViewHeight;
            // removedPosition equal to dataItemCount is the last data row; the flag is cleared at
            // once, so getView never calls animateRemoval and no row moves.
            if (this.removedPosition == dataItemCount) {
                // 最後のデータを削除する場合
                // アニメーション中フラグをOFF
                this.adapter.app.mIsDeleteAnimating = false;
            }
        } else {
            // Remaining cases: if the rows overflow the view by more than one row height,
            // moveOffset is lastBottomGap plus one row height. Gaps of -50 and -80 with height 100
            // give 130 > 100, so moveOffset = -80 + 100 = 20.
            if (-1 * (firstTopGap + lastBottomGap) > firstDataViewHeight) {
                // 上下の距離の合計が１件分の高さを超える場合
                LogUtil.trace("NotifyApp",
                    "beforeAnimation(     TYPE):", "4");
                this.moveOffset = lastBottomGap
                    + firstDataViewHeight;
            } else {
                // それ以外は最初のViewの上端までの距離分移動させる
                LogUtil.trace("NotifyApp",
                    "beforeAnimation(     TYPE):", "5");
                // Otherwise the shift is the top gap reversed; a top gap of -30 gives moveOffset
                // 30.
                this.moveOffset = -1 * firstTopGap;
            }
            // 削除位置以降のViewを戻す幅は１件分の高さとの差分
            this.lastMoveOffset = firstDataViewHeight
                - this.moveOffset;
        }

        // Height 100 with moveOffset 20 gives a bounce of 80. If moveOffset ends up at 0 or below,
        // animateRemoval ignores lastMoveOffset and slides the later rows instead.
        LogUtil.trace("NotifyApp",
            "beforeAnimation(    moveH):", this.moveOffset);
        LogUtil.trace("NotifyApp",
            "beforeAnimation(moveHLast):", this.lastMoveOffset);
    }
};
