/*
 * Runs one delivery download. startDelivery resolves the URL, sends a GET through the shared
 * SyncHttpConnection and, on a 401 for a permitted host, logs in once and retries. It then
 * requires a 200 XML response, reads the body into memory, and hands it to parseDeliveryResponse,
 * which parses, caches and applies it through the download listener. Between steps it polls the
 * SCStatusMonitor cancel-all flag and returns (180, 80001) as soon as it is set. The same
 * httpClient also serves the ad and log uploads, and abortActiveConnection cancels whatever
 * request it is running.
 */
package jp.co.welrirel.bsfw.serversync;

import android.content.Context;
import android.webkit.URLUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

import jp.co.welrirel.admodule.admanager.adcode.AdDownloader;
import jp.co.welrirel.bsfw.serversync.service.SCStatusMonitor;
import jp.co.welrirel.bsfw.serversync.processor.XmlProcessor;
import jp.co.welrirel.bsfw.serversync.processor.ProcessorFactory;
import jp.co.welrirel.bsfw.serversync.delivery.DeliveryCache;
import jp.co.welrirel.bsfw.utils.ErrorReportLogger;
import jp.co.welrirel.logmodule.common.LogUploader;

/**
 * SCDeliveryServiceの内部処理を実装したクラスです。<br><br>
 *
 */
public class DeliveryServiceImpl {
	/** クラス名(ログ出力用) */
	private static final String TAG = "SCDeliveryService_impl";
	
	/** Contextクラス */
	private Context context = null;

	/** サーバ通信クラス */
	private SyncHttpConnection httpClient = null;
	/** ログインクラス */
	private ServerLoginImpl loginHelper = null;
	/** 配信ダウンロードリスナー */
	private DownloadCallbackList deliveryListener = null;
	
    /**
     * Built from the constructor's context; startDelivery uses it to decide whether a 401 may
     * trigger a login.
     */
    private ServerConfig serverConfig;
	
	/**
	 * SCDeliveryServiceImplのコンストラクタです。<br>
	 * @param aContext Contextクラス
	 * @param aListener ダウンロードイベントリスナ
	 */
	public DeliveryServiceImpl(Context aContext, DownloadCallbackList aListener) {
		// The context is stored first because the config, HTTP client and login helper below are
		// all built from it.
		context = aContext;
		
		serverConfig = new ServerConfig(context);
		
		// サーバ通信クラスの生成
		httpClient = new SyncHttpConnection(context);
		
		// ログインクラスの生成
		loginHelper = new ServerLoginImpl(context);
		
		// 配信受け取りコールバックのリスナーの保持
		deliveryListener = aListener;
	}
	
	/**
	 * 配信結果をパースして結果を返す。<br>
	 * @param aContent サーバから返された配信結果xmlを格納したByteArrayOutputStream
	 * @param aConnection SCHttpConnectionオブジェクト
	 * @return SpunResult
	 */
	private SyncState parseDeliveryResponse(ByteArrayOutputStream aContent, SyncHttpConnection aConnection){
		// The whole response is already in memory, so parsing works on one byte array from offset
		// 0 to its full length.
		byte[] xmlContentData = aContent.toByteArray();
		// The factory is asked for processor kind 1, and the result is cast to XmlProcessor; a
		// null result ends the parse with (270, 70024).
		XmlProcessor processor = (XmlProcessor) ProcessorFactory.create(1);
		if(processor == null){
			ErrorReportLogger.logWarn(TAG, "processor == null");
			return new SyncState(270, 70024);
		}
		
		// A parse failure returns (250, 50018) before anything is cached or applied.
		if(!processor.parseBytes(xmlContentData, 0, xmlContentData.length)){
			ErrorReportLogger.logDebug(TAG, "false == parseXml");
			return new SyncState(250, 50018);
		}else{
			// XML解析が成功したらXMLファイルを保存
			ErrorReportLogger.logVerbose(TAG, "save xml files");
    		// The raw XML is cached only after it parses; a failed save is logged but does not
    		// change the result.
    		if(!DeliveryCache.saveCache(context, xmlContentData)){
    			// XMLファイルの保存に失敗しても処理は継続
    			ErrorReportLogger.logError(TAG, "Can't save xml file!");
    		}
    		
			// Applies the parsed data and reports through deliveryListener. A failure here returns
			// (270, 70014), but the XML cached above stays saved.
			if(!processor.process(context, deliveryListener)){
				ErrorReportLogger.logDebug(TAG, "false == updateDB");
				return new SyncState(270, 70014);
			}
		}

		// Reached only when parsing and processing both succeeded.
		return new SyncState(0);
	}
	
	/**
	 * 配信のネットワークプロトコル処理を行う。<br>
	 * @param editionUrl エディション要求先のURL
	 *  editionUrlの内容
	 *	null       : 購読のURLへの要求
	 *	!= null    : editionUrlの内容にそったエディション要求
	 * @return SpunResult
	 */
	public SyncState startDelivery(String editionUrl) {
		// Results are SyncState objects whose primaryCode is 0 on success; every early return
		// hands back a non-zero state.
		ErrorReportLogger.logVerbose(TAG, "startDelivery");
		
		SyncState aState;
		
		// URLチェック(nullチェック)
		if(editionUrl == null){
			// A null editionUrl falls back to the subscription URL built from the current
			// activation host.
			editionUrl = new ServerConfig(context).getSubscriptionUrl();
		}
		
		// Only http and https URLs go on; anything else, including an empty string, returns (270,
		// 70033) before any network or cancel check.
		if (URLUtil.isHttpsUrl(editionUrl) == false && URLUtil.isHttpUrl(editionUrl) == false) {
			// URLが不正な場合にここを通る.
			aState = new SyncState(270, 70033);
			return aState;
		}

		// 中止確認
		aState = checkMonitorStatus();
		// Cancellation is checked before the first request so that a pending cancel-all sends
		// nothing.
		if(aState.primaryCode != 0) {
			// 処理中止要求あり
			// Monitorにセットされたステータスをそのまま返す
			return aState;
		}

		// GETリクエスト送信+サーバレスポンス
		aState = httpClient.sendGetRequest(editionUrl);
		
		// 中止確認
		SyncState monitorState = checkMonitorStatus();
		// A cancel raised while the request ran wins over the request's own result.
		if(monitorState.primaryCode != 0) {
			// 処理中止要求あり
			// Monitorにセットされたステータスをそのまま返す
			return monitorState;
		}
		
		// 成功判定
		if (httpClient.getStatusCode2() == HttpURLConnection.HTTP_UNAUTHORIZED){
   			ErrorReportLogger.logVerbose (TAG, "response 401");
			// A login is tried only for the configured host or one of its subdomains. A 401 from
			// any other host falls through and is returned below as a non-200 response.
			if(serverConfig.isPermittedUrl(editionUrl)){
				// ログイン処理
				aState = loginHelper.login();
				// A failed login ends the delivery. A secondary code of 50011 is remapped to (270,
				// 70031); any other failure is returned as the login produced it.
				if(aState.primaryCode != 0){
					if(aState.secondaryCode == 50011){
						aState = new SyncState(270, 70031);
					}
					ErrorReportLogger.logDebug(TAG, "login error: errorCode=" + aState.secondaryCode + " resCode=" + aState.tertiaryCode);
					return aState;
				}else{
					// 再度リクエスト
					aState = httpClient.sendGetRequest(editionUrl);
				}
			}
		}
		
		// 中止確認
		monitorState = checkMonitorStatus();
		// This check covers both the login and the retried request.
		if(monitorState.primaryCode != 0) {
			// 処理中止要求あり
			// Monitorにセットされたステータスをそのまま返す
			return monitorState;
		}
		
		// レスポンスコード判定
		if (httpClient.getStatusCode2() == HttpURLConnection.HTTP_OK) {
			//ContentType 判定
			String contentType = httpClient.getContentType();
			if(isXmlContentType(contentType) == false){
				ErrorReportLogger.logDebug(TAG, "ContentType = " + contentType);
				// The codes are set on the state the request returned, so a 200 response with a
				// non-XML or missing content type yields 250/50002.
				aState.setPrimarySecondary(250, 50002);
				return aState;
			}
		} else {
			// サーバ側エラー
			if(aState.secondaryCode == 50011){
				aState = new SyncState(270, 70031);
			}
			ErrorReportLogger.logDebug(TAG, "server response Code= " + httpClient.getStatusCode2());
			return aState;
		}
		
		// 中止確認
		monitorState = checkMonitorStatus();
		if(monitorState.primaryCode != 0) {
			// 処理中止要求あり
			// Monitorにセットされたステータスをそのまま返す
			return monitorState;
		}
        
		// レスポンスボディの取得開始
		InputStream is = null;
		// An IOException here is only printed; the null check below then turns it into 130/30013.
		try {
			is = httpClient.getBodyStream();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		
		if(is == null){
			aState.setPrimarySecondary(130, 30013);
			return aState;
		}else{
			// 読み込みごとに中止要求を確認しながら全データを取得
			SyncState streamState = closeStream(is);
			if(streamState.primaryCode != 0){
				return streamState;
			}
			byte mBuffer[] = new byte[2048];
			ByteArrayOutputStream content = new ByteArrayOutputStream();
			// Reads in 2048-byte chunks until read returns -1. For example, a 5000-byte body takes
			// reads of 2048, 2048 and 904 bytes, then ends.
			while (true) {
				// パース前段階にデータを取得
				int length;
				try {
					length = is.read(mBuffer);
				} catch (IOException e) {
					e.printStackTrace();
					// A read failure returns 130/30014 without closing the stream.
					aState.setPrimarySecondary(130, 30014);
		    		return aState;
				}
				if (length == -1) {
					break;
				} else {
					content.write(mBuffer, 0, length);
				}
				
				// Cancellation is rechecked after every chunk, so a cancel stops the download
				// within one read.
				streamState = closeStream(is);
				if(streamState.primaryCode != 0){
					return streamState;
				}
			}
			
   			// ストリームのクローズ
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
	    		// A failed close returns 130/30015 even though the body was read completely.
	    		aState.setPrimarySecondary(130, 30015);
	    		return aState;
			}
			
			// 中止確認
			aState = checkMonitorStatus();
			if(aState.primaryCode != 0) {
				// 処理中止要求あり
				// Monitorにセットされたステータスをそのまま返す
				return aState;
			}
			
			// Passes the buffered body to parsing; the return value decides the final result.
			aState = parseDeliveryResponse(content, httpClient);
			
			if(aState.primaryCode != 0){
				// DLに失敗
				ErrorReportLogger.logDebug(TAG, "Fail: DeliveryXmlParser: result=" + aState.primaryCode + " detail=" + aState.secondaryCode);
				return aState;
			}

		}
		// Here aState is the primary-0 result from parseDeliveryResponse.
		return aState;
	}
	
	/**
	 * 接続中の処理を中断する。<br>
	 */
	public void abortActiveConnection(){
		ErrorReportLogger.logVerbose(TAG, "abortActiveConnection");
		// Cancels the request on the shared client; startDelivery then sees the client's outcome
		// or the monitor's cancel state at its next check.
		httpClient.cancel();
	}

	/**
	 * 配信xml解析処理の中止要求をチェックし、結果を返す。<br>
	 * @return 中断ステータス
	 *   中断要求あり: (180, 80001)
	 *   中断要求なし: 0
	 */
	private SyncState checkMonitorStatus(){
		// Builds a new SyncState on each call, so callers may change the returned object freely.
		return SCStatusMonitor.getInstance().isCancelAll() ? new SyncState(180, 80001) : new SyncState(0);
	}
	
	/**
	 * レスポンスのcontentTypeがtext/xmlかどうかを判定する。<br>
	 * @param aContentType ネットワークプロトコル処理で呼び出された時点でのcontentType
	 * @return boolean型 
	 *  true: text/xml
	 *  false: !text/xml
	 */
	private boolean isXmlContentType(String aContentType){
		if(aContentType == null){
			ErrorReportLogger.logVerbose(TAG, "contentType == null");
			return false;
		} else if(aContentType.contains(ServerConfig.MIME_XML)){
			return true;
		}
		return false;
	}
	
	/**
	 * read前の状態で処理中断要求をチェックし、中断要求があればストリームを閉じて結果を返す。<br>
	 * @param is ストリーム
	 * @return SpunResult
	 */
	public SyncState closeStream(InputStream is){
		// Despite its name, this closes the stream only when cancel-all is set. In that case it
		// returns (180, 80001) and callers must stop reading; otherwise it returns the primary-0
		// state and leaves the stream open.
		SyncState aState = checkMonitorStatus();
   		if(aState.primaryCode != 0) {
   			// 処理中止要求あり
   			// ストリームのクローズ
   			if(is != null){
   				// A close failure is only printed, and the cancel state is still returned.
   				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
					new SyncState(130, 30015);
				}
   			}
   			return aState;
   		}
   		
   		return aState;
	}
	
	/** Advertising通信処理 */
	public void startAdAndLogUpload(){
		// The ad download and the log upload run one after the other on the shared httpClient.
		// Each runs whatever the other's outcome, and their results are only logged, since the
		// method returns nothing.
		boolean result = true;
		
		// advertising
		AdDownloader adDownloader = AdDownloader.getInstance2(context);
		if(adDownloader != null){
			// A null downloader skips ads but still lets the log upload run.
			result = adDownloader.download(httpClient);
			if(result == false){
				ErrorReportLogger.logVerbose(TAG, "AdDownloader.startAdvertisement() return false");
			}
		} else {
			ErrorReportLogger.logVerbose(TAG, "adDownloader is null.");
		}
		
		// adlog & crashlog upload
		LogUploader logUploader = LogUploader.getInstance(context);
		if(logUploader != null){
			// result is overwritten here, so only the log upload's outcome remains in it.
			result = logUploader.upload(httpClient);
			if(result == false){
				ErrorReportLogger.logVerbose(TAG, "logUploader.startUploadLog() return false");
			}
		} else {
			ErrorReportLogger.logVerbose(TAG, "logDownloader is null.");
		}
	}
	
    /**
	 * <p>Log通信処理 <br>
	 * ステータス監視を持たない</p>
	 */
	public void startLogUpload(){
		// Same upload as the second half of startAdAndLogUpload, without the ad download and
		// without any cancel-all checks.
		boolean result = true;
		
		// adlog & crashlog upload
		LogUploader logUploader = LogUploader.getInstance(context);
		if(logUploader != null){
			result = logUploader.upload(httpClient);
			if(result == false){
				ErrorReportLogger.logVerbose(TAG, "logUploader.startUploadLog() return false");
			}
		} else {
			ErrorReportLogger.logVerbose(TAG, "logDownloader is null.");
		}
	}
}
