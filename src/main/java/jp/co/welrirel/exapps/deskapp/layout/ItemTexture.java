/*
 * Texture whose bitmap is decoded from the image file named by a DataItem's contentId.
 * renderBitmap accepts only names ending in jpg, jpeg or png, in any letter case. It refreshes the
 * item's timestamp from the file, which getTimestamp then reports, checks the image size from a
 * bounds-only decode, and decodes at full resolution with up to three attempts. Every failure is
 * logged and yields null. release notifies the attached BasicItem, if there is one, after the base
 * release.
 */
package jp.co.welrirel.exapps.deskapp.layout;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import jp.co.welrirel.texture.Texture;
import jp.co.welrirel.engine.util.FileUtils;
import jp.co.welrirel.exapps.deskapp.app.data.DataItem;
import jp.co.welrirel.exapps.deskapp.drawing.BasicItem;
import jp.co.welrirel.util.log.LogUtil;

public final class ItemTexture extends Texture {
    private static final String TAG = "ItemTexture";
    private static final int MAX_RETRY_COUNT = 3;
    private static final int MAX_WIDTH = 256;
    private static final int MAX_HEIGHT = 256;

    private Context context;
    private final DataItem item;

    private boolean loaded;
    private final Point2 point;
    private BasicItem parent;

    public ItemTexture(final Context context, final Point2 point,
            final DataItem item) {
        this.point = point;
        this.context = context;
        this.item = item;
    }

    @Override
    public String getCacheKey() {
        // Adding an int to a String concatenates them: hashCode 12345 with contentId a.png gives
        // "12345a.png", so two textures of one file get distinct keys unless their hash codes
        // match.
        return hashCode() + item.contentId;
    }

    public void setParent(final BasicItem parent) {
        this.parent = parent;
    }

    @Override
    public boolean isLoaded() {
        return this.loaded;
    }

    @Override
    public long getTimestamp() {
        return (this.item != null ? this.item.timestamp : -1);
    }

    @Override
    public Bitmap renderBitmap() {
        Bitmap bitmap = null;

        final DataItem item = this.item;
        if (TextUtils.isEmpty(item.contentId)) {
            LogUtil.error(TAG, "the item file path is empty.");
        } else if (item.contentId == null
                || item.contentId.matches(".*\\.[jJ][pP][eE][gG]")
                || item.contentId.matches(".*\\.[jJ][pP][gG]")
                || item.contentId.matches(".*\\.[pP][nN][gG]")) {

            item.timestamp = FileUtils.getTimestamp(item.contentId);

            BitmapFactory.Options options = new BitmapFactory.Options();
            // The bounds-only decode fills outWidth and outHeight without allocating any pixels.
            options.inJustDecodeBounds = true;
            options.inDensity = ScreenLayout.displayWidth;
            options.inSampleSize = 1;

            // 画像の情報を取得
            BitmapFactory.decodeFile(item.contentId, options);

            // A file that BitmapFactory cannot read leaves outWidth and outHeight at -1, which
            // passes this check, so the failure shows up in the decode loop instead.
            if (options.outWidth <= MAX_WIDTH
                    && options.outHeight <= MAX_HEIGHT) {
                options.inSampleSize = 1;
                options.inDither = false;
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                options.inJustDecodeBounds = false;
                options.inTempStorage = new byte[16 * 1024];

                int retryCount = 0;

                // Makes up to MAX_RETRY_COUNT decode attempts; the loop stops at the first
                // non-null bitmap.
                do {
                    bitmap = BitmapFactory.decodeFile(item.contentId, options);
                    retryCount++;

                } while (bitmap == null && retryCount < MAX_RETRY_COUNT);

                if (bitmap == null) {
                    LogUtil.error(TAG, "the item path (", item.contentId,
                            ") is decode error.");
                }
            } else {
                LogUtil.error(TAG, "the item (", item.contentId, ")'s width("
                        + options.outWidth + ") or height( " + options.outHeight
                        + " ) is out of range.");
            }

        } else {
            LogUtil.error(TAG, "the item (", item.contentId, ") is not jpg or jpeg.");
        }
        return bitmap;
    }

    public BasicItem getParent() {
        return this.parent;
    }

    public DataItem getItem() {
        return this.item;
    }

    @Override
    public void release() {
        // The base release runs before the parent is told.
        super.release();

        final BasicItem basicItem = getParent();
        if (basicItem != null) {
            basicItem.onRelease();
        }

    }
}
