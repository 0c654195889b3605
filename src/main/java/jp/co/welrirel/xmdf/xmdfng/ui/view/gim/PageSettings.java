/*
 * Holds the fixed settings of one page image: type, size, kind, an opaque color, page number and
 * path. The longer constructor adds a sequence and a title. Construction throws XmdfException2
 * when the page is wider than 1400 or taller than 2390, unless the kind is KIND_TWO.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.view.gim;

import jp.co.welrirel.xmdf.xmdfng.exception.XmdfException2;

class PageSettings {
    public static final int MODE_NONE = 0;
    public static final int MODE_FIXED = 1;
    public static final int MODE_FLOW = 2;
    public static final int FLAG_ELEVEN = 11;
    public static final int FLAG_TWELVE = 12;
    public static final int KIND_NONE = 0;
    public static final int KIND_ONE = 1;
    public static final int KIND_TWO = 2;
    public static final int DEFAULT_COLOR_MASK = 16777216;
    private static final int MAX_WIDTH = 1400;
    private static final int MAX_HEIGHT = 2390;
    private int type;
    private int width;
    private int height;
    private int kind;
    private int color;
    private int pageNumber;
    private String path;
    private int sequence;
    private String title;

    public PageSettings(int type, int width, int height, int kind,
                        Integer colorVal, int pageNo, String path) throws XmdfException2 {
        this.type = type;
        this.width = width;
        this.height = height;
        this.kind = kind;
        // Without a color the default is used; a given color is made fully opaque.
        this.color = colorVal == null ? -18816800 : colorVal | 0xFF000000;
        this.pageNumber = pageNo;
        this.path = path;
        // Example: a 1500 by 2000 page is accepted only with KIND_TWO, while 1400 by 2390 is
        // accepted for any kind.
        if (kind == KIND_TWO || width <= MAX_WIDTH && height <= MAX_HEIGHT) {
            ;
        } else {
            throw new XmdfException2(79015);
        }
    }

    /**
     * Applies the short constructor's checks first; a null sequence is stored as 0, and title may
     * be null.
     */
    public PageSettings(int type, int width, int height, int kind,
                        Integer colorVal, int pageNo, String path, Integer sequence,
                        String title) throws XmdfException2 {
        this(type, width, height, kind, colorVal, pageNo, path);
        this.sequence = sequence == null ? 0 : sequence;
        this.title = title;
    }

    public int getType() {
        return this.type;
    }

    /**
     * The only setter; every other field is fixed once constructed.
     */
    public void setPageNumber(int pageNo) {
        this.pageNumber = pageNo;
    }

    public int getWidth() {
        return this.width;
    }

    public int getColor() {
        return this.color;
    }

    public int getPageNumber() {
        return this.pageNumber;
    }

    public String getPath() {
        return this.path;
    }

    public int getHeight() {
        return this.height;
    }

    public int getKind() {
        return this.kind;
    }

    public int getSequence() {
        return this.sequence;
    }

    public String getTitle() {
        return this.title;
    }
}
