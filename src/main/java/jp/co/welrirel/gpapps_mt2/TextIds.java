package jp.co.welrirel.gpapps_mt2;

/** Resource ids of type 0x0b, named by their entry index. */
public final class TextIds {

    /**
     * Type byte 0x0b: each value is base plus index, so textId3 = 2131427331 = 0x7F0B0003.
     */
    public static final int textId3 = 2131427331;
    public static final int textId4 = 2131427332;
    public static final int textId5 = 2131427333;
    public static final int textId2 = 2131427330;
    public static final int textId0 = 2131427328;
    public static final int textId1 = 2131427329;
}
