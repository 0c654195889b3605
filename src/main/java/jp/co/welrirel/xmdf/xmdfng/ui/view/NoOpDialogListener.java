/*
 * A dialog click listener whose onClick ignores the dialog and the button; it keeps the owning
 * view, but onClick does not read it.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.view;

import android.content.DialogInterface;

/**
 * A no-op click listener for dialog buttons.
 */
class NoOpDialogListener implements DialogInterface.OnClickListener {

    final XMDFView view;

    NoOpDialogListener(XMDFView owner) {
        this.view = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {}
}
