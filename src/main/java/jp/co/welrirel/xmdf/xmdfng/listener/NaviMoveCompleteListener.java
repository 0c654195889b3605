/*
 * Reports a move's success or failure, and each page position reached.
 */
package jp.co.welrirel.xmdf.xmdfng.listener;

public interface NaviMoveCompleteListener {
	public void onMoveComplete();
	
	
	public void onMoveFailed();

	
	public void onPageMoved( int position );

	
	
}
