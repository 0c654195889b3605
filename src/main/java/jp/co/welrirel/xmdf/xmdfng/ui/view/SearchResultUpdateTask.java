/*
 * Runnable that makes the owner's edit fields non-focusable and, when pendingUpdate is set, runs
 * adjustSizes and clears the flag. Exceptions go to exceptionListener.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.view;

import jp.co.welrirel.android.xmdf.app.XmdfUIBase;

class SearchResultUpdateTask implements Runnable {

    final SearchResultView owner;

    SearchResultUpdateTask(SearchResultView view) {
        this.owner = view;
    }

    /**
     * @see java.lang.Runnable#run()
     */
    @Override
    public void run() {
        try {
            owner.setEditsFocusable(false);
            if (owner.pendingUpdate) {
                owner.adjustSizes();
                owner.pendingUpdate = false;
            }
        } catch (Exception e) {
            XmdfUIBase.onXmdfException(e, owner.exceptionListener);
        }
    }

}
