/*
 * Callback told the new checked state after a slider drag flips it.
 */
package jp.co.welrirel.exapps.tools.view;

public interface CheckStateListener {
    void onStateChanged(boolean isChecked);
}
