/*
 * Holds style identifiers styleA to styleK as int constants whose values fill 0x7f0a0000 to
 * 0x7f0a000a exactly once each, but out of letter order, with styleF lowest and styleA highest.
 */
package jp.co.welrirel.gpapps_mt2;

/**
 * styleIDクラス
 */
public final class StyleIds {
	public static final int styleA = 0x7f0a000a;
	public static final int styleB = 0x7f0a0004;
	public static final int styleC = 0x7f0a0003;
	public static final int styleD = 0x7f0a0002;
	public static final int styleE = 0x7f0a0009;
	public static final int styleF = 0x7f0a0000;
	public static final int styleG = 0x7f0a0008;
	public static final int styleH = 0x7f0a0001;
	public static final int styleI = 0x7f0a0005;
	public static final int styleJ = 0x7f0a0006;
	public static final int styleK = 0x7f0a0007;
}
