/*
 * Runs on the handler thread with a bitmap delivered to a BitmapCallback and passes it to the
 * block's onItemBitmap for its slot. When that block is the rightmost visible one and the slot is
 * its last, it then asks the view to refresh through requestRefreshIfHidden.
 */
package jp.co.welrirel.exapps.thumbnailview.gallery.land;

import android.graphics.Bitmap;

class LoadedRunnable implements Runnable {

    final BitmapCallback callback;
    final Bitmap bitmap;

    LoadedRunnable(BitmapCallback callback, Bitmap bitmap) {
        this.callback = callback;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {
        this.callback.owner.onItemBitmap(
                this.callback.item, this.bitmap, this.callback.slot);
        // lastVisible is exclusive, so for a visible range 3..7 this fires only for block 6, slot
        // slotCount - 1.
        if (this.callback.owner.position
                == this.callback.owner.owner.lastVisible - 1
                && this.callback.slot == this.callback.slotCount - 1) {
            this.callback.owner.owner.view.requestRefreshIfHidden();
        }
    }
}
