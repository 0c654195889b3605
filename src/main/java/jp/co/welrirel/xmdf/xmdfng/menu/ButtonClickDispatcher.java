/*
 * Routes a click on any of the panel's three buttons, which share this one listener, to that
 * button's listener on the owning TitleBarPanel. The match is by identity and the listener is read
 * at click time, so a null listener makes the click do nothing.
 */
package jp.co.welrirel.xmdf.xmdfng.menu;

import android.view.View;

class ButtonClickDispatcher implements View.OnClickListener {
    final TitleBarPanel owner;

    ButtonClickDispatcher(TitleBarPanel panel) {
        owner = panel;
    }

    public void onClick(View v) {
        if (v == owner.firstButton) {
            if (owner.firstButtonListener != null) {
                owner.firstButtonListener.onClick(v);
            }
        }else if (v == owner.secondButton) {
            if (owner.secondButtonListener != null) {
                owner.secondButtonListener.onClick(v);
            }
        } else if (v == owner.thirdButton) {
            if (owner.thirdButtonListener != null) {
                owner.thirdButtonListener.onClick(v);
            }
        }
    }
}
