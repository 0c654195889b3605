/*
 * Out-of-memory listener created for the dictionary list view. It keeps a reference to that view,
 * and its callback body contains no statements.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.view;

import jp.co.welrirel.android.xmdf.app.XmdfUIBase;
import jp.co.welrirel.android.xmdf.app.OnOutOfMemoryErrorListener;

class DictListOomListener implements OnOutOfMemoryErrorListener {
    final XmdfDictListView listView;

    DictListOomListener(XmdfDictListView view) {
        this.listView = view;
    }

    @Override
    public void OnOutOfMemoryError(OutOfMemoryError e) {
    }
}
