/*
 * Maps title bar actions to the eventListener of a MenuManageView: back and menu presses try to
 * move between levels, and the view is hidden when the move fails or no listener is set.
 */
package jp.co.welrirel.xmdf.xmdfng.menu;

class MenuNavigationHandler implements TitleBarEventListener {

    final MenuManageView view;

    MenuNavigationHandler(MenuManageView menuView) {
        view = menuView;
    }

    @Override
    public void onHidden() {
        if(view.eventListener != null) {
            view.eventListener.resetMenu();
        }
    }

    @Override
    public boolean canSwitchMode() {
        return view.eventListener != null ? (view.eventListener.canGoBack()) : false;
    }

    @Override
    public boolean onBackPressed() {
        if(!(view.eventListener != null ? (view.eventListener.tryGoBack()) : false)) {
            view.hide();
        }
        // Returns true in every case, so the press counts as handled even after the view is
        // hidden.
        return true;
    }

    @Override
    public boolean onMenuPressed() {
        if(!(view.eventListener != null ? (view.eventListener.tryGoForward()) : false)) {
            view.hide();
        }
        return true;
    }

    @Override
    public void onClosePressed() {
        if(view.eventListener != null) {
            view.eventListener.closeMenu();
        }
        view.hide();
    }

}
