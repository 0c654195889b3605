/*
 * Vets touch events on the download list. It stores each event on the app. On ACTION_DOWN it
 * records whether clicks are disabled. It consumes events, returning true, while a delete,
 * start-all or quit animation runs. mIsScrolling is cleared on up or cancel.
 */
package jp.co.welrirel.exapps.downloadmanagerapp.book;

import android.view.MotionEvent;
import android.view.View;

import jp.co.welrirel.util.log.LogUtil;

/**
 * 選択リトランスファーリストのタッチリスナ
 */
class DownloadListTouchListener implements View.OnTouchListener {

    private static final String TAG = "DownloadManagerBookApp";

    final DownloadManagerBookApp app;

    /*package*/ DownloadListTouchListener(DownloadManagerBookApp currentApp) {
        app = currentApp;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        LogUtil.trace(TAG, "ListView.OnTouchListener -----> onTouch");
        // The event is stored and the trackball flag cleared so other app code can see what
        // produced the input.
        app.mMotionEvent = event;
        app.mIsTrackBallEvent = false;
        // The disable decision is made once per gesture, at ACTION_DOWN, from the animation flags
        // as they are at that moment.
        if(app.mMotionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            // クリック不能状態にする
            app.mIsItemClickDisable = app.mIsDeleteAnimating || app.mStartAllAnimationFlag || app.mIsQuitAnimating;
        } else if((app.mMotionEvent.getAction() == MotionEvent.ACTION_UP) || (app.mMotionEvent.getAction() == MotionEvent.ACTION_CANCEL)) {
            // The up or cancel of a gesture that began during an animation is consumed, unless it
            // became a scroll. In that case the scroll is ended and the event goes on.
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
        return app.mIsDeleteAnimating || app.mStartAllAnimationFlag || app.mIsQuitAnimating;
    }
}
