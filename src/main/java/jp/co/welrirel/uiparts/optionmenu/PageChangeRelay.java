/*
 * Forwards page events to the option menu view. A selected page updates the arrows, and an index
 * change stores the page as the menu's selected sheet and refreshes the indicator.
 */
package jp.co.welrirel.uiparts.optionmenu;


class PageChangeRelay implements PageChangeListener{
    // ページ変更を OptionMenuView の矢印表示とインディケータ更新に中継するためのクラス
    final OptionMenuView menuView;
    final OptionMenu menu;

    PageChangeRelay(OptionMenuView menuFrame, OptionMenu uiMenu){
        super();
        this.menuView=menuFrame;
        this.menu=uiMenu;
    }

    @Override
    public void onPageSelected(int index) {
        menuView.updateArrows(index);
    }

    @Override
    public void onPageIndexChanged(int page) {
        menuView.menu.selectedSheet=page;
        menuView.menu.menuView.updateIndicator(menuView.menu.selectedSheet,false);
    }
}
