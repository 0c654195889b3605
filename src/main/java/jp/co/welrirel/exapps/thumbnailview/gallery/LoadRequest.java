/*
 * Holds one queued load: the target image, an optional callback, and the id that drainRequestIds
 * reports.
 */
package jp.co.welrirel.exapps.thumbnailview.gallery;

import jp.co.welrirel.exapps.thumbnailview.gallery.image.ImageInfo;

class LoadRequest {
	ImageInfo target;
	BitmapCallback callback;
	int requestId;

	LoadRequest(final ImageInfo target, final BitmapCallback callback, final int requestId) {
		this.target = target;
		this.callback = callback;
		this.requestId = requestId;
	}
}
