/*
 * Keeps up to 20 ImageBlock rows for the portrait grid, keyed by row index, and decides which rows
 * load and which are reused. setVisibleRange and clearItemFlag call refresh. refresh first clears
 * pending flags for ids drained from the loader, then preloads visible rows, then rows alternately
 * below and above, ending a pass once loadingCount reaches the threshold. Completed cells call
 * preloadAround again through onCellLoaded. drawBlocks paints every row in the scrolled area and
 * falls back to empty-cell images for rows without a block.
 */
package jp.co.welrirel.exapps.thumbnailview.gallery.port;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.text.TextPaint;

import java.util.HashMap;
import java.util.Iterator;

import jp.co.welrirel.exapps.thumbnailview.gallery.ImageLoader;
import jp.co.welrirel.exapps.thumbnailview.gallery.image.ImageList;
import jp.co.welrirel.util.log.LogUtil;

/** ImageBlockの管理クラス */
class ImageBlockManager {

    private static final String TAG = "ImageBlockManager";

    final Handler handler;
    final Runnable onBlocksReady;
    final ImageList itemSource;
    final ImageLoader imageLoader;
    final ThumbnailViewPort view;

    final PortraitSize layout;
    final int columns;
    final int blockWidth;
    final int blockHeight;

    private final int itemCount;

    /** 表示中の開始行 */
    int visibleStart = 0;
    /** 表示中の終了行 */
    int visibleEnd = 0;
    /** 右→左フラグ */
    boolean rightToLeft = false;

    /** 保持するブロックの数 */
    private static final int MAX_BLOCKS = 20;
    private final int blockCount;
    /**
     * Maps row index to ImageBlock; it holds at most MAX_BLOCKS entries because obtainBlock evicts
     * a block once that many exist.
     */
    private final HashMap blocks;

    /** ロード中セルの最大数 */
    static final int MAX_PENDING = 3;
    /**
     * Cells requested but not yet loaded or cleared: raised by loadAndCheckLimit and lowered
     * inside ImageBlock.
     */
    int loadingCount;
    /** ロード指示閾値 */
    static final int LOAD_THRESHOLD = MAX_PENDING + 3;

    /** テキスト描画用 */
    Paint textPaint;
    /** 背景描画用 */
    Paint backgroundPaint;

    /** 空セル画像 */
    Bitmap emptyCellBitmap;
    /** スペーサー画像 */
    Bitmap spacerBitmap;

    ImageBlockManager(Handler handler, Runnable onReady, ImageList itemSource,
            ImageLoader imageLoader, ThumbnailViewPort view, PortraitSize layout,
            int columns, int blockWidth) {
        this.handler = handler;
        this.onBlocksReady = onReady;
        this.itemSource = itemSource;
        this.imageLoader = imageLoader;
        this.view = view;
        this.layout = layout;
        this.columns = columns;
        this.blockWidth  = blockWidth;
        // blockHeight includes the gap below each row, while the row bitmap itself is only
        // cellHeight tall.
        this.blockHeight = this.layout.cellHeight + this.layout.rowSpacing;
        int count = itemSource.getCount();
        // Selects requestBackward instead of requestForward in prepareBlock and mirrors drawing
        // for short rows.
        this.rightToLeft = this.view.isReversed();
        this.itemCount = count;
        // Row count rounds up: 10 items in 4 columns give (10 + 3) / 4 = 3 rows.
        this.blockCount = (this.itemCount + this.columns - 1) / this.columns;
        this.blocks = new HashMap();
        this.loadingCount = 0;
        this.textPaint = new TextPaint();
        this.initBitmaps();
        this.initPaint();
    }

    private void initPaint() {
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(20f);
        textPaint.setColor(Color.WHITE);
    }

    /**
     * Full rows give columns and the last row gives the remainder; for example, 10 items in 4
     * columns give min(4, 2) = 2 for row 2. Rows past the end give zero or less.
     */
    final int itemsInRow(int row) {
        return Math.min(columns, itemCount - columns * row);
    }

    /**
     * Placeholder for a row with no block. A short right-to-left row starts at the last column and
     * walks left: with 4 columns, cellWidth 100 and spacing 8, it starts at marginLeft + 324 and
     * puts 2 items in columns 3 and 2.
     */
    private void drawBlockRow(Canvas canvas, int x, int y, int row) {
        // ブロックの背景を描画
        canvas.drawRect(x, y, x + blockWidth, y + blockHeight, backgroundPaint);

        // 各セルの空画像を描画
        final int count = itemsInRow(row);
        int left = layout.marginLeft + x;
        if (count != columns && rightToLeft) {
            left += layout.cellWidth * (columns - 1) + layout.columnSpacing * (columns - 1);
            for(int i = 0; i < count; i++) {
                canvas.drawBitmap(emptyCellBitmap, left, y + view.headerHeight, null);
                left -= layout.cellWidth + layout.columnSpacing;
            }
        } else {
            for(int i = 0; i < count; i++) {
                canvas.drawBitmap(emptyCellBitmap, left, y + view.headerHeight, null);
                left += layout.cellWidth + layout.columnSpacing;
            }
        }
    }

    /**
     * Adds the row's newly enqueued count and reports whether LOAD_THRESHOLD (6) has been reached.
     */
    private boolean loadAndCheckLimit(int row) {
        loadingCount += prepareBlock(row);
        return (loadingCount >= LOAD_THRESHOLD);
    }

    /**
     * Rows outside 0..blockCount-1 enqueue nothing. A missing block is obtained, bound to the row
     * and has its loaded flags reset before requests go out. An existing block only requests cells
     * that are neither loaded nor pending.
     */
    private int prepareBlock(int index) {
        int loading = 0;
        if (index >= 0 && index < blockCount) {
            // ブロックの準備
            ImageBlock block = (ImageBlock)blocks.get(index);
            if (block == null) {
                // まだブロックがない場合確保
                block = obtainBlock();
                block.setRowIndex(index);
                block.resetLoaded();
                blocks.put(index, block);
            }
            if (rightToLeft) {
                loading = block.requestBackward();
            } else {
                loading = block.requestForward();
            }
        }
        return loading;
    }

    private void refresh() {
        collectMissing();
        preloadAround();
    }

    private void collectMissing() {
        // Each drained id is split into row and column; for example, id 9 with 4 columns gives row
        // 2, column 1. That cell's pending flag is then cleared so it can be requested again. Only
        // adjacent repeats are skipped.
        int[] needed = imageLoader.drainRequestIds();
        for (int i = 0; i < needed.length; i++) {
            int item = needed[i];
            if (i > 0 && item == needed[i - 1]) {
                // 重複回避
                continue;
            }
            int row = item / columns;
            int col = item - (row * columns);
            ImageBlock block = (ImageBlock)blocks.get(row);
            if (block != null) {
                // セルのロード中フラグを解除
                block.clearCell(col);
            }
        }
    }

    final void preloadAround() {
        // Nothing starts while 3 or more cells are loading. Otherwise visible rows are filled
        // first, and any row that brings loadingCount to 6 or more ends the pass.
        if (loadingCount < MAX_PENDING) {
            // 画面内の行から
            for (int i = visibleStart; i < visibleEnd; i++) {
                if (loadAndCheckLimit(i)) {
                    return;
                }
            }
        } else {
            return;
        }

        // Remaining block capacity is split evenly: with 5 rows visible, (20 - 5) / 2 = 7 rows
        // each below and above. Each step tries the next row below and then the next row above,
        // and the loop ends once both run off the grid.
        final int preloadRows = (MAX_BLOCKS - (visibleEnd - visibleStart)) / 2;
        for (int i = 1; i <= preloadRows; i++) {
            int next = visibleEnd - 1 + i;
            int prev = visibleStart - i;
            if (next >= blockCount && prev < 0
                    || next < blockCount && loadAndCheckLimit(next)
                    || prev >= 0 && loadAndCheckLimit(prev)) {
                    return;
            }
        }
    }

    /**
     * Creates blocks until MAX_BLOCKS exist, then evicts the non-pending row farthest outside the
     * visible range. A row below has distance row - visibleEnd + 1 and a row above has
     * visibleStart - row. Visible rows are skipped, and ties keep the first row found in map
     * order.
     */
    private ImageBlock obtainBlock() {
        ImageBlock block = null;
        if (blocks.size() < MAX_BLOCKS) {
            block = new ImageBlock(this);
        } else {
            // 現在の表示範囲から最も遠いロード中でないブロックを再利用
            int farthest = -1;
            int gapMax = -1;
            Iterator it = blocks.keySet().iterator();
            int row;
            while (it.hasNext()) {
                row = ((Integer)it.next()).intValue();
                if (!((ImageBlock)blocks.get(row)).hasPending()) {
                    int gap;
                    if (row >= visibleEnd) {
                        gap = row - visibleEnd + 1;
                    } else if (row >= visibleStart) {
                        continue;
                    } else {
                        gap = visibleStart - row;
                    }
                    if (gap > gapMax) {
                        gapMax = gap;
                        farthest = row;
                    }
                }
            }
            block = (ImageBlock)blocks.remove(farthest);
            // Reuse clears the pictures; prepareBlock then rebinds the row and resets loadedMask.
            block.clearBitmaps();
        }
        return block;
    }

    /**
     * Builds the shared pictures: a background paint with alpha 0, an empty-cell image of
     * cellWidth by cellHeight - headerHeight, and a spacer of blockWidth by rowSpacing for the gap
     * below a row. Non-positive sizes are logged first, since createBitmap rejects them.
     */
    private void initBitmaps() {
        // 空セル画像を生成
        backgroundPaint = new Paint();
        backgroundPaint.setStyle(Paint.Style.FILL);
        backgroundPaint.setColor(0);
        backgroundPaint.setAlpha(0);
        emptyCellBitmap = Bitmap.createBitmap(layout.cellWidth, layout.cellHeight - view.headerHeight,
                Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(emptyCellBitmap);
        canvas.drawARGB(0, 255, 255, 255);

        if(blockWidth <= 0 || layout.rowSpacing <= 0) {
            LogUtil.debug(TAG, "mBlockWidth : " + blockWidth + "  mCellRowSpacing:" + layout.rowSpacing);
        }
        // スペーサー画像を生成
        spacerBitmap = Bitmap.createBitmap(blockWidth, layout.rowSpacing,
                Bitmap.Config.ARGB_4444);
        canvas = new Canvas(spacerBitmap);
        canvas.drawARGB(0, 255, 255, 255);
    }

    /**
     * リソースの解放を行う
     */
    public void recycle() {
            // Releases every block, which cancels its pending loads, then recycles the shared
            // images; the manager must not draw afterwards.
            ImageBlock block;
            Iterator it = blocks.values().iterator();
            while (it.hasNext()) {
                block = (ImageBlock)it.next();
                block.release();
            }
            blocks.clear();
            emptyCellBitmap.recycle();
            emptyCellBitmap = null;
            spacerBitmap.recycle();
            spacerBitmap = null;
    }

    /**
     * Marks one item as not loaded so refresh can request it again; for example, item 6 with 4
     * columns clears bit 2 of row 1. Nothing happens if the row has no block.
     */
    public void clearItemFlag(int itemIndex) {
        int row = itemIndex / columns;
        int col = itemIndex - (row * columns);
        ImageBlock block = (ImageBlock)blocks.get(row);
        if (block != null) {
            int flag = 1 << col;
            if ((block.loadedMask & flag) != 0) {
                block.loadedMask &= ~flag;
            }
            refresh();
        }
    }

    public void setVisibleRange(int start, int end) {
        // Refresh runs only when the range changes; end is exclusive.
        if (start != visibleStart || end != visibleEnd) {
            visibleStart = start;
            visibleEnd = end;
            refresh();
        }
    }

    public void drawBlocks(Canvas canvas, int left, int maxY, int scrollY) {
        // ブロックを描画
        // ブロック1つは1行のセルを含む
        int block = scrollY < 0 ?
                (scrollY - blockHeight + 1) / blockHeight : (0 + scrollY) / blockHeight;
        int y = 0 + block * blockHeight;

        // Rows are drawn until y passes scrollY + maxY; rows with no block get drawBlockRow.
        while (y < scrollY + maxY) {
            // 領域内のブロックを描画
            final ImageBlock widget = (ImageBlock)blocks.get(block);
            if (widget != null) {
                widget.draw(canvas, 0, y);
            } else {
                drawBlockRow(canvas, 0, y, block);
            }
            y += blockHeight;
            block++;
        }
    }
}
