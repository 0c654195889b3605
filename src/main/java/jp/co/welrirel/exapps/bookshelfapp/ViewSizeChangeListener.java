/*
 * Size listener that redoes the layout only when the window's visible display height differs from
 * the activity's stored screen height. A size change that keeps that height does nothing beyond
 * logging.
 */
package jp.co.welrirel.exapps.bookshelfapp;

import android.graphics.Rect;
import jp.co.welrirel.exapps.bookshelfapp.tab.AbsTabState;
import jp.co.welrirel.util.log.LogUtil;

class ViewSizeChangeListener implements ViewSizeListener {
    ViewSizeChangeListener(BookShelfApp activity) {
        this.activity = activity;
    }

    @Override
    public void onViewSizeChanged2(int w, int h, int oldw, int oldh) {
        LogUtil.trace("BookShelfApp", 
                      "onViewSizeChanged(): w=" + w + ", h=" + h + ", oldw=" + oldw + ", oldh=" + oldh);
        
        // The visible frame shrinks when part of the window is covered, such as by a shown soft
        // keyboard. For example, a height going from 1200 to 700 triggers the relayout even if w
        // and h stay the same.
        Rect rect = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        int currentScreenHeight = rect.height();
        
        LogUtil.trace("BookShelfApp",
                "screenHeight: old=" + activity.mScreenHeight + ", new=" + currentScreenHeight);
        if (activity.mScreenHeight != currentScreenHeight) {
            activity.setListAndBookDetailLayoutHeight();
            AbsTabState currentTab = activity.mTabStateProcess.getTabState(
                    activity.mTabStateProcess.getCurrentTabId());
            activity.setCurrentLayout(
                    currentTab.layoutId, 0);
        }
    }
    
    private final BookShelfApp activity;
}
