package jp.co.welrirel.admodule.adwebview;

import java.util.Map;

public interface AdHostCallback {
	/**
	 * アプリ起動に関する定義
	 */
	public static final String APP_BROWSER = "browser"; // $NON-NLS-1$

	public static final String HOST_INFO_MODEL          = "MODEL";         // $NON-NLS-1$
	public static final String HOST_INFO_DISPLAY_CLASS  = "displayClass";  // $NON-NLS-1$
	public static final String HOST_INFO_ADVERTISER_ID  = "advertiserID";  // $NON-NLS-1$

	public static final String ADVERTISER_SPECIAL_KEY = "special";
	public static final String ADVERTISER_GENERAL_KEY = "general";

	public static final int RESULT_OK = 0;
	public static final int RESULT_ERROR = -1;

	public static final int LOG_TYPE_START = 1;
	public static final int LOG_TYPE_END   = 2;
	public static final int LOG_TYPE_OTHER = 3;

	/**
	 * 表示サイズ変更要求の通知
	 *
	 * @param view
	 *            コール元のWebView
	 * @param width
	 *            ピクセル単位の横幅
	 * @param height
	 *            ピクセル単位の縦幅
	 * @return RESULT_OK: 成功 / RESULT_ERROR: 失敗
	 */
	public int changeSize(AdBaseWebView view, int width, int height);

	/**
	 * adアクティビティのホスト画面への通知を実装するためのインターフェイス
	 *
	 * @param type
	 * @param param
	 * @return RESULT_OK: 成功 / RESULT_ERROR: 失敗
	 */
	public int adNotify(AdBaseWebView view, String type, String param);

	/**
	 * ホスト画面の情報を渡すためのインターフェイス
	 *
	 * @param view
	 *            コール元のWebView
	 * @param infoName
	 *            問い合わせする情報の名称
	 * @return 文字列を渡すためのレスポンス
	 */
	public Map getHostInfo(AdBaseWebView view, String infoName);

	/**
	 * ホスト画面に必要なログ処理を依頼するインターフェイス
	 *
	 * @param view
	 *            コール元のWebView
	 * @param creativeId
	 *            クリエイティブＩＤ
	 * @param adId
	 *            広告ＩＤ
	 * @param logId
	 *            位置ＩＤ " 0001.s " : 0001クリエイティブのインプレッション開始を示す " 0001.e " :
	 *            0001クリエイティブのインプレッション終了を示す " 0002 " : 0002クリエイティブのクリックを示す
	 */
	public void writeLog(AdBaseWebView view, int creativeId, int adId, int logId);

	/**
	 * ホスト画面のアプリ呼び出しを行うためのインターフェイス
	 *
	 * @param view
	 *            コール元のWebView
	 * @param appName
	 *            app名称
	 * @param appParam
	 *            appパラメータ
	 * @return RESULT_OK: 起動成功 / RESULT_ERROR: 失敗
	 */
	public int launchApp(AdBaseWebView view, String appName, String appParam);

}
