/*
 * Texture whose bitmap is decoded from the image file path held in a DataItem's label.
 * renderBitmap accepts only labels ending in jpeg, jpg or png in any letter case, first reads the
 * image bounds, refuses images wider or taller than 256 pixels, then decodes in ARGB_8888 with up
 * to three attempts, returning null on every failure path. The owning BasicItem, set through
 * setOwner, is told through onRelease when the texture is released.
 */
package jp.co.welrirel.exapps.deskapp.layout;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import jp.co.welrirel.exapps.deskapp.app.data.DataItem;
import jp.co.welrirel.exapps.deskapp.drawing.BasicItem;
import jp.co.welrirel.texture.Texture;
import jp.co.welrirel.util.log.LogUtil;

/**
 * Texture for an item's badge image.
 */
public final class BadgeTexture extends Texture {
    /* logger tag */
    private static final String TAG = "BadgeTexture";

    /**
     * Upper limit in pixels for either side; larger images are refused rather than scaled, so
     * 300x100 fails and 256x256 passes.
     */
    private static final int MAX_SIZE = 256;
    private static final int MAX_DECODE_RETRIES = 3;
    /**
     * item for this texture
     */
    private final DataItem item;

    /**
     * item that owns this texture
     */
    private BasicItem owner;

    private boolean loaded;

    /**
     * constructor
     */
    public BadgeTexture(final DataItem item) {
        this.item = item;
    }

    @Override
    public String getCacheKey() {
        // Includes this instance's hashCode, so the key is tied to this texture object as well as
        // to the item's content id.
        return hashCode() + item.contentId;
    }

    /**
     * texture's owner
     * <p> call the setOwner method when the item contain this texture.
     */
    public void setOwner(final BasicItem owner) {
        this.owner = owner;
    }

    @Override
    public boolean isLoaded() {
        return loaded;
    }

    @Override
    public long getLastModified() {
        // Reports -1 when constructed without an item.
        return null != item ? item.timestamp : -1;
    }

    @Override
    public Bitmap renderBitmap() {
        Bitmap bitmap = null;
        DataItem item = this.item;
        // The label is used as the file path; an empty or null one logs an error and yields null.
        if (TextUtils.isEmpty(item.label)) {
            LogUtil.error(TAG, "the item file path is empty.");
        } else if ((null == item.label)
                || item.label.matches(".*\\.[jJ][pP][eE][gG]")
                || item.label.matches(".*\\.[jJ][pP][gG]")
                || item.label.matches(".*\\.[pP][nN][gG]")) {
            // case image file
            BitmapFactory.Options opt = new BitmapFactory.Options();
            // Bounds-only pass: the decoder fills outWidth and outHeight without allocating
            // pixels.
            opt.inJustDecodeBounds = true;
            opt.inDensity = ScreenLayout.displayWidth;
            opt.inSampleSize = 1;
            BitmapFactory.decodeFile(item.label, opt);
            // be checked width and height
            if (opt.outWidth > MAX_SIZE || opt.outHeight > MAX_SIZE) {
                LogUtil.error(TAG, "the item (", item.label, ")'s width(" + opt.outWidth + ") or height( " + opt.outHeight + " ) is out of range.");
            } else {
                opt.inSampleSize = 1;
                opt.inDither = false;
                opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
                opt.inJustDecodeBounds = false;
                // 16 KB scratch buffer that the decoder reuses across attempts.
                opt.inTempStorage = new byte[16 * 1024];
                int decodeCounts = 0;
                // Retries while the decoder returns null, with at most three attempts in total.
                do {
                    bitmap = BitmapFactory.decodeFile(item.label, opt);
                    decodeCounts++;
                } while (null == bitmap && decodeCounts < MAX_DECODE_RETRIES);
                if (null == bitmap) {
                    LogUtil.error(TAG, "the item path (", item.label, ") is decode error.");
                }
            }
        } else {
            LogUtil.error(TAG, "the item (", item.label, ") is not jpg or jpeg.");
        }
        return bitmap;
    }

    public BasicItem getOwner() {
        return owner;
    }

    public DataItem getItem() {
        return item;
    }

    @Override
    public void release() {
        // After the base release, the owner, if any, is notified; with no owner set, nothing
        // further happens.
        super.release();
        // notify the owner item
        final BasicItem owner = getOwner();
        if (null != owner) {
            owner.onRelease();
        }
    }
}
