/*
 * Carries the row's cell count in columnCount so that ForwardCellRunnable can tell when the row's
 * highest column has arrived. The loaded bitmap is handed over by posting a ForwardCellRunnable at
 * the front of the manager handler's queue, so it runs ahead of other queued tasks.
 */
package jp.co.welrirel.exapps.thumbnailview.gallery.port;

import android.graphics.Bitmap;

import jp.co.welrirel.exapps.thumbnailview.gallery.BitmapCallback;
import jp.co.welrirel.exapps.thumbnailview.gallery.image.ImageInfo;

/** 順方向セルロード用のコールバック */
class ForwardCellCallback implements BitmapCallback {
    final ImageBlock row;
    final ImageInfo cell;
    final int column;
    final int columnCount;

    ForwardCellCallback(ImageBlock row, ImageInfo cell, int column, int count) {
        this.row = row;
        this.cell = cell;
        this.column = column;
        this.columnCount = count;
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap) {
        row.manager.handler.postAtFrontOfQueue(new ForwardCellRunnable(this, bitmap));
    }
}
