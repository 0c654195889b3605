/*
 * Groups three mode flag constants; each is 0, so a mask test such as (mode & FLAG_B) is 0 for any
 * mode.
 */
package jp.co.welrirel.android.ipc.service.aidl;

/**
 * Mode flag constants.
 */
public class ModeFlags {
    public static final int FLAG_A = 0;
    public static final int FLAG_B = 0;
    public static final int FLAG_C = 0;
}
