/*
 * Receives exceptions reported for an XmdfDictListView; its handler takes no action on them.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.view;

import jp.co.welrirel.android.xmdf.app.XmdfUIBase;
import jp.co.welrirel.android.xmdf.app.OnXmdfExceptionListener;

class DictListExceptionListener implements OnXmdfExceptionListener {
    private final XmdfDictListView view;

    DictListExceptionListener(final XmdfDictListView view) {
        this.view = view;
    }

    public void onXmdfException(final Exception e) {
    }
}
