/*
 * Process-wide boolean switch, off until setEnabled(true), held in a plain static field.
 */
package jp.co.welrirel.bsfw.serversync;

public class SyncFlag {
    private static boolean enabled = false;

    public static void setEnabled(boolean bool) {
        enabled = bool;
    }
    public static boolean isEnabled() {
        return enabled;
    }
}
