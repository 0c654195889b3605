package jp.co.welrirel.exapps.storeapp;

import jp.co.welrirel.bsfw.serversync.apis.LoginEventListener;
import jp.co.welrirel.util.log.LogUtil;

class LoginServiceCallback implements LoginEventListener
{
	final StoreApp app;

	LoginServiceCallback( StoreApp app )
	{
		this.app = app;
	}

	@Override
	public void onServiceConnected()
	{
		onLoginStarted();
	}

	@Override
	public void onLoginStarted()
	{
		app.mIsLoginServiceConnected = true;
		app.mHandler.removeMessages( -991 );
	}

	@Override
	public void onLoginFinishedUrl( String callbackUrl )
	{
		app.mCallBackUrl = callbackUrl;
		app.mHandler.sendEmptyMessage( -985 );
	}

	public void onLoginServiceDisconnected()
	{
		app.mHandler.sendEmptyMessage( -988 );
	}

	public void onUrlReceived( String url )
	{
	}

	@Override
	public void onActivateFinished()
	{
		app.mHandler.sendEmptyMessage( -986 );
	}

	@Override
	public void loadLoginUrl( String loginUrl )
	{
		app.mLoginUrl = loginUrl;
		app.mHandler.sendEmptyMessage( -989 );
	}

	@Override
	public void closeApp()
	{
		app.mHandler.sendEmptyMessage( -995 );
	}

	@Override
	public void onLoginFinished()
	{
		app.mHandler.sendEmptyMessage( -993 );
	}

	@Override
	public void onReceivedError( int errorType )
	{
		LogUtil.trace( "StoreApp", "call onReceivedError:", errorType );

		app.mErrorNum = errorType;
		app.mHandler.sendEmptyMessage( -992 );
	}
}
