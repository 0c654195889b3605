/*
 * Dialog click listener that ignores every click; it keeps a reference to its XMDFView but never
 * uses it.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.view;

import android.content.DialogInterface;

class NoOpClickListener implements DialogInterface.OnClickListener {

    final XMDFView view;

    NoOpClickListener(XMDFView xmdfView) {
        this.view = xmdfView;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public void onClick(DialogInterface dialogInterface, int i) {
    }
}
