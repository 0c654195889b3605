/*
 * Callback that shows or hides a call button from one visibility flag.
 */
package jp.co.welrirel.xmdf.xmdfng.listener;

public interface CallButtonListener {
    public void setShowCallButton(boolean visible);
}
