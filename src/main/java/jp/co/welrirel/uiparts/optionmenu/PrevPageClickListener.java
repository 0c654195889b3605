package jp.co.welrirel.uiparts.optionmenu;

import android.view.View;


// 前ページへ移動
class PrevPageClickListener implements View.OnClickListener {
    final OptionMenuView v;
    final OptionMenu ui;
    PrevPageClickListener(OptionMenuView view, OptionMenu uiMenu){
        super() ;
        this.v=view;
        this.ui=uiMenu;
    }
    @Override
    public void onClick(View buttonPrev) {
        // Clicks during a scroll are ignored, so a tap mid-animation cannot skip a page or use a
        // stale selectedSheet.
        if(v.scrollView.isIdle()){
            v.menu.showSheetSilently(v.menu.selectedSheet-1);
        }
    }
}
