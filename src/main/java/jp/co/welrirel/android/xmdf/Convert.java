/*
 * Converts between BookMark objects and bookmark strings. bookMarkToString writes "&offset" when
 * the flow ID is 0. Otherwise it writes "PG", then the flow ID decoded pair by pair into
 * characters, then "#offset". stringToBookMark hands the text to searchingString, which accepts
 * "PG<id>", "PG<id>#<offset>", "PG<id>/CR<charId>", "%<block>" and "&<offset>" and re-encodes ids
 * with string2hex. It returns null for empty or unparseable input.
 */
package jp.co.welrirel.android.xmdf;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Convert {

	private static final long FLOW_ID_MIN = 0;

	private static final long FLOW_ID_MAX = 2054847098L;

	private static final int OFFSET_MIN = 0x00000000;

	private static final String MARK_PERCENT = "%";

	private static final String MARK_AMPERSAND = "&";

	private static final String MARK_SHARP = "#";

	private static final String MARK_SLASH_CR = "/CR";

	private static final String STRING_MATCHES = "$1";

	private static Pattern mPattern = Pattern.compile("PG([0-9a-zA-Z]*)");
	private static Pattern mDigitpattern = Pattern.compile("\\d");
	private static Pattern mSpecialpattern = Pattern.compile("\\W");

	/**
	 * BookMark型の情報を文字列型へ変換します。
	 *
	 * @param mark
	 *            ブックマーク
	 * @return ブックマークが示す文字列
	 */
	public static String bookMarkToString(BookMark mark) {

		String markString = null;

		try {
			long fId = mark.getFlowID();
			long off = mark.getOffset();

			//引数check
			ArgumentCheck check = ArgumentCheck.getInstance();
			check.check(FLOW_ID_MIN, FLOW_ID_MAX, fId);
			check.check(OFFSET_MIN, (0x00000000FFFFFFFFL), off);

			if (fId == FLOW_ID_MIN) {
				// フローIDがない場合はオフセットのみ
				markString = String.format("%s%s", MARK_AMPERSAND, Long
						.toString(off));
			} else {
				// Example: flow ID 0x4142 gives "4142", hex2string turns it into "AB", and offset
				// 10 yields "PGAB#10".
				String flowID = Long.toString(fId, 16);
				flowID = hex2string(flowID);
				if (flowID == null) {
					return null;
				}
				markString = String.format("%s%s%s%s", "PG", flowID, MARK_SHARP,
						Long.toString(off));
			}
		} catch (IllegalArgumentException e) {
		}
		// Null comes back when hex2string returns null, or when a range check throws
		// IllegalArgumentException, because the catch leaves markString null.
		return markString;
	}

	/**
	 * LONG型の文字が16進数扱いの値を文字型に変換します。
	 *
	 * @param hexstr
	 *            文字型に変換したいLONG型の文字
	 * @return 変換した文字列。空か奇数長の場合はnull
	 */
	private static String hex2string(String hexstr) {
		String result = null;
		int len = hexstr.length();
		// Each two hex digits become one char, so "4142" gives "AB"; an odd length such as "414"
		// returns null.
		if (!isEmpty(hexstr) && (len % 2) == 0) {
			int count = len / 2;
			StringBuffer buffer = new StringBuffer(len);
			String hexPair = null;
			for (int i = 0; i < count; i++) {
				hexPair = hexstr.substring(i * 2, i * 2 + 2);
				buffer.append((char)Integer.parseInt(String.valueOf(Long.decode("0x" + hexPair))));
			}
			result = buffer.toString();
		}

		return result;
	}

	/**
	 * 指定した文字列に半角数字が含まれているかどうか判定します。
	 *
	 * @param str
	 *            判定する文字列
	 * @return 半角数字が含まれている場合true
	 */
	private static boolean isDigitsOnly(CharSequence str) {

		Matcher m = mDigitpattern.matcher(str);

		// find() succeeds if a single digit appears anywhere, so "1a" passes here; a later
		// parseLong on such text throws NumberFormatException, which stringToBookMark maps to
		// null.
		return m.find();
	}

	/**
	 * 指定した文字列が空文字、もしくはNULLかどうか判定します。
	 *
	 * @param str
	 *            空文字かNULLかどうかを判定する文字列
	 * @return 文字列 が空文字、もしくはNULLの場合true
	 */
	private static boolean isEmpty(CharSequence str) {
		if (str == null || str.length() == 0)
			return true;
		else
			return false;
	}

	/**
	 * 特殊文字を判別するメソッド。
	 *
	 * @param parts
	 *            特殊文字を判別する文字列
	 * @return 特殊文字を含むか空文字がある場合true
	 */
	private static boolean isSpecial(String[] parts) {
		int partCount = parts.length; // 分割した文字列の数
		boolean flag = false; // 特殊文字の有無判定フラグ
		Matcher m;
		for (int i=0; i!=partCount; ++i) {
			m = mSpecialpattern.matcher(parts[i]);
			// \W matches any character other than a letter, digit or underscore, so one part like
			// "A-B", or one empty part, makes the whole array count as special.
			if (m.find() == true || isEmpty(parts[i]) == true) {
				flag = true; // 特殊文字が含まれている場合
				break;
			}
		}

		return flag;
	}

	/**
	 * BookMarkコンバートメソッド。
	 *
	 * @param markString
	 *            ブックマーク文字列
	 * @return ブックマーク
	 */
	private static BookMark searchingString(String markString) {

		BookMark mark = null;
		Matcher m = mPattern.matcher(markString);
		String[] parts = null;// 分割した文字列
		if (m.find() == true) {
			mark = new BookMark();

			// replaceAll keeps only the captured id of each PG match, so "PGAB#12" becomes
			// "AB#12".
			String markBody = m.replaceAll(STRING_MATCHES);
			int crIndex = markBody.indexOf(MARK_SLASH_CR);
			int sharpIndex = markBody.indexOf(MARK_SHARP);
			// フローIDのみの場合
			if (crIndex == -1 && sharpIndex == -1) {
				long flow = 0;
				flow = string2hex(markBody);
				mark.setFlowID(flow);
				// #区切りでオフセットを持つ場合
			} else if (sharpIndex != -1) {
				long flow = 0;
				long offset = 0;
				// split drops trailing empty strings, so "AB#" yields one part and fails the
				// length check below.
				parts = markBody.split(MARK_SHARP);
				// 文字列長さが0もしくは、特殊記号種が含まれている場合を判定。
				if (isSpecial(parts) != true && parts.length == 2) {
					flow = string2hex(parts[0]);
					mark.setFlowID(flow);
					if (isDigitsOnly(parts[1])) {
						offset = Long.parseLong(parts[1]);
						mark.setOffset(offset);
					}else{
						mark = null;
					}
				}else {
					mark = null;
				}
				// /CR区切りで文字IDを持つ場合
			}else if (crIndex !=-1) {
				long flow = 0;
				long charId;
				parts = markBody.split(MARK_SLASH_CR);
				// 文字列長さが0もしくは、特殊記号種が含まれている場合を判定。
				if (isSpecial(parts) != true && parts.length == 2) {
					flow = string2hex(parts[0]);
					mark.setFlowID(flow);
					if (isDigitsOnly(parts[1])) {
						// The character ID is encoded character by character like the flow ID, so
						// "12" becomes 0x3132.
						charId = string2hex(parts[1]);
						mark.setCharID(charId);
					}else{
						mark = null;
					}
				}else {
					mark = null;
				}
			}
			// %123形式
		} else if(markString.indexOf(MARK_PERCENT)==0) {
			mark = new BookMark();
			String number = markString.substring(1);
			if ( isDigitsOnly(number)==true ) {
				mark.setBlockNo(Integer.parseInt(number));
			}else {
				mark = null;
			}
			// &123形式
		} else if(markString.indexOf(MARK_AMPERSAND)==0) {
			mark = new BookMark();
			String number = markString.substring(1);
			if ( isDigitsOnly(number)==true ) {
				mark.setOffset(Long.parseLong(number));
			}else {
				mark = null;
			}

		}
		return mark;
	}

	/**
	 * 文字型のフローIDを16進数に変換します。
	 *
	 * @param str
	 *            文字型のフローID
	 * @return 16進数のフローID
	 */
	private static long string2hex(String str) {

		int length = str.length();
		StringBuilder sb = new StringBuilder();
		int charCode = 0;

		for (int i=0; i!=length; ++i) {
			charCode = str.charAt(i);
			sb.append(Integer.toHexString(charCode));
		}

		// Each char code is appended in hex, so "AB" gives "4142", which is 16706. An empty
		// string, or a result too long for a long, throws NumberFormatException.
		return Long.parseLong(sb.toString(), 16);
	}

	/**
	 * 文字列をBookMark型へ変換します。
	 *
	 * @param markString
	 *            ブックマークが示す文字列
	 * @return 文字型から変換したBookMark型のブックマーク
	 */
	public static BookMark stringToBookMark(String markString) {

		BookMark mark = null;

		if (isEmpty(markString) == true) {
			return mark;
		}

		// A NumberFormatException from any parse step becomes null, as does a string that matches
		// none of the formats.
		try {
			mark = searchingString(markString);
		} catch (NumberFormatException e) {
			mark = null;
		}

		return mark;
	}
}
