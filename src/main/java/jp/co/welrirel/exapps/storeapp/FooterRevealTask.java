/*
 * When run, posts a FooterVisibilityTask to the app's handler, which then shows the footer web
 * view.
 */
package jp.co.welrirel.exapps.storeapp;

class FooterRevealTask implements Runnable
{
	final FooterManager	manager;

	FooterRevealTask( FooterManager manager )
	{
		this.manager = manager;
	}

	@Override
	public void run()
	{
		manager.app.mHandler.post( new FooterVisibilityTask( this ) );
	}
}
