/*
 * Draws one column of the landscape thumbnail grid into off-screen bitmaps. One block-sized bitmap
 * holds the stacked images, and each slot has its own label bitmap for its caption. loadItems or
 * loadLabels enqueue loader requests for slots that are neither drawn nor loading; the callbacks
 * then reach onItemBitmap on the handler thread. onItemBitmap paints the image and caption and
 * moves the slot's bit from loadingMask to drawnMask. draw copies the bitmaps onto the view canvas
 * and paints empty placeholders over undrawn slots. Bit i of each mask stands for slot i, and the
 * manager's pendingCount is adjusted each time a loading bit is set or cleared.
 */
package jp.co.welrirel.exapps.thumbnailview.gallery.land;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import jp.co.welrirel.exapps.thumbnailview.gallery.image.ImageInfo;

class ImageBlock {

    final ImageBlockManager owner;

    /**
     * Block-sized image bitmap. release sets it to null, after which onItemBitmap ignores late
     * results.
     */
    private Bitmap bitmap;

    private final Canvas canvas;

    /**
     * Slot index to caption bitmap and to the canvas over it, each layout.width wide and
     * labelHeight tall.
     */
    private Map bitmaps;
    private Map canvases;
    private int labelHeight;
    /**
     * Block column in the grid, -1 until assigned; loadItems and loadLabels enqueue nothing while
     * it is -1.
     */
    int position;
    int drawnMask;
    private int loadingMask;
    /**
     * Image requested for each slot, kept so cancelStaleLoads can cancel exactly that request.
     */
    private final ImageInfo[] loadingImages;
    
    private static final int DEFAULT_LABEL_HEIGHT = 77;

    public ImageBlock(ImageBlockManager owner) {
        this.owner = owner;
        this.labelHeight = DEFAULT_LABEL_HEIGHT;
        this.bitmap = Bitmap.createBitmap(owner.blockWidth, owner.itemHeight,
                Bitmap.Config.ARGB_4444);
        canvas = new Canvas(this.bitmap);
        canvas.drawARGB(0, 255, 255, 255);
        bitmaps = new HashMap();
        canvases = new HashMap();
        loadingImages = new ImageInfo[owner.blockSize];
        for (int i = 0; i < owner.blockSize; i++) {
            Bitmap b = Bitmap.createBitmap(owner.layout.width, this.labelHeight,
                    Bitmap.Config.ARGB_4444);
            Canvas c = new Canvas(b);
            c.drawARGB(0, 255, 255, 255);
            canvases.put(i, c);
            bitmaps.put(i, b);
        }
        this.position = -1;
    }
    
    /**
     * Clears the slot area with the empty bitmap, lets the view draw the thumbnail, then writes
     * the caption onto the slot's label canvas at half the label height. Two-sided captions are
     * split on ImageInfo.SEPARATOR, and each half is centred at a position from
     * view.calculateItemPosition.
     */
    private void drawItem(ImageInfo image, Bitmap bitmap, int itemX, int itemY, int generation) {
        // clear item area
        canvas.drawBitmap(owner.emptyBitmap, itemX, itemY, null);
        owner.view.drawThumbnailBitmap(canvas, image, bitmap, 
                itemX, itemY, owner.layout.width, owner.layout.height);
            
        // A null image still gets its area cleared and passed to the view, but no caption is
        // drawn.
        if(image == null ) return;
        String title = image.getTitle();
        int type     = image.getPageType();
        boolean noPair = TextUtils.isEmpty(image.getPairPath());
        
        int textY = this.labelHeight / 2;

        // A single centred caption is used for page types other than 1 and 2, or when the image
        // has no pair path.
        if((type != 1 && type != 2) || noPair){
            int leftX = owner.view.calculateItemPosition(
                    type , owner.reversed, noPair, owner.layout.width,
                    true, false);
            // The label bitmap is later drawn at leftMargin + blockX, so x is made relative to it
            // by subtracting leftMargin from itemX.
            int textX = itemX - owner.layout.leftMargin+leftX;
            owner.textPaint.setTextAlign(Paint.Align.CENTER);
            ((Canvas)canvases.get(generation)).drawText(title,
                    textX, textY,owner.textPaint);
        } else {
            // divide title
            String[] subTitle = title.split(ImageInfo.SEPARATOR);
            if (subTitle.length >= 1) {
                int leftX = owner.view.calculateItemPosition(
                       type , owner.reversed, noPair, owner.layout.width,
                       true, false);
                int textX = itemX - owner.layout.leftMargin+leftX;
                owner.textPaint.setTextAlign(Paint.Align.CENTER);
                ((Canvas)canvases.get(generation)).drawText(subTitle[0],
                        textX, textY,owner.textPaint);
            }
            if (subTitle.length >= 2) {
                int rightX = owner.view.calculateItemPosition(
                        type , owner.reversed, noPair, owner.layout.width,
                        false, false);
                int textX = itemX - owner.layout.leftMargin+rightX;
                owner.textPaint.setTextAlign(Paint.Align.CENTER);
                ((Canvas)canvases.get(generation)).drawText(subTitle[1],
                        textX, textY,owner.textPaint);
            }
        }
    }

    /**
     * Handler-thread entry for a finished load of slot generation; does nothing once the block has
     * been released.
     */
    void onItemBitmap(ImageInfo image, Bitmap bitmap, int generation) {
        if (this.bitmap == null) {
            return;
        }
        
        // For example, topMargin 10, height 200, spacing 20 and generation 2 give itemY 450.
        int itemY = (owner.layout.spacing + owner.layout.height)*generation + owner.layout.topMargin;
        drawItem(image, bitmap, owner.layout.leftMargin, itemY, generation);

        // The delivered bitmap is recycled right after drawing, so the caller must not use it
        // again.
        if (bitmap != null) {
            bitmap.recycle();
        }
        // Only a slot still marked loading and not yet drawn is counted. A result arriving after
        // invalidateSlot or a cancel still paints, but changes neither mask nor pendingCount.
        int mask = 1 << generation;
        if ((this.drawnMask & mask) == 0) { 
            if ((loadingMask & mask) != 0) {
                loadingMask &= ~mask;
                drawnMask |= mask;
                owner.pendingCount--;
                // update UI
                if (isVisible()) {
                    // Redraws only when this block is on screen, then calls loadVisibleBlocks to
                    // fill the load slot just freed.
                    owner.onChanged.run();
                }
                owner.loadVisibleBlocks();
            }
        }
    }

    private boolean isVisible() {
        // lastVisible is exclusive.
        return position >= owner.firstVisible && position < owner.lastVisible;
    }

    /**
     * Slots whose cancel call returns false stay marked loading and stay in pendingCount.
     */
    private void cancelStaleLoads() {
        for (int i = 0; i < owner.blockSize; i++) {
            int mask = 1 << i;
            if ((loadingMask & mask) != 0) {
                ImageInfo image = loadingImages[i];
                if (owner.itemLoader.cancel(image)) {
                    loadingMask &= ~mask;
                    owner.pendingCount--;
                }
            }
        }
    }

    /**
     * Used when a block is reused for another position; drawnMask is cleared separately through
     * resetDrawn.
     */
    public void eraseAll() {
        // clear the cached bitmap
        this.bitmap.eraseColor(Color.TRANSPARENT);
        Iterator i = this.bitmaps.entrySet().iterator();
        while (i.hasNext()) {
            ((Bitmap)((Map.Entry) i.next()).getValue())
                    .eraseColor(Color.TRANSPARENT);
        }
    }

    public void setPosition(int value) {
        position = value;
    }

    /**
     * A full block copies the whole image bitmap; a partial block first clears its area and copies
     * only the rows holding items. Labels are drawn under each item, starting at topMargin +
     * height.
     */
    public void draw(Canvas canvas, int blockX, int blockY) {
        int itemY = blockY + owner.layout.topMargin;
        
        int itemCount = owner.itemsInBlock(position);
        if (itemCount == owner.blockSize) {
            canvas.drawBitmap(this.bitmap, blockX, blockY, null);
            itemY += owner.layout.height;
            for (int i = 0; i < owner.blockSize; i++) {
                canvas.drawBitmap((Bitmap)bitmaps.get(i), owner.layout.leftMargin + blockX, itemY, null);
                itemY += owner.layout.spacing + owner.layout.height;
            }
        } else {
            canvas.drawRect(blockX, blockY, blockX + owner.blockWidth, blockY + owner.itemHeight, owner.backgroundPaint);
            // For example, 2 items, height 200, spacing 20 and topMargin 10 give 450 pixels.
            int blockHeight = (owner.layout.height + owner.layout.spacing)
                    * itemCount + owner.layout.topMargin;
            Rect src = new Rect(0, 0, owner.blockWidth, blockHeight);
            Rect dst1 = new Rect(src);
            dst1.offset(blockX, blockY);
            canvas.drawBitmap(this.bitmap, src, dst1, null);
                      
            itemY += owner.layout.height;
            for (int i = 0; i < itemCount; i++) {
                canvas.drawBitmap((Bitmap)bitmaps.get(i), owner.layout.leftMargin + blockX, itemY, null);
                itemY += owner.layout.spacing + owner.layout.height;
            }

            
        }
        // Undrawn slots among the first itemCount; for example, itemCount 3 with drawnMask 0b101
        // gives 0b010.
        int masks = ((1 << itemCount) - 1) & ~drawnMask;
        if (masks != 0) {
            int emptyY = blockY + owner.layout.topMargin;
            int emptyX = owner.layout.leftMargin + blockX;
            if (owner.reversed == false) {
                for (int i = 0; i < itemCount; i++) {
                    int mask = 1 << i;
                    if ((mask & masks) != 0) {
                        canvas.drawBitmap(owner.emptyBitmap, emptyX, emptyY, null);
                    }
                    emptyY += owner.layout.height + owner.layout.spacing;
                }
            } else {
                // In reversed order the top placeholder row is checked against slot itemCount-1
                // and the rows below it against lower slots.
                for (int i = itemCount - 1; i >= 0; i--) {
                    int mask = 1 << i;
                    if ((mask & masks) != 0) {
                        canvas.drawBitmap(owner.emptyBitmap, emptyX, emptyY, null);
                    }
                    emptyY += owner.layout.height + owner.layout.spacing;
                }
            }
        }
    }

    public void resetDrawn() {
        this.drawnMask = 0;
    }

    /**
     * Drops the loading mark without cancelling the request, so a later result still draws but is
     * not counted.
     */
    public void invalidateSlot(int generation) {
        int mask = 1 << generation;
        if ((this.loadingMask & mask) != 0) {
            this.loadingMask &= ~mask;
            owner.pendingCount--;
        }
    }

    /**
     * Cancels outstanding loads and recycles every bitmap; the block cannot be drawn or loaded
     * afterwards.
     */
    public void release() {
        cancelStaleLoads();

        bitmap.recycle();
        bitmap = null;

        Iterator i = bitmaps.entrySet().iterator();
        while (i.hasNext()) {
            Map.Entry entry = (Map.Entry) i.next();
            ((Bitmap)entry.getValue()).recycle();
            bitmaps.put(entry.getKey(), null);
        }
        bitmaps.clear();
        bitmaps = null;
        canvases.clear();
        canvases = null;
        return;
    }

    /**
     * Returns how many requests were newly enqueued, and reserveBlock adds that number to
     * pendingCount. The request id is blockSize * position + slot, the same id
     * invalidateChangedItems decodes.
     */
    public int loadItems() {
        int loadedCount = 0;
        if (position != -1) {
            int itemCount = owner.itemsInBlock(position);
            int mask = ((1 << itemCount) - 1) & ~(drawnMask | loadingMask);
            if (mask != 0) {
                int firstIndex = owner.blockSize * position;
                for (int i = 0; i < itemCount; i++) {
                    int slotBit = 1 << i;
                    if ((slotBit & mask) != 0) {
                        int index = firstIndex + i;
                        ImageInfo image = owner.itemSource.getImage(index);
                        // A null image leaves its slot unmarked, so the next call tries it again.
                        if (image != null) {
                            BitmapCallback callback = new BitmapCallback(this,
                                    image, i, itemCount);
                            loadingImages[i] = image;
                            owner.itemLoader.enqueue(image, callback, index);
                            loadingMask |= 1 << i;
                            loadedCount++;
                        }
                    }
                }

                return loadedCount;
            }
        }
        return loadedCount;
    }     
    /**
     * Reversed-grid variant: the image is looked up through view.checkIndex, while the unmapped
     * index stays the loader request id. The callback captures firstVisible and the column-count
     * difference as they are when the request is queued.
     */
    public int loadLabels() {
        int loadedCount = 0;
        if (position != -1) {
            int itemCount = owner.itemsInBlock(position);
            int firstVisibleRange   = owner.firstVisible;
            int columnCount = owner.view.visibleColumnCount 
                    - owner.view.columnCount;

            int mask = ((1 << itemCount) - 1) & ~(drawnMask | loadingMask);
            if (mask != 0) {
                int firstIndex = position * owner.blockSize;
                for (int i = 0; i < itemCount; i++) {
                    int slotBit = 1 << i;
                    if ((slotBit & mask) != 0) {
                        int index = firstIndex + i;
                        ImageInfo image = owner.itemSource.getImage(owner.view.checkIndex(index));
                        if (image != null) {
                            LabelCallback callback = new LabelCallback(this,
                                    image, i, firstVisibleRange, itemCount, columnCount);
                            loadingImages[i] = image;
                            owner.itemLoader.enqueue(image, callback, index);
                            loadingMask |= 1 << i;
                            loadedCount++;
                        }
                    }
                }
                return loadedCount;
            }
        }
        return loadedCount;
    }

    /**
     * True while any slot is still loading; obtainBlock never reuses such a block.
     */
    public boolean hasLoaded() {
        return this.loadingMask != 0;
    }
}
