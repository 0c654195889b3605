/*
 * Forwards each finished preview bitmap from the drawing layer to the list view's preview view.
 * The bitmap is dropped when no preview view exists.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.view;

import android.graphics.Bitmap;

import jp.co.welrirel.android.xmdf.depend.XmdfDraw;

class DictListPreviewListener implements XmdfDraw.XmdfDrawPreviewListener {
    final XmdfDictListView listView;

    DictListPreviewListener(XmdfDictListView view) {
        this.listView = view;
    }

    @Override
    public void completed(Bitmap bitmap) {
        if (this.listView.previewView != null) {
            this.listView.previewView.draw(bitmap);
        }
    }
}
