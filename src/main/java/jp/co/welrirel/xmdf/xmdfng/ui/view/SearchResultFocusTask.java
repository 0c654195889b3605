/*
 * Runnable that gives the owner focus, then clears focusPending, so the flag stays set until the
 * queued request has actually run.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.view;

class SearchResultFocusTask implements Runnable {

    final SearchResultView owner;

    SearchResultFocusTask(SearchResultView view) {
        this.owner = view;
    }

    /* (non-Javadoc)
     * @see java.lang.Runnable#run()
     */
    @Override
    public void run() {
        owner.requestFocus();
        owner.focusPending = false;
    }

}
