package jp.co.welrirel.exapps.thumbnailview.gallery.land;

import android.graphics.Bitmap;

/** サムネイル画像ロード用Runnable */
class LandBitmapRunnable implements Runnable {
    final LabelCallback holder;
    final Bitmap bitmap;

    LandBitmapRunnable(LabelCallback holder, Bitmap bitmap) {
        this.holder = holder;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {
        // Hands the bitmap to its cell before the last-cell check, so any refresh requested below
        // already includes this cell.
        holder.owner.onItemBitmap(holder.item, bitmap, holder.slot);

        // ブロック内の最後のセルをロードし終わった場合
        if (holder.owner.owner.view.shortList == true) {
            // Short lists compare the block position with columnOffset; other lists with the first
            // visible block, the last that a reversed list loads.
            if (holder.owner.position == holder.columnOffset &&
                    holder.slot == holder.slotCount -1) {
                // サムネイルが表示されなければリフレッシュ要求
                holder.owner.owner.view.requestRefreshIfHidden();
            }
        } else {

            if (holder.owner.position == holder.firstVisible &&
                    holder.slot == holder.slotCount -1) {
                // サムネイルが表示されなければリフレッシュ要求
                holder.owner.owner.view.requestRefreshIfHidden();
            }
        }
    }

}
