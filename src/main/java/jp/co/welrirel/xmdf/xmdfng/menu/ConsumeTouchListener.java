/*
 * Touch listener whose onTouch returns true for every event, so the title bar panel it is set on
 * consumes each touch that reaches it.
 */
package jp.co.welrirel.xmdf.xmdfng.menu;

import android.view.MotionEvent;
import android.view.View;

class ConsumeTouchListener implements View.OnTouchListener {
    final TitleBarPanel owner;

    ConsumeTouchListener(TitleBarPanel panel) {
        owner = panel;
    }

    public boolean onTouch(View v, MotionEvent event) {
        // タッチイベントをすべて消費する
        return true;
    }
}
