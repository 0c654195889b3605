/*
 * A dialog button handler that hides the palette and then presses page down through the UI base's
 * key controller with arguments false and true; any exception goes to the view's onError.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.view;

import android.content.DialogInterface;

class PageDownClickListener implements DialogInterface.OnClickListener {
    private final XMDFView view;

    PageDownClickListener(final XMDFView view) {
        this.view = view;
    }

    public void onClick(final DialogInterface dialog, final int which) {
        try {
            this.view.selectPaletteListener.setVisiblePalette(false);
            this.view.uiBase.getKeyController().pressPageDownKey(false, true);
        } catch (final Exception e) {
            this.view.onError(e);
        }
    }
}
