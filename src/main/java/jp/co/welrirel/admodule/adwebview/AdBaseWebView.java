/*
 * Hosts an ad page in a WebView and lets that page call back into Java through a JavaScript object
 * named by JS_INTERFACE_NAME. Page calls arrive at AdJsBind, which forwards them here. Some calls
 * are handled in this class: creative lookup from a content provider or from a random bundled
 * guest image, effect-log writes, and store, browser or viewer intents. Others are passed to the
 * AdHostCallback given to the constructor. Notices to the page are sent as javascript: URLs
 * (onEnabled, onDisabled, onAdShow, onAdHide, onReceiveGeneralEvent). The adAvailability mode
 * decides whether links may be followed inside the view and whether the page is told it is
 * enabled.
 */
package jp.co.welrirel.admodule.adwebview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.PowerManager;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.io.File;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import jp.co.welrirel.admodule.admanager.adcode.AdCommonUtil;
import jp.co.welrirel.admodule.admanager.adcode.AdDownloader;
import jp.co.welrirel.bsfw.cmc.content.ContentInfo2;
import jp.co.welrirel.bsfw.cmc.content.ContentManager;
import jp.co.welrirel.bsfw.secure.SecureStorage;
import jp.co.welrirel.bsfw.utils.ExternalStorage;
import jp.co.welrirel.logmodule.common.LogConstants;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * AdWebViewの基底クラス
 */
@SuppressLint("SetJavaScriptEnabled")
class AdBaseWebView extends WebView {

	/**
	 * Written under RESULT_KEY by getHostInfo when the host map holds no non-null value for the
	 * requested name.
	 */
	private static final String RESULT_FAULT = "fault"; // $NON-NLS-1$

	// ///////////////////////////////////////////////////////////////////////////
	// アプリ起動APIに関する定義
	// 電子書籍アプリを開く際のパラメータ
	// コンテントID
	private static final String CONTENT_ID_PARAM = "cid=";
	// Viewer ID
	private static final String VIEW_ID_PARAM = "vid=";
	// ブックマーク
	private static final String BK_PARAM = "bk=";
	// コンテンツが無い場合に開くストアのURL
	public static final String AURL_PARAM = "aurl=";
	// 電子書籍アプリのURL
	private final static String GPBOOK_OPEN_PREFIX = "gpbook://open?";
	// 電子書籍のコンテントID
	private final static String CONTENT_ID_PARAMKEY = "content_id=";
	// 電子書籍のビューID
	private final static String VIEW_ID_PARAMKEY = "view_id=";
	// 電子書籍のブックマーク変数
	private final static String BK_PARAMKEY = "bookmark=";

	// ///////////////////////////////////////////////////////////////////////////
	// guestモードの広告
	private static final String GUEST_AD_URL0 = "file:///android_asset/adfiles/guestad00.jpg";
	private static final String GUEST_AD_URL1 = "file:///android_asset/adfiles/guestad01.jpg";
	private static final String GUEST_AD_URL2 = "file:///android_asset/adfiles/guestad02.jpg";
	private static final String GUEST_MIME_TYPE = "image/jpeg";
	private static final String GUEST_AD_LINK = "jump://storeapp?url=http://ads.example/rd/skshentry/Z2FsYXBhZ29zc3RvcmUuY29tL2RldmljZS90b3A/d2f659c2a336839bf828e44b2f6f8e92760a1933";
	/**
	 * Stamped as the log parameter of guest creatives; writeLog returns without writing when any
	 * parameter equals it, so guest impressions and clicks never reach the effect-log provider.
	 */
	private static final String GUEST_NAME = "guest";

	// guestモードの広告の数
	private static final int GUEST_COUNT = 3;

	private static final String LOG_TAG = "@adwebview";
	private static final int INITIAL_SCALE = 100;
	/**
	 * Fallback body for getHostInfo when building the JSON fails. AdJsBind and
	 * AdWebView.showIfAvailable keep their own copies of this exact literal, and showIfAvailable
	 * matches it by exact string comparison, so all copies must stay identical, spacing included.
	 */
	public static final String FAULT_JSON = "{ \"result\":\"fault\" }"; // 取得できなかったときの広告データ形式

	/**
	 * 表示状態
	 */
	public static final int STATE_ACTIVE = 1; // $NON-NLS-1$
	public static final int STATE_PAUSED = 2; // $NON-NLS-1$
	/**
	 * setAdDisplayStatus tests only for STATE_ACTIVE; STATE_PAUSED, STATE_READY or any other value
	 * take the hide path.
	 */
	public static final int STATE_READY = 3;

	/**
	 * StateChange用Status
	 */
	public static final int STATE_NONE   = 0;
	public static final int STATE_ENABLED= 1;
	public static final int STATE_LOADED = 2;
	public static final int STATE_CLOSED = 4;

	// 広告データ取得時のselection
	public static final String GET_AD_DATA_SELECTION = "getAdData";

	// ビューアー起動パラメータの接頭辞
	public static final String BOOK_OPEN_PREFIX = "book://open?";

	private static final boolean VERBOSE_LOG = false; // 詳細ログの出力フラグ//
														// $NON-NLS-1$
	private static final boolean TRACE_LOG = false; // スレッド状況ログの出力フラグ//
													// $NON-NLS-1$

	private static final boolean INITIAL_RESUMED = true;

	private static final String JS_INTERFACE_NAME = "adobj"; // $NON-NLS-1$
	/**
	 * Modes held in adAvailability. Modes one and three make setAdAvailability call onEnabled, and
	 * modes two and three make canNavigateInside true. Mode three is the only one with both, and
	 * mode zero has neither.
	 */
	private static final int MODE_NONE  = 0;
	private static final int MODE_ONE   = 1;
	private static final int MODE_TWO   = 2;
	private static final int MODE_THREE = 3;
	private static final int MODE_SINGLE= MODE_ONE;

	private static final String RESULT_KEY     = "result"; // $NON-NLS-1$
	private static final String RESULT_SUCCESS = "success"; // $NON-NLS-1$

	/**
	 * Queried by getCreativeInfo with GET_AD_DATA_SELECTION as the selection and the ad code as
	 * its only argument.
	 */
	public static final Uri AD_DATA_URI =  AdCommonUtil.BASE_URI;

	/**
	 * writeLog sends its ContentValues here through update, not insert, and treats a count of zero
	 * or less as failure.
	 */
	public static final Uri LOG_EFFECT_URI = LogConstants.EFFECT_URI;

	/**
	 * Read once in the constructor; AdHostCallbackImpl returns it for the HOST_INFO_MODEL query.
	 */
	private final String deviceModel;

	private int adAvailability = 0;

	/**
	 * Mirrors the WebView timer state so that pauseTimers and resumeTimers call the superclass
	 * only on a real change. It starts true, except on API levels 7 to 10, where the constructor
	 * sets it to false.
	 */
	private boolean timersPaused = true;
	/**
	 * May be null. adNotify and launchApp then return -1, changeSize returns 0, and getHostInfo
	 * answers with result fault.
	 */
	private final AdHostCallback hostCallback;
	/**
	 * openViewer, openBrowser and openStore start intents only when this is an Activity; otherwise
	 * they do nothing and return -1.
	 */
	protected final Context context;

	/**
	 * Created with this view and registered as the page's JavaScript object; subclasses reach it
	 * through getJsBind.
	 */
	private final AdJsBind jsBind;

	public AdBaseWebView(final Context context, final AttributeSet attrs,
			final AdHostCallback hostCallback) {
		super(context, attrs);

		// On API 7 through 10 the timers are treated as running at start, so the first pauseTimers
		// call really pauses them. On other versions the first resumeTimers call is the one that
		// reaches the superclass.
		if (Build.VERSION_CODES.ECLAIR_MR1 <= Build.VERSION.SDK_INT
				&& Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
			log("ECLAIR/FROYO/GINGERBREAD. Initial mIsPause:\"false\"");
			timersPaused = false;
		}

		this.hostCallback = hostCallback;
		this.context = context;

		adAvailability = 0;
		jsBind = new AdJsBind(this);

		WebSettings settings = getSettings();
		settings.setBuiltInZoomControls(false);
		// Required: without JavaScript the page could neither call the registered object nor
		// receive the javascript: notifications.
		settings.setJavaScriptEnabled(true);
		setVerticalScrollBarEnabled(false);
		setHorizontalScrollBarEnabled(false);
		setInitialScale(INITIAL_SCALE);
		setFocusable(false);
		// BackgroundColorを透過色にセット
		setBackgroundColor(0x00000000);

		// Starts in MODE_THREE, so in-page navigation is allowed until setAdAvailability changes
		// it; this assignment does not notify the page.
		adAvailability = 3;

		// JavaScriptからの呼び出しで使う"adobj"という名称のobjectを登録
		addJavascriptInterface(jsBind, JS_INTERFACE_NAME);
		// TAPされたとき、OSブラウザを起動しないためのWebViewClientをセット
		setWebViewClient(new AdWebViewClient());

		deviceModel = AdCommonUtil.getDeviceModel(this.context);
	}

	///////////////////////////////////////////////////////////////////////////////////
	// guestモードでランダムに広告を返す
	private CreativeInfo randomGuestCreative() {
		Random rnd = new Random();
		// Yields 0, 1 or 2, one value per branch below. The branches differ only in the bundled
		// image URL; link, MIME type and log parameter are the same.
		int num = rnd.nextInt(GUEST_COUNT);
		CreativeInfo info = new CreativeInfo();

		if (num == 0) {
			info.setLinkTargetUrl(GUEST_AD_LINK);
			info.setCreativeUrl(GUEST_AD_URL0);
			info.setMimeType(GUEST_MIME_TYPE);
			info.setLogParam(GUEST_NAME);
		} else if (num == 1) {
			info.setLinkTargetUrl(GUEST_AD_LINK);
			info.setCreativeUrl(GUEST_AD_URL1);
			info.setMimeType(GUEST_MIME_TYPE);
			info.setLogParam(GUEST_NAME);
		} else if (num == 2) {
			info.setLinkTargetUrl(GUEST_AD_LINK);
			info.setCreativeUrl(GUEST_AD_URL2);
			info.setMimeType(GUEST_MIME_TYPE);
			info.setLogParam(GUEST_NAME);
		}
		return info;
	}

	// Exception発生時にスタックトレースをログに書き込む
	public static void logException(Exception e) {
		// Builds one warning entry: the exception's toString followed by each stack frame on its
		// own line.
		final StackTraceElement[] ste = e.getStackTrace();
		final StringBuffer sb = new StringBuffer(e.toString());
		for (int i = 0; i < ste.length; i++) {
			sb.append('\n').append(ste[i].toString());
		}
		Log.w(LOG_TAG, sb.toString());
	}

	// 詳細ログ出力（引数：自クラス, イベント）。現在は何も出力しない
	public final static void logObject(Object obj, String event) {
	}

	/**
	 * Static, so it is shared by every instance; each appendLogLine call receives the previous
	 * call's return value.
	 */
	private static int lastLogResult = 0;

	// 汎用ログ出力（引数：イベント）
	public final static void log(String message) {
		lastLogResult = AdCommonUtil.appendLogLine(lastLogResult, LOG_TAG, message);
	}

	// ///////////////////////////////////////////////////////////////////////////////////
	// 上位アプリへのコールバック関連
	public final int changeSize(int width, int height) {
		// Stays 0 when there is no host callback, unlike adNotify and launchApp, which return -1
		// in that case.
		int result = 0;
		if (hostCallback != null) {
			result = hostCallback.changeSize(this, width, height);
		}
		return result;
	}

	/**
	 * @param appParam
	 * @return
	 */
	public final int openViewer(String[] appParam) {
		// appParam is the '&'-split list built by AdHostCallbackImpl.openViewerJump, and its first
		// element is rewritten in place. The viewer is opened when the content file exists;
		// otherwise the aurl value is opened as a store jump.
		int viewer = -1;
		if (context instanceof Activity) {
			// 電子書籍アプリ有効
			String contentIdParam = "";
			String viewIdParam = "";
			String bkParam = "";
			String aurlParam = "";

			// paramの解析
			// contentIdの取得
			for (int i = 0; i < appParam.length; i++) {
				if (i == 0) {
					// 1つ目のパラメータのみ変数名"book://open?"の文字列を削除
					if (appParam[0].startsWith(BOOK_OPEN_PREFIX)) {
						String appparam = appParam[0];
						appparam = appparam.substring(BOOK_OPEN_PREFIX.length());
						appParam[0] = appparam;
					} else {
						// 接頭辞がない場合は解析しない
						break;
					}
				}
				log("openViewer() idParam[" + i + "] : " + appParam[i]);
				if (appParam[i].startsWith(CONTENT_ID_PARAM)) {
					contentIdParam = appParam[i].substring(CONTENT_ID_PARAM
							.length());
				} else if (appParam[i].startsWith(VIEW_ID_PARAM)) {
					viewIdParam = appParam[i].substring(VIEW_ID_PARAM
							.length());
				} else if (appParam[i].startsWith(BK_PARAM)) {
					bkParam = appParam[i].substring(BK_PARAM.length());
				} else if (appParam[i].startsWith(AURL_PARAM)) {
					// aurl= is treated as the last parameter. The store URL may itself contain
					// '&', so every later element is joined back on with '&'. Example: ["cid=12",
					// "aurl=x?a=1", "b=2"] gives aurlParam "x?a=1&b=2".
					aurlParam = appParam[i].substring(AURL_PARAM.length());
					// url生成時に'&'で配列化したので、aurlParamに'&'およびそれ以降のパラメータ文字列を足し込む
					for (int j = i + 1; j < appParam.length; j++) {
						aurlParam = aurlParam +"&";
						aurlParam = aurlParam + appParam[j];
					}
					break;
				}
			}

			// A missing cid is only logged; processing continues with an empty ID.
			if (contentIdParam.length() == 0) {
				// Ad形式不正
				log("ViewerJump Incorrect param : no content_id");
			}

			// コンテンツのインストール判定
			if (isContentAvailable(contentIdParam)) {

				// コンテンツがあれば起動
				String viewerUrl = GPBOOK_OPEN_PREFIX + CONTENT_ID_PARAMKEY
						+ contentIdParam;
				if (viewIdParam.length() != 0) {
					viewerUrl += ("&" + VIEW_ID_PARAMKEY + viewIdParam);
				}
				if (bkParam.length() != 0) {
					viewerUrl += ("&" + BK_PARAMKEY + bkParam);
				}
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(viewerUrl));
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

				((Activity) context).startActivity(i);
				log("openViewer()URL> " + viewerUrl);

				viewer = -1;
			} else {
				// コンテンツがなければ、ストアへ飛ぶ
				log("openViewer()>no contents");
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

				String storeUrl = "jump://storeapp?url=" + aurlParam;
				i.setData(Uri.parse(storeUrl));

				((Activity) context).startActivity(i);
				log("openStore()URL> " + storeUrl);
			}
		}
		return viewer;
	}

	public final CreativeInfo getCreativeInfoById(int creativeId, String info) {
		CreativeInfo result = null;
		return result;
	}

	public final CreativeInfo getCreativeInfo(String adCode, String info) {
		CreativeInfo creativeInfo = null;
		String[] args = { adCode };
		// No stored secret means guest mode: a random bundled creative is returned and the
		// provider is never queried. Otherwise the result is null when the query gives no cursor
		// or no rows.
		String token = SecureStorage.loadSecret(context);
		if (token == null || token.length() == 0) {
			log("Guest Mode");
			creativeInfo = randomGuestCreative();
		} else {
			Cursor cr = context.getContentResolver().query(AD_DATA_URI, null,
					GET_AD_DATA_SELECTION, args, null);
			if (cr != null) {
				cr.moveToFirst();
				AdWebView.logObject(this,"get data count = " + cr.getCount());

				if (cr.getCount() > 0) {
					creativeInfo = new CreativeInfo();
					// Columns are read by position: 0 is the link target, 1 the creative URL, 2
					// the MIME type and 4 the log parameter; column 3 is not read.
					creativeInfo.setLinkTargetUrl(cr.getString(0));
					creativeInfo.setCreativeUrl(cr.getString(1));
					creativeInfo.setMimeType(cr.getString(2));
					creativeInfo.setLogParam(cr.getString(4));

				}
			}
			// The cursor is closed whether or not a row was found.
			if (cr != null) {
				cr.close();
			}
		}

		return creativeInfo;
	}

	public final void writeLog(final int logType, final String[] logParams) throws AdLogException {
		String eventId;
		// Maps logType to an event ID: START gives 0001.s, END gives 0001.e, OTHER gives 0002. Any
		// other type throws before logParams is examined.
		switch (logType) {
		case AdHostCallback.LOG_TYPE_START:
			eventId = "0001.s";
			break;
		case AdHostCallback.LOG_TYPE_END:
			eventId = "0001.e";
			break;
		case AdHostCallback.LOG_TYPE_OTHER:
			eventId = "0002";
			break;
		default:
			throw (new AdLogException("Not supported logType"));
		}

		if (logParams == null) {
			throw (new AdLogException("logParams null"));
		}

		// guestかチェック
		for(String param:logParams){
			if(param != null && param.compareTo(GUEST_NAME)==0){
				log("GuestMode: No need to write logs");
				return;
			}
		}
		// Element i is stored under PARAM_KEYS[i], so the array may not be longer than that key
		// list.
		if (logParams.length > LogConstants.PARAM_KEYS.length) {
			throw (new AdLogException("logParams over range"));
		}

		ContentValues values = new ContentValues();
		values.put("log_id", eventId);
		log("Log(" + logType + "):log_id = " + eventId);
		for (int i = 0; i < logParams.length; i++) {
			// Null or empty elements are skipped but still take up their index, so keys stay
			// aligned with positions.
			if ((null != logParams[i]) && (0 < logParams[i].length())) {
				values.put(LogConstants.PARAM_KEYS[i], logParams[i]);
				log("Log(" + logType + "):" + LogConstants.PARAM_KEYS[i]
						+ " = " + logParams[i]);
			}
		}

		// log_id is always present, so a size of 1 means that no parameter was non-empty.
		if (values.size() <= 1) {
			throw (new AdLogException("Params invalid"));
		}

		ContentResolver resolver = context.getContentResolver();
		// Updates without a selection.
		int count = resolver.update(LOG_EFFECT_URI, values, null, null);
		if (count <= 0) {
			throw (new AdLogException("Update failed"));
		}
	}

	// 何もしない
	public final void notifyParams(String type, Map param) {
	}

	protected final void dispatchEvent(JSONObject param) {
		if (param != null) {
			// A null param is ignored. The JSON text is passed inside single quotes, so the page
			// receives it as a string.
			loadUrl("javascript:onReceiveGeneralEvent('" + param.toString()
					+ "')");
		}
	}

	// 渡されたコンテントIDのファイルが存在するかを判定する
	public boolean isContentAvailable(String contentId) {
		// False when external storage is not mounted, when ContentManager returns no record for
		// the ID, or when the recorded file path does not exist.
		boolean result = false;

		if (Environment.MEDIA_MOUNTED.equals(ExternalStorage.getState())) {
			ContentInfo2 contentInfo = ContentManager.getContentInfo(
					context.getApplicationContext(), contentId);
			if (contentInfo != null && new File(contentInfo.getFilePath()).exists()) {
				log("Found the content file");
				result = true;
			}
		}

		return result;
	}

	// ///////////////////////////////////////////////////////////////////////////////////
	// アプリ・ホスト向けのコールバック用関数
	/**
	 * adアクティビティのホスト画面への通知を実装するためのインターフェイス
	 *
	 * @param type
	 *            通知種別
	 * @param param
	 *            通知パラメータ
	 * @return 通知処理成功 : RESULT_OK 通知処理失敗 : RESULT_ERROR
	 */
	public final int adNotify(final String type, final String param) {
		int result = -1;
		if (hostCallback != null) {
			result = hostCallback.adNotify(this, type, param);
		}
		return result;
	}

	/**
	 * ホスト画面の情報を渡すためのインターフェイス
	 *
	 * @param infoName
	 *            問い合わせする情報の名称
	 * @return 文字列を渡すためのレスポンス(JSON形式)
	 */
	protected final String getHostInfo(final String infoName) {
		// Copies every entry of the host map into the response. result is success only if the map
		// holds a non-null value under infoName itself. Example: for displayClass, the map
		// {displayClass, width, height} gives those three keys plus result success.
		boolean success = false;
		JSONObject response = new JSONObject();
		if (hostCallback != null) {
			try {
				Map map = hostCallback.getHostInfo(this, infoName);
				if (map != null) {
					Set str = map.entrySet();
					Iterator entry = str.iterator();
					while (entry.hasNext()) {
						String key;
						String value;
						Map.Entry mapEntry = (Map.Entry) entry.next();
						key = (String) mapEntry.getKey();
						value = (String) mapEntry.getValue();
						response.put(key, value);
						if (infoName.equals(key) && (value != null)) {
							success = true;
						}
					}
				}
			} catch (JSONException e) {
				logException(e);
			}
		}

		String jsonResponse;
		try {
			if (success) {
				// result is written after the copy, so it overrides any result entry that the host
				// map supplied.
				response.put(RESULT_KEY, RESULT_SUCCESS);
			} else {
				response.put(RESULT_KEY, RESULT_FAULT);
			}
			jsonResponse = response.toString();
		} catch (JSONException e) {
			jsonResponse = FAULT_JSON;
			logException(e);
		}

		return jsonResponse;
	}

	/**
	 * 表示仕様を取得する
	 *
	 * @return 表示クラス、横幅、縦幅の配列
	 */
	public String[] getDisplaySpec() {
		String[] spec = AdCommonUtil.getDisplaySpec(context);
		return (spec);
	}

	/**
	 * OS標準のブラウザを呼び出します。
	 *
	 * @param appParam
	 *            ロードすべきアドレス
	 * @return OK: 起動成功 / RESULT_ERROR: 失敗
	 */
	public final int openBrowser(final String appParam) {
		// Returns 0 once the intent is started, and -1 when appParam is null or the context is not
		// an Activity.
		int result = -1;

		if (appParam != null && context instanceof Activity) {
			Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(appParam));
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			((Activity) context).startActivity(i);
			log("openBrowser()URL>" + appParam);

			result = 0;
		}
		return result;
	}

	/**
	 * アプリ呼び出しをおこないます。
	 *
	 * @param appName
	 *            起動したいアプリ名
	 * @param appParam
	 *            appに渡すパラメータ
	 * @return
	 */
	public final int launchApp(final String appName, final String appParam) {
		int result = -1;

		if (hostCallback != null) {
			result = hostCallback.launchApp(this, appName, appParam);
		}
		return result;
	}

	protected final boolean canNavigateInside() {
		// Consulted by AdWebViewClient before following a link and by AdHostCallbackImpl.launchApp
		// before any jump.
		return (adAvailability == MODE_TWO || adAvailability == MODE_THREE);
	}

	/**
	 * OS標準のストアアプリを呼び出します。
	 *
	 * @param appParam
	 *            ロードすべきアドレス
	 * @return 成功) OK: 起動成功 / RESULT_ERROR: 失敗
	 */
	public final int openStore(final String appParam) {
		int result = -1;

		if (appParam != null && context instanceof Activity) {
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			// appParam is appended as is after url=, so its own '?' and '&' stay inside the jump
			// URI.
			String storeUrl = "jump://storeapp?url=" + appParam;
			i.setData(Uri.parse(storeUrl));

			((Activity) context).startActivity(i);
			log("openStore()URL>" + storeUrl);

			result = 0;
		}
		return result;
	}

	protected final void notifyEnabled() {
		loadUrl("javascript:onEnabled()");
	}

	public final String getAdCodeData(final String adCode) {
		// AdHostCallbackImpl resolves the codes "0000" and "0001" through this for the
		// advertiserID query.
		return AdDownloader.resolveAdCode(context, adCode);
	}

	protected final void notifyDisabled() {
		loadUrl("javascript:onDisabled()");
	}

	// ///////////////////////////////////////////////////////////////////////////////////
	// サブクラス向け
	public final String getDeviceModel() {
		return deviceModel;
	}

	protected final AdJsBind getJsBind() {
		return jsBind;
	}

	/**
	 * Repeated pauses never reach the superclass, and the flag is set to true even when the call
	 * was skipped.
	 */
	@Override
	public void pauseTimers() {
		// 既に停止中であれば再度停止しない
		if (!timersPaused) {
			log("Do pauseTimers()");
			super.pauseTimers();
		}
		timersPaused = true;
	}

	/**
	 * Only a paused state is resumed, and the flag ends up false either way.
	 */
	@Override
	public void resumeTimers() {
		// 停止中の場合のみ再開する
		if (timersPaused) {
			log("Do resumeTimers()");
			super.resumeTimers();
		}
		timersPaused = false;
	}

	/**
	 * Values outside 0 to 3 are ignored, but the page is still notified from the current mode. The
	 * page is notified on every call, even when the mode is unchanged. Example: 2 sends onDisabled
	 * while in-page navigation stays allowed.
	 */
	public final void setAdAvailability(int adAvailability) {
		switch (adAvailability) {
		case MODE_THREE:
		case MODE_TWO:
		case MODE_ONE:
		case MODE_NONE:
			this.adAvailability = adAvailability;
			break;
		}
		if ((this.adAvailability == MODE_ONE) || (this.adAvailability == MODE_THREE)) {
			notifyEnabled();
		} else {
			notifyDisabled();
		}
	}

	///////////////////////////////////////////////////////////////////
	// STATE_ACTIVEの場合はonAdShow()、それ以外はonAdHide(flg)を呼ぶ
	// flgは画面(スクリーン)が点灯しているかの状態（true:ON / false:OFF）
	public final void setAdDisplayStatus(final int apstate) {
		if(apstate == STATE_ACTIVE){
			//表示開始
			loadUrl("javascript:onAdShow()");
		}else{
			//表示停止
			PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
			// The boolean is inserted as a JavaScript literal, for example
			// javascript:onAdHide(false) when the screen is off.
			boolean screenstat = pm.isScreenOn();
		    loadUrl("javascript:onAdHide("+screenstat+")");
		}
	}
}
