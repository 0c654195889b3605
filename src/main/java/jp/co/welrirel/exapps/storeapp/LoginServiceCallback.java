/*
 * Passes login-service events on to StoreApp. Each callback stores any value the handler will need
 * in an app field, then sends or removes a handler message, so the real work runs on the handler's
 * thread. A service connection is handled the same way as a login start.
 */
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
		// Removes the pending bind-timeout message, so the timeout does not fire once the service
		// has answered.
		app.mHandler.removeMessages( StoreApp.LOGIN_BIND_TIMEOUT_MSG );
	}

	@Override
	public void onLoginFinishedUrl( String callbackUrl )
	{
		// The URL is stored before the message is sent so the LOAD_URL handling can read it.
		app.mCallBackUrl = callbackUrl;
		app.mHandler.sendEmptyMessage( StoreApp.LOAD_URL );
	}

	public void onLoginServiceDisconnected()
	{
		app.mHandler.sendEmptyMessage( StoreApp.LOGIN_UNBIND_TIMEOUT_MSG );
	}

	/**
	 * Received URLs are ignored.
	 */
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
		app.mHandler.sendEmptyMessage( StoreApp.LOAD_LOGIN_URL );
	}

	@Override
	public void closeApp()
	{
		app.mHandler.sendEmptyMessage( StoreApp.CLOSE_APP );
	}

	@Override
	public void onLoginFinished()
	{
		app.mHandler.sendEmptyMessage( StoreApp.LOGIN_FINISHED );
	}

	@Override
	public void onReceivedError( int errorType )
	{
		LogUtil.trace( "StoreApp", "call onReceivedError:", errorType );

		app.mErrorNum = errorType;
		app.mHandler.sendEmptyMessage( StoreApp.DOWNLOAD_ERROR );
	}
}
