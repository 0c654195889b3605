/*
 * A touch listener for the submenu sheet that consumes every touch by returning true, so views
 * beneath it receive none. Its stored view and menu are never read.
 */
package jp.co.welrirel.uiparts.optionmenu;

import android.view.MotionEvent;
import android.view.View;


// サブメニュー用 下の画面へのタッチイベント無効化
class SubMenuTouchBlocker implements View.OnTouchListener {

    final OptionMenuView menuView;
    final OptionMenu menu;

    // for menuSheet
    SubMenuTouchBlocker(OptionMenuView menuSheet, OptionMenu uiMenu){
        super() ;
        this.menuView=menuSheet;
        this.menu= uiMenu;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // 画面下の操作が有効にならないようタッチイベントを消費するのみ
        return true ;
    }
}
