package jp.co.welrirel.util;

import jp.co.welrirel.gpapps_mt2.R;

/**
 * Resource ids by the names the code uses; each field is the generated R entry.
 */
public final class StringIds {

    private StringIds() {
    }

    /* Names used by the code, as generated R entries. */
    public static final int lvfContentUrl = R.string.lvfContentUrl;
    public static final int searchResultTitle = R.string.searchResultTitle;
    public static final int search_title_format = R.string.search_title_format;
}
