/*
 * Holds one ad configuration (a client ID, two ad codes and a comma-joined keyword list) and
 * blocks reads until it is valid. Each setter checks its value and clears the keywords, and
 * addKeyword appends only while the whole configuration is valid. So keywords count only when they
 * come after the client ID and both codes. getCode and buildQueryString give the empty-code marker
 * or "" until isConfigValid passes, and reset discards a partly filled configuration.
 */
package jp.co.welrirel.admodule.admanager.adcode;

import android.content.Context;

final class AdCodeConfig {

	/**
	 * キーワード設定用の文字列です。
	 */
	private static final String KEYWORD_PARAM_NAME = "k";

	/**
	 * 広告枠サイズ設定用の文字列です。
	 */
	private static final String SIZE_PARAM_NAME = "l";

	/**
	 * キーワード区切り用の文字列です。
	 */
	private static final String KEYWORD_SEPARATOR = ",";

	/**
	 * クライアントIDの最大文字数です。
	 */
	private static final int MAX_CLIENT_ID_LENGTH = 32;

	/**
	 * アドコードの最大文字数です。
	 */
	private static final int MAX_CODE_LENGTH = 24;

	/**
	 * キーワードの最大文字数です。
	 */
	private static final int MAX_KEYWORD_LENGTH = 64;

	/**
	 * キーワードの最大設定数です。
	 */
	private static final int MAX_KEYWORD_COUNT = 20;

	/** 設定オブジェクトを生成した当事者のコンテキスト */
	private Context context;

	/** クライアントID */
	private String clientId;

	/** 0000の広告コード */
	private String code0000;

	/** 0001の広告コード */
	private String code0001;

	/** キーワード一覧 */
	private String keywords;

	/** キーワード数 */
	private int keywordCount;

	/**
	 * コンストラクタ。
	 * @param context コンテキスト
	 */
	public AdCodeConfig(final Context context) {
		this.context = context;
		// Starting from reset leaves a new object invalid, because both codes hold the empty-code
		// marker until they are set.
		reset();
	}

	/**
	 * 設定内容が利用可能か判定する。<br>
	 * @return 利用可能な場合true、そうでない場合false
	 */
	private boolean isConfigValid() {
		// クライアントIDが設定済みか、端末シリアルが空でクライアントIDも空の場合に有効とする
		String serial = AdDownloader.getDeviceSerial(context);
		// Both codes must differ from the marker. The client ID may stay empty only when the
		// device serial is also empty, since setClientId never accepts an empty ID.
		return (clientId != null
				&& ( clientId.length() > 0
						|| (serial.length() == 0 && clientId.length() == 0))
				&& code0000 != null
				&& code0000.compareTo(AdCodeLoader.EMPTY_VALUE) != 0
				&& code0001 != null
				&& code0001.compareTo(AdCodeLoader.EMPTY_VALUE) != 0);
	}

	/**
	 * 内容をクリアする。
	 */
	public void reset() {
		clientId = "";
		code0000 = AdCodeLoader.EMPTY_VALUE;
		code0001 = AdCodeLoader.EMPTY_VALUE;
		keywords = "";
		keywordCount = 0;
	}

	/**
	 * クライアントID設定。広告端末に固有なIDのみ設定可
	 * @param clientId クライアントID
	 * @throws AdCodeException 設定内容異常
	 */
	public void setClientId(final String clientId) throws AdCodeException {
		// The ID must equal the device serial exactly and be 1 to 32 characters long, so a
		// 33-character serial can never be stored and the configuration stays invalid.
		if(clientId == null
				|| clientId.compareTo(AdDownloader.getDeviceSerial(context)) != 0
				|| clientId.length() <= 0
				|| clientId.length() > MAX_CLIENT_ID_LENGTH) {
			throw new AdCodeException("Bad clientId.");
		}
		this.clientId = clientId;
		// Clearing here, and in the code setters, drops any keyword that was added under the
		// previous values.
		keywords = "";
		keywordCount = 0;
	}

	/**
	 * サイズ0000の広告コードを設定。
	 * @param code0000 サイズ0000の広告コード
	 */
	public void setCode0000(final String code0000) throws AdCodeException {
		if(code0000 == null
				|| code0000.length() > MAX_CODE_LENGTH) {
			throw new AdCodeException("Bad code0000.");
		}
		this.code0000 = code0000;
		keywords = "";
		keywordCount = 0;
	}

	/**
	 * サイズ0001の広告コードを設定。
	 * @param code0001 サイズ0001の広告コード
	 */
	public void setCode0001(final String code0001) throws AdCodeException {
		if(code0001 == null
				|| code0001.length() > MAX_CODE_LENGTH) {
			throw new AdCodeException("Bad code0001.");
		}
		this.code0001 = code0001;
		keywords = "";
		keywordCount = 0;
	}

	/**
	 * キーワード追加。
	 * @param keyword キーワード
	 */
	public void addKeyword(final String keyword) {
		// A keyword given before the configuration is valid is dropped and not counted.
		if(isConfigValid()) {
			if((keyword != null)
					&& (keyword.length() <= MAX_KEYWORD_LENGTH)
					&& (keywordCount < MAX_KEYWORD_COUNT)) {
				if(keywords.length() != 0) {
					keywords = keywords + KEYWORD_SEPARATOR;
				}
				keywords = keywords + keyword;
			}
			// Every call made while the configuration is valid is counted, accepted or not, so a
			// keyword over 64 characters still uses one of the 20 slots.
			keywordCount++;
		}
	}

	/**
	 * 広告コード取得。<br>
	 * クライアントIDに正しい設定値が読み込まれていない場合には<br>
	 * 広告コードの取得は失敗します。
	 * @param size 広告枠のサイズ。"0000"か"0001"が指定可能
	 * @return 広告コード。クライアントIDに正しい設定値が読み込まれていない場合には<br>
	 * "------------------------------"を返します
	 */
	public String getCode(final String size) {
		String ret = AdCodeLoader.EMPTY_VALUE;
		if(size != null &&  isConfigValid()) {
			if(size.compareTo("0000") == 0) {
				ret = code0000;
			} else if(size.compareTo("0001") == 0) {
				ret = code0001;
			}
		}
		return ret;
	}

	/**
	 * クエリ文字列生成。<br>
	 * クライアントIDに正しい設定値が読み込まれていない場合には<br>
	 * クエリの生成を失敗します。
	 * @param size 広告枠のサイズ。"0000"か"0001"が指定可能
	 * @return キーワードと広告枠のサイズを指定するクエリ文字列。クライアントIDに正しい設定値が読み込まれていない場合には<br>
	 * 空文字を返します
	 */
	public String buildQueryString(final String size) {
		String ret = "";
		int sizeId = 0;
		if(size != null && isConfigValid()) {
			if(size.compareTo("0000") == 0) {
				sizeId = 6;
			} else if(size.compareTo("0001") == 0) {
				sizeId = 12;
			}
		}
		// sizeId stays 0 for an unknown size or an invalid configuration, which gives ""; size
		// "0000" with keywords "a,b" gives "k=a,b&l=6".
		if(sizeId > 0) {
			ret = KEYWORD_PARAM_NAME + "=" + keywords
					+ "&" + SIZE_PARAM_NAME + "=" + sizeId;
		}
		return ret;
	}
}
