package jp.co.welrirel.uiparts.optionmenu;

import android.view.MotionEvent;
import android.view.View;


// Touch blocker for the menu area.
// Consumes all touches to prevent underlying view from receiving them.
class MenuTouchBlocker implements View.OnTouchListener {

    /**
     * The sheet and menu are kept only as references; onTouch never reads them, so every touch is
     * consumed whatever the menu state.
     */
    final OptionMenuView menuView;
    final OptionMenu menu;

    // for menuSheet
    MenuTouchBlocker(OptionMenuView menuSheet, OptionMenu uiMenu){
        super() ;
        this.menuView=menuSheet;
        this.menu= uiMenu;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Touches on menu display area should not go to the main screen below
        return true ;
    }
}
