/*
 * Answers gaiji image requests from the list adapter by wrapping filename, color and high flag in
 * a GaijiImage and asking the handler's owning XmdfUIBase for the image.
 */
package jp.co.welrirel.android.xmdf.app;

import jp.co.welrirel.android.xmdf.GaijiImage;

class GaijiImageRequestForwarder implements GaijiListAdapter.RequestGaijiImageListener {

	final DictSearchRequestHandler owner;
	GaijiImageRequestForwarder(DictSearchRequestHandler o) {
		owner = o;
	}

	@Override
	public GaijiImage getGaijiImage(String filename, int color, boolean isHigh) {
		GaijiImage gaijiImage = new GaijiImage(filename, color, isHigh);
		return owner.base.getGaijiImg(gaijiImage);
	}
}
