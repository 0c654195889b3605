/*
 * Holds one row of thumbnails for the portrait grid: a row bitmap that item images are drawn into,
 * plus one label bitmap per column for titles. requestForward or requestBackward enqueue loads for
 * unloaded cells, set bits in pendingMask and return how many they enqueued. onCellLoaded, run
 * from the cell runnables, draws each result, moves its bit from pendingMask to loadedMask and
 * asks the manager to redraw and preload. Bit i of both masks stands for column i. Every pending
 * bit cleared here lowers the manager's loadingCount.
 */
package jp.co.welrirel.exapps.thumbnailview.gallery.port;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import jp.co.welrirel.exapps.thumbnailview.gallery.image.ImageInfo;

/** ImageBlock  Bitmapを描画する部品 */
class ImageBlock {
    /** ラベル領域のデフォルト高さ */
    private static final int DEFAULT_CELL_HEIGHT = 40;
    /**
     * Height of each per-column label bitmap; the text baseline sits at three quarters of it, so
     * 40 gives 30.
     */
    private int cellHeight = DEFAULT_CELL_HEIGHT;

    final ImageBlockManager manager;
    /**
     * The row this block currently shows. It is -1 until setRowIndex is called, and both request
     * methods do nothing while it is -1.
     */
    int rowIndex;
    /** そろったセルを集めた行Bitmap */
    private Bitmap rowBitmap;
    /** 行Bitmapへ描画する */
    private final Canvas rowCanvas;
    /** ロード済みマスク */
    int loadedMask;
    /** ロード中マスク */
    private int pendingMask;
    /**
     * Keyed by column 0..columns-1 and stored as raw maps, so reads are cast to Bitmap;
     * cellCanvases holds each bitmap's Canvas under the same key.
     */
    private Map cellBitmaps;
    private Map cellCanvases;

    public ImageBlock(ImageBlockManager manager) {
        this.manager = manager;
        this.cellHeight = DEFAULT_CELL_HEIGHT;
        // ブロックごとに１枚のBitmapを使いまわす
        this.rowBitmap = Bitmap.createBitmap(
                manager.blockWidth, manager.blockHeight - manager.layout.rowSpacing,
                Bitmap.Config.ARGB_4444);
        // The row bitmap is blockWidth by blockHeight - rowSpacing, which equals cellHeight
        // because the manager sets blockHeight to cellHeight + rowSpacing.
        this.rowCanvas = new Canvas(this.rowBitmap);
        this.rowCanvas.drawARGB(0, 255, 255, 255);
        this.cellBitmaps = new HashMap();
        this.cellCanvases = new HashMap();
        // One label bitmap per column, cellWidth by cellHeight (40) pixels, with its canvas stored
        // under the same key.
        for (int i = 0; i < manager.columns; i++) {
            final Bitmap bitmap = Bitmap.createBitmap(
                    manager.layout.cellWidth, cellHeight, Bitmap.Config.ARGB_4444);
            final Canvas canvas = new Canvas(bitmap);
            canvas.drawARGB(0, 255, 255, 255);
            cellCanvases.put(i, canvas);
            cellBitmaps.put(i, bitmap);
        }
        this.rowIndex = -1;
    }

    /**
     * A null rowBitmap means release has already run, so late results are dropped. The cell is
     * drawn at left = marginLeft + (cellWidth + columnSpacing) * slot; for example, 10 + (100 + 8)
     * * 2 = 226 for slot 2. The passed bitmap is recycled after drawing, so the caller must not
     * use it again.
     */
    void onCellLoaded(ImageInfo item, Bitmap bitmap, int slot) {
        if (this.rowBitmap != null) {
            // ロード行が解放されたものか否か判別のためrowBitmapが存在すれば処理続行
            int left = manager.layout.marginLeft + (manager.layout.cellWidth
                    + manager.layout.columnSpacing) * slot;
            drawCell(item, bitmap, left, 0, slot);
            if (bitmap != null) {
                bitmap.recycle();
            }
            final int flag = 1 << slot;
            // Only a cell that is still pending and not yet loaded counts. A repeated or cleared
            // result is drawn again but does not lower loadingCount a second time.
            final boolean ready = (loadedMask & flag) == 0
                    && (pendingMask & flag) != 0;
            if (ready) {
                pendingMask &= ~flag;
                loadedMask |= flag;
                manager.loadingCount--;

                if (isVisible()) {
                    // 表示範囲内の行であれば反映
                    manager.onBlocksReady.run();
                }
                // Each completion frees a load slot, so preloading continues from here.
                manager.preloadAround();
            }
        }
    }

    /**
     * Draws the item image into the shared row canvas through the view, then draws the title into
     * this slot's label canvas. A null item still has its image drawn but gets no text. Titles are
     * centred at x positions taken from calculateItemPosition.
     */
    private void drawCell(ImageInfo item, Bitmap bitmap, int left, int top, int slot) {
        manager.view.drawItemBitmap(this.rowCanvas, item, bitmap, left, top, manager.layout.cellWidth, manager.layout.cellHeight);
        if (item != null) {
            String text = item.getTitle();
            int pageType = item.getPageType();
            boolean noPair = TextUtils.isEmpty(item.getPairPath());

            int y = cellHeight * 3 / 4;
            int x = 0;
            // By operator precedence this reads: page type is neither 1 nor 2, or there is no pair
            // path; only paired type 1 or 2 items split their title into two parts.
            if (pageType != 1 && pageType != 2 || noPair) {
                // センタリング
                x = manager.view.calculateItemPosition(pageType, manager.rightToLeft, noPair,
                        manager.layout.cellWidth, true, true);

                manager.textPaint.setTextAlign(Paint.Align.CENTER);
                ((Canvas)this.cellCanvases.get(slot)).drawText(text, x, y, manager.textPaint);
            } else {
                // 区切り文字で分割して描画
                String[] tokens = text.split(ImageInfo.SEPARATOR);
                if (tokens.length >= 1) {
                    x = manager.view.calculateItemPosition(pageType, manager.rightToLeft, noPair,
                            manager.layout.cellWidth, true, true);

                    manager.textPaint.setTextAlign(Paint.Align.CENTER);
                    ((Canvas)this.cellCanvases.get(slot)).drawText(
                            tokens[0], x, y, manager.textPaint);
                }
                if (tokens.length >= 2) {
                        x = manager.view.calculateItemPosition(pageType, manager.rightToLeft, noPair,
                                manager.layout.cellWidth, false, true);

                    manager.textPaint.setTextAlign(Paint.Align.CENTER);
                    ((Canvas)this.cellCanvases.get(slot)).drawText(
                            tokens[1], x, y, manager.textPaint);
                }
            }
        }
    }

    /**
     * Visible means rowIndex lies in [visibleStart, visibleEnd); the end is exclusive.
     */
    private boolean isVisible() {
        return this.rowIndex >= manager.visibleStart && this.rowIndex < manager.visibleEnd;
    }

    /**
     * Each pending cell is cancelled with the loader, and its bit and a loadingCount slot are
     * cleared only when cancel returns true. The item position is mirrored when rightToLeft, to
     * match requestBackward: with 3 items in row 2 of a 4-column grid, column 0 maps to 4 * 2 + 2
     * = 10.
     */
    private void releaseLoaded() {
        for (int i = 0; i < manager.columns; i++) {
            final int flag = 1 << i;
            if ((pendingMask & flag) != 0) {
                // ロード中のセルをキャンセル
                // Right to left, requestBackward enqueued the item mirrored within the row.
                final int count = manager.itemsInRow(rowIndex);
                final int position = manager.columns * rowIndex + (manager.rightToLeft ? count - 1 - i : i);
                if (manager.imageLoader.cancel(manager.itemSource.getImage(position))) {
                    pendingMask &= ~flag;
                    manager.loadingCount--;
                }
            }
        }
    }

    /** 描画内容を消去する */
    public void clearBitmaps() {
        // Erases the row bitmap and every label bitmap to transparent but leaves both masks
        // unchanged; after reuse, prepareBlock resets loadedMask.
        this.rowBitmap.eraseColor(0);
        Iterator it = cellBitmaps.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry)it.next();
            Bitmap bitmap = (Bitmap)entry.getValue();
            bitmap.eraseColor(0);
        }
    }

    public void setRowIndex(int rowIndex) {
        // Only stores the row; prepareBlock resets loadedMask right after binding a reused block.
        this.rowIndex = rowIndex;
    }

    /**
     * 各ブロックの描画
     * @param canvas
     * @param left
     * @param top
     */
    public void draw(Canvas canvas, int left, int top) {
        // count is the number of items in this row. Within the grid, it falls below columns only
        // for the last row.
        final int count = manager.itemsInRow(this.rowIndex);
        if (count == manager.columns) {
            // 行が埋まっている場合は行Bitmapから一括描画
            canvas.drawBitmap(rowBitmap, left, top, null);
            // Label bitmaps are drawn under the cellHeight-tall image area, one per column,
            // stepping by cellWidth + columnSpacing.
            int x = manager.layout.marginLeft + left;
            for(int index = 0; index < manager.columns; index++) {
                canvas.drawBitmap(((Bitmap)this.cellBitmaps.get(index)), x, top
                        + manager.layout.cellHeight, null);
                x += manager.layout.cellWidth + manager.layout.columnSpacing;
            }

        } else {
            // 埋まっていない場合はスペーサー画像を残すように描画

            // スペーサー領域を描画
            canvas.drawBitmap(manager.spacerBitmap, left,
                    top + manager.layout.cellHeight, null);

            // 行の背景を消す
            final int nextPageSpace = manager.blockHeight - manager.layout.rowSpacing;
            canvas.drawRect(left, top,
                    left + manager.blockWidth, top + nextPageSpace, manager.backgroundPaint);

            // 行のBitmapから書き写す領域
            Rect tmpSrc = new Rect(0, 0,
                    manager.layout.marginLeft + (manager.layout.cellWidth + manager.layout.columnSpacing) * count,
                    manager.blockHeight - manager.layout.rowSpacing);
            // 画面に描画する位置
            Rect dst = new Rect(tmpSrc);
            // In a right-to-left short row, the copy shifts right by the missing columns: with 4
            // columns, 3 items, cellWidth 100 and spacing 8, left grows by 108.
            if (manager.rightToLeft) {
                // 右詰め
                left += (manager.columns - count) * (manager.layout.cellWidth + manager.layout.columnSpacing);
            }
            // Only the first count cells of the row bitmap are copied; with marginLeft 10 and 3
            // items, the copied area is 10 + 108 * 3 = 334 pixels wide.
            dst.offset(left, top);
            canvas.drawBitmap(this.rowBitmap, tmpSrc, dst, null);

            // 各セル分の画像を貼り付け
            int x = manager.layout.marginLeft + left;
            // Labels for every column are drawn, starting from the possibly shifted left.
            for(int index = 0; index < manager.columns; index++) {
                canvas.drawBitmap(((Bitmap)this.cellBitmaps.get(index)), x, top
                        + manager.layout.cellHeight, null);
                x += manager.layout.cellWidth + manager.layout.columnSpacing;
            }
        }

        // コンテンツ未ロードのセルに空画像を描画
        final int pendingCount = (1 << count) - 1;
        int empties = ~loadedMask & pendingCount;
        if (empties != 0) {
            int right = manager.layout.marginLeft + left;
            for(int index = 0; index < count; index++) {
                if ((empties & (1 << index)) != 0) {
                    canvas.drawBitmap(manager.emptyCellBitmap, right, top + manager.view.headerHeight, null);
                }
                right += manager.layout.cellWidth + manager.layout.columnSpacing;
            }
        }
    }

    /** ロード済みセルの記録をクリア*/
    public void resetLoaded() {
        // Pending bits are kept, so loads in flight still complete and count down loadingCount.
        loadedMask = 0;
    }

    /** 指定IDセルのロード要求フラグをクリア*/
    public void clearCell(int id) {
        // Clears column id's pending bit without marking it loaded, so the next request call asks
        // for that cell again. A bit that is not pending leaves loadingCount untouched.
        final int flag = 1 << id;
        if ((pendingMask & flag) != 0) {
            pendingMask &= ~flag;
            manager.loadingCount--;
        }
    }

    /** リソースの解放を行う */
    public void release() {
        // Pending loads are cancelled first, while rowIndex still resolves positions. Afterwards
        // rowBitmap is null, so onCellLoaded ignores later results, and the maps are null, so the
        // block must not be drawn or reused.
        releaseLoaded();
            rowBitmap.recycle();
            rowBitmap = null;

            Iterator it = cellBitmaps.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry entry = (Map.Entry)it.next();
                Bitmap bitmap = (Bitmap)entry.getValue();
                bitmap.recycle();
                cellBitmaps.put(entry.getKey(), null);
            }
            cellBitmaps.clear();
            cellBitmaps = null;
            cellCanvases.clear();
            cellCanvases = null;
    }

    /**
     * 順方向ロード要求送信
     */
    public int requestForward() {
        // Enqueues a load for each cell that is neither loaded nor pending, skips null items, and
        // returns how many it enqueued. For example, count 4, loadedMask 0b0001 and pendingMask
        // 0b0100 give pending 0b1010, so columns 1 and 3 are requested at positions 4 * row + 1
        // and 4 * row + 3.
        int ret = 0;
        if (this.rowIndex != -1) {
            int count = manager.itemsInRow(this.rowIndex);
            int loading = (1 << count) - 1;
            int pending = ~(loadedMask | pendingMask) & loading;
            // 未ロードセルにロード要求を送信
            if (pending != 0) {
                final int offset = manager.columns * this.rowIndex;
                for ( int index = 0; index < count; index++) {
                    if ((pending & (1 << index)) != 0) {
                        final int position = offset + index;
                        final ImageInfo item = manager.itemSource.getImage(position);
                        if (item != null) {
                            // 順方向のロード要求
                            final ForwardCellCallback callback = new ForwardCellCallback(
                                    this, item, index, count);
                            manager.imageLoader.enqueue(item, callback, position);
                            this.pendingMask |= 1 << index;
                            ret++;
                        }
                    }
                }
            }
        }
        return ret;
    }

    /**
     * 逆方向ロード要求送信
     */
    public int requestBackward() {
        // Walks cells from the highest column down. Each cell i loads the mirrored item offset +
        // (count - 1 - i), but it is enqueued under position offset + i and drawn into column i.
        // For example, with 3 items in row 2 of a 4-column grid, cell 0 shows item 10 and is
        // enqueued as position 8.
        int ret = 0;
        if (this.rowIndex != -1) {
            int count = manager.itemsInRow(this.rowIndex);
            int loading = (1 << count) - 1;
            int pending = ~(loadedMask | pendingMask) & loading;
            // 未ロードセルにロード要求を送信
            if (pending != 0) {
                final int offset = manager.columns * rowIndex;
                for (int i = count - 1; i >= 0; i--) {
                    if ((pending & (1 << i)) != 0) {
                        final int position = offset + i;
                        final int j = i;
                        // Right to left, cell i shows the item mirrored within the row.
                        final ImageInfo item = manager.itemSource.getImage(
                                offset + ((i - (count - 1)) * -1));
                        if (item != null) {
                            // 逆方向のロード要求
                            final BackwardCellCallback callback = new BackwardCellCallback(
                                    this, item, j);
                            manager.imageLoader.enqueue(item, callback, position);
                            this.pendingMask |= 1 << j;
                            ret++;
                        }
                    }
                }
            }
        }
        return ret;
    }

    /** ロード中セルが存在するか */
    public boolean hasPending() {
        // obtainBlock only reuses blocks for which this returns false.
        return pendingMask != 0;
    }
}
