package jp.co.welrirel.exapps.thumbnailview.gallery.image;

import android.graphics.Bitmap;
import android.net.Uri;

import jp.co.welrirel.util.log.LogUtil;

/**
 * ThumbnailImage holds the information of one image shown on a page.
 * The thumbnail itself is decoded by the BaseImageList it belongs to.
 */
public class ThumbnailImage implements ImageInfo {

	/**
	 * The image's position in its list; BaseImageList.indexOf reads it directly.
	 */
	protected final int index;
	protected Uri uri;
	protected String folder;
	private String title;
	protected long modifiedTime;
	protected String path;
	protected String pairPath;
	protected long imageId;
	private int pageType;
	private String mimeType;

	private int width;
    private int height;
    
    protected BaseImageList imageList;
    private static final String TAG = "BaseImage";

    /**
     * Constructor for an image object. 
     * 
     * @param imageList is the BaseImageList that this object is linked to. 
     * @param index gives the current image index
     * @param path is the path of the image file
     * @param pairPath is the path of the paired page of a double page
     * @param folder is a string used to describe the folder the image is in
     * @param title is the name used for the image, once it's displayed
     */
    protected ThumbnailImage(BaseImageList imageList, long imageId, int index, Uri uri, String path, String folder, String title, long modifiedTime, String pairPath, int pageType, String mimeType) {
    	this.imageList = imageList;
    	this.imageId = imageId;
    	this.index = index;
    	this.uri = uri;
    	this.path = path;
    	this.folder = folder;
    	this.title = title;
    	this.modifiedTime = modifiedTime;
    	this.pairPath = pairPath;
    	this.pageType = pageType;
    	this.mimeType =  mimeType;
    }

    public String getPath() {
		return path;
	}
    
    public String getPairPath() {
		return pairPath;
	}

    public int getPageType() {
		return pageType;
	}
	
    public long getModifiedTime() {
		return modifiedTime;
	}

    public long getImageId() {
		return imageId;
	}

    public ImageList getImageList() {
    	return imageList;
    }
    public String getFolder() {
    	return folder;
    }
    
    public String getTitle() {
    	return title;
    }
    
    /**
     * Hashes by uri, so a null uri throws here and in toString.
     */
    public int hashCode() {
    	return uri.hashCode();
    }
    
    // Decodes the thumbnail and remembers its size
    public Bitmap getMiniThumb() {
    	Bitmap miniThumbBitmap = null;
    	
        try {
			// Passed as an out-buffer; decodeThumbnail here ignores it.
			byte[][] thumbBuf = new byte[1][];
			miniThumbBitmap = ((BaseImageList)getImageList()).decodeThumbnail( this, thumbBuf);
			if (miniThumbBitmap != null) {
				// The size is only recorded after a successful decode; until then getWidth and
				// getHeight return 0.
				height = miniThumbBitmap.getHeight();
				width = miniThumbBitmap.getWidth();
			}
		} catch (Throwable th) {
			LogUtil.error(TAG, th, "miniThumbBitmap got exception");
			return null; 
		}
		return miniThumbBitmap;
    }
    
    public String getMimeType() {
    	return mimeType;
    }

    public int getHeight() {
    	return height;
    }

    public int getWidth() {
    	return width;
    }

    public String toString() {
        return uri.toString();
    }
}
