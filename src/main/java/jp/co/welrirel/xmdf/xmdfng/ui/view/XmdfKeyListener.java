package jp.co.welrirel.xmdf.xmdfng.ui.view;

import android.view.KeyEvent;
import android.view.View;

class XmdfKeyListener implements View.OnKeyListener {
    final SearchResultXMDFView owner;

    XmdfKeyListener(SearchResultXMDFView searchResultXMDFView) {
        this.owner = searchResultXMDFView;
    }

    @Override // android.view.View.OnKeyListener
    public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
        if (keyEvent.getAction() == 1) {
            if (this.owner.direction) {
                if (keyCode == 22) {
                    this.owner.drawView.getKeyController().pressLineUpKey(false, false);
                } else if (keyCode == 21) {
                    this.owner.drawView.getKeyController().pressLineDownKey(false, false);
                } else if (keyCode == 23) {
                    this.owner.drawView.getKeyController().pressPageDownKey(false, false);
                }
            } else if (keyCode == 19) {
                this.owner.drawView.getKeyController().pressLineUpKey(false, false);
            } else if (keyCode == 20) {
                this.owner.drawView.getKeyController().pressLineDownKey(false, false);
            } else if (keyCode == 23) {
                this.owner.drawView.getKeyController().pressPageDownKey(false, false);
            }
            return isHandledKey(keyCode);
        }
        return isHandledKey(keyCode);
    }

    private boolean isHandledKey(int keyCode) {
        if (this.owner.direction) {
            return keyCode == 21 || keyCode == 22 || keyCode == 23;
        }
        return keyCode == 19 || keyCode == 20 || keyCode == 23;
    }
}
