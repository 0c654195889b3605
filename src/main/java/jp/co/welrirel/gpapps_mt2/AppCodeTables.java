package jp.co.welrirel.gpapps_mt2;

/**
 * The code tables that util.CodeTables mirrors. No code reads their contents, so they are empty.
 */
public final class AppCodeTables {
    public static int[] codeA = new int[0];
    public static int[] codeE = new int[0];
    public static int[] codeG = new int[0];
    public static int[] codeK = new int[0];
    public static int[] codeP2 = new int[0];
    public static int[] codeS2 = new int[0];
    public static int[] codeAf = new int[0];
    public static int[] codeDs = new int[0];
    public static int[] codeDu = new int[0];
    public static int[] codeDw = new int[0];
    public static int[] codeDD = new int[0];
    public static int[] codeDM = new int[0];

    private AppCodeTables() {
    }
}
