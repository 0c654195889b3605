/*
 * Keeps the ImageBlocks of the landscape grid in a map keyed by block position, creating up to 20
 * and then reusing idle ones far from the visible range. setRange and invalidateItem call
 * refreshBlocks. refreshBlocks clears slots whose requests the loader reports, then
 * loadVisibleBlocks enqueues visible blocks first and neighbouring blocks after them while
 * pendingCount allows. draw walks the block columns covering the scrolled viewport and paints
 * cached blocks or empty placeholders. In reversed mode blocks are counted from the end, load
 * through loadLabels and, for short lists, map positions through the view's visible column count.
 */
package jp.co.welrirel.exapps.thumbnailview.gallery.land;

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

class ImageBlockManager {
    private static final String TAG = "ImageBlockManager";
    
    /**
     * loadVisibleBlocks starts no pass while pendingCount is 9 or more; a pass stops once
     * reserveBlock brings it to 12, so a single pass can go past 9.
     */
    static final int MAX_LOADING = 9;
    static final int LOAD_THRESHOLD = 12;
    /**
     * Block count above which obtainBlock reuses blocks; it also sets the prefetch radius.
     */
    private static final int MAX_CACHED_BLOCKS = 20;

    final int blockSize;
    final int itemHeight;
    final int blockWidth;
    final Handler handler;
    final Runnable onChanged;
    final LandscapeSize layout;
    final ImageList itemSource;
    final ImageLoader itemLoader;
    final ThumbnailViewLand view;
    private final int itemCount;
    private final int blockCount;
    private final HashMap blocks;
    Paint backgroundPaint;
    Bitmap emptyBitmap;
    int pendingCount;
    int firstVisible = 0;
    int lastVisible = 0;
    boolean reversed = false;
    
    Paint textPaint;

    ImageBlockManager(Handler handler,
            Runnable onChanged,
            ImageList itemSource,
            ImageLoader itemLoader,
            ThumbnailViewLand view,
            LandscapeSize layout,
            int blockSize,
            int itemHeight) {
        this.handler = handler;
        this.onChanged = onChanged;
        this.itemSource = itemSource;
        this.itemLoader = itemLoader;
        this.view = view;
        this.layout = layout;
        this.blockSize = blockSize;
        this.itemHeight = itemHeight;
        // One item column plus its left margin; also the horizontal stride used by draw.
        this.blockWidth = this.layout.leftMargin + this.layout.width;
        this.reversed = view.isReversed();
        this.itemCount = itemSource.getCount();
        // Ceiling division: for example, 25 items with blockSize 4 give 7 blocks.
        this.blockCount = (itemCount + this.blockSize - 1) / this.blockSize;
        this.blocks = new HashMap();
        this.pendingCount = 0;
        textPaint = new TextPaint();
        initBackground();
        initTextPaint();
    }
    
    /** 
     * Sets up the caption paint.
     */
    private void initTextPaint(){
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(30);
        textPaint.setColor(Color.WHITE);
    }
    
    /** 
     * background(empty)
     * @param canvas Canvas
     * @param blockX blockX
     * @param blockY blockY 
     * @param blockIndex blockIndex
     */
    private void drawEmptyBlock(Canvas canvas, int blockX, int blockY, int blockIndex) {
        // Paints the transparent background and one empty bitmap per item row of the block.
        canvas.drawRect(blockX, blockY, blockX + blockWidth, blockY + itemHeight, this.backgroundPaint);
        int itemX = blockX + layout.leftMargin;
        int itemY = blockY + layout.topMargin;
        int count = itemsInBlock(blockIndex);
        if (false == reversed) {
            for (int i = 0; i < count; i++) {
                canvas.drawBitmap(emptyBitmap, itemX, itemY, null);
                itemY += layout.height + layout.spacing;
            }
        } else {
            for (int i = count - 1; i >= 0; i--) {
                canvas.drawBitmap(emptyBitmap, itemX, itemY, null);
                itemY += layout.height + layout.spacing;
            }
        }
    }

    /**
     * Adds the newly enqueued count to pendingCount and returns true once it reaches
     * LOAD_THRESHOLD, which ends the caller's loop.
     */
    private boolean reserveBlock(int position) { // load
        pendingCount += loadBlockItems(position);
        return pendingCount >= LOAD_THRESHOLD;
    }

    private int loadBlockItems(int position) {
        // Reversed short lists skip the bounds check on position.
        if (reversed && view.shortList) {
            // reversed short lists accept any position
        } else {
            if (position < 0 || position >= blockCount) {
                return 0;
            }
        }

        ImageBlock block = (ImageBlock)blocks.get(position);
        if (block == null) {
            block = obtainBlock();
            block.setPosition(position);
            block.resetDrawn();
            blocks.put(position, block);
        }
        // Reversed grids load captions through loadLabels, others images through loadItems.
        return reversed ? block.loadLabels() : block.loadItems();
    }

    private void refreshBlocks() {
        invalidateChangedItems();
        loadVisibleBlocks();
    }

    /**
     * In reversed mode the position is counted from the end. For example, with 10 items, blockSize
     * 4 and 3 blocks, reversed position 0 maps to index 2 and holds min(4, 10-8)=2 items, while
     * position 2 maps to index 0 and holds 4. Positions beyond the items give zero or less.
     */
    final int itemsInBlock(int position) {
        int count;
        if (reversed) {
            int index = view.shortList ? (view.visibleColumnCount - position - 1) : (blockCount
                    - position - 1);
            count = Math.min(blockSize, itemCount - index * blockSize);
        } else {
            count = Math.min(blockSize, itemCount - position * blockSize);
        }
        return count;
    }

    /**
     * Request ids are item indexes: id 9 with blockSize 4 is block 2, slot 1. Only adjacent
     * duplicate ids are skipped.
     */
    private void invalidateChangedItems() {
        int changes[] = itemLoader.drainRequestIds();
        for (int i = 0; i < changes.length; i++) {
            int id = changes[i];
            if (i <= 0 || id != changes[i - 1]) {
                int position = id / blockSize;
                int slot = id - (position * blockSize);
                ImageBlock block = (ImageBlock)blocks.get(position);
                if (block != null) {
                    block.invalidateSlot(slot);
                }
            }
        }
    }

    // load visible blocks
    // 表示領域のblockをloadして表示
    final void loadVisibleBlocks() {
        // Returns early while too many loads are pending; a finished load calls this again through
        // onItemBitmap.
        if (pendingCount >= MAX_LOADING) {
            // return immediately if too many items are loading
            return;
        }

        boolean wantedFull = false;

        // 表示領域の範囲を計算する
        if (!reversed) {
            for (int i = firstVisible; i < lastVisible; i++) {
                if (reserveBlock(i)) {
                    wantedFull = true;
                    break;
                }
            }
        } else {
            if (view.shortList) {
                // A short reversed list walks from the rightmost visible column leftwards, trying
                // blockCount positions.
                int index = view.visibleColumnCount - 1;
                int n = 0;
                while (n <= blockCount - 1) {
                    if (reserveBlock(index)) {
                        break;
                    }
                    index--;
                    n++;
                }
                // short lists skip the prefetch
                return;
            } else {
                // Load from small(end) to big(start)
                for (int i = lastVisible - 1; i >= firstVisible; i--) {
                    if (reserveBlock(i)) {
                        wantedFull = true;
                        break;
                    }
                }
            }
        }

        if (!wantedFull) {
            // Prefetch
            int step = (MAX_CACHED_BLOCKS - (lastVisible - firstVisible)) / 2;
            for (int i = 1; i <= step; i++) {
                {
                    int next = lastVisible - 1 + i;
                    int prev = firstVisible - i;
                    if (next >= blockCount && prev < 0) {
                        break;
                    }
                    if (!reversed) {
                        if (next < blockCount && reserveBlock(next)) {
                            break;
                        }
                        if (prev >= 0 && reserveBlock(prev)) {
                            break;
                        }
                    } else {
                        if (prev >= 0 && reserveBlock(prev)) {
                            break;
                        }
                        if (next < blockCount && reserveBlock(next)) {
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Reuses the cached block that is not loading and lies farthest outside [firstVisible,
     * lastVisible). For example, with visible 5..8 both block 12 and block 1 are 4 away, and the
     * first one met wins because the comparison is strict.
     */
    private ImageBlock obtainBlock() {
        if (blocks.size() < MAX_CACHED_BLOCKS) {
            return new ImageBlock(this);
        }
        // Reuse the idle block furthest outside the visible range.
        int bestPosition = -1;
        int bestDistance = -1;

        for (Iterator j = blocks.keySet().iterator(); j.hasNext();) {
            int position = ((Integer)j.next()).intValue();
            if (((ImageBlock)this.blocks.get(position)).hasLoaded()) {
                continue;
            }

            int distance;
            if (position >= lastVisible) {
                distance = position - lastVisible + 1;
            } else if (position < firstVisible) {
                distance = firstVisible - position;
            } else {
                continue;
            }

            if (distance > bestDistance) {
                bestPosition = position;
                bestDistance = distance;
            }
        }
        ImageBlock im = (ImageBlock)blocks.remove(bestPosition);
        im.eraseAll();
        return im;
    }

    private void initBackground() {
        backgroundPaint = new Paint();
        backgroundPaint.setStyle(Paint.Style.FILL);
        backgroundPaint.setColor(Color.TRANSPARENT);
        backgroundPaint.setAlpha(0);
        emptyBitmap = Bitmap.createBitmap(layout.width, layout.height, Bitmap.Config.ARGB_4444);
        new Canvas(emptyBitmap).drawARGB(0, 255, 255, 255);
    }

    public void releaseBlocks() {
        for (Iterator i = blocks.values().iterator(); i.hasNext();) {
            ((ImageBlock)i.next()).release();
        }
        blocks.clear();
        emptyBitmap.recycle();
    }

    /**
     * Clears the item's drawn bit so it is loaded again, then refreshes; nothing happens when its
     * block is not cached.
     */
    public void invalidateItem(int position) {
        int value = position / blockSize;
        int subPosition = position - (value * blockSize);
        ImageBlock block = (ImageBlock)blocks.get(value);
        if (block != null) {
            if ((block.drawnMask & 1 << subPosition) != 0) {
                block.drawnMask &= ~(1 << subPosition);
            }
            refreshBlocks();
        }
    }

    /**
     * Repeating the same range is a no-op; last is exclusive.
     */
    public void setRange(int first, int last) {
        // check
        if (first == this.firstVisible && last == this.lastVisible) {
            return;
        }
        this.firstVisible = first;
        this.lastVisible = last;
        refreshBlocks();
    }

    /**
     * Non-reversed grids start at the block containing scrollX and walk right until a block starts
     * at or past scrollX + width. A negative scrollX rounds down, so blockWidth 300 and scrollX
     * -10 give (-10-299)/300 = -1. Reversed grids start at the block under the right edge and walk
     * left until a block ends at or before scrollX.
     */
    public void draw(Canvas canvas, int width, int scrollY, int scrollX) {
        int blockX = blockWidth;
        if (!reversed) {
            int blockPos;
            if (scrollX < 0) {
                blockPos = (scrollX - blockX + 1) / blockX;
            } else {
                blockPos = scrollX / blockX;
            }
            while (true) {
                int blockPosX = blockPos * blockX;
                if (blockPosX >= scrollX + width) {
                    break;
                }

                ImageBlock block = (ImageBlock)blocks.get(blockPos);
                if (block != null) {
                    block.draw(canvas, blockPosX, 0);
                } else {
                    drawEmptyBlock(canvas, blockPosX, 0, blockPos);
                }

                blockPos++;
            }
        } else {

            int blockPos;
            if (scrollX < 0) {
                blockPos = (scrollX - blockX + 1) / blockX;
            } else {
                blockPos = (scrollX + width) / blockX;
            }

            while (true) {
                int blockPosX = blockPos * blockX;
                if (blockPosX <= scrollX - blockX) {
                    break;
                }

                ImageBlock block = (ImageBlock)blocks.get(blockPos);
                if (block != null) {
                    block.draw(canvas, blockPosX, 0);
                } else if (view.shortList) {
                    // In short reversed lists, uncached blocks at or left of this boundary are
                    // left unpainted.
                    int boundary = view.visibleColumnCount - 1 - view.columnCount;
                    if (blockPos > boundary) {
                        drawEmptyBlock(canvas, blockPosX, 0, blockPos);
                    }
                } else {
                    drawEmptyBlock(canvas, blockPosX, 0, blockPos);
                }
                blockPos--;
            }

        }
    }

}
