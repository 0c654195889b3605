/*
 * Keeps an in-memory copy of the IME settings stored as key and int-value rows at the imesetting
 * path of SettingProviderContract.BASE_URI. The constructor loads every row once, and the getters
 * only return the cached fields. Each setter writes one key to the provider first and updates its
 * field only when exactly one row changed. insertSettingKeys and resetDefaults send a reset
 * request through insert and then reload everything. Flags are stored as ints, with true written
 * as 1.
 */
package jp.co.welrirel.bsfw.setting.bookview;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import jp.co.welrirel.bsfw.setting.provider.ImeSettingTable;
import jp.co.welrirel.bsfw.setting.provider.SettingProviderContract;

/**
 * ImeSettings
 */
public class ImeSettings {
	/** LOG_TAG */
	private static final String LOG_TAG = ImeSettings.class.getSimpleName();

	/** ImeSettingTable Uri */
	private static final Uri IME_SETTING_URI = Uri.withAppendedPath(SettingProviderContract.BASE_URI,
			"imesetting");

	/** 学習機能の有効無効 */
	private boolean learning;

	/** 逐次予測の機能の有効無効 */
	private boolean prediction;

	/** ワイルドカードの有効無効 */
	private boolean wildCard;

	/** 入力した文字を拡大表示の有効無効 */
	private boolean popupPreview;

	/** オートキャプスの有効無効 */
	private boolean autoCaps;

	/** スペル修正の有効無効 */
	private boolean spellCorrection;

	/** 入力した文字の太さ */
	private int strokeWidth;

	/** TimeOut */
	private int timeOut;

	/** 学習辞書のクリア有効無効 */
	private boolean clearLearnDictionary;

	/** ContentResolver */
	private ContentResolver resolver = null;

	/**
	 * コンストラクタ
	 *
	 * @param resolver
	 *            ContentResolver
	 */
	public ImeSettings(ContentResolver resolver) {
		// With a null resolver nothing is loaded, so every getter returns false or 0.
		if (resolver != null) {
			this.resolver = resolver;
			loadSettings();
		}
	}

	/**
	 * applySetting
	 *
	 * @param key
	 *            String
	 * @param value
	 *            int
	 */
	private void applySetting(String key, int value) {
		// Keys must match exactly, including case, and an unknown key changes no field. Flag keys
		// go through toBoolean, while StrokeWidth and TimeOut keep the raw int.
		if (key.equals("Learning")) {
			learning = toBoolean(value);
		} else if (key.equals("Prediction")) {
			prediction = toBoolean(value);
		} else if (key.equals("WildCard")) {
			wildCard = toBoolean(value);
		} else if (key.equals("PopupPreview")) {
			popupPreview = toBoolean(value);
		} else if (key.equals("AutoCaps")) {
			autoCaps = toBoolean(value);
		} else if (key.equals("SpellCorrection")) {
			spellCorrection = toBoolean(value);
		} else if (key.equals("StrokeWidth")) {
			strokeWidth = value;
		} else if (key.equals("TimeOut")) {
			timeOut = value;
		} else if (key.equals("ClearLearnDictionary")) {
			clearLearnDictionary = toBoolean(value);
		}
	}

	/**
	 * updateSetting
	 *
	 * @param resolver
	 *            ContentResolver
	 * @param key
	 *            String
	 * @param value
	 *            int
	 * @return boolean
	 */
	private static boolean updateSetting(ContentResolver resolver, String key, int value) {
		boolean res = false;
		try {
			ContentValues values = new ContentValues();
			// The key column value is wrapped in single quotes, so Learning becomes 'Learning',
			// while the where argument is the bare key; the provider's update passes the values
			// through DbValueUtils.unquoteValues before writing.
			String wherekey = "'" + key + "'";
			String where = ImeSettingTable.KEY_COLUMN + "=?";
			values.put(ImeSettingTable.KEY_COLUMN, wherekey);
			values.put(ImeSettingTable.VALUE_COLUMN, value);
			// Success means exactly one row changed: a missing key (0 rows) or a duplicated key (2
			// rows) both give false, and the calling setter then keeps its cached field.
			if (resolver.update(IME_SETTING_URI, values, where, new String[] { key }) == 1) {
				res = true;
			}
		} catch (Exception e) {
			// Any exception raised by the provider, such as an IllegalArgumentException for an
			// unknown table, is logged and turned into false.
			Log.d(LOG_TAG, e.getMessage());
		}
		return res;
	}

	/**
	 * boolean値に変換します。
	 *
	 * @param value
	 *            int型の値
	 * @return 変換したboolean値
	 */
	private static boolean toBoolean(int value) {
		// Any non-zero value counts as enabled, so 2 gives true.
		return value != 0;
	}

	/**
	 * int値に変換します。
	 *
	 * @param value
	 *            boolean値
	 * @return 変換したint値
	 */
	private static int toInt(boolean value) {
		return value ? 1 : 0;
	}

	/**
	 * loadSettings
	 */
	private void loadSettings() {

		String[] from = new String[] { ImeSettingTable.KEY_COLUMN, ImeSettingTable.VALUE_COLUMN };
		// The projection puts the key in column 0 and the value in column 1, which the loop reads
		// by index.
		Cursor cursor = resolver.query(IME_SETTING_URI, from, null, null, null);
		if (cursor != null) {
			int cursor_size = cursor.getCount();
			// With an empty cursor getCount is 0, so the loop never reads a row.
			cursor.moveToFirst();
			for (int i = 0; i < cursor_size; i++) {
				String name = cursor.getString(0);
				int value = cursor.getInt(1);
				// Keys missing from the table keep their previous cached values, which matters
				// when this runs again after a reset.
				applySetting(name, value);
				cursor.moveToNext();
			}
			cursor.close();
		} else {
			// A null cursor, which the provider returns when it gets no database, falls back to
			// the built-in defaults in ImeSettingTable.SETTINGS.
			for (int i = 0; i < ImeSettingTable.SETTINGS.length; i++) {
				applySetting(ImeSettingTable.SETTINGS[i].getKey(), ImeSettingTable.SETTINGS[i].getValue());
			}
		}
	}

	/**
	 * 学習機能の有効/無効を取得します。
	 * @return boolean 学習機能の有効/無効
	 */
	public boolean isLearning() {
		return learning;
	}

	/**
	 * isPrediction
	 *
	 * @return boolean
	 */
	public boolean isPrediction() {
		return prediction;
	}

	/**
	 * isWildCard
	 * @return boolean
	 */
	public boolean isWildCard() {
		return wildCard;
	}

	/**
	 * isPopupPreview
	 * @return boolean
	 */
	public boolean isPopupPreview() {
		return popupPreview;
	}

	/**
	 * isAutoCaps
	 * @return boolean
	 */
	public boolean isAutoCaps() {
		return autoCaps;
	}

	/**
	 * isSpellCorrection
	 * @return boolean
	 */
	public boolean isSpellCorrection() {
		return spellCorrection;
	}

	/**
	 * getStrokeWidth
	 * @return int
	 */
	public int getStrokeWidth() {
		return strokeWidth;
	}

	/**
	 * getTimeOut
	 * @return int
	 */
	public int getTimeOut() {
		return timeOut;
	}

	/**
	 * 学習辞書クリアの有効/無効を取得します。
	 * @return boolean 学習辞書クリアの有効/無効
	 */
	public boolean isClearLearnDictionary() {
		return clearLearnDictionary;
	}

	/**
	 * 入力した文字の太さを変更します。
	 * @param strokeWidth 入力した文字の太さ
	 * @return boolean 成功したか
	 */
	public boolean setStrokeWidth(int strokeWidth) {
		// A failed write leaves the cached value unchanged, so the getter keeps reporting the last
		// value the provider confirmed.
		boolean updated = updateSetting(resolver, "StrokeWidth", strokeWidth);
		if (updated) {
			this.strokeWidth = strokeWidth;
		}
		return updated;
	}

	/**
	 * 学習機能の有効/無効を変更します。
	 * @param learning 学習機能の有効/無効
	 * @return boolean 成功したか
	 */
	public boolean setLearning(boolean learning) {
		boolean updated = updateSetting(resolver, "Learning", toInt(learning));
		if (updated) {
			this.learning = learning;
		}
		return updated;
	}

	/**
	 * 学習辞書クリアの有効/無効を変更します。
	 * @param clearLearnDictionary 学習辞書クリアの有効/無効
	 * @return boolean 成功したか
	 */
	public boolean setClearLearnDictionary(boolean clearLearnDictionary) {
		boolean updated = updateSetting(resolver, "ClearLearnDictionary",toInt(clearLearnDictionary));
		if (updated) {
			this.clearLearnDictionary = clearLearnDictionary;
		}
		return updated;
	}

	/**
	 * 指定したキーの設定のリセットを要求し、設定を読み込み直します。
	 * @param value value
	 * @return boolean
	 */
	public boolean insertSettingKeys(String[] value) {
		// The delete below removes the last character: the trailing comma when keys were given, so
		// {Learning, TimeOut} gives imesetting/Learning,TimeOut, or the slash itself for null or
		// empty input, leaving just imesetting.
		StringBuffer sb = new StringBuffer("imesetting");
		sb.append("/");
		if (value != null) {
			for (int i = 0; i < value.length; i++) {
				sb.append(value[i]).append(",");
			}
		}
		sb.delete(sb.length() - 1, sb.length());
		// The provider's insert treats a path starting with /reset as a reset: segment 1 names the
		// table, and the optional segment 2, the key list, goes to restoreDefaults.
		Uri uri = Uri.withAppendedPath(SettingProviderContract.RESET_URI, sb.toString());
		// An empty ContentValues is sent because the provider rejects null values before it checks
		// for a reset path.
		ContentValues values = new ContentValues();
		resolver.insert(uri, values);
		// The insert result is not examined: all fields are reloaded and true is returned whenever
		// no exception escapes.
		this.loadSettings();
		return true;
	}

	/**
	 * 逐次予測の機能の有効・無効を変更します。
	 * @param prediction 逐次予測の有効無効
	 * @return boolean 書き込み成功
	 */
	public boolean setPrediction(boolean prediction) {
		boolean updated = updateSetting(resolver, "Prediction", toInt(prediction));
		if (updated) {
			this.prediction = prediction;
		}
		return updated;
	}

	/**
	 * ワイルドカードの有効無効を変更します。
	 * @param wildcard ワイルドカードの有効無効
	 * @return 書き込み成功
	 */
	public boolean setWildCard(boolean wildcard) {
		boolean updated = updateSetting(resolver, "WildCard", toInt(wildcard));
		if (updated) {
			this.wildCard = wildcard;
		}
		return updated;
	}

	/**
	 * 入力した文字を拡大表示の有効無効を設定します。
	 * @param popupPreview 入力した文字を拡大表示の有効無効
	 * @return 書き込み成功
	 */
	public boolean setPopupPreview(boolean popupPreview) {
		boolean updated = updateSetting(resolver, "PopupPreview", toInt(popupPreview));
		if (updated) {
			this.popupPreview = popupPreview;
		}
		return updated;
	}

	/**
	 * オートキャプスの有効無効を設定します。
	 * @param autoCaps オートキャプスの有効無効
	 * @return 書き込み成功
	 */
	public boolean setAutoCaps(boolean autoCaps) {
		boolean updated = updateSetting(resolver, "AutoCaps", toInt(autoCaps));
		if (updated) {
			this.autoCaps = autoCaps;
		}
		return updated;
	}

	/**
	 * スペル修正の有効無効を設定します。
	 * @param spellCorrection スペル修正の有効無効
	 * @return 書き込み成功
	 */
	public boolean setSpellCorrection(boolean spellCorrection) {
		boolean updated = updateSetting(resolver, "SpellCorrection", toInt(spellCorrection));
		if (updated) {
			this.spellCorrection = spellCorrection;
		}
		return updated;
	}

	/**
	 * TimeOutを変更します。
	 * @param timeOut TimeOut
	 * @return 書き込み成功
	 */
	public boolean setTimeOut(int timeOut) {
		boolean updated = updateSetting(resolver, "TimeOut", timeOut);
		if (updated) {
			this.timeOut = timeOut;
		}
		return updated;
	}

	/**
	 * 初期値に設定します。
	 * @return 書き込み成功
	 */
	public boolean resetDefaults() {
		// Null keys give the path imesetting with no key segment, so the provider hands null to
		// restoreDefaults as the key list.
		return insertSettingKeys(null);
	}

}
