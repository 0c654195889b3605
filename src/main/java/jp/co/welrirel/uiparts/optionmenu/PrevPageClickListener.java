/*
 * Moves the option menu back one sheet when the previous arrow is clicked, and does nothing while
 * the sheet scroll view is not idle.
 */
package jp.co.welrirel.uiparts.optionmenu;

import android.view.View;


// 前ページへ移動
class PrevPageClickListener implements View.OnClickListener {
    final OptionMenuView menuView;
    final OptionMenu menu;
    PrevPageClickListener(OptionMenuView view, OptionMenu uiMenu){
        super() ;
        this.menuView=view;
        this.menu=uiMenu;
    }
    @Override
    public void onClick(View buttonPrev) {
        if(menuView.scrollView.isIdle()){
            menuView.menu.showSheetSilently(menuView.menu.selectedSheet-1);
        }
    }
}
