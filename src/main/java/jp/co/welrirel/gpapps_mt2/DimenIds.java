/*
 * Holds dimension identifiers dimenA to dimenE as int constants running consecutively from
 * 0x7f050000 to 0x7f050004.
 */
package jp.co.welrirel.gpapps_mt2;

/**
 * DimenIDクラス
 */
public final class DimenIds {
	public static final int dimenA = 0x7f050000;
	public static final int dimenB = 0x7f050001;
	public static final int dimenC = 0x7f050002;
	public static final int dimenD = 0x7f050003;
	public static final int dimenE = 0x7f050004;
}
