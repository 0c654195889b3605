package jp.co.welrirel.gpapps.external.provider;

import android.content.Context;

import jp.co.welrirel.bsfw.cmc.content.ContentEntry;
import jp.co.welrirel.gpapps.external.shared.ProviderException;
import jp.co.welrirel.gpapps.external.shared.ProviderUtil;

/**
 * The viewer's bookmarks, kept in the content bookmark table: the auto bookmark as the KIND 4
 * row of the content, numbered bookmarks as KIND 3 rows whose bookmark colour is the number.
 */
final class BookmarkStore {

    private static final int KIND_AUTO = 4;

    private static final int KIND_NUMBERED = 3;

    private BookmarkStore() {
    }

    static void addAutoBookmark(final Context context, final String position,
            final String path, final String uriId) throws ProviderException {
        ContentEntry entry = new ContentEntry(uriId, KIND_AUTO, 0, 0, 0, 0, 0, 0, position,
                null, path);
        if (!jp.co.welrirel.bsfw.cmc.content.BookmarkStore.updateBookmark(context, entry)) {
            throw ErrorCursors.createError(context, ProviderUtil.ERROR_CODE_71101);
        }
    }

    /**
     * @return the position of the auto bookmark, "" when there is none
     */
    static String getAutoBookmark(final Context context, final String uriId)
            throws ProviderException {
        ContentEntry entry = jp.co.welrirel.bsfw.cmc.content.BookmarkStore.getBookmark(context,
                uriId, 1);
        return (entry != null && entry.getTag() != null) ? entry.getTag()
                : ProviderUtil.EMPTY_STRING;
    }

    static void addBookmark(final Context context, final String position, final int number,
            final String comment, final String path, final String uriId)
            throws ProviderException {
        ContentEntry entry = new ContentEntry(uriId, KIND_NUMBERED, 0, 0, 0, 0, 0, number,
                position, null, comment);
        if (!jp.co.welrirel.bsfw.cmc.content.BookmarkStore.updateBookmark(context, entry)) {
            throw ErrorCursors.createError(context, ProviderUtil.ERROR_CODE_71102);
        }
    }

    /**
     * @return the position of the numbered bookmark, "" when there is none
     */
    static String getBookmark(final Context context, final int number, final String path,
            final String uriId) throws ProviderException {
        ContentEntry[] entries = jp.co.welrirel.bsfw.cmc.content.BookmarkStore
                .queryObjectBookmarks(context, uriId, 1);
        if (entries != null) {
            for (ContentEntry entry : entries) {
                if (entry.getSectionStart() == number && entry.getTag() != null) {
                    return entry.getTag();
                }
            }
        }
        return ProviderUtil.EMPTY_STRING;
    }
}
