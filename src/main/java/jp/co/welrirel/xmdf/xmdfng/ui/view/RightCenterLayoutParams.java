/*
 * RelativeLayout parameters of the given size that pin a child to the parent's right edge,
 * centered vertically.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.view;

import android.widget.RelativeLayout;

final class RightCenterLayoutParams extends RelativeLayout.LayoutParams {

    RightCenterLayoutParams(int width, int height) {
        super(width, height);
        addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        addRule(RelativeLayout.CENTER_VERTICAL);
    }

}
