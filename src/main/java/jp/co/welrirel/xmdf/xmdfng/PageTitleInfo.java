package jp.co.welrirel.xmdf.xmdfng;

/**
 * Class holding page title information.
 */
public class PageTitleInfo {
    /** Title. */
    private String title;

    /** Index. */
    private int index;

    /**
     * Constructor.
     *
     * @param mTitle Title.
     * @param mIndex Index.
     */
    public PageTitleInfo(final String mTitle, final int mIndex) {
        // The title and index are stored as given, with no checks for null or range.
        this.title = mTitle;
        this.index = mIndex;
    }

    /**
     * Returns the index.
     *
     * @return Index.
     */
    public int getIndex() {
        return index;
    }

    /**
     * Returns the title.
     *
     * @return Title.
     */
    public String getTitle() {
        return title;
    }
}
