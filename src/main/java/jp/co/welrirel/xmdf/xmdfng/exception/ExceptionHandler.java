/*
 * Receiver to which XmdfException2.handleException passes a caught exception.
 */
package jp.co.welrirel.xmdf.xmdfng.exception;

/**
 * XmdfException2の処理先。
 */
public interface ExceptionHandler {
	public void handle(Exception e);
}
