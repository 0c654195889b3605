/*
 * Holds nine mutable int fields, plus two final fields that copy color entries from the app's
 * generated R class.
 */
package jp.co.welrirel.util;

import jp.co.welrirel.gpapps_mt2.R;

/**
 * リソースID管理クラス。
 *
 */
public final class ViewResourceIds
{
    /**
     * view001 to view009 cover 2131296256 through 2131296264 once each, in shuffled order, with
     * view001 holding the lowest.
     */
    public static int view001 = 2131296256;
    public static int view002 = 2131296258;
    public static int view003 = 2131296261;
    public static int view004 = 2131296262;
    public static int view005 = 2131296259;
    public static int view006 = 2131296257;
    public static int view007 = 2131296263;
    public static int view008 = 2131296264;
    public static int view009 = 2131296260;

    /* Names used by the code, as generated R entries. */
    public static final int menuItemTextNormal = R.color.menuitemtextnormal;
    public static final int menuItemTextSelected = R.color.menuitemtextselected;
}
