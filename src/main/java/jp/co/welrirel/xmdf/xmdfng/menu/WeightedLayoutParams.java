/*
 * LinearLayout params with weight fixed at 1 for sharing leftover space.
 */
package jp.co.welrirel.xmdf.xmdfng.menu;

import android.widget.LinearLayout;

final class WeightedLayoutParams extends LinearLayout.LayoutParams {
	
	WeightedLayoutParams(final int width, final int height) {
		super(width, height);
		weight = 1;
	}
}
