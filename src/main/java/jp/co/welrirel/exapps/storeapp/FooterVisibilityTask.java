package jp.co.welrirel.exapps.storeapp;

import android.view.View;

class FooterVisibilityTask implements Runnable
{
	final FooterRevealTask parent;

	FooterVisibilityTask( FooterRevealTask pare )
	{
		parent = pare;
	}

	@Override
	public void run()
	{
		parent.manager.app.mFooterWebView.setVisibility( View.VISIBLE );

	}
}
