package jp.co.welrirel.xmdf.xmdfng.ui.view;

import android.view.KeyEvent;
import android.view.View;

class XmdfKeyListener implements View.OnKeyListener {
    final SearchResultXMDFView owner;

    XmdfKeyListener(SearchResultXMDFView searchResultXMDFView) {
        this.owner = searchResultXMDFView;
    }

    @Override // android.view.View.OnKeyListener
    public boolean onKey(View view, int i, KeyEvent keyEvent) {
        if (keyEvent.getAction() == 1) {
            if (this.owner.direction) {
                if (i == 22) {
                    this.owner.drawView.getKeyController().pressLineUpKey(false, false);
                } else if (i == 21) {
                    this.owner.drawView.getKeyController().pressLineDownKey(false, false);
                } else if (i == 23) {
                    this.owner.drawView.getKeyController().pressPageDownKey(false, false);
                }
            } else if (i == 19) {
                this.owner.drawView.getKeyController().pressLineUpKey(false, false);
            } else if (i == 20) {
                this.owner.drawView.getKeyController().pressLineDownKey(false, false);
            } else if (i == 23) {
                this.owner.drawView.getKeyController().pressPageDownKey(false, false);
            }
            return isHandledKey(i);
        }
        return isHandledKey(i);
    }

    private boolean isHandledKey(int i) {
        if (this.owner.direction) {
            return i == 21 || i == 22 || i == 23;
        }
        return i == 19 || i == 20 || i == 23;
    }
}
