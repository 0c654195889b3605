package jp.co.welrirel.xmdf.xmdfng.listener;

/**
 * Palettes and other sub-function views; XmdfUIActivity.destroySubFunctionView calls refresh() on
 * those on the palette layout to release them before the layout is cleared.
 */
public interface SubFunctionView {
	public void refresh();
}
