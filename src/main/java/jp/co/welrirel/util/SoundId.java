package jp.co.welrirel.util;

import jp.co.welrirel.gpapps_mt2.R;

/**
 * Resource ids by the names the code uses; each field is the generated R entry.
 */
public final class SoundId {

    private SoundId() {
    }

    /* Names used by the code, as generated R entries. */
    public static final int PAGE_CURL = R.raw.page_curl;
    public static final int PAGE_SLIDE = R.raw.page_slide;
}
