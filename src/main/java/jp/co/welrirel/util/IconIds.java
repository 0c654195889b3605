/*
 * Holds integer identifiers in one place: five static int fields set to numeric literals, which
 * any code may reassign, and three final constants read from generated R xml entries.
 */
package jp.co.welrirel.util;

import jp.co.welrirel.gpapps_mt2.R;

public final class IconIds {
    public static int iconIdA = 2131034112;
    public static int iconIdB = 2131034113;
    public static int iconIdC = 2131034114;
    public static int iconIdD = 2131034115;
    public static int iconIdE = 2131034116;

    /* Names used by the code, as generated R entries. */
    public static final int ERROR_MESSAGES = R.xml.error_messages;
    public static final int b = R.xml.b;
    public static final int settings_preferences = R.xml.settings_preferences;
}
