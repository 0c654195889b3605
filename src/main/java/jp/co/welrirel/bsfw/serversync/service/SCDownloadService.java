/*
 * Manages a queue of download requests kept as rows of the downloads table, and implements the
 * ISCDownloadServiceStub calls that add, cancel, delete, restart and query those rows.
 * addDownloadListWithFuncFlag validates a request and writes it in status 4. startDownloadIfIdle
 * posts a DownloadRunnable, getNextWaitingRequest returns the lowest-ID status 4 row, and
 * processDownloadRequest runs one request by its action code. For full downloads, runDownloadSteps
 * walks a bit mask of ticket, contents, thumbnail and book info steps through ContentDownloader.
 * Failures during a run mostly end in handleErrorResult, which rewrites the result when a cancel
 * is pending, updates the status and reason columns and broadcasts through SCService. The shared
 * SCStatusMonitor carries the cancel-all flag and a per-request cancel flag with its target ID;
 * cancel and cancelAll set them, the step loop polls them, and getProgress reads the
 * currentProgress value written during a run.
 */
package jp.co.welrirel.bsfw.serversync.service;

import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteFullException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.RemoteException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import jp.co.welrirel.bsfw.cmc.provider.ContentsTable;
import jp.co.welrirel.bsfw.cmc.provider.ProviderHelper;
import jp.co.welrirel.bsfw.serversync.DownloadCallback;
import jp.co.welrirel.bsfw.serversync.DownloadCallbackList;
import jp.co.welrirel.bsfw.serversync.DownloadItem;
import jp.co.welrirel.bsfw.serversync.DownloadState;
import jp.co.welrirel.bsfw.serversync.ExceptionLogHandler;
import jp.co.welrirel.bsfw.serversync.ISCDownloadServiceStub;
import jp.co.welrirel.bsfw.serversync.ProgressListener;
import jp.co.welrirel.bsfw.serversync.ContentDownloader;
import jp.co.welrirel.bsfw.serversync.DbValueUtils;
import jp.co.welrirel.bsfw.serversync.ServerConfig;
import jp.co.welrirel.bsfw.serversync.SyncState;
import jp.co.welrirel.bsfw.serversync.apis.UpdateStatusInfo;
import jp.co.welrirel.bsfw.serversync.provider.DownloadsTable;
import jp.co.welrirel.bsfw.serversync.provider.ScProviderContract;
import jp.co.welrirel.bsfw.utils.ErrorReportLogger;
import jp.co.welrirel.bsfw.utils.ExternalStorage;

/**
 * Downloads and processes coming content.
 *
 */
public class SCDownloadService extends ISCDownloadServiceStub implements ProgressListener {
    
    private static final String TAG = "SCDownloadService";
    
    static final ExceptionLogHandler SAMPLE_RUN_NAME = new ExceptionLogHandler("DLSampleRun");

    static final ExceptionLogHandler DOWNLOAD_RUN_NAME = new ExceptionLogHandler("DownloadRun");

    private static final int BUFFER_SIZE = 1024;

    /**
     * Pause reason code: no reason specified.
     */
    private static final int REASON_NONE = -1;

    /**
     * Pause reason code: SD card error.
     */
    private static final int REASON_SDCARD = 1;

    /**
     * Pause reason code: no network.
     */
    private static final int REASON_NETWORK = 2;

    /**
     * Pause reason code: all downloads cancelled.
     */
    private static final int REASON_CANCEL_ALL = 3;

    /**
     * Pause reason code: current download cancelled.
     */
    private static final int REASON_CANCEL = 4;

    /**
     * Interface to download content.
     */
    private ContentDownloader downloadHelper;

    /**
     * Interface to download a sample item.
     */
    ContentDownloader sampleDownloadHelper;

    /**
     * Callback objects.
     */
    private DownloadCallbackList callbackRegistry;

    /**
     * Context object.
     */
    Context context;

    /**
     * Content resolver of the context.
     */
    ContentResolver contentResolver;
    
    /**
     * Helps manage the 3G data connection.
     */
    PowerController mobileDataHelper;
    
    /**
     * Handler to execute download tasks.
     */
    private Handler downloadHandler;
    
    /**
     * Handler to execute sample download tasks.
     */
    private Handler sampleDownloadHandler;

    /**
     * Runnable for the downloadHandler field.
     */
    private Runnable downloadRunnable;
    
    /**
     * Represents the state of download process.
     */
    int currentProgress = 0;
    
    /**
     * Helps display notifications.
     */
    private NotificationManager notificationManager;

    /**
     * Power manager service.
     */
    private PowerManager powerManager;

    /**
     * Shared status object taken from the service. It holds the cancel-all flag, the per-request
     * cancel pair isNeedLogin/getState and the sample-download flags, and it is read both by the
     * download loop and by interface methods such as cancel.
     */
    SCStatusMonitor statusMonitor;

    /**
     * Snapshot of the active network, taken at the start of processDownloadRequest.
     * handleErrorResult later reads this same snapshot, not a fresh one, to decide whether a
     * failure counts as a lost network.
     */
    private NetworkInfo networkInfo;

    /**
     * Reference to our service.
     */
    SCService mService;

    /**
     * Reason the download has been paused. One of the REASON_* codes.
     */
    private int pauseReason;

    /**
     * Step weights in percent points, set by setProgressWeights. With a ticket they sum to
     * 10+70+10+10 = 100, and without one to 0+80+10+10 = 100, so a full step sequence ends at 100.
     */
    public int bookinfoProgressWeight;
    public int contentsProgressWeight;
    /**
     * Percent already reached by finished steps. onProgress adds the current step's weighted
     * fraction to it, and runDownloadSteps raises it to 10, 80, 90 and 100 as each step finishes.
     */
    public int progressBase;
    public int thumbnailProgressWeight;
    public int ticketProgressWeight;

    /**
     * Wires the service's status monitor, handlers and system services. statusMonitor has to be
     * read before the helpers are built, because both helpers take it. The main helper is
     * registered with this object as its progress listener; sampleDownloadHelper gets no listener
     * here.
     */
    public SCDownloadService(SCService service, DownloadCallbackList callbackList) {
        mService = service;
        callbackRegistry = callbackList;

        context = service;
        statusMonitor = service.getStatusMonitor();
        
        // Configure download helper with listeners.
        downloadHelper = new ContentDownloader(context, statusMonitor);

        contentResolver = context.getContentResolver();
        downloadHandler = service.getContentsDLHandler();
        sampleDownloadHandler = service.getSampleContentsDLHandler();
        
        // A single runnable instance is reused for every post made by startDownloadIfIdle.
        downloadRunnable = new DownloadRunnable(this);
        
        notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        
        downloadHelper.setProgressListener(this);
        
        sampleDownloadHelper = new ContentDownloader(context, statusMonitor);

        // PowerController switches mobile data for LAN-only requests in disconnect3GData and
        // reports the power and network modes around software downloads.
        mobileDataHelper = new PowerController(mService);
    }

    /**
     * Returns the first failing condition as a REASON_* code, or 0 when none applies. The checks
     * run in the order SD card, network, cancel-all, and each boolean turns its check off. Unlike
     * checkDownloadBlocked, it ignores the per-request cancel flag and leaves pauseReason alone.
     * Example: restart for ID 0 passes false for the SD card, so a missing card still yields 0
     * when the network is up.
     */
    private int checkDownloadConditions(boolean sdCardRequired, boolean connRequired,
            boolean mayBeCancelled) {
        int condition = 0;

        if (sdCardRequired && !statusMonitor.checkMediaMounted()) {
            ErrorReportLogger.logVerbose(TAG, "getSdcardStatus FALSE");
            condition = REASON_SDCARD;
        } else if (connRequired &&
                !SCStatusMonitor.getInstance().isActiveNetworkConnected(context)) {
            ErrorReportLogger.logVerbose(TAG, "getNetworkStatus FALSE");
            condition = REASON_NETWORK;
        } else if (mayBeCancelled && statusMonitor.isCancelAll()) {
            ErrorReportLogger.logVerbose(TAG, "mCancelAllStatus TRUE");
            condition = REASON_CANCEL_ALL;
        }

        return condition;
    }

    /**
     * Used for log text, so that null fields print as NULL.
     */
    private String nullToText(String value) {
        return ((value == null) ? "NULL" : value);
    }

    /**
     * Resets file columns in the database and removes files from the file system.
     *
     * @param downloadId ID of the download entry whose file columns should be reset.
     * @param downloadFlag Current state of download thru processing steps.
     * @param action Action of the request; recommend requests (6) always reset the files.
     * @param errorInfo Used to determine if the temporary files should be kept.
     */
    private void resetContentFiles(int downloadId, int downloadFlag, int action,
            SyncState errorInfo) {
        ErrorReportLogger.logVerbose(TAG, "resetFile");
        String fullPathTmp2Ticket, fullPathTmp2Thumbnail;
        String fileNameTmp2Ticket, fileNameTmp2Thumbnail;
        
        
        // The file names are read from the row before any column is cleared. resetAndReportError
        // calls this method ahead of resetFilenameColumns, which nulls these columns, so swapping
        // those two calls would leave nothing to read here. A null path from buildPath skips the
        // deletion and is only logged.
        fileNameTmp2Ticket = getFieldFromDb(downloadId, DownloadsTable.TICKET_TMPFILE);

        fullPathTmp2Ticket = DbValueUtils.buildPath("/SND/0001/contents/", fileNameTmp2Ticket);
        if (fullPathTmp2Ticket != null) {
            DbValueUtils.deleteFile(fullPathTmp2Ticket);
        } else {
            ErrorReportLogger.logVerbose(TAG, "ticket: fullpath == null");
        }

        // Keep the temporary files for cancel and network errors and for HTTP 503;
        //  otherwise remove them.
        if ((errorInfo != null) && (action != 6)) {
            // Following the comment above, only these primary codes, or 250 with tertiary code
            // 503, pass false to keep the temporary files. Any other code, a null errorInfo (which
            // failWithResult passes) or action 6 passes true. Example: 130 with any detail keeps
            // the files, while 250 with tertiary 404 removes them.
            if ((errorInfo.primaryCode == 280) ||
                (errorInfo.primaryCode == 180) ||
                (errorInfo.primaryCode == 230) ||
                (errorInfo.primaryCode == 130) ||
                ((errorInfo.primaryCode == 250) &&
                 (errorInfo.tertiaryCode == 503)))
            {
                ContentDownloader.deleteTemporaryFiles(context.getContentResolver(), downloadId, 2, false, false, false);
            } else {
                ContentDownloader.deleteTemporaryFiles(context.getContentResolver(), downloadId, 2, true, true, true);
            }
        } else {
            ContentDownloader.deleteTemporaryFiles(context.getContentResolver(), downloadId, 2, true, true, true);
        }

        // The thumbnail temporary file is removed last, after deleteTemporaryFiles, using the same
        // read-then-build-path pattern as the ticket file.
        fileNameTmp2Thumbnail = getFieldFromDb(downloadId, DownloadsTable.THUMB_TMPFILE);

        fullPathTmp2Thumbnail = DbValueUtils.buildPath("/SND/0001/covers/", fileNameTmp2Thumbnail);
        if (fullPathTmp2Thumbnail != null) {
            DbValueUtils.deleteFile(fullPathTmp2Thumbnail);
        } else {
            ErrorReportLogger.logVerbose(TAG, "thumbnail: fullpath == null");
        }
    }

    /**
     * Marks pending and waiting downloads as failed and removes the message and recommend rows
     * from the download table.
     *
     * @param context the context used to access the download table.
     */
    public static void resetDownloadTable(Context context) {
        // Both counts start at -1, so the logs show -1 when the provider call throws.
        int updatedRows = -1, deletedRows = -1;
        
        if (context == null) {
            ErrorReportLogger.logVerbose(TAG, "resetKJFDownloadTable: context == null");
        } else {
            Uri uri = Uri.withAppendedPath(ScProviderContract.CONTENT_URI, "downloads");
            String whereClause;
            ContentValues values;
            
            values = new ContentValues();
            // Rows of actions 1 to 4 left in status 0 or 4 move to status 2 with reason 70021.
            // This takes them out of getNextWaitingRequest, which selects status 4, and makes them
            // eligible for restart and restartAll, which select status 2 or 3.
            DbValueUtils.putIntValue(values, DownloadsTable.STATUS, 2);
            DbValueUtils.putIntValue(values, DownloadsTable.REASON, 70021);

            whereClause = "(" + DownloadsTable.ACTION + "='1"
                    + "' OR " + DownloadsTable.ACTION + "='4"
                    + "' OR " + DownloadsTable.ACTION + "='2"
                    + "' OR " + DownloadsTable.ACTION + "='3"
                    + "')" + " AND (" + DownloadsTable.STATUS 
                    + "='0' OR " + DownloadsTable.STATUS + "='4')";
            // Each provider call is wrapped on its own, so a failed update does not stop the
            // delete that follows.
            try{
                updatedRows = context.getContentResolver()
                        .update(uri, values, whereClause, null);
            } catch (Exception e) {
                ErrorReportLogger.logError(TAG, "Exception = " + e.getMessage());
            }
            ErrorReportLogger.logVerbose(TAG, "resetKJFDownloadTable: update count = " + updatedRows);

            // Action 5 and 6 rows are deleted outright in any status, matching what
            // deleteMessageAndRecommend does during a run.
            whereClause = "(" + DownloadsTable.ACTION + "='6"
                    + "' OR " + DownloadsTable.ACTION + "='5"
                    + "')";
            try{
                deletedRows = context.getContentResolver()
                        .delete(uri, whereClause, null);
            } catch (Exception e) {
                ErrorReportLogger.logError(TAG, "Exception = " + e.getMessage());
            }
            ErrorReportLogger.logVerbose(TAG, "resetKJFDownloadTable: delete count = " + deletedRows);
        }
    }
    
    /**
     * Resets content files and error columns and reports the latest error.
     *
     * @param req Request to reset.
     * @param errorInfo Latest error that occurred.
     */
    private void resetAndReportError(DownloadItem req, SyncState errorInfo) {
        int downloadFlag = req.downloadFlag;
        // The mask is applied before handleErrorResult writes the row, so only the contents bit is
        // stored. For example, a flag of 11 (ticket, contents, book info) is stored as 2, and 13
        // is stored as 0. The unmasked value still goes to resetContentFiles.
        req.downloadFlag = maskDownloadFlag(downloadFlag);

        resetContentFiles(req.id, downloadFlag, req.action, errorInfo);

        // Clears the ticket and thumbnail file columns only after resetContentFiles has read them.
        // A failure here is logged, and the error is still reported.
        if (!resetFilenameColumns(req.id, req.ticketUrl)) {
            ErrorReportLogger.logVerbose(TAG, "Error: resetFilenameDB");
        }

        handleErrorResult(req, errorInfo);
    }

    /**
     * Used to send error related intents from the sample download progress.
     *
     * @param errorResult Result of failure.
     */
    void broadcastSampleResult(SyncState errorResult, int bookshelfId) {

        ErrorReportLogger.logVerbose(TAG, "Result = " + errorResult.primaryCode
                + "ErrorCode= " + errorResult.secondaryCode);

        // Code 280 is reported as a cancel. Every other code, listed or not, becomes an error
        // broadcast carrying the secondary code; the default branch differs only by its warning
        // log.
        switch (errorResult.primaryCode) {

        case 110:
        case 111:
        case 120:
        case 130:
        case 170:
        case 220:
        case 230:
        case 240:
        case 250:
        case 260:
        case 270:
            { 
                mService.broadcastSampleDownloadError(bookshelfId, errorResult.secondaryCode);
                break;
            }
        case 280:
            {
                ErrorReportLogger.logVerbose(TAG, "downloadSampleContent Cancel Finished");
                mService.broadcastSampleDownloadCanceled(bookshelfId);
                break;
            }
        default:
            {
                ErrorReportLogger.logWarn(TAG, "Unknown error code"
                        + " code=" + errorResult.primaryCode
                        + " errCode=" + errorResult.secondaryCode);
                mService.broadcastSampleDownloadError(bookshelfId, errorResult.secondaryCode);
                break;
            }
        }
    }

    /**
     * Disables 3G mobile data mode.
     *
     * @param networkType Network type of the request; 1 means LAN only.
     *
     * @return If turning off the 3G network was successful, then true will be returned. If false is
     * returned, then the download should not proceed.
     */
    boolean disconnect3GData(int networkType) {
        boolean result = false;

        // Only networkType 1 touches mobile data; 0, -1 and any other value return true without a
        // call. set3GData must return a value above 0 to succeed, so 0, a negative value or a
        // RemoteException gives false.
        if (networkType == 1) {
            try {
                if (mobileDataHelper.set3GData(false) <= 0) {
                    ErrorReportLogger.logVerbose(TAG, "failed set3GData");
                } else {
                    result = true;
                }
            } catch (RemoteException e) {
                ErrorReportLogger.logWarn(TAG, "RemoteException."
                        + e.getMessage());
            }
        } else {
            result = true;
        }

        return result;
    }

    /**
     * Checks to see whether a similar request is already in the database 
     * or not based on the action type.
     *
     * @param actionType Action type of the request.
     * @param contentID Content id.
     * @param subID Subscription id.
     *
     * @return If false is returned then there already exists a similar request and no more action
     * should be taken.  If true is returned then the request should proceed.
     * @throws SQLiteFullException Error with local database.
     */
    private boolean checkContentIdForAction(int actionType, String contentID, String subID) {
        Cursor cursor;
        int count_dl;
        boolean returnValue = false;
        Uri uri;
        String[] projection;
        String whereClause;

        // Only actions 1, 3 and 6 consult the contents table. Any other action returns true
        // without a query.
        switch (actionType) {
        case 1:
        case 3:
        case 6:
            {

                // An empty content ID rejects the request before any query is made.
                if (DbValueUtils.isEmpty(contentID)) {
                    ErrorReportLogger.logWarn(TAG, "KJFContentsTable.CONTENTS_ID : invalid data");
                    returnValue = false;
                    break;
                }

                uri = Uri.withAppendedPath(ProviderHelper.MW_URI, "contents");
                projection = new String[] { ContentsTable.CONTENTS_ID,
                        ContentsTable.DETAILINFO };

                // No selection arguments are passed, so the ID is embedded in the selection string
                // with its quotes escaped by escapeQuotes.
                whereClause = ContentsTable.CONTENTS_ID + "=" + "'"
                        + DbValueUtils.escapeQuotes(contentID) + "'";
                try {
                    cursor = contentResolver.query(uri, projection, whereClause, null, null);
                } catch (SQLiteFullException e) {
                    // Rethrow this exception. The caller of this method is responsible for
                    //  handling it.
                    ErrorReportLogger.logVerbose(TAG, "SQLiteFullException: " + e.getMessage());
                    // SQLiteFullException is rethrown so processDownloadRequest can report it as
                    // 120/20002. Any other query failure counts as a rejection.
                    throw e;
                } catch (Exception e) {
                    ErrorReportLogger.logError(TAG, "Exception: " + e.getMessage());
                    returnValue = false;
                    break;
                }

                if (cursor == null) {
                    ErrorReportLogger.logWarn(TAG, "cur == null.");
                    returnValue = false;
                    break;
                } else {
                    count_dl = cursor.getCount();

                    // No existing contents row, so the request is new and may proceed.
                    if (count_dl == 0) {
                        cursor.close();
                        returnValue = true;

                    } else if (count_dl == 1) {
                        // Action 1 may proceed even when the content already exists.
                        if (actionType == 1) {
                            cursor.close();
                            returnValue = true;

                        } else if (actionType == 3) {
                            int bookinfFormat;

                            // For action 3 without a subscription ID, an existing row blocks the
                            // request unless its DETAILINFO column holds 8. With a subscription
                            // ID, the existing row is ignored. processDownloadRequest passes
                            // req.fontId as subID.
                            if (subID == null) {
                                cursor.moveToFirst();
                                bookinfFormat = cursor.getInt(cursor
                                        .getColumnIndex(ContentsTable.DETAILINFO));
                                cursor.close();
                                if (bookinfFormat != 8) {
                                    ErrorReportLogger.logVerbose(TAG, "subscription(KJFContentsTable):"
                                            + " Same contentsID exist. contentsID = " + contentID);
                                    returnValue = false;
                                    break;
                                }
                                returnValue = true;
                            } else {
                                cursor.close();
                                returnValue = true;
                            }
                        } else if (actionType == 6) {
                            // An existing row rejects a recommend request, which
                            // processDownloadRequest then reports as 250/50011.
                            ErrorReportLogger.logVerbose(TAG, "Recommend (KJFContentsTable):"
                                    + " Same contentsID exist. contentsID = " + contentID);
                            cursor.close();
                            returnValue = false;
                        } else {
                            ErrorReportLogger.logWarn(TAG, "checkContentID : NOT SUPPORT ACTION"
                                    + " : Same contentsID exist. contentsID = " + contentID);
                            cursor.close();
                            returnValue = false;
                        }
                    } else {
                        // More than one matching row counts as a rejection for every action that
                        // reaches this query.
                        ErrorReportLogger.logWarn(TAG, "count != 1, count != 0");
                        cursor.close();
                        returnValue = false;
                    }
                }
                break;
            }
        default:
            {
                returnValue = true;
                break;
            }
        }

        return returnValue;
    }

    /**
     * Verifies that the checksum value in <code>cv</code>, without its first and last character,
     * is equal to <code>oldChecksum</code>.
     *
     * @param cv New content values for the download table.
     * @param oldChecksum Checksum value that is already stored in the database.
     * @return True if the checksums are equal, and false if they differ or <code>cv</code> holds
     * no checksum longer than two characters.
     */
    public static boolean isChecksumUnchanged(ContentValues cv, String oldChecksum) {
        // The new value loses its first and last characters before the comparison. So a stored
        // checksum of abc matches a new value qabcq, while a missing new value, or one of two
        // characters or fewer, counts as changed.
        String newChecksum = (String) cv.get(DownloadsTable.CHECKSUM);
        ErrorReportLogger.logDebug(TAG, "old checksum:" + oldChecksum + " new:" + newChecksum);
        
        if (newChecksum == null || newChecksum.length() <= 2) return false;
        
        return newChecksum.substring(1, newChecksum.length() - 1).equals(oldChecksum);
    }
    
    /**
     * Updates or inserts a row into the request table.
     *
     * @param contentID Used to check for existing activity in the database.
     * @param subID Used to check for existing activity in the database.
     * @param cv The values to insert or update.
     *
     * @return False if the existing request is being processed or the database access failed.
     * True if the row was updated or inserted.
     */
    private boolean insertOrUpdateDownload(String contentID, String subID, ContentValues cv) {
        int count_dl;
        Uri uri;
        Cursor cursor_dl;
        String[] projection;
        String whereClause;
        int status;
        int downloadId;
        String checksum;

        int returnValue = 0;

        // An empty content ID ends with false and no database access.
        if (DbValueUtils.isEmpty(contentID)) {
            ErrorReportLogger.logWarn(TAG, "KJFContentsTable.CONTENTS_ID : invalid data");
            returnValue = 0;
        } else {

            uri = Uri.withAppendedPath(ScProviderContract.CONTENT_URI, "downloads");
            projection = new String[] { DownloadsTable.CONTENTS_ID, DownloadsTable.ACTION, DownloadsTable.STATUS,
                    DownloadsTable.ID, DownloadsTable.CHECKSUM };
            // Rows are matched by content ID, so adding the same content again reuses its existing
            // row instead of inserting another.
            whereClause = DownloadsTable.CONTENTS_ID + "=" + "'"
                    + DbValueUtils.escapeQuotes(contentID) + "'";
            try{
                cursor_dl = contentResolver.query(
                        uri, projection, whereClause, null, null);
            } catch (Exception e) {
                ErrorReportLogger.logError(TAG, "Exception = " + e.getMessage());
                returnValue = 0;
                // A query failure returns false directly; returnValue is not consulted on this
                // path.
                return false;
            }
            if (cursor_dl == null) {
                ErrorReportLogger.logVerbose(TAG, "cur_dl == null");
                returnValue = 0;
            } else {
                count_dl = cursor_dl.getCount();
                if (count_dl == 1) {

                    // update the existing row
                    cursor_dl.moveToFirst();
                    status = cursor_dl.getInt(cursor_dl.getColumnIndex(DownloadsTable.STATUS));
                    downloadId = cursor_dl.getInt(cursor_dl.getColumnIndex(DownloadsTable.ID));
                    checksum = cursor_dl.getString(cursor_dl.getColumnIndex(DownloadsTable.CHECKSUM));
                    cursor_dl.close();
                    // Status 0 marks the row being worked on. A new add for it is refused, so the
                    // running download keeps its values.
                    if (status == 0) {
                        returnValue = 0;
                        ErrorReportLogger.logVerbose(TAG, "status == SCRequest.STATUS_WORKING");
                    } else {
                        // When the checksum changed, the row's temporary files are removed. When
                        // it is unchanged, the content file keys are dropped from cv, so the
                        // update leaves the existing content file name columns as they are.
                        if (!isChecksumUnchanged(cv, checksum)) {
                            ContentDownloader.deleteTemporaryFiles(context.getContentResolver(), downloadId, 7,
                            true, true, true);
                        } else {
                            // Keep the existing content file columns.
                            cv.remove(DownloadsTable.CONTENT_FILE);
                            cv.remove(DownloadsTable.CONTENT_TMPFILE);
                        }

                        whereClause = DownloadsTable.CONTENTS_ID + "=" + "'"
                                + DbValueUtils.escapeQuotes(contentID) + "'";
                        try{
                            // The whole cv overwrites the row, including status 4 and step flag 0
                            // set by the caller. This puts the content back into the set that
                            // getNextWaitingRequest selects.
                            contentResolver.update(uri,
                                    cv, whereClause, null);
                        } catch (Exception e) {
                            ErrorReportLogger.logError(TAG, "Exception = " + e.getMessage());
                            returnValue = 0;
                            return false;
                        }

                        returnValue = 1;
                    }
                } else if (count_dl == 0) {
                    cursor_dl.close();

                    Uri uriReturn = null;
                    try{
                        // A new row is inserted, and its ID, parsed from the last segment of the
                        // returned URI, is broadcast. A null URI skips the broadcast but still
                        // reports success.
                        uriReturn = contentResolver.insert(
                                uri, cv);
                    } catch (Exception e) {
                        ErrorReportLogger.logError(TAG, "Exception = " + e.getMessage());
                        return false;
                    }
                    if (null != uriReturn) {
                        mService.broadcastItemAdded(Integer.parseInt(uriReturn.getLastPathSegment()));
                    }
                    returnValue = 1;

                } else {
                    // When several rows share one content ID, none of them is touched and the add
                    // fails.
                    cursor_dl.close();
                    ErrorReportLogger.logWarn(TAG, "count_dl != 1, count_dl != 0");
                    returnValue = 0;
                }
            }
        }

        // returnValue reaches 1 only on the update and insert paths.
        return (returnValue > 0);
    }
    
    /**
     * Sends the intent displaying appropriate notification.
     *
     * @param actionType Action type of the request; 2 is a software download.
     */
    private void broadcastDownloadingNotification(int actionType) {
        if (actionType == 2) {
            mService.broadcastDownloadingVersionUpNotification();
        } else {
            mService.broadcastDownloadingBookNotification();
        }
    }
    
    /**
     * Processes download requests.  Which processing steps are executed will depend on the action
     * specified in the request.
     * @param req Specifies what data to process.
     */
    /**
     * Gives the next request a fresh download helper (and with it a fresh connection).
     *
     * @param action Action type of the request.
     */
    void setupHttpClient(int action) {
        // Replaces only the main helper; sampleDownloadHelper keeps its instance. The new helper
        // must be registered as listener again, or onProgress would stop receiving step progress.
        // cancel and cancelAllDownloads call cancel on downloadHelper, so they reach whichever
        // instance is current at that moment.
        downloadHelper = new ContentDownloader(context, statusMonitor);
        downloadHelper.setProgressListener(this);
    }

    /**
     * Runs one request from start to finish. A series of guards each report through
     * handleErrorResult and return; after that the row is marked status 0 and the work is
     * dispatched by action. The return value of runDownloadSteps is not used here, because its
     * outcome is already written to the row and broadcast.
     */
    void processDownloadRequest(DownloadItem req) {
        int cnt;
        SyncState resultContainer;
        ConnectivityManager connectivityManager =
            (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // Stored in the field so that handleErrorResult judges network loss against this same
        // snapshot.
        networkInfo = connectivityManager.getActiveNetworkInfo();
        
        // A null request is still passed to handleErrorResult, whose finally block checks for null
        // before deciding on the notification.
        if (req == null) {
            ErrorReportLogger.logWarn(TAG, "req == null");
            handleErrorResult(req, new SyncState(170, 70005));
            return;
        }
        
        // For a LAN-only request (network 1), mobile data is switched off first. If that fails,
        // the request ends with 230/50012 instead of running over mobile data.
        if (disconnect3GData(req.network) == false) {
            // prefer failing to download over using 3G when not allowed
            ErrorReportLogger.logVerbose(TAG, "!setNetwork(req.network)");
            handleErrorResult(req, new SyncState(230, 50012));
            return;  // request not allowed over 3G
        }

        // Software downloads (action 2) also need a non-negative power mode from PowerController.
        if (req.action == 2) {
            cnt = mobileDataHelper.getPowerMode();
            if (cnt < 0) {
                ErrorReportLogger.logError(TAG, "failed disconnect3GData");
                handleErrorResult(req, new SyncState(230, 50012));
                return;
            }
        }
        
        // Connectivity is judged from the snapshot. A missing or disconnected network ends with
        // 130/30001, the same pair pauseWithReason uses for REASON_NETWORK.
        if (networkInfo == null || !networkInfo.isConnected()) {
            ErrorReportLogger.logVerbose(TAG, "network unavailable.  mNetInfo = " + networkInfo);
            handleErrorResult(req, new SyncState(130, 30001));
            return;
        }
        
        // Proceeds when nothing blocks, or when the only block is a per-request cancel aimed at a
        // different request. Short-circuit evaluation means handlePausedReason runs only when
        // checkDownloadBlocked returned true. For any other block it has already reported the
        // error, so nothing more happens here.
        if (!checkDownloadBlocked(req.action) || (handlePausedReason(req) == 0)) {
            
            // Actions 2 and 4 skip creating the covers folder, in line with checkDownloadBlocked
            // not requiring the SD card for them.
            if ((req.action != 2) &&
                (req.action != 4)) {
                if (!createCoversFolder()) {
                    ErrorReportLogger.logError(TAG, "cannot create covers folder!");
                    handleErrorResult(req, new SyncState(170, 70039));
                    return;
                }
            }

            // Reject requests whose content already exists.
            if ((req.action == 1) ||
                (req.action == 3) ||
                (req.action == 6)) {
                // A rejected duplicate ends with 250/50011, and a full database during the lookup
                // ends with 120/20002.
                try {
                    if (!checkContentIdForAction(req.action, req.contentsId,
                            req.fontId)) {
                        handleErrorResult(req, new SyncState(250, 50011));
                        return;
                    }
                } catch (SQLiteFullException e) {
                    ErrorReportLogger.logVerbose(TAG, "SQLiteFullException = " + e);
                    handleErrorResult(req, new SyncState(120, 20002));
                    return;
                }
            }
            
            // Status 0 is stored before any work starts. insertOrUpdateDownload refuses to
            // overwrite a row in this status, and cancel looks for it to reach a running download.
            // If the write fails, the request ends with 270/70014.
            req.status = 0;
            if (!updateDownloadRecord(req)) {

                handleErrorResult(req, new SyncState(270, 70014));
            } else {
                
                // Actions 5 and 6 get no status broadcast here.
                if (true == isDownloadAction(req.action)) {
                    mService.broadcastStatusChanged(req.id, req.status);
                }
                
                ErrorReportLogger.logVerbose(TAG, "download_flag = "+req.downloadFlag);
                ErrorReportLogger.logVerbose(TAG, "ACTION(1:store, 2:software, 3:subs, 4:dlinfo,"
                        + " 5:message 6:recommend) = "+req.action);
                
                switch (req.action) {

                case 1:
                case 3:
                    {
                        runDownloadSteps(req);
                        break;
                    }
                case 2:
                    {
                        // The network mode is queried after the software download whatever its
                        // result.
                        SyncState result = downloadHelper.downloadSoftware(req.id,
                                req.softwareUrl);
                        mobileDataHelper.getNetworkMode();
                        if (result.primaryCode == 0) {
                            ErrorReportLogger.logVerbose(TAG, "Success DOWNLOAD_SOFTWARE");
                            // On success the row goes to status 5, which getProgress reports as
                            // 100. A failed write is handled like any other 270/70014 error.
                            req.status = 5;
                            if (!updateDownloadRecord(req)) {
                                ErrorReportLogger.logError(TAG, "ACTION_DL_SOFTWARE: false == updateDB(req)");
                                
                                handleErrorResult(req, new SyncState(270, 70014));
                                break;
                            } else {
                                mService.broadcastProgressChanged(req.id, 100);
                                mService.broadcastStatusChanged(req.id, 5);
                                mService.broadcastSuccessDownloadVersionUpNotification();
                            }

                        } else {
                            ErrorReportLogger.logVerbose(TAG, "Error DOWNLOAD_SOFTWARE");
                            handleErrorResult(req, result);
                            // A tertiary code of 404 also clears the stored software update
                            // status, after the error has been handled.
                            if (result.tertiaryCode == 404) {
                                // 404 HTTP status code, firmware image data is not present
                                ErrorReportLogger.logVerbose(TAG, "download firmware: responseCode 404");
                                // Reset update info.
                                UpdateStatusInfo update = new UpdateStatusInfo(context);
                                update.resetSoftwareUpdateStatus();
                            }
                            mService.broadcastErrorDownloadVersionUpNotification();
                        }
                        break;
                    }
                case 4:
                    {
                        // Action 4 is handed to the delivery service with startDelivery(4, null).
                        // The row is not updated here, so it stays in the status 0 set above.
                        if (mService.getDeliveryService() == null) {
                            ErrorReportLogger.logError(TAG, "mService.getDeliveryService() == null");
                            handleErrorResult(req, new SyncState(270, 70025));
                        } else {
                            try {
                                mService.getDeliveryService().startDelivery(4, null);
                            } catch (RemoteException e) {
                                ErrorReportLogger.logWarn(TAG, "RemoteException: " + e.getMessage());
                                handleErrorResult(req, new SyncState(270, 70006));
                                break;
                            }
                        }
                        break;
                    }
                case 5:
                    {
                        // The message is fetched in one call. On success the database sync runs
                        // before the row is deleted and listeners are notified.
                        SyncState result = downloadHelper.downloadMessage(req);
                        
                        if (result.primaryCode == 0) {
                            ErrorReportLogger.logVerbose(TAG, "Success DOWNLOAD_MESSAGE");
                            ErrorReportLogger.logVerbose(TAG, "start sync");
                            SCExecSync.runSync();
                            ErrorReportLogger.logVerbose(TAG, "sync compelted");
                            
                            // delete data from downloads.
                            deleteDownloadRecord(req);

                            contentResolver.notifyChange(ProviderHelper.NOTIFICATION_DOWNLOADED_URI, null);

                            mService.broadcastSuccessMessageNotification();
                        } else {
                            ErrorReportLogger.logVerbose(TAG, "Error DOWNLOAD_MESSAGE: result = " + result.primaryCode + ", detail = " + result.secondaryCode);
                            handleErrorResult(req, result);
                        }
                        break;
                    }
                case 6:
                    {
                        // If there is the same content_id in KJFContentsTable,
                        // the data of KJFDownloadsTable is delete, so return.
                        if (!checkRecommendDownload(req.contentsId)) {
                            // Reached when the content already exists or the lookup failed. The
                            // recommend row is deleted without reporting an error.
                            ErrorReportLogger.logVerbose(TAG, "false == checkRecommendDL(req.contents_id)");
                            deleteDownloadRecord(req);
                            break;
                        }

                        // The control value picks the path: entity runs the full step sequence,
                        // reference fetches only the thumbnail and book info, and anything else
                        // drops the row.
                        if ("entity".equals(req.control)) {
                            runDownloadSteps(req);
                        } else if ("reference".equals(req.control)) {

                            // Download the thumbnail.
                            ErrorReportLogger.logVerbose(TAG, "DL thumbnail");
                            
                            // A thumbnail failure goes straight to handleErrorResult. Action 6 is
                            // not a download action, so that deletes this row or, for the codes
                            // listed there, every message and recommend row.
                            resultContainer = downloadHelper.downloadThumbnail(req);
                            
                            if (resultContainer.primaryCode != 0) {
                                ErrorReportLogger.logVerbose(TAG, "DL thumbnail: " +
                                        "result = " + resultContainer.primaryCode + ", " +
                                        "detail = " + resultContainer.secondaryCode + ", " +
                                        "resCode = " + resultContainer.tertiaryCode);

                                handleErrorResult(req, resultContainer);
                                break;
                            }

                            ErrorReportLogger.logVerbose(TAG, "DL bookinfo");
                            resultContainer = downloadHelper.downloadBookInfo(req);
                            if (resultContainer.primaryCode != 0) {

                                ErrorReportLogger.logVerbose(TAG, "DL bookinfo: " +
                                        "result = " + resultContainer.primaryCode + ", " +
                                        "detail = " + resultContainer.secondaryCode + ", " +
                                        "resCode = " + resultContainer.tertiaryCode);

                                // A book info failure goes through failWithResult, which also
                                // removes the temporary files, because the thumbnail was already
                                // fetched.
                                failWithResult(req, resultContainer);
                                break;
                            }

                            ErrorReportLogger.logVerbose(TAG, "start sync");
                            SCExecSync.runSync();
                            ErrorReportLogger.logVerbose(TAG, "sync compelted");

                            ErrorReportLogger.logVerbose(TAG, "download completed");

                            // Notify the updating of the database.
                            contentResolver.notifyChange(ProviderHelper.RECOMMEND_DOWNLOADED_URI, null);

                            // If up to the end, delete data from downloads.
                            deleteDownloadRecord(req);
                        } else {
                            ErrorReportLogger.logWarn(TAG, "Not Support Control.");

                            // The reason is set on the object only; the row is deleted right
                            // after, so the reason is not stored.
                            req.reason = 50011;
                            deleteDownloadRecord(req);
                        }
                        break;
                    }
                default:
                    {
                        ErrorReportLogger.logWarn(TAG, "Not Support action= " + req.action);
                        // An unknown action is not a download action, so handleErrorResult deletes
                        // its row instead of storing an error status.
                        req.reason = 70008;
                        ErrorReportLogger.logWarn(TAG, "Error: Not_Support_Data = " + req.reason);
                        handleErrorResult(req, new SyncState(270, 70008));
                        break;
                    }
                }
            }
        }
    }

    /**
     * Marks the thumbnail step as done, resets the content files and reports the error specified
     * by <code>errorInfo</code>.
     *
     * @param req Specifies the download details.
     * @param errorInfo Error to be reported.
     */
    private void failWithResult(DownloadItem req, SyncState errorInfo) {
        // Setting bit 4 marks the thumbnail step done on the object before the error is written.
        // resetContentFiles gets null error info, which takes the branch that removes the
        // temporary files.
        req.addFlag(4);
        resetContentFiles(req.id, req.downloadFlag, req.action, null);
        handleErrorResult(req, errorInfo);
    }

    /**
     * @param flags Flags to check.
     * @param targetFlag Flag to check for. Note that this flag can have multiple bits.
     *
     * @return If any of the bits in <code>targetFlag</code> is set, then true will be returned,
     * otherwise, false is returned.
     */
    private boolean hasFlagBits(int flags, int targetFlag) {
        // Example: flags 6 with target 9 gives 0 and false, while target 12 gives 4 and true.
        return ((flags & targetFlag) > 0);
    }

    /**
     * Updates the status and reason columns of a row in the database.
     *
     * @param downloadRequestId The "id" column value of the row to be updated.
     * @param nextStatus Value that should be put in the "status" column.
     * @param nextReason Value that should be put in the "reason" column.
     *
     * @return Value indicating if the update was successful.
     */
    private boolean updateDownloadStatus(int downloadRequestId, int nextStatus, int nextReason) {
        boolean result = false;
        ContentValues values;
        int updateCount;

        Uri uri = Uri.withAppendedPath(ScProviderContract.CONTENT_URI, "downloads");
        values = new ContentValues();
        DbValueUtils.putIntValue(values, DownloadsTable.STATUS, nextStatus);
        DbValueUtils.putIntValue(values, DownloadsTable.REASON, nextReason);
        // Used by pauseWithReason. Only status and reason change, so the step flag and file
        // columns keep their values.
        String whereClause = DownloadsTable.ID + "=" + "'"
                + downloadRequestId + "'";

        try {
            updateCount = contentResolver.update(
                    uri, values, whereClause, null);
            // Any non-negative count counts as success, including 0 when no row has the ID.
            // updateDownloadRecord and setFieldsInDb instead require exactly one row.
            if (updateCount >= 0) {
                result = true;
            } else {
                ErrorReportLogger.logWarn(TAG, "updateDBForStatus: DB update: count < 0");
            }
        } catch (Exception e) {
            ErrorReportLogger.logError(TAG, "Exception = " + e.getMessage());
        }

        return result;
    }

    /**
     * Sets the file name columns in the download table to null.
     *
     * @param downloadRequestId The "id" column value of the row to be updated.
     * @param fileName Ticket URL of the request (not used).
     *
     * @return Value indicating if the update was successful.
     */
    private boolean resetFilenameColumns(int downloadRequestId, String fileName) {
        boolean result = false;
        int resultCount = -1;
        
        Uri uri = Uri.withAppendedPath(ScProviderContract.CONTENT_URI, "downloads");
        String whereClause = DownloadsTable.ID + " = '" + downloadRequestId + "'";
        ContentValues cv = new ContentValues();
        // The ticket and thumbnail file and temporary-file columns are cleared; the content file
        // columns are not touched.
        cv.putNull(DownloadsTable.TICKET_FILE);
        cv.putNull(DownloadsTable.TICKET_TMPFILE);
        cv.putNull(DownloadsTable.THUMB_FILE);
        cv.putNull(DownloadsTable.THUMB_TMPFILE);

        try{
            resultCount = contentResolver.update(uri, cv, whereClause, null);
            if (resultCount == 1) {
                // Exactly one row is expected to be updated.
                result = true;
            } else {
                ErrorReportLogger.logVerbose(TAG, "Failed resetFilenameDB");
            }
        } catch (Exception e) {
            ErrorReportLogger.logError(TAG, "Exception = " + e.getMessage());
        }

        return result;
    }

    /**
     * Returns true only when no contents row has this content ID. An empty ID, a failed query (a
     * full database included) or a null cursor gives false, which processDownloadRequest treats
     * like existing content by deleting the recommend row.
     */
    private boolean checkRecommendDownload(String contentID) {
        Uri uri;
        Cursor cursor;
        int count;
        String[] projection;
        boolean returnValue = false;
        String whereClause;

        if (DbValueUtils.isEmpty(contentID)) {
            ErrorReportLogger.logWarn(TAG, "KJFContentsTable.CONTENTS_ID : invalid data");
            returnValue = false;
        } else {
            uri = Uri.withAppendedPath(ProviderHelper.MW_URI, "contents");

            projection = new String[] { ContentsTable.CONTENTS_ID };

            whereClause = ContentsTable.CONTENTS_ID + "=" + "'"
                    + DbValueUtils.escapeQuotes(contentID) + "'";
            try{
                cursor = contentResolver.query(uri, projection, whereClause, null, null);
            } catch (SQLiteFullException e) {
                ErrorReportLogger.logVerbose(TAG, "SQLiteFullException = " + e.getMessage());
                return false;
            } catch (Exception e) {
                ErrorReportLogger.logError(TAG, "Exception = " + e.getMessage());
                return false;
            }

            if (cursor == null) {
                ErrorReportLogger.logVerbose(TAG, "cur == null.");
                returnValue = false;
            } else {
                count = cursor.getCount();

                // The cursor is closed before the count is judged, so the path that obtained a
                // cursor always releases it.
                cursor.close();

                if (count == 0) {
                    returnValue = true;
                } else {
                    //Don't insert KJFDownloadsTable.
                    ErrorReportLogger.logVerbose(TAG, "Reject checkRecommendDL." + " contentID = "
                            + contentID);
                    returnValue = false;
                }
            }
        }

        return returnValue;
    }

    /**
     * Remove all flags from the download flag except the contents downloaded flag.  This method is
     * used in order to restart the download process when errors occur.
     *
     * @param downloadFlag The current download flag to reset.
     */
    private int maskDownloadFlag(int downloadFlag) {
        return downloadFlag & 2;
    }

    /**
     * Executes the resume/pause download process steps.
     *
     * @param req Request to be processed.
     */
    private int runDownloadSteps(DownloadItem req) {

        int targetFlag, downloadResult = 0;

        boolean isTicket = false;
        SyncState resultContainer;

        // The step mask starts from zero on each run, so a resumed request passes through every
        // step. The contents step can still skip its download when verifyLocalFile returns 0 or
        // when hasAppendedFile reported true.
        req.downloadFlag = 0;

        // Flags: 1 ticket, 2 contents, 4 thumbnail, 8 bookinfo.
        if (isNonEmptyText(req.ticketUrl)) {
            // 15 is all four bits (1+2+4+8). Without a ticket the target is 14 (2+4+8), so the
            // ticket branch is never taken.
            targetFlag = 15;
            isTicket = true;
        } else {
            targetFlag = 14;
            isTicket = false;
        }

        // Weights are picked the same way, and progressBase goes back to 0 for the new request.
        setProgressWeights(isNonEmptyText(req.ticketUrl));

        // Computed once, before the loop. When true, the ticket download and the whole contents
        // block are skipped, yet both bits are still set, so the loop moves straight on to the
        // thumbnail.
        boolean skipByFontSpecialTmp2File = downloadHelper.hasAppendedFile(req);

        // Execute download processing steps while there are flags between the current level and
        //  the target level.
        while (req.downloadFlag != targetFlag) {
            // Exit if the conditions do not allow download (i.e. no net available, cancelled,
            //  etc.)
            if (checkDownloadBlocked(req.action) && (handlePausedReason(req) != 0)) {
                // Checked before every step, so a cancel or lost network is noticed between steps.
                // handlePausedReason has already reported the error, except for a cancel aimed at
                // another request, where it returns 0 and the loop continues.
                return -1;
            }

            // Exactly one step runs per pass. It is chosen by the first missing bit, in the fixed
            // order ticket, contents, thumbnail, book info.
            if (req.hasFlag(1) == false &&
                    isTicket) {
                // Ticket processing.
                ErrorReportLogger.logVerbose(TAG, "DL ticket");
                if (skipByFontSpecialTmp2File) {
                    ErrorReportLogger.logVerbose(TAG, "SKIP DL ticket!");
                } else {
                    resultContainer = downloadHelper.downloadTicket(req);
                    if (resultContainer.primaryCode != 0) {

                        ErrorReportLogger.logVerbose(TAG, "Error: DL ticket");
                        resetAndReportError(req, resultContainer);
                        return -1;
                    }
                }
                // After each step its bit is set and progress jumps to that step's end: 10, 80, 90
                // and 100. With a ticket, the contents weight of 70 then spans 10 to 80; without
                // one, progressBase stays 0 and the weight of 80 spans 0 to 80.
                req.addFlag(1);
                notifyProgressIfAction(req.id, 10, req.action);
                currentProgress = 10;
                progressBase = 10;
            } else if (req.hasFlag(2) == false) {
                // Content processing.
                ErrorReportLogger.logVerbose(TAG, "DL contents");

                if (!skipByFontSpecialTmp2File) {
                    // If downloading a ticket then check the ticket flag.
                    if (isNonEmptyText(req.ticketUrl)) {
                        if (!req.hasFlag(1) && isTicket) {
                            ErrorReportLogger.logVerbose(TAG, "Ticket file not donwload.");
                            break;
                        }
                    }

                    // A result of 0 means no content download is needed, and 1 is reported as a
                    // cancel of this request (280/80001). Any other value triggers
                    // downloadContents.
                    downloadResult = downloadHelper.verifyLocalFile(req);
                    if (downloadResult != 0) {
                        if (downloadResult == 1) {
                            resetAndReportError(req, new SyncState(280, 80001));
                            return -1;
                        }
                        resultContainer = downloadHelper.downloadContents(req);
                        if (resultContainer.primaryCode != 0) {
                            ErrorReportLogger.logVerbose(TAG, "Error: DL contents");
                            resetAndReportError(req, resultContainer);
                            return -1;
                        }
                    }

                    // Append the ticket file to the content file.
                    if (isNonEmptyText(req.ticketUrl)) {
                        // With a ticket, appendFile joins the ticket onto the content and also
                        // performs the tmp1-to-tmp2 rename. Its failure is reported as 270/70007
                        // whatever code appendFile returned.
                        SyncState appendResult = appendFile(req);
                        if (appendResult.primaryCode != 0) {
                            ErrorReportLogger.logWarn(TAG, "Error : bindFile ");
                            resetAndReportError(req, new SyncState(270, 70007));
                            return -1;
                        } else {
                            ErrorReportLogger.logVerbose(TAG, "Success : bindFile ");
                        }
                    } else {
                        // Without a ticket, the downloaded .tmp1 file is renamed to .tmp2 and its
                        // state moves from DOWNLOADED to APPENDED, the same end state that
                        // appendFile reaches.
                        resultContainer = downloadHelper.renameTempFile(req,
                                ".tmp1",
                                ".tmp2",
                                DownloadState.DOWNLOADED,
                                DownloadState.APPENDED);
                        if (resultContainer.primaryCode != 0) {
                            resetAndReportError(req, resultContainer);
                            return -1;
                        }
                    }
                }

                req.addFlag(2);
                notifyProgressIfAction(req.id, 80, req.action);
                currentProgress = 80;
                progressBase = 80;
            } else if (req.hasFlag(4) == false) {
                // Thumbnail processing.
                ErrorReportLogger.logVerbose(TAG, "DL thumbnail");
                resultContainer = downloadHelper.downloadThumbnail(req);
                if (resultContainer.primaryCode != 0) {
                    ErrorReportLogger.logVerbose(TAG, "Error: DL thumbnail");
                    resetAndReportError(req, resultContainer);
                    return -1;
                }
                req.addFlag(4);
                notifyProgressIfAction(req.id, 90, req.action);
                currentProgress = 90;
                progressBase = 90;
            } else if (req.hasFlag(8) == false) {
                // bookinfo processing.
                ErrorReportLogger.logVerbose(TAG, "DL bookinfo");
                resultContainer = downloadHelper.downloadBookInfo(req);
                if (resultContainer.primaryCode != 0) {

                    ErrorReportLogger.logVerbose(TAG, ": DL bookinfo: " +
                            "result = " + resultContainer.primaryCode + ", " +
                            "detail = " + resultContainer.secondaryCode + ", " +
                            "resCode = " + resultContainer.tertiaryCode);

                    resetAndReportError(req, resultContainer);
                    return -1;
                }
                req.addFlag(8);
                notifyProgressIfAction(req.id, 100, req.action);
                currentProgress = 100;
                progressBase = 100;
            }

            ErrorReportLogger.logVerbose(TAG, "request = " + req.requestText);

        }
        
        //
        // ContentFile processing is done, clean up and finalize.
        //
        
        String contentFileName = req.contentsId;
        // contentsId is used as a file name under the contents folder. The delete happens only for
        // a single plain name, so an ID such as ../x or a/b deletes nothing.
        if (isPlainFileName(contentFileName)) {
            String fullPath = DbValueUtils.buildPath("/SND/0001/contents/", contentFileName);
            DbValueUtils.deleteFile(fullPath);
        } else {
            ErrorReportLogger.logWarn(TAG, "content file name is not a plain file name");
        }

        ErrorReportLogger.logVerbose(TAG, "start sync");
        // The database sync runs before the per-action notifications, row updates and broadcasts
        // below.
        SCExecSync.runSync();
        ErrorReportLogger.logVerbose(TAG, "sync completed");

        ErrorReportLogger.logVerbose(TAG, "download completed");

        switch (req.action) {

        // Actions 1 and 3 differ only in the URI they notify. Both set status 5, broadcast, and
        // return the ACK result, so a failed ACK yields -1 even though the row is already in
        // status 5.
        case 1:
            if (req.needsNotify()) {
                contentResolver.notifyChange(ProviderHelper.ALLSHELF_CHANGED_URI, null);
            }
            contentResolver.notifyChange(ProviderHelper.BOOK_DOWNLOADED_URI, null);

            req.status = 5;
            if (!updateDownloadRecord(req)) {
                handleErrorResult(req, new SyncState(270, 70014));
                return -1;
            }

            mService.broadcastStatusChanged(req.id, req.status);
            mService.broadcastSuccessDownloadNotification();
            // Send ACK.
            return sendAckRequest(req);

        // Recommend downloads send the ACK but ignore its result, then delete their row instead of
        // setting status 5.
        case 6:
            contentResolver.notifyChange(ProviderHelper.RECOMMEND_DOWNLOADED_URI, null);

            // Send ACK.
            sendAckRequest(req);

            // If up to the end, delete data from downloads.
            deleteDownloadRecord(req);

            // Actions related to success of the recommendation download.
            mService.broadcastSuccessDownloadNotification();
            return 0;

        case 3:
            if (req.needsNotify()) {
                contentResolver.notifyChange(ProviderHelper.ALLSHELF_CHANGED_URI, null);
            }
            contentResolver.notifyChange(ProviderHelper.PERIODICAL_DOWNLOADED_URI, null);

            req.status = 5;
            if (!updateDownloadRecord(req)) {
                handleErrorResult(req, new SyncState(270, 70014));
                return -1;
            }

            mService.broadcastStatusChanged(req.id, req.status);
            mService.broadcastSuccessDownloadNotification();
            return sendAckRequest(req);

        default:
            ErrorReportLogger.logWarn(TAG, "Not Support action= " + req.action);
            req.reason = 70008;
            ErrorReportLogger.logWarn(TAG, "Error: Not_Support_Action_Error = " + req.reason);
            handleErrorResult(req, new SyncState(270, 70008));
            return -1;

        }
    }

    /**
     * Broadcasts that the download has paused for the reason specified by
     * <code>reason</code> argument.
     *
     * @param reason Specifies why the download is being paused. One of the REASON_* values.
     * @param requestId Download request being paused.
     */
    private void pauseWithReason(int reason, int requestId) {
        // Status 2 is used for SD card and network pauses, and 3 for cancel-all. Any other reason,
        // REASON_CANCEL included, sets -1 but leaves errorInfo null, so nothing is written or
        // broadcast.
        int status = 2;
        SyncState errorInfo = null;

        switch (reason) {
        case REASON_SDCARD:
            // no SD card.
            errorInfo = new SyncState(120, 20001);
            break;
        case REASON_NETWORK:
            // No usable network.
            errorInfo = new SyncState(130, 30001);
            break;
        case REASON_CANCEL_ALL:
            errorInfo = new SyncState(180, 80001);
            status = 3;
            break;
        default:
            // Unknown pause reason, do nothing.
            ErrorReportLogger.logVerbose(TAG, "not support PAUSE_REASON");
            status = -1;
            break;
        }
        if (errorInfo != null) {
            ErrorReportLogger.logVerbose(TAG, "[res] result: " + errorInfo.primaryCode + " detail: " + errorInfo.secondaryCode);
            // Cancel-all (80001) is not broadcast as an error; the other reasons are.
            if (errorInfo.secondaryCode != 80001) {
                mService.broadcastReceivedError(errorInfo.secondaryCode);
            }
            // Only this row changes; broadcastAllPaused is the variant that covers all waiting
            // rows.
            updateDownloadStatus(requestId, status, errorInfo.secondaryCode);
            mService.broadcastStatusChanged(requestId, status);
        }
    }

    /**
     * Broadcasts progress for download actions.
     *
     * @param progress Percent (0-100) of download completion.
     * @param action Action type of the request.
     */
    private void notifyProgressIfAction(int downloadId, int progress, int action) {
        // Progress for actions 5 and 6 is not broadcast.
        if (isDownloadAction(action)) {
            mService.broadcastProgressChanged(downloadId, progress);
        }
    }

    
    
    /**
     * Updates the database for a failed request, broadcasts the error and shows the error or
     * login notification.
     *
     * @param req Current request being processed.
     * @param errorResult Error that occurred.
     */
    private void handleErrorResult(DownloadItem req, SyncState errorResult) {

        try {
            // Override the result when this request or all requests were cancelled.
            if (statusMonitor.isNeedLogin() && (statusMonitor.getState() == req.id)) {
                ErrorReportLogger.logVerbose(TAG, "Cancel flag is ON"
                        + " result=" + errorResult.primaryCode
                        + " detail=" + errorResult.secondaryCode);
                // Whatever the real failure, a pending cancel of this request becomes 280/80001,
                // so the row ends in status 3.
                errorResult.primaryCode = 280;
                errorResult.secondaryCode = 80001;
            } else if (statusMonitor.isCancelAll()) {
                // With cancel-all set, airplane mode turns the error into the network pair
                // 130/30001, and otherwise into 180/80001. That leads to status 2 or 3 for this
                // row and every waiting row.
                if (statusMonitor.isAirPlaneMode() == true) {
                    ErrorReportLogger.logVerbose(TAG, "getAirPlaneMode: ON:"
                            + " result=" + errorResult.primaryCode
                            + " detail=" + errorResult.secondaryCode);
                    errorResult.primaryCode = 130;
                    errorResult.secondaryCode = 30001;
                } else {
                    ErrorReportLogger.logVerbose(TAG, "CancelAll flag is ON"
                            + " result=" + errorResult.primaryCode
                            + " detail=" + errorResult.secondaryCode);
                    errorResult.primaryCode = 180;
                    errorResult.secondaryCode = 80001;
                }
            }

            // Perform different actions here depending on the action that was processed.
            if (!isDownloadAction(req.action)) {
                // Not a download action: remove message and recommend rows for these errors,
                //  otherwise remove only this request.
                ErrorReportLogger.logVerbose(TAG, "handleError():"
                        + " false == checkAction(req.action): action = " + req.action);

                // These six codes remove every message and recommend row; any other code deletes
                // only this row. Either way, a message or recommend request is gone from the table
                // after an error.
                if (110 == errorResult.primaryCode
                    || 170 == errorResult.primaryCode
                    || 130 == errorResult.primaryCode
                    || 120 == errorResult.primaryCode
                    || 180 == errorResult.primaryCode
                    || 111 == errorResult.primaryCode) {

                    deleteMessageAndRecommend();

                } else {
                    deleteDownloadRecord(req);
                }
            } else {
                
                //
                // The following handlers are only executed for download actions.
                //
                
                boolean pause = false;
                
                // pause only marks a pending cancel of this request; it keeps the network-loss
                // branch below from replacing the 280 result.
                if (statusMonitor.isNeedLogin() && (statusMonitor.getState() == req.id)) {
                    pause = true;
                }
                
                // Network loss is judged from the snapshot taken in processDownloadRequest, and
                // only when no cancel is pending. It pauses this row and every waiting row with
                // 2/30001 and drops the message and recommend rows.
                if (!pause &&
                        !statusMonitor.isCancelAll() &&
                        ((networkInfo == null) || (!networkInfo.isConnected()))) {
                    // Network connection lost.
                    ErrorReportLogger.logVerbose(TAG, "network unavailable.");
                    req.setStatusAndReason(2, 30001);
                    if (!updateDownloadRecord(req)) {
                        ErrorReportLogger.logVerbose(TAG, "handleError: Failed updateDB.");
                    }
                    mService.broadcastReceivedError(30001);
                    mService.broadcastStatusChanged(req.id, req.status);
                    updateAllWaitingStatus(req.status, req.reason);
                    deleteMessageAndRecommend();
                    mService.broadcastAllStatusChanged(req.status);
                } else {
                    ErrorReportLogger.logVerbose(TAG, "Result = " + errorResult.primaryCode
                            + "ErrorCode= " + errorResult.secondaryCode);

                    // Codes 110, 120, 130, 170, 111, 180 and unknown codes spread the new status
                    // to every waiting row. Codes 220 to 280 affect this row alone.
                    switch (errorResult.primaryCode) {

                    case 110:
                    case 120:
                    case 130:
                    case 170:
                        {
                            req.setStatusAndReason(2, errorResult.secondaryCode);
                            if (!updateDownloadRecord(req)) {
                                ErrorReportLogger.logWarn(TAG, "handleError: Failed updateDB.");
                            }
                            
                            mService.broadcastReceivedError(errorResult.secondaryCode);
                            mService.broadcastStatusChanged(req.id, req.status);
                            // Waiting rows take the same status 2 and reason, so the whole queue
                            // pauses until restart or restartAll moves rows back to status 4.
                            updateAllWaitingStatus(req.status, req.reason);
                            deleteMessageAndRecommend();
                            mService.broadcastAllStatusChanged(req.status);
                            break;
                        }
                    case 111:  // Login Error.
                        {
                            req.setStatusAndReason(2, errorResult.secondaryCode);

                            // The login URL is the configured error URL with the tertiary code
                            // appended; the finally block puts the same URL into the login
                            // notification.
                            String url = new ServerConfig(context).getErrorUrl() + errorResult.tertiaryCode;
                            mService.broadcastLaunchLoginUrl(url);
                            
                            if (!updateDownloadRecord(req)) {
                                ErrorReportLogger.logWarn(TAG, "handleError: Failed updateDB.");
                            }
                            
                            updateAllWaitingStatus(req.status, req.reason);
                            deleteMessageAndRecommend();
                            mService.broadcastAllStatusChanged(req.status);
                            break;
                        }
                    case 180:  // Cancel all.
                        {
                            // Cancel-all gives status 3 to this row and to all waiting rows, and
                            // sends no error broadcast.
                            req.setStatusAndReason(3, errorResult.secondaryCode);

                            if (!updateDownloadRecord(req)) {
                                ErrorReportLogger.logWarn(TAG, "handleError: Failed updateDB.");
                            }
                            updateAllWaitingStatus(req.status, req.reason);
                            deleteMessageAndRecommend();
                            mService.broadcastAllStatusChanged(3);
                            break;
                        }
                    case 220:
                    case 230:
                    case 240:
                    case 250:
                    case 260:
                    case 270:
                        {
                            // Secondary code 60001 stores status 1 instead of 2. restart and
                            // restartAll select only rows in status 2 or 3.
                            if(60001 == errorResult.secondaryCode ) {
                                req.setStatusAndReason(1,
                                        errorResult.secondaryCode);
                            } else {
                                // Save download errors in the database and report them to the user.
                                req.setStatusAndReason(2, 
                                        errorResult.secondaryCode);
                            }
                            if (!updateDownloadRecord(req)) {
                                ErrorReportLogger.logWarn(TAG, "handleError: Failed updateDB.");

                                // The received-error broadcast goes out only for software
                                // downloads (action 2), whether or not the row update worked; the
                                // status broadcast needs a successful update.
                                if (2 == req.action) {
                                    mService.broadcastReceivedError(errorResult.secondaryCode);
                                }
                            } else {

                                if (2 == req.action) {
                                    mService.broadcastReceivedError(errorResult.secondaryCode);
                                }
                                
                                mService.broadcastStatusChanged(req.id, req.status);
                            }
                            break;
                        }
                    case 280:  // Cancel of this request.
                        {
                            req.setStatusAndReason(3, errorResult.secondaryCode);
                            if (!updateDownloadRecord(req)) {
                                ErrorReportLogger.logWarn(TAG, "handleError: Failed updateDB.");
                            }
                            mService.broadcastStatusChanged(req.id, 3);
                            // The per-request cancel flag is cleared once the cancel is recorded,
                            // so later calls to checkDownloadBlocked stop returning REASON_CANCEL.
                            if (statusMonitor.isNeedLogin()) {
                                statusMonitor.setNeedLogin(false);
                            }
                            break;
                        }
                    default:
                        {
                            ErrorReportLogger.logWarn(TAG, "Unknown error code"
                                    + " code=" + errorResult.primaryCode
                                    + " errCode=" + errorResult.secondaryCode);
                            // Unknown codes pause the waiting rows like the network-type errors,
                            // but without the error and status broadcasts.
                            req.setStatusAndReason(2, errorResult.secondaryCode);
                            ErrorReportLogger.logWarn(TAG, "Not Support Error"
                                    + "[SCRequest]");
                            if (!updateDownloadRecord(req)) {
                                ErrorReportLogger.logWarn(TAG, "handleError: Failed updateDB.");
                            }
                            updateAllWaitingStatus(req.status, req.reason);
                            deleteMessageAndRecommend();
                            break;
                        }
                    }
                }
            }
        } finally {
            boolean showNotification = false;
            // Action 4 never gets an error notification, while a null request does. Code 111 shows
            // the login notification with the URL in its extras; any other code broadcasts the
            // generic error notification.
            if (req == null || req.action != 4) {
                if (errorResult.primaryCode == 111) {
                    Bundle extras = new Bundle();
                    extras.putString("URL", new ServerConfig(context).getErrorUrl()
                            + errorResult.tertiaryCode);
                    NotificationHelper.showLoginNotification(context, NotificationHelper.notifyLoginB, extras);
                } else {
                    showNotification = true;
                }
            }
            if (showNotification) {
                mService.broadcastErrorNotification();
            }
        }
    }
    
    /**
     * Broadcasts that all downloads have paused for the reason specified by
     * <code>reason</code> argument.
     *
     * @param reason Specifies why the download is being paused. One of the REASON_* values.
     */
    private void broadcastAllPaused(int reason) {
        // Uses the same reason mapping as pauseWithReason, but applies it to every waiting row
        // (status 4) and announces it with one all-status broadcast. REASON_CANCEL and REASON_NONE
        // do nothing.
        int status = 2;
        SyncState errorInfo = null;

        switch (reason) {
        case REASON_SDCARD:
            // No SD card.
            errorInfo = new SyncState(120, 20001);
            break;
        case REASON_NETWORK:
            // No usable network.
            errorInfo = new SyncState(130, 30001);
            break;
        case REASON_CANCEL_ALL:
            errorInfo = new SyncState(180, 80001);
            status = 3;
            break;
        default:
            ErrorReportLogger.logVerbose(TAG, "not support PAUSE_REASON");
            status = -1;
            break;
        }
        if (errorInfo != null) {
            ErrorReportLogger.logVerbose(TAG, "[res] result: " + errorInfo.primaryCode + " detail: " + errorInfo.secondaryCode);
            if (errorInfo.secondaryCode != 80001) {
                mService.broadcastReceivedError(errorInfo.secondaryCode);
            }
            updateAllWaitingStatus(status, errorInfo.secondaryCode);
            mService.broadcastAllStatusChanged(status);
        }
    }
    
    /**
     * Updates status and reason of all waiting items in the download table.
     *
     * @param status New status value.
     * @param reason New reason code.
     *
     * @return True if the update was successful.
     */
    private boolean updateAllWaitingStatus(int status, int reason) {
        boolean result = false;
        ContentValues values;
        int numOfUpdateItem;

        Uri uri = Uri.withAppendedPath(ScProviderContract.CONTENT_URI, "downloads");
        values = new ContentValues();
        DbValueUtils.putIntValue(values, DownloadsTable.STATUS, status);
        DbValueUtils.putIntValue(values, DownloadsTable.REASON, reason);

        // Only status 4 rows change; the caller writes the row being processed (status 0)
        // separately.
        String whereClause = DownloadsTable.STATUS
                + "=" + "'4'";
        try{
            numOfUpdateItem = contentResolver.update(
                    uri, values, whereClause, null);
            if (numOfUpdateItem < 0) {
                ErrorReportLogger.logWarn(TAG,
                     "updateDBAllFromWaitingToInputStatus: DB update: count < 0");
            } else {
                ErrorReportLogger.logVerbose(TAG,
                     "updateDBAllFromWaitingToInputStatus: update count = "
                     + numOfUpdateItem);

                result = true;
            }
        } catch (Exception e) {
            ErrorReportLogger.logError(TAG, "Exception = " + e.getMessage());
        }

        return result;
    }


    /**
     * Checks to see if a specified filename exists in the content folder.
     * @param fileName Name of the file to look for. Filenames are relative to a set root path.
     *
     * @return True if the  file exists.
     */
    private boolean contentFileExists(String fileName) {
        // Returns false when no path could be built, without touching the file system.
        String fullPathContentsFile = DbValueUtils.buildPath("/SND/0001/contents/", fileName);

        if (fullPathContentsFile == null) {
            ErrorReportLogger.logVerbose(TAG, "checkExistContentFile: fullpath == null");
            return false;
        } else {
            return (new File(fullPathContentsFile)).exists();
        }
    }

    /**
     * Sends a content ACK for a given content after it has been downloaded.
     *
     * @param req Specifies which content has been downloaded.
     *
     * @return Value indicating success (=0) or failure (=-1).
     */
    private int sendAckRequest(DownloadItem req) {
        // Uses the content ID and ACK URL stored with the request; only primary code 0 counts as
        // success.
        SyncState ackResult = downloadHelper.sendAck(req.contentsId, req.ackUrl);
        if (ackResult.primaryCode == 0) {
            ErrorReportLogger.logVerbose(TAG, "Success ACK");
            return 0;
        } else {
            ErrorReportLogger.logVerbose(TAG, "Error ACK");
            return -1;
        }
    }

    /**
     * Cancels the book and version-up downloading notifications.
     */
    final void cancelDownloadNotifications() {
        mService.cancelDownloadingBookNotification();
        mService.cancelDownloadingVersionUpNotification();
    }

    /**
     * Checks block conditions for download and stores the reason in pauseReason.
     *
     * @param actionType Action type of the request.
     *
     * @return True if there is a condition that blocks downloading, such as
     * no data connection, cancel all, etc.
     */

    private boolean checkDownloadBlocked(int actionType) {
        boolean ret = true;
        // pauseReason is reset on every call and holds the first failing check, in the order SD
        // card, network, cancel-all, per-request cancel. handlePausedReason reads it, so the two
        // calls must stay paired with no other check in between.
        pauseReason = REASON_NONE;

        // The SD card is not needed for actions 2 and 4.

        if ((actionType == 2) ||
                (actionType == 4) ||
                statusMonitor.checkMediaMounted()) {
            // OK
        } else {
            ErrorReportLogger.logVerbose(TAG, "getSdcardStatus FALSE");
            pauseReason = REASON_SDCARD;
        }

        // Check the network status.

        if (pauseReason != REASON_NONE) {
            // pauseReason is set, do nothing.
        } else if (SCStatusMonitor.getInstance().isActiveNetworkConnected(context)) {
            // OK
        } else {
            ErrorReportLogger.logVerbose(TAG, "getNetworkStatus FALSE");
            pauseReason = REASON_NETWORK;
        }

        // Check that the download has been cancelled.

        if (pauseReason != REASON_NONE) {
            // pauseReason is set, do nothing.
        } else if (statusMonitor.isCancelAll()) {
            ErrorReportLogger.logVerbose(TAG, "mCancelAllStatus TRUE");
            pauseReason = REASON_CANCEL_ALL;
        } else if (statusMonitor.isNeedLogin()) {
            ErrorReportLogger.logVerbose(TAG, "mCancelStatus TRUE");
            // Set whenever a per-request cancel is pending, even when it targets another request;
            // handlePausedReason tells the cases apart by comparing IDs.
            pauseReason = REASON_CANCEL;
        } else {
            // OK
            ret = false;
        }

        return ret;
    }

    /**
     * Handles the reason found by checkDownloadBlocked.
     *
     * @param req Request being processed.
     *
     * @return Zero if the request to cancel is not the one being processed, -1 otherwise.
     */
    private int handlePausedReason(DownloadItem req) {
        // Every outcome except a cancel meant for another request resets the files, reports the
        // error and returns -1. Example: with REASON_CANCEL, getState() returning 7 and req.id 9,
        // the flag is cleared and 0 lets request 9 continue.
        int result = -1;
        ErrorReportLogger.logVerbose(TAG, "isPaused() = true.");
        switch (pauseReason) {
        case REASON_SDCARD:
            resetAndReportError(req, new SyncState(120, 20001));
            break;
        case REASON_NETWORK:
            resetAndReportError(req, new SyncState(130, 30001));
            break;
        case REASON_CANCEL_ALL:
            resetAndReportError(req, new SyncState(180, 80001));
            break;
        default:
            if (pauseReason == REASON_CANCEL) {
                int cancelId = statusMonitor.getState();
                if (req.id == cancelId) {
                    resetAndReportError(req, new SyncState(280, 80001));
                    break;
                }
                ErrorReportLogger.logVerbose(TAG, "Requested donwloadId is not WORKING.");
                // Clearing the flag here discards the pending cancel that targeted the other ID.
                statusMonitor.setNeedLogin(false);
                result = 0;
                break;
            }
            ErrorReportLogger.logWarn(TAG, "ERROR: Not Support PAUSE_REASON");
            resetAndReportError(req, new SyncState(270, 70008));
            break;
        }
        return result;
    }

    /**
     * Create covers folder and also a hidden '.nomedia' file in the folder.
     * @return True if folder is created with no errors (or folder already exists). False otherwise,
     * if fail to create folder or if fail to create '.nomedia' file.
     */
    private static boolean createCoversFolder() {

        // mkdir creates only the last directory, so the /SND/0001 parent under the storage
        // directory must already exist.
        String filePath = ExternalStorage.getStorageDirectory().getPath() + "/SND/0001/covers";
        ErrorReportLogger.logDebug(TAG, "crateing directory: " + filePath);
        
        File covers = new File(filePath);

        if (!covers.exists()) {
            try {
                if (!covers.mkdir()) {
                    ErrorReportLogger.logDebug(TAG, "createCoversFolder: case 1");
                    return false;
                }
            } catch (SecurityException e) {
                ErrorReportLogger.logDebug(TAG, "createCoversFolder: case 2");
                return false;
            }
        }
        
        // The .nomedia file is created even when the folder already existed; an existing file is
        // left as it is.
        filePath += "/.nomedia";
        ErrorReportLogger.logDebug(TAG, "crateing file: " + filePath);

        File nomedia = new File(filePath);
        if (!nomedia.exists()) {
            try {
                if (!nomedia.createNewFile()) {
                    ErrorReportLogger.logDebug(TAG, "createCoversFolder: case 3");
                    return false;
                }
            } catch (IOException e) {
                ErrorReportLogger.logDebug(TAG, "createCoversFolder: case 4");
                return false;
            }
        }
        
        ErrorReportLogger.logDebug(TAG, "createCoversFolder: case 5");
        return true;
    }

    /**
     * @param action Action type of the request.
     *
     * @return True for actions 1 to 4, and false for all other actions.
     */
    private boolean isDownloadAction(int action) {
        boolean result;

        // Leaving out 5 and 6 sends their errors to row deletion in handleErrorResult and keeps
        // their progress from being broadcast.
        switch (action) {
        case 1:
        case 2:
        case 3:
        case 4:
            result = true;
            break;
        default:
            result = false;
            break;
        }

        return result;
    }
    
    /**
     * Updates the row in the database with contents specified by parameter.
     *
     * @param req Request that defines the download book being updated.
     *
     * @return True if the update succeeded.
     */
    private boolean updateDownloadRecord(DownloadItem req) {
        boolean result = false;
        int updateCount;
        Uri uri;
        String whereClause;
        ContentValues values;

        // -1 is the unset ID, and such a request is not written.
        if (req.id == -1) {
            ErrorReportLogger.logWarn(TAG, "Error: updateDB: parameter is wrong.");
            result = false;
        } else {

            uri = Uri.withAppendedPath(ScProviderContract.CONTENT_URI, "downloads");

            // The values cover the request's fields but none of the ticket, thumbnail or content
            // file columns, so this write leaves those file names as they are.
            values = buildContentValues(req);

            whereClause = DownloadsTable.ID
                    + "=" + "'" + req.id + "'";
            try {
                // Update DB.
                updateCount = contentResolver.update(
                        uri, values, whereClause, null);

                // Exactly one row must match the ID; zero or several count as failure.
                if (updateCount == 1) {
                    // Updating 1 row is normal for DB record update.
                    result = true;
                } else {
                    ErrorReportLogger.logWarn(TAG, "updateDB: DB update: result= "
                            + updateCount);
                }
            } catch (Exception e) {
                ErrorReportLogger.logError(TAG, "Exception = " + e.getMessage());
            }
        }
        return result;
    }

    /**
     * 
     * @return Zero if no download blocking conditions are present, which means that downloading can
     * proceed.  For other values, download is blocking and the caller should pause the download and
     * wait to be retried.
     */
    private int checkAllConditions() {
        // Runs all three checks in the order used by checkDownloadConditions; pauseReason is not
        // touched.
        return checkDownloadConditions(true, true, true);
    }

    /**
     * Deletes the row of the request from the download table.
     * @param req Request to be deleted.
     * @return True on success.
     */
    private boolean deleteDownloadRecord(DownloadItem req) {
    	
        boolean result = false;
        int deleteCount;
        Uri uri;
        String whereClause;

        if (req.id == -1) {
            ErrorReportLogger.logVerbose(TAG, "deleteDB: parameter is wrong.");
        } else {

            uri = Uri.withAppendedPath(ScProviderContract.CONTENT_URI, "downloads");
            
            whereClause = DownloadsTable.ID
                    + "=" + "'" + req.id + "'";
            try{
                // Delete Row of DB.
                deleteCount = contentResolver.delete(
                        uri, whereClause, null);

                // Only a delete of exactly one row reports true. The callers in this class ignore
                // the result.
                if (deleteCount == 1) {
                    result = true;
                } else {
                    ErrorReportLogger.logVerbose(TAG, "deleteDB: DB delete: result != 1");
                }
            } catch (Exception e) {
                ErrorReportLogger.logError(TAG, "Exception = " + e.getMessage());
            }
        }
        
        return result;
    }

    /**
     * Builds a set of values to be stored in the database based on the contents of
     * <code>req</code>.
     *
     * @param req Specifies the values that should be stored.
     *
     * @return The resulting database values structure.
     */
    private ContentValues buildContentValues(DownloadItem req) {
        ContentValues values = new ContentValues();

        // Strings go through putEscapedString and numbers through putIntValue. The row ID is left
        // out, because it only appears in the update's selection.
        DbValueUtils.putEscapedString(values, DownloadsTable.ALT, req.alt);
        DbValueUtils.putIntValue(values, DownloadsTable.CATEGORY, req.category);
        DbValueUtils.putEscapedString(values, DownloadsTable.CONTENTS_ID, req.contentsId);
        DbValueUtils.putEscapedString(values, DownloadsTable.TICKET_URL, req.ticketUrl);
        DbValueUtils.putEscapedString(values, DownloadsTable.CONTENT_URL, req.contentUrl);
        DbValueUtils.putEscapedString(values, DownloadsTable.CHECKSUM, req.checksum);
        DbValueUtils.putEscapedString(values, DownloadsTable.THUMB_URL, req.thumbnailUrl);
        DbValueUtils.putEscapedString(values, DownloadsTable.BOOKINFO_URL, req.bookinfoUrl);
        DbValueUtils.putIntValue(values, DownloadsTable.NETWORK, req.network);
        DbValueUtils.putEscapedString(values, DownloadsTable.FONT_ID, req.fontId);
        DbValueUtils.putEscapedString(values, DownloadsTable.FONT_URL, req.fontUrl);
        DbValueUtils.putIntValue(values, DownloadsTable.ACTION, req.action);
        DbValueUtils.putIntValue(values, DownloadsTable.STATUS, req.status);
        DbValueUtils.putIntValue(values, DownloadsTable.DOWNLOADFLAG, req.downloadFlag);
        DbValueUtils.putIntValue(values, DownloadsTable.REASON, req.reason);

        DbValueUtils.putEscapedString(values, DownloadsTable.SOFTWARE_URL, req.softwareUrl);
        DbValueUtils.putEscapedString(values, DownloadsTable.RELEASE, req.release);

        DbValueUtils.putEscapedString(values, DownloadsTable.MSG_ID, req.msgId);
        DbValueUtils.putIntValue(values, DownloadsTable.MSG_TYPE, req.msgType);
        DbValueUtils.putEscapedString(values, DownloadsTable.MSG_ISSUE_TIME, req.msgIssueTime);
        DbValueUtils.putEscapedString(values, DownloadsTable.MSG_NOT_AFTER, req.msgNotAfter);

        DbValueUtils.putEscapedString(values, DownloadsTable.SUBSCRIPTION_ID, req.subscriptionId);
        DbValueUtils.putEscapedString(values, DownloadsTable.CONTROL, req.control);

        DbValueUtils.putEscapedString(values, DownloadsTable.ACK_URL, req.ackUrl);

        DbValueUtils.putEscapedString(values, DownloadsTable.REC_NOT_AFTER, req.recNotAfter);
        DbValueUtils.putEscapedString(values, DownloadsTable.FONT_FILE, req.fontFile);
        DbValueUtils.putEscapedString(values, DownloadsTable.FONT_TMPFILE, req.fontTmpFile);
        DbValueUtils.putIntValue(values, DownloadsTable.FUNC_FLAG, req.getFuncFlag());

        return values;
    }

    /**
     * Counts the waiting rows of the download table.
     *
     * @return Number of waiting rows, or -1 on failure.
     */
    private synchronized int countDownloadingRows() {
        Uri uri = Uri.withAppendedPath(ScProviderContract.CONTENT_URI, "downloads");
        String[] projection = new String[] { DownloadsTable.ID };
        // Counts status 4 rows. The method is synchronized on this object, like
        // getNextWaitingRequest, so the two queries do not run at the same time.
        String whereClause = DownloadsTable.STATUS + "='4'";
        Cursor cursor;
        try {
            cursor = contentResolver.query(uri, projection, whereClause, null, null);
        } catch (Exception e) {
            ErrorReportLogger.logError(TAG, "Exception = " + e.getMessage());
            // -1 on a query failure or a null cursor, which isQueueEmpty treats as an empty queue.
            return -1;
        }
        int count;
        if (cursor == null) {
            ErrorReportLogger.logVerbose(TAG, "cur == null");
            count = -1;
        } else {
            count = cursor.getCount();
            cursor.close();
        }
        return count;
    }

    /**
     * @see jp.co.welrirel.bsfw.serversync.service.SCService
     *
     * @return True if no outstanding download requests exist.
     */
    final boolean isQueueEmpty() {
        int count = countDownloadingRows();
        // A count of 0 and an error (-1) both report an empty queue.
        return count <= 0;
    }

    /**
     * @return The oldest waiting request, or null if there is none.
     */
    final synchronized DownloadItem getNextWaitingRequest() {
        Uri uri;
        Cursor cursor;
        String[] projection;
        String whereClause;
        int column;
        int count = 0;

        uri = Uri.withAppendedPath(ScProviderContract.CONTENT_URI, "downloads");

        projection = new String[] { DownloadsTable.ID, DownloadsTable.ALT, DownloadsTable.CATEGORY,
                DownloadsTable.CONTENTS_ID, DownloadsTable.TICKET_URL, DownloadsTable.CONTENT_URL,
                DownloadsTable.CHECKSUM, DownloadsTable.THUMB_URL, DownloadsTable.BOOKINFO_URL,
                DownloadsTable.NETWORK, DownloadsTable.FONT_ID, DownloadsTable.FONT_URL,
                DownloadsTable.ACTION, DownloadsTable.STATUS, DownloadsTable.DOWNLOADFLAG,
                DownloadsTable.SOFTWARE_URL, DownloadsTable.RELEASE, DownloadsTable.MSG_ID,
                DownloadsTable.MSG_TYPE, DownloadsTable.MSG_ISSUE_TIME,
                DownloadsTable.MSG_NOT_AFTER, DownloadsTable.SUBSCRIPTION_ID,
                DownloadsTable.CONTROL, DownloadsTable.ACK_URL, DownloadsTable.REC_NOT_AFTER,
                DownloadsTable.FONT_FILE, DownloadsTable.FONT_TMPFILE,
                DownloadsTable.CONTENT_FILE, DownloadsTable.FUNC_FLAG, };

        // ORDER BY and LIMIT are appended to the selection string, so the provider returns at most
        // one status 4 row: the one with the lowest ID.
        whereClause = DownloadsTable.STATUS + "=" + "'4"
                + "' ORDER BY " + DownloadsTable.ID + " ASC LIMIT 1";

        try{
            cursor = contentResolver.query(
                    uri, projection, whereClause, null, null);
        } catch (Exception e) {
            ErrorReportLogger.logError(TAG, "Exception = " + e.getMessage());
            return null;
        }
        if (cursor == null) {
            ErrorReportLogger.logWarn(TAG, "Error: getRequest: DB query: cursor == null");
            return null;
        } else {
            count = cursor.getCount();

            // Zero rows, or any unexpected count, return null; null therefore means either nothing
            // to run or a failed query.
            if (count != 1) {
                ErrorReportLogger.logWarn(TAG, "getRequest: DB query: "
                        + "cursor.getCount() != 1 :count = "
                        + count);
                cursor.close();
                return null;
            } else {
                column = cursor.getColumnIndex(DownloadsTable.ID);
                int idAlt = cursor.getColumnIndex(DownloadsTable.ALT);
                int idCategory = cursor.getColumnIndex(DownloadsTable.CATEGORY);
                int idContentsId = cursor.getColumnIndex(DownloadsTable.CONTENTS_ID);
                int idTicketUrl = cursor.getColumnIndex(DownloadsTable.TICKET_URL);
                int idContentUrl = cursor.getColumnIndex(DownloadsTable.CONTENT_URL);
                int idChecksum = cursor.getColumnIndex(DownloadsTable.CHECKSUM);
                int idThumbUrl = cursor.getColumnIndex(DownloadsTable.THUMB_URL);
                int idBookinfoUrl = cursor.getColumnIndex(DownloadsTable.BOOKINFO_URL);
                int idNetwork = cursor.getColumnIndex(DownloadsTable.NETWORK);
                int idFontId = cursor.getColumnIndex(DownloadsTable.FONT_ID);
                int idFontUrl = cursor.getColumnIndex(DownloadsTable.FONT_URL);
                int idAction = cursor.getColumnIndex(DownloadsTable.ACTION);
                int idStatus = cursor.getColumnIndex(DownloadsTable.STATUS);
                int idDownloadFlag = cursor.getColumnIndex(DownloadsTable.DOWNLOADFLAG);
                int idSoftwareUrl = cursor.getColumnIndex(DownloadsTable.SOFTWARE_URL);
                int idRelease = cursor.getColumnIndex(DownloadsTable.RELEASE);
                int idMsgId = cursor.getColumnIndex(DownloadsTable.MSG_ID);
                int idMsgType = cursor.getColumnIndex(DownloadsTable.MSG_TYPE);
                int idMsgIssueTime = cursor.getColumnIndex(DownloadsTable.MSG_ISSUE_TIME);
                int idMsgNotAfter = cursor.getColumnIndex(DownloadsTable.MSG_NOT_AFTER);
                int idSubId = cursor.getColumnIndex(DownloadsTable.SUBSCRIPTION_ID);
                int idControl = cursor.getColumnIndex(DownloadsTable.CONTROL);
                int idAckUrl = cursor.getColumnIndex(DownloadsTable.ACK_URL);
                int idNotAfter = cursor.getColumnIndex(DownloadsTable.REC_NOT_AFTER);
                int idFontFile = cursor.getColumnIndex(DownloadsTable.FONT_FILE);
                int idFontTmpFile = cursor.getColumnIndex(DownloadsTable.FONT_TMPFILE);
                int idFuncFlag = cursor.getColumnIndex(DownloadsTable.FUNC_FLAG);

                DownloadItem req = null;

                if (cursor.moveToFirst()) {
                    // Every projected field is copied into a new DownloadItem. The step flag is
                    // taken from the row, but runDownloadSteps resets it to 0 before use.
                    req = new DownloadItem();

                    req.id = cursor.getInt(column);
                    req.alt = cursor.getString(idAlt);
                    req.category = cursor.getInt(idCategory);
                    req.contentsId = cursor.getString(idContentsId);
                    req.ticketUrl = cursor.getString(idTicketUrl);
                    req.contentUrl = cursor.getString(idContentUrl);
                    req.checksum = cursor.getString(idChecksum);
                    req.thumbnailUrl = cursor.getString(idThumbUrl);
                    req.bookinfoUrl = cursor.getString(idBookinfoUrl);
                    req.network = cursor.getInt(idNetwork);
                    req.fontId = cursor.getString(idFontId);
                    req.fontUrl = cursor.getString(idFontUrl);
                    req.action = cursor.getInt(idAction);
                    req.status = cursor.getInt(idStatus);
                    req.downloadFlag = cursor.getInt(idDownloadFlag);

                    req.softwareUrl = cursor.getString(idSoftwareUrl);
                    req.release = cursor.getString(idRelease);

                    req.msgId = cursor.getString(idMsgId);
                    req.msgType = cursor.getInt(idMsgType);
                    req.msgIssueTime = cursor.getString(idMsgIssueTime);
                    req.msgNotAfter = cursor.getString(idMsgNotAfter);

                    req.subscriptionId = cursor.getString(idSubId);
                    req.control = cursor.getString(idControl);
                    req.ackUrl = cursor.getString(idAckUrl);

                    req.recNotAfter = cursor.getString(idNotAfter);
                    req.fontFile = cursor.getString(idFontFile);
                    req.fontTmpFile = cursor.getString(idFontTmpFile);
                    req.setFuncFlag(cursor.getInt(idFuncFlag));
                }
                cursor.close();

                ErrorReportLogger.logVerbose(TAG, "downloadid -> " + req.id);

                return req;
            }
        }
    }
    
    /**
     * Retrieves the current progress of the download process.
     *
     * @return Value in percent (0-100) indicating the progress.
     */
    private int getCurrentProgress() {
        return currentProgress;
    }
    
    /**
     * Removes the message and recommend rows from the download table.
     */
    private void deleteMessageAndRecommend() {

        ErrorReportLogger.logVerbose(TAG, "deleteMessageAndRecommend");

        int deleteCount = -1;
        Uri uri = Uri.withAppendedPath(ScProviderContract.CONTENT_URI, "downloads");

        // Matches on action alone, so message and recommend rows in any status are removed,
        // including one being processed.
        String whereClause = DownloadsTable.ACTION + "='6"
                + "'" + " OR " + DownloadsTable.ACTION + "='5'";
        try{
            deleteCount = contentResolver.delete(
                    uri, whereClause, null);
        } catch (Exception e) {
            ErrorReportLogger.logError(TAG, "Exception = " + e.getMessage());
        }

        ErrorReportLogger.logVerbose(TAG, "deleteMessageAndRecommend: count = " + deleteCount);
    }

    /**
     * @param text Text to check.
     *
     * @return True if the text is neither null, "null" nor empty.
     */
    private boolean isNonEmptyText(String text) {
        // The literal text null counts as empty, so a ticket URL stored as that text still skips
        // the ticket step (target mask 14).
        return text != null && !"null".equals(text) && !"".equals(text);
    }

    /**
     * @param name File name to check.
     *
     * @return True if the name denotes a file directly inside its folder.
     */
    private static boolean isPlainFileName(String name) {
        // A name equal to its own File.getName() contains no separator. For example, abc passes,
        // a/b gives getName b and fails, and . and .. are rejected explicitly.
        return name != null && name.length() > 0 && name.equals(new File(name).getName())
                && !".".equals(name) && !"..".equals(name);
    }

    /**
     * Retrieve a field using a Cursor from the downloads database for a specific download by id.
     *
     * @param id Download ID to look up.
     * @param column Column name to be retrieved.
     *
     * @return A String contains the field data.
     */
    public String getFieldFromDb(int id, String column) {
        String fieldData = null;
        Uri uri;
        Cursor cur;
        int count;
        String[] projection;
        String whereClause;

        // Returns null for a null column, a failed query, a null cursor, or any row count other
        // than one. Callers such as appendFile treat null as a missing file name.
        if (column == null) {
            ErrorReportLogger.logVerbose(TAG, "Error: getFieldDataFromDB: detail = "
                    + 70027);
            return null;
        } else {
            uri = Uri.withAppendedPath(ScProviderContract.CONTENT_URI, "downloads");
            projection = new String[] { column };
            whereClause = DownloadsTable.ID + "=" + "'" + id + "'";

            try{
                cur = contentResolver.query(
                        uri, projection, whereClause, null, null);
            } catch (Exception e) {
                ErrorReportLogger.logError(TAG, "Exception = " + e.getMessage());
                return null;
            }
            if (cur == null) {
                ErrorReportLogger.logVerbose(TAG, "cur == null");
                return null;
            } else {
                count = cur.getCount();
                if (count != 1) {
                    ErrorReportLogger.logWarn(TAG, "getFieldDataFromDB: detail = 70005");
                    cur.close();
                    return null;
                } else {
                    if (cur.moveToFirst()) {
                        // The value is read as a string, whatever the column type.
                        fieldData = cur.getString(cur.getColumnIndex(column));
                        cur.close();
                        return fieldData;
                    } else {
                        cur.close();
                        ErrorReportLogger.logWarn(TAG, "getFieldDataFromDB: Cursor is empty.");
                        return null;
                    }
                }
            }
        }
    }

    /**
     * Combines the ticket file and the content file.
     * @param req Current request being processed.
     *
     * @return Value with error state attached that signifies the state of the appending process.
     */
    public SyncState appendFile(DownloadItem req) {

        String fullPathTmp1Ticket, fullPathTmp1Content;
        String ticketTmpFilename, contentTmpFilename;

        ErrorReportLogger.logVerbose(TAG, "appendFile");
        SyncState result;

        // The ticket temporary name is read and its path built before the content rename; the
        // ticket file itself is not renamed.
        ticketTmpFilename = getFieldFromDb(req.id, DownloadsTable.TICKET_TMPFILE);
        if (ticketTmpFilename == null) {
            ErrorReportLogger.logWarn(TAG, "ticketTmpFilename == null");
            return new SyncState(270, 70024);
        } else {
            fullPathTmp1Ticket = DbValueUtils.buildPath("/SND/0001/contents/", ticketTmpFilename);

            // The content goes from .tmp1 to .tmp2.part, with state APPENDING, before any bytes
            // are added. An interrupted append therefore leaves a .part name and an APPENDING
            // state, not a file that looks finished.
            result = downloadHelper.renameTempFile(req,
                    ".tmp1",
                    ".tmp2" + ".part",
                    DownloadState.DOWNLOADED,
                    DownloadState.APPENDING);

            if (result.primaryCode == 0) {
                // The content name is read after the rename, so the path comes from the column as
                // it stands after renameTempFile.
                contentTmpFilename = getFieldFromDb(req.id,
                        DownloadsTable.CONTENT_TMPFILE);
                if (contentTmpFilename == null) {
                    ErrorReportLogger.logWarn(TAG, "contentTmpFilename == null");
                    return new SyncState(270, 70024);
                } else {
                    fullPathTmp1Content = DbValueUtils.buildPath("/SND/0001/contents/",
                            contentTmpFilename);

                    // Append the ticket file to the content file.
                    FileInputStream inputStream;
                    FileOutputStream outputStream;
                    try {
                        inputStream = new FileInputStream(fullPathTmp1Ticket);
                        // Opened in append mode, so the ticket bytes go after the existing content
                        // bytes.
                        outputStream = new FileOutputStream(fullPathTmp1Content, true); // append
                    } catch (FileNotFoundException e) {
                        ErrorReportLogger.logWarn(TAG, "appendFile: FileNotFoundException. : "
                                + e.getMessage());
                        return new SyncState(220, 20008);
                    }

                    int byteCount;
                    // Copies in 1024-byte chunks until read returns -1. A read failure returns
                    // 220/20003 without deleting the partial file, while a write or flush failure
                    // deletes it and returns 220/20004 or 220/20005.
                    byte[] buffer = new byte[1024];
                    byteCount = 0;
                    while (byteCount != -1) {
                        try {
                            byteCount = inputStream.read(buffer);
                        } catch (IOException e) {
                            ErrorReportLogger.logWarn(TAG, "appendFile: IOException. : "
                                    + e.getMessage());
                            try {
                                inputStream.close();
                                outputStream.close();
                            } catch (IOException e1) {
                            }

                            return new SyncState(220, 20003);
                        }
                        if (byteCount == -1) {
                            break;
                        }
                        try {
                            outputStream.write(buffer, 0, byteCount);
                        } catch (IOException e) {
                            ErrorReportLogger.logWarn(TAG, "appendFile: IOException. : "
                                    + e.getMessage());
                            try {
                                inputStream.close();
                                outputStream.close();
                            } catch (IOException e1) {
                            }
                            DbValueUtils.deleteFile(fullPathTmp1Content);

                            return new SyncState(220, 20004);
                        }
                    }
                    try {
                        outputStream.flush();
                        outputStream.close();
                        inputStream.close();
                    } catch (IOException e) {
                        ErrorReportLogger.logWarn(TAG, "bindFile: IOException. : "
                                + e.getMessage());
                        try {
                            outputStream.close();
                            inputStream.close();
                        } catch (IOException e1) {
                        }
                        DbValueUtils.deleteFile(fullPathTmp1Content);

                        return new SyncState(220, 20005);
                    }

                    // The .part suffix is dropped, and the state moves to APPENDED, only after
                    // both streams closed without error.
                    result = downloadHelper.renameTempFile(req,
                            ".tmp2" + ".part",
                            ".tmp2",
                            DownloadState.APPENDING, DownloadState.APPENDED);

                    if (result.primaryCode != 0) {
                        return result;
                    }

                    // Already binded.
                    if (!DbValueUtils.deleteFile(fullPathTmp1Ticket)) {
                        ErrorReportLogger.logVerbose(TAG, "fail to delete:" + fullPathTmp1Ticket);
                    }

                    // With the ticket merged and its file deleted, the ticket columns are cleared,
                    // so resetContentFiles finds no ticket name to delete later.
                    ContentValues dbValues = new ContentValues();

                    dbValues.putNull(DownloadsTable.TICKET_FILE);
                    dbValues.putNull(DownloadsTable.TICKET_TMPFILE);

                    setFieldsInDb(req.id, dbValues);

                }

                // Success is reported even if the ticket file delete or the column update failed;
                // those two only log.
                return new SyncState(0);
            } else {
                return result;
            }
        }
    }

    
    /**
     * Sets the cancel-all flag and cancels the running connection and synchronization.
     */
    void cancelAllDownloads() throws RemoteException {
        ErrorReportLogger.logVerbose(TAG, "cancelAll");

        // Does nothing while isAlreadyCanceled reports true. The flag is set before the connection
        // is cut, so when the cancelled transfer fails, handleErrorResult already sees cancel-all
        // and rewrites the result to 180/80001, or to 130/30001 in airplane mode.
        if (mService.isAlreadyCanceled() == false) {
            statusMonitor.setCancelAll(true);

            // cancel network
            downloadHelper.cancel();

            // Work started through the delivery service is aborted as well. Sample downloads use
            // their own helper and are not cancelled here.
            mService.getDeliveryService().abortDelivery();
        }
    }
    
    @Override
    public void onProgress(int downloadId, int type, int progress) {
        // progress arrives as a percent of the current step and is mapped into the overall range:
        // progressBase plus the step weight times progress over 100, using integer division.
        // Example with a ticket: during contents progressBase is 10, so 33 percent gives 10 +
        // 70*33/100 = 10 + 23 = 33. Type 5 passes through unscaled, and unknown types are ignored
        // without changing currentProgress.
        switch ( type ) {
            case 0:
                progress = progressBase + ((contentsProgressWeight * progress) / 100);
                mService.broadcastProgressChanged(downloadId, progress);
                currentProgress = progress;
                break;
            case 1:
                // Example: thumbnail at 50 percent after contents gives 80 + 10*50/100 = 85.
                progress = progressBase + ((thumbnailProgressWeight * progress) / 100);
                mService.broadcastProgressChanged(downloadId, progress);
                currentProgress = progress;
                break;
            case 4:
                progress = progressBase + ((ticketProgressWeight * progress) / 100);
                mService.broadcastProgressChanged(downloadId, progress);
                currentProgress = progress;
                break;
            case 9:
                progress = progressBase + ((bookinfoProgressWeight * progress) / 100);
                mService.broadcastProgressChanged(downloadId, progress);
                currentProgress = progress;
                break;
            case 5:
                mService.broadcastProgressChanged(downloadId, progress);
                currentProgress = progress;
                break;
            default:
                break;
        }
    }
    
    /**
     * Set the weighted progress for download task components.
     *
     * @param isTicket Whether a ticket is downloaded.
     */
    public void setProgressWeights(boolean isTicket) {
        // progressBase is reset here, so this must be called before the first step of a request.
        progressBase = 0;
        if (isTicket) {
            // Set to 1/10 ticket.
            ticketProgressWeight = 10;
            // Set to 7/10 contents.
            contentsProgressWeight = 70;
            // Set to 1/10 thumbnail.
            thumbnailProgressWeight = 10;
            // Set to 1/10 bookinfo.
            bookinfoProgressWeight = 10;
        } else {
            // Set to no ticket.
            ticketProgressWeight = 0;
            // Set to 8/10 contents.
            contentsProgressWeight = 80;
            // Set to 1/10 thumbnail.
            thumbnailProgressWeight = 10;
            // Set to 1/10 bookinfo.
            bookinfoProgressWeight = 10;
        }
    }
    
    /**
     * Starts background process to download queued items if there is no items currently being
     * downloaded.
     *
     * @param uniqueId Cookie of the caller.
     * @param disableDownloadType If not zero, nothing is started while the status monitor reports
     * a firmware image download.
     *
     * @return If there was already a download thread running or the download thread started
     * processing, then true will be returned.  Otherwise, false is returned.
     */
    public boolean startDownloadIfIdle(int uniqueId, int disableDownloadType) {

        boolean result = false;

        ErrorReportLogger.logVerbose(TAG, "startDownload");
        // A nonzero disableDownloadType blocks only while isLoginOk reports true. startDownload
        // passes -1 and restart passes the request ID, so both are subject to this check unless
        // that ID is 0.
        if ((disableDownloadType != 0)
                && (SCStatusMonitor.getInstance(context).isLoginOk())) {
            ErrorReportLogger.logVerbose(TAG, "Now Firmware Image downloading...");
        } else if (statusMonitor.isCancelAll()) {
            // Check that download is still allowed and return immediately if download is not allowed.
            ErrorReportLogger.logVerbose(TAG, "Now canceling all... returning.");
        } else {

            // A leftover per-request cancel flag is cleared, so it does not stop the new run at
            // its first checkDownloadBlocked.
            if (statusMonitor.isNeedLogin() == true) {
                statusMonitor.setNeedLogin(false);
            }

            // Begin processing the next description in the queue in the background if there is no
            //  current activity occurring.
            if (statusMonitor.isErrorLogin() == true) {
                // Thread is already running.
                ErrorReportLogger.logVerbose(TAG, "mThreadStatus = true.");
                // When isErrorLogin reports true, nothing is posted and true is returned.
                result = true;
            } else {
                
                // Keep the service running while the download is processed.
                mService.startSCServiceSelf();
                
                // The service is started before posting so it stays alive while the runnable
                // works. Handler.post returns false when the message cannot be queued, and in that
                // case the service is stopped again to balance the start.
                result = downloadHandler.post(downloadRunnable);
                
                // If posting the download runnable failed then stop the service.
                if (false == result) {
                    mService.stopSCServiceSelf();
                }
                
                ErrorReportLogger.logVerbose(TAG, "startDownload: post");
            }
        }
        return result;
    }
    
    /**
     * Updates the download table row of the given ID with the given values.
     *
     * @param id Download ID to use for the update.
     * @param values Content values to be used by the update.
     *
     * @return True if one row is updated.
     */
    public boolean setFieldsInDb(int id, ContentValues values) {
        if (values == null) {
            ErrorReportLogger.logWarn(TAG, "setFieldDataFromKJFDownloadsTable: detail = 70027");
            return false;
        } else {
            Uri uri = Uri.withAppendedPath(ScProviderContract.CONTENT_URI, "downloads");
            String whereClause = DownloadsTable.ID + "=" + "'"
                    + id + "'";

            int numOfAffectedRecords;
            try {
                numOfAffectedRecords = contentResolver
                        .update(uri, values, whereClause, null);
            } catch (Exception e) {
                ErrorReportLogger.logWarn(TAG, "Exception = " + e.getMessage());
                return false;
            }

            // Zero or several matching rows count as failure, as in updateDownloadRecord.
            if (numOfAffectedRecords != 1) {
                ErrorReportLogger.logWarn(TAG, "setFieldDataFromKJFDownloadsTable: detail = "
                        + 70005);
                return false;
            } else {
                return true;
            }
        }
    }

    //////////////////////////////////////////////////////////////////////////////////////////////
    // The following methods implement the ISCDownloadService interface
    //////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public boolean addDownloadList(int cookie, String alt, String category, String contentsId,
            String ticketUrl, String contentUrl, String checksum, String thumbnailUrl,
            String bookinfoUrl, String network, String ackUrl, String fontId,  String fontUrl ) {
        // Delegates with a function flag of 0.
        return addDownloadListWithFuncFlag(cookie, alt, category, contentsId, ticketUrl,
                contentUrl, checksum, thumbnailUrl, bookinfoUrl, network, ackUrl, fontId,
                fontUrl, 0);
    }
    @Override
    public boolean addDownloadListWithFuncFlag(int cookie, String alt, String category, String contentsId,
            String ticketUrl, String contentUrl, String checksum, String thumbnailUrl,
            String bookinfoUrl, String network, String ackUrl, String fontId,  String fontUrl,  int funcFlag) {
        // Builds a waiting request (status 4, step flag 0) from the caller's strings and stores it
        // only if every required field passes. Each check is nested inside the previous one, so
        // the first bad field ends the chain, logs, and returns false with nothing written.
        ErrorReportLogger.logVerbose(TAG, "addDownloadList");
        boolean result = false;

        ContentValues cv;
        DownloadItem description = new DownloadItem();
        description.alt = alt;
        
        // The category words map to 1, 2 and 3. Anything else, or null, becomes -1 and fails
        // validation below.
        if (category != null) {
            if ("book".equals(category)) {
                description.category = 1;
            } else if ("mgzn".equals(category)) {
                description.category = 2;
            } else if ("papr".equals(category)) {
                description.category = 3;
            } else {
                // Wrong category.
                description.category = -1;
            }
        } else {
            description.category = -1;
        }
        description.contentsId = contentsId;
        description.ticketUrl = ticketUrl;
        description.contentUrl = contentUrl;
        description.checksum = checksum;
        description.thumbnailUrl = thumbnailUrl;
        description.bookinfoUrl = bookinfoUrl;
        // any maps to 0 and lan to 1; other text or null becomes -1 and fails validation. Only 1
        // makes disconnect3GData switch mobile data off.
        if (network != null) {
            if ("any".equals(network)) { // LANを使うかどうか
                description.network = 0;
            } else if ("lan".equals(network)) {
                description.network = 1;
            } else {
                // Wrong network.
                description.network = -1;
            }
        } else {
            description.network = -1;
        }

        description.ackUrl = ackUrl;
        description.fontId = fontId;
        description.fontUrl = fontUrl;

        // A font ID makes this a subscription request (action 3) and is copied as its subscription
        // ID; without one it is a normal download (action 1). Example: fontId S1 gives action 3
        // with subscriptionId S1.
        if (description.fontId == null) {
            // DL ACTION (normal)
            description.action = 1;
        } else {
            // DL subscription ACTION
            description.action = 3;
            description.subscriptionId = fontId;
        }
        description.setFuncFlag(funcFlag);
        description.status = 4;
        description.downloadFlag = 0;

        ErrorReportLogger.logVerbose(TAG, "alt = " + nullToText(description.alt));
        ErrorReportLogger.logVerbose(TAG, "category = " + description.category);
        ErrorReportLogger.logVerbose(TAG, "contentsid = " + nullToText(description.contentsId));
        ErrorReportLogger.logVerbose(TAG, "ticket_url = " + nullToText(description.ticketUrl));
        ErrorReportLogger.logVerbose(TAG, "contents_url = " + nullToText(description.contentUrl));
        ErrorReportLogger.logVerbose(TAG, "checksum = " + nullToText(description.checksum));
        ErrorReportLogger.logVerbose(TAG, "thumbnail_url = " + nullToText(description.thumbnailUrl));
        ErrorReportLogger.logVerbose(TAG, "bookinfo_url = " + nullToText(description.bookinfoUrl));
        ErrorReportLogger.logVerbose(TAG, "network = " + description.network);
        ErrorReportLogger.logVerbose(TAG, "ack_url = " + nullToText(description.ackUrl));
        ErrorReportLogger.logVerbose(TAG, "font_id = " + nullToText(description.fontId));
        ErrorReportLogger.logVerbose(TAG, "font_url = " + nullToText(description.fontUrl));
        ErrorReportLogger.logVerbose(TAG, "action = " + description.action);
        ErrorReportLogger.logVerbose(TAG, "status = " + description.status);
        ErrorReportLogger.logVerbose(TAG, "download_flag = " + description.downloadFlag);
        ErrorReportLogger.logVerbose(TAG, "func_flag = " + description.getFuncFlag());

        // description チェック
        cv = DbValueUtils.createNullValues();
        if (description.alt == null) {
            ErrorReportLogger.logWarn(TAG, "addDownloadList: "
                    + "alt = null.");
        } else {
            DbValueUtils.putEscapedString(cv, DownloadsTable.ALT, description.alt);

            if (description.category == -1) {
                ErrorReportLogger.logWarn(TAG, "addDownloadList: "
                        + "category = null.");
            } else {
                DbValueUtils.putIntValue(cv, DownloadsTable.CATEGORY,
                        description.category);

                if (description.contentsId == null) {
                    ErrorReportLogger.logWarn(TAG, "addDownloadList: "
                            + "contents_id = null.");
                } else {
                    DbValueUtils.putEscapedString(cv, DownloadsTable.CONTENTS_ID,
                            description.contentsId);

                    if (description.ticketUrl == null) {
                        ErrorReportLogger.logVerbose(TAG, "addDownloadList: "
                                + "ticket_url = null.");
                        cv.putNull(DownloadsTable.TICKET_URL);
                    } else {
                        // A missing ticket URL is allowed and stored as null, but one that fails
                        // isValidUrl returns false at once.
                        if (!DbValueUtils.isValidUrl(description.ticketUrl)) {
                            ErrorReportLogger.logWarn(TAG, "addDownloadList: "
                                    + "ticket_url is wrong.");
                            return false;
                        }
                        DbValueUtils.putEscapedString(cv, DownloadsTable.TICKET_URL,
                                description.ticketUrl);
                    }

                    // The content, thumbnail, book info and ACK URLs are required and must pass
                    // isValidUrl; the checksum only has to be non-null.
                    if ((description.contentUrl == null)
                            || (!DbValueUtils.isValidUrl(description.contentUrl))) {
                        ErrorReportLogger.logWarn(TAG, "addDownloadList: "
                                + "content_url = null.");
                    } else {
                        DbValueUtils.putEscapedString(cv, DownloadsTable.CONTENT_URL,
                                description.contentUrl);

                        if (description.checksum == null) {
                            ErrorReportLogger.logWarn(TAG, "addDownloadList: "
                                    + "checksum = null.");
                        } else {
                            DbValueUtils.putEscapedString(cv, DownloadsTable.CHECKSUM,
                                    description.checksum);

                            if ((description.thumbnailUrl == null)
                                    || (!DbValueUtils.isValidUrl(description.thumbnailUrl))) {
                                ErrorReportLogger.logWarn(TAG,
                                        "addDownloadList: thumbnail_url is wrong.");
                            } else {
                                DbValueUtils.putEscapedString(cv, DownloadsTable.THUMB_URL,
                                        description.thumbnailUrl);

                                if ((description.bookinfoUrl == null)
                                        || (!DbValueUtils.isValidUrl(description.bookinfoUrl))) {

                                    ErrorReportLogger.logWarn(TAG, "addDownloadList: "
                                            + "bookinfo_url is wrong.");

                                } else {
                                    DbValueUtils.putEscapedString(cv, DownloadsTable.BOOKINFO_URL,
                                            description.bookinfoUrl);

                                    if (description.network == -1) {
                                        ErrorReportLogger.logWarn(TAG, "addDownloadList: "
                                                + "network == -1.");
                                    } else {
                                        DbValueUtils.putIntValue(cv, DownloadsTable.NETWORK,
                                                description.network);

                                        if ((description.ackUrl == null)
                                                || (!DbValueUtils.isValidUrl(description.ackUrl))) {
                                            ErrorReportLogger.logWarn(TAG,
                                                    "addDownloadList: ack_url is wrong.");
                                        } else {
                                            DbValueUtils.putEscapedString(cv, DownloadsTable.ACK_URL,
                                                    description.ackUrl);

                                            if (description.fontId == null) {
                                                // null
                                                ErrorReportLogger.logVerbose(TAG, "addDownloadList: " 
                                                        + "font_id = null.");
                                                cv.putNull(DownloadsTable.FONT_ID);
                                            } else {
                                                DbValueUtils.putEscapedString(cv, DownloadsTable.FONT_ID,
                                                        description.fontId);
                                                DbValueUtils.putEscapedString(cv, DownloadsTable.SUBSCRIPTION_ID,
                                                        description.subscriptionId);
                                            }

                                            DbValueUtils.putIntValue(cv, DownloadsTable.FUNC_FLAG,
                                                    description.getFuncFlag());

                                            if (description.fontUrl == null) {
                                              // null
                                              ErrorReportLogger.logVerbose(TAG, "addDownloadList: " 
                                                      + "font_url = null.");
                                              cv.putNull(DownloadsTable.FONT_URL);
                                          } else {
                                              // An invalid font URL is only logged and is still
                                              // stored, unlike the other URLs.
                                              if (!DbValueUtils.isValidUrl(description.fontUrl)) {
                                                  ErrorReportLogger.logVerbose(TAG, "font_url: invalid");
                                              }
                                              DbValueUtils.putEscapedString(cv, DownloadsTable.FONT_URL,
                                                        description.fontUrl);
                                          }

                                            DbValueUtils.putIntValue(cv, DownloadsTable.ACTION,
                                                    description.action);
                                            DbValueUtils.putIntValue(cv, DownloadsTable.STATUS,
                                                    description.status);
                                            DbValueUtils.putIntValue(cv,
                                                    DownloadsTable.DOWNLOADFLAG,
                                                    description.downloadFlag);

                                            // insertOrUpdateDownload matches by content ID and
                                            // decides between overwriting and inserting.
                                            result = insertOrUpdateDownload(description.contentsId,
                                                    description.subscriptionId, cv);

                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return result;
    }

    @Override
    public void cancel(int cookie, int downloadRequestId) {
        ErrorReportLogger.logVerbose(TAG, "cancel: id = " + downloadRequestId);
        String whereClause;
        int ret = 0;
        ContentValues cv;
        Uri uri;
        Cursor cursor;
        String[] projection;
        int count;

        // -1 is rejected at once with status 7, the failure status these interface methods
        // broadcast.
        if (downloadRequestId == -1) {
            ErrorReportLogger.logVerbose(TAG, "Cancel_Err_003");
            mService.broadcastStatusChanged(downloadRequestId, 7);
            return;
        } else {
            uri = Uri.withAppendedPath(ScProviderContract.CONTENT_URI, "downloads");
            cv = new ContentValues();
            DbValueUtils.putIntValue(cv, DownloadsTable.STATUS, 3);
            DbValueUtils.putIntValue(cv, DownloadsTable.REASON, 80001);

            // First attempt: a queued row (status 4) of actions 1 to 4 with this ID goes straight
            // to status 3 with reason 80001, and no running work needs stopping.
            whereClause = "(" + DownloadsTable.ACTION + "='1"
                    + "' OR " + DownloadsTable.ACTION + "='4"
                    + "' OR " + DownloadsTable.ACTION + "='2"
                    + "' OR " + DownloadsTable.ACTION + "='3"
                    + "')" + " AND " 
                    + DownloadsTable.STATUS + "='4'" + 
                    " AND " + DownloadsTable.ID 
                    + "='" + downloadRequestId + "'";

            try{
                ret = contentResolver.update(uri, cv, whereClause, null);
            } catch (Exception e) {
                ErrorReportLogger.logError(TAG, "Exception = " + e.getMessage());
                mService.broadcastStatusChanged(downloadRequestId, 7);
                return;
            }

            if (1 == ret) {
                // 更新成功
                mService.broadcastStatusChanged(downloadRequestId, 3);
            } else {
                // Otherwise cancel the request that is being processed.
                projection = new String[] { DownloadsTable.ID };
                // Second attempt: the row is in status 0 with action 1, 2 or 3. A running action 4
                // row does not match and ends with status 7.
                whereClause = "(" + DownloadsTable.ACTION + "='1"
                        + "' OR " + DownloadsTable.ACTION + "='2"
                        + "' OR " + DownloadsTable.ACTION + "='3"
                        + "')" + " AND " + DownloadsTable.STATUS + "='0"
                                + "' AND "
                                + DownloadsTable.ID + "='" + downloadRequestId + "'";

                try{
                    cursor = contentResolver.query(
                            uri, projection, whereClause, null, null);
                } catch (Exception e) {
                    ErrorReportLogger.logError(TAG, "Exception = " + e.getMessage());
                    mService.broadcastStatusChanged(downloadRequestId, 7);
                    return;
                }
                if (cursor == null) {
                    ErrorReportLogger.logWarn(TAG, "cur == null.");
                    mService.broadcastStatusChanged(downloadRequestId, 7);
                    return;
                } else {
                    count = cursor.getCount();
                    cursor.close();

                    if (count == 1) {
                        // The running request is cancelled by setting the per-request flag with
                        // its ID and cutting the main helper's connection. The step loop then sees
                        // the flag through checkDownloadBlocked or handleErrorResult, which later
                        // broadcasts status 3. Only one such cancel can be pending; a call made
                        // while the flag is set is skipped.
                        if (statusMonitor.isNeedLogin() != true) {
                            // Cancel processing of the current download.
                            statusMonitor.setNeedLogin(true);
                            statusMonitor.setState(downloadRequestId);
                            downloadHelper.cancel();
                        } else {
                            // Cancel has already been performed, do nothing.
                            ErrorReportLogger.logWarn(TAG, "cancel is skipped.");
                        }
                    } else {
                        // If nothing to be canceled, report a fault.
                        ErrorReportLogger.logVerbose(TAG, "Cancel_Err_001");

                        mService.broadcastStatusChanged(downloadRequestId, 7);
                        return;
                    }
                }
            }
        }
    }

    @Override
    public void cancelAll(int cookie) throws RemoteException {
        ErrorReportLogger.logVerbose(TAG, "cancelAll: cookie=" + cookie);
        cancelAllDownloads();
    }

    @Override
    public void cancelSampleDownload(int cookie) {
        ErrorReportLogger.logVerbose(TAG, "cancelSampleDownload");

        // retryPending is set here and cleared by downloadSampleContent before it posts a new
        // sample job. Only the sample helper's connection is cut; the main downloads continue.
        statusMonitor.setRetryPending(true);

        // cancel network
        sampleDownloadHelper.cancel();
    }

    @Override
    public void delete(int cookie, int downloadId) {

        ErrorReportLogger.logVerbose(TAG, "delete: id = " + downloadId);
        int updateCount = -1;
        String whereClause;
        ContentValues values;
        Uri uri;

        if (downloadId == -1) {
            ErrorReportLogger.logVerbose(TAG, "Del_Err_003");

            mService.broadcastStatusChanged(downloadId, 7);
            return;
        } else {

            uri = Uri.withAppendedPath(ScProviderContract.CONTENT_URI, "downloads");

            // ID 0 is handled as the software row. It is kept but marked status 8 with ALT and
            // ACTION nulled, instead of being deleted.
            if (downloadId == 0) {
                // SOFTWARE
                // Mark the SOFTWARE row as deleted.

                values = new ContentValues();
                DbValueUtils.putIntValue(values, DownloadsTable.STATUS, 8);
                values.putNull(DownloadsTable.ALT);
                values.putNull(DownloadsTable.ACTION);


                whereClause = DownloadsTable.ID
                        + "=" + "'" + downloadId + "'";
                try{
                    updateCount = contentResolver.update(
                            uri, values, whereClause, null);
                } catch (Exception e) {
                    ErrorReportLogger.logError(TAG, "Exception = " + e.getMessage());
                    mService.broadcastStatusChanged(downloadId, 7);
                    return;
                }

                if (updateCount == 1) {
                    mService.broadcastStatusChanged(downloadId, 6);
                } else {
                    ErrorReportLogger.logWarn(TAG, "Fail: ID_SOFTWARE delete.");
                    mService.broadcastStatusChanged(downloadId, 7);
                }
            } else {
                // Book
                // Delete book's row.

                // Delete temp files in files.
                ContentDownloader.deleteTemporaryFiles(context.getContentResolver(), downloadId, 7, true, true, true);

                // Only rows of actions 1, 4 and 3 in statuses 1 to 5 are deleted. A row in status
                // 0 does not match, and the call reports 7.
                whereClause = "(" + DownloadsTable.ACTION
                        + "='1' OR "
                        + DownloadsTable.ACTION + "='4"
                        + "' OR " + DownloadsTable.ACTION + "='"
                        + "3')"
                        + " AND (" + DownloadsTable.STATUS + "='4" 
                        + "' OR " + DownloadsTable.STATUS + "='5" 
                        + "' OR " + DownloadsTable.STATUS + "='"
                        + "1' OR " + DownloadsTable.STATUS + "='"
                        + "2' OR " + 
                        DownloadsTable.STATUS + "='3" 
                        + "')" + " AND " + DownloadsTable.ID + "='" + downloadId + "'";

                try{
                    updateCount = contentResolver.delete(
                            uri, whereClause, null);
                } catch (Exception e) {
                    ErrorReportLogger.logError(TAG, "Exception = " + e.getMessage());
                    updateCount = -1;
                }

                // In both branches, 6 signals that the row was removed or marked and 7 signals a
                // failure.
                if (updateCount == 1) {
                    mService.broadcastStatusChanged(downloadId, 6);
                } else {
                    // Delete error.
                    ErrorReportLogger.logVerbose(TAG, "Del_Err_001");
                    mService.broadcastStatusChanged(downloadId, 7);
                }
            }
        }
    }

    @Override
    public void deleteAll(int cookie) {
        ErrorReportLogger.logVerbose(TAG, "deleteAll");
        int updateCount;
        String whereClause;
        ContentValues values;
        Uri uri;

        uri = Uri.withAppendedPath(ScProviderContract.CONTENT_URI, "downloads");

        // Delete book's row.
        whereClause = "(" + DownloadsTable.ACTION
                + "='1'" 
                + " OR " + DownloadsTable.ACTION + "='"
                + "4'" 
                + " OR " + DownloadsTable.ACTION + "='" 
                + "3')"
                + " AND (" + DownloadsTable.STATUS + "='" + 
                "5')";

        // Rows of actions 1, 4 and 3 in status 5 are removed; unfinished rows stay.
        try{
            updateCount = contentResolver.delete(
                    uri, whereClause, null);
        } catch (Exception e) {
            ErrorReportLogger.logError(TAG, "Exception = " + e.getMessage());
            mService.broadcastAllStatusChanged(7);
            return;
        }

        // Mark the finished SOFTWARE row as deleted.
        whereClause = DownloadsTable.STATUS + "='5" 
                + "'" + " AND " + DownloadsTable.ID + "='0'";
        // A software row in status 5 (ID 0) is kept but marked status 8, as delete does for ID 0.
        values = new ContentValues();
        DbValueUtils.putIntValue(values, DownloadsTable.STATUS, 8);
        values.putNull(DownloadsTable.ALT);
        values.putNull(DownloadsTable.ACTION);
        try{
            contentResolver.update(
                uri, values, whereClause, null);
        } catch (Exception e) {
            ErrorReportLogger.logError(TAG, "Exception = " + e.getMessage());
            mService.broadcastAllStatusChanged(7);
            return;
        }

        // The final broadcast depends on the first delete alone: 6 when at least one row went, 7
        // otherwise, whatever the software update did.
        if (updateCount > 0) {
            mService.broadcastAllStatusChanged(6);
        } else {
            ErrorReportLogger.logVerbose(TAG, "DelAll_Err_001");
            mService.broadcastAllStatusChanged(7);
        }
    }

    @Override
    public void downloadSampleContent(int bookshelfId, String sampleContentUrl, String networkType) {
        ErrorReportLogger.logVerbose(TAG, "downloadSampleContent");
        int network;

        // The URL and network type are checked before anything is queued. Both failures are
        // broadcast as 250/50011 for the bookshelf ID.
        if (false == DbValueUtils.isValidUrl(sampleContentUrl)) {
            // Check URL format.
            ErrorReportLogger.logDebug(TAG, "false == SCUtil.isValidUrl(url)");
            broadcastSampleResult(new SyncState(250, 50011), bookshelfId);
            return;
        }

        if ("any".equals(networkType)) {
            network = 0;
        } else if ("lan".equals(networkType)) {
            network = 1;
        } else {
            // If the network is not one of the two defined networks then this is a bad request
            //  error.
            broadcastSampleResult(new SyncState(250, 50011), bookshelfId);
            return;
        }

        // While isDeliveryPending reports true, a new sample request is dropped without any
        // broadcast.
        if (statusMonitor.isDeliveryPending()) {
            // If the sampleDL is already processing, do nothing.
            ErrorReportLogger.logVerbose(TAG, "sampleDL is processing...");
        } else {
            // retryPending, which cancelSampleDownload sets, is cleared before the new job is
            // posted.
            statusMonitor.setRetryPending(false);
            
            DownloadSampleRunnable sampleRunnable = new DownloadSampleRunnable(
                    this, bookshelfId, sampleContentUrl, network);
            sampleDownloadHandler.post(sampleRunnable);
        }
    }

    @Override
    public int getCookie() {
        // Each call asks the status monitor for a new ID. In this class the cookie keys callback
        // registration and appears in a log line.
        return statusMonitor.generateUniqueId();
    }

    @Override
    public int getProgress(int cookie, int id) {

        ErrorReportLogger.logVerbose(TAG, "getProgress: id = " + id);
        Uri uri;
        Cursor cur;
        String status;
        String[] projection;
        String whereClause;
        int count;
        int result = 0;

        uri = Uri.withAppendedPath(ScProviderContract.CONTENT_URI, "downloads");

        projection = new String[] { DownloadsTable.STATUS };
        whereClause = DownloadsTable.ID + "=" + "'" + id + "'";
        
        try {
            cur = contentResolver.query(uri, projection, whereClause, null, null);
        } catch (Exception e) {
            ErrorReportLogger.logWarn(TAG, "Exception = " + e.getMessage());
            return 0;
        }

        if (cur == null) {
            ErrorReportLogger.logVerbose(TAG, "cur == null");

            result = 0;

        } else {

            count = cur.getCount();
            if (count == 1) {
                if (cur.moveToFirst()) {
                    // The status is read as text and parsed; null or non-numeric text gives 0.
                    status = cur.getString(cur.getColumnIndex(DownloadsTable.STATUS));
                    cur.close();

                    if (status == null) {
                        ErrorReportLogger.logWarn(TAG, "status == null");
                        return 0;
                    }

                    int statusNum;
                    try {
                        statusNum = Integer.parseInt(status);
                    } catch (NumberFormatException e) {
                        ErrorReportLogger.logWarn(TAG, "NumberFormatException: statusStr = "
                                + status);
                        return 0;
                    }

                    // Status 0 reports the live currentProgress, a single value shared by
                    // whichever request is running. Status 5 reports 100, and any other status
                    // reports 0; for example, a waiting row in status 4 reads 0.
                    if (statusNum == 0) {
                        result = getCurrentProgress();
                    } else {
                        if (statusNum == 5) {
                            result = 100;
                        } else {
                            result = 0;
                        }
                    }
                } else {
                    ErrorReportLogger.logWarn(TAG, "false == cur.moveToFirst()");
                    cur.close();
                    result = 0;
                }
            } else {
                ErrorReportLogger.logWarn(TAG, "count != 1");
                cur.close();
                result = 0;
            }
        }

        return result;
    }

    @Override
    public void registerCallback(int cookie, DownloadCallback callback) {
        ErrorReportLogger.logVerbose(TAG, "registerCallback");
        callbackRegistry.registerCallback(cookie, callback);
    }

    @Override
    public void restart(int cookie, int downloadRequestId) {
        ErrorReportLogger.logVerbose(TAG, "restart: id = " + downloadRequestId);
        int networkState;
        String whereClause;
        ContentValues cv;
        Uri uri;
        int result;

        // ID 0 skips the SD card check, as actions 2 and 4 do in checkDownloadBlocked. Other IDs
        // need the card, the network and no cancel-all.
        if (downloadRequestId == 0) {
            networkState = checkDownloadConditions(false, true, true);
        } else {
            networkState = checkAllConditions();
        }

        if (networkState != 0) {
            ErrorReportLogger.logVerbose(TAG, "reason != 0 : " + networkState);
            // A blocking condition is recorded on this row through pauseWithReason, and nothing is
            // started.
            pauseWithReason(networkState, downloadRequestId);
        } else if (downloadRequestId == -1) {
            ErrorReportLogger.logVerbose(TAG, "Start_Err_003");
            mService.broadcastStatusChanged(downloadRequestId, 7);
            return;
        } else {
            uri = Uri.withAppendedPath(ScProviderContract.CONTENT_URI, "downloads");
            
            cv = new ContentValues();
            DbValueUtils.putIntValue(cv, DownloadsTable.STATUS, 4);

            whereClause = "(" + DownloadsTable.ACTION + "='1"
                    + "' OR " + DownloadsTable.ACTION + "='" 
                    + "2"
                    + "' OR " + DownloadsTable.ACTION + "='3" 
                    + "')" + " AND (" + DownloadsTable.STATUS + "='2" 
                    + "' OR " 
                    + DownloadsTable.STATUS + "='3" 
                    + "')" + " AND " + DownloadsTable.ID + "='" + downloadRequestId + "'";
            
            // Rows of actions 1, 2 and 3 in status 2 or 3 go back to status 4 and the queue is
            // started. startDownloadIfIdle receives the request ID as disableDownloadType.
            try{
                result = contentResolver.update(uri, cv, whereClause, null);
            } catch (Exception e) {
                ErrorReportLogger.logError(TAG, "Exception = " + e.getMessage());
                mService.broadcastStatusChanged(downloadRequestId, 7);
                return;
            }

            if (result == 1) {
                mService.broadcastStatusChanged(downloadRequestId, 4);
                startDownloadIfIdle(cookie, downloadRequestId);
            } else {
                cv = new ContentValues();
                DbValueUtils.putIntValue(cv, DownloadsTable.STATUS, 0);

                // Action 4 rows are not queued. They are set to status 0 and handed straight to
                // the delivery service.
                whereClause = DownloadsTable.ACTION + "='4" +
                              "' AND (" + DownloadsTable.STATUS + "='" + 
                              "2' OR " 
                              + DownloadsTable.STATUS + "='"
                              + "3') AND " 
                              + DownloadsTable.ID + "='" + downloadRequestId + "'";
                try {
                    result = contentResolver.update(uri, cv, whereClause, null);
                } catch (Exception e) {
                    ErrorReportLogger.logError(TAG, "Exception = " + e.getMessage());
                    mService.broadcastStatusChanged(downloadRequestId, 7);
                    return;
                }

                if (result == 1) {
                  if (mService.getDeliveryService() == null) {
                    ErrorReportLogger.logWarn(TAG,
                                   "mService.getDeliveryService() == null");

                        mService.broadcastStatusChanged(downloadRequestId, 7);
                  } else {
                      try {
                          mService.getDeliveryService().startDelivery(4, null);
                          // Status 0 is broadcast only after startDelivery returned without a
                          // RemoteException.
                          mService.broadcastStatusChanged(downloadRequestId, 0);
                      } catch (RemoteException e) {
                          ErrorReportLogger.logWarn(TAG, "RemoteException: " + e.getMessage());

                    mService.broadcastStatusChanged(downloadRequestId, 7);
                      }
                  }
                } else {
                    ErrorReportLogger.logVerbose(TAG, "Start_Err_001");
                    
                    mService.broadcastStatusChanged(downloadRequestId, 7);
                    return;
                }
            }
        }
    }

    @Override
    public void restartAll(int cookie) throws RemoteException {
        ErrorReportLogger.logVerbose(TAG, "restartAll");
        String whereClause;
        ContentValues cv;
        Uri uri;

        int networkState = checkAllConditions();

        // A blocking condition pauses every waiting row through broadcastAllPaused instead of
        // restarting anything.
        if (networkState != 0) {
            ErrorReportLogger.logVerbose(TAG, "reason != 0 : " + networkState);
            broadcastAllPaused(networkState);
        } else {
            uri = Uri.withAppendedPath(ScProviderContract.CONTENT_URI, "downloads");

            cv = new ContentValues();
            DbValueUtils.putIntValue(cv, DownloadsTable.STATUS, 4);

            whereClause = "(" + DownloadsTable.ACTION + "='1"
                    + "' OR " + DownloadsTable.ACTION + "='"
                    + "4' OR "
                    + DownloadsTable.ACTION + "='3')" + " AND ("
                    + DownloadsTable.STATUS + "='2' OR "
                    + DownloadsTable.STATUS + "='3')";

            // Rows of actions 1, 4 and 3 in status 2 or 3 return to status 4. Software rows
            // (action 2) are not included, unlike in restart.
            try{
                contentResolver.update(uri, cv, whereClause, null);
                
            } catch (Exception e) {
                ErrorReportLogger.logError(TAG, "Exception = " + e.getMessage());

                mService.broadcastAllStatusChanged(7);
                return;
            }

            // Status 4 is broadcast to all whatever the update count, and the queue is started
            // through startDownload, which passes -1.
            mService.broadcastAllStatusChanged(4);
            startDownload(cookie);
        }
    }

    @Override
    public boolean startDownload(int cookie) throws RemoteException {
        return startDownloadIfIdle(cookie, -1);
    }

    @Override
    public void unregisterCallback(DownloadCallback callback) {
        callbackRegistry.unregisterCallback(callback);
    }

}
