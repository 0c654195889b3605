/*
 * Holds string identifiers as int constants whose numbering does not follow the letter order of
 * their names. Every value from 0x7f0d0000 to 0x7f0d005c is assigned to exactly one name, so no
 * two names share a string. The ids in the other tables differ from these only in the upper half
 * of the value (0x7f0d here, 0x7f03 for layouts, 0x7f06 for colors, 0x7f05 for dimensions, 0x7f0a
 * for styles). Since all of them are plain int, that upper half is the only thing that tells them
 * apart at run time.
 */
package jp.co.welrirel.gpapps_mt2;

/**
 * stringIDクラス
 */
public final class StringIds {

	/**
	 * Unlike the layout table, no offset arithmetic applies here: stringIdUpperA is 0x7f0d001a but
	 * stringIdUpperB is 0x7f0d001c, and the value between them, 0x7f0d001b, belongs to
	 * stringIdLowerX, so each id has to be read from its own field.
	 */
	public static final int stringIdUpperA = 0x7f0d001a;
	public static final int stringIdUpperB = 0x7f0d001c;
	public static final int stringIdUpperC = 0x7f0d005c;
	public static final int stringIdUpperD = 0x7f0d003a;
	public static final int stringIdUpperE = 0x7f0d0035;
	public static final int stringIdUpperF = 0x7f0d0036;
	public static final int stringIdUpperG = 0x7f0d0038;
	public static final int stringIdUpperH = 0x7f0d0037;
	public static final int stringIdUpperI = 0x7f0d0033;
	public static final int stringIdUpperJ = 0x7f0d0034;
	public static final int stringIdUpperK = 0x7f0d0039;
	public static final int stringIdUpperL = 0x7f0d0030;
	public static final int stringIdUpperM = 0x7f0d002f;
	public static final int stringIdUpperN = 0x7f0d002d;
	/**
	 * stringIdUpperO, stringIdUpperP and stringIdUpperQ do form a consecutive run, 0x7f0d000f to
	 * 0x7f0d0011, as do R to U at 0x7f0d0049 to 0x7f0d004c, but these runs are local and do not
	 * extend to the neighbouring letters.
	 */
	public static final int stringIdUpperO = 0x7f0d000f;
	public static final int stringIdUpperP = 0x7f0d0010;
	public static final int stringIdUpperQ = 0x7f0d0011;
	public static final int stringIdUpperR = 0x7f0d0049;
	public static final int stringIdUpperS = 0x7f0d004a;
	public static final int stringIdUpperT = 0x7f0d004b;
	public static final int stringIdUpperU = 0x7f0d004c;
	public static final int stringIdUpperV = 0x7f0d0006;
	public static final int stringIdUpperW = 0x7f0d000c;
	public static final int stringIdUpperX = 0x7f0d000d;
	public static final int stringIdUpperY = 0x7f0d000e;
	public static final int stringIdUpperZ = 0x7f0d000a;

	/**
	 * The Lower block is scattered the same way: stringIdLowerB to stringIdLowerG use 0x7f0d0025
	 * to 0x7f0d002a, but in the value order B, E, C, D, F, G.
	 */
	public static final int stringIdLowerA = 0x7f0d0019;
	public static final int stringIdLowerB = 0x7f0d0025;
	public static final int stringIdLowerC = 0x7f0d0027;
	public static final int stringIdLowerD = 0x7f0d0028;
	public static final int stringIdLowerE = 0x7f0d0026;
	public static final int stringIdLowerF = 0x7f0d0029;
	public static final int stringIdLowerG = 0x7f0d002a;
	public static final int stringIdLowerH = 0x7f0d0024;
	public static final int stringIdLowerI = 0x7f0d0022;
	public static final int stringIdLowerJ = 0x7f0d0023;
	public static final int stringIdLowerK = 0x7f0d0021;
	public static final int stringIdLowerL = 0x7f0d0031;
	public static final int stringIdLowerM = 0x7f0d0013;
	public static final int stringIdLowerN = 0x7f0d0014;
	public static final int stringIdLowerO = 0x7f0d0015;
	public static final int stringIdLowerP = 0x7f0d0058;
	public static final int stringIdLowerQ = 0x7f0d0045;
	public static final int stringIdLowerR = 0x7f0d0046;
	public static final int stringIdLowerS = 0x7f0d0047;
	public static final int stringIdLowerT = 0x7f0d0048;
	public static final int stringIdLowerU = 0x7f0d003b;
	public static final int stringIdLowerV = 0x7f0d001f;
	public static final int stringIdLowerW = 0x7f0d002e;
	public static final int stringIdLowerX = 0x7f0d001b;
	public static final int stringIdLowerY = 0x7f0d001e;
	public static final int stringIdLowerZ = 0x7f0d001d;

	/**
	 * This block ends at stringIdLowerAUpperO, and stringIdLowerAUpperL holds 0x7f0d0000, the
	 * lowest value in the class.
	 */
	public static final int stringIdLowerAUpperA = 0x7f0d0040;
	public static final int stringIdLowerAUpperB = 0x7f0d0043;
	public static final int stringIdLowerAUpperC = 0x7f0d0041;
	public static final int stringIdLowerAUpperD = 0x7f0d0042;
	public static final int stringIdLowerAUpperE = 0x7f0d003d;
	public static final int stringIdLowerAUpperF = 0x7f0d003c;
	public static final int stringIdLowerAUpperG = 0x7f0d003e;
	public static final int stringIdLowerAUpperH = 0x7f0d0032;
	public static final int stringIdLowerAUpperI = 0x7f0d0004;
	public static final int stringIdLowerAUpperJ = 0x7f0d0005;
	public static final int stringIdLowerAUpperK = 0x7f0d0016;
	public static final int stringIdLowerAUpperL = 0x7f0d0000;
	public static final int stringIdLowerAUpperM = 0x7f0d0003;
	public static final int stringIdLowerAUpperN = 0x7f0d0002;
	public static final int stringIdLowerAUpperO = 0x7f0d0001;

	public static final int stringIdLowerALowerA = 0x7f0d000b;
	public static final int stringIdLowerALowerB = 0x7f0d0007;
	public static final int stringIdLowerALowerC = 0x7f0d0008;
	public static final int stringIdLowerALowerD = 0x7f0d0009;
	public static final int stringIdLowerALowerE = 0x7f0d004d;
	public static final int stringIdLowerALowerF = 0x7f0d004f;
	public static final int stringIdLowerALowerG = 0x7f0d0051;
	public static final int stringIdLowerALowerH = 0x7f0d004e;
	public static final int stringIdLowerALowerI = 0x7f0d0050;
	public static final int stringIdLowerALowerJ = 0x7f0d0052;
	public static final int stringIdLowerALowerK = 0x7f0d0053;
	public static final int stringIdLowerALowerL = 0x7f0d0055;
	public static final int stringIdLowerALowerM = 0x7f0d0056;
	public static final int stringIdLowerALowerN = 0x7f0d0057;
	public static final int stringIdLowerALowerO = 0x7f0d0054;
	public static final int stringIdLowerALowerP = 0x7f0d005a;
	public static final int stringIdLowerALowerQ = 0x7f0d005b;
	public static final int stringIdLowerALowerR = 0x7f0d0017;
	public static final int stringIdLowerALowerS = 0x7f0d0012;
	public static final int stringIdLowerALowerT = 0x7f0d0018;
	public static final int stringIdLowerALowerU = 0x7f0d0059;
	public static final int stringIdLowerALowerV = 0x7f0d0020;
	public static final int stringIdLowerALowerW = 0x7f0d002b;
	public static final int stringIdLowerALowerX = 0x7f0d002c;
	public static final int stringIdLowerALowerY = 0x7f0d003f;
	/**
	 * stringIdLowerALowerZ at 0x7f0d0044 is not the highest id; the highest value in the class,
	 * 0x7f0d005c, belongs to stringIdUpperC.
	 */
	public static final int stringIdLowerALowerZ = 0x7f0d0044;
}
