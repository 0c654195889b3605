/*
 * Performs a jump when the effect it listens to ends. The constructor and setParams store the
 * target view record, the cross-view flag and the move type, and setRate stores the zoom rate.
 * onEnd packs these three values into a map. It then either builds a bookmark in the target view
 * and reloads the web view there, or asks the web view to move within the active view. In both
 * cases it notifies the lookahead listener first.
 */
package jp.co.welrirel.xmdf.xmdfng;

import java.util.HashMap;

import jp.co.welrirel.bsfw.cmc.manager.BvaSession;
import jp.co.welrirel.xmdf.xmdfng.db.dao.Daotbl_viewid;
import jp.co.welrirel.xmdf.xmdfng.exception.XmdfException2;
import jp.co.welrirel.xmdf.xmdfng.util.BookmarkRecord;

/**
 * 画面ジャンプタスク
 */
class ViewJumpTask extends JumpEffectListener {

	// 拡大率
	private int rate;

	// ジャンプ対象のview_id
	private Daotbl_viewid viewRecord;

	// viewIdをまたぐ処理か
	private boolean anotherViewJump;

	/**
	 * onEnd puts this back to 0 whenever the content manager is present, on success and on
	 * exception alike.
	 */
	private int moveType = 0;

	final BaseWebView webView;

	/**
	 * コンストラクタ
	 */
	ViewJumpTask(
			BaseWebView webView,
			Daotbl_viewid viewRec,
			boolean isAnotherViewJump,
			int moveType){
		super(webView);
		this.webView = webView;
		setParams( viewRec, isAnotherViewJump, moveType );
	}

	/**
	 * 遷移目的地などのjumpタスク用パラメータをセットします。
	 * @param viewRec
	 * @param isAnotherViewJump
	 * @param moveType
	 */
	final void setParams(
			Daotbl_viewid viewRec,
			boolean isAnotherViewJump,
			int moveType
			){

		// ターゲットを無効化
		setJumpState(4);

		// ジャンプ条件を保存
		viewRecord = viewRec;
		anotherViewJump = isAnotherViewJump;
		this.moveType = moveType;
	}

	/**
	 * 拡大率をセットします。
	 * @param rate 拡大率
	 */
	final void setRate(int rate) {
		this.rate = rate;
	}

	/**
	 * ジャンプを実行します。
	 */
	@Override
	public void onEnd(int code) {
		BookmarkRecord record = null;

		BvaSession manager = webView.contentManager;
		try {
			// With no content manager nothing is done and moveType keeps its value.
			if (manager != null) {

				HashMap params = new HashMap();
				params.put("rate", new Integer(rate));
				params.put("moveType", new Integer(moveType));
				params.put("isAnotherViewJump", new Boolean(anotherViewJump));

				if (anotherViewJump) {
					// ビュー単位でまたぐ場合

					// 位置情報をつくる
					boolean reverse;
					// Move type 300 passes reverse=true to createPageBookmark; every other value
					// passes false.
					switch (moveType) {
					case 300:
						reverse = true;
						break;
					default:
						reverse = false;
						break;
					}
					record = webView.createPageBookmark(this.viewRecord.getCOLV_view_id(), rate, reverse);

					// リスナーに通知
					webView.lookaheadListener.onLookaheadDone(params);

					// このオブジェクトの保持するviewIDでリロードをかける。
					webView.reloadView(viewRecord.getCOLV_view_id().intValue(),record,4, params);

				} else {
					// 同じviewIdのページ単位の場合

					// リスナーに通知
					webView.lookaheadListener.onLookaheadDone(null);

					// アクティブViewを直接リロードする。
					webView.handleMoveMessage(params);

				}

				// 移動タイプをリセット
				moveType = 0;

			}
		} catch (Exception e) {
			// 移動タイプをリセット
			moveType = 0;
			// Failures go to the effect event listener; if that is null, handleException rethrows
			// them wrapped in a RuntimeException.
			XmdfException2.handleException(e, webView.effectEventListener);
		}
	}
}
