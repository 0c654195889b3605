/*
 * Integer status codes and the arithmetic that maps them into one five-digit numbering. The
 * constants name raw values. categoryOf buckets a code by its ten-thousands band. adjustCode turns
 * a raw code into a five-digit code by adding a band base and an optional category offset, and
 * toLegacyCode shifts a value into the 55000 range. adjustCode picks its base through subCodeBase
 * for three-digit codes and through codeBase for the rest, so the three methods have to change
 * together. Several constants share a value, so a comparison cannot tell those names apart.
 */
package jp.co.welrirel.bsfw.serversync.apis;

public class ErrorCodes {
	public static final int CODE_30007 = 30007;
	public static final int CODE_30008 = 30008;
	public static final int CODE_30009 = 30009;
	public static final int CODE_30010 = 30010;
	public static final int CODE_30011 = 30011;
	public static final int CODE_30012 = 30012;
	public static final int CODE_30013 = 30013;
	public static final int CODE_30014 = 30014;
	public static final int CODE_30015 = 30015;
	public static final int CODE_30016 = 30016;
	public static final int CODE_30017 = 30017;
	/**
	 * Same value as CODE_30000 further down; either name matches 30000.
	 */
	public static final int CODE_30000_ALT = 30000;
	public static final int CODE_2000 = 2000;
	public static final int CODE_40000 = 40000;
	public static final int CODE_40001 = 40001;
	public static final int CODE_40002 = 40002;
	public static final int CODE_40003 = 40003;
	public static final int CODE_40004 = 40004;
	public static final int CODE_40005 = 40005;
	public static final int CODE_40006 = 40006;
	public static final int CODE_40007 = 40007;
	public static final int CODE_50000 = 50000;
	public static final int CODE_50001 = 50001;
	public static final int CODE_50002 = 50002;
	public static final int CODE_50003 = 50003;
	public static final int CODE_50004 = 50004;
	public static final int CODE_10000 = 10000;
	public static final int CODE_50005 = 50005;
	public static final int CODE_50006 = 50006;
	public static final int CODE_50007 = 50007;
	public static final int CODE_50008 = 50008;
	public static final int CODE_50009 = 50009;
	public static final int CODE_50010 = 50010;
	public static final int CODE_50011 = 50011;
	public static final int CODE_50012 = 50012;
	public static final int CODE_50013 = 50013;
	public static final int CODE_50014 = 50014;
	public static final int CODE_50015 = 50015;
	public static final int CODE_50016 = 50016;
	public static final int CODE_50017 = 50017;
	public static final int CODE_50018 = 50018;
	public static final int CODE_50019 = 50019;
	public static final int CODE_50020 = 50020;
	public static final int CODE_50021 = 50021;
	public static final int CODE_50022 = 50022;
	public static final int CODE_50023 = 50023;
	public static final int CODE_50024 = 50024;
	public static final int CODE_50025 = 50025;
	public static final int CODE_60000 = 60000;
	public static final int CODE_60001 = 60001;
	public static final int CODE_70000 = 70000;
	public static final int CODE_70001 = 70001;
	public static final int CODE_70002 = 70002;
	public static final int CODE_70003 = 70003;
	public static final int CODE_70005 = 70005;
	public static final int CODE_70006 = 70006;
	public static final int CODE_70007 = 70007;
	public static final int CODE_70008 = 70008;
	public static final int CODE_70009 = 70009;
	public static final int CODE_70011 = 70011;
	public static final int CODE_70012 = 70012;
	public static final int CODE_70013 = 70013;
	public static final int CODE_70014 = 70014;
	public static final int CODE_70018 = 70018;
	public static final int CODE_70020 = 70020;
	public static final int CODE_70021 = 70021;
	public static final int CODE_70022 = 70022;
	public static final int CODE_70023 = 70023;
	public static final int CODE_70024 = 70024;
	public static final int CODE_70025 = 70025;
	public static final int CODE_70026 = 70026;
	public static final int CODE_70027 = 70027;
	public static final int CODE_70029 = 70029;
	public static final int CODE_70030 = 70030;
	public static final int CODE_70031 = 70031;
	public static final int CODE_70032 = 70032;
	public static final int CODE_70033 = 70033;
	public static final int CODE_70034 = 70034;
	public static final int CODE_70035 = 70035;
	public static final int CODE_70036 = 70036;
	public static final int CODE_70037 = 70037;
	public static final int CODE_70038 = 70038;
	public static final int CODE_70039 = 70039;
	public static final int CODE_70040 = 70040;
	public static final int CODE_70100 = 70100;
	public static final int CODE_70200 = 70200;
	public static final int CODE_80001 = 80001;
	/**
	 * CODE_1000 and CODE_1000_ALT are both 1000, as CODE_2000 and CODE_2000_ALT are both 2000, so
	 * adjustCode accepts either name as a category offset.
	 */
	public static final int CODE_1000 = 1000;
	public static final int CODE_NEG_200 = -200;
	public static final int CODE_NEG_201 = -201;
	public static final int CODE_NEG_300 = -300;
	public static final int CODE_NEG_301 = -301;
	public static final int CODE_NEG_310 = -310;
	public static final int CODE_NEG_311 = -311;
	public static final int CODE_NEG_312 = -312;
	public static final int CODE_NEG_320 = -320;
	public static final int CODE_NEG_321 = -321;
	public static final int CODE_NEG_322 = -322;
	public static final int CODE_NEG_323 = -323;
	public static final int CODE_NEG_400 = -400;
	public static final int CODE_NEG_401 = -401;
	public static final int CODE_NEG_410 = -410;
	public static final int CODE_NEG_411 = -411;
	public static final int CODE_NEG_412 = -412;
	public static final int CODE_NEG_413 = -413;
	public static final int CODE_NEG_414 = -414;
	public static final int CODE_NEG_420 = -420;
	public static final int CODE_NEG_421 = -421;
	public static final int CODE_NEG_422 = -422;
	public static final int CODE_NEG_430 = -430;
	public static final int CODE_NEG_431 = -431;
	public static final int CODE_NEG_500 = -500;
	public static final int CODE_NEG_501 = -501;
	public static final int CODE_NEG_502 = -502;
	public static final int CODE_NEG_503 = -503;
	public static final int CODE_NEG_504 = -504;
	public static final int CODE_NEG_600 = -600;
	public static final int CODE_NEG_601 = -601;
	public static final int CODE_NEG_602 = -602;
	public static final int CODE_NEG_603 = -603;
	public static final int CODE_NEG_604 = -604;
	public static final int CODE_NEG_605 = -605;
	public static final int CODE_NEG_700 = -700;
	public static final int CODE_NEG_701 = -701;
	public static final int CODE_NEG_702 = -702;
	public static final int CODE_NEG_703 = -703;
	public static final int CODE_NEG_704 = -704;
	public static final int CODE_NEG_705 = -705;
	public static final int CODE_NEG_800 = -800;
	public static final int CODE_NEG_801 = -801;
	public static final int CODE_NEG_802 = -802;
	public static final int CODE_NEG_803 = -803;
	public static final int CODE_NEG_810 = -810;
	public static final int CODE_NEG_811 = -811;
	public static final int CODE_NEG_812 = -812;
	public static final int CODE_NEG_813 = -813;
	public static final int CODE_NEG_820 = -820;
	public static final int CODE_NEG_821 = -821;
	public static final int CODE_NEG_822 = -822;
	public static final int CODE_NEG_823 = -823;
	public static final int CODE_NEG_830 = -830;
	public static final int CODE_NEG_831 = -831;
	public static final int CODE_NEG_832 = -832;
	public static final int CODE_NEG_833 = -833;
	public static final int CODE_NEG_840 = -840;
	public static final int CODE_NEG_841 = -841;
	public static final int CODE_NEG_842 = -842;
	public static final int CODE_NEG_843 = -843;
	public static final int CODE_NEG_850 = -850;
	public static final int CODE_NEG_851 = -851;
	public static final int CODE_NEG_852 = -852;
	public static final int CODE_NEG_860 = -860;
	public static final int CODE_NEG_861 = -861;
	public static final int CODE_NEG_862 = -862;
	public static final int CODE_NEG_870 = -870;
	public static final int CODE_NEG_871 = -871;
	public static final int CODE_NEG_872 = -872;

	/**
	 * Small codes like these take the last branch of adjustCode: 8 with category 0 becomes 70000 +
	 * 8 = 70008, the status value LoginApi treats as guest mode.
	 */
	public static final int CODE_0 = 0;
	public static final int CODE_1 = 1;
	public static final int CODE_2 = 2;
	public static final int CODE_3 = 3;
	public static final int CODE_4 = 4;
	public static final int CODE_5 = 5;
	public static final int CODE_6 = 6;
	public static final int CODE_7 = 7;
	public static final int CODE_8 = 8;
	public static final int CODE_999 = 999;
	public static final int CODE_1000_ALT = 1000;
	public static final int CODE_2000_ALT = 2000;
	public static final int CODE_3000 = 3000;
	public static final int CODE_4000 = 4000;
	public static final int CODE_5000 = 5000;

	/**
	 * Equal to CODE_0.
	 */
	public static final int CODE_0_ALT = 0;
	public static final int CODE_20 = 20;
	public static final int CODE_21 = 21;
	public static final int CODE_22 = 22;
	public static final int CODE_19 = 19;

	public static final int CODE_40 = 40;
	public static final int CODE_41 = 41;
	public static final int CODE_42 = 42;
	public static final int CODE_43 = 43;
	public static final int CODE_44 = 44;
	public static final int CODE_27 = 27;
	public static final int CODE_31 = 31;
	public static final int CODE_40301 = 40301;

	public static final int CODE_10001 = 10001;
	public static final int CODE_10002 = 10002;
	public static final int CODE_10003 = 10003;
	public static final int CODE_10004 = 10004;
	public static final int CODE_10005 = 10005;
	public static final int CODE_10006 = 10006;
	public static final int CODE_10007 = 10007;
	public static final int CODE_10008 = 10008;
	public static final int CODE_20001 = 20001;
	public static final int CODE_20002 = 20002;
	public static final int CODE_20003 = 20003;
	public static final int CODE_20004 = 20004;
	public static final int CODE_20005 = 20005;
	public static final int CODE_20006 = 20006;
	public static final int CODE_20007 = 20007;
	public static final int CODE_20008 = 20008;
	public static final int CODE_20009 = 20009;
	public static final int CODE_20010 = 20010;
	public static final int CODE_30000 = 30000;
	public static final int CODE_30001 = 30001;
	public static final int CODE_30002 = 30002;
	public static final int CODE_30003 = 30003;
	public static final int CODE_30004 = 30004;
	public static final int CODE_30005 = 30005;
	public static final int CODE_30006 = 30006;

	/**
	 * Maps a code to a three-digit category by the band it falls in, testing the upper bounds in
	 * ascending order so the first match wins.
	 */
	public static int categoryOf(int code) {
		// Codes below 10000, including every negative code, and codes of 90000 or more all keep 0.
		int result = 0;

		if (code >= CODE_10000) {
			if (code < 20000) {
				// Bands are half-open: 19999 gives 110 and 20000 gives 220, while 70036 gives 270.
				result = 110;
			} else if (code < CODE_30000) {
				result = 220;
			} else if (code < CODE_40000) {
				result = 230;
			} else if (code < CODE_50000) {
				result = 240;
			} else if (code < CODE_60000) {
				result = 250;
			} else if (code < CODE_70000) {
				result = 260;
			} else if (code < 80000) {
				result = 270;
			} else if (code < 90000) {
				result = 280;
			}
		}

		return result;
	}

	/**
	 * Returns a five-digit code for a raw code, adding categoryCode only when it is one of the
	 * accepted offsets.
	 */
	public static int adjustCode(int code, int categoryCode) {
		// Only the exact offsets 1000, 2000, 3000 and 4000 are kept; anything else, such as 500 or
		// a negative value, adds nothing.
		if (categoryCode != CODE_1000
				&& categoryCode != CODE_2000
				&& categoryCode != CODE_3000
				&& categoryCode != CODE_4000) {
			// カテゴリコードが正しくない場合は 0 とする。
			categoryCode = 0;
		}

		// Zero passes through as 0 and never takes the category offset.
		if (code == 0) {
			// 正常値
		} else if (code >= 10000) {
			// Codes that already have five digits only gain the offset: 70036 with category 2000
			// gives 72036.
			code += categoryCode;
		} else if (code > 100 && code < 1000) {
			// Codes 101 to 999 keep their last two digits on a base chosen from the hundreds: 307
			// gives 60000 + 7 = 60007, 306 gives 50006, and 250 gives 70050.
			int base = subCodeBase(code);
			// The hundreds digit is dropped here, so 301 and 401 both keep 1 and only the base can
			// tell them apart.
			code %= 100;
			code += base + categoryCode;
		} else {
			// Every remaining code lands here: nonzero codes up to 100, codes 1000 to 9999, and
			// all negative codes. For example, -401 gives 50000 + 401 = 50401, -200 gives 70200,
			// and 100 gives 70100.
			int base = codeBase(code);
			if (code < 0) {
				// The sign is dropped only after the base is chosen, because codeBase matches the
				// negative values.
				code *= -1;
			}
			code += base + categoryCode;
		}
		return code;
	}

	/**
	 * Adds 55000 with no range check: 3 gives 55003 and -1 gives 54999.
	 */
	public static int toLegacyCode(int scmscStatus) {
		return 55000 + scmscStatus;
	}

	/**
	 * Chooses the base for codes outside the three-digit range: the listed negative codes take
	 * 50000, and any other nonzero code takes 70000.
	 */
	private static int codeBase(int code) {
		int base = 0;

		switch (code) {
		case 0:
			break;
		case -401:
		case -411:
		case -412:
		case -413:
		case -414:
		case -431:
		case -703:
		case -704:
			base = 50000;
			break;
		default:
			base = 70000;
			break;
		}

		return base;
	}

	/**
	 * Chooses the base for three-digit codes: it starts at 70000 and changes only for a few
	 * endings in the 300s and 400s.
	 */
	private static int subCodeBase(int code) {
		int base = 70000;

		if (code > 100) {
			if (code >= 200) {
				if (code >= 300) {
					if (code < 400) {
						// Here code % 300 is the last two digits, so 307 hits case 7 and 306 hits
						// case 6, while 317 gives 17 and keeps 70000.
						switch (code % 300) {
						case 7:
							base = 60000;
							break;
						case 6:
							base = 50000;
							break;
						}
					} else if (code < 500) {
						// In the 400s only an ending of 7 changes the base, so 406 keeps 70000,
						// unlike 306.
						switch (code % 400) {
						case 7:
							base = 60000;
							break;
						}
					}
				}
			}
		}

		return base;
	}
}
