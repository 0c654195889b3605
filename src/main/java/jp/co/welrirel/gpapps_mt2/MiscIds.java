/*
 * Nine resource id constants of type 0x09, covering entries 0 to 8 listed out of order. Each value
 * is 2131296256 (0x7F090000) plus the name's index, so miscId4 is 2131296260.
 */
package jp.co.welrirel.gpapps_mt2;

/** Resource ids of type 0x09, named by their entry index. */
public final class MiscIds {

    public static final int miscId0 = 2131296256;
    public static final int miscId2 = 2131296258;
    public static final int miscId5 = 2131296261;
    public static final int miscId6 = 2131296262;
    public static final int miscId3 = 2131296259;
    public static final int miscId1 = 2131296257;
    public static final int miscId7 = 2131296263;
    public static final int miscId8 = 2131296264;
    public static final int miscId4 = 2131296260;
}
