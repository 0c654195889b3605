/*
 * Bridge object whose `@JavascriptInterface` methods let page JavaScript drive the host viewer: it
 * builds and fires an Intent step by step, requests inline video or XMDF views, controls
 * background sound and inline video, reads and sets volume, reports screen size and orientation,
 * and records the current page position. Most methods do nothing once `mIsActive` is false, and
 * many also require the web view to be open and not paused. View work is not done on the calling
 * thread; it is sent as messages or Runnables to the web view's `mJavaScriptHandler` or
 * `mSeekHandler`. Failures are mostly reported through `webView.onException` rather than thrown
 * back to JavaScript.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.view;

import android.webkit.JavascriptInterface;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Message;

import java.math.RoundingMode;

import jp.co.welrirel.android.xmdf.app.MediaManager;
import jp.co.welrirel.util.ResourceIds;
import jp.co.welrirel.xmdf.xmdfng.DeviceCompat;
import jp.co.welrirel.xmdf.xmdfng.exception.XmdfException2;
import jp.co.welrirel.xmdf.xmdfng.util.DialogUtils;
import jp.co.welrirel.xmdf.xmdfng.util.Logger;
import jp.co.welrirel.xmdf.xmdfng.util.StreamingMediaSource;
import jp.co.welrirel.xmdf.xmdfng.util.ViewerUtil;

/**
 * 外部JavaScriptのデータ
 */
class PublicJsInterface {
    /**
     * Shared host view; the three Runnables below read its listeners and this object's flags when
     * they run.
     */
    final HtmlWebView webView;
	/** Intent */
	private Intent mIntent;

    /** ActivityがActive状態か否か */
    private boolean mIsActive;

    /** 表示中のページ番号 */
    private int mCurrentPageNum;

    /** 表示位置情報 */
    private String mPosString;

    /** 前へボタンをクリックすることが可能か否か */
    private boolean mCanMovePrev;

    /** 次へボタンをクリックすることが可能か否か */
    private boolean mCanMoveNext;

    /** ブックマーク表示変更用Runnable */
	private Runnable mDisplayBookmarkRunnable;

    /** 前へナビ/次へナビ表示変更用Runnable */
	private Runnable mDisplayNextPrevIconRunnable;

	/** ページ遷移完了通知用Runnable */
	private Runnable mDisplayOnPageFinished;

	/**
	 * The Runnables are created once and reused, so `destroy` can remove exactly the instances
	 * that `setCurrentPos` posted.
	 */
	PublicJsInterface(HtmlWebView wv) {
        webView = wv;
        mIsActive = true;
        mCurrentPageNum = 0;
        mPosString = "";
        mCanMovePrev = false;
        mCanMoveNext = false;
        mDisplayBookmarkRunnable = new BookmarkIconRunnable(this);
        mDisplayNextPrevIconRunnable = new NextPrevIconRunnable(this);
        mDisplayOnPageFinished = new PageFinishedRunnable(this);
    }

	/**
     * コンテンツ終了で非アクティブ化
     */
    final void destroy() {
        // Clearing the flag first makes every guarded bridge method a no-op from here on; removing
        // the callbacks drops any position updates still queued.
        mIsActive = false;
        if (webView.mJavaScriptHandler != null) {
            webView.mJavaScriptHandler.removeCallbacks(mDisplayBookmarkRunnable);
            webView.mJavaScriptHandler.removeCallbacks(mDisplayNextPrevIconRunnable);
            webView.mJavaScriptHandler.removeCallbacks(mDisplayOnPageFinished);
        }
    }

	@JavascriptInterface
	public void addIntentCategory(String IntentCategory) {
		// Intent edits only apply after `createIntent` has set `mIntent`; before that, or after a
		// failed `launchApp` left it null, they are ignored.
		if (mIsActive) {
    		if (mIntent != null) {
    			if (IntentCategory != null) {
    				mIntent.addCategory(IntentCategory);
    			}
    		}
		}
    }

    @JavascriptInterface
    public void addIntentClass(String packageName, String className) {
    	if (mIsActive) {
    		if (mIntent != null) {
	    		if (packageName != null && className != null) {
	    			mIntent.setClassName(packageName, className);
	    		}
    		}
    	}
    }

    @JavascriptInterface
    public void addIntentDataUri(String dataUri) {
    	if (mIsActive) {
    		if (mIntent != null) {
	    		if (dataUri != null) {
	    			// The string is parsed as given, so a relative or malformed string still
	    			// becomes a `Uri` rather than being rejected here.
	    			Uri uri = Uri.parse(dataUri);
	    			mIntent.setData(uri);
	    		}
    		}
    	}
    }

    @JavascriptInterface
    public void addIntentExtraBool(String key, boolean extras) {
    	if (mIsActive) {
    		if (mIntent != null) {
	    		if (key != null) {
	    			mIntent.putExtra(key, extras);
	    		}
    		}
    	}
    }

    @JavascriptInterface
    public void addIntentExtraInt(String key, int extras) {
    	if (mIsActive) {
    		if (mIntent != null) {
	    		if (key != null) {
	    			mIntent.putExtra(key, extras);
	    		}
    		}
    	}
    }

    @JavascriptInterface
    public void addIntentExtraString(String key, String extras) {
    	if (mIsActive) {
    		if (mIntent != null) {
	    		// Unlike the boolean and int variants, the string extra also needs a non-null
	    		// value.
	    		if (key != null && extras != null) {
	    			mIntent.putExtra(key, extras);
	    		}
    		}
    	}
    }

    @JavascriptInterface
    public void addIntentFlags(int flags) {
    	if (mIsActive) {
    		if (mIntent != null) {
	            // Only positive values are added, so 0 and any int with the sign bit set are both
	            // ignored.
	            if ( flags > 0 ){
	            	mIntent.addFlags(flags);
	            }
    		}
    	}
    }

    @JavascriptInterface
    public void addIntentType(String type) {
    	if (mIsActive) {
    		if (mIntent != null) {
	    		if (type != null) {
	    			mIntent.setType(type);
	    		}
    		}
    	}
    }

	@JavascriptInterface
	public void createIntent(String action) {
		if (mIsActive) {
    		// Each call starts a fresh Intent, discarding any category, data, extras or flags set
    		// before; call order must be createIntent, then the add methods, then issueIntent.
    		mIntent = new Intent();

    		if (mIntent != null) {
    			if (action != null) {
    				mIntent.setAction(action);
    			}
        	}
  		}
    }

	/**
     * 指定したビデオをインラインビデオで表示する。
     * @param file ファイル名
     * @param x 表示位置のLeft
     * @param y 表示位置のTop
     * @param width 表示領域の横幅
     * @param height 表示領域の縦幅
     * @param title ビデオのタイトル
     */
	@JavascriptInterface
	public void createVideoView(String file, int x, int y, int width, int height,
			String title, int status, boolean animation, boolean controller) {
		// A null `mViewMoveListener` makes `isMoving()` throw, which is caught and treated like
		// "moving"; the request is dropped whenever the view is being moved.
		try {
			if (!mIsActive) {
				return;
			}
			if (webView.mViewMoveListener.isMoving()) {
				return;
			}
		} catch(NullPointerException e) {
			return;
		}

		// Requests made while the content is closed or paused are silently ignored.
		if (webView.mOpenflag && !webView.mIsOnPause) {
			if (webView.mJavaScriptHandler != null) {
				try {
					// Width and height become right and bottom edges: x=10, y=20, width=100,
					// height=50 gives Rect(10, 20, 110, 70).
					Rect bounds = new Rect(x, y, x + width, y + height);
					// The JavaScript `status` is stored as the params' index, inline is fixed to
					// true, and the layer value equals the message code 1002.
					VideoViewParams params = new VideoViewParams(webView, file, bounds, title, status, true, controller, 1002);
					Message message = webView.mJavaScriptHandler.obtainMessage(1002, params);
					webView.mJavaScriptHandler.sendMessage(message);
				} catch (Exception e) {
					Logger.warn(e);
					// Failure is reported back to the page script instead of through
					// `onException`.
					webView.jsLoadUrl("javascript:notify_error( \"can't create videoView\" )");
				}
			}
		}
	}

	/**
     * 指定したXMDF（紙面）をインラインで表示する。
     * @param file ファイル名
     * @param x 表示位置のLeft
     * @param y 表示位置のTop
     * @param width 表示領域の横幅
     * @param height 表示領域の縦幅
     * @param title ドキュメントのタイトル
     */
	@JavascriptInterface
	public void createXmdfView(String file, int x, int y, int width, int height,
			String title, int status) {
		try {
			if (!mIsActive) {
				return;
			}
			if (webView.mViewMoveListener.isMoving()) {
				return;
			}
		} catch(NullPointerException e) {
			return;
		}

		if (webView.mOpenflag && !webView.mIsOnPause) {
			if (webView.mJavaScriptHandler != null) {
				try {
					Rect bounds = new Rect(x, y, x + width, y + height);
					// This constructor leaves inline and controls false; layer and message code
					// are both 1001.
					VideoViewParams params = new VideoViewParams(webView, file, bounds, title, status, 1001);
					Message message = webView.mJavaScriptHandler.obtainMessage(1001, params);
					webView.mJavaScriptHandler.sendMessage(message);
				} catch (Exception e) {
					Logger.warn(e);
					webView.jsLoadUrl("javascript:notify_error( \"can't create xmdfView\" )");
				}
			}
		}
	}

	/**
     * あらかじめ生成されたインラインビデオをすべて破棄する。
     */
	@JavascriptInterface
	public void destroyAllViews() {
		try {
			if (!mIsActive) {
				return;
			}
			if (webView.mViewMoveListener.isMoving()) {
				return;
			}
		} catch(NullPointerException e) {
			return;
		}

		if (webView.mOpenflag && !webView.mIsOnPause) {
			if (webView.mJavaScriptHandler != null) {
				try {
					// Message 3000 carries no payload; the handler is expected to clear every view
					// it created.
					webView.mJavaScriptHandler.sendEmptyMessage(3000);
				} catch (Exception e) {
					webView.onException(new XmdfException2(71010, "90048", e));
				}
			}
		}
	}

	/**
     * 指定したインラインビデオを破棄する。
     * @param file ファイル名
     */
	@JavascriptInterface
	public void destroyView(String file) {
		try {
			if (!mIsActive) {
				return;
			}
			if (webView.mViewMoveListener.isMoving()) {
				return;
			}
		} catch(NullPointerException e) {
			return;
		}

		if (webView.mOpenflag && !webView.mIsOnPause) {
			if (webView.mJavaScriptHandler != null) {
				try {
					// The file name itself is the message object identifying which view to
					// destroy.
					Message message = webView.mJavaScriptHandler.obtainMessage(2000, file);
					webView.mJavaScriptHandler.sendMessage(message);
				} catch (Exception e) {
					webView.onException(new XmdfException2(71010, "90047", e));
				}
			}
		}
	}

	@JavascriptInterface
	public void enableActiveModeMenu() {
	}

	@JavascriptInterface
	public void enableMenu(boolean isEnable) {
		try {
			if (!mIsActive) {
				return;
			}
			if (webView.mViewMoveListener.isMoving()) {
				return;
			}
		} catch(NullPointerException e) {
			return;
		}
		if (webView.mOpenflag && !webView.mIsOnPause) {
			try {
				// Same move/open/pause gating as the view requests; errors here carry no extra
				// code string.
				webView.mHtmlWebBasicView.setMenuEnableJS(isEnable);
			} catch (Exception e) {
				webView.onException(new XmdfException2(71010, e));
			}
		}
	}

	@JavascriptInterface
	public boolean existApp(String packageName) {
    	// Defaults to true, so an inactive bridge always reports the app as present; only a
    	// `NameNotFoundException` yields false.
    	boolean result = true;

    	if (mIsActive){
	    	try {
	    		PackageManager pm = webView.getContext().getPackageManager();
	        	pm.getPackageInfo(packageName, 0);
	    	} catch (PackageManager.NameNotFoundException nnfe) {
	    		result = false;
	    	}
    	}

    	return result;
    }

	/**
     * 現在の紙面のページ番号を取得する。
     * @return ページ番号
     */
	@JavascriptInterface
	public int getCurrentPageNum() {
		// Zero-based, because `setCurrentPos` stores the one-based page from JavaScript minus one.
		return mCurrentPageNum;
	}

	/**
     * 現在の再生ポジションを取得する。
     * @return 現在の再生ポジション
     */
	@JavascriptInterface
	public int getCurrentPosition() {
		// Returns 0 when no media manager exists, while the video getters return -1 when no video
		// view exists.
		int result = 0;
		try {
			if (mIsActive) {
				if (webView.mMediaManager != null) {
					result = webView.mMediaManager.getCurrentPosition();
				}
			}
		} catch (Exception e) {
			webView.onException(new XmdfException2(71010, "90056", e));
		}
		return result;
	}

	/**
     * 現在再生中のインラインビデオの再生ポジションを取得する。
     * @return 現在の再生ポジション
     */
	@JavascriptInterface
	public int getCurrentPositionVideo() {
		// -1 signals "no inline video" to the caller.
		int value = -1;
    	try {
    		if (mIsActive) {
    			if (webView.mInlineVideoView != null) {
    				value = webView.mInlineVideoView.getCurrentPosition();
    			}
    		}
    	} catch (Exception e) {
    		webView.onException(new XmdfException2(71010, "90081", e));
    	}
    	return value;
	}

	/**
     * 現在再生対象として指定されている楽曲の再生時間を取得する。
     * @return 再生時間
     */
	@JavascriptInterface
	public int getDuration() {
		int result = 0;
		try {
			if (mIsActive) {
				if (webView.mMediaManager != null) {
					result = webView.mMediaManager.getDuration();
				}
			}
		} catch (Exception e) {
			webView.onException(new XmdfException2(71010, "90057", e));
		}
		return result;
	}

	/**
     * 現在再生対象として指定されているインラインビデオの再生時間を取得する。
     * @return 再生時間
     */
	@JavascriptInterface
	public int getDurationVideo() {
		int value = -1;
    	try {
    		if (mIsActive) {
    			if (webView.mInlineVideoView != null) {
    				value = webView.mInlineVideoView.getDuration();
    			}
    		}
    	} catch (Exception e) {
    		webView.onException(new XmdfException2(71010, "90082", e));
    	}
    	return value;
	}

	/**
	 * 音量の最大値を取得する。
	 * @return 音量の最大値
	 */
	@JavascriptInterface
	public int getMaxVolumeIndex() {
		int result = 0;
		if (mIsActive) {
	    	try{
		    	Context context = webView.getContext();
		    	AudioManager audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
		    	// Volume calls here and in `getVolumeIndex`/`setVolume` all act on the music
		    	// stream.
		    	result = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
	    	} catch (Exception e) {
	    		webView.onException(new XmdfException2(71010, "90084", e));
	    	}
    	}
    	return result;
	}

	/**
     * 現在の位置情報を取得する。
     * @return 位置情報
     */
	@JavascriptInterface
	public String getPosString() {
		return mPosString;
	}

	/**
     * WebViewのサイズを取得する。
     * @return 領域のサイズ
     */
	@JavascriptInterface
	public String getScreenSize() {
		int screenWidth = 0;
		int screenHeight = 0;

		if (mIsActive) {
			// Inactive, closed or paused states make this false, which changes which shape counts
			// as matching below.
			boolean isHorizontal = isHorizontalMode();

			// 画面回転中はサイズが向きと合わない場合があるため、
			// 向きに合ったサイズが取れるまで数回待って取り直す。
			for (int i = 0; i < 5; i++) {
				screenWidth = webView.getWidth();
				screenHeight = webView.getHeight();

				if ((screenWidth > 0) && (screenHeight > 0)) {
					// A size matches when landscape goes with width ≥ height: for landscape,
					// 1280x720 breaks out at once, while a stale 720x1280 sleeps and retries, up
					// to five reads.
					if (isHorizontal != (screenWidth < screenHeight)) {
						break;
					}
				}

				try {
					// This sleeps on the JavaScript bridge thread, so a mismatch can delay the
					// call by about one second in total.
					Thread.sleep(200);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		} else {
			// When inactive, the size is read once with no orientation check.
			screenWidth = webView.getWidth();
			screenHeight = webView.getHeight();
		}

		// Result looks like "width:1280; height:720;"; zero values are returned if the view has no
		// size yet.
		StringBuilder sb = new StringBuilder();
		sb.append("width:" + screenWidth);
		sb.append("; height:" + screenHeight);
		sb.append(";");
		return sb.toString();
	}

	/**
	 * 現在の音量を取得する。
	 * @return 音量
	 */
	@JavascriptInterface
	public int getVolumeIndex() {
		int result = 0;
		if (mIsActive) {
	    	try {
		    	Context context = webView.getContext();
		    	AudioManager audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
		    	result = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
	    	} catch (Exception e) {
	    		webView.onException(new XmdfException2(71010, "90085", e));
	    	}
    	}
    	return result;
	}

	/**
     * バックグラウンド状態かを取得する。
     * @return		バックグラウンド状態の場合はtrue
     */
	@JavascriptInterface
	public boolean isBackground() {
		// True if any one of these holds, including a missing basic view or one that is
		// refreshing.
		return !webView.mOpenflag || webView.mIsOnPause || !mIsActive || webView.mHtmlWebBasicView == null || webView.mHtmlWebBasicView.isRefreshing();
	}

	/**
	 * 次へボタンをクリックできるか否か。
	 * @return 次へボタンをクリックできる場合はtrue 出来ない場合はfalse
	 */
	@JavascriptInterface
	public boolean isCanMoveNext() {
		return mCanMoveNext;
	}

	/**
	 * 前へボタンをクリックできるか否か。
	 * @return 前へボタンをクリックできる場合はtrue 出来ない場合はfalse
	 */
	@JavascriptInterface
	public boolean isCanMovePrev() {
		return mCanMovePrev;
	}

	/**
	 * 表示モードが横表示か縦表示か取得する。
	 * @return 横表示モードならばtrue
	 */
	@JavascriptInterface
	public boolean isHorizontalMode() {

    	try {
    		// Landscape is reported only while the content is open, not paused and active; any
    		// other state, or an exception, gives false.
    		if (!webView.mOpenflag || webView.mIsOnPause || !mIsActive || webView.getContext().getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
    			return false;
    		}
    	} catch (Exception e) {
    		webView.onException(new XmdfException2(71010, "90049", e));
	    	return false;
    	}
    	return true;
    }

	/**
     * 設定済みのIntent情報を適用し外部アプリのActivityを起動する。
     */
	@JavascriptInterface
	public void issueIntent() {
		if(mIsActive){
			if(mIntent != null){
				webView.mHtmlWebBasicView.setIntent(mIntent);
				webView.mHtmlWebBasicView.loadUrl("javascript:location.replace('jump://intent');");
			}
		}
    }

	@JavascriptInterface
	public void launchApp(String packageName) {

    	if(mIsActive){
    		PackageManager pm = webView.getContext().getPackageManager();
    		// Replaces any Intent built with `createIntent`; when the package has no launch
    		// intent, `mIntent` becomes null and the error path runs.
    		mIntent = pm.getLaunchIntentForPackage(packageName);
    		if(mIntent == null){
    			//「アプリが見つからない'90088'」
    			XmdfException2 exception = new XmdfException2(71016, "90088", new AppNotFoundClickListener(this));

    			// Error 71016 carries the no-op OK listener for its dialog.
    			webView.onException(exception);

    		}else{
    			this.issueIntent();
    		}
    	}
    }

	/**
     * 最終ページからさらに次へページ移動しようとしたことを通知する。
     */
    @JavascriptInterface
    public void notifyTryMovingAfterEnd() {
    	if (mIsActive) {
			Logger.info("PublicJSInterface:notifyTryMovingAfterEnd");
        	// The basic view gets the first chance to move on; the content-end notice is shown
        	// only when there is no basic view or it could not move forward.
        	if (webView.mHtmlWebBasicView == null || !webView.mHtmlWebBasicView.moveForward()) {
        		if (webView.mContentEventListener != null) {
            		// コンテンツ終端通知
            		webView.mContentEventListener.showContentEnd(webView.mINaviMoveCompleteListener);
        		}
        	}
    	}
    }

    /**
     * 先頭ページからさらに前ページ移動しようとしたことを通知する。
     */
    @JavascriptInterface
    public void notifyTryMovingBeforeTop() {
    	if (mIsActive) {
        	Logger.info("PublicJSInterface:notifyTryMovingBeforeTop");
			// Same pattern backwards, but the fallback is a toast, not a listener call.
			if (webView.mHtmlWebBasicView == null || !webView.mHtmlWebBasicView.moveBackward()){
        		DialogUtils.showToastResId(webView.getContext(), ResourceIds.contentTopMessage);
        	}
    	}
    }

    @JavascriptInterface
    public void onError(int errorId, String message) {
        if(mIsActive){
	        Logger.error("JavaScript error ID = " + errorId + " errorMessage = " + message);
	        if (webView.mHtmlWebBasicView != null) {
        		// JavaScript is disabled before the error is queued, so the page cannot keep
        		// calling in while it is handled.
        		webView.mHtmlWebBasicView.disableJavaScript();
        	}
	        Message request = webView.mJavaScriptHandler.obtainMessage(4000, new XmdfException2(71010));
	        // Posting to the front of the queue makes the error message (code 4000) run before any
	        // requests already waiting.
	        webView.mJavaScriptHandler.sendMessageAtFrontOfQueue(request);
        }
    }

	@JavascriptInterface
	public void outputLog(String msg) {
        if (mIsActive) {
        	Logger.info("JavaScript outputLog = " + msg);
        }
    }

	@JavascriptInterface
	public void pause() {
    	try {
    		if (mIsActive) {
    			if (webView.mMediaManager != null) {
    				webView.mMediaManager.pause();
    			}
    		}
    	} catch (Exception e) {
    		webView.onException(new XmdfException2(71010, "90054", e));
    	}
    }

	/**
     * 現在再生中のインライン再生を一時停止する。
     */
	@JavascriptInterface
	public void pauseVideo() {
		try {
    		if (mIsActive) {
    			if (webView.mInlineVideoView != null) {
    				webView.mInlineVideoView.pause();
    			}
    		}
    	} catch (Exception e) {
    		webView.onException(new XmdfException2(71010, "90079", e));
    	}
    }

	/**
     * 指定された楽曲を再生対象に指定し、再生を開始する。
     * @param fileName ローカルファイル名
     * @param loopFlag true:ループ再生
     */
    @JavascriptInterface
    public void playSound(String fileName, boolean loopFlag) {
        if (mIsActive) {
        	if (fileName != null) {
        		if (fileName.length() != 0) {

                	try {
                		// The media manager is created on first use, even if the later checks stop
                		// playback.
                		if (webView.mMediaManager == null) {
                			webView.mMediaManager = new MediaManager(webView.getContext());
                		}

                		// A short empty name, a null name or an inactive bridge skip everything; a
                		// closed or paused view only logs below.
                		if (webView.mOpenflag && !webView.mIsOnPause && webView.mJavaScriptHandler != null) {
                    		//最後に呼ばれたbgmだけを再生させるためにqueueを削除する
                    		webView.mJavaScriptHandler.removeMessages(1003);

                    		//ストリーミング再生の準備
                    		String moviePath = webView.getMovieFilePath(fileName);
                    		// Pending message 1003 requests were just removed, so only the most
                    		// recent sound request will reach the handler.
                    		StreamingMediaSource movieSource = new StreamingMediaSource(moviePath, webView.mContentManagerConnector, null, null, false);

                    		//ストレージの空き容量チェック
                			if (!movieSource.isCached()) {
	                    		// The free-space check only runs for data not yet cached; it stays
	                    		// 0 when there is no content manager connector.
	                    		long freeSizeB = 0;
	                    		if (webView.mContentManagerConnector != null) {
	                    			freeSizeB = webView.mContentManagerConnector.getFreeSpace(moviePath);
	                    		}
	                    		double freeSizeMB = ViewerUtil.calcFreeSpaceMb(freeSizeB);
	                    		// 容量不足が確定
	                    		if (freeSizeMB < 0) {
	                    			// A negative result means storage is short; the negated
	                    			// rounded-up figure is passed so the dialog receives a
	                    			// positive amount.
	                    			webView.mContentEventListener.onShowAlertDialog(78021, null
											, 1,
											(-ViewerUtil.roundToScale(freeSizeMB, 1, RoundingMode.UP)));
	                    			return;
	                    		}
                			}

                    		//本当に再生が可能か調査
                    		boolean canIPlay = movieSource.prepare(webView.getContext());
                    		if (canIPlay) {
	                    		// State is checked again after `prepare`, since the view may have
	                    		// closed or paused meanwhile.
	                    		if (webView.mOpenflag && webView.mJavaScriptHandler != null && !webView.mIsOnPause) {
	    			                // The prepared source travels inside the message, and the
	    			                // handler side takes it over from here.
	    			                Message msg = webView.mJavaScriptHandler.obtainMessage(1003, new SoundPlayRequest(webView, loopFlag, movieSource));
	    			                webView.mJavaScriptHandler.sendMessage(msg);
	    			            } else {
	    			            	Logger.info("can't play sound");
	    			            	// The source is released here because it was prepared but is
	    			            	// not handed to the handler.
	    			            	movieSource.release();
	    			            }
                    		}
                		} else {
                			Logger.info("can not PlaySound!");
                		}
                	} catch (Exception e) {
                		webView.onException(new XmdfException2(71010, "90052", e));
                	}
        		}
        	}
        }
    }

    @JavascriptInterface
    public void restart() {
    	try {
    		if (mIsActive) {
    			if (webView.mMediaManager != null) {
    				webView.mMediaManager.restart();
    			}
    		}
    	} catch (Exception e) {
    		webView.onException(new XmdfException2(71010, "90055", e));
    	}
    }

    /**
     * 現在停止中（もしくは一時停止中）のインライン再生を再開する。
     */
	@JavascriptInterface
	public void restartVideo() {
		try {
			if (mIsActive) {
				if (webView.mInlineVideoView != null) {
					webView.mInlineVideoView.resume();
				}
			}
		} catch (Exception e) {
			webView.onException(new XmdfException2(71010, "90080", e));
		}
    }

	@JavascriptInterface
	public void seekTo(int value) {
    	try {
    		if (mIsActive) {
    			if (webView.mMediaManager != null) {
    				webView.mMediaManager.seekTo(value);
    			}
    		}
    	} catch (Exception e) {
    		webView.onException(new XmdfException2(71010, "90058", e));
    	}
    }

    /**
     * インライン再生のポジションを変更する。
     * @param milliseconds 移動後の再生ポジション
     */
	@JavascriptInterface
	public void seekToVideo(int milliseconds) {
		try {
			if (mIsActive) {
				if (webView.mInlineVideoView != null) {
					// The seek is sent to `mSeekHandler` as what=1 with the position in arg1, not
					// applied on this thread.
					Message message = new Message();
		        	message.what = 1;
		        	message.arg1 = milliseconds;
		        	webView.mSeekHandler.sendMessage(message);
				}
			}
		} catch (Exception e) {
			webView.onException(new XmdfException2(71010, "90083", e));
		}
	}

	@JavascriptInterface
	public void setActiveMode() {
		try {
			if (!mIsActive) {
				return;
			}
			if (webView.mViewMoveListener.isMoving()) {
				return;
			}
		} catch(NullPointerException e) {
			return;
		}
		if (webView.mOpenflag && !webView.mIsOnPause) {
			try {
				// `true` switches the basic view to active mode; `setNormalMode` sends `false`
				// through the same call.
				webView.mHtmlWebBasicView.setActiveModeJS(true);
			} catch (Exception e) {
				webView.onException(new XmdfException2(71010, "90050", e));
			}
		}
	}

	/**
     * 現在の位置情報を入れる。
     * @param currentPageNum 表示中のページ番号
     * @param posString 現在の位置情報
     * @param canMovePrev 1つ前のページに移動することが可能か否か
     * @param canMoveNext 1つ先のページに移動することが可能か否か
     * @return 現在の位置情報が適切に設定された場合はtrue<br> 何らかの不正があり位置情報が設定されなかった場合はfalse
     */
	@JavascriptInterface
	public boolean setCurrentPos(int currentPageNum, String posString, boolean canMovePrev, boolean canMoveNext) {
		// `posString` is read for its length, so it must not be null.
		boolean result = false;

    	if (mIsActive) {
			Logger.info("PublicJSInterface:setCurrentPos:" + currentPageNum + "," + posString + "," + canMovePrev + ","+ canMoveNext);

			// The page is one-based and must fall in 1..volume count: with 10 volumes, 3 is
			// accepted and stored as 2, while 0 or 11 are rejected and return false.
			if (webView.mHtmlWebViewManager != null &&
					webView.mHtmlWebViewManager.getVolumeNum() >= currentPageNum && currentPageNum > 0) {
				// Position strings longer than 512 characters are rejected without changing any
				// state.
				if (posString.length() <= 512) {
					mCurrentPageNum = currentPageNum - 1;
					mPosString = posString;
					mCanMovePrev = canMovePrev;
					mCanMoveNext = canMoveNext;

					if (webView.mJavaScriptHandler != null) {
					    // All three Runnables read the fields just set, so they are posted only
					    // after the assignments; the bookmark, then arrows, then completion run in
					    // that order.
					    webView.mJavaScriptHandler.post(mDisplayBookmarkRunnable);
						webView.mJavaScriptHandler.post(mDisplayNextPrevIconRunnable);
						webView.mJavaScriptHandler.post(mDisplayOnPageFinished);
					}
					result = true;
				}
			}
    	}
		return result;
    }

	/**
     * コンテンツ対象のジェスチャーイベントの可否を設定する
     * @param permission 許可する場合はtrue
     */
    @JavascriptInterface
    public void setGestureEventPermission(boolean permission) {
        if(mIsActive) {
            webView.mHtmlWebBasicView.setContentGestureEventPermission(permission);
        }
    }

	@JavascriptInterface
	public void setNormalMode() {
		try {
    		if (!mIsActive) {
	    		return;
	    	}
	    	if (webView.mViewMoveListener.isMoving()) {
	        	return;
	        }
    	} catch(NullPointerException e) {
    		return;
    	}
    	if (webView.mOpenflag && !webView.mIsOnPause) {
			try {
				webView.mHtmlWebBasicView.setActiveModeJS(false);
			} catch (Exception e) {
				webView.onException(new XmdfException2(71010, "90051", e));
			}

    	}
    }

    /**
     * コンテンツ対象のタッチイベントの可否を設定する
     * @param permission 許可する場合はtrue
     */
    @JavascriptInterface
    public void setTouchEventPermission(boolean permission) {
        if(mIsActive) {
            webView.mHtmlWebBasicView.setContentTouchEventPermission(permission);
        }
    }

    /**
     * コンテンツ対象のめくり操作の可否を設定する
     * @param permission 許可する場合はtrue
     */
    @JavascriptInterface
    public void setTurnPagePermission(boolean permission) {
        if(mIsActive) {
            webView.mHtmlWebBasicView.setContentTurnPagePermission(permission);
        }
    }

	@JavascriptInterface
	public void setUserZoomEnabled(boolean isEnabled) {
    	// This does not check `mIsActive`; it depends only on the view's zoom setting.
    	if(webView.mEnableZoom) {
    		webView.mHtmlWebBasicView.setZoom(isEnabled);
    	}
    }

    /**
     * 音量を設定する。
     * @param value 音量
     * @param isIndicated 音量設定のインジケータを表示する場合はtrue
     */
	@JavascriptInterface
	public void setVolume(int value, boolean isIndicated) {
    	if (mIsActive) {
    		try{
    			AudioManager audioManager = (AudioManager)webView.getContext().getSystemService(Context.AUDIO_SERVICE);
    			// 対象機種では音量が0でなければ着信音モードを通常にする
    			if (DeviceCompat.isInModelListE() && value != 0) {
    				// For devices that `DeviceCompat.isInModelListE` matches, a non-zero volume
    				// first forces the ringer to normal mode; volume 0 leaves the ringer as it is.
    				audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
    			}
    			if (isIndicated) {
    				// `FLAG_SHOW_UI` shows the system volume indicator; passing 0 changes the
    				// volume silently.
    				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, value, AudioManager.FLAG_SHOW_UI);
    			} else {
    				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, value, 0);
    			}
    		} catch (Exception e) {
    			webView.onException(new XmdfException2(71010, "90086", e));
    		}
    	}
    }

    @JavascriptInterface
    public void stopSound() {
    	try {
    		if (mIsActive) {
    			if (webView.mMediaManager != null) {
    				// Stops the background sound started by `playSound` without touching inline
    				// video.
    				webView.mMediaManager.stopBgm();
    			}
    		}
    	} catch (Exception e) {
    		webView.onException(new XmdfException2(71010, "90053", e));
    	}
    }

    /**
     * 現在再生中のインライン再生を停止する。
     */
	@JavascriptInterface
	public void stopVideo() {
		try {
			if (mIsActive) {
				if (webView.mInlineVideoView != null) {
					webView.mInlineVideoView.stop();
				}
			}
		} catch (Exception e) {
			webView.onException(new XmdfException2(71010, "90078", e));
		}
	}

}
