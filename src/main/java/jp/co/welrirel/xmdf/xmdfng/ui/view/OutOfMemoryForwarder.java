/*
 * Lets components holding this listener report memory exhaustion through the search manager's
 * single error-handling path.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.view;

import jp.co.welrirel.android.xmdf.app.XmdfUIBase;
import jp.co.welrirel.android.xmdf.app.OnOutOfMemoryErrorListener;
import jp.co.welrirel.xmdf.xmdfng.exception.XmdfException2;

/**
 * OutOfMemoryErrorをDictSearchManagerへ転送するリスナ.
 *
 *
 */
class OutOfMemoryForwarder implements OnOutOfMemoryErrorListener {

    /**
     * DictSearchManager
     */
    final DictSearchManager searchManager;

    /**
     * ctor
     *
     * @param searchManager DictSearchManager
     */
    OutOfMemoryForwarder(DictSearchManager searchManager) {
        this.searchManager = searchManager;
    }

    /* (非 Javadoc)
     * @see jp.co.welrirel.android.xmdf.app.OnOutOfMemoryErrorListener#OnOutOfMemoryError(java.lang.OutOfMemoryError)
     */
    public void OnOutOfMemoryError(OutOfMemoryError e) {
        // Wrapped with code 76426, the same way DictSearchResultListener reports its own
        // out-of-memory case.
        searchManager.handleException(new XmdfException2(76426, e));
    }
}
