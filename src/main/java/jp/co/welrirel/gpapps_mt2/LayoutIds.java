/*
 * Fifty-two layout id constants, one for each entry index 0 through 51 of type 0x04, declared in
 * ascending order. Each value is 2130968576 (0x7F040000) plus the index in the field's name. The
 * bytes 0x7F and 0x04 therefore stay fixed, and only the low 16 bits change. As compile-time
 * constants they are inlined into any code that reads them, so changing a value affects callers
 * only after those callers are recompiled.
 */
package jp.co.welrirel.gpapps_mt2;

// Resource ids of type 0x04, named by their entry index.
public final class LayoutIds {

    /**
     * Entry 0 sits exactly on the base 0x7F040000, so its low 16 bits are zero.
     */
    public static final int layout0 = 2130968576;
    public static final int layout1 = 2130968577;
    public static final int layout2 = 2130968578;
    public static final int layout3 = 2130968579;
    public static final int layout4 = 2130968580;
    public static final int layout5 = 2130968581;
    public static final int layout6 = 2130968582;
    public static final int layout7 = 2130968583;
    public static final int layout8 = 2130968584;
    public static final int layout9 = 2130968585;
    public static final int layout10 = 2130968586;
    public static final int layout11 = 2130968587;
    public static final int layout12 = 2130968588;
    public static final int layout13 = 2130968589;
    public static final int layout14 = 2130968590;
    public static final int layout15 = 2130968591;
    public static final int layout16 = 2130968592;
    public static final int layout17 = 2130968593;
    public static final int layout18 = 2130968594;
    public static final int layout19 = 2130968595;
    public static final int layout20 = 2130968596;
    public static final int layout21 = 2130968597;
    public static final int layout22 = 2130968598;
    public static final int layout23 = 2130968599;
    public static final int layout24 = 2130968600;
    public static final int layout25 = 2130968601;

    /**
     * Numbering continues without a gap after layout25: 2130968601 + 1 = 2130968602.
     */
    public static final int layout26 = 2130968602;
    public static final int layout27 = 2130968603;
    public static final int layout28 = 2130968604;
    public static final int layout29 = 2130968605;
    public static final int layout30 = 2130968606;
    public static final int layout31 = 2130968607;
    public static final int layout32 = 2130968608;
    public static final int layout33 = 2130968609;
    public static final int layout34 = 2130968610;
    public static final int layout35 = 2130968611;
    public static final int layout36 = 2130968612;
    public static final int layout37 = 2130968613;
    public static final int layout38 = 2130968614;
    public static final int layout39 = 2130968615;
    public static final int layout40 = 2130968616;
    public static final int layout41 = 2130968617;
    public static final int layout42 = 2130968618;
    public static final int layout43 = 2130968619;
    public static final int layout44 = 2130968620;
    public static final int layout45 = 2130968621;
    public static final int layout46 = 2130968622;
    public static final int layout47 = 2130968623;
    public static final int layout48 = 2130968624;
    public static final int layout49 = 2130968625;
    public static final int layout50 = 2130968626;
    /**
     * Last entry: 2130968576 + 51 = 2130968627. Keeping the pattern, a further entry would take
     * 2130968628.
     */
    public static final int layout51 = 2130968627;
}
