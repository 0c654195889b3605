/*
 * Like the unscaled third-button parameters, with right gravity and no margin; only the width the
 * caller passes is scaled, since no ratio is kept here.
 */
package jp.co.welrirel.xmdf.xmdfng.menu;

import android.view.Gravity;
import android.widget.LinearLayout;

class ThirdScaledButtonParams extends LinearLayout.LayoutParams {
    final TitleBarPanel owner;
    final TitleBarLayout titleBarLayout;

    ThirdScaledButtonParams(TitleBarPanel owner, int w, int h, TitleBarLayout titleBarLayout) {
        super(w, h);
        this.owner = owner;
        this.titleBarLayout = titleBarLayout;
        gravity = Gravity.RIGHT;
    }
}
