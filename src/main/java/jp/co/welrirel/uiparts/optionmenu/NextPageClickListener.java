/*
 * Moves the option menu forward one sheet when the next arrow is clicked, ignoring the click while
 * the sheet scroll view is not idle.
 */
package jp.co.welrirel.uiparts.optionmenu;

import android.view.View;


class NextPageClickListener implements View.OnClickListener{
    final OptionMenuView menuView;
    final OptionMenu menu;
    NextPageClickListener(OptionMenuView view, OptionMenu uiMenu){
        super() ;
        this.menuView=view;
        this.menu=uiMenu;
    }
    @Override
    public void onClick(View buttonNext) {
        if(menuView.scrollView.isIdle()){
            menuView.menu.showSheetSilently(menuView.menu.selectedSheet+1);
        }
    }
}
