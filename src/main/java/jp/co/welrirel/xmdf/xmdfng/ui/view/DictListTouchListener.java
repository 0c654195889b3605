/*
 * Touch listener shared by the result list and other views. It opens the menu panel, except for
 * touches on a result list that has no adapter. For the result list it sets scrollOffset to 500
 * while a finger is down or moving and to 0 on any other action. It returns false, so the view's
 * own touch handling still runs.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.view;

import android.view.MotionEvent;
import android.view.View;

import jp.co.welrirel.xmdf.xmdfng.menu.MenuManager;

class DictListTouchListener implements View.OnTouchListener {
    final XmdfDictListView listView;

    DictListTouchListener(XmdfDictListView view) {
        this.listView = view;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (v != this.listView.resultList
                || (v == this.listView.resultList && this.listView.resultList.getAdapter() != null)) {
            MenuManager.getInstance().openMenuPanel();
        }
        if (v == this.listView.resultList) {
            switch (event.getAction()) {
                default:
                    this.listView.scrollOffset = 0;
                    break;

                case 0:
                case 2:
                    this.listView.scrollOffset = 500;
                    break;
            }
        }
        return false;
    }
}
