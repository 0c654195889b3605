/*
 * Drives the ad close button. A touch down shows the pressed image, and the normal image returns
 * when the finger leaves the button. A release inside the button hides the ad decor view.
 */
package jp.co.welrirel.exapps.deskapp;

import android.view.MotionEvent;
import android.view.View;

import jp.co.welrirel.util.DrawableIds;

class AdMenuTouchListener
    implements View.OnTouchListener {

    final AdMenu.AdMenuView view;
    final AdMenu menu;

    AdMenuTouchListener(final AdMenu.AdMenuView view,final AdMenu menu) {
        this.view = view;
        this.menu = menu;
    }

    @Override
    public boolean onTouch(final View v, final MotionEvent event) {

        // Bounds come from the close button's size, checked against coordinates relative to the
        // touched view with strict limits: for w = 40, a release at x = 40 or x = 0 counts as
        // outside.
        final int w = this.view.closeButton.getWidth();
        final int h = this.view.closeButton.getHeight();
        final int action = event.getAction();
        final float eventx = event.getX();
        final float eventy = event.getY();
        switch (action) {
        case MotionEvent.ACTION_DOWN:
            this.view.closeButton.setImageResource(DrawableIds.adCloseButtonPressed);
            break;
        case MotionEvent.ACTION_UP:
            if (!(eventx < w && eventx > 0 && eventy > 0 && eventy < h)) {
                this.view.closeButton.setImageResource(DrawableIds.adCloseButtonNormal);
                break;
            }
            // A release after the end animation has cleared the decor view does nothing and leaves
            // the button image as it is.
            if (this.view.adMenu.decorView == null) {
                break;
            }
            if (this.view.adMenu.state == 1) {
                this.view.adMenu.decorView.hide();
                this.view.closeButton.setImageResource(DrawableIds.adCloseButtonNormal);
            }
            break;
        case MotionEvent.ACTION_MOVE:
            if (!(eventx < w && eventx > 0 && eventy > 0 && eventy < h)) {
                this.view.closeButton.setImageResource(DrawableIds.adCloseButtonNormal);
                break;
            }
            break;
        }
        // Every event is consumed, so the move and up events that follow a down keep arriving
        // here.
        return true;
    }
}
