/*
 * Parsed form of the text after '+' in a bookmark locator, made by BookmarkRecord.parseLocator. As
 * a MovieInfo it reports the name field as the path and the visible field as auto-play.
 */
package jp.co.welrirel.xmdf.xmdfng.util;

public class LocatorInfo implements MovieInfo {

    public static final int NONE = -1;

    private int kind = NONE;

    private int page;

    private String name;

    private boolean highlight;

    private boolean visible;

    private int fontSize;

    private boolean invalid;

    private String fullLocator;

    private int number = NONE;

    public LocatorInfo(String locator) {
        // Puts back the '+' that parseLocator cut off, so toString returns the suffix as it was
        // stored.
        fullLocator = "+" + locator;
        // split drops trailing empty fields, so text ending in ':' has fewer than seven and is
        // marked invalid.
        String[] ary = locator.split(":");
        // a complete locator has seven colon-separated fields
        if (ary.length == 7) {
            // A non-numeric field throws NumberFormatException out of the constructor, and
            // parseLocator catches it.
            page = Integer.parseInt(ary[0]);
            kind = Integer.parseInt(ary[1]);
            name = ary[2];
            // Only the exact lowercase true counts, so TRUE reads as false.
            highlight = ary[3].compareTo("true") == 0;
            visible = ary[4].compareTo("true") == 0;
            fontSize = Integer.parseInt(ary[5]);
            number = Integer.parseInt(ary[6]);
            invalid = false;
        } else {
            // The whole text becomes the name, while page and font size stay 0 and number stays
            // -1.
            name = locator;
            kind = NONE;
            invalid = true;
        }
    }

    public boolean isDocumentType() {
        return kind == 0;
    }

    public boolean isSectionType() {
        return kind == 1;
    }

    public int getPage() {
        return page;
    }

    public String getName() {
        return name;
    }

    public boolean isHighlight() {
        return highlight;
    }

    public boolean isVisible() {
        return visible;
    }

    public int getFontSize() {
        return fontSize;
    }

    public boolean isInvalid() {
        return invalid;
    }

    public int getNumber() {
        return number;
    }

    /** 動画ファイルのパス(名前欄)。 */
    @Override
    public String getPath() {
        return name;
    }

    /** 自動再生するか(表示欄)。 */
    @Override
    public boolean isAutoPlay() {
        return visible;
    }

    @Override
    public String toString() {
        return fullLocator;
    }

}
