package jp.co.welrirel.xmdf.xmdfng.ui.view;

import jp.co.welrirel.android.xmdf.app.XmdfUIBase;

class SearchResultUpdateTask implements Runnable {

    final SearchResultView this$0;

    SearchResultUpdateTask(SearchResultView view) {
        this.this$0 = view;
    }

    /**
     * @see java.lang.Runnable#run()
     */
    @Override
    public void run() {
        try {
            // The state is refreshed on every run; the layout is redone only when an update was
            // flagged.
            this$0.setEditsFocusable(false);
            if (this$0.pendingUpdate) {
                this$0.adjustSizes();
                // The flag is cleared only after applyLayout returns, so a throw leaves the update
                // pending.
                this$0.pendingUpdate = false;
            }
        } catch (Exception e) {
            XmdfUIBase.onXmdfException(e, this$0.exceptionListener);
        }
    }

}
