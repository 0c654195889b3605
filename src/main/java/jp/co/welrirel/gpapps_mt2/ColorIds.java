/*
 * Holds color identifiers colorA to colorG as int constants running consecutively from 0x7f060000
 * to 0x7f060006 in declaration order.
 */
package jp.co.welrirel.gpapps_mt2;

/**
 * ColorIDクラス
 */
public final class ColorIds {
	public static final int colorA = 0x7f060000;
	public static final int colorB = 0x7f060001;
	public static final int colorC = 0x7f060002;
	public static final int colorD = 0x7f060003;
	public static final int colorE = 0x7f060004;
	public static final int colorF = 0x7f060005;
	public static final int colorG = 0x7f060006;
}
