package jp.co.welrirel.xmdf.xmdfng.ui.view;

import android.widget.LinearLayout;

class SearchResultItemLayoutParams extends LinearLayout.LayoutParams {
    final SearchResultView owner;

    /**
     * Adds a fixed 48 pixel left margin to the given width and height.
     */
    SearchResultItemLayoutParams(SearchResultView searchResultView, int i, int i2) {
        super(i, i2);
        this.owner = searchResultView;
        this.leftMargin = 48;
    }
}
