/*
 * Holds the arguments of one jump for a fixed web view (zoom rate, destination bookmark, move
 * type, target view record and an extra map), all replaced together by set.
 */
package jp.co.welrirel.xmdf.xmdfng;

import java.util.HashMap;

import jp.co.welrirel.xmdf.xmdfng.db.dao.Daotbl_viewid;
import jp.co.welrirel.xmdf.xmdfng.util.BookmarkRecord;

/**
 * ジャンプ処理の引数を保持します。
 */
class JumpParams {
	// Fields
	final BaseWebView webView;


	/// 現在の拡大率
	public int rate;
	/// 移動先
	public BookmarkRecord location;
	/// 移動ビュータイプ
	public int moveType;
	/// 対象のViewRecord
	public Daotbl_viewid viewRecord;

	/**
	 * 呼び出し時の付加情報
	 */
	public HashMap params;


	// Creation
	JumpParams(BaseWebView view){
		webView = view;
		location = null;
		viewRecord = null;
		this.params = null;
	}

	// Implementation
	/**
	 * パラメータクリア
	 */
	public void reset() {
		// rate and moveType keep their values; only the references are cleared.
		location = null;
		viewRecord = null;
		// The old map is emptied in place, so a map handed to set is cleared by the next set or
		// reset.
		if( this.params != null ){
			params.clear();
			this.params = null;
		}
	}

	/**
	 * パラメータ設定
	 * 5つのパラメータを一括でセットします。
	 * @param movetype 移動先ビュータイプ
	 */
	public void set(
				int rate,
				BookmarkRecord location,
				int movetype,
				Daotbl_viewid viewRecord,
				HashMap params) {
		// 動く前にいったんクリア
		reset();
		// パラメータ設定
		this.rate = rate;
		this.location = location;
		this.moveType = movetype;
		this.viewRecord = viewRecord;
		this.params = params;
	}
}
