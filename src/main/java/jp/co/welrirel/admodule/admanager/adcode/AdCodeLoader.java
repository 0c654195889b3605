/*
 * Reads and writes an XML ad configuration kept behind a content provider and exposes its codes
 * and query parameters. Parsing walks pull-parser events while tracking a slash-joined element
 * path, and hands each closed element's text to one shared AdCodeConfig. Every parse, probe and
 * write resets that config first. Because the config is reused, readFromProvider returns the
 * cached code when the config is already valid, and getAdParams reflects whatever the last parse
 * or write left. writeData parses the bytes before storing them, so only data with both codes
 * usable reaches the provider.
 */
package jp.co.welrirel.admodule.admanager.adcode;

import android.content.Context;
import android.os.ParcelFileDescriptor;
import android.util.Xml;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 広告設定ファイルを管理するクラスです。<br>
 */
public final class AdCodeLoader {

	/**
	 * XMLパスのルートです。
	 */
	public static final String ROOT_PATH = "-";

	/**
	 * XMLファイルのエンコーディングは "UTF-8" 固定です。
	 */
	public static final String ENCODING = "utf-8";

	/**
	 * モード値です。
	 */
	public static final int DEFAULT_MODE = 0x02801;

	/**
	 * 未指定を表す値です。
	 */
	public static final String UNSPECIFIED_VALUE = "unspecified";

	/**
	 * 広告コードが未設定であることを表す値です。
	 */
	public static final String EMPTY_VALUE = "------------------------------";

	/**
	 * [clientId]タグのXMLパスです。<br>
	 * 広告設定ファイルのクライアントIDに相当します。
	 */
	public static final String CLIENT_ID_PATH = ROOT_PATH + "/adCodes/clientId";

	/**
	 * [code0001]タグのXMLパスです。<br>
	 * 広告設定ファイルの0001の広告コードに相当します。
	 */
	public static final String CODE0001_PATH = ROOT_PATH + "/adCodes/code0001";

	/**
	 * [code0000]タグのXMLパスです。<br>
	 * 広告設定ファイルの0000の広告コードに相当します。
	 */
	public static final String CODE0000_PATH = ROOT_PATH + "/adCodes/code0000";

	/**
	 * [keyword]タグのXMLパスです。<br>
	 * 広告設定ファイルのキーワードに相当します。
	 */
	public static final String KEYWORD_PATH = ROOT_PATH + "/adCodes/keywords/keyword";;

	/** コンテキスト */
	private final Context context;

	/** 設定クラス */
	private final AdCodeConfig config;

	/**
	 * コンストラクタです。
	 */
	public AdCodeLoader(Context context) {
		this.context = context;
		// The config lasts as long as this loader and serves as its cache between calls.
		config = new AdCodeConfig(context);
	}

	/**
	 * 引数で与えられたストリームを解析して、フォーマットが正しい場合は広告コードを返す。
	 * @param code	広告コード
	 * @param in	解析するストリーム
	 * @return 引数が正しい場合は広告コード、入力の設定に失敗した場合は空文字
	 */
	private String parseStream(final String code, final InputStream in) {
		XmlPullParser parser = Xml.newPullParser();
		// This stays "" only when setInput fails, whereas parseString defaults to the marker.
		String retCode = "";
		try {
			parser.setInput(in, "utf-8");
			retCode = parse(code, parser);
		} catch (XmlPullParserException e) {
			e.toString();
		}
		return retCode;
	}

	/**
	 * 引数で与えられた文字列を解析して、フォーマットが正しい場合は広告コードを返す。
	 * @param code	広告コード
	 * @param str	解析する文字列
	 * @return 引数が正しい場合は広告コード、それ以外は "------------------------------"
	 */
	private String parseString(final String code, final String str) {
		XmlPullParser parser = Xml.newPullParser();
		String retCode = EMPTY_VALUE;
		try {
			parser.setInput(new StringReader(str));
			retCode = parse(code, parser);
		} catch (XmlPullParserException e) {
			e.toString();
		}
		return retCode;
	}

	/**
	 * 引数で与えられたXMLパーサの内容を検証して、フォーマットが正しい場合は広告コードを返す。
	 * @param code	広告コード
	 * @param parser XMLパーサ
	 * @return 引数が正しい場合は広告コード。それ以外は "------------------------------"
	 */
	private String parse(final String code, final XmlPullParser parser) {
		// Resetting first keeps values from an earlier parse out of this one; with a null parser
		// the result is the marker.
		config.reset();
		if(parser != null) {
			try {
				int eventType;
				String path = ROOT_PATH;
				String text = "";
				eventType = parser.getEventType();	// イベントタイプの取得
				while(eventType != XmlPullParser.END_DOCUMENT) {
					switch(eventType) {
					case XmlPullParser.START_DOCUMENT:
						text = "";
						config.reset();
						break;
					case XmlPullParser.START_TAG:
						text = "";
						// The path grows with each open tag: <adCodes><clientId> turns "-" into
						// "-/adCodes/clientId", which matches CLIENT_ID_PATH.
						path += "/" + parser.getName();
						break;
					case XmlPullParser.END_TAG:
						int pathDepth = 0;
						if(path.endsWith("/" + parser.getName())) {
							// pathDepth is the index of the last slash. For "-/adCodes/clientId"
							// closing clientId, 18 - 8 - 1 = 9, and substring(0, 9) restores
							// "-/adCodes".
							pathDepth = path.length() - parser.getName().length() - 1;
						}
						// A closing tag that doesn't match the innermost open tag leaves pathDepth
						// at 0 and is treated as malformed XML. Because ROOT_PATH is one
						// character, a matching tag always gives at least 1.
						if(0 < pathDepth) {
							// The text passed is the last TEXT event since the previous tag, so a
							// container such as adCodes passes only stray text, which
							// setConfigValue ignores.
							setConfigValue(config, path, text);
							path = path.substring(0, pathDepth);
							// Cleared so that a child's text is not applied again when its parent
							// closes.
							text = "";
						} else {
							throw new XmlPullParserException("Invalid end tag.");
						}
						break;
					case XmlPullParser.TEXT:
						text = parser.getText();
						break;
					}
					eventType = parser.next();	// 次のイベントタイプの取得
				}
			} catch (IOException e) {
				// Any parse error or rejected value discards the whole configuration, so the
				// caller gets the marker and never a half-read one.
				config.reset();
				AdDownloader.logIfEnabled("XML Parse:" + e);
			} catch (XmlPullParserException e) {
				config.reset();
				AdDownloader.logIfEnabled("XML Parse:" + e);
			} catch (AdCodeException e) {
				config.reset();
				AdDownloader.logIfEnabled("XML Parse:" + e);
			}
		}
		return config.getCode(code);
	}

	/**
	 * 引数でのXMLパーサのパスを解析して、設定する。
	 * @param t 設定オブジェクト
	 * @param path XMLパス
	 * @param text 設定文字列
	 * @throws AdCodeException 設定値が不正な場合
	 */
	private void setConfigValue(final AdCodeConfig t, final String path, final String text)
				throws AdCodeException {
		// Null input and unknown paths are skipped without error; exceptions from the setters
		// propagate to parse.
		if(path == null || text == null) {
			// パラメータ異常
		} else if(path.compareTo(CLIENT_ID_PATH) == 0) {
			t.setClientId(text);
		} else if(path.compareTo(CODE0001_PATH) == 0) {
			t.setCode0001(text);
		} else if(path.compareTo(CODE0000_PATH) == 0) {
			t.setCode0000(text);
		} else if(path.compareTo(KEYWORD_PATH) == 0) {
			t.addKeyword(text);
		} else {
			// 無視する
		}
	}

	/**
	 * 広告設定のプロバイダを開けるか調べる。
	 * @return true:開ける / false:開けない
	 */
	private boolean canOpenProvider() {
		boolean ret = true;
		// Clearing the cache here makes the next readFromProvider parse the provider again.
		config.reset();
		ParcelFileDescriptor fd = null;
		try {
			// The probe succeeds only if the descriptor is non-null and opens and closes without
			// error; it is never read.
			fd = context.getContentResolver().openFileDescriptor(AdCommonUtil.ADCODE_XML_URI, "c");
			if (fd == null) {
				ret = false;
			}
		} catch (FileNotFoundException e) {
			e.toString();
			ret = false;
		} finally {
			if(fd != null) {
				try {
					fd.close();
				} catch (IOException e) {
					e.toString();
					ret = false;
				}
			}
		}
		return ret;
	}

	/**
	 * コンテンツプロバイダから値を読み出す。<br>
	 * @param code	プロバイダキー
	 * @return	設定値。設定値がない場合は "------------------------------"が返る
	 * @throws AdCodeException ファイル存在異常
	 */
	private String readFromProvider(final String code) throws AdCodeException {
		// When the cached config is valid, the provider is not touched.
		String ret = config.getCode(code);
		if(ret.compareTo(EMPTY_VALUE) == 0) {
			if(context == null) {
				throw new AdCodeException("Context is null");
			}
			InputStream is = null;
			String errorStatus = "";
			try {
				is = context.getContentResolver().openInputStream(AdCommonUtil.ADCODE_XML_URI);
				ret = parseStream(code, is);
			} catch (FileNotFoundException e) {
				// The error is recorded and thrown after the finally block, so the stream is
				// closed first.
				errorStatus = "File nothing.";
			} finally {
				if(is != null) {
					try {
						is.close();
					} catch (IOException e) {
						e.toString();
					}
				}
			}
			if(0 != errorStatus.length()) {
				throw new AdCodeException(errorStatus);
			}
		}
		return ret;
	}

	/**
	 * コンテンツプロバイダから広告設定を読み込む。<br>
	 * @param code				プロバイダキー
	 * @param checkProvider		プロバイダを開けるか確認するか：true 確認する / false 確認しない
	 * @return	設定値。設定値がない場合は "------------------------------"が返る
	 * @throws AdCodeException ファイル存在異常
	 */
	public String loadAdCode(String code, final boolean checkProvider)
				throws AdCodeException {
		String ret = EMPTY_VALUE;
		// With checkProvider false the probe and its cache reset are skipped; a failed probe
		// returns the marker without throwing.
		if(!checkProvider || canOpenProvider()) {
			ret = readFromProvider(code);
		}
		return ret;
	}

	/**
	 * バイナリデータを広告設定ファイルへ書き込む。
	 * @param byData	書き込むデータ
	 * @param length	データのバイト数
	 * @throws AdCodeException ファイル書き込み異常
	 */
	public void writeData(final byte[] byData, final int length)
			throws AdCodeException {
		config.reset();
		if(byData == null) {
			throw new AdCodeException("byData is null");
		} else if(byData.length == 0) {
			throw new AdCodeException("byData.length is 0");
		} else if(context == null) {
			throw new AdCodeException("mContext is null");
		}
		OutputStream os = null;
		String errorStatus = "";
		boolean validCode = true;
		try {
			String xml = new String(byData, 0, length, ENCODING);
			// Both parses reset and refill the shared config, so afterwards it holds the new data
			// whether or not the data is written.
			String code0000 = parseString("0000", xml);
			String code0001 = parseString("0001", xml);
			// If either code is missing, nothing is opened and the provider keeps its previous
			// content.
			if(code0000 == null || EMPTY_VALUE.compareTo(code0000) == 0
					|| code0001 == null || EMPTY_VALUE.compareTo(code0001) == 0) {
				validCode = false;
			} else {
				os = context.getContentResolver().openOutputStream(AdCommonUtil.ADCODE_XML_URI, "w");
				if(os != null) {
					os.write(byData, 0, length);
					os.flush();
				} else {
					validCode = false;
				}
			}
		} catch(SecurityException e) {
			errorStatus = "File open.";
			validCode = false;
		} catch (FileNotFoundException e) {
			errorStatus = "File nothing.";
			validCode = false;
		} catch (IOException e) {
			errorStatus = "File write.";
			validCode = false;
		} finally {
			if(os != null) {
				try {
					os.close();
				} catch (IOException e) {
					e.toString();
				}
			}
		}
		if(!validCode) {
			// Messages combine: an IOException gives "File write./ad-code empty.", and invalid
			// codes alone give "/ad-code empty.".
			errorStatus = errorStatus + "/ad-code empty.";
		}
		if(0 != errorStatus.length()) {
			throw new AdCodeException(errorStatus);
		}
	}

	/**
	 * 設定値のチェック
	 * @param code	チェックする設定値
	 * @return	true：設定値が正しい / false：設定値が正しくない
	 */
	public boolean isValidCode(final String code) {
		// Rejects null, the empty-code marker and UNSPECIFIED_VALUE; any other string, ""
		// included, counts as valid.
		return (code != null
				&& code.compareTo(EMPTY_VALUE) != 0
				&& code.compareTo(UNSPECIFIED_VALUE) != 0);
	}

	/**
	 * パラメーター設定値を取得する。<br>
	 * @param code		コード
	 * @return	設定値/設定値がない場合は""が返る
	 */
	public String getAdParams(final String code) {
		// Uses whatever the config holds now, so it returns "" until a load or write has left a
		// valid config.
		return config.buildQueryString(code);
	}
}
