/*
 * Fourteen view id constants for entries 0 to 13 of type 0x07, listed out of index order. Each
 * value is 2131165184 (0x7F070000) plus the index in the field's name.
 */
package jp.co.welrirel.gpapps_mt2;

// Resource ids of type 0x07, named by their entry index.
public final class ViewIds {

    /**
     * Entry 0 equals the base itself. Others add their index, for example viewId11 = 2131165184 +
     * 11 = 2131165195.
     */
    public static final int viewId0 = 2131165184;
    public static final int viewId7 = 2131165191;
    public static final int viewId4 = 2131165188;
    public static final int viewId5 = 2131165189;
    public static final int viewId11 = 2131165195;
    public static final int viewId3 = 2131165187;
    public static final int viewId1 = 2131165185;
    public static final int viewId2 = 2131165186;
    public static final int viewId6 = 2131165190;
    public static final int viewId12 = 2131165196;
    public static final int viewId8 = 2131165192;
    public static final int viewId10 = 2131165194;
    public static final int viewId9 = 2131165193;
    public static final int viewId13 = 2131165197;
}
