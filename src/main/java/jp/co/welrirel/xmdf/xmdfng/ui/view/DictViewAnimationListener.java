/*
 * When the dictionary view's animation ends, this listener clears the list, then sets the view to
 * GONE unless it still holds search info, and finally tells the event listener to finish, if one
 * exists. Because the clear comes first, the list is emptied even when the view stays visible.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.view;

import android.view.View;
import android.view.animation.Animation;

class DictViewAnimationListener implements Animation.AnimationListener {
    final XmdfDictView dictView;

    DictViewAnimationListener(XmdfDictView view) {
        this.dictView = view;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        this.dictView.listView.clear();
        if (!this.dictView.hasSearchInfo) {
            this.dictView.setVisibility(View.GONE);
        }
        if (this.dictView.eventListener != null) {
            this.dictView.eventListener.finish();
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
