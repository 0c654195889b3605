package jp.co.welrirel.gpapps.external.provider;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;

import jp.co.welrirel.bsfw.cmc.manager.BvaSession;
import jp.co.welrirel.gpapps.external.shared.ProviderException;
import jp.co.welrirel.gpapps.external.shared.ProviderUtil;

/**
 * Builds the 2-column result cursors of LEAProvider: a status row {error code, error string},
 * where code 0 and "" mean success.
 */
final class ErrorCursors {

    private static final String TAG = "LEAProvider";

    private ErrorCursors() {
    }

    /**
     * Cursor for a request whose parameters cannot be read (code 71100).
     */
    static Cursor errorCursor(final Context context, final String[] projection) {
        return errorCursor(projection, createError(context, ProviderUtil.ERROR_CODE_71100));
    }

    static Cursor errorCursor(final String[] projection, final ProviderException e) {
        MatrixCursor cursor = new MatrixCursor(projection);
        cursor.addRow(new Object[] {e.getErrorCode(), e.getErrorString()});
        return cursor;
    }

    /**
     * Cursor with only the success status row.
     */
    static Cursor emptyCursor(final String[] projection) {
        MatrixCursor cursor = new MatrixCursor(projection);
        cursor.addRow(new Object[] {ProviderUtil.ERROR_CODE_NONE, ProviderUtil.EMPTY_STRING});
        return cursor;
    }

    static ProviderException createError(final Context context, final int errorCode) {
        return new ProviderException(ProviderUtil.EMPTY_STRING, TAG + ":" + errorCode, errorCode);
    }

    /**
     * @param detailCode the detail code, given as the error string
     */
    static ProviderException createError(final Context context, final int errorCode,
            final int detailCode) {
        return new ProviderException(String.valueOf(detailCode),
                TAG + ":" + errorCode + "-" + detailCode, errorCode);
    }

    /**
     * Throws the error for a libBVA result: -127 is the integrity gate (71109), the content
     * open results map to the codes the viewers show for them.
     */
    static void reportError(final Context context, final int result) throws ProviderException {
        switch (result) {
        case -127:
            throw createError(context, ProviderUtil.ERROR_CODE_71109);
        case -22:
            throw createError(context, ProviderUtil.ERROR_CODE_79016, ProviderUtil.ERROR_CODE_92008);
        case -21:
            throw createError(context, ProviderUtil.ERROR_CODE_79012, ProviderUtil.ERROR_CODE_90104);
        case -20:
            throw createError(context, ProviderUtil.ERROR_CODE_71004, ProviderUtil.ERROR_CODE_90103);
        case -19:
            throw createError(context, ProviderUtil.ERROR_CODE_71004, ProviderUtil.ERROR_CODE_90102);
        case -1:
            throw createError(context, ProviderUtil.ERROR_CODE_71004, ProviderUtil.ERROR_CODE_90101);
        default:
            throw createError(context, ProviderUtil.ERROR_CODE_71004, ProviderUtil.ERROR_CODE_90001);
        }
    }

    /**
     * Throws the error of a failed open or read of the session's content.
     */
    static void reportFileError(final Context context, final BvaSession session)
            throws ProviderException {
        reportError(context, session.getMaxSize());
    }
}
