/*
 * Activity that reads its url and network extras, binds to the download service when both are
 * present, and otherwise shows the no-URL error dialog. The error, alternate error and progress
 * dialogs all go through the single dialog field under the activity's lock, and each is built with
 * listener objects that receive this activity. loadMessage supplies the error dialogs' title and
 * message from the message provider. The service callback and connection adapters are also created
 * with this activity. onDestroy undoes the setup: it unregisters the callback, cancels the sample
 * download identified by the static cookie if downloading is still set, then unbinds if bound.
 */
package jp.co.welrirel.bsfw.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.LinearLayout;

import java.util.concurrent.atomic.AtomicBoolean;

import jp.co.welrirel.bsfw.serversync.DownloadCallback;
import jp.co.welrirel.bsfw.serversync.ISCDownloadService;
import jp.co.welrirel.exapps.view.wrapper.ViewWrapperActivity;
import jp.co.welrirel.uiparts.dialog.CustomDialogBuilder;
import jp.co.welrirel.util.DrawableIds;
import jp.co.welrirel.util.LayoutIds;
import jp.co.welrirel.util.ResourceIds;
import jp.co.welrirel.util.ViewIds;

public class SampleDl extends Activity {
    static final String TAG = SampleDl.class.getSimpleName();
    /** intent extra:URL */
    public static final String EXTRA_URL = "url";
    /** intent extra:Network */
    public static final String EXTRA_NETWORK = "network";

    private static final int ERROR_DOWNLOAD_FAILED = 70036;
    /**
     * Message number shown by onCreate when either the url or the network extra is missing; it is
     * resolved through loadMessage like the other error numbers.
     */
    private static final int ERROR_NO_URL = 0xc35b;
    private static final int ERROR_NONE = 0;
    /**
     * Same value as Context.BIND_AUTO_CREATE, so bindService starts the service if it is not
     * already running.
     */
    private static final int BIND_AUTO_CREATE=1;

    ISCDownloadService service = null;
    String url;
    AlertDialog dialog;
    String network;
    /**
     * Read by onDestroy to decide whether the sample download must be cancelled; finishTask clears
     * it.
     */
    AtomicBoolean downloading = new AtomicBoolean(false);
    /**
     * onDestroy clears this with getAndSet, so unbindService runs at most once per bind.
     */
    AtomicBoolean bound = new AtomicBoolean(false);
    /**
     * Static, so the value is shared by every instance of this activity; onDestroy passes it to
     * cancelSampleDownload.
     */
    static int cookie;
    private Activity activity;
    private AtomicBoolean dialogShowing = new AtomicBoolean(false);

    DownloadCallback callback = new SampleDlCallbackAdapter(this);
    private ServiceConnection connection = new SampleDlServiceConnection(this);

    /*package*/ final synchronized void showErrorDialog(int errNum) {
        // Marks a dialog as showing; when it was already marked, this only logs and still goes on
        // to replace the current dialog.
        if (dialogShowing.getAndSet(true)) {
            ErrorReportLogger.logVerbose(TAG, "Already showing dialog...");
        }
        // Dismisses the previous dialog so the field always holds the newest one.
        if (dialog != null) {
            dialog.dismiss();
        }
        String[] titleMessage = loadMessage(errNum);
        dialog = new CustomDialogBuilder(this)
        .setTitle(titleMessage[0])
        .setIcon(android.
                R.drawable.ic_dialog_alert)
        .setMessage(titleMessage[1])
        .setCancelable(false)
        .setPositiveButton(ResourceIds.dialogOk,
                new SampleDlPositiveListener(this)).create();
        // The dismiss listener is attached after create() and before show(), so it is in place for
        // every way the dialog can close.
        dialog.setOnDismissListener(new SampleDlTimeoutDismissListener(this));
        dialog.show();
    }

    /**
     * お試しコンテンツでビューアを起動する.
     */
    final void launchViewer() {
        // Key/value pairs for the viewer intent: ContentID is the fixed value "OTAMESHI", while
        // MarkerID and URL are empty strings.
        String[][] extras = new String[3][2];
        extras[0][0] = "ContentID";
        extras[0][1] = "OTAMESHI";
        extras[1][0] = "MarkerID";
        extras[1][1] = "";
        extras[2][0] = "URL";
        extras[2][1] = "";
        Intent intent = new Intent();
        if (extras != null) {
            int count = extras.length;
            for (int cnt = 0; cnt < count; ++cnt) {
                intent.putExtra(extras[cnt][0], extras[cnt][1]);
            }
        }
        intent.setClass(SampleDl.this, ViewWrapperActivity.class);
        startActivity(intent);
        ErrorReportLogger.logVerbose(TAG, "activity started");
    }

    /*package*/ final synchronized void showErrorDialogAlt(int errNum) {
        if (dialogShowing.getAndSet(true)) {
            ErrorReportLogger.logVerbose(TAG, "Already showing dialog");
        }
        if (dialog != null) {
            dialog.dismiss();
        }
        String[] titleMessage = loadMessage(errNum);

        // Same steps as showErrorDialog, but built on the activity field and wired to the
        // alert-specific positive and dismiss listeners.
        dialog = new CustomDialogBuilder(activity)
        .setMessage(titleMessage[1])
        .setPositiveButton(ResourceIds.dialogOk,
                new SampleDlAlertPositiveListener(this))
                .setTitle(titleMessage[0])
                .setCancelable(false)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .create();
        dialog.setOnDismissListener(new SampleDlAlertDismissListener(this));
        dialog.show();
    }

    /*package*/ final synchronized void showLayoutDialog() {
        // Unlike the error dialogs, this does nothing but log when a dialog is flagged as showing
        // or any dialog object exists. hideDialog dismisses without clearing the field, so a
        // dialog built earlier keeps the second branch taken.
        if (dialogShowing.getAndSet(true)) {
            ErrorReportLogger.logVerbose(TAG, "Already showing dialog");
        } else if (dialog != null) {
            ErrorReportLogger.logVerbose(TAG, "dialog already opened");
        } else {
            LinearLayout layout = (LinearLayout) LayoutInflater.from(this)
            .inflate(LayoutIds.progressDialog, null);
            final Button cancel = (Button) layout.findViewById(ViewIds.cancelButton);
            // The cancel button in the inflated layout is the only control given a listener; the
            // dialog is not cancelable by the back key.
            cancel.setOnClickListener(new SampleDlCancelListener(this));
            dialog = new CustomDialogBuilder(activity).setView(layout).setTitle(ResourceIds.sampleDownloadTitle)
            .setIcon(DrawableIds.progressIcon).setCancelable(false)
            .create();
            dialog.setOnDismissListener(new SampleDownloadDismissListener(this));
            dialog.show();
        }
    }

    /**
     * Looks up the dialog title and message for a message number in the message provider, and
     * falls back to generic text when no row exists.
     */
    private String[] loadMessage(int errNum) {
        String title;
        String message;
        final String[] titleMessage = new String[2];
        final Uri CONTENT_URI = Uri
        .parse("content://jp.co.welrirel.messagemanager.MessageManager/");
        ContentResolver resolver = getBaseContext().getContentResolver();
        // The selection argument is the decimal string of the number; for example, 70036 is sent
        // as "70036", with no projection, arguments or sort order.
        Cursor cur = resolver.query(CONTENT_URI, null, Integer
                .toString(errNum), null, null);
        // Only the first row is used: column 0 is the title and column 1 is the message.
        if (cur != null && cur.moveToNext()) {
            title = cur.getString(0);
            message = cur.getString(1);
            titleMessage[0] = title;
            titleMessage[1] = message;
        } else {
            ErrorReportLogger.logDebug(TAG,
                    "not title and message when the errorNum is " + errNum);
            // Fallback when the provider returns no cursor or no row: ERROR_NO_URL would give the
            // title "unkown error" and the message "error code=" followed by its decimal value.
            titleMessage[0] = "unkown error";
            titleMessage[1] = "error code=" + errNum;
        }
        // Closes the cursor on both the found and the fallback path.
        if (cur != null) {
            cur.close();
        }
        return titleMessage;
    }

    /**
     * ダイアログを隠す
     *
     */
    /*
     * package
     */final synchronized void hideDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Activityを終了
     */
    /*
     * package
     */final void finishTask() {
        ErrorReportLogger.logVerbose(TAG, "finish task... cookie=" + cookie);
        // Clearing the flag before finish() means the following onDestroy skips
        // cancelSampleDownload.
        downloading.set(false);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        Intent intent = getIntent();
        // Each lookup is guarded because getExtras() returns null when the intent carries no
        // extras; a missing key also yields null.
        url =
            (intent.getExtras() != null)
            ? intent.getExtras().getString(EXTRA_URL) : null;

        network =
            (intent.getExtras() != null)
            ? intent.getExtras().getString(EXTRA_NETWORK) : null;

        // Binding happens only when both values are present. The intent uses the service interface
        // name as its action and names the service class in this app's own package explicitly.
        if (url != null && network != null) {
            bindService(new Intent(ISCDownloadService.class.getName())
                    .setClassName(getPackageName(), "jp.co.welrirel.bsfw.serversync.service.SCService"),
                    connection, BIND_AUTO_CREATE);
        } else {
            showErrorDialog(ERROR_NO_URL);
        }
    }

    /*
     * ///////////////////////////////////////ライフサイクル/////////////////////////////////
     */
    @Override
    /** {@inheritDoc} */
    protected void onDestroy() {
        ErrorReportLogger.logVerbose(TAG, "onDestory");
        // When service has not been assigned, the remote calls are skipped and only the unbind
        // step below runs.
        if (service != null) {
            try {
                service.unregisterCallback(callback);
                if (downloading.get()) {
                    // Cancels only a download still marked as in progress, identified by the
                    // static cookie.
                    service.cancelSampleDownload(cookie);
                }
            } catch (RemoteException e) {
                // A RemoteException is printed and teardown continues, so unbinding still happens.
                e.printStackTrace();
            }
        }

        // getAndSet(false) both tests and clears the flag, so a second pass cannot unbind twice.
        if (bound.getAndSet(false)) {
            unbindService(connection);
        }
        super.onDestroy();
    }

    @Override
    /** {@inheritDoc} */
    protected void onNewIntent(Intent intent) {
        // The new intent is not applied; the activity keeps the url and network it read in
        // onCreate.
        ErrorReportLogger.logDebug(TAG, "onNewIntent:");
        ErrorReportLogger.logDebug(TAG, "ignore new task...");
    }

    @Override
    /** {@inheritDoc} */
    protected void onStart() {
        ErrorReportLogger.logVerbose(TAG, "onStart");
        super.onStart();
    }

    @Override
    /** {@inheritDoc} */
    protected void onStop() {
        ErrorReportLogger.logVerbose(TAG, "onStop");
        super.onStop();
    }
}
