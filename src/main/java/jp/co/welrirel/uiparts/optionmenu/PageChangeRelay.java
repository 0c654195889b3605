package jp.co.welrirel.uiparts.optionmenu;


class PageChangeRelay implements PageChangeListener{
    // ページ変更を OptionMenuView の矢印表示とインディケータ更新に中継するためのクラス
    final OptionMenuView v;
    final OptionMenu ui;

    PageChangeRelay(OptionMenuView menuFrame, OptionMenu uiMenu){
        super();
        this.v=menuFrame;
        this.ui=uiMenu;
    }

    @Override
    public void onPageSelected(int index) {
        // Arrow visibility follows the index passed in.
        v.updateArrows(index);
    }

    @Override
    public void onPageIndexChanged(int page) {
        // The selected sheet is stored before the indicator is redrawn, so the indicator always
        // reads the new page.
        v.menu.selectedSheet=page;
        v.menu.menuView.updateIndicator(v.menu.selectedSheet,false);
    }
}
