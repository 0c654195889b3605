/*
 * Passes download-service events on to StoreApp by setting app fields and sending handler
 * messages. A sample download is tracked across calls: the start callbacks remember the page URL
 * shown at that moment. The finish callback then packs the content ID and that URL into the
 * key/value array mMTDTargetValue and clears the URL. Item, progress, status and general error
 * events are ignored.
 */
package jp.co.welrirel.exapps.storeapp;

import jp.co.welrirel.bsfw.serversync.apis.DownloadListener;
import jp.co.welrirel.util.log.LogUtil;

class StoreSyncCallback implements DownloadListener
{
	final StoreApp app;

	StoreSyncCallback( StoreApp app )
	{
		this.app = app;
	}

	@Override
	public void closeApp()
	{
		app.mHandler.sendEmptyMessage( StoreApp.CLOSE_APP );
	}

	@Override
	public void launchLoginUrl( String loginUrl )
	{
		// Stored in mCallBackUrl, the same field the login callback fills with its finished URL,
		// before LAUNCH_LOGIN_URL is sent.
		app.mCallBackUrl = loginUrl;
		app.mHandler.sendEmptyMessage( StoreApp.LAUNCH_LOGIN_URL );
	}

	@Override
	public void onDownloadServiceConnected()
	{
		app.mIsDownloadServiceConnected = true;
		// Removes the pending bind timeout now that the service is connected.
		app.mHandler.removeMessages( StoreApp.DOWNLOAD_BIND_TIMEOUT_MSG );
	}

	@Override
	public void onDownloadServiceDisconnected()
	{
		app.mHandler.sendEmptyMessage( StoreApp.DOWNLOAD_UNBIND_TIMEOUT_MSG );
	}

	@Override
	public void onItemAdded( int[] contentIds )
	{
	}

	@Override
	public void onProgressChanged( int contentId, int progress )
	{
	}

	@Override
	public void onReceivedError( int errorType )
	{
	}

	@Override
	public void onSampleDownloadCanceled()
	{
		app.mHandler.sendEmptyMessage( StoreApp.SAMPLE_DOWNLOAD_CANCELED );
	}

	@Override
	public void onSampleDownloadError( int errorType )
	{
		LogUtil.trace( "StoreApp", "call onSampleDownloadError:", errorType );
		// The error type is stored before the message so the handler can read it.
		app.mErrorNum = errorType;
		app.mHandler.sendEmptyMessage( StoreApp.SAMPLE_DOWNLOAD_ERROR );
		// サンプルダウンロード失敗
	}

	@Override
	public void onSampleDownloadFinished( String contentId )
	{
		// 保存対象のコンテンツID
		app.mMTDTargetValue = new String[3 + 2][2];
		// Five key/value rows: the content ID, an empty marker ID, the URL saved at start, and the
		// StoreCache and RegistDialog entries also used on the desk move after an SSL error.
		app.mMTDTargetValue[0][0] = "ContentID";
		app.mMTDTargetValue[0][1] = contentId;
		app.mMTDTargetValue[1][0] = "MarkerID";
		app.mMTDTargetValue[1][1] = "";
		app.mMTDTargetValue[2][0] = "URL";
		app.mMTDTargetValue[2][1] = app.mCurrentUrl;
		// The saved URL is cleared right after use, so a later finish with no new start records an
		// empty URL.
		app.mCurrentUrl = "";
		app.mMTDTargetValue[3][0] = "StoreCache";
		app.mMTDTargetValue[3][1] = "on";
		app.mMTDTargetValue[4][0] = "RegistDialog";
		app.mMTDTargetValue[4][1] = "";
		app.mHandler.sendEmptyMessage( StoreApp.SAMPLE_DOWNLOAD_FINISHED );
	}

	@Override
	public void onSampleDownloadStarted( String contentID )
	{
		// Both start overloads save the current page URL for the finish callback; the content ID
		// passed here is not kept.
		app.mCurrentUrl = app.mStoreWebView.getUrl();
		app.mHandler.sendEmptyMessage( StoreApp.SAMPLE_DOWNLOAD_STARTED );
	}

	@Override
	public void onSampleDownloadStarted()
	{
		app.mCurrentUrl = app.mStoreWebView.getUrl();
		app.mHandler.sendEmptyMessage( StoreApp.SAMPLE_DOWNLOAD_STARTED );
	}

	@Override
	public void onStatusChanged( int contentId, int status )
	{
	}

	@Override
	public void onStatusChanged( int status )
	{
	}
}
