package jp.co.welrirel.util.log;

import android.util.Log;

public class LogUtil {
	private static final boolean DEBUG = false;

	private static final String SEPARATOR = " ";

	private LogUtil() {

	}

	/**
	 * 可変長引数文字列のリスト化と全引数のtoString
	 */
	private static String joinArgs(Object... args) {
		StringBuilder sb = new StringBuilder();
		for (Object obj : args) {
			if (obj != null) {
				Class<?> objClass = obj.getClass();
				if (objClass.isArray()) {
					int length = java.lang.reflect.Array.getLength(obj);
					for (int i = 0; i < length; i++) {
						sb.append(java.lang.reflect.Array.get(obj, i));
					}
				} else {
					sb.append(obj.toString());
				}
				sb.append(SEPARATOR);
			}
		}

		return sb.toString();
	}

	/**
	 * トレース出力例外付き TODO: 現状、Androidの Log.d で出力
	 * 
	 * @param tag
	 *            タグ
	 * @param tr
	 *            例外
	 * @param args
	 *            ログ
	 */
	public static void trace(String tag, Throwable tr, Object... args) {
		if (DEBUG) {
			Log.d(tag, joinArgs(args), tr);
		}
	}

	/**
	 * トレース出力 TODO: 現状、Androidの Log.d で出力
	 * 
	 * @param tag
	 *            タグ
	 * @param args
	 *            ログ
	 */
	public static void trace(String tag, Object... args) {
		if (DEBUG) {
			Log.d(tag, joinArgs(args));
		}
	}

	/**
	 * エラー出力例外付き
	 * 
	 * @param tag
	 *            タグ
	 * @param tr
	 *            例外
	 * @param args
	 *            メッセージ
	 */
	public static void error(String tag, Throwable tr, Object... args) {
		Log.e(tag, joinArgs(args), tr);
	}

	/**
	 * エラー出力
	 * 
	 * @param args
	 *            メッセージ
	 */
	public static void error(String tag, Object... args) {
		Log.e(tag, joinArgs(args));
	}

	/**
	 * デバッグ出力例外付き TODO: 現状、Androidの Log.d で出力
	 * 
	 * @param tag
	 *            タグ
	 * @param tr
	 *            例外
	 * @param args
	 *            メッセージ
	 */
	public static void debug(String tag, Throwable tr, Object... args) {
		if (DEBUG) {
			Log.d(tag, joinArgs(args), tr);
		}
	}

	/**
	 * デバッグ出力 TODO: 現状、Androidの Log.d で出力
	 * 
	 * @param tag
	 *            タグ
	 * @param args
	 *            メッセージ
	 */
	public static void debug(String tag, Object... args) {
		if (DEBUG) {
			Log.d(tag, joinArgs(args));
		}
	}



}
