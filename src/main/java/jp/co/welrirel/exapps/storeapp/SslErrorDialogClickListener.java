/*
 * Handles a click on the SSL error dialog's button: it cancels the pending SSL request, stops the
 * store page, and moves to the desk activity with three key/value pairs.
 */
package jp.co.welrirel.exapps.storeapp;

import android.content.DialogInterface;
import android.webkit.SslErrorHandler;

class SslErrorDialogClickListener implements DialogInterface.OnClickListener
{
	final StoreAppPageListener owner;
	final SslErrorHandler sslHandler;

	SslErrorDialogClickListener( StoreAppPageListener owner, SslErrorHandler sslHandler )
	{
		this.owner = owner;
		this.sslHandler = sslHandler;
	}

	@Override
	public void onClick( DialogInterface dialog, int button )
	{
		// dialogOpened is cleared first, so a repeated call finds it false and does nothing.
		if ( owner.app.dialogOpened )
		{
			owner.app.dialogOpened = false;
			sslHandler.cancel();
			owner.app.mStoreWebView.stopLoading();
			// デスクへの遷移
			String[][] mtdValue = new String[3][2];
			mtdValue[0][0] = "Initial";
			mtdValue[0][1] = "";
			mtdValue[1][0] = "StoreCache";
			mtdValue[1][1] = "on";
			mtdValue[2][0] = "RegistDialog";
			mtdValue[2][1] = "";
			owner.app.effectDepartureActivity( "desk", mtdValue );
		}
	}
}
