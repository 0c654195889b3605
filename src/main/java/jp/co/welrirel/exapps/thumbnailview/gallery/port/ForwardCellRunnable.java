/*
 * Applies one forward-loaded cell to its row. It then calls the view's refocus when the row is the
 * last visible one (visibleEnd - 1) and the column is columnCount - 1, the highest index
 * requestForward can enqueue.
 */
package jp.co.welrirel.exapps.thumbnailview.gallery.port;

import android.graphics.Bitmap;

/** ロードしたセルをUIスレッドで反映するRunnable */
class ForwardCellRunnable implements Runnable {
    final ForwardCellCallback callback;
    final Bitmap bitmap;

    ForwardCellRunnable(ForwardCellCallback callback, Bitmap bitmap) {
        this.callback = callback;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {
        callback.row.onCellLoaded(callback.cell, bitmap, callback.column);
        // 表示範囲の最終行で最後のセルをロードし終わった場合
        if (callback.row.rowIndex == callback.row.manager.visibleEnd - 1 &&
                callback.column == callback.columnCount - 1) {
            callback.row.manager.view.refocus();
        }
    }
}
