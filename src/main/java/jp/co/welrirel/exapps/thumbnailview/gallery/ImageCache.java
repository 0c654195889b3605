package jp.co.welrirel.exapps.thumbnailview.gallery;

import jp.co.welrirel.exapps.thumbnailview.gallery.image.ImageList;

/**
 * Loads the thumbnails of the current list one by one while the loader is idle.
 */
class ImageCache {
	private ImageList images;
	private int next;

	/**
	 * Sets the list whose thumbnails are loaded next.
	 */
	synchronized void update(final ImageList images, final GalleryListener listener) {
		this.images = images;
		next = 0;
	}

	synchronized void clear() {
		images = null;
		next = 0;
	}

	synchronized boolean hasPendingWork() {
		return images != null && next < images.getCount();
	}

	/**
	 * Loads the next thumbnail of the list.
	 */
	void doPendingWork() {
		ImageList list;
		int index;
		synchronized (this) {
			if (!hasPendingWork()) {
				return;
			}
			list = images;
			index = next++;
		}
		list.loadThumbnail(index);
	}
}
