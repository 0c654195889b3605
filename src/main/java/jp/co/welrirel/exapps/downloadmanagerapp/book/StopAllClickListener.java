/*
 * Posts CANCEL_ALL to the book app's handler on click, only while listener input is accepted and
 * the data list is non-empty; the cancel runs when the handler processes it.
 */
package jp.co.welrirel.exapps.downloadmanagerapp.book;

import android.view.View;

class StopAllClickListener implements View.OnClickListener
{
	final DownloadManagerBookApp app;
	StopAllClickListener(DownloadManagerBookApp app)
	{
		this.app = app;
	}

	@Override
	public void onClick(View v)
	{
		if (app.mListenerResponsible && app.mDataList != null && app.mDataList.size() > 0)
		{
			app.mHandler.sendEmptyMessage(DownloadManagerBookApp.CANCEL_ALL);
		}
	}
}
