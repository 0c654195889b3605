package jp.co.welrirel.android.xmdf.app;

import jp.co.welrirel.android.xmdf.XmdfMarkInfo;

/** XmdfCoreからの通知を受け取るリスナーインターフェース。
 */
public interface OnXmdfCoreStateListener {
	/** onClickMark
	 * @param xmdfMarkInfo マーク情報
	 * @param markX X座標
	 * @param markY Y座標
	 */
	void onClickMark(XmdfMarkInfo xmdfMarkInfo, int markX, int markY);
	/** onChange
	 * @param bookViewStatus 状態
	 */
	void onChange(byte bookViewStatus);
}
