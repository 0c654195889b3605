/*
 * Uploads bookmarks, memos and highlights for a JSON list of books on an AsyncTask worker, one
 * BookmarkUploader per entry, then reports the outcome in dialogs on the owning
 * CloudShelfActivity. runBackup parses the list into parallel arrays and sets backedUpFlags
 * entries as uploads succeed. showResult reads those flags on the UI thread to list failed titles.
 * onPreExecute sets key state 1, and onCancelled moves it to 3 only if it is still 1.
 */
package jp.co.welrirel.exapps.cloudshelf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteFullException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import jp.co.welrirel.bsfw.cmc.content.TransactionControl;
import jp.co.welrirel.util.ResourceIds;
import jp.co.welrirel.util.log.LogUtil;

/**
 * しおり/メモ・ハイライト一括保存をバックグラウンドで実行するクラス。
 */
public class BookmarkPushTask extends AsyncTask 
{	
	private final static String TAG = "BMPushAsyncTask";
	
	// コンテンツIDのキー
	private static final String KEY_CID = "cid";
	
	// タイトルのキー
	private static final String KEY_TITLE = "title";
	
	// コンテンツID
	private String[] contentIds;
	
	// タイトル
	private String[] titles;
	
	// 保存完了フラグ
	private boolean[] backedUpFlags;
	
	/**
	 * Must be a CloudShelfActivity, because the dialog and progress methods cast it and write its
	 * fields.
	 */
	private Activity activity;
    
	//========================================================================================================
	/**
	 * コンストラクタ。
	 */
	public BookmarkPushTask(Activity activity) 
	{
		this.activity = activity;
		// The arrays stay null until runBackup parses; showResult checks contentIds for null.
		contentIds = null;
		titles = null;
		backedUpFlags = null;
	}
	
	//========================================================================================================
	private HttpResult resultWithError(String errorCode) 
	{
		// Calls beginContents, ignoring SQLite errors, then wraps errorCode in a failed result.
		try {
			TransactionControl.beginContents(activity.getContentResolver());
		} catch (SQLiteFullException exception) {
		} catch (SQLiteException exception) {
		}
		return new HttpResult(false, errorCode, null);
	}

	/**
	 * しおり/メモ・ハイライト一括保存処理を実行する。
	 * @param param JSON 保存処理対象コンテンツ
	 * @return 処理結果
	 */
	protected HttpResult runBackup(String... param) {
		int nContents;
		
		try {
			// param[0] must be a JSON array of objects with string cid and title; a missing key
			// gives B0001.
			JSONArray jsonArray = new JSONArray(param[0]);
			// 処理対象のコンテンツ数
			nContents = jsonArray.length();
			
			contentIds = new String[nContents];
			titles = new String[nContents];
			backedUpFlags = new boolean[nContents];
			for (int i = 0; i < nContents; i++) {
				JSONObject content = jsonArray.getJSONObject(i);
				contentIds[i] = content.getString(KEY_CID);
				titles[i] = content.getString(KEY_TITLE);
				backedUpFlags[i] = false;
			}
			
		}catch (JSONException e) {
			e.printStackTrace();
			// 引数の解析に失敗
			return new HttpResult(false, "B0001", null);
		}
		LogUtil.trace(TAG, "nContents = " + nContents);
		
		// ネットワーク接続
		ConnectivityManager connMgr = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = connMgr.getActiveNetworkInfo();
		// With no connected network, B0006 is returned before any upload.
		if((netInfo == null) || !netInfo.isConnected()) {
			return new HttpResult(false, "B0006", null);
		}
		
		for (int i = 0; i < nContents; i++) {
			LogUtil.trace(TAG, "doInBackground() " + titles[i] + " (" + contentIds[i] + ")");
			
			// キャンセルチェック
			if (isCancelled()) {
				return new HttpResult(false, "B0010", null);
			}
			
			// 進行状況を更新
			publishProgress(new Integer[]{i, nContents});

			// Progress is published as [index, total] before each upload, so the dialog shows the
			// entry being processed.
			BookmarkUploader uploader = new BookmarkUploader(activity);
			int error = uploader.upload(new String[]{contentIds[i]});
			if (error != 0) {
				// -1303 becomes B2499 and B2498 aborts. B2500, B2403, B0871 and retryable codes
				// skip the entry with its flag left false, and any other code aborts with the
				// uploader's code.
				if (error == -1303) {
					return new HttpResult(false, "B2499", null);
				} else if (uploader.getErrorCode().equals("B2498")) {
					return new HttpResult(false, "B2498", null);
				} else if (uploader.getErrorCode().equals("B2500")
					|| uploader.getErrorCode().equals("B2403")
					|| uploader.getErrorCode().equals("B0871")
					|| CloudShelfHttpConnection.isRetryableError(uploader.getErrorCode())) {
					// 次のコンテンツへ進む
					LogUtil.trace(TAG, "doInBackground() backup failed " + uploader.getErrorCode() 
						+ ": " + titles[i] + " (" + contentIds[i] + ")");
				} else {
					// それ以外はそのまま終了
					return new HttpResult(false, uploader.getErrorCode(), null);
				}
			} else if (!uploader.isContentValid(contentIds[i])) {
				// An invalid item is skipped and listed as failed, but the loop goes on.
				LogUtil.trace(TAG, "doInBackground() backup failed (not found): " + titles[i] + " (" + contentIds[i] + ")");
			} else {
				// キャンセルチェック
				if (isCancelled()) {
					return new HttpResult(false, "B0010", null);
				}
				
				// A cancel seen after a successful upload returns before this flag is set, so that
				// entry is not marked as saved.
				backedUpFlags[i] = true;	
				LogUtil.trace(TAG, "doInBackground() backup success: " + titles[i] + " (" + contentIds[i] + ")");
			}
		}
		// 進行状況を更新
		publishProgress(new Integer[]{nContents, nContents});
		// Success means the loop finished; skipped entries still surface through backedUpFlags.
		return new HttpResult(true, null, null) ;
	}

	/**
	 * 保存結果を表示する。
	 */
	protected void showResult(HttpResult response) 
	{
		LogUtil.trace(TAG, "onPostExecute()");
		
		// ダイアログをremoveする
		activity.removeDialog(CloudShelfActivity.DIALOG_BOOKMARK_PUSH_PROGRESS);
		// Uses the pull task's reset and mBookPullProgressDialog field, the same fields
		// showProgress and onCancelled use.
		CloudShelfActivity.resetBookPullKeyState(activity);
		((CloudShelfActivity)activity).mBookPullProgressDialog = null; // ProgressDialogの開放
		
		StringBuffer buf = new StringBuffer();
		int error = 0;
		// 保存できなかったコンテンツのタイトルを集める
		if (contentIds != null) {
			// Entries never reached because of an abort are also listed as failed.
			for (int i = 0; i < contentIds.length; i++) {
				if (!backedUpFlags[i]) {
					buf.append(titles[i]).append("\n");
					error++;
				}
			}
		}
		
		// B2499 gets DIALOG_CONFIRM_104. B0006 or unparsed input shows the base message, other
		// codes append the failed list, and both use DIALOG_CONFIRM_102.
		if (!response.isSuccess()) {
			// エラーメッセージを表示
			String java[] = ErrorMessages.buildErrorMessage(activity,
													response.getErrorCode());
			((CloudShelfActivity)activity).dialogTitle = java[0];
			((CloudShelfActivity)activity).dialogMessage = java[1];

			if(response.getErrorCode().equals("B2499")) {
            	activity.showDialog(CloudShelfActivity.DIALOG_CONFIRM_104);
            }else if(!response.getErrorCode().equals("B0006") && contentIds != null) {
				((CloudShelfActivity)activity).dialogMessage += "\n" + activity.getResources().getString(ResourceIds.backupFailedListHeader) + "\n\n" + buf.toString();
				activity.showDialog(CloudShelfActivity.DIALOG_CONFIRM_102);
			} else {
				activity.showDialog(CloudShelfActivity.DIALOG_CONFIRM_102);
			}
		} else {
			// Zero unsaved entries give the done message; otherwise the partial-failure message
			// lists their titles.
			if(0 == error){
				((CloudShelfActivity)activity).dialogTitle = activity.getResources().getString(ResourceIds.backupDoneTitle);
				((CloudShelfActivity)activity).dialogMessage = activity.getResources().getString(ResourceIds.backupDoneMessage);
			} else {
				((CloudShelfActivity)activity).dialogTitle = activity.getResources().getString(ResourceIds.partialFailureTitle);
				((CloudShelfActivity)activity).dialogMessage = activity.getResources().getString(ResourceIds.backupPartialFailureMessage) + "\n\n" + buf.toString();
			}
			activity.showDialog(CloudShelfActivity.DIALOG_CONFIRM_103);
			LogUtil.trace(TAG, "http response content", response.getBody());
		}
	}
	
	/**
	 * 保存の進行状況をダイアログで表示する。
	 */
	protected void showProgress(Integer... progress) 
	{
		LogUtil.trace(TAG, "onProgressUpdate() " + progress[0] + "/" + progress[1]);
		
		// 進行状況ダイアログを表示または更新する
		ProgressDialog dialog = ((CloudShelfActivity)activity).mBookPullProgressDialog;
		// The first update stores the maximum in mBookPullMax and asks the activity to show the
		// dialog; later ones update it directly.
		if(dialog==null){
			((CloudShelfActivity)activity).mBookPullMax = progress[1];
			activity.showDialog(CloudShelfActivity.DIALOG_BOOKMARK_PUSH_PROGRESS);
		} else {
			dialog.setMax(progress[1]);
			dialog.setProgress(progress[0]);
		}
	}
	
	/**
	 * 保存をバックグラウンドで実行する。
	 */
	@Override
	protected Object doInBackground(Object[] params) {
		return runBackup((String) params[0]);
	}

	/**
	 * 保存をキャンセルする。
	 */
	@Override
	protected void onCancelled() {
		
		LogUtil.trace(TAG, "onCancelled()");
			
		activity.removeDialog(CloudShelfActivity.DIALOG_BOOKMARK_PUSH_PROGRESS);
		((CloudShelfActivity)activity).mBookPullProgressDialog = null; // ProgressDialogの開放
		// Only state 1, set in onPreExecute, becomes 3 on cancel.
		if (CloudShelfActivity.getBookPullKeyState(activity) == 1) {
			CloudShelfActivity.setBookPullKeyState(activity, 3);
		}
		
		// キャンセルメッセージを表示		
		((CloudShelfActivity)activity).dialogTitle = activity.getResources().getString(ResourceIds.canceledTitle);
		((CloudShelfActivity)activity).dialogMessage = activity.getResources().getString(ResourceIds.backupCanceledMessage);
		activity.showDialog(CloudShelfActivity.DIALOG_CONFIRM_103);
	}

	/**
	 * 保存完了後の処理
	 */
	@Override
	protected void onPostExecute(Object result) {
		// Runs on the UI thread with the worker's result.
		showResult((HttpResult)result);
	}

	/**
	 * 保存開始直前に通知された時の処理。
	 */
	@Override
	protected void onPreExecute() {
		// Marks a backup as running; onCancelled checks this value.
		CloudShelfActivity.setBookPullKeyState(activity, 1);
	}

	/**
	 * 保存進度を通知された時の処理。
	 */
	@Override
	protected void onProgressUpdate(Object[] values) {
		showProgress((Integer[])values);
	}
}
