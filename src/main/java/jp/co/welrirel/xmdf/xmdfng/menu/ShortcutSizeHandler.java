/*
 * Acts once per pendingLayout flag when the menu frame reports a non-zero size. It clears the
 * flag, hides the icon view, updates the layout, and posts the pending runnable to run later.
 */
package jp.co.welrirel.xmdf.xmdfng.menu;

class ShortcutSizeHandler implements MenuSizeListener {

    final ShortcutIconView view;

    ShortcutSizeHandler(ShortcutIconView shortcutView) {
        view = shortcutView;
    }

    @Override
    public void onLayoutSizeChanged(int width, int height) {
        if(width != 0 && height != 0 && view.pendingLayout) {
            view.pendingLayout = false;
            view.iconView.hide();
            view.updateLayout();

            view.handler.post(view.pendingRunnable);
        }
    }

}
