package jp.co.welrirel.uiparts.optionmenu;

import android.view.View;


class NextPageClickListener implements View.OnClickListener{
    final OptionMenuView v;
    final OptionMenu ui;
    NextPageClickListener(OptionMenuView view, OptionMenu uiMenu){
        super() ;
        this.v=view;
        this.ui=uiMenu;
    }
    @Override
    public void onClick(View buttonNext) {
        // Ignored unless the scroll view is idle, so repeated taps advance at most one page per
        // settled scroll.
        if(v.scrollView.isIdle()){
            v.menu.showSheetSilently(v.menu.selectedSheet+1);
        }
    }
}
