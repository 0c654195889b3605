/*
 * Extends BitmapListener with calls to dismiss and to enable or disable.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.palet;

import jp.co.welrirel.xmdf.xmdfng.listener.BitmapListener;

public interface LoupeListener extends BitmapListener {

    void dismiss();

    void setEnabled(boolean enabled);
}
