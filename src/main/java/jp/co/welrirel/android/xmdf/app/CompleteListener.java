package jp.co.welrirel.android.xmdf.app;

/**
 * 画像デコードの完了が行われた場合に通知されるリスナーインターフェース。
 */
public interface CompleteListener {

	/** フル表示完 */
	void fullComplete();

}
