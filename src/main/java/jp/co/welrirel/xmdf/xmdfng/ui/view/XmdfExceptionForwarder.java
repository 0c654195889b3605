package jp.co.welrirel.xmdf.xmdfng.ui.view;

import jp.co.welrirel.android.xmdf.app.XmdfUIBase;
import jp.co.welrirel.android.xmdf.app.XmdfUIBase$OnXmdfExceptionListener;

/**
 * 例外をDictSearchManagerへ転送するリスナ.
 *
 *
 */
class XmdfExceptionForwarder implements XmdfUIBase$OnXmdfExceptionListener {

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
     * @see jp.co.welrirel.android.xmdf.app.XmdfUIBase$OnXmdfExceptionListener#
     * onXmdfException(java.lang.Exception)
     */
    public void onXmdfException(Exception e) {
        searchManager.handleException(e);
    }

}
