package jp.co.welrirel.util;

import jp.co.welrirel.gpapps_mt2.R;

/**
 * Resource ids by the names the code uses; each field is the generated R entry.
 */
public final class IntegerIds {

    private IntegerIds() {
    }

    /* Names used by the code, as generated R entries. */
    public static final int anim_duration = R.integer.anim_duration;
    public static final int deleteDuration = R.integer.deleteDuration;
    public static final int listScrollSetting = R.integer.listScrollSetting;
    public static final int list_scroll_duration_factor = R.integer.list_scroll_duration_factor;
    public static final int loadDelay = R.integer.loadDelay;
    public static final int maxAnimationDuration = R.integer.maxAnimationDuration;
    public static final int removeAnimationDelay = R.integer.removeAnimationDelay;
    public static final int restartAllDuration = R.integer.restartAllDuration;
    public static final int rotateDuration = R.integer.rotateDuration;
    public static final int rotateInterval = R.integer.rotateInterval;
    public static final int scrollDurationFactor = R.integer.scrollDurationFactor;
    public static final int scrollSpeed = R.integer.scrollSpeed;
    public static final int startDelay = R.integer.startDelay;
}
