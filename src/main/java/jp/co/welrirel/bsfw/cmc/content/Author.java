/*
 * Wraps one cursor row whose single projected column is read as the author name.
 */
package jp.co.welrirel.bsfw.cmc.content;

import static jp.co.welrirel.bsfw.cmc.provider.TitleIndexTable.COLUMN_TITLE_INDEX;

import android.database.Cursor;

public class Author {
    private static final String[] PROJECTION = { COLUMN_TITLE_INDEX };

    private String authorName = null;

    Author(final Cursor cursor) {
        // Reads column 0 at the cursor's current position, so the caller must have moved the
        // cursor onto a row.
        authorName = cursor.getString(0);
    }

    static String[] getProjection() {
        return PROJECTION;
    }

    public String getAuthorName() {
        return authorName;
    }

}
