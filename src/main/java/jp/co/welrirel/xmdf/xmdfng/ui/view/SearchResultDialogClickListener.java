/*
 * Handles a dialog button press by finishing the owner's progress panel and removing its child
 * views. Nothing happens when the panel is null, and any failure goes to the owner's exception
 * listener.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.view;

import android.content.DialogInterface;

import jp.co.welrirel.android.xmdf.app.XmdfUIBase;

class SearchResultDialogClickListener implements DialogInterface.OnClickListener {
    final SearchResultView owner;

    SearchResultDialogClickListener(SearchResultView searchResultView) {
        this.owner = searchResultView;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public void onClick(DialogInterface dialogInterface, int i) {
        // The button index is ignored, so every button of the dialog does the same thing.
        try {
            if (this.owner.progressPanel != null) {
                this.owner.progressPanel.finishProgress();
                this.owner.progressPanel.removeAllViews();
            }
        } catch (Exception e) {
            XmdfUIBase.onXmdfException(e, this.owner.exceptionListener);
        }
    }
}
