/*
 * Receives the loaded bitmap for one column of an ImageBlock row and posts a BackwardCellRunnable
 * at the front of the manager handler's queue. The cell is therefore applied on that handler's
 * thread ahead of other queued tasks.
 */
package jp.co.welrirel.exapps.thumbnailview.gallery.port;

import android.graphics.Bitmap;

import jp.co.welrirel.exapps.thumbnailview.gallery.BitmapCallback;
import jp.co.welrirel.exapps.thumbnailview.gallery.image.ImageInfo;

/** 逆方向セルロード用のコールバック */
class BackwardCellCallback implements BitmapCallback {
    final ImageBlock row;
    final ImageInfo cell;
    final int column;

    BackwardCellCallback(ImageBlock row, ImageInfo cell, int column) {
        this.row = row;
        this.cell = cell;
        this.column = column;
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap) {
        row.manager.handler.postAtFrontOfQueue(new BackwardCellRunnable(this, bitmap));
    }
}
