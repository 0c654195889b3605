/*
 * A dialog button handler that starts the palette animation, whose end reports a confirmed switch;
 * any failure goes to the view's onError.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.view;

import android.content.DialogInterface;

class ConfirmSwitchClickListener implements DialogInterface.OnClickListener {
    /**
     * Package-private because ConfirmSwitchAnimListener reaches the view through this field.
     */
    final XMDFView view;

    ConfirmSwitchClickListener(final XMDFView view) {
        this.view = view;
    }

    public void onClick(final DialogInterface dialog, final int which) {
        try {
            this.view.selectPaletteListener.startAnimation(new ConfirmSwitchAnimListener(this));
        } catch (final Exception e) {
            this.view.onError(e);
        }
    }
}
