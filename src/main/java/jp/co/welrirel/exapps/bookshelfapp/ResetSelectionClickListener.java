/*
 * On a dialog button click, and only while dialogPending is false, marks the dialog as closed,
 * resets the selected view's first child to the item background and reloads the tab data.
 */
package jp.co.welrirel.exapps.bookshelfapp;

import android.content.DialogInterface;
import android.widget.FrameLayout;

import jp.co.welrirel.util.DrawableIds;

class ResetSelectionClickListener implements DialogInterface.OnClickListener {
    final MarkerListApp app;

    ResetSelectionClickListener(MarkerListApp app) {
        this.app = app;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        // Setting dialogPending here also makes ResetSelectionDismissListener skip its reset when
        // the dialog closes afterwards.
        if (!app.dialogPending) {
            app.dialogPending = true;
            app.isDialogShown = false;
            if (app.selectedView != null) {
                ((FrameLayout) app.selectedView).getChildAt(0).setBackgroundResource(DrawableIds.itemBackground);
            }
            app.loadTabData();
        }
    }
}
