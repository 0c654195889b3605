/*
 * Serves read-only requests from other apps through query(), where the URI path carries a numeric
 * flag, a session number, a command name and an id that UriIdResolver maps to a content path;
 * delete, insert, update and getType do nothing. A SESSION_START command derives a 16-byte session
 * id through ManagerBridge.processBlocks, writes it to the files directory and keeps its hex form
 * in a static field. Every other command is accepted only when the URI's session number equals
 * that hex string, which is read back from the file when the field is still null. File commands
 * share one BvaSession, reopened only when the requested path changes, and a 512 KB buffer made in
 * onCreate; CLOSE_FILE or finalization resets the session. Results are MatrixCursors whose two
 * columns hold either data or an error code and string.
 */
package jp.co.welrirel.gpapps.external.provider;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.ApplicationInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.io.File;
import java.util.List;

import jp.co.welrirel.bsfw.cmc.manager.BvaSession;
import jp.co.welrirel.bsfw.cmc.manager.ManagerBridge;
import jp.co.welrirel.gpapps.external.shared.ProviderException;
import jp.co.welrirel.gpapps.external.shared.ProviderUtil;
import jp.co.welrirel.xmdf.xmdfng.DeviceCompat;

public final class LEAProvider extends ContentProvider {

    public static final boolean DEBUG = false;

    private static final String TAG = "LEAProvider";

    /**
     * Key stored by setSessionKey and passed to processBlocks on session start; static, so every
     * provider instance in the process uses the same key.
     */
    private static byte[] sessionKey;

    /**
     * Hex form of the current session id; static, so it outlives a provider instance but not the
     * process, which is why query() reloads it from the files directory when it is null.
     */
    private static String sessionId;

    /**
     * Read buffer of 512 KB created in onCreate and handed to FileCursors.getFileParts on every
     * GET_FILE_PARTS call.
     */
    private byte[] buffer = null;

    /**
     * Session for the last opened content path; null until a file command opens one, and again
     * after closeFileManager or a failed open.
     */
    private BvaSession fileManager = null;

    /**
     * Resets any open file session when the provider is collected, for clients that never send
     * CLOSE_FILE.
     */
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        closeFileManager();
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    /**
     * Allocates the shared read buffer once; returning true tells the system the provider loaded.
     */
    @Override
    public boolean onCreate() {
        allocateBuffer(512 * 1024);
        return true;
    }

    /**
     * Reads the path as flag/session/command/id/arguments, e.g. 0/<32
     * hex>/GET_FILE_SIZE/<id>/dir/a.txt gives flag 0 and file name dir/a.txt. A projection with
     * fewer than two columns yields null, and the path needs at least four segments because
     * segments 0 to 3 are read directly.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        if (projection == null || projection.length < 2) {
            return null;
        }

        List<String> params = uri.getPathSegments();

        int iFlag = 0;
        try {
            // A non-numeric flag returns the generic error cursor before the command is looked at.
            iFlag = Integer.parseInt(params.get(0));
        } catch (NumberFormatException e) {
            return ErrorCursors.errorCursor(getContext(), projection);
        }

        String command = params.get(2);
        String sessionNumber = params.get(1);
        String uriId = params.get(3);
        String path = null;
        try {
            // The id is resolved before dispatch, so even SESSION_START gets an error cursor when
            // the id does not resolve.
            path = UriIdResolver.resolve(getContext(), uriId);
        } catch (ProviderException e) {
            return ErrorCursors.errorCursor(projection, e);
        }

        Cursor result = null;
        // Session start is the only command allowed without a matching session number.
        if (command.equals(ProviderUtil.CMD_SESSION_START)) {
            result = openSession(projection, iFlag, sessionNumber);

        } else {
            Context context = getContext();
            // Null means no session id is held in this process yet; the app-version checks then
            // run before the id is read back from the file that openSession wrote.
            if (sessionId == null) {
                ContentResolver resolver = null;
                ApplicationInfo appInfo = null;
                if (context != null) {
                    resolver = context.getContentResolver();
                    appInfo = context.getApplicationContext()
                            .getApplicationInfo();
                }

                try {
                    // A nonzero result from the context check is only reported through reportError
                    // and does not stop the request, while a nonzero getAppVersion result throws
                    // code 71109 and returns an error cursor.
                    if (ManagerBridge.getAppVersionWithContext(context,
                            resolver, appInfo) != 0) {
                        ErrorCursors.reportError(context, -127);
                    }
                    if (ManagerBridge.getAppVersion(resolver, appInfo) != 0) {
                        throw ErrorCursors.createError(context,
                                ProviderUtil.ERROR_CODE_71109);
                    }
                } catch (ProviderException e) {
                    return ErrorCursors.errorCursor(projection, e);
                }

                // Restore the session id stored in the files directory by a session start.
                sessionId = ProviderUtil.bytesToHex(ManagerBridge.readFile(
                        context.getFilesDir().getAbsolutePath(),
                        new ContextWrapper(context)));
            }

            // The session number must be the 32-digit hex form of the stored session id.
            if (sessionNumber != null
                    && sessionNumber.length() == 32
                    && sessionNumber.equals(sessionId)) {
                // Commands not matched here leave result null, so a name such as LOAD_FONT, which
                // has no branch, returns a null cursor.
                if (command.equals(ProviderUtil.CMD_GET_FILE_LIST)) {
                    result = getFileList(uri, projection, params, path, iFlag);

                } else if (command.equals(ProviderUtil.CMD_GET_FILE_PARTS)) {
                    result = getFileParts(uri, projection, params, path);

                } else if (command.equals(ProviderUtil.CMD_GET_FILE_SIZE)) {
                    result = getFileSize(uri, projection, params, path);

                } else if (command.equals(ProviderUtil.CMD_CLOSE_FILE)) {
                    result = closeFile(uri, projection, params, path);

                } else if (command.equals(ProviderUtil.CMD_ADD_AUTO_BOOKMARK)) {
                    result = addAutoBookmark(uri, projection, params, path,
                            uriId);

                } else if (command.equals(ProviderUtil.CMD_GET_AUTO_BOOKMARK)) {
                    result = getAutoBookmark(uri, projection, params, path,
                            uriId);

                } else if (command.equals(ProviderUtil.CMD_ADD_BOOKMARK)) {
                    result = addBookmark(uri, projection, params, path, uriId);

                } else if (command.equals(ProviderUtil.CMD_GET_BOOKMARK)) {
                    result = getBookmark(uri, projection, params, path, uriId);

                } else if (command.equals(ProviderUtil.CMD_GET_DESK_PACKAGE)) {
                    result = getDeskPackage(uri, projection, params);
                } else if (command.equals(ProviderUtil.CMD_RESUME)) {
                    result = resume(uri, projection, params);
                }

            } else {
                // A missing, wrong-length or different session number gets an error cursor with
                // codes 71108 and 92010.
                result = ErrorCursors.errorCursor(projection,
                        ErrorCursors.createError(context,
                                ProviderUtil.ERROR_CODE_71108,
                                ProviderUtil.ERROR_CODE_92010));
            }
        }

        return result;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
            String[] selectionArgs) {
        return 0;
    }

    /**
     * Returns null unless the projection has exactly the two file-list columns. When the flag has
     * its top bit set, the listing comes from the content path alone; otherwise segment 4 is a
     * colon-separated list of names looked up inside the file opened through openFileManager.
     * Synchronized, like the other file commands, so concurrent calls do not replace or read the
     * shared session at the same time.
     */
    private synchronized Cursor getFileList(Uri uri, String[] projection, List params,
            String contentPath, int iReceived) {
        Cursor result = null;

        if (projection == null
                || projection.length != ProviderUtil.ERROR_LABELS_FILE_LIST.length) {
            return null;
        }

        if ((iReceived & ProviderUtil.MIN_INT_FLAG) == ProviderUtil.MIN_INT_FLAG) {
            result = FileCursors.getFileList(projection, contentPath);

        } else {

            String binderIds = (String) params
                    .get(ProviderUtil.SLOT_FOUR);
            // Splitting an empty string gives one empty element, so the zero-length guard below
            // fires only for input made solely of separators, e.g. ":", and then looks up a single
            // empty name.
            String[] abIds = binderIds.split(ProviderUtil.FIELD_SEPARATOR);
            if (abIds.length == 0) {
                abIds = new String[1];
                abIds[0] = "";
            }

            File extractTarget = new File(contentPath);

            try {
                openFileManager(extractTarget);

            } catch (ProviderException e) {
                // The failed session is discarded so the next call builds a new one instead of
                // reusing it.
                fileManager = null;
                return ErrorCursors.errorCursor(projection, e);
            }

            try {
                result = FileCursors.getFileListByNames(projection, abIds,
                        fileManager, getContext());

            } catch (ProviderException e) {
                result = ErrorCursors.errorCursor(projection, e);
            }
        }

        return result;
    }

    /**
     * Rejoins segments 4 to the last into a slash-separated file name, opens or reuses the session
     * for the content path and asks FileCursors for that entry's size.
     */
    private synchronized Cursor getFileSize(Uri uri, String[] projection, List params,
            String path) {
        Cursor result = null;

        if (projection == null
                || projection.length != ProviderUtil.ERROR_LABELS_FILE_SIZE.length) {
            return null;
        }

        // Requires at least five segments; with exactly five, the name is segment 4 alone.
        String fileName = joinSegments(params, 4, (params.size() - 1));

        File extractTarget = new File(path);

        try {
            openFileManager(extractTarget);
            result = FileCursors
                    .getFileSize(projection, path, fileName, fileManager,
                            getContext());

        } catch (ProviderException e) {
            fileManager = null;
            result = ErrorCursors.errorCursor(projection, e);
        }

        return result;
    }

    /**
     * Segments 4 and 5 are parsed as longs for the start and size arguments and segments 6 onward
     * form the file name, e.g. 100, 4096, img, p1.jpg give start 100, size 4096 and name
     * img/p1.jpg; the data is read through the shared buffer.
     */
    private synchronized Cursor getFileParts(Uri uri, String[] projection, List params,
            String path) {
        Cursor result = null;

        if (projection == null
                || projection.length != ProviderUtil.ERROR_LABELS_FILE_PARTS.length) {
            return null;
        }

        long iIndexTemp = 0;
        long iSizeTemp = 0;

        try {
            iIndexTemp = Long.parseLong((String) params
                    .get(ProviderUtil.PARAM_INDEX_START));
            iSizeTemp = Long.parseLong((String) params
                    .get(ProviderUtil.PARAM_INDEX_SIZE));

        } catch (NumberFormatException e) {
            return ErrorCursors.errorCursor(getContext(), projection);
        }

        String fileName = joinSegments(params, ProviderUtil.PARAM_INDEX_DATA,
                (params.size() - 1));

        File extractTarget = new File(path);

        try {
            openFileManager(extractTarget);

        } catch (ProviderException e) {
            fileManager = null;
            return ErrorCursors.errorCursor(projection, e);
        }

        try {
            result = FileCursors.getFileParts(projection, iIndexTemp,
                    iSizeTemp, fileName, buffer, fileManager, getContext());

        } catch (ProviderException e) {
            result = ErrorCursors.errorCursor(projection, e);
        }

        return result;
    }

    /**
     * Releases the shared session whatever path is given and answers with an empty cursor; the
     * next file command opens a fresh session.
     */
    private synchronized Cursor closeFile(Uri uri, String[] projection, List params,
            String path) {
        Cursor result = null;

        if (projection == null
                || projection.length != ProviderUtil.ERROR_LABELS_CLOSE_FILE.length) {
            return null;
        }

        closeFileManager();

        result = ErrorCursors.emptyCursor(projection);

        return result;
    }

    /**
     * Segment 4 is passed to BookmarkStore as the title together with the resolved path and id;
     * success gives an empty cursor.
     */
    private Cursor addAutoBookmark(Uri uri, String[] projection, List params,
            String path, String uriId) {
        Cursor result = null;

        if (projection == null
                || projection.length != ProviderUtil.ERROR_LABELS_AUTO_BOOKMARK.length) {
            return null;
        }

        String contentTitle = (String) params
                .get(ProviderUtil.PARAM_INDEX_START);
        try {
            BookmarkStore.addAutoBookmark(getContext(), contentTitle, path,
                    uriId);
            result = ErrorCursors.emptyCursor(projection);

        } catch (ProviderException e) {
            result = ErrorCursors.errorCursor(projection, e);
        }

        return result;
    }

    /**
     * On success builds two rows: a placeholder of 0 and an empty string, then the stored value
     * with an empty string.
     */
    private Cursor getAutoBookmark(Uri uri, String[] projection, List params,
            String path, String uriId) {
        Cursor result = null;

        if (projection == null
                || projection.length != ProviderUtil.ERROR_LABELS_GET_AUTO_BOOKMARK.length) {
            return null;
        }

        String contentId = "";
        try {
            contentId = BookmarkStore.getAutoBookmark(getContext(), uriId);

        } catch (ProviderException e) {
            return ErrorCursors.errorCursor(projection, e);
        }

        MatrixCursor resultCursor = new MatrixCursor(projection);
        Object[] data = {0, ""};
        // MatrixCursor.addRow copies the values, so the same array can be refilled for the second
        // row.
        resultCursor.addRow(data);
        data[0] = contentId;
        data[1] = "";
        resultCursor.addRow(data);
        result = resultCursor;

        return result;
    }

    /**
     * Segment 4 is the bookmark number, 5 the comment and 6 the content id; a non-numeric number
     * returns the generic error cursor before anything is stored.
     */
    private Cursor addBookmark(Uri uri, String[] projection, List params,
            String path, String uriId) {
        Cursor result = null;

        if (projection == null
                || projection.length != ProviderUtil.ERROR_LABELS_ADD_BOOKMARK.length) {
            return null;
        }

        int iBookmarkNo = -1;
        String comment = "";
        String contentId = "";

        try {
            iBookmarkNo = Integer.parseInt((String) params
                    .get(ProviderUtil.PARAM_INDEX_START));

        } catch (NumberFormatException e) {
            return ErrorCursors.errorCursor(getContext(), projection);
        }

        comment = (String) params.get(ProviderUtil.PARAM_INDEX_SIZE);

        contentId = (String) params.get(ProviderUtil.PARAM_INDEX_DATA);

        try {
            BookmarkStore.addBookmark(getContext(), contentId, iBookmarkNo,
                    comment, path, uriId);
            result = ErrorCursors.emptyCursor(projection);

        } catch (ProviderException e) {
            result = ErrorCursors.errorCursor(projection, e);
        }

        return result;
    }

    /**
     * Same two-row layout as getAutoBookmark, but the lookup uses the number from segment 4
     * together with the path and id.
     */
    private Cursor getBookmark(Uri uri, String[] projection, List params,
            String path, String uriId) {
        Cursor result = null;

        if (projection == null
                || projection.length != ProviderUtil.ERROR_LABELS_GET_BOOKMARK.length) {
            return null;
        }

        int iBookmarkNo = -1;
        try {
            iBookmarkNo = Integer.parseInt((String) params
                    .get(ProviderUtil.PARAM_INDEX_START));

        } catch (NumberFormatException e) {
            return ErrorCursors.errorCursor(getContext(), projection);
        }

        String contentId = "";
        try {
            contentId = BookmarkStore.getBookmark(getContext(), iBookmarkNo,
                    path, uriId);

        } catch (ProviderException e) {
            return ErrorCursors.errorCursor(projection, e);
        }

        MatrixCursor resultCursor = new MatrixCursor(projection);
        Object[] data = {0, ""};
        resultCursor.addRow(data);
        data[0] = contentId;
        data[1] = "";
        resultCursor.addRow(data);
        result = resultCursor;

        return result;
    }

    /**
     * Appends params from offset to endIndex inclusive, each followed by a slash, then drops the
     * last slash; e.g. "a" and "b" at 4 and 5 give "a/b". endIndex must be at least offset, since
     * an empty buffer makes deleteCharAt(-1) throw.
     */
    private String joinSegments(final List<String> params, final int offset,
            final int endIndex) {
        StringBuffer fileName = new StringBuffer();

        for (int i = offset; i <= endIndex; ++i) {
            fileName.append(params.get(i));
            fileName.append("/");
        }
        fileName.deleteCharAt(fileName.length() - 1);

        return fileName.toString();
    }

    /**
     * Reruns only the getAppVersion check: a nonzero result gives error 71109, zero gives an empty
     * cursor.
     */
    private Cursor resume(final Uri uri, final String[] projection,
            final List<String> params) {
        Cursor result = null;

        if (projection == null
                || projection.length != ProviderUtil.ERROR_LABELS_RESUME.length) {
            return result;
        }

        ContentResolver resolver = null;
        ApplicationInfo appInfo = null;

        Context context = getContext();

        if (context != null) {
            resolver = context.getContentResolver();
            appInfo = context.getApplicationContext().getApplicationInfo();
        }

        if (ManagerBridge.getAppVersion(resolver, appInfo) != 0) {
            return ErrorCursors.errorCursor(projection,
                    ErrorCursors.createError(context,
                            ProviderUtil.ERROR_CODE_71109));
        }

        result = ErrorCursors.emptyCursor(projection);

        return result;
    }

    /**
     * Returns the placeholder row and then this app's package name paired with the fixed desk
     * class name.
     */
    private Cursor getDeskPackage(final Uri uri, final String[] projection,
            final List params) {
        MatrixCursor result = null;

        if (projection == null
                || projection.length != ProviderUtil.ERROR_LABELS_DESK_PACKAGE.length) {
            return result;
        }

        String packageName = getContext().getPackageName();

        result = new MatrixCursor(projection);
        Object[] data = {0, ""};
        result.addRow(data);

        String className = ProviderUtil.DESK_APP_CLASS_NAME;

        data[0] = packageName;
        data[1] = className;
        result.addRow(data);

        return result;
    }

    /**
     * Resets the session before dropping the reference; does nothing when no session is open.
     */
    private void closeFileManager() {
        if (fileManager != null) {
            fileManager.reset();
            fileManager = null;
        }
    }

    private void allocateBuffer(final int bufferSize) {
        buffer = new byte[bufferSize];
    }

    /**
     * Calls both app-version checks first, then keeps the current session or replaces it with a
     * new one opened for the given absolute path and the device's model group index. A negative
     * open result is passed to reportFileError.
     */
    private void openFileManager(final File contentPath)
            throws ProviderException {
        ContentResolver resolver = null;
        ApplicationInfo appInfo = null;
        Context context = getContext();

        if (context != null) {
            resolver = context.getContentResolver();
            appInfo = context.getApplicationContext().getApplicationInfo();
        }

        ManagerBridge.getAppVersionWithContext(context, resolver, appInfo);

        {
            ManagerBridge.getAppVersion(resolver, appInfo);
        }

        // The session is kept only when it exists and its path equals the requested absolute path,
        // so alternating requests between two files reopen the session each time.
        if (fileManager == null || (!contentPath.getAbsolutePath().equals(fileManager.getPath()))) {
            closeFileManager();

            fileManager = new BvaSession(
                    context.getContentResolver());

            if (fileManager.open(contentPath.getAbsolutePath(), DeviceCompat
                    .getModelGroupIndex(getContext()),
                    new ContextWrapper(context)) < 0) {
                ErrorCursors.reportFileError(context, fileManager);
            }
        }
    }

    /**
     * Copies exactly BUFFER_SIZE_HEX_KEY (16) bytes into a fresh static array, so a shorter input
     * makes arraycopy throw and extra bytes are ignored; later changes to the caller's array leave
     * the stored key unchanged.
     */
    public static void setSessionKey(final byte[] sessionKey) {
        LEAProvider.sessionKey = new byte[ProviderUtil.BUFFER_SIZE_HEX_KEY];
        System.arraycopy(sessionKey, 0, LEAProvider.sessionKey, 0,
                LEAProvider.sessionKey.length);
    }

    /**
     * Decodes the hex session label, clears the flag's top bit and passes both with the static key
     * to processBlocks, which fills a 16-byte session id. Only a 16-byte result succeeds: the id
     * is then written to the files directory and cached as hex, and the cursor returns the result
     * bytes with 0. Any other result, or a failed write, gives error 71108/92010.
     */
    private Cursor openSession(final String[] projection,
            final int firstParams, final String sessionLabel) {
        Cursor result = null;

        if (projection == null
                || projection.length != ProviderUtil.ERROR_LABELS_SESSION.length) {
            return null;
        }

        try {
            Context context = getContext();
            ContentResolver resolver = null;
            ApplicationInfo appInfo = null;

            if (context != null) {
                resolver = context.getContentResolver();
                appInfo = context.getApplicationContext().getApplicationInfo();
            }

            try {
                if (ManagerBridge.getAppVersionWithContext(context, resolver,
                        appInfo) != 0) {
                    ErrorCursors.reportError(context, -127);
                }

                if (ManagerBridge.getAppVersion(resolver, appInfo) != 0) {
                    throw ErrorCursors.createError(context,
                            ProviderUtil.ERROR_CODE_71109);
                }

            } catch (ProviderException e) {
                return ErrorCursors.errorCursor(projection, e);
            }

            ContextWrapper wrapper = new ContextWrapper(context);
            // An odd-length label gives null here, and a non-hex pair throws
            // NumberFormatException, which the outer catch turns into the generic error cursor.
            byte[] sessionKeyData = ProviderUtil.hexToBytes(sessionLabel);

            byte[] sessionIdData = new byte[16];
            // MIN_INT_FLAG ^ 0xffffffff is 0x7fffffff, so only the top bit is cleared; e.g. flag
            // 0x80000005 becomes 5.
            byte[] ret = ManagerBridge.processBlocks(
                    firstParams & (ProviderUtil.MIN_INT_FLAG ^ 0xffffffff),
                    LEAProvider.sessionKey, sessionKeyData, sessionIdData,
                    wrapper);

            if (ret != null && ret.length == ProviderUtil.BUFFER_SIZE_HEX_KEY) {
                if (ManagerBridge.writeFile(getContext().getFilesDir()
                        .getAbsolutePath(), sessionIdData, wrapper) != 0) {
                    result = ErrorCursors.errorCursor(projection,
                            ErrorCursors.createError(context,
                                    ProviderUtil.ERROR_CODE_71108,
                                    ProviderUtil.ERROR_CODE_92010));

                } else {
                    // The id is cached only after the file write succeeds, so the cached and
                    // stored ids stay the same.
                    sessionId = ProviderUtil.bytesToHex(sessionIdData);

                    MatrixCursor resultCursor = new MatrixCursor(projection);
                    Object[] data = {0, ""};
                    resultCursor.addRow(data);
                    data[0] = ret;
                    data[1] = 0L;
                    resultCursor.addRow(data);
                    result = resultCursor;

                }

            } else {
                result = ErrorCursors.errorCursor(projection,
                        ErrorCursors.createError(context,
                                ProviderUtil.ERROR_CODE_71108,
                                ProviderUtil.ERROR_CODE_92010));
            }

        } catch (NumberFormatException e) {
            return ErrorCursors.errorCursor(getContext(), projection);
        }

        return result;
    }

}
