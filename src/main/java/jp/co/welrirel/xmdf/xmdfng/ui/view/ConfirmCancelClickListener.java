/*
 * A dialog button handler that starts the palette animation, whose end reports a confirmed cancel;
 * any failure goes to the view's onError.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.view;

import android.content.DialogInterface;

class ConfirmCancelClickListener implements DialogInterface.OnClickListener {
    /**
     * Package-private because ConfirmCancelAnimListener reaches the view through this field.
     */
    final XMDFView view;

    ConfirmCancelClickListener(final XMDFView view) {
        this.view = view;
    }

    public void onClick(final DialogInterface dialog, final int which) {
        try {
            this.view.selectPaletteListener.startAnimation(new ConfirmCancelAnimListener(this));
        } catch (final Exception e) {
            this.view.onError(e);
        }
    }
}
