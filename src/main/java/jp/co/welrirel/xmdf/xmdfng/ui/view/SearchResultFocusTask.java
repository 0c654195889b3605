package jp.co.welrirel.xmdf.xmdfng.ui.view;

class SearchResultFocusTask implements Runnable {

    final SearchResultView this$0;

    SearchResultFocusTask(SearchResultView view) {
        this.this$0 = view;
    }

    /* (non-Javadoc)
     * @see java.lang.Runnable#run()
     */
    @Override
    public void run() {
        this$0.requestFocus();
        // Cleared after the focus request, so another focus task can be posted.
        this$0.focusPending = false;
    }

}
