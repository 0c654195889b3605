/*
 * Wrap-style LinearLayout parameters with vertical centre gravity; MenuPanel shares one instance
 * as the layout for every item image.
 */
package jp.co.welrirel.xmdf.xmdfng.menu;

import android.view.Gravity;
import android.widget.LinearLayout;

final class CenteredLayoutParams extends LinearLayout.LayoutParams {
    CenteredLayoutParams(int width, int height)
    {
        super(width, height);
        
        gravity = Gravity.CENTER_VERTICAL;
    }
}
