/*
 * Posted to the app's handler by FooterRevealTask; it reaches the footer web view through the
 * parent's manager and makes it visible.
 */
package jp.co.welrirel.exapps.storeapp;

import android.view.View;

class FooterVisibilityTask implements Runnable
{
	final FooterRevealTask parent;

	FooterVisibilityTask( FooterRevealTask parent )
	{
		this.parent = parent;
	}

	@Override
	public void run()
	{
		parent.manager.app.mFooterWebView.setVisibility( View.VISIBLE );

	}
}
