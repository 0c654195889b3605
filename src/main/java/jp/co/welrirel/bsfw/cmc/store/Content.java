/*
 * Holds the ID and two dates of one contents row, storing them in fields inherited from
 * ContentInfo2 and exposing them under names that match the table columns. ContentStore builds
 * instances from query rows in COLUMNS order and sends updates through toContentValues.
 */
package jp.co.welrirel.bsfw.cmc.store;

import android.content.ContentValues;

import jp.co.welrirel.bsfw.cmc.content.ContentInfo2;
import jp.co.welrirel.bsfw.cmc.provider.ContentsTable;

public class Content extends ContentInfo2 {
    private static final String TAG = Content.class.getSimpleName();
    static String[] COLUMNS = { "mst_contents." + ContentsTable.CONTENTS_ID,
    							"mst_contents." + ContentsTable.LASTSUB_DATE,
    							"mst_contents." + ContentsTable.UPDATE_DATE };
    							
    public Content(String contentsId, String lastSubDate, String updateDate) {
        this.contentId = contentsId;
        this.displayNo = lastSubDate;
        this.label = updateDate;
    }

    /**
     * Writes only the two date columns, each wrapped in single quotes when non-null. The contents
     * ID is left out of the values; ContentStore matches the row by that ID in the update's
     * selection instead.
     */
    static ContentValues toContentValues(Content item) {
        ContentValues values = new ContentValues();
        values.put(ContentsTable.UPDATE_DATE, item.getLabel()==null ? null : ("'" + item.getLabel() + "'"));
        values.put(ContentsTable.LASTSUB_DATE, item.getDisplayNo()==null ? null : ("'" + item.getDisplayNo() + "'"));
        return values;
    }

    public String getContentsId() {
        return getContentId();
    }

    public String getLastSubDate() {
        return getDisplayNo();
    }

    public String getUpdateDate() {
        return getLabel();
    }
}
