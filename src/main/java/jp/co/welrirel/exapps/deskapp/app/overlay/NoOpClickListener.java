/*
 * Dialog button listener with an empty onClick, so pressing its button runs no code here.
 */
package jp.co.welrirel.exapps.deskapp.app.overlay;

import android.content.DialogInterface;

class NoOpClickListener implements DialogInterface.OnClickListener {
    final OverlayView overlayView;

    NoOpClickListener(OverlayView _parent) {
        this.overlayView = _parent;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
