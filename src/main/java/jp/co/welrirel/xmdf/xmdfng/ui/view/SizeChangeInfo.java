package jp.co.welrirel.xmdf.xmdfng.ui.view;

/**
 * Surface bounds of a resize that SurfaceListener deferred; MessageHandler message 6 replays them
 * into onSizeChanged in the same order.
 */
class SizeChangeInfo {
	final int width;
	final int height;
	final int oldWidth;
	final int oldHeight;

	SizeChangeInfo(int width, int height, int oldWidth, int oldHeight) {
		this.width = width;
		this.height = height;
		this.oldWidth = oldWidth;
		this.oldHeight = oldHeight;
	}
}
