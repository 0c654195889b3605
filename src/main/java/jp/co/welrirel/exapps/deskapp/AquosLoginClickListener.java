/*
 * Login button of the login notice dialog: it closes the dialog, marks a login in progress,
 * disables the screen and opens the activation page in a browser.
 */
package jp.co.welrirel.exapps.deskapp;

import android.view.View;

import jp.co.welrirel.bsfw.server.ActivationServer;

class AquosLoginClickListener
    implements View.OnClickListener {

    final DeskApp deskApp;

    AquosLoginClickListener(final DeskApp deskApp) {
        this.deskApp = deskApp;
    }

    @Override
    public void onClick(final View v) {
        if (this.deskApp.mAquosLoginNotifyDialog != null && this.deskApp.mAquosLoginNotifyDialog.isShowing()) {
            this.deskApp.mAquosLoginNotifyDialog.dismiss();
        }
        // The dismiss listener reads this flag and skips requesting a data load while it is set.
        this.deskApp.mIsLoginNow = true;
        this.deskApp.setAllDisable(true);

        // アクティベーション画面を表示
        final String url = "http://" + ActivationServer.getHost(this.deskApp) + "/common/web/static/activate.html";
        this.deskApp.openBrowser(url);
    }
}
