/*
 * Bounds listener that asks the request listener to update the edit layout on every bounds change,
 * but only when that listener exists and at least one edit area is registered.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.view;

class DictViewLayoutListener implements BoundsChangeListener {
    final XmdfDictView dictView;

    DictViewLayoutListener(XmdfDictView view) {
        this.dictView = view;
    }

    @Override
    public void onBoundsChanged(int x, int y, int width, int height) {
        if (this.dictView.requestListener != null
                && this.dictView.editAreas.size() != 0) {
            this.dictView.requestListener.onUpdateEditLayout();
        }
    }
}
