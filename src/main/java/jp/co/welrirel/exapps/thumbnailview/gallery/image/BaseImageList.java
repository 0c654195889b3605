/*
 * An abstract ImageList whose subclasses supply the page records (loadImageInfos) and build one
 * ThumbnailImage per index (createImage). initialize must run first: it stores the session,
 * database and root path, loads the records with retries and empties the image cache. getImage
 * builds images lazily and caches them by index. decodeThumbnail reads page files through the
 * session, decodes a downsampled bitmap, joins double pages side by side and scales the result to
 * fit the page area of the current orientation.
 */
package jp.co.welrirel.exapps.thumbnailview.gallery.image;

import android.content.ContentUris;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;

import jp.co.welrirel.bsfw.cmc.manager.BvaSession;
import jp.co.welrirel.bsfw.cmc.manager.DataBuffer;
import jp.co.welrirel.exapps.thumbnailview.gallery.BitmapDecoder;
import jp.co.welrirel.exapps.thumbnailview.gallery.land.LandscapeSize;
import jp.co.welrirel.exapps.thumbnailview.gallery.port.PortraitSize;
import jp.co.welrirel.util.log.LogUtil;

/**
 * BaseImageList loads the image information of the pages, caches the
 * created image objects and decodes their thumbnails. Double pages are
 * combined into one bitmap, which is then scaled to the page size of
 * the current orientation.
 */
public abstract class BaseImageList implements ImageList {

    private static final String TAG = "BaseImageList"; //$NON-NLS-1$

    private static final boolean DEBUG = false;

	/**
	 * Passed to the ImageLruCache constructor as its size.
	 */
	private static final int CACHE_SIZE = 512;
	
    protected BvaSession manager;
    protected String rootPath;
    protected SQLiteDatabase database;
    protected Uri rootUri;
    
    /**
     * Cache of the created image objects, keyed by index.
     */
    private final ImageLruCache cache = new ImageLruCache(CACHE_SIZE);

	/**
	 * Null before initialize, after clear(), or when every load attempt failed; getCount reports 0
	 * in those cases and locks on this list otherwise.
	 */
	protected ArrayList infos = null;
    
    protected boolean loaded = false;
    protected int displayCount;
    protected LandscapeSize landSize = null;
    protected PortraitSize portSize = null;
    /**
     * decodeThumbnail compares this with "LAND" and "PORT"; any other value keeps the scale at 1.
     */
    protected String orientation;
    /**
     * "LEFT" or "RIGHT" decides which page is drawn first when pages are combined; any other value
     * leaves a double page uncombined.
     */
    protected String alignment;
    protected long timestamp;
    protected int pageWidth;
    /**
     * Subtracted from the portrait height before the fit scale is computed.
     */
    protected int topMargin;
    
    public BaseImageList(Uri uri, int displayCount, String orientation, String alignment, long timestamp, LandscapeSize landSize, PortraitSize portSize, int pageWidth, int topMargin) {
    	this.displayCount = displayCount;
    	rootUri = uri;
    	this.orientation = orientation;
    	this.alignment = alignment;
    	this.timestamp = timestamp;
    	this.landSize = landSize;
    	this.portSize = portSize;
    	this.pageWidth = pageWidth;
    	this.topMargin = topMargin;
    }

    protected abstract ThumbnailImage createImage(final ArrayList infos,
            final int index);

    abstract protected ArrayList loadImageInfos();
    
    /** {@inheritDoc} */
	public int indexOf(ImageInfo baseImg) {
		// Works only for ThumbnailImage instances; any other ImageInfo fails the cast.
		return ((ThumbnailImage) baseImg).index;
	}


    /** {@inheritDoc} */
    public ImageInfo findImage(Uri uri) {
    	// Returns null for every uri.
    	return null;
    }

    protected void clearCache() {
    	cache.clear();
    }
    
    /**
     * Drops the records but leaves the image cache as it is; clearCache empties that separately.
     */
    public void clear() {
    	if (infos != null) {
    		infos.clear();
    		infos = null;
    	}
    }

    /**
     * The decoded bitmap is neither returned nor stored here.
     */
    public void loadThumbnail(int index) {
		ThumbnailImage image = (ThumbnailImage)getImage(index);
		decodeThumbnail( image, null);
		return;
	}
    
    public void initialize(BvaSession manager, SQLiteDatabase database, String rootPath) {
    	this.manager = manager;
    	this.rootPath = rootPath;
    	this.database = database;
    	infos = loadImageInfos();
    	// When the first load returns null, up to ten more attempts follow 300 ms apart, so at
    	// most eleven calls and about three seconds of waiting. An interrupted sleep is logged and
    	// the loop goes on; if all attempts fail, infos stays null.
    	if(infos==null)
    	{
    		// Retry loading up to ten times
    		int retryCount = 0;
    		while(retryCount < 10) {
    			try {
					Thread.sleep(300);
				} catch (InterruptedException e) {
					LogUtil.error(TAG, "getThumbnailImageInfoList failed, retry...", e);
				}
    			
    			infos = loadImageInfos();
    			if (infos != null) break;
				retryCount++;
    		}
    	}
		// Cached images were built from the previous records, so they are dropped once the records
		// are reloaded.
		cache.clear();
	}
	
	/** {@inheritDoc} */
	public ImageInfo getImage(int index) {
		// Only negative indexes are rejected here; any other index goes straight to createImage.
		if (index < 0) {
			return null;
		}
		ThumbnailImage image = (ThumbnailImage) cache.get(Integer.valueOf(index));
		if (image == null) {
			image = createImage(infos, index);
			
			cache.put(Integer.valueOf(index), image);
		}
		return image;
	}

	public void release() {
	}

	/** {@inheritDoc} */
	public int getCount() {
		if (infos == null) {
			return 0;
		}
		synchronized (infos) {
			return infos.size();
		}
	}

	/** {@inheritDoc} */
	public boolean isEmpty() {
		return getCount() == 0;
	}
	
	/**
	 * Scales x and y separately, so the aspect ratio can change. The source is recycled unless
	 * createBitmap returned the source object itself, which the caller then keeps using.
	 */
	private Bitmap scaleBitmap(Bitmap bitmap, int widthNew, int heightNew) {
    	int width = bitmap.getWidth();
    	int height = bitmap.getHeight();
    	float scalex = widthNew/(float)width;
    	float scaley = heightNew/(float)height;
    	Matrix matrix = new Matrix();
    	matrix.setScale(scalex, scaley);
    	// create a new bitmap from the whole bitmap 
    	Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true); 

        if (bitmap.equals(resizedBitmap))
        	LogUtil.trace(TAG, "Not Recycled");
        else {
        	LogUtil.trace(TAG, "Recycled");
        	bitmap.recycle();
        }

		return resizedBitmap;
	}
	
	
	/**
	 * Reads the whole file through the session and decodes it downsampled to MAX_THUMB_WIDTH and
	 * MAX_THUMB_PIXELS. A failed read is logged and yields null; discard is called only after
	 * non-empty data was decoded.
	 */
	private Bitmap createThumbnailFromPath2(String imagePath){
		if (TextUtils.isEmpty(imagePath)) {
			LogUtil.trace(TAG, "createThumbnailFromPath(): the path is null.");
			return null;
		}

		Bitmap thumb = null;
		DataBuffer imageData = null;
		
		try {
			imageData = manager.readFile(imagePath);
		}
		catch (Exception e) {
			LogUtil.error(TAG, "manager getfile data error.", e);
		}

		if ((imageData != null) && (imageData.getData() != null)  && (imageData.getData().length > 0)) {
			thumb = BitmapDecoder.decodeSampledBitmap(ImageInfo.MAX_THUMB_WIDTH, ImageInfo.MAX_THUMB_PIXELS, imageData.getData(), null);
			try {
				manager.discard(imagePath);
			} catch (Exception e) {
				LogUtil.error(TAG, "manager release file data error.", e);
			}
		}
		
		return thumb;
	}
		
	/**
	 * Takes ownership of both inputs and recycles them, so callers must not use them afterwards.
	 * The input with the larger area sets the size of each half; the other input is rescaled only
	 * when both its width and height differ. Example: left 200x300 (60000) and right 150x300
	 * (45000) give halves of 200x300; the heights match, so the right page is not scaled, and
	 * drawn at x 200 in the 400-wide result it leaves 50 px empty.
	 */
	protected Bitmap combineBitmaps(Bitmap lBitmap, Bitmap rBitmap, boolean isLeftBitmapCombine) {
		Bitmap bitmap = null;

		if (lBitmap == null || rBitmap == null) return null;
		
		int lWidth = lBitmap.getWidth();
        int lHeight = lBitmap.getHeight();
		int rWidth = rBitmap.getWidth();
        int rHeight = rBitmap.getHeight();
        int resizeWidth, resizeHeight;

        // Use the size of the larger bitmap for both
        if (lWidth * lHeight > rWidth * rHeight) {
            resizeWidth = lWidth; resizeHeight = lHeight;
        } else {
            resizeWidth = rWidth; resizeHeight = rHeight;
        }

        if ((resizeWidth != lWidth) && (resizeHeight != lHeight)) {
            lBitmap = scaleBitmap(lBitmap, resizeWidth, resizeHeight);
        }

        if ((resizeWidth != rWidth) && (resizeHeight != rHeight)) {
            rBitmap = scaleBitmap(rBitmap, resizeWidth, resizeHeight);
        }
        // create a bitmap twice as wide as one page
        bitmap = Bitmap.createBitmap(resizeWidth*2, resizeHeight, Bitmap.Config.ARGB_8888);

		Canvas canvasTemp = new Canvas(bitmap); 
		if(isLeftBitmapCombine) {
			// draw two resized bitmap on the new canvas
			canvasTemp.drawBitmap(lBitmap, 0, 0, null);
			canvasTemp.drawBitmap(rBitmap, resizeWidth, 0, null);
		}
		else {
			// draw two resized bitmap on the new canvas
			canvasTemp.drawBitmap(rBitmap, 0, 0, null);
			canvasTemp.drawBitmap(lBitmap, resizeWidth, 0, null);
		}
		canvasTemp.save(Canvas.ALL_SAVE_FLAG);
		canvasTemp.restore();

		// free retained bitmap object
        lBitmap.recycle();
        rBitmap.recycle();
		
		return bitmap;
	}
	
	/**
	 * The data argument is not read. Type 1 pairs the page with the file at pairPath; type 2
	 * always pairs it with a blank RGB_565 bitmap of the same size, and its draw order is the
	 * reverse of type 1. When the main page fails to decode, no pairing happens and null is
	 * returned.
	 */
	public Bitmap decodeThumbnail(final ThumbnailImage image, byte[][] data) {
		Bitmap thumbnail = null;
	    String path = image.getPath();
	    String pairPath = image.getPairPath();
	    float scale = 1.f;
	    Bitmap thumbnailLeft = null;
	    Bitmap thumbnailRight = null;
	    
		if (!TextUtils.isEmpty(path)) {
			thumbnail = createThumbnailFromPath2(path);
		}
		
		if (image.getPageType() == 1) { //Double page
			thumbnailLeft = thumbnail;
			thumbnailRight = createThumbnailFromPath2(pairPath);
	    	if ("LEFT".equals(alignment) && thumbnailLeft != null) {
	    		// A missing pair page is replaced by a blank bitmap of the same size, so the page
	    		// still occupies one half.
	    		thumbnail = combineBitmaps(thumbnailLeft, (thumbnailRight == null) ? Bitmap.createBitmap(thumbnailLeft.getWidth(), thumbnailLeft.getHeight(), Bitmap.Config.RGB_565) : thumbnailRight, true);
	    	}
	    	else if ("RIGHT".equals(alignment) && thumbnailLeft != null) {
	    		thumbnail = combineBitmaps(thumbnailLeft, (thumbnailRight == null) ? Bitmap.createBitmap(thumbnailLeft.getWidth(), thumbnailLeft.getHeight(), Bitmap.Config.RGB_565) : thumbnailRight, false);
	    	}
		}
		else if (image.getPageType() == 2) { //Other page
			thumbnailLeft = thumbnail;
	    	if ("LEFT".equals(alignment) && thumbnailLeft != null) {
	    		thumbnail = combineBitmaps(thumbnailLeft, (thumbnailRight == null) ? Bitmap.createBitmap(thumbnailLeft.getWidth(), thumbnailLeft.getHeight(), Bitmap.Config.RGB_565) : thumbnailRight, false);
	    	}
	    	else if ("RIGHT".equals(alignment) && thumbnailLeft != null) {
	    		thumbnail = combineBitmaps(thumbnailLeft, (thumbnailRight == null) ? Bitmap.createBitmap(thumbnailLeft.getWidth(), thumbnailLeft.getHeight(), Bitmap.Config.RGB_565) : thumbnailRight, true);
	    	}
		}

	    if(thumbnail != null) {
	    	if(orientation.equals("LAND")) {
	    		float scaleWidth = (float) landSize.width / (float) thumbnail.getWidth();
	    		float scaleHeight = (float) landSize.height / (float) thumbnail.getHeight();
	    		// Uses a single factor so the aspect ratio is kept. Example: a landscape size of
	    		// 800x600 and a 600x300 thumbnail give 1.333 and 2.0; 1.333 is used, so the result
	    		// is 800x400.
	    		scale = Math.min(scaleWidth, scaleHeight);
	    	} else if(orientation.equals("PORT")) {
	    		float scaleWidth = (float) portSize.width / (float) thumbnail.getWidth();
	    		float scaleHeight = (float) (portSize.height- topMargin )/ (float) thumbnail.getHeight();
	    		scale = Math.min(scaleWidth, scaleHeight);    		
	    	}
	    	Matrix matrix = new Matrix();
	    	matrix.setScale(scale, scale);
	    	
	    	Bitmap newThumbnail = Bitmap.createBitmap(thumbnail, 0, 0, thumbnail.getWidth(),  thumbnail.getHeight(), matrix, true);
	    	
	    	// createBitmap can hand back the same object, which must not be recycled because it is
	    	// the one returned.
	    	if (thumbnail.equals(newThumbnail)) { 
	    		LogUtil.trace(TAG, "Not Recycled 2");
	    		thumbnail = newThumbnail;
	    	} else {
	    		LogUtil.trace(TAG, "Recycled 2");
	        thumbnail.recycle();
	        thumbnail = newThumbnail;
	      }
	    }
	    return thumbnail;
	}
	
	/**
	 * ルートURIがIDを含んでいればそのまま返し、含んでいなければIDを付加したURIを返す
	 * 
	 * @param id 付加するID
	 * @return IDに対応するURI
	 */	

	public Uri getUriForId(long id){
		// If the root URI already ends in a numeric segment, it is returned as is and id is
		// ignored. Otherwise parseId throws and id is appended: a root ending in "images/5" is
		// returned unchanged, while a root ending in "images" becomes ".../images/42" for id 42.
		try{
			ContentUris.parseId(rootUri);
			return rootUri;
		}catch(NumberFormatException nfe){
			return ContentUris.withAppendedId(rootUri, id);
		}
		
	}

}
