/*
 * LinearLayout parameters with the given width and height and a fixed left margin of 48 pixels,
 * keeping a reference to the owning result view.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.view;

import android.widget.LinearLayout;

class SearchResultItemLayoutParams extends LinearLayout.LayoutParams {
    final SearchResultView owner;

    SearchResultItemLayoutParams(SearchResultView searchResultView, int width, int height) {
        super(width, height);
        this.owner = searchResultView;
        this.leftMargin = 48;
    }
}
