/*
 * Posted work that hides the owner's progress panel, requests a new layout and gives focus back to
 * the owner unless its suppressFocus flag is set. A null panel skips all of it.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.view;

import android.view.View;

class SearchResultLayoutRunnable implements Runnable {
    final SearchResultView owner;

    SearchResultLayoutRunnable(SearchResultView searchResultView) {
        this.owner = searchResultView;
    }

    @Override // java.lang.Runnable
    public void run() {
        if (this.owner.progressPanel != null) {
            this.owner.progressPanel.setVisibility(View.GONE);
            this.owner.requestLayout();
            if (!this.owner.suppressFocus) {
                this.owner.requestFocus();
            }
        }
    }
}
