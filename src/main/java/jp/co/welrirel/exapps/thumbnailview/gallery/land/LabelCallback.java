/*
 * Reversed-grid counterpart of BitmapCallback: it carries the block, image and slot, plus the
 * visible-range start and the column-count difference captured when the request was queued. When
 * the bitmap arrives it posts a LandBitmapRunnable at the front of the handler queue, so the
 * result is handled on that handler's thread.
 */
package jp.co.welrirel.exapps.thumbnailview.gallery.land;

import android.graphics.Bitmap;

import jp.co.welrirel.exapps.thumbnailview.gallery.image.ImageInfo;

class LabelCallback implements jp.co.welrirel.exapps.thumbnailview.gallery.BitmapCallback {

    final ImageBlock owner;
    final ImageInfo item;
    final int slot;
    /**
     * Snapshot taken at enqueue time, which may differ from the manager's firstVisible when the
     * result arrives.
     */
    final int firstVisible;
    final int slotCount;
    /**
     * view.visibleColumnCount minus view.columnCount at enqueue time.
     */
    final int columnOffset;

    LabelCallback(ImageBlock owner, ImageInfo item, int slot, int firstVisible, int slotCount, int columnOffset) {
        this.owner = owner;
        this.item = item;
        this.slot = slot;
        this.firstVisible = firstVisible;
        this.slotCount = slotCount;
        this.columnOffset = columnOffset;
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap) {
        owner.owner.handler.postAtFrontOfQueue(new LandBitmapRunnable(this, bitmap));
    }
}
