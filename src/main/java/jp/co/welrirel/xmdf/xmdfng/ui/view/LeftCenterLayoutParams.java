/*
 * RelativeLayout parameters of the given size that pin a child to the parent's left edge, centered
 * vertically.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.view;

import android.widget.RelativeLayout;

final class LeftCenterLayoutParams extends RelativeLayout.LayoutParams {

    LeftCenterLayoutParams(int width, int height) {
        super(width, height);
        addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        addRule(RelativeLayout.CENTER_VERTICAL);
    }

}
