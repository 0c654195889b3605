/*
 * Layout parameters for the second title-bar button with its left margin scaled like the first:
 * (int)(8 * ratio), so ratio 2 gives 16 pixels.
 */
package jp.co.welrirel.xmdf.xmdfng.menu;

import android.widget.LinearLayout;

class SecondScaledButtonParams extends LinearLayout.LayoutParams {
    final TitleBarPanel owner;
    final TitleBarLayout titleBarLayout;
    final float ratio;

    SecondScaledButtonParams(TitleBarPanel owner, int w, int h, TitleBarLayout titleBarLayout, float ratio) {
        super(w, h);
        this.owner = owner;
        this.titleBarLayout = titleBarLayout;
        this.ratio = ratio;
        leftMargin = (int)(8*this.ratio);
    }
}
