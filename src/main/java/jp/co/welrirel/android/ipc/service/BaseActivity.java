/*
 * Declares activity-style lifecycle and key hooks on a plain class that extends no framework type,
 * so each runs only when called directly; the lifecycle methods do nothing and both key methods
 * return false.
 */
package jp.co.welrirel.android.ipc.service;

import android.os.Bundle;
import android.view.KeyEvent;

/**
 * BaseActivity - Custom base class stub
 */
public class BaseActivity {
    public void onCreate(Bundle savedInstanceState) {
        // No-op
    }

    protected void onStop() {
        // No-op
    }

    public void onResume() {
        // No-op
    }

    public void onPause() {
        // No-op
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        // No-op
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    public boolean dispatchKeyEvent(KeyEvent event) {
        return false;
    }
}
