/*
 * Maps letter-coded names to layout identifiers held as int constants, with no methods or state
 * beyond these values. The numbers are packed with no gaps and no repeats: every value from
 * 0x7f030000 to 0x7f030068 belongs to exactly one name. Within each block of 26 the value rises by
 * one per letter, so a name's id is its block's base plus the letter's position counted from A as
 * 0. Every field is a static final int set from a constant expression, so Java copies the value
 * into each class that reads it, and renumbering here needs those classes recompiled too.
 */
package jp.co.welrirel.gpapps_mt2;

/**
 * layoutIDクラス
 */
public final class LayoutIds2 {
	/**
	 * The Upper block starts at 0x7f03001a, not at 0x7f030000, even though it is declared first,
	 * because the Lower block below takes the first 26 values. Worked example: layoutId2UpperM is
	 * base 0x1a plus 12 for M, giving 0x7f030026.
	 */
	public static final int layoutId2UpperA = 0x7f03001a;		// layoutID(UpperA)
	public static final int layoutId2UpperB = 0x7f03001b;		// layoutID(UpperB)
	public static final int layoutId2UpperC = 0x7f03001c;		// layoutID(UpperC)
	public static final int layoutId2UpperD = 0x7f03001d;		// layoutID(UpperD)
	public static final int layoutId2UpperE = 0x7f03001e;		// layoutID(UpperE)
	public static final int layoutId2UpperF = 0x7f03001f;		// layoutID(UpperF)
	public static final int layoutId2UpperG = 0x7f030020;		// layoutID(UpperG)
	public static final int layoutId2UpperH = 0x7f030021;		// layoutID(UpperH)
	public static final int layoutId2UpperI = 0x7f030022;		// layoutID(UpperI)
	public static final int layoutId2UpperJ = 0x7f030023;		// layoutID(UpperJ)
	public static final int layoutId2UpperK = 0x7f030024;		// layoutID(UpperK)
	public static final int layoutId2UpperL = 0x7f030025;		// layoutID(UpperL)
	public static final int layoutId2UpperM = 0x7f030026;		// layoutID(UpperM)
	public static final int layoutId2UpperN = 0x7f030027;		// layoutID(UpperN)
	public static final int layoutId2UpperO = 0x7f030028;		// layoutID(UpperO)
	public static final int layoutId2UpperP = 0x7f030029;		// layoutID(UpperP)
	public static final int layoutId2UpperQ = 0x7f03002a;		// layoutID(UpperQ)
	public static final int layoutId2UpperR = 0x7f03002b;		// layoutID(UpperR)
	public static final int layoutId2UpperS = 0x7f03002c;		// layoutID(UpperS)
	public static final int layoutId2UpperT = 0x7f03002d;		// layoutID(UpperT)
	public static final int layoutId2UpperU = 0x7f03002e;		// layoutID(UpperU)
	public static final int layoutId2UpperV = 0x7f03002f;		// layoutID(UpperV)
	public static final int layoutId2UpperW = 0x7f030030;		// layoutID(UpperW)
	public static final int layoutId2UpperX = 0x7f030031;		// layoutID(UpperX)
	public static final int layoutId2UpperY = 0x7f030032;		// layoutID(UpperY)
	/**
	 * layoutId2UpperZ at 0x7f030033 is the last value before the LowerA-lower block begins at
	 * 0x7f030034, so a name inserted into this block would collide with layoutId2LowerALowerA
	 * unless the later blocks are shifted as well.
	 */
	public static final int layoutId2UpperZ = 0x7f030033;		// layoutID(UpperZ)
	
	/**
	 * The Lower block owns the lowest values, 0x7f030000 to 0x7f030019, so layoutId2LowerA holds
	 * the base of the whole table; layoutId2LowerM is 0x7f030000 plus 12, giving 0x7f03000c.
	 */
	public static final int layoutId2LowerA = 0x7f030000;		// layoutID(LowerA)
	public static final int layoutId2LowerB = 0x7f030001;		// layoutID(LowerB)
	public static final int layoutId2LowerC = 0x7f030002;		// layoutID(LowerC)
	public static final int layoutId2LowerD = 0x7f030003;		// layoutID(LowerD)
	public static final int layoutId2LowerE = 0x7f030004;		// layoutID(LowerE)
	public static final int layoutId2LowerF = 0x7f030005;		// layoutID(LowerF)
	public static final int layoutId2LowerG = 0x7f030006;		// layoutID(LowerG)
	public static final int layoutId2LowerH = 0x7f030007;		// layoutID(LowerH)
	public static final int layoutId2LowerI = 0x7f030008;		// layoutID(LowerI)
	public static final int layoutId2LowerJ = 0x7f030009;		// layoutID(LowerJ)
	public static final int layoutId2LowerK = 0x7f03000a;		// layoutID(LowerK)
	public static final int layoutId2LowerL = 0x7f03000b;		// layoutID(LowerL)
	public static final int layoutId2LowerM = 0x7f03000c;		// layoutID(LowerM)
	public static final int layoutId2LowerN = 0x7f03000d;		// layoutID(LowerN)
	public static final int layoutId2LowerO = 0x7f03000e;		// layoutID(LowerO)
	public static final int layoutId2LowerP = 0x7f03000f;		// layoutID(LowerP)
	public static final int layoutId2LowerQ = 0x7f030010;		// layoutID(LowerQ)
	public static final int layoutId2LowerR = 0x7f030011;		// layoutID(LowerR)
	public static final int layoutId2LowerS = 0x7f030012;		// layoutID(LowerS)
	public static final int layoutId2LowerT = 0x7f030013;		// layoutID(LowerT)
	public static final int layoutId2LowerU = 0x7f030014;		// layoutID(LowerU)
	public static final int layoutId2LowerV = 0x7f030015;		// layoutID(LowerV)
	public static final int layoutId2LowerW = 0x7f030016;		// layoutID(LowerW)
	public static final int layoutId2LowerX = 0x7f030017;		// layoutID(LowerX)
	public static final int layoutId2LowerY = 0x7f030018;		// layoutID(LowerY)
	/**
	 * layoutId2LowerZ ends at 0x7f030019, and the next value, 0x7f03001a, is held by
	 * layoutId2UpperA, which is how the two single-letter blocks meet without overlap.
	 */
	public static final int layoutId2LowerZ = 0x7f030019;		// layoutID(LowerZ)
	
	/**
	 * In these two-part names the first part picks the block and the second part picks the offset
	 * within it. This block continues directly after the Upper block at 0x7f030034; for example,
	 * layoutId2LowerALowerM is 0x34 plus 12, giving 0x7f030040.
	 */
	public static final int layoutId2LowerALowerA = 0x7f030034;		// layoutID(LowerAlowerA)
	public static final int layoutId2LowerALowerB = 0x7f030035;		// layoutID(LowerAlowerB)
	public static final int layoutId2LowerALowerC = 0x7f030036;		// layoutID(LowerAlowerC)
	public static final int layoutId2LowerALowerD = 0x7f030037;		// layoutID(LowerAlowerD)
	public static final int layoutId2LowerALowerE = 0x7f030038;		// layoutID(LowerAlowerE)
	public static final int layoutId2LowerALowerF = 0x7f030039;		// layoutID(LowerAlowerF)
	public static final int layoutId2LowerALowerG = 0x7f03003a;		// layoutID(LowerAlowerG)
	public static final int layoutId2LowerALowerH = 0x7f03003b;		// layoutID(LowerAlowerH)
	public static final int layoutId2LowerALowerI = 0x7f03003c;		// layoutID(LowerAlowerI)
	public static final int layoutId2LowerALowerJ = 0x7f03003d;		// layoutID(LowerAlowerJ)
	public static final int layoutId2LowerALowerK = 0x7f03003e;		// layoutID(LowerAlowerK)
	public static final int layoutId2LowerALowerL = 0x7f03003f;		// layoutID(LowerAlowerL)
	public static final int layoutId2LowerALowerM = 0x7f030040;		// layoutID(LowerAlowerM)
	public static final int layoutId2LowerALowerN = 0x7f030041;		// layoutID(LowerAlowerN)
	public static final int layoutId2LowerALowerO = 0x7f030042;		// layoutID(LowerAlowerO)
	public static final int layoutId2LowerALowerP = 0x7f030043;		// layoutID(LowerAlowerP)
	public static final int layoutId2LowerALowerQ = 0x7f030044;		// layoutID(LowerAlowerQ)
	public static final int layoutId2LowerALowerR = 0x7f030045;		// layoutID(LowerAlowerR)
	public static final int layoutId2LowerALowerS = 0x7f030046;		// layoutID(LowerAlowerS)
	public static final int layoutId2LowerALowerT = 0x7f030047;		// layoutID(LowerAlowerT)
	public static final int layoutId2LowerALowerU = 0x7f030048;		// layoutID(LowerAlowerU)
	public static final int layoutId2LowerALowerV = 0x7f030049;		// layoutID(LowerAlowerV)
	public static final int layoutId2LowerALowerW = 0x7f03004a;		// layoutID(LowerAlowerW)
	public static final int layoutId2LowerALowerX = 0x7f03004b;		// layoutID(LowerAlowerX)
	public static final int layoutId2LowerALowerY = 0x7f03004c;		// layoutID(LowerAlowerY)
	/**
	 * layoutId2LowerALowerZ is 0x34 plus 25, giving 0x7f03004d, which is why the following block
	 * starts at 0x7f03004e.
	 */
	public static final int layoutId2LowerALowerZ = 0x7f03004d;		// layoutID(LowerAlowerZ)
	
	/**
	 * The LowerA-upper block starts right after layoutId2LowerALowerZ at 0x7f03004e;
	 * layoutId2LowerAUpperM is 0x4e plus 12, giving 0x7f03005a, and layoutId2LowerAUpperZ ends at
	 * 0x7f030067.
	 */
	public static final int layoutId2LowerAUpperA = 0x7f03004e;		// layoutID(LowerAUpperA)
	public static final int layoutId2LowerAUpperB = 0x7f03004f;		// layoutID(LowerAUpperB)
	public static final int layoutId2LowerAUpperC = 0x7f030050;		// layoutID(LowerAUpperC)
	public static final int layoutId2LowerAUpperD = 0x7f030051;		// layoutID(LowerAUpperD)
	public static final int layoutId2LowerAUpperE = 0x7f030052;		// layoutID(LowerAUpperE)
	public static final int layoutId2LowerAUpperF = 0x7f030053;		// layoutID(LowerAUpperF)
	public static final int layoutId2LowerAUpperG = 0x7f030054;		// layoutID(LowerAUpperG)
	public static final int layoutId2LowerAUpperH = 0x7f030055;		// layoutID(LowerAUpperH)
	public static final int layoutId2LowerAUpperI = 0x7f030056;		// layoutID(LowerAUpperI)
	public static final int layoutId2LowerAUpperJ = 0x7f030057;		// layoutID(LowerAUpperJ)
	public static final int layoutId2LowerAUpperK = 0x7f030058;		// layoutID(LowerAUpperK)
	public static final int layoutId2LowerAUpperL = 0x7f030059;		// layoutID(LowerAUpperL)
	public static final int layoutId2LowerAUpperM = 0x7f03005a;		// layoutID(LowerAUpperM)
	public static final int layoutId2LowerAUpperN = 0x7f03005b;		// layoutID(LowerAUpperN)
	public static final int layoutId2LowerAUpperO = 0x7f03005c;		// layoutID(LowerAUpperO)
	public static final int layoutId2LowerAUpperP = 0x7f03005d;		// layoutID(LowerAUpperP)
	public static final int layoutId2LowerAUpperQ = 0x7f03005e;		// layoutID(LowerAUpperQ)
	public static final int layoutId2LowerAUpperR = 0x7f03005f;		// layoutID(LowerAUpperR)
	public static final int layoutId2LowerAUpperS = 0x7f030060;		// layoutID(LowerAUpperS)
	public static final int layoutId2LowerAUpperT = 0x7f030061;		// layoutID(LowerAUpperT)
	public static final int layoutId2LowerAUpperU = 0x7f030062;		// layoutID(LowerAUpperU)
	public static final int layoutId2LowerAUpperV = 0x7f030063;		// layoutID(LowerAUpperV)
	public static final int layoutId2LowerAUpperW = 0x7f030064;		// layoutID(LowerAUpperW)
	public static final int layoutId2LowerAUpperX = 0x7f030065;		// layoutID(LowerAUpperX)
	public static final int layoutId2LowerAUpperY = 0x7f030066;		// layoutID(LowerAUpperY)
	public static final int layoutId2LowerAUpperZ = 0x7f030067;		// layoutID(LowerAUpperZ)
	
	/**
	 * layoutId2LowerBLowerA takes 0x7f030068, the value right after layoutId2LowerAUpperZ, and is
	 * the highest id in the class, so the first unused value above the table is 0x7f030069.
	 */
	public static final int layoutId2LowerBLowerA = 0x7f030068;		// layoutID(LowerBlowerA)
}
