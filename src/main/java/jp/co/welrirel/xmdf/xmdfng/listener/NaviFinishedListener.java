package jp.co.welrirel.xmdf.xmdfng.listener;

/**
 * Called back when navigation has finished.
 */
public interface NaviFinishedListener {
	public void onFinished();
}
