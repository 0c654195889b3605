/*
 * Reads thumbnail rows for the current orientation from the database through ThumbnailQuery,
 * ordered by dsp_order, and turns each stored row into a ThumbnailImage on demand. loadImageInfos
 * copies the cursor into a list of String arrays. A row with page_expression 1 that is directly
 * followed by a row with page_expression 2 is folded into one entry, with the second row's file
 * name, caption and link kept in three extra slots. createImage later parses one entry, works out
 * a caption width from the inherited layout sizes, and shortens the caption. For two-sided pages
 * it joins the front and back captions with ImageInfo.SEPARATOR, in an order set by the alignment.
 */
package jp.co.welrirel.exapps.thumbnailview.gallery.image;

import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;

import jp.co.welrirel.exapps.thumbnailview.ThumbnailView;
import jp.co.welrirel.exapps.thumbnailview.provider.ThumbnailQuery;
import jp.co.welrirel.exapps.thumbnailview.gallery.BitmapDecoder;
import jp.co.welrirel.exapps.thumbnailview.gallery.land.LandscapeSize;
import jp.co.welrirel.exapps.thumbnailview.gallery.port.PortraitSize;

/**
 * ImageListクラス実装<br>
 */
public class CursorImageList extends BaseImageList implements ImageList {
    private static final String TAG4 = "ImageList";
    /**
     * createImage reads only the first entry, so every image it builds gets that MIME type.
     */
    private static final String MIME_TYPES[] = { "image/jpeg", "image/png", "image/gif" };

    /**
     * The order here must match COL_VIEW_ID through COL_LINK (0–5): loadImageInfos reads cursor
     * columns by those indexes, so reordering this array breaks both the copy and createImage.
     */
    static final String PROJECTION[] = {
        "view_id",
        "dsp_order",
        "file_name",
        "caption",
        "page_expression",
        "link",
    };
    /**
     * The six queried columns plus three slots for a paired back-side row, giving 9 entries per
     * String array.
     */
    static final int COLUMN_COUNT   = PROJECTION.length + 3;
    static final int COL_VIEW_ID        = 0;
    static final int COL_DSP_ORDER      = 1;
    static final int COL_FILE_NAME      = 2;
    static final int COL_CAPTION        = 3;
    static final int COL_PAGE_EXPRESSION= 4;
    static final int COL_LINK           = 5;
    /**
     * Indexes 6–8 exist only in the copied String arrays, not in the cursor, and stay null when no
     * back-side row was paired.
     */
    static final int COL_SUB_FILE_NAME      = 6;
    static final int COL_SUB_CAPTION        = 7;
    static final int COL_SUB_LINK           = 8;

    /**
     * コンストラクタ
     * @param rootUri ROOT URI
     * @param displayCount 昇順/降順
     * @param orientation 縦横
     * @param alignment 寄せ方
     * @param timestamp タイムスタンプ
     * @param ls LandscapeSize
     * @param ps PortraitSize
     * @param pageWidth ページ幅
     */
    public CursorImageList(Uri rootUri, int displayCount, String orientation,
            String alignment, long timestamp, LandscapeSize ls, PortraitSize ps, int pageWidth, int level0Higher) {
        super(rootUri, displayCount, orientation, alignment, timestamp, ls, ps, pageWidth, level0Higher);
    }

    /**
     * Returns null when index is past the end of infos. view_id, dsp_order and page_expression go
     * through parseLong/parseInt, so a null or non-numeric value in those columns throws
     * NumberFormatException.
     */
    @Override
    protected ThumbnailImage createImage(ArrayList infos, int index) {
        if (index >= infos.size()) {
            return null;
        }
        String[] info = (String[])infos.get(index);
        long order = Long.parseLong(info[COL_DSP_ORDER]);
        String path = info[COL_FILE_NAME];
        long id = Long.parseLong(info[COL_VIEW_ID]);
        int type = Integer.parseInt(info[COL_PAGE_EXPRESSION]);
        String title = info[COL_CAPTION];
        String linkUrl = info[COL_LINK];
        String mime = MIME_TYPES[0];
        String subFilePath = info[COL_SUB_FILE_NAME];
        String subTitle = info[COL_SUB_CAPTION];

        // Any orientation other than "PORT", including null, is laid out as landscape.
        boolean isPort = false;
        if ("LAND".equals(orientation)) {
            isPort = false;
        } else if ("PORT".equals(orientation)) {
            isPort = true;
        }
        // The portrait size wins when both sizes are set. With neither, itemWidth stays 0 and the
        // half width below comes out zero or negative.
        int itemWidth = 0;
        if (portSize != null) {
            itemWidth = portSize.width;
        } else if (landSize != null) {
            itemWidth = landSize.width;
        }
        int width;
        // Each half of a two-sided caption gets half the item width minus device spacing. For
        // example, itemWidth 400 and spacing 20 give 190 in portrait; landscape also subtracts the
        // margin and a fixed 12. pageWidth is used as an array index here, so it must be within
        // those arrays.
        if (isPort) {
            // Portrait
            width = (itemWidth -
                    ThumbnailView.SPACING_BY_DEVICE[pageWidth]) / 2;
        } else {
            // Landscape
            width = (itemWidth -
                    ThumbnailView.MARGIN_BY_DEVICE[pageWidth] -
                    12) / 2;
        }
        boolean isTwoSide = false;
        // Only a front page (type 1) with a non-empty back caption becomes two-sided. LEFT puts
        // the front caption first and RIGHT puts the back caption first; any other alignment
        // leaves the caption single-sided.
        if (1 == type) {
            //片面か？ ※ 連番の前提条件
            if ("LEFT".equals(alignment)) {
                if (subTitle != null && !"".equals(subTitle)) {
                    isTwoSide = true;
                    String shortTitle = BitmapDecoder.ellipsizeText(isPort, true, title, pageWidth, width, ImageInfo.SEPARATOR);
                    String shortSubTitle = BitmapDecoder.ellipsizeText(isPort, true, subTitle, pageWidth, width, ImageInfo.SEPARATOR);
                    title = shortTitle + ImageInfo.SEPARATOR + shortSubTitle;
                }
            }
            if ("RIGHT".equals(alignment)) {
                if (subTitle != null && !"".equals(subTitle)) {
                    isTwoSide = true;
                    String shortTitle = BitmapDecoder.ellipsizeText(isPort, true, title, pageWidth, width, ImageInfo.SEPARATOR);
                    String shortSubTitle = BitmapDecoder.ellipsizeText(isPort, true, subTitle, pageWidth, width, ImageInfo.SEPARATOR);
                    title = shortSubTitle + ImageInfo.SEPARATOR + shortTitle;
                }
            }
        }
        // A null caption from the database becomes empty so ellipsizeText always receives a
        // string.
        if (title == null) {
            title = "";
        }
        // Single-sided captions are fitted to the whole item width rather than the half width used
        // for two-sided ones.
        if (!isTwoSide) {
            title = BitmapDecoder.ellipsizeText(isPort, isTwoSide, title, pageWidth, itemWidth, ImageInfo.SEPARATOR);
        }
        if (linkUrl == null) {
            linkUrl = "";
        }
        // The URI is derived from the display order, not from view_id.
        ThumbnailImage ti = new ThumbnailImage(this, order, index, getUriForId(order), path,
                mime, title, id, subFilePath, type, linkUrl);
        return ti;
    }

    /**
     * Filters on level "1" for LAND, "0" for PORT and "" otherwise. Each call replaces infos with
     * a fresh list; a null or empty cursor yields an empty list.
     */
    @Override
    protected ArrayList loadImageInfos() {
        String orientationHint;
        if ("LAND".equals(orientation)) {
            orientationHint = "1";
        } else if ("PORT".equals(orientation)) {
            orientationHint = "0";
        } else {
            orientationHint = "";
        }
        Cursor cursor = ThumbnailQuery.query(database, rootUri,
                PROJECTION,
                "level = ?",
                new String[] { orientationHint }, getSortOrder());
        infos = new ArrayList();

        if (cursor != null) {
            // moveToFirst runs only after the count check, so the do-while never reads from an
            // empty cursor.
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                    int pageExpression = cursor.getInt(COL_PAGE_EXPRESSION);
                    String[] data = new String[COLUMN_COUNT];
                    data[COL_VIEW_ID]           = cursor.getString(COL_VIEW_ID);         //view_id
                    data[COL_DSP_ORDER]         = cursor.getString(COL_DSP_ORDER);       //dsp_order
                    data[COL_FILE_NAME]         = cursor.getString(COL_FILE_NAME);       //file_name
                    data[COL_CAPTION]           = cursor.getString(COL_CAPTION);         //caption
                    data[COL_PAGE_EXPRESSION]   = cursor.getString(COL_PAGE_EXPRESSION); //page_expression
                    data[COL_LINK]              = cursor.getString(COL_LINK);            //link
                    
                    // A front page consumes the next row only when that row is a back page (2), so
                    // a back page never makes an entry of its own. For example, expressions 1,2,0
                    // give two entries, and 1,0 also gives two, because the 0 row is re-read after
                    // moveToPrevious. When the front page is the last row, moveToNext fails and
                    // the loop's own moveToNext fails too, so the loop ends.
                    if (1 == pageExpression) {
                        if (cursor.moveToNext()) {
                            int nextPageExpression = cursor.getInt(COL_PAGE_EXPRESSION);
                            if (2 == nextPageExpression) {
                                //second line
                                data[COL_SUB_FILE_NAME]     = cursor.getString(COL_FILE_NAME);       //file_name
                                data[COL_SUB_CAPTION]       = cursor.getString(COL_CAPTION);         //caption
                                data[COL_SUB_LINK]          = cursor.getString(COL_LINK);            //link
                            } else {
                                // the next row is no back side, so it is read again as its own entry
                                cursor.moveToPrevious();
                            }
                        }
                    }
                    infos.add(data);
                } while (cursor.moveToNext());
            }
            // The cursor is closed once its values are copied, so the entries in infos do not
            // depend on it.
            cursor.close();
        }
        return infos;
    }

    /**
     * displayCount 1 sorts ascending; every other value sorts descending.
     */
    protected String getSortOrder() {
        return "dsp_order" +
                (this.displayCount==1 ? " ASC" : " DESC");
    }

}
