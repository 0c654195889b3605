package jp.co.welrirel.util;

import jp.co.welrirel.gpapps_mt2.R;

/**
 * Resource ids by the names the code uses; each field is the generated R entry.
 */
public final class Layouts {

    private Layouts() {
    }

    /* Names used by the code, as generated R entries. */
    public static final int account_activity = R.layout.account_activity;
    public static final int contents_folder_setting = R.layout.contents_folder_setting;
    public static final int cover_size_setting = R.layout.cover_size_setting;
    public static final int slider_setting = R.layout.slider_setting;
}
