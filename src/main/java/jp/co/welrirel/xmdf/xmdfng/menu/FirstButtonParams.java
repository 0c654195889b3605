/*
 * Layout parameters for the first title-bar button with a fixed 8-pixel left margin, used on
 * TitleBarPanel's unscaled branch.
 */
package jp.co.welrirel.xmdf.xmdfng.menu;

import android.widget.LinearLayout;

class FirstButtonParams extends LinearLayout.LayoutParams {
    final TitleBarPanel owner;
    final TitleBarLayout titleBarLayout;

    FirstButtonParams(TitleBarPanel owner, int w, int h, TitleBarLayout titleBarLayout) {
        super(w, h);
        this.owner = owner;
        this.titleBarLayout = titleBarLayout;
        leftMargin = 8;
    }
}
