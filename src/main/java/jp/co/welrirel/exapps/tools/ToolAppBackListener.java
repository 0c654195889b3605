/*
 * Return-button handler that calls the owning ToolApp's back only when isMtd is false; the bundle
 * argument is not used.
 */
package jp.co.welrirel.exapps.tools;

import android.os.Bundle;

import jp.co.welrirel.appparts.commonbutton.OnReturnClickListener;

class ToolAppBackListener
        implements
            OnReturnClickListener {
    ToolAppBackListener(ToolApp toolApp) {
        owner = toolApp;
    }

    @Override
    public void onReturnClick(Bundle bundle) {
        if (!owner.isMtd) {
            owner.back();
        }
    }
    final ToolApp owner;

}
