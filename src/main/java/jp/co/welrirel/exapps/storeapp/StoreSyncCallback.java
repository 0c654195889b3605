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
		app.mHandler.sendEmptyMessage( -995 );
	}

	@Override
	public void launchLoginUrl( String loginUrl )
	{
		app.mCallBackUrl = loginUrl;
		app.mHandler.sendEmptyMessage( -994 );
	}

	@Override
	public void onDownloadServiceConnected()
	{
		app.mIsDownloadServiceConnected = true;
		app.mHandler.removeMessages( -990 );
	}

	@Override
	public void onDownloadServiceDisconnected()
	{
		app.mHandler.sendEmptyMessage( -987 );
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
		app.mHandler.sendEmptyMessage( -997 );
	}

	@Override
	public void onSampleDownloadError( int errorType )
	{
		LogUtil.trace( "StoreApp", "call onSampleDownloadError:", errorType );
		app.mErrorNum = errorType;
		app.mHandler.sendEmptyMessage( -998 );
		// サンプルダウンロード失敗
	}

	@Override
	public void onSampleDownloadFinished( String contentId )
	{
		// 保存対象のコンテンツID
		app.mMTDTargetValue = new String[3 + 2][2];
		app.mMTDTargetValue[0][0] = "ContentID";
		app.mMTDTargetValue[0][1] = contentId;
		app.mMTDTargetValue[1][0] = "MarkerID";
		app.mMTDTargetValue[1][1] = "";
		app.mMTDTargetValue[2][0] = "URL";
		app.mMTDTargetValue[2][1] = app.mCurrentUrl;
		app.mCurrentUrl = "";
		app.mMTDTargetValue[3][0] = "StoreCache";
		app.mMTDTargetValue[3][1] = "on";
		app.mMTDTargetValue[4][0] = "RegistDialog";
		app.mMTDTargetValue[4][1] = "";
		app.mHandler.sendEmptyMessage( -996 );
	}

	@Override
	public void onSampleDownloadStarted( String contentID )
	{
		app.mCurrentUrl = app.mStoreWebView.getUrl();
		app.mHandler.sendEmptyMessage( -999 );
	}

	@Override
	public void onSampleDownloadStarted()
	{
		app.mCurrentUrl = app.mStoreWebView.getUrl();
		app.mHandler.sendEmptyMessage( -999 );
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
