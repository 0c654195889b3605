/*
 * RelativeLayout parameters of the given size that pin a child to the parent's bottom edge,
 * centered horizontally.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.view;

import android.widget.RelativeLayout;

final class BottomCenterLayoutParams extends RelativeLayout.LayoutParams {

    BottomCenterLayoutParams(int width, int height) {
        super(width, height);
        addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        addRule(RelativeLayout.CENTER_HORIZONTAL);
    }

}
