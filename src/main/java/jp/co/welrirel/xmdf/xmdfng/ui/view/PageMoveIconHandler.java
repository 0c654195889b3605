/*
 * Handler that shows three page-move icons and hides them again. Message 2 must carry a
 * ShowIconRequest, which sets each icon's visibility and background; a hide is then queued three
 * seconds ahead if any icon is shown. Message 1 hides the whole view with an animation if it is
 * visible, and always releases the view's busyToken through ObjectRegistry.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.view;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import jp.co.welrirel.util.DrawableIds;
import jp.co.welrirel.util.ResourceIdsA;
import jp.co.welrirel.xmdf.xmdfng.util.ObjectRegistry;

class PageMoveIconHandler extends Handler {

    final PageMoveIconView iconView;

    PageMoveIconHandler(PageMoveIconView pageView) {
        super();
        this.iconView = pageView;
    }

    /* (non-Javadoc)
     * @see android.os.Handler#handleMessage(android.os.Message)
     */
    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
        case 1:
            // hide the icons
            if (iconView.isShown()) {
                Animation fadeOut = AnimationUtils.loadAnimation(
                        iconView.getContext(), ResourceIdsA.hideAnimation);
                // The loaded animation is forced to 300 ms, whatever length the resource gives it.
                fadeOut.setDuration(300);
                iconView.startAnimation(fadeOut);
                iconView.setVisibility(View.INVISIBLE);
            }
            // The token is released even when the view was not shown, so every hide message frees
            // it.
            ObjectRegistry.releaseHandle(iconView.busyToken);
            break;
        case 2:
            // show the requested icons
            if (msg.obj != null && msg.obj instanceof ShowIconRequest) {
                ShowIconRequest req = (ShowIconRequest) msg.obj;
                if (req.isFirstShown()) {
                    iconView.firstIcon.setVisibility(View.VISIBLE);
                    // For the first and second icons, the selected flag chooses between two
                    // backgrounds. The third icon gets a background only when it has none yet.
                    if (req.isSelected()) {
                        iconView.firstIcon.setBackgroundResource(DrawableIds.drawable063);
                    } else {
                        iconView.firstIcon.setBackgroundResource(DrawableIds.drawable062);
                    }
                } else {
                    iconView.firstIcon.setVisibility(View.INVISIBLE);
                }
                if (req.isSecondShown()) {
                    iconView.secondIcon.setVisibility(View.VISIBLE);
                    if (req.isSelected()) {
                        iconView.secondIcon.setBackgroundResource(DrawableIds.drawable064);
                    } else {
                        iconView.secondIcon.setBackgroundResource(DrawableIds.drawable065);
                    }
                } else {
                    iconView.secondIcon.setVisibility(View.INVISIBLE);
                }
                if (req.isThirdShown()) {
                    iconView.thirdIcon.setVisibility(View.VISIBLE);
                    if (iconView.thirdIcon.getBackground() == null) {
                        iconView.thirdIcon.setBackgroundResource(DrawableIds.drawable061);
                    }
                } else {
                    iconView.thirdIcon.setVisibility(View.INVISIBLE);
                }
                // Earlier hide messages are dropped first, so each request restarts the timer:
                // requests at 0 s and 2 s hide the view at 5 s.
                iconView.handler.removeMessages(1);
                // When no icon is shown, no hide is queued, and the busyToken is not released on
                // this path.
                if (req.isFirstShown() || req.isSecondShown() || req.isThirdShown()) {
                    iconView.handler.sendEmptyMessageDelayed(1, 3000);
                }
            }
            // Layout is requested even when msg.obj is not a ShowIconRequest.
            iconView.requestLayout();
            break;
        }
    }

}
