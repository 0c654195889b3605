/*
 * Handles an action callback for its XMDFView by asking the view to check its layout size, then
 * showing the layout notice toast.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.view;

import jp.co.welrirel.util.ResourceIds;
import jp.co.welrirel.xmdf.xmdfng.util.DialogUtils;

class ActionHandler implements ActionCallback {

    final XMDFView view;

    ActionHandler(XMDFView xmdfView) {
        this.view = xmdfView;
    }

    @Override
    public void onAction() {
        view.checkLayoutSize();
        DialogUtils.showToastResId(view.getContext(), ResourceIds.LAYOUT_NOTICE);
    }
}
