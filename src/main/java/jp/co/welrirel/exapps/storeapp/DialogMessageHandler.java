/*
 * Turns messages posted to this handler into dialogs and screen changes, with msg.what choosing
 * the action. Download start and error messages build a non-cancelable dialog into app.alertDialog
 * or app.mLoginErrorDialog with listeners from this package. Each is then shown with
 * app.dialogOpened set, or, while app.mIsDoingStop is set, left unshown with mHasDialogToShow and
 * mDialogType recording it as pending. Cancel and finish messages close alertDialog, timeouts go
 * to app.displayTimeOutDialog, and other codes load a URL or leave through
 * app.effectDepartureActivity. Listeners act only while dialogOpened is true and then clear it, so
 * a click followed by a dismiss does not repeat the work.
 */
package jp.co.welrirel.exapps.storeapp;

import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.LinearLayout;

import jp.co.welrirel.uiparts.dialog.AlertDialogBuilder;
import jp.co.welrirel.util.DrawableIds;
import jp.co.welrirel.util.LayoutIds;
import jp.co.welrirel.util.ResourceIds;
import jp.co.welrirel.util.ViewIds;
import jp.co.welrirel.util.log.LogUtil;

// ダイアログ表示用のハンドラ
class DialogMessageHandler extends Handler {
    final StoreApp app;

    DialogMessageHandler(StoreApp app) {
        this.app = app;
    }

    /**
     * ダイアログ表示用のメッセージを受け取る <br>
     *
     */
    @Override
    public void handleMessage(Message msg) {

        // The inflater is taken from the app and is only used by the SAMPLE_DOWNLOAD_STARTED case.
        LayoutInflater factory = LayoutInflater.from(app);

        LinearLayout view = null;
        Button cancelBtn = null;
        // メッセージ種別に応じてダイアログ表示・画面遷移を行う
        switch (msg.what) {
            case StoreApp.SAMPLE_DOWNLOAD_STARTED:

                // The inflated layout supplies this dialog's only button, the cancel button,
                // because the builder adds no buttons here.
                view = (LinearLayout) factory.inflate(LayoutIds.sampleDownloadDialog, null);

                cancelBtn = (Button) view.findViewById(ViewIds.cancelButton);
                cancelBtn.setOnClickListener(new CancelSampleDownloadClickListener(this));

                // setCancelable(false) keeps the back key from closing the dialog, so it ends
                // through its cancel button or a dismiss from a later message in this handler.
                app.alertDialog = new AlertDialogBuilder(
                        app.context).setView(view).setTitle(ResourceIds.sampleDownloadTitle).setIcon(DrawableIds.sampleDownloadIcon).setCancelable(false).create();

                // The dismiss listener cancels the download if the dialog closes while
                // dialogOpened is still true.
                app.alertDialog.setOnDismissListener(new SampleDownloadDismissListener(this));
                // ダイアログ表示
                if (app.mIsDoingStop) {
                    app.mHasDialogToShow = true;
                    app.mDialogType = "SAMPLE_DOWNLOAD_STARTED_DIALOG";
                    LogUtil.debug("StoreApp", "SAMPLE_DOWNLOAD_STARTED Dialog is waiting for onStart()...");
                } else {
                    app.dialogOpened = true;
                    app.alertDialog.show();
                }
                break;
            case StoreApp.SAMPLE_DOWNLOAD_ERROR:

                // Any progress dialog is closed first; if dialogOpened is still true, its dismiss
                // listener can also call cancelSampleDownload.
                if (app.alertDialog != null) {
                    app.alertDialog.dismiss();
                }

                // Must run before the builder so that mDialogTitle and mDialogMessage hold the
                // text for the current error number.
                app.getTitleAndMessageByErrorNum();

                // The OK button only clears dialogOpened; because this dialog now occupies
                // alertDialog, a later cancel or finish message dismisses it instead.
                app.alertDialog = new AlertDialogBuilder(
                        app.context).setMessage(app.mDialogMessage).setPositiveButton(ResourceIds.positiveButtonLabel,
                        new ResetDialogClickListener(this)).setTitle(
                        app.mDialogTitle).setCancelable(false).setIcon(android.R.drawable.ic_dialog_alert).create();

                app.alertDialog.setOnDismissListener(new SampleDownloadErrorDismissListener(this));

                if (app.mIsDoingStop) {
                    app.mHasDialogToShow = true;
                    app.mDialogType = "SAMPLE_DOWNLOAD_ERROR_DIALOG";
                    LogUtil.debug("StoreApp", "SAMPLE_DOWNLOAD_ERROR Dialog is waiting for onStart()...");
                } else {
                    app.dialogOpened = true;
                    app.alertDialog.show();
                }
                break;
            // Only closes the current dialog; no navigation follows.
            case StoreApp.SAMPLE_DOWNLOAD_CANCELED:

                if (app.alertDialog != null) {
                    app.alertDialog.dismiss();
                }

                break;
            case StoreApp.SAMPLE_DOWNLOAD_FINISHED:

                if (app.alertDialog != null) {
                    app.alertDialog.dismiss();
                }
                // Closing first keeps the download dialog from staying over the screen being left;
                // mMTDTargetValue travels as the second argument, where the back routes pass null.
                app.effectDepartureActivity("viewer", app.mMTDTargetValue);
                break;
            case StoreApp.CLOSE_APP:

                app.effectDepartureActivity("back", null);
                break;
            // LAUNCH_LOGIN_URL and LOAD_URL both load mCallBackUrl, while LOAD_LOGIN_URL loads
            // mLoginUrl.
            case StoreApp.LAUNCH_LOGIN_URL:

                // コールバックURL遷移
                app.loadMainUrl(app.mCallBackUrl);
                break;
            case StoreApp.LOGIN_FINISHED:
                app.effectDepartureActivity("back", null);
                break;
            case StoreApp.DOWNLOAD_ERROR:

                // Title and message come from the current error number, as in SAMPLE_DOWNLOAD_ERROR.
                app.getTitleAndMessageByErrorNum();
                // Unlike SAMPLE_DOWNLOAD_ERROR, this fills the separate mLoginErrorDialog and
                // leaves any alertDialog open; its OK button goes to the desk only for error
                // number 10008.
                app.mLoginErrorDialog = new AlertDialogBuilder(
                        app.context).setMessage(app.mDialogMessage).setPositiveButton(ResourceIds.positiveButtonLabel,
                        new ErrorDialogClickListener(this)).setTitle(
                        app.mDialogTitle).setCancelable(false).setIcon(android.R.drawable.ic_dialog_alert).create();

                app.mLoginErrorDialog.setOnDismissListener(new LoginErrorDismissListener(this));
                if (app.mIsDoingStop) {
                    app.mHasDialogToShow = true;
                    app.mDialogType = "LOGIN_ERROR_DIALOG";
                    LogUtil.debug("StoreApp", "LoginErrorDialog is waiting for onStart()...");
                } else {
                    app.dialogOpened = true;
                    app.mLoginErrorDialog.show();
                }
                break;
            // The four bind and unbind timeouts all show the same timeout dialog with code 70001.
            case StoreApp.LOGIN_BIND_TIMEOUT_MSG:

                app.displayTimeOutDialog(StoreApp.BIND_UNBIND_TIMEOUT_ERRORCODE);
                break;
            case StoreApp.DOWNLOAD_BIND_TIMEOUT_MSG:

                app.displayTimeOutDialog(StoreApp.BIND_UNBIND_TIMEOUT_ERRORCODE);
                break;
            case StoreApp.LOAD_LOGIN_URL: // ログイン画面表示

                app.loadMainUrl(app.mLoginUrl);
                break;
            case StoreApp.LOGIN_UNBIND_TIMEOUT_MSG:

                app.displayTimeOutDialog(StoreApp.BIND_UNBIND_TIMEOUT_ERRORCODE);
                break;
            case StoreApp.DOWNLOAD_UNBIND_TIMEOUT_MSG:

                app.displayTimeOutDialog(StoreApp.BIND_UNBIND_TIMEOUT_ERRORCODE);
                break;
            // This literal code takes the same back route as CLOSE_APP and LOGIN_FINISHED.
            case -986:
                app.effectDepartureActivity("back", null);
                break;
            case StoreApp.LOAD_URL:

                // コールバックURL遷移
                app.loadMainUrl(app.mCallBackUrl);
                break;
            default:
                break;
        }
        // Runs after every case, including unknown codes, which otherwise do nothing.
        super.handleMessage(msg);
    }
}
