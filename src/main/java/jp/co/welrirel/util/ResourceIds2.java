/*
 * Gathers integer identifiers in one place: ninety static int fields set to numeric literals,
 * followed by four constants read from the generated R style entries. The int fields are neither
 * final nor tied to R, so any code in the process may reassign one and every later reader sees the
 * new value. The four constants at the end are final and cannot change. Nothing here computes a
 * value; callers only read the fields, or write the non-final ones.
 */
package jp.co.welrirel.util;

import jp.co.welrirel.gpapps_mt2.R;

public final class ResourceIds2 {
    /**
     * Declaration order does not follow numeric order. For example, resourceIdE (2131558438) comes
     * after resourceIdD (2131558440), and resourceIdH (2131558436) follows it. Look a value up by
     * its field name, not by its position in the list.
     */
    public static int resourceIdA = 2131558425;
    public static int resourceIdB = 2131558437;
    public static int resourceIdC = 2131558439;
    public static int resourceIdD = 2131558440;
    public static int resourceIdE = 2131558438;
    public static int resourceIdF = 2131558441;
    public static int resourceIdG = 2131558442;
    public static int resourceIdH = 2131558436;
    public static int resourceIdI = 2131558434;
    public static int resourceIdJ = 2131558435;
    public static int resourceIdK = 2131558433;
    public static int resourceIdL = 2131558449;
    public static int resourceIdM = 2131558419;
    public static int resourceIdN = 2131558420;
    public static int resourceIdO = 2131558421;
    public static int resourceIdP = 2131558488;
    public static int resourceIdQ = 2131558469;
    public static int resourceIdR = 2131558470;
    public static int resourceIdS = 2131558471;
    public static int resourceIdT = 2131558472;
    public static int resourceIdU = 2131558459;
    public static int resourceIdV = 2131558431;
    public static int resourceIdW = 2131558446;
    public static int resourceIdX = 2131558427;
    public static int resourceIdY = 2131558430;
    public static int resourceIdZ = 2131558429;
    /**
     * After the single letters, the names go on with a 2 suffix (A2 to Z2), then with two-letter
     * suffixes (Aa to Az, then AA to AL). Case matters, so resourceIdAa and resourceIdAA are
     * separate fields with different values.
     */
    public static int resourceIdA2 = 2131558426;
    public static int resourceIdB2 = 2131558492;
    public static int resourceIdC2 = 2131558458;
    public static int resourceIdD2 = 2131558453;
    public static int resourceIdE2 = 2131558454;
    public static int resourceIdF2 = 2131558456;
    public static int resourceIdG2 = 2131558455;
    public static int resourceIdH2 = 2131558451;
    public static int resourceIdI2 = 2131558452;
    public static int resourceIdJ2 = 2131558457;
    public static int resourceIdK2 = 2131558448;
    public static int resourceIdL2 = 2131558447;
    public static int resourceIdM2 = 2131558445;
    public static int resourceIdN2 = 2131558415;
    public static int resourceIdO2 = 2131558416;
    public static int resourceIdP2 = 2131558473;
    public static int resourceIdQ2 = 2131558474;
    public static int resourceIdR2 = 2131558475;
    public static int resourceIdS2 = 2131558476;
    public static int resourceIdT2 = 2131558406;
    public static int resourceIdU2 = 2131558412;
    public static int resourceIdV2 = 2131558413;
    public static int resourceIdW2 = 2131558410;
    public static int resourceIdX2 = 2131558411;
    public static int resourceIdY2 = 2131558407;
    public static int resourceIdZ2 = 2131558408;
    public static int resourceIdAa = 2131558409;
    public static int resourceIdAb = 2131558477;
    public static int resourceIdAc = 2131558479;
    public static int resourceIdAd = 2131558481;
    public static int resourceIdAe = 2131558478;
    public static int resourceIdAf = 2131558480;
    public static int resourceIdAg = 2131558482;
    public static int resourceIdAh = 2131558483;
    public static int resourceIdAi = 2131558485;
    public static int resourceIdAj = 2131558486;
    public static int resourceIdAk = 2131558487;
    public static int resourceIdAl = 2131558484;
    public static int resourceIdAm = 2131558490;
    public static int resourceIdAn = 2131558491;
    public static int resourceIdAo = 2131558423;
    public static int resourceIdAp = 2131558418;
    public static int resourceIdAq = 2131558424;
    public static int resourceIdAr = 2131558489;
    public static int resourceIdAs = 2131558432;
    public static int resourceIdAt = 2131558443;
    public static int resourceIdAu = 2131558444;
    public static int resourceIdAv = 2131558463;
    public static int resourceIdAw = 2131558468;
    public static int resourceIdAx = 2131558464;
    public static int resourceIdAy = 2131558467;
    public static int resourceIdAz = 2131558465;
    public static int resourceIdAA = 2131558466;
    public static int resourceIdAB = 2131558461;
    public static int resourceIdAC = 2131558460;
    public static int resourceIdAD = 2131558462;
    public static int resourceIdAE = 2131558450;
    public static int resourceIdAF = 2131558404;
    public static int resourceIdAG = 2131558405;
    public static int resourceIdAH = 2131558422;
    /**
     * resourceIdAI holds 2131558400, the smallest literal in this class, and resourceIdB2 holds
     * the largest, 2131558492. So every literal falls within that span of 93 numbers.
     */
    public static int resourceIdAI = 2131558400;
    public static int resourceIdAJ = 2131558403;
    public static int resourceIdAK = 2131558402;
    public static int resourceIdAL = 2131558401;

    /* Names used by the code, as generated R entries. */
    public static final int optionMenu = R.style.optionMenu;
    public static final int optionMenuStyle = R.style.optionMenuStyle;
    public static final int optionMenuTheme = R.style.optionMenuTheme;
    public static final int progressDialogTheme = R.style.progressDialogTheme;
}
