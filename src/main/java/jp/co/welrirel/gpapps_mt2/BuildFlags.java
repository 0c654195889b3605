/*
 * Holds one compile-time boolean constant, debugEnabled, fixed at false.
 */
package jp.co.welrirel.gpapps_mt2;

public final class BuildFlags {
    public static final boolean debugEnabled = false;
}
