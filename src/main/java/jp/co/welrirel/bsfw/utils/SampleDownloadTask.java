/*
 * Background task that reads a JSON download list, either from a file URL or through the
 * activity's sync helper, adds each listed entry to the activity and starts SchemeHandleService
 * with the collected list. fetchSampleInfo stores its outcome in activity.errorNumber and returns
 * it, and onPostExecute passes that code to handleResult for the UI. Execute it with two strings:
 * the URL and a bookmark flag.
 */
package jp.co.welrirel.bsfw.utils;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.webkit.URLUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;

import jp.co.welrirel.bsfw.secure.SecureStorage;
import jp.co.welrirel.bsfw.serversync.ServerConfig;
import jp.co.welrirel.bsfw.serversync.SyncState;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

class SampleDownloadTask extends AsyncTask<String, Void, Integer> {

    final SchemeReceiverActivity activity;

    private String url;
    /**
     * Set only for primary codes 111 and 250, as the configured error URL followed by
     * tertiaryCode, and passed to showRetryDialog.
     */
    private String errorMessage;
    private String downloadFlag;

    SampleDownloadTask(SchemeReceiverActivity activity) {
        this.url = null;
        this.errorMessage = null;
        this.downloadFlag = null;
        this.activity = activity;
    }

    /**
     * Reads the JSON response and starts the downloads it lists.
     *
     * @return result code, 0 on success
     */
    private int parseResponse(final InputStream inputStream,
            final String bookmarkFlag) {

        if (inputStream == null) {
            return 30014;
        }

        BufferedReader reader;
        try {
            // An encoding failure returns the same 30014 as a null stream.
            reader = new BufferedReader(new InputStreamReader(inputStream,
                    "UTF-8"));

        } catch (UnsupportedEncodingException e) {
            return 30014;
        }

        StringWriter json = new StringWriter();
        BufferedWriter writer = new BufferedWriter(json);
        String line;
        try {

            // readLine drops line terminators, so the collected text is the lines joined with
            // nothing between them.
            while ((line = reader.readLine()) != null) {
                writer.write(line);
                writer.flush();
            }
        } catch (IOException e) {
            // On a read failure the streams are closed on a best-effort basis and 30014 is
            // returned.
            try {
                writer.close();
                json.close();
                reader.close();
            } catch (IOException ioe) {
            }
            return 30014;
        }
        String jsonData = json.toString();
        ErrorReportLogger.logDebug(SchemeReceiverActivity.TAG,
                "JSON : " + jsonData);
        try {
            writer.close();
        } catch (IOException e) {
        }
        try {
            json.close();
        } catch (IOException e) {
        }
        try {
            reader.close();
        } catch (IOException e) {
        }

        Object obj = null;
        JSONObject jsonObj = null;
        // The result becomes 0 only after a top-level object with a downloadInfo array reaches
        // handleDownloadInfo. Any other top-level value, a missing key or a JSONException leaves
        // it at 50004.
        int resultNum = 50004;
        try {
            JSONTokener jsonTokener = new JSONTokener(jsonData);
            obj = jsonTokener.nextValue();

            if (obj.getClass().isAssignableFrom(JSONObject.class)) {
                jsonObj = (JSONObject) obj;
                JSONArray downloadInfo = jsonObj
                        .getJSONArray("downloadInfo");
                handleDownloadInfo(downloadInfo, bookmarkFlag);
                resultNum = 0;
            } else {
                resultNum = 50004;
            }
        } catch (JSONException e) {
        }
        return resultNum;

    }

    /**
     * Starts the service only if at least one entry was added; a null array does nothing.
     */
    private void handleDownloadInfo(final JSONArray arraydata, final String bookmarkFlag) {
        boolean addItem = false;
        if (arraydata != null) {
            // The loop ends at the first null element, so for [a, null, b] only a is added.
            for (int i = 0; i < arraydata.length()
                    && !arraydata.isNull(i); i++) {
                try {
                    JSONObject valueData = arraydata.getJSONObject(i);
                    activity.addDownloadInfo(valueData);
                    addItem = true;
                } catch (JSONException e) {
                    // A non-object entry is logged and skipped, and the loop continues.
                    ErrorReportLogger.logError(SchemeReceiverActivity.TAG,
                    "JSONException : " + e.getClass().getName());
                }
            }
            if (addItem) {
                Intent service = new Intent(
                        activity,
                        SchemeHandleService.class);
                // parseBoolean gives true only for "true" in any letter case; null or any other
                // text gives false.
                service.putExtra(SchemeReceiverActivity.BOOKMARK_ACTION, Boolean.parseBoolean(bookmarkFlag));
                service.putParcelableArrayListExtra(DownloadContentInfo.EXTRA_KEY, activity.downloadInfos);
                activity.startService(service);
            }
        }
    }

    /**
     * Requires at least two parameters, which are read before the try block.
     */
    protected Integer fetchSampleInfo(String... urls) {
        url = urls[0];
        downloadFlag = urls[1];
        InputStream inputStream = null;
        try {
            // File URLs are read straight from the local path, without going through the sync
            // helper.
            if (URLUtil.isFileUrl(url)) {
                final Uri uri = Uri.parse(url);
                String path = uri.getPath();
                inputStream = new FileInputStream(path);
            } else if (activity.syncHelper != null) {
                SyncState state = activity.syncHelper.sendGetWithLogin(url, false);
                if (state != null) {
                    // Code 0 takes the response body for parsing; 111 and 250 end with errorNumber
                    // 10001 and an errorMessage; any other code reports secondaryCode. A null
                    // state changes nothing.
                    switch (state.primaryCode) {
                    case 0:
                        inputStream = activity.syncHelper.getBodyStream();
                        break;
                    case 111:
                        errorMessage = new ServerConfig(activity.context).getErrorUrl()
                                + state.tertiaryCode;
                        activity.errorNumber = 10001;
                        break;
                    case 250:
                        switch (state.tertiaryCode) {
                        case 401:
                        case 403:
                            activity.errorNumber = 10001;
                            break;
                        default:
                            activity.errorNumber = state.secondaryCode;
                            break;
                        }
                        ServerConfig config = new ServerConfig(
                                activity.context);
                        errorMessage = config.getErrorUrl()
                                + state.tertiaryCode;
                        activity.errorNumber = 10001;
                        break;
                    default:
                        activity.errorNumber = state.secondaryCode;
                        break;
                    }
                }
            }

            if (inputStream != null) {
                // parseResponse's result replaces errorNumber, so a successful parse yields 0.
                activity.errorNumber = parseResponse(inputStream, downloadFlag);
            }

        } catch (Exception e) {
            // Any exception thrown above, such as one for a missing local file, sets 30017.
            activity.errorNumber = 30017;
        }

        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (IOException e) {
            }
        }

        return Integer.valueOf(activity.errorNumber);
    }

    /**
     * 10001 shows the registration dialog when the secret status is non-zero, and otherwise the
     * retry dialog with errorMessage. Other non-zero codes are logged and shown as error dialogs,
     * and 0 closes the activity.
     */
    protected void handleResult(Integer result) {

        if (result == 10001) {
            if (SecureStorage.getSecretStatus(activity.context) != 0) {
                activity.showRegistrationDialog();
            } else {
                activity.showRetryDialog(errorMessage);
            }
        } else if (result != 0) {
            ErrorReportLogger.logError(SchemeReceiverActivity.TAG,
                    "result  = " + result);
            activity.showErrorDialog(result);
        } else {
            activity.closeActivity();
        }

    }

    @Override
    protected Integer doInBackground(String... params) {
        return fetchSampleInfo(params);
    }

    /**
     * AsyncTask calls this instead of onPostExecute after a cancel, so no result dialog appears;
     * it also stops the helper's request.
     */
    @Override
    protected void onCancelled() {

        if (activity.syncHelper != null) {
            activity.syncHelper.cancel();
        }
    }

    @Override
    protected void onPostExecute(Integer result) {
        handleResult(result);
    }
}
