package jp.co.welrirel.exapps.thumbnailview.gallery.image;

import android.graphics.Bitmap;

/**
 * Information about one thumbnail image shown in the gallery.
 */
public interface ImageInfo {
	
	/**
	 * Separator built from character code 1.
	 */
	public static final String SEPARATOR = String.valueOf((char) 1);
	
	public static final int NO_VALUE = -1;
	
	
	public static final int MAX_THUMB_WIDTH  = 300;
	/**
	 * Pixel budget for decoding: 300 * 300 = 90000.
	 */
	public static final int MAX_THUMB_PIXELS = MAX_THUMB_WIDTH * MAX_THUMB_WIDTH;

	/**
	* @return this Image's path
	**/
	String getPath();

	/**
	* @return this Image's pair path
	**/
	String getPairPath();

	/**
	* @return this Image's page type
	**/
	int getPageType();
	
	/**
	* @return this Image's modifiedTime 
	**/
	long getModifiedTime();

	/**
	* @return this Image's imageId 
	**/
	long getImageId();
	/**
	 * @return the ImageList which contains this ImageInfo object.
	 */
	ImageList getImageList();

	public String getFolder();
	public String getTitle();
	
	public Bitmap getMiniThumb();
	
	 /**
	     * @return ImageInfoのmime type
	     */
	    public String getMimeType();
	    
    int getHeight();
    
    int getWidth();
}
