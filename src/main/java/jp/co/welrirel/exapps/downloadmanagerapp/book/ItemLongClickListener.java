/*
 * Opens the option menu on a long press of a download row, unless the list is busy.
 */
package jp.co.welrirel.exapps.downloadmanagerapp.book;

import android.view.View;
import android.widget.AdapterView;

import jp.co.welrirel.util.log.LogUtil;

class ItemLongClickListener implements AdapterView.OnItemLongClickListener {
    final DownloadManagerBookApp mApp;

    ItemLongClickListener(DownloadManagerBookApp app) {
        super();
        mApp = app;
    }

    @Override
    public boolean onItemLongClick(AdapterView parent, View v, int position, long id) {
        LogUtil.trace("DownloadManagerBookApp", "ListView.OnItemLongClickListener -----> onItemLongClick");
        // The press is ignored while scrolling, during any of the animations, during a version-up
        // or a pending response, or when no motion event is recorded or more than one pointer is
        // down.
        if (mApp.mIsScrolling || mApp.mIsDeleteAnimating || mApp.mStartAllAnimationFlag || mApp.mIsQuitAnimating
                || mApp.mMotionEvent == null || mApp.mMotionEvent.getPointerCount() > 1
                || mApp.isVersionUpRunning || mApp.mIsWaitingResponse) {
        } else if (v instanceof BookItemView) {
            // Only BookItemViews whose type is neither 0 nor 4 open the menu.
            if (((BookItemView)v).type != 0 && ((BookItemView)v).type != 4) {
                // A long press that follows a trackball event only clears the trackball flag.
                if (mApp.mIsTrackBallEvent) {
                    mApp.mIsTrackBallEvent = false;
                }
                else {
                    // Marks the list as long-pressed and stops bouncing before the menu is shown.
                    mApp.mListDisplayView.longPressed = true;
                    mApp.mListDisplayView.bounceDisabled = true;
                    mApp.showOptionMenu(v, position);
                }
            }
        }

        // Returning true consumes the long press even when it was ignored, so the list does not
        // also report a click.
        return true;
    }
}
