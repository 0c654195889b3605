/*
 * Exposes app functions to JavaScript in a WebView through @JavascriptInterface methods, most of
 * which answer with JSON strings. Bookmark pull and push start a task, then block the calling
 * thread in BMTaskWait until script calls BMTaskNotify or the wait times out. The task references
 * kept in the fields let the cancel methods and destroyBackupTask reach those tasks afterwards.
 * Other methods check or delete expired content, report app settings or display metrics, log, log
 * in, and show spinners or toasts through the hosting activity.
 */
package jp.co.welrirel.exapps.cloudshelf;

import android.webkit.JavascriptInterface;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteFullException;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import jp.co.welrirel.bsfw.cmc.content.ContentManager;
import jp.co.welrirel.bsfw.secure.SecureStorage;
import jp.co.welrirel.bsfw.server.ActivationServer;
import jp.co.welrirel.bsfw.setting.bookview.BookViewSetting;
import jp.co.welrirel.util.log.LogUtil;
import jp.co.welrirel.xmdf.xmdfng.util.DialogUtils;

public class JsObjAppAccessUtil {

	private static final String TAG = "JsObjAppAccessUtil";
	private BookmarkPullTask mBMPullTask;
	private BookmarkPushTask mBMPushTask;
	/**
	 * Expected to be the hosting activity. It is cast to Activity for the bookmark tasks and
	 * display metrics, and to CloudShelfActivity in getHostInfo.
	 */
	private Context mContext;
	private static final String APPSETTING = "AppSetting";
	private static final String DEVICEINFO = "DeviceInfo";
	private static final int WAIT_TIMEOUT = 300000;	// 5分

	public JsObjAppAccessUtil(Context activity){
		mContext = activity;
		mBMPushTask = null;
		mBMPullTask = null;
	}

	@JavascriptInterface
	public String pullBookmarkMarker(String contentId) {
		LogUtil.trace(TAG, "restoreBookmarkMarker, contentIds: "+contentId);
		// Replaces any earlier pull task reference; the earlier task itself is not cancelled here.
		mBMPullTask = new BookmarkPullTask((Activity)mContext);
		mBMPullTask.execute(contentId);
		// Blocks until BMTaskNotify or the timeout. The reply below is true either way, so it only
		// says that the wait ended, not how the task went.
		BMTaskWait();
		return "{\"result\":true}";
	}
	@JavascriptInterface
	public String pushBookmarkMarker(String contentId) {
		LogUtil.trace(TAG, "backupBookmarkMarker, contentIds: "+contentId);
		mBMPushTask = new BookmarkPushTask((Activity)mContext);
		mBMPushTask.execute(contentId);
		BMTaskWait();
		return "{\"result\":true}";
	}
	
	@JavascriptInterface
	public String hasExpiredContents()
	{
		long startTime = System.currentTimeMillis();
		JSONObject jsObject = new JSONObject();
		String result;
		try{
			boolean hasExpired = ContentManager.hasExpiredContents(mContext);
			LogUtil.trace(TAG, "hasExpiredContents: " + hasExpired);
			jsObject.put("result", hasExpired);
			result = jsObject.toString();
		} catch (SQLiteFullException e) {
			e.printStackTrace();
			result = "{\"result\":false,\"errorCode\":\"B0002\"}";
		} catch (SQLiteException e) {
			e.printStackTrace();
			result = "{\"result\":false,\"errorCode\":\"B0005\"}";
		} catch (JSONException e) {
			e.printStackTrace();
			result = "{\"result\":false,\"errorCode\":\"B0001\"}";
		}
		long endTime = System.currentTimeMillis();
		LogUtil.trace(TAG, "hasExpiredContents(), time: " + (endTime - startTime) + " msec.");
		return result;
	}
	
	@JavascriptInterface
	public String deleteExpiredContents()
	{
		int deletedCount = 0;
		long startTime = System.currentTimeMillis();
		JSONObject jsObject = new JSONObject();
		String result;
		try{
			deletedCount = ContentManager.removeExpiredContents(mContext);
			LogUtil.trace(TAG, "deleteExpiredContents num: " + deletedCount);
			// numItems is only sent when at least one content was removed. If none were removed,
			// the reply is result false with no error code.
			if(deletedCount > 0)
			{
				jsObject.put("result", true);
				jsObject.put("numItems", deletedCount);
			}
			else
			{
				jsObject.put("result", false);
			}
			result = jsObject.toString();
		} catch (SQLiteFullException e) {
			e.printStackTrace();
			result = "{\"result\":false,\"errorCode\":\"B0002\"}";
		} catch (SQLiteException e) {
			e.printStackTrace();
			result = "{\"result\":false,\"errorCode\":\"B0005\"}";
		} catch (JSONException e) {
			e.printStackTrace();
			result = "{\"result\":false,\"errorCode\":\"B0001\"}";
		}
		long endTime = System.currentTimeMillis();
		LogUtil.trace(TAG, "deleteExpiredContents(), deleted: " + deletedCount + ", time: " + (endTime - startTime) + " msec.");
		return result;
	}
	
	@JavascriptInterface
	public void destroyBackupTask() {
		
		LogUtil.trace(TAG, "executeDownloadManager()");
		// Only the pull task has openBookmarks called before both references are dropped. Neither
		// task is cancelled here.
		if(mBMPullTask != null)
		{
			mBMPullTask.openBookmarks();
		}
		mBMPullTask = null;
		mBMPushTask = null;
		
	}
	@JavascriptInterface
	public boolean existDebugJs() {

	   	boolean result = false;
		AssetManager mgr = mContext.getResources().getAssets(); 
		try
		{
			// Returns true when cshelf_s.js is among the assets in cloudshelf/js. An IOException
			// while listing counts as the file not being there.
			String[] list = mgr.list("cloudshelf/js");
			for( String item : list){
				if(item.equals("cshelf_s.js"))
				{
					return true;
				}
			}
		}
		catch( IOException e )
		{
		}
		return result;
	}
	
	@JavascriptInterface
	public String getHostInfo(String infoName) {
		JSONObject jsObject = new JSONObject();
		LogUtil.trace(TAG, "getHostInfo, infoName: "+infoName);
		try{
			// Only the two known info names get data. Any other name is echoed back with result
			// false.
			if(infoName.equals(APPSETTING) || infoName.equals(DEVICEINFO))
			{
				jsObject.put("InfoName", infoName);
				if(infoName.equals(APPSETTING))
				{
					BookViewSetting setting = new BookViewSetting(mContext);
					jsObject.put("SecretMode", setting.isSecretMode());
					String userId = SecureStorage.loadSecret(mContext.getApplicationContext());
					// Without a stored secret, the userId is sent as guest.
					if(userId == null)
					{
						userId = "guest";
					}
					jsObject.put("userId", userId);
					jsObject.put("localServerPort", ((CloudShelfActivity)mContext).serverPort);
					jsObject.put("shelfHostName", ActivationServer.getHost());
				}
				else
				{
					Display display = ((Activity)mContext).getWindowManager().getDefaultDisplay();
					DisplayMetrics outMetrics = new DisplayMetrics();
					display.getMetrics( outMetrics);
					jsObject.put("densityDpi", outMetrics.densityDpi);
					jsObject.put("widthPixels", outMetrics.widthPixels);
					jsObject.put("heightPixels", outMetrics.heightPixels);
				}
				jsObject.put("result", true);
			}
			else
			{
				jsObject.put("result", false);
				jsObject.put("InfoName", infoName);
				LogUtil.trace(TAG, "infoName("+infoName+") doesn't exist.");
			}
		}catch(JSONException e) {
			e.printStackTrace();
		}
		return jsObject.toString();
	}
	@JavascriptInterface
	public void logcat(String tag, String msg, int level) {
		
		// Null or empty messages are dropped, and an empty tag falls back to this class's TAG.
		if(msg == null || msg.equals(""))
		{
			return;
		}
		if(tag.equals("")) {
			tag = TAG;
		}
		// Levels 0 to 3 map to verbose, debug, info and warn. Any other level, negatives included,
		// is logged as an error.
		switch(level)
		{
		case 0:
			Log.v(tag,msg);
			break;
		case 1:
			Log.d(tag,msg);
			break;
		case 2:
			Log.i(tag, msg);
			break;
		case 3:
			Log.w(tag, msg);
			break;
		default:
			Log.e(tag,msg);
			break;
		}

	}
	
	@JavascriptInterface
	public String login() {
		LogUtil.trace(TAG, "login()");
                HttpResult httpResult;

		CloudShelfHttpConnection cshConnection = new CloudShelfHttpConnection(mContext);
		// The reply carries the result and error code from login2 unchanged.
		httpResult = cshConnection.login2();

                JSONObject jsObject = new JSONObject();
                try {
                        jsObject.put("result", httpResult.getResult());
                        jsObject.put("errorCode", httpResult.getErrorCode());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsObject.toString();
	}
	@JavascriptInterface
	public void cancelPushBookmarkMarker() {
		LogUtil.trace(TAG, "cancelPushBookmarkMarker()");
		// cancel(true) is only sent to a task that is still referenced. The reference is then
		// cleared, so the next push starts with a new task.
		if(mBMPushTask != null)
		{
			mBMPushTask.cancel(true);
			mBMPushTask = null;
		}
	}
	@JavascriptInterface
	public void cancelPullBookmarkMarker() {
		LogUtil.trace(TAG, "cancelPullBookmarkMarker()");
		if(mBMPullTask != null)
		{
			mBMPullTask.cancel(true);
			mBMPullTask = null;
		}
	}
    @JavascriptInterface
    public String checkFirstTimeAccess() {
    	LogUtil.trace(TAG, "checkFirstTimeAccess()");
		boolean result = CloudShelfActivity.shouldShowFirstTimeDialog(mContext);
        JSONObject jsObject = new JSONObject();
        try {
      		jsObject.put("result", result);
		} catch (JSONException e) {
			e.printStackTrace();
		}
        return jsObject.toString();
    }
	@JavascriptInterface
	public synchronized void showSpinnerDialog(String message) {
		// Spinner calls only act when the context is a CloudShelfActivity; otherwise an error is
		// logged.
		if(!(mContext instanceof CloudShelfActivity))
		{
			LogUtil.error(TAG, "showSpinnerDialog. context is not ShelfActivity");
		}
		else
		{
			((CloudShelfActivity)mContext).showJsSpinnerDialog(message);
		}
	}
	@JavascriptInterface
	public synchronized void removeSpinnerDialog() {
		if(!(mContext instanceof CloudShelfActivity))
		{
			LogUtil.error(TAG, "showSpinnerDialog. context is not ShelfActivity");
		}
		else
		{
			((CloudShelfActivity)mContext).removeJsSpinnerDialog();
		}
	}

	@JavascriptInterface
	public void showToast(String text) {
		DialogUtils.showToastText(mContext, text);
	}
	/**
	 * Waits on this object's monitor for up to WAIT_TIMEOUT milliseconds. Because wait releases
	 * the monitor, the other synchronized methods, BMTaskNotify included, can run meanwhile. Any
	 * exception, such as an interrupt, ends the wait and is logged.
	 */
	private synchronized void BMTaskWait() {
		try {
			LogUtil.trace(TAG, "BMTask wait");
			wait(WAIT_TIMEOUT);
		} catch(Exception e) {
			LogUtil.error(TAG, "Exception", e);
		}
	}
	@JavascriptInterface
	public synchronized void BMTaskNotify() {
		try {
			LogUtil.trace(TAG, "BMTask notifyAll");
			notifyAll();
		} catch(Exception e) {
			LogUtil.error(TAG, "Exception", e);
		}
	}
}
