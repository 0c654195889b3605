/*
 * LinearLayout parameters of the given size with a 28-pixel left margin, also holding the owning
 * search result view.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.view;

import android.widget.LinearLayout;

class SearchResultLayoutParams extends LinearLayout.LayoutParams {

    final SearchResultView owner;

    SearchResultLayoutParams(SearchResultView view, final int width, final int height) {
        super(width, height);
        this.owner = view;
        this.leftMargin = 28;
    }

}
