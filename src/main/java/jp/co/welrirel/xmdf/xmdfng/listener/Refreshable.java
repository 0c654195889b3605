/*
 * Implemented by anything that can be asked to redraw through one call.
 */
package jp.co.welrirel.xmdf.xmdfng.listener;

/**
 * 画面の再描画要求を行います。
 */
public interface Refreshable {
	public abstract void refresh();
}
