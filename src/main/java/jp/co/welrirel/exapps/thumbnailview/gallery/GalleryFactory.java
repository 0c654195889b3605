package jp.co.welrirel.exapps.thumbnailview.gallery;

import android.database.sqlite.SQLiteDatabase;

import jp.co.welrirel.bsfw.cmc.manager.BvaSession;
import jp.co.welrirel.exapps.thumbnailview.gallery.image.CursorImageList;
import jp.co.welrirel.exapps.thumbnailview.gallery.image.ImageInfo;
import jp.co.welrirel.exapps.thumbnailview.gallery.image.ImageList;
import jp.co.welrirel.exapps.thumbnailview.gallery.land.LandscapeSize;
import jp.co.welrirel.exapps.thumbnailview.gallery.port.PortraitSize;
import jp.co.welrirel.exapps.thumbnailview.provider.ThumbnailContract;

/**
 * Creates the image lists of the thumbnail views.
 */
public class GalleryFactory {

	private GalleryFactory() {
	}

	/**
	 * Returns a list with no images.
	 */
	public static ImageList create() {
		return new NullThumbnailSource();
	}

	/**
	 * Returns a list with no images.
	 */
	public static ImageList emptyList() {
		return new NullThumbnailSource();
	}

	/**
	 * Creates the thumbnail list over tbl_thumbnail and loads its image information.
	 * 
	 * @param manager BVA session that reads the image files
	 * @param database thumbnail database
	 * @param orientation "LAND" or "PORT"
	 * @param mode 1 sorts by dsp_order ascending, any other value descending
	 * @param displayMode display mode of the caller (single/double page, thumbnail size)
	 * @param alignment "LEFT" or "RIGHT"
	 * @param timestamp contents view id
	 * @param delimiter caption delimiter (the list uses ImageInfo.SEPARATOR)
	 * @param landSize landscape layout, or null
	 * @param portSize portrait layout, or null
	 * @param pageWidth device index of the caption spacing
	 * @param topMargin header height
	 * @return the list
	 */
	public static ImageList create(final BvaSession manager, final SQLiteDatabase database,
			final String orientation, final int mode, final int displayMode, final String alignment,
			final long timestamp, final String delimiter, final LandscapeSize landSize,
			final PortraitSize portSize, final int pageWidth, final int topMargin) {
		ImageList list = new CursorImageList(ThumbnailContract.CONTENT_URI, mode, orientation,
				alignment, timestamp, landSize, portSize, pageWidth, topMargin);
		list.initialize(manager, database, null);
		return list;
	}

	/**
	 * Same as {@link #create(BvaSession, SQLiteDatabase, String, int, int, String, long, String, LandscapeSize, PortraitSize, int, int)}.
	 */
	public static ImageList createImageList(final BvaSession manager, final SQLiteDatabase database,
			final String orientation, final int mode, final int displayMode, final String alignment,
			final long timestamp, final String delimiter, final LandscapeSize landSize,
			final PortraitSize portSize, final int pageWidth, final int topMargin) {
		return create(manager, database, orientation, mode, displayMode, alignment, timestamp,
				delimiter, landSize, portSize, pageWidth, topMargin);
	}

	/**
	 * Whether a missing bitmap of the image is drawn as the placeholder: true for every image of
	 * the list (all of them are pages), false for none.
	 */
	public static boolean needsPlaceholder(final ImageInfo image) {
		return image != null;
	}
}
