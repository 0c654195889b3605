/*
 * Restarts all downloads through the book app's controller on click, but only while listener input
 * is accepted and the data list is non-empty.
 */
package jp.co.welrirel.exapps.downloadmanagerapp.book;

import android.view.View;

class StartAllClickListener implements View.OnClickListener
{
	final DownloadManagerBookApp app;
	StartAllClickListener(DownloadManagerBookApp app)
	{
		this.app = app;
	}

	@Override
	public void onClick(View v)
	{
		if (app.mListenerResponsible && app.mDataList != null && app.mDataList.size() > 0)
		{
			app.mDownloadController.restartAll();
		}
	}
}
