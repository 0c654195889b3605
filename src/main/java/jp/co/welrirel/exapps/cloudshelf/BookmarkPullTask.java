/*
 * Restores bookmarks, memos and highlights for a JSON list of books on an AsyncTask worker thread,
 * then reports the outcome through dialogs on the owning CloudShelfActivity. runRestore parses the
 * list into parallel arrays indexed by position. Each entry whose restore flag is set has its ID
 * batched into an order URL. Every other entry is downloaded with BookmarkDownloader between
 * commitContents and rollbackContents calls. doneFlags and hasBookmarks are written on the worker
 * and read on the UI thread by showResult and onCancelled to pick messages and list failed titles.
 * openBookmarks later opens the batched URIs.
 */
package jp.co.welrirel.exapps.cloudshelf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteFullException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import jp.co.welrirel.bsfw.cmc.content.TransactionControl;
import jp.co.welrirel.bsfw.cmc.provider.ProviderHelper;
import jp.co.welrirel.bsfw.server.ActivationServer;
import jp.co.welrirel.util.ResourceIds;
import jp.co.welrirel.util.log.LogUtil;

/**
 * しおり/メモ・ハイライト一括復元をバックグラウンドで実行するクラス。
 */
public class BookmarkPullTask extends AsyncTask 
{	
	private final static String TAG = "BMPullAsyncTask";
	
	// コンテンツIDのキー
	private static final String KEY_CID = "cid";
	
	// タイトルのキー
	private static final String KEY_TITLE = "title";
	
	// 「しおり/メモ・ハイライト」復元フラグ
	private static final String KEY_RESTORE = "restore";

	// しおり/メモ・ハイライト付きコンテンツを開くためのURIのprefix
	private static final String BOOKMARK_URI_PREFIX = "galapagosapp://background/download?bmark=1&url=";
	
	// URLの最大長
	private static final int MAX_URL_LENGTH = 2000;

	// しおり/メモ・ハイライト付きコンテンツIDのリストを引数に持つURI用のbase
	private static final String BASE_ORDER_URL = "https://"
			+ ActivationServer.getHost() + "/api/order?subscription=all&contents_id=";

	// コンテンツID
	private String[] contentIds;
	
	// タイトル
	private String[] titles;
	
	// 復元処理フラグ
	private boolean[] restoreFlags;
	
	// しおり復元対象ありフラグ
	private boolean hasBookmarks;
	
	// 復元完了フラグ
	private boolean[] doneFlags;
	
	// しおりURIリスト
	private Uri[] bookmarkUris;
	
	/**
	 * Must be a CloudShelfActivity, because showResult, showProgress and onCancelled cast it and
	 * write its dialog fields.
	 */
	private Activity activity;
   
	//========================================================================================================
	/**
	 * コンストラクタ。
	 */
	public BookmarkPullTask(Activity activity) 
	{
		this.activity = activity;
		// The arrays stay null until runRestore parses its argument, and showResult and
		// onCancelled test contentIds for null so they still work if parsing failed first.
		contentIds = null;
		titles = null;
		hasBookmarks = false;
		restoreFlags = null;
		doneFlags = null;
		bookmarkUris = null;
	}
	
	//========================================================================================================
	private HttpResult resultWithError(String errorCode) 
	{
		// Reached only after commitContents has succeeded; it calls beginContents again, ignoring
		// SQLite errors, so the error code passed in is the one reported.
		try {
			TransactionControl.beginContents(activity.getContentResolver());
		} catch (SQLiteFullException exception) {
		} catch (SQLiteException exception) {
		}
		return new HttpResult(false, errorCode, null);
	}

	/**
	 * しおり/メモ・ハイライト一括復元処理を実行する。
	 * @param param JSON 復元処理対象コンテンツ
	 * @return 処理結果
	 */
	protected HttpResult runRestore(String... param) {
		int nContents;
		
		try {
			// param[0] must be a JSON array of objects with string cid and title keys. A missing
			// key throws JSONException and gives B0001, possibly after the arrays were allocated
			// and partly filled.
			JSONArray jsonArray = new JSONArray(param[0]);
			// 処理対象のコンテンツ数
			nContents = jsonArray.length();
			
			contentIds = new String[nContents];
			titles = new String[nContents];
			restoreFlags = new boolean[nContents];
			doneFlags = new boolean[nContents];
			for (int i = 0; i < nContents; i++) {
				JSONObject content = jsonArray.getJSONObject(i);
				contentIds[i] = content.getString(KEY_CID);
				titles[i] = content.getString(KEY_TITLE);
				// restore is optional; when it is absent the entry takes the download path.
				restoreFlags[i] = content.has(KEY_RESTORE) ? content.getBoolean(KEY_RESTORE) : false;
				doneFlags[i] = false;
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
		// Without an active, connected network the task ends with B0006 before any entry is
		// touched, and showResult then omits the failed-title list.
		if((netInfo == null) || !netInfo.isConnected()) {
			return new HttpResult(false, "B0006", null);
		}
		
		// topUrl holds the order URL of the current batch; null means no flagged entry has been
		// seen yet.
		ArrayList<Uri> newBookmarkUris = new ArrayList<Uri>();
		StringBuffer topUrl = null;
		for (int i = 0; i < nContents; i++) {
			LogUtil.trace(TAG, "doInBackground() " + titles[i] + " (" + contentIds[i] + ")");
			
			// キャンセルチェック
			if (isCancelled()) {
				return new HttpResult(false, "B0010", null);
			}
			
			// A flagged entry makes no network call here: its ID only joins a URL, and it counts
			// as done at once, with the opening left to openBookmarks.
			if (restoreFlags[i]) {
			    // しおり・ハイライト・メモを復元
			    if (topUrl == null) {
			    	// 長さ制限をこえない範囲で複数のコンテンツの
			    	// ブックマークを復元できるようにここでbase urlを設定
			    	topUrl = new StringBuffer(BASE_ORDER_URL);
			    } else if (topUrl.length() + contentIds[i].length() < MAX_URL_LENGTH) { 
			    	// 長さ制限内のなら１つ前のコンテンツIDに続けて今回のIDを追加しておく
				    topUrl.append(",");
			    } else {
			    	// 長さがオーバーしそうならurl生成
			    	Uri uri = Uri.parse(BookmarkPullTask.BOOKMARK_URI_PREFIX 
						+ Uri.encode(topUrl.toString()));
			    	// Example: topUrl holds 1990 characters and the next ID has 12; 1990 + 12 =
			    	// 2002 is not below 2000, so this batch is percent-encoded into a URI and the
			    	// ID starts a new buffer after BASE_ORDER_URL.
			    	newBookmarkUris.add(uri);
			    	
			    	topUrl = new StringBuffer(BASE_ORDER_URL); 
			    }
				// コンテンツIDを追加
			    topUrl.append(contentIds[i]);
			    doneFlags[i] = true;
			    hasBookmarks = true;
			} else {
				// キャンセルチェック
				if (isCancelled()) {
					return new HttpResult(false, "B0010", null);
				}
				
				// 進行状況を更新
				publishProgress(new Integer[]{i, nContents});

				// Each entry gets its own downloader; a nonzero return from uploadContentIds is
				// treated as an error whose code comes from getErrorCode.
				BookmarkDownloader downloader = new BookmarkDownloader(activity);
				int error = downloader.uploadContentIds(new String[]{contentIds[i]});
				if (error != 0) {
					// -1303 becomes B2499, which showResult answers with DIALOG_CONFIRM_104. B2498
					// and unlisted codes abort the run. B2500, B2403 and retryable codes only skip
					// the entry, leaving its done flag false so its title is listed as failed.
					if (error == -1303) {
						return new HttpResult(false, "B2499", null);
					} else if (downloader.getErrorCode().equals("B2498")) {
						return new HttpResult(false, "B2498", null);
					} else if (downloader.getErrorCode().equals("B2500")
						|| downloader.getErrorCode().equals("B2403")
						|| CloudShelfHttpConnection.isRetryableError(downloader.getErrorCode())) {
						// 次のコンテンツへ進む
						LogUtil.trace(TAG, "doInBackground() restore failed " + downloader.getErrorCode() 
							+ ": " + titles[i] + " (" + contentIds[i] + ")");
					} else {
						// それ以外はそのまま終了
						return new HttpResult(false, downloader.getErrorCode(), null);
					}
				} else if (!downloader.hasContent(contentIds[i])) {
					// A missing item is skipped the same way, and the loop continues with the next
					// entry.
					LogUtil.trace(TAG, "doInBackground() restore failed (not found): " + titles[i] + " (" + contentIds[i] + ")");
				} else {
					// キャンセルチェック
					if (isCancelled()) {
						return new HttpResult(false, "B0010", null);
					}
					
					try {
						// The order is commitContents, executeSync, rollbackContents. A failure at
						// the commit step returns B0901 directly, while later failures go through
						// resultWithError.
						boolean result = TransactionControl.commitContents(activity.getContentResolver());
						if (!result) {
							return new HttpResult(false, "B0901", null);
						}
					} catch (SQLiteFullException exception) {
						return new HttpResult(false, "B0901", null);
					} catch (SQLiteException exception) {
						return new HttpResult(false, "B0901", null);
					}
					if (downloader.executeSync() != 0) {
						return resultWithError(downloader.getErrorCode());
					}
					try {
						boolean result = TransactionControl.rollbackContents(activity.getContentResolver());
						if (!result) {
							return resultWithError("B0902");
						}
					} catch (SQLiteFullException exception) {
						return resultWithError("B0902");
					} catch (SQLiteException exception) {
						return resultWithError("B0902");
					}
					// The entry counts as done only after all three steps succeed.
					doneFlags[i] = true;	
					LogUtil.trace(TAG, "doInBackground() backup success: " + titles[i] + " (" + contentIds[i] + ")");
				}
			}
		}
		
		// Flushes the last batch. bookmarkUris is assigned only here, so a run with no flagged
		// entry leaves it null.
		if (topUrl != null) {
			// 残りのコンテンツIDでURLを生成する
			Uri uri = Uri.parse(BookmarkPullTask.BOOKMARK_URI_PREFIX + Uri.encode(topUrl.toString()));
			newBookmarkUris.add(uri);
			
			bookmarkUris = newBookmarkUris.toArray(new Uri[0]);
		}
		
		// 進行状況を更新
		publishProgress(new Integer[]{nContents, nContents});
		// Success is returned even if entries were skipped. Progress was published as [index,
		// total] only for download-path entries, then as [nContents, nContents].
		return new HttpResult(true, null, null) ;
	}
	
	/**
	 * ブックマークを開く。
	 */
	public void openBookmarks() {
		// 「しおり/メモ・ハイライト」つきコンテンツを開く
		if(bookmarkUris!=null && bookmarkUris.length !=0){
			// Each URI starts its own activity in a new task; clearing bookmarkUris afterwards
			// makes a second call do nothing.
			for (int i = 0; i < bookmarkUris.length; i++) {
				Intent intent = new Intent();
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setData(bookmarkUris[i]);
				activity.startActivity(intent);
			}
			bookmarkUris = null;
		}
	}
	
	/**
	 * 復元結果を表示する。
	 */
	protected void showResult(HttpResult response) 
	{
		// ダイアログをremoveする
		activity.removeDialog(CloudShelfActivity.DIALOG_BOOKMARK_PULL_PROGRESS);
		// Resets the key state that onPreExecute set to 2.
		CloudShelfActivity.resetBookPullKeyState(activity);
		((CloudShelfActivity)activity).mBookPullDialog = null; // ProgressDialogの開放
		
		StringBuffer buf = new StringBuffer();
		int error = 0;
		boolean isRestoreAll = true;
		// 復元できなかったコンテンツのタイトルを集める
		if (contentIds != null) {
			// Every entry not marked done is listed, including entries never reached because an
			// error ended the loop early. The first done entry triggers the shelf change notice,
			// and clearing isRestoreAll keeps it to one notice.
			for (int i = 0; i < contentIds.length; i++) {
				if (!doneFlags[i]) {
					buf.append(titles[i]).append("\n");
					error++;
				}else if(isRestoreAll){
					// 本棚の更新通知を行う
					activity.getContentResolver().notifyChange(ProviderHelper.ALLSHELF_CHANGED_URI, null);
					isRestoreAll = false;
				}
			}
		}
		
		if (!response.isSuccess())	{
		// エラーメッセージを表示
			String java[] = ErrorMessages.buildErrorMessage(activity,
													response.getErrorCode());
			((CloudShelfActivity)activity).dialogTitle = java[0];
			((CloudShelfActivity)activity).dialogMessage = java[1];

			// B2499 gets DIALOG_CONFIRM_104. B0006 or unparsed input shows the base message alone,
			// and any other code appends the failed-title list; both use DIALOG_CONFIRM_102.
			if(response.getErrorCode().equals("B2499")) {
            	activity.showDialog(CloudShelfActivity.DIALOG_CONFIRM_104);
            }else if(!response.getErrorCode().equals("B0006") && contentIds != null) {
				((CloudShelfActivity)activity).dialogMessage += "\n" + activity.getResources().getString(ResourceIds.restoreFailedListHeader) + "\n\n" + buf.toString();
				activity.showDialog(CloudShelfActivity.DIALOG_CONFIRM_102);
			} else {
				activity.showDialog(CloudShelfActivity.DIALOG_CONFIRM_102);
			}
		} else {
			// Example: three entries with one skipped on B2403 give error 1, so the
			// partial-failure message lists that title. Zero errors pick the done message that
			// hasBookmarks selects.
			if(0 == error){
				((CloudShelfActivity)activity).dialogTitle = activity.getResources().getString(ResourceIds.restoreDoneTitle);
				if(hasBookmarks) {
					((CloudShelfActivity)activity).dialogMessage = activity.getResources().getString(ResourceIds.restoreDoneBookmarkMessage);
				} else {
					((CloudShelfActivity)activity).dialogMessage = activity.getResources().getString(ResourceIds.restoreDoneMessage);
				}
			} else {
				((CloudShelfActivity)activity).dialogTitle = activity.getResources().getString(ResourceIds.partialFailureTitle);
				((CloudShelfActivity)activity).dialogMessage = activity.getResources().getString(ResourceIds.restorePartialFailureMessage)
				+ "\n\n" + buf.toString();
			}
			activity.showDialog(CloudShelfActivity.DIALOG_CONFIRM_103);
			LogUtil.trace(TAG, "http response content", response.getBody());
		}
	}
	
	/**
	 * 復元の進行状況をダイアログで表示する。
	 */
	protected void showProgress(Integer... progress) 
	{
		LogUtil.trace(TAG, "onProgressUpdate() " + progress[0] + "/" + progress[1]);
		
		// 進行状況ダイアログを表示または更新する
		ProgressDialog dialog = ((CloudShelfActivity)activity).mBookPullDialog;
		// The first update finds no dialog, so it stores the maximum in mBookPullDialogMax and
		// asks the activity to show the dialog; later updates set max and progress on the existing
		// one.
		if(dialog==null){
			((CloudShelfActivity)activity).mBookPullDialogMax = progress[1];
			activity.showDialog(CloudShelfActivity.DIALOG_BOOKMARK_PULL_PROGRESS);
		} else {
			dialog.setMax(progress[1]);
			dialog.setProgress(progress[0]);
		}
	}
	
	/**
	 * 復元をバックグラウンドで実行する。
	 */
	@Override
	protected Object doInBackground(Object[] params) {
		// params[0] must be the JSON string that runRestore parses.
		return runRestore((String) params[0]);
	}

	/**
	 * 復元をキャンセルする。
	 */
	@Override
	protected void onCancelled() {
		
		LogUtil.trace(TAG, "onCancelled()");
			
		activity.removeDialog(CloudShelfActivity.DIALOG_BOOKMARK_PULL_PROGRESS);
		((CloudShelfActivity)activity).mBookPullDialog = null; // ProgressDialogの開放
		// Only state 2, which onPreExecute set, is moved to 4 on cancel.
		if (CloudShelfActivity.getBookPullKeyState(activity) == 2) {
			CloudShelfActivity.setBookPullKeyState(activity, 4);
		}
		
		// If any entry finished before the cancel, the shelf is notified once.
		if(contentIds != null) {
			for (int i = 0; i < contentIds.length; i++) {
				if (doneFlags[i]) {
					activity.getContentResolver().notifyChange(ProviderHelper.ALLSHELF_CHANGED_URI, null);
					break;
				}
			}
		}
		// キャンセルメッセージを表示		
		((CloudShelfActivity)activity).dialogTitle = activity.getResources().getString(ResourceIds.canceledTitle);
		((CloudShelfActivity)activity).dialogMessage = activity.getResources().getString(ResourceIds.restoreCanceledMessage);
		activity.showDialog(CloudShelfActivity.DIALOG_CONFIRM_103);
	}

	/**
	 * 復元完了後の処理
	 */
	@Override
	protected void onPostExecute(Object result) {
		// The worker's HttpResult is handed to showResult on the UI thread.
		showResult((HttpResult)result);
	}

	/**
	 * 復元開始直前に通知された時の処理。
	 */
	@Override
	protected void onPreExecute() {
		// Marks a restore as running (state 2), the value onCancelled checks.
		CloudShelfActivity.setBookPullKeyState(activity, 2);
	}

	/**
	 * 復元進度を通知された時の処理。
	 */
	@Override
	protected void onProgressUpdate(Object[] values) {
		showProgress((Integer[])values);
	}
	
}
