/*
 * Activate button of the login notice dialog. It saves the don't-show-again choice, closes the
 * dialog, marks a login in progress, disables the screen and opens the activation page.
 */
package jp.co.welrirel.exapps.deskapp;

import android.view.View;

import jp.co.welrirel.bsfw.server.ActivationServer;
import jp.co.welrirel.util.BookAppUtil;

class LoginNotifyActivateListener
    implements View.OnClickListener {

    final DeskApp deskApp;

    LoginNotifyActivateListener(final DeskApp deskApp) {
        this.deskApp = deskApp;
    }

    @Override
    public void onClick(final View v) {
        // 次回以降表示しない判定を保存
        if (this.deskApp.mIsNextHideLoginCheckBox.isChecked()) {
            // Only a checked box writes the flag; an unchecked box leaves any earlier true value
            // in place.
            BookAppUtil.setNextHideLoginFlag(this.deskApp, true);
        }
        if (this.deskApp.mLoginNotifyDialog != null && this.deskApp.mLoginNotifyDialog.isShowing()) {
            this.deskApp.mLoginNotifyDialog.dismiss();
        }
        // Stops the dismiss listener from requesting a data load.
        this.deskApp.mIsLoginNow = true;
        this.deskApp.setAllDisable(true);

        // アクティベーション画面を表示
        final String url = "http://" + ActivationServer.getHost(this.deskApp) + "/common/web/static/activate.html";
        this.deskApp.openBrowser(url);
    }
}
