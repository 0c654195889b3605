/*
 * Runnable that deletes content items one by one by calling ContentManager.registerBackup for each
 * ID, with a progress dialog on CloudShelfActivity, then reloads the shelf page in its WebView on
 * the UI thread. The activity's processing flag is cleared at the start and set again at the end.
 * A true value seen during the loop stops it after the current item. Any failure is shown as a
 * JavaScript alert before the reload.
 */
package jp.co.welrirel.exapps.cloudshelf;

import android.content.Context;

import jp.co.welrirel.bsfw.cmc.content.ContentManager;
import jp.co.welrirel.util.ResourceIds;
import jp.co.welrirel.util.log.LogUtil;

/**
 * 指定されたコンテンツを順に削除し、終了後に本棚を再読み込みする。
 */
class DeleteTask implements Runnable {
	
	
	private boolean success;
	/**
	 * Used only for string resources.
	 */
	final Context appContext;
	private String[] contentIds;
	private Context activity;

	public DeleteTask(Context context, String[] _contentIds, Context _appContext) {
		appContext = _appContext;
		success = true;
		this.activity = context;
		this.contentIds = _contentIds;
	}
	
	@Override
	public void run() {
		((CloudShelfActivity)activity).setProcessing(false);
		// count is 1-based and drives the progress value after each item.
		int count = 1;
		((CloudShelfActivity)activity).showProgressDialog(
				appContext.getResources().getString(ResourceIds.deleteProgressMessage), contentIds.length);
		
		for (String contentsId : contentIds)
		{
			LogUtil.trace("DeleteThread", "deleting count: " + count + ", contentsId: " + contentsId);
			// A false result marks the whole run as failed, but deletion continues with the next
			// ID.
			if (ContentManager.registerBackup(activity, contentsId) == false)
			{
				LogUtil.error("DeleteThread", "deleting failed! id:" + contentsId);
				success = false;
			}
			
			((CloudShelfActivity)activity).updateProgressDialog(count);
			
			// setProcessing(false) ran at the start, so a true value here means something else set
			// it while the loop ran; the loop stops after the current item.
			if(((CloudShelfActivity)activity).isProcessing()) {
				LogUtil.trace("DeleteThread", "deleting canceled!");
				break;
			}
			count++;
		}
		
		((CloudShelfActivity)activity).removeProgressDialog();
		((CloudShelfActivity)activity).setProcessing(true);

		// Locks on the activity while touching webView, so the null check and both loadUrl calls
		// see one webView.
		// WebView calls belong on the WebView's (UI) thread, not this worker.
		((CloudShelfActivity)activity).runOnUiThread(new Runnable() { public void run() {
		synchronized (activity) {
			if(((CloudShelfActivity)activity).webView != null) {
				if(success == false) {
					((CloudShelfActivity)activity).webView.loadUrl("javascript:alert('"
							+ appContext.getResources().getString(ResourceIds.deleteFailedMessage)
					+ "');");
				}
				((CloudShelfActivity)activity).webView.loadUrl(((CloudShelfActivity)activity).shelfUrl);
			}
		}
		}});
	}
}
