/*
 * Reacts to StoreWebView page events for StoreApp. Page start and finish update the footer, the
 * back button and the reload/stop button, and progress updates keep that button in step. An SSL
 * error shows a blocking dialog or a local error page. A jump URL aimed at the browser is handed
 * to an outside activity. All state lives in fields on the app, such as mInLoad, mClearHistory and
 * the dialog flags.
 */
package jp.co.welrirel.exapps.storeapp;

import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;

import jp.co.welrirel.uiparts.dialog.DialogBuilder;
import jp.co.welrirel.util.ResourceIds;
import jp.co.welrirel.util.log.LogUtil;

class StoreAppPageListener implements StoreWebView.PageStateListener
{
	final StoreApp app;

	StoreAppPageListener( StoreApp app )
	{
		this.app = app;
	}

	@Override
	public void onPageFinished( String url )
	{
		LogUtil.debug( "StoreApp", "onPageFinished", url );

		// Once any page has finished, every progress update also refreshes the back button.
		app.mFirstExecuteFlag = false;

		app.mInLoad = false;

		// 履歴クリア指定時は履歴を消去
		if ( app.mClearHistory )
		{
			// Clearing after the finish keeps the new page and drops the earlier entries; the flag
			// is reset, so only one load does this.
			app.mStoreWebView.clearHistory();
			app.mClearHistory = false;
		}

		app.updateBackButtonState();

		app.showReloadOrStopButton( true );

		// getPrevUrl holds the page shown when loadUrl was last called, so the scrollbars flash
		// only when a different page has arrived.
		if ( !url.equals( app.mStoreWebView.getPrevUrl() ) )
		{
			app.mStoreWebView.flashScrollbars();
		}
	}

	@Override
	public void onPageStarted( String url )
	{
		LogUtil.debug( "StoreApp", "onPageStarted", url );
		app.setFooterLayout( url );
		app.showReloadOrStopButton( false );

	}

	@Override
	public void onProgressChanged( int nowProgress )
	{
		app.setMainWebViewProgress( nowProgress );

		if ( !app.mFirstExecuteFlag )
		{
			app.updateBackButtonState();
		}

		// mInLoad makes the stop button appear once per load. At 10 with mInLoad false it shows
		// stop and sets the flag; at 50 nothing happens; at 100 reload returns and the flag
		// clears.
		if ( nowProgress >= 100 )
		{
			app.showReloadOrStopButton( true );
			app.mInLoad = false;
		} else if ( !app.mInLoad )
		{
			app.showReloadOrStopButton( false );
			app.mInLoad = true;
		}
	}

	@Override
	public void onReceivedSslError( final WebView view, final SslErrorHandler handler, SslError error )
	{


		// Pages loaded from local data get the bundled error page instead of a dialog.
		if ( app.mIsFromData )
		{
			app.mStoreWebView.loadUrl( "file:///android_asset/storeapp/error.html" );
		} else
		{

			app.mSSLErrorDialog = (new DialogBuilder( app.context )).setTitle( ResourceIds.sslErrorTitle )
					.setIcon( android.R.drawable.ic_dialog_alert ).setMessage( ResourceIds.sslErrorMessage ).setCancelable( false )
					.setPositiveButton( ResourceIds.sslErrorButton, new SslErrorDialogClickListener( this, handler ) )
					.create();
			app.mSSLErrorDialog.setOnDismissListener( new SslErrorDismissListener( this, handler ) );

			// While the app is stopping, the dialog is only built and recorded by type to be shown
			// later; otherwise it is shown now, with dialogOpened set for the click listener.
			if ( app.mIsDoingStop )
			{
				app.mHasDialogToShow = true;
				app.mDialogType = "SSL_ERROR_DIALOG";
				LogUtil.debug( "StoreApp", "SSLErrorDialog is waiting for onStart()..." );
			} else
			{
				app.dialogOpened = true;
				app.mSSLErrorDialog.show();
			}
		}


	}

	/**
	 * @param view WebView
	 * @param url String
	 * @return boolean
	 */
	public boolean shouldOverrideUrlLoading( WebView view, String url )
	{
		LogUtil.trace( "StoreApp", "shouldOverrideUrlLoading", url );

		if ( url != null && url.indexOf( "jump://" ) == 0 )
		{
			if ( url.indexOf( "browser" ) == 7 )
			{
				LogUtil.debug( "StoreApp", "shouldOverrideUrlLoading JumpUrl=", url );
				Uri imageUri = Uri.parse( url.substring( (url.indexOf( "url=" ) + 4) ) );

				Intent intent = new Intent( Intent.ACTION_VIEW, imageUri );
				intent.addCategory( Intent.CATEGORY_BROWSABLE );
				intent.setComponent( null );
				intent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
				// Returning true keeps the web view from loading the jump URL itself.
				app.startActivity( intent );
				return true;
			}
		}
		return false;
	}

	@Override
	public void onPageViewSizeChanged( int w, int h, int oldw, int oldh )
	{

	}
}
