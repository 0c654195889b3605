package jp.co.welrirel.util;

import jp.co.welrirel.gpapps_mt2.R;

/**
 * Resource ids by the names the code uses; each field is the generated R entry.
 */
public final class AnimationIds {

    private AnimationIds() {
    }

    /* Names used by the code, as generated R entries. */
    public static final int view_close_exit = R.anim.view_close_exit;
}
