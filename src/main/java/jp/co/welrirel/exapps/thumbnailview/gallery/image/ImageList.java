package jp.co.welrirel.exapps.thumbnailview.gallery.image;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import jp.co.welrirel.bsfw.cmc.manager.BvaSession;

/**
 * A list of thumbnail images, accessed by index.
 */
public interface ImageList {

	// indexOf is called to find an image's index in its collection
	int indexOf(ImageInfo image);

	// When trying to find an ImageInfo object that has a given Uri
	ImageInfo findImage(Uri uri);

	void clear();
	
    /**
     * Decodes one thumbnail; the result is not kept.
     */
    void loadThumbnail(int index);

    // Sets up the list and loads the image information
	void initialize(BvaSession manager, SQLiteDatabase database, String rootPath);

	// Getting an image from the list
	ImageInfo getImage(int index);
	
	void release();

	/**
	 * Returns 0 before the list has loaded.
	 */
	int getCount();
	
	boolean isEmpty();
}
