/*
 * Key listener for the viewer's dialogs that ends the active palette through
 * mContentView.onEndPalet(true) when Back is released.
 */
package jp.co.welrirel.xmdf.xmdfng;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * 各種ダイアログでのBackKeyリスナ
 * 
 */
class BackKeyListener implements DialogInterface.OnKeyListener {
	final XmdfUIActivity activity;
    /**
     * コンストラクタ
     */
    BackKeyListener(XmdfUIActivity activity){
    	this.activity = activity;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent keyEvent) {
        if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_BACK && keyEvent.getAction() == KeyEvent.ACTION_UP) {
            if (activity.mContentView != null) {
                activity.mContentView.onEndPalet(true);
            }
        }

        // Returning false leaves the key unconsumed, so the dialog's own Back handling still runs.
        return false;
    }
}
