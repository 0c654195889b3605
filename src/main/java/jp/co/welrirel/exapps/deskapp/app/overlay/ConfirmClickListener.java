/*
 * Dialog confirm button: marks the dialog confirmed, sets overlay state 1 and closes the dialog.
 * The flag tells DialogDismissListener to skip its own state 4 on dismiss.
 */
package jp.co.welrirel.exapps.deskapp.app.overlay;

import android.content.DialogInterface;

class ConfirmClickListener implements DialogInterface.OnClickListener {
    final OverlayView overlayView;

    ConfirmClickListener(OverlayView _parent) {
        this.overlayView = _parent;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.overlayView.dialogConfirmed = true;
        this.overlayView.setState(1, null);
        this.overlayView.closeDialog2();
    }
}
