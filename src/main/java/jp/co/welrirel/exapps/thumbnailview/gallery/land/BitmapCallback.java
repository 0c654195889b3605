/*
 * Receives a loaded thumbnail for one slot of a landscape ImageBlock and posts a LoadedRunnable at
 * the front of the manager's handler queue. Drawing into the block therefore happens on that
 * handler's thread, ahead of other queued messages. slot and slotCount let the runnable pick the
 * drawing row and tell whether this was the block's last slot.
 */
package jp.co.welrirel.exapps.thumbnailview.gallery.land;

import android.graphics.Bitmap;

import jp.co.welrirel.exapps.thumbnailview.gallery.image.ImageInfo;

class BitmapCallback implements jp.co.welrirel.exapps.thumbnailview.gallery.BitmapCallback {

    final ImageBlock owner;
    final ImageInfo item;
    final int slot;
    final int slotCount;

    BitmapCallback(ImageBlock owner, ImageInfo item, int slot, int slotCount) {
        this.owner = owner;
        this.item = item;
        this.slot = slot;
        this.slotCount = slotCount;
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap) {
        owner.owner.handler.postAtFrontOfQueue(new LoadedRunnable(this, bitmap));
    }
}
