/*
 * Animation listener for a tab change. Buttons are disabled when the animation starts. At the end
 * they are re-enabled once the adapter's animating flag is cleared, the layout's drawing cache,
 * background and animation image are released, and the title bar takes the text of the given tab
 * state.
 */
package jp.co.welrirel.exapps.bookshelfapp;

import android.view.animation.Animation;
import jp.co.welrirel.exapps.bookshelfapp.tab.AbsTabState;

class TabChangeAnimationListener implements Animation.AnimationListener {
    TabChangeAnimationListener(BookShelfApp activity, BookshelfAdapter listAdapter, 
            AbsTabState tabState) {
        this.activity = activity;
        this.listAdapter = listAdapter;
        this.tabState = tabState;
    }

    public void onAnimationEnd(Animation animation) {
        listAdapter.animating = false;
        activity.setAllButtonEnabled(true);
        activity.mCommonButtonExceptLayout.destroyDrawingCache();
        activity.mCommonButtonExceptLayout.setDrawingCacheEnabled(false);
        activity.mAnimImg.setVisibility(4);  
        activity.mCommonButtonExceptLayout.setBackgroundResource(0);

        // The image view drops its bitmap before recycleBitmap runs, so it does not keep a bitmap
        // that is being released.
        activity.mAnimImg.setImageBitmap(null);
        activity.recycleBitmap();
        
        activity.setTitleBarText(tabState.titleBarText);
    }

    public void onAnimationRepeat(Animation animation) {
    }

    public void onAnimationStart(Animation animation) {
        activity.setAllButtonEnabled(false);
    }

    private final BookShelfApp activity;
    private final BookshelfAdapter listAdapter;
    private final AbsTabState tabState;
}
