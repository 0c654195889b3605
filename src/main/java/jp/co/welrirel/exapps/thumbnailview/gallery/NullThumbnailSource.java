/*
 * An ImageList that holds no images. Its count is zero, it reports empty, and lookups return null.
 * clear, loadThumbnail, initialize and release do nothing, while indexOf throws
 * UnsupportedOperationException.
 */
package jp.co.welrirel.exapps.thumbnailview.gallery;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.util.HashMap;

import jp.co.welrirel.bsfw.cmc.manager.BvaSession;
import jp.co.welrirel.exapps.thumbnailview.gallery.image.ImageInfo;
import jp.co.welrirel.exapps.thumbnailview.gallery.image.ImageList;

class NullThumbnailSource implements ImageList {
	@Override
	public int indexOf(final ImageInfo image) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void clear() {}

	@Override
	public void loadThumbnail(final int position) {}

	@Override
	public void initialize(final BvaSession session, final SQLiteDatabase database, final String books) {}

	@Override
	public int getCount() {
		return 0;
	}

	@Override
	public boolean isEmpty() {
		return true;
	}

	@Override
	public void release() {
	}
	
	public HashMap snapshot() {
		// A new empty map is returned on each call.
		return new HashMap();
	}
	
	@Override
	public ImageInfo getImage(final int position) {
		return null;
	}

	@Override
	public ImageInfo findImage(final Uri uri) {
		return null;
	}
}
