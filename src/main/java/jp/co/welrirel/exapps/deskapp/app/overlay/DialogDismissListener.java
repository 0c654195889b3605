/*
 * Runs on dialog dismiss unless the host activity is finishing. A dialog closed without
 * confirmation sets overlay state 4 and closes. Either way the confirmed flag is cleared for the
 * next dialog. While finishing, nothing runs and the flag stays set.
 */
package jp.co.welrirel.exapps.deskapp.app.overlay;

import android.content.DialogInterface;

import jp.co.welrirel.exapps.deskapp.DeskApp;

class DialogDismissListener implements DialogInterface.OnDismissListener {
    final OverlayView overlayView;

    DialogDismissListener(OverlayView _parent) {
        this.overlayView = _parent;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (!((DeskApp) this.overlayView.context).isFinishing()) {
            if (!this.overlayView.dialogConfirmed) {
                this.overlayView.setState(4, null);
                this.overlayView.closeDialog2();
            }
            this.overlayView.dialogConfirmed = false;
        }
    }
}
