package jp.co.welrirel.xmdf.xmdfng.listener;

/**
 * Implementers redraw their content on request.
 */
public interface Refreshable2 {
	public void refresh();
}
