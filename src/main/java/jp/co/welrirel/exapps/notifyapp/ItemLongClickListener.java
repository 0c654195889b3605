/*
 * Decides what a long press on a list row does. Nothing happens unless the app is idle: no
 * scrolling, no delete or quit animation, a recorded motion event with at most one pointer, and no
 * item click in progress. A null last motion event also blocks the press. A trackball long press
 * opens the viewer at that position. A touch long press marks the list as long-pressed with a menu
 * showing, then opens the option menu for the row.
 */
package jp.co.welrirel.exapps.notifyapp;

import android.view.View;
import android.widget.AdapterView;

import jp.co.welrirel.exapps.notifyapp.components.NotifyItem;
import jp.co.welrirel.util.log.LogUtil;

/**
 * AdapterView.OnItemLongClickListenerインタフェースのクラス.
 * 
 * 
 */
final class ItemLongClickListener implements AdapterView.OnItemLongClickListener {
    /**
     * APリストのクラス.
     */
    private final NotifyApp app;

    /**
     * インスタンス生成.
     * @param app  APリストのクラス.
     */
    ItemLongClickListener(final NotifyApp app) {
        this.app = app;
    }

    @Override
    public boolean onItemLongClick(final AdapterView parent,
            final View view, final int position, final long id) {
        LogUtil.trace("NotifyApp", "ListView.OnItemLongClickListe"
                + "ner -----> onItemLongClick");
        // スクロール中、アニメーション中、複数タッチ中は長押し操作を無効にする。
        if (!app.mIsScrolling && !app.mIsDeleteAnimating && !app.mIsQuitAnimating
                && app.mMotionEvent != null
                && app.mMotionEvent.getPointerCount() <= 1
                && !app.mIsItemClicked) {
            // Only NotifyItem rows act; the spacer rows at both ends of the list are plain
            // FrameLayouts from the adapter and are skipped.
            if (view instanceof NotifyItem) {
                if (app.mIsTrackBallEvent) {
                    // トラックボールを長押しされた場合
                    app.transitToViewer(position);
                    // The trackball flag is cleared after use, so the next long press counts as
                    // touch unless it is set again.
                    app.mIsTrackBallEvent = false;
                } else {
                    // タッチパネルを長押しされた場合
                    app.mListDisplayView.isLongPressed = true;
                    app.mListDisplayView.isMenuShowing = true;
                    app.showOptionMenu(view, position);
                }
            }
        }
        // True is returned even when nothing was done, so every long press is consumed by this
        // listener.
        return true;
    }
}
