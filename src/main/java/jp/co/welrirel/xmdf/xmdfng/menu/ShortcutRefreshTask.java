/*
 * Shows the shortcut's icon view again and requests a new layout of the shortcut view.
 */
package jp.co.welrirel.xmdf.xmdfng.menu;

class ShortcutRefreshTask implements Runnable {

    final ShortcutIconView view;

    ShortcutRefreshTask(ShortcutIconView iconView) {
        view = iconView;
    }

    @Override
    public void run() {
        view.iconView.show();
        view.requestLayout();
    }

}
