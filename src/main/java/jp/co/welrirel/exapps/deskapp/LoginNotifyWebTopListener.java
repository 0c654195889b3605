/*
 * Web top button of the login notice dialog. It saves the don't-show-again choice, closes the
 * dialog, disables the screen and opens the service's web top page in a browser.
 */
package jp.co.welrirel.exapps.deskapp;

import android.view.View;

import jp.co.welrirel.bsfw.server.ActivationServer;
import jp.co.welrirel.util.BookAppUtil;

class LoginNotifyWebTopListener
    implements View.OnClickListener {

    final DeskApp deskApp;

    LoginNotifyWebTopListener(final DeskApp deskApp) {
        this.deskApp = deskApp;
    }

    @Override
    public void onClick(final View v) {

        // 次回以降表示しない判定を保存
        if (this.deskApp.mIsNextHideLoginCheckBox.isChecked()) {
            BookAppUtil.setNextHideLoginFlag(this.deskApp, true);
        }
        if (this.deskApp.mLoginNotifyDialog != null && this.deskApp.mLoginNotifyDialog.isShowing()) {
            this.deskApp.mLoginNotifyDialog.dismiss();
        }

        // Unlike the activate button, this leaves mIsLoginNow unchanged, so the dismiss listener
        // can still request a data load.
        this.deskApp.setAllDisable(true);

        final String url = "http://" + ActivationServer.getHost(this.deskApp) + "/web/top";
        this.deskApp.openBrowser(url);
    }
}
