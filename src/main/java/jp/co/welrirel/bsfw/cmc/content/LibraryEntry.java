/*
 * Holds one row read from the information table and exposes it through getters. getData passes the
 * stored file-path value through ProviderHelper.resolveSdcardPath on each call instead of caching
 * the result.
 */
package jp.co.welrirel.bsfw.cmc.content;

import android.database.Cursor;
import jp.co.welrirel.bsfw.cmc.provider.InformationTable;
import jp.co.welrirel.bsfw.cmc.provider.ProviderHelper;

public class LibraryEntry {
    private static String[] COLUMNS = {
            InformationTable.COLUMN_ID,
            InformationTable.COLUMN_TYPE,
            InformationTable.COLUMN_TITLE,
            InformationTable.COLUMN_RELEASE_DATE,
            InformationTable.COLUMN_READ_DATE,
            InformationTable.COLUMN_FILE_PATH
    };

    /**
     * id and path are package-visible so that LibraryPathDescComparator can read them directly.
     */
    String id;
    private int kind;
    private String label;
    String path;
    private String extra;
    private String rawData;

    /**
     * Reads by position, so the query must use getColumns(). Title goes to label, release date to
     * path, read date to extra, and file path to rawData.
     */
    LibraryEntry(Cursor cursor) {
        id = cursor.getString(0);
        kind = cursor.getInt(1);
        label = cursor.getString(2);
        path = cursor.getString(3);
        extra = cursor.getString(4);
        rawData = cursor.getString(5);
    }

    static String[] getColumns() {
        return COLUMNS;
    }

    public String getId() {
        return id;
    }

    public int getKind() {
        return kind;
    }

    public String getLabel() {
        return label;
    }

    public String getPath() {
        return path;
    }

    public String getExtra() {
        return extra;
    }

    public String getData() {
        return ProviderHelper.resolveSdcardPath(rawData);
    }
}
