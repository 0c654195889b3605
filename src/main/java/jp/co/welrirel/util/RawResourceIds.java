package jp.co.welrirel.util;

import jp.co.welrirel.gpapps_mt2.R;

/**
 * Resource ids by the names the code uses; each field is the generated R entry.
 */
public final class RawResourceIds {

    private RawResourceIds() {
    }

    /* Names used by the code, as generated R entries. */
    public static final int GOTHIC_IPAG_RAW = R.raw.gothic_ipag_raw;
    public static final int GOTHIC_LATIN_RAW = R.raw.gothic_latin_raw;
    public static final int MINCHO_AOKIN_RAW = R.raw.mincho_aokin_raw;
    public static final int MINCHO_LATIN_RAW = R.raw.mincho_latin_raw;
}
