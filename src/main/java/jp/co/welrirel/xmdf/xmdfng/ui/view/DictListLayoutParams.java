/*
 * LinearLayout parameters for the dictionary list that take the given width and height and add a
 * fixed left margin of 32 pixels.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.view;

import android.widget.LinearLayout;

class DictListLayoutParams extends LinearLayout.LayoutParams {
    private final XmdfDictListView view;

    DictListLayoutParams(final XmdfDictListView view, final int width, final int height) {
        super(width, height);
        this.view = view;
        this.leftMargin = 32;
    }
}
