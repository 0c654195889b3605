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

        // Every case runs on this handler's thread; the message code in msg.what picks a dialog or
        // a transition.
        LayoutInflater factory = LayoutInflater.from(app);

        LinearLayout view = null;
        Button cancelBtn = null;
        // メッセージ種別に応じてダイアログ表示・画面遷移を行う
        switch (msg.what) {
            // Sample download progress dialog; it is not cancelable, so only its cancel button or
            // a dismiss ends it.
            case -999:

                view = (LinearLayout) factory.inflate(LayoutIds.sampleDownloadDialog, null);

                cancelBtn = (Button) view.findViewById(ViewIds.cancelButton);
                cancelBtn.setOnClickListener(new CancelSampleDownloadClickListener(this));

                app.alertDialog = new AlertDialogBuilder(
                        app.context).setView(view).setTitle(ResourceIds.sampleDownloadTitle).setIcon(DrawableIds.sampleDownloadIcon).setCancelable(false).create();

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
            case -998:

                // Any progress dialog still open is closed before the error dialog replaces it in
                // alertDialog.
                if (app.alertDialog != null) {
                    app.alertDialog.dismiss();
                }

                // This call must come first, because it fills mDialogTitle and mDialogMessage that
                // the builder reads.
                app.getTitleAndMessageByErrorNum();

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
            // Only closes the current alert dialog; no transition follows.
            case -997:

                if (app.alertDialog != null) {
                    app.alertDialog.dismiss();
                }

                break;
            case -996:

                // The progress dialog is closed before moving to the viewer with mMTDTargetValue.
                if (app.alertDialog != null) {
                    app.alertDialog.dismiss();
                }
                app.effectDepartureActivity("viewer", app.mMTDTargetValue);
                break;
            case -995:

                app.effectDepartureActivity("back", null);
                break;
            case -994:

                // コールバックURL遷移
                app.loadMainUrl(app.mCallBackUrl);
                break;
            case -993:
                app.effectDepartureActivity("back", null);
                break;
            case -992:

                // Title and message come from the current error number, as in -998.
                app.getTitleAndMessageByErrorNum();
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
            // Codes -991, -990, -988 and -987 all show the same timeout dialog with code 70001.
            case -991:

                app.displayTimeOutDialog(70001);
                break;
            case -990:

                app.displayTimeOutDialog(70001);
                break;
            // Loads mLoginUrl in the main web view.
            case -989: // ログイン画面表示

                app.loadMainUrl(app.mLoginUrl);
                break;
            case -988:

                app.displayTimeOutDialog(70001);
                break;
            case -987:

                app.displayTimeOutDialog(70001);
                break;
            case -986:
                app.effectDepartureActivity("back", null);
                break;
            case -985:

                // コールバックURL遷移
                app.loadMainUrl(app.mCallBackUrl);
                break;
            // Unknown codes are ignored but still passed to super.handleMessage.
            default:
                break;
        }
        super.handleMessage(msg);
    }
}
