/*
 * Dismiss listener that clears BookViewSetting's static fontCopyDialog reference, forwards the
 * event to an optional wrapped listener, then writes a debug log line.
 */
package jp.co.welrirel.bsfw.setting.bookview;

import android.content.DialogInterface;

import jp.co.welrirel.util.log.LogUtil;

/**
 * ダイアログ表示終了リスナー
 */
final class DialogDismissHandler implements DialogInterface.OnDismissListener {

	final DialogInterface.OnDismissListener listener;

	/**
	 * コンストラクタ
	 * @param listener ダイアログ終了リスナー
	 */
	DialogDismissHandler(DialogInterface.OnDismissListener listener) {
		this.listener = listener;
	}
	/*
	 * (非 Javadoc)
	 * @see
	 * android.content.DialogInterface.OnDismissListener#onDismiss(android.
	 * content.DialogInterface)
	 */
	@Override
	public void onDismiss(DialogInterface dialog) {
		// フォントコピーダイアログの参照をクリアする
		BookViewSetting.fontCopyDialog = null;
		// ダイアログ終了リスナー実行
		if (listener != null) {
			// The reference is cleared before this call, so the wrapped listener already sees
			// fontCopyDialog as null.
			listener.onDismiss(dialog);
		}
		LogUtil.debug("KJFBookViewSetting", "フォントコピーエラーダイアログ終了");
	}
}
