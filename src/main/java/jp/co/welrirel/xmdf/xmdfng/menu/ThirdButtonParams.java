/*
 * Layout parameters for the third title-bar button that set gravity to RIGHT and leave the margins
 * at zero; the caller passes the size unscaled.
 */
package jp.co.welrirel.xmdf.xmdfng.menu;

import android.view.Gravity;
import android.widget.LinearLayout;

class ThirdButtonParams extends LinearLayout.LayoutParams {
    final TitleBarPanel owner;
    final TitleBarLayout titleBarLayout;

    ThirdButtonParams(TitleBarPanel owner, int w, int h, TitleBarLayout titleBarLayout) {
        super(w, h);
        this.owner = owner;
        this.titleBarLayout = titleBarLayout;
        gravity = Gravity.RIGHT;
    }
}
