package jp.co.welrirel.xmdf.xmdfng.ui.view;

class SearchResultLayoutRunnable implements Runnable {
    final SearchResultView owner;

    SearchResultLayoutRunnable(SearchResultView searchResultView) {
        this.owner = searchResultView;
    }

    @Override // java.lang.Runnable
    public void run() {
        if (this.owner.progressPanel != null) {
            this.owner.progressPanel.setVisibility(8);
            this.owner.requestLayout();
            if (!this.owner.suppressFocus) {
                this.owner.requestFocus();
            }
        }
    }
}
