package jp.co.welrirel.gpapps.external.provider;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;

import java.io.File;
import java.util.ArrayList;

import jp.co.welrirel.bsfw.cmc.manager.BvaSession;
import jp.co.welrirel.gpapps.external.shared.ProviderException;
import jp.co.welrirel.gpapps.external.shared.ProviderUtil;

/**
 * Builds the file cursors of LEAProvider: the status row {0, ""} followed by the data rows.
 */
final class FileCursors {

    private FileCursors() {
    }

    private static MatrixCursor newCursor(final String[] projection) {
        MatrixCursor cursor = new MatrixCursor(projection);
        cursor.addRow(new Object[] {ProviderUtil.ERROR_CODE_NONE, ProviderUtil.EMPTY_STRING});
        return cursor;
    }

    /**
     * The content file itself: one row {file name, file size}.
     */
    static Cursor getFileList(final String[] projection, final String contentPath) {
        File file = new File(contentPath);
        MatrixCursor cursor = newCursor(projection);
        cursor.addRow(new Object[] {file.getName(), file.length()});
        return cursor;
    }

    /**
     * The entries under each of the given names in the opened content: rows {entry, size}.
     */
    static Cursor getFileListByNames(final String[] projection, final String[] names,
            final BvaSession session, final Context context) throws ProviderException {
        MatrixCursor cursor = newCursor(projection);
        for (String name : names) {
            ArrayList entries = session.listEntries(name);
            if (entries == null) {
                ErrorCursors.reportFileError(context, session);
            }
            for (Object entry : entries) {
                cursor.addRow(new Object[] {entry, (long) session.getLength((String) entry)});
            }
        }
        return cursor;
    }

    /**
     * The size of one file of the opened content: row {size, ""}.
     */
    static Cursor getFileSize(final String[] projection, final String path,
            final String fileName, final BvaSession session, final Context context)
            throws ProviderException {
        int size = session.getLength(fileName);
        if (size < 0) {
            ErrorCursors.reportFileError(context, session);
        }
        MatrixCursor cursor = newCursor(projection);
        cursor.addRow(new Object[] {(long) size, ProviderUtil.EMPTY_STRING});
        return cursor;
    }

    /**
     * size bytes from offset start of one file of the opened content: row {data size, data}.
     */
    static Cursor getFileParts(final String[] projection, final long start, final long size,
            final String fileName, final byte[] buffer, final BvaSession session,
            final Context context) throws ProviderException {
        int read = -1;
        if (size > 0 && size <= buffer.length) {
            read = session.read(fileName, (int) start, (int) size, buffer);
        }
        if (read < 0) {
            ErrorCursors.reportFileError(context, session);
        }
        byte[] data = new byte[read];
        System.arraycopy(buffer, 0, data, 0, read);
        MatrixCursor cursor = newCursor(projection);
        cursor.addRow(new Object[] {(long) read, data});
        return cursor;
    }
}
