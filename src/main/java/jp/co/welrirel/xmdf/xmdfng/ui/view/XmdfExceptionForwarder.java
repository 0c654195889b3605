/*
 * Listener that lets components send their exceptions to the search manager's handleException.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.view;

import jp.co.welrirel.android.xmdf.app.XmdfUIBase;
import jp.co.welrirel.android.xmdf.app.OnXmdfExceptionListener;

/**
 * 例外をDictSearchManagerへ転送するリスナ.
 *
 *
 */
class XmdfExceptionForwarder implements OnXmdfExceptionListener {

    /**
     * DictSearchManager
     */
    final DictSearchManager searchManager;

    /**
     * ctor
     *
     * @param searchManager DictSearchManager
     */
    XmdfExceptionForwarder(DictSearchManager searchManager) {
        this.searchManager = searchManager;
    }

    /* (非 Javadoc)
     * @see jp.co.welrirel.android.xmdf.app.OnXmdfExceptionListener#
     * onXmdfException(java.lang.Exception)
     */
    public void onXmdfException(Exception e) {
        // Passed on unwrapped, unlike out-of-memory errors, which OutOfMemoryForwarder first wraps
        // with code 76426.
        searchManager.handleException(e);
    }

}
