/*
 * LinearLayout parameters that set only width and height, leaving gravity and weight at their
 * defaults.
 */
package jp.co.welrirel.xmdf.xmdfng.menu;

import android.widget.LinearLayout;

final class PlainLayoutParams extends LinearLayout.LayoutParams {

    PlainLayoutParams(int width, int height)
    {
        super(width, height);
    }

}
