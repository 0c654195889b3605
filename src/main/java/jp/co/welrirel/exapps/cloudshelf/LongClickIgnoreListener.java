/*
 * Consumes every long click on the view it is attached to by returning true, which marks the event
 * handled, and only logs a trace line.
 */
package jp.co.welrirel.exapps.cloudshelf;

import android.view.View;

import jp.co.welrirel.util.log.LogUtil;

/**
 * ロングクリック抑制用リスナ。
 */
class LongClickIgnoreListener implements View.OnLongClickListener {	
	private final CloudShelfActivity activity;
	
	/**
	 * ロングクリック抑制用リスナのコンストラクタ。
	 * @param activity リスナの所有者
	 */
	LongClickIgnoreListener(CloudShelfActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onLongClick(View v) {
		LogUtil.trace("CloudShelfActivity", "WebView#onLongClick(): ignore.");

		return true; //ignore long-click event
	}
}
