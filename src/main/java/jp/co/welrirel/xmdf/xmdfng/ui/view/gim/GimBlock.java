/*
 * Splits a page image into a row-major grid of blocks and keeps the decoded block bitmaps in an
 * array that is filled on demand and released by region. A BookImageSource supplies the grid
 * geometry (frame count, columns, thumb size) and the compressed bytes of each block. loadBlock
 * decodes one block through BitmapPool, and releaseBlock, releaseBlocksOutside and releaseAll
 * recycle them. Block and image sizes are the source sizes times scaleNum/scaleDen, which stays
 * 1/1 here; zoomed subclasses change that ratio and call computeLayout. Instances built from view
 * settings have no source until setActive(true), so the geometry methods need that call first.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.view.gim;

import android.graphics.Bitmap;

import java.util.HashSet;

import jp.co.welrirel.bsfw.cmc.manager.BvaSession;
import jp.co.welrirel.xmdf.xmdfng.util.Logger;

//---------------------------------------------------------
// クラス定義
//---------------------------------------------------------
public class GimBlock {

    /**
     * Decoded blocks indexed row * getBlockColumns() + column; a null slot means the block is not
     * loaded. setSource sizes the array to the source frame count.
     */
    protected ScaledBitmap[] blocks;
    public BookImageSource source; // 画像データ原本
    /**
     * scaleNum and scaleDen form the ratio applied to the source thumb sizes in getBlockWidth,
     * getBlockHeight and computeLayout; setSource resets both to 1.
     */
    protected int scaleNum;// 拡大縮小率
    protected int scaleDen;// 拡大縮小率
    protected int imgWidth; // 画像横幅
    protected int imgHeight; // 画像縦幅
    protected int viewWidth; // 表示横幅
    protected int viewHeight; // 表示縦幅
    protected String key; // ビューID ( ページ識別子 )
    protected BvaSession manager; // マネージャー
    protected PageSettings view; // 画面情報

    /**
     * Used by subclasses that wrap an existing source, so the view, manager and key fields stay
     * null.
     */
    protected GimBlock(BookImageSource source) {
        this.setSource(source);
    }

    /**
     * Stores what is needed to open the source later; source and blocks stay null until
     * setActive(true).
     */
    public GimBlock(PageSettings view, BvaSession manager, String key) {
        this.view = view;
        this.manager = manager;
        this.key = key;
    }

    public int getViewSize() {
        return this.view.getWidth();
    }

    /**
     * Recycles the block's bitmap through BitmapPool and clears the slot; an empty slot is left
     * alone.
     */
    public void releaseBlock(int no) {
        if (this.blocks[no] != null) {
            BitmapPool.recycleBitmap(blocks[no].getBitmap());
            this.blocks[no] = null;
        }
    }

    protected void onSizeChanged(int w, int h) { }

    /**
     * Recycles every loaded block outside the block rectangle covering the pixel area (x, y, w,
     * h), whose corners getBlockIndex clamps into the grid. Example with 4 columns: if (x, y) lies
     * in block 5 (bx 1, by 1), the right edge in block 7 (bw 2) and the bottom edge in block 9 (bh
     * (9 - 5) / 4 = 1), then columns 1 to 3 of rows 1 and 2 are kept and every other block is
     * released.
     */
    protected void releaseBlocksOutside(int x, int y, int w, int h) {

        int sno = this.getBlockIndex(x, y);
        int bx = sno % this.getBlockColumns();
        int by = sno / this.getBlockColumns();

        int bw = this.getBlockIndex(x + w, y) - sno;
        int bh = this.getBlockIndex(x, y + h) - sno;
        bh = bh / this.getBlockColumns();

        int block_cnt = this.getBlockCount();
        int block_cntw = this.getBlockColumns();
        int block_cnth = block_cnt / block_cntw;

        Logger.verbose("x=" + x + ", y=" + y +
                ",w=" + w + ",h=" + h + ", sno=" + sno +
                ", bx=" + bx + ", by=" + by +
                ", bw=" + bw + ", bh=" + bh + ", block_cntw=" + block_cntw);

        for (int bj = 0; bj < block_cnth; bj++) {
            for (int bi = 0; bi < block_cntw; bi++) {// 画像の右にスクロールするほど大きい
                if (bj >= by && bj <= by + bh && bi >= bx && bi <= bx + bw) {// true
                } else {// false

                    if (this.blocks[(bj * block_cntw) + bi] != null) {
                        BitmapPool.recycleBitmap(this.blocks[(bj * block_cntw) + bi].getBitmap());
                        this.blocks[(bj * block_cntw) + bi] = null;
                    }
                }
            }
        }
    }

    public void drawRegion(int disparea, int x, int y, int w, int h) { }

    public void logBlockCount(String label) {

        int bcnt = 0;
        for (int i = 0; i < this.getBlockCount(); i++) {
            if (this.getBlock(i) != null) {
                bcnt++;
            }
        }
        Logger.info("  " + label + " cnt = " + bcnt);
    }

    /**
     * Adds each loaded block bitmap to the caller's set without releasing it. Empty slots are
     * skipped, and the log line appears only when at least one bitmap was added.
     */
    public void collectBitmaps(HashSet _set) {

        int cnt = 0;
        for (int i = 0; i < this.blocks.length; i++) {

            if (this.blocks[i] != null) {
                cnt++;
                _set.add(this.blocks[i].getBitmap());
            }
        }
        if (cnt > 0) {
            Logger.verbose(
                    "GimBlock$_gimBlock: cnt=" + cnt + ", w=" + this.getBlockWidth() + ", h=" + this.getBlockHeight());
        }
    }

    /**
     * Allocates a fresh, empty block array of the new source's frame count and resets the scale
     * and image size to the unscaled source dimensions.
     */
    protected void setSource(BookImageSource source) {
        this.source = source;

        this.blocks = new ScaledBitmap[this.source.getFrameCount()];
        this.scaleDen = 1;
        this.scaleNum = 1;
        this.imgWidth = this.source.getWidth();
        this.imgHeight = this.source.getHeight();
    }

    /**
     * The first activation opens a BookImageSource for the stored view, manager and key, then sets
     * viewWidth from view.getColor() and viewHeight from view.getPageNumber(). A later activation
     * calls source.release(), and deactivation closes the source.
     */
    public void setActive(boolean active) {

        if (active) {
            if (this.source == null) {
                this.setSource(new BookImageSource(this.view, this.manager, this.key));
                this.viewWidth = this.view.getColor();
                this.viewHeight = this.view.getPageNumber();
            } else {
                this.source.release();
            }
        } else {
            if (this.source != null) {
                this.source.close();
            }
        }
    }

    public int getViewLength() {
        return this.view.getKind();
    }

    /**
     * Maps a pixel to its block index, clamping the point into the image and the column and row
     * into the grid, so out-of-range input still yields a valid index; source.getRowCount() serves
     * as the column count. Example: image 1000 wide, blocks 256, 4 columns, 12 frames (3 rows):
     * (700, 600) gives column 2, row 2, index 10, and (5000, -3) gives column 3, row 0, index 3.
     */
    public int getBlockIndex(int x, int y) {
        if (x < 0) x = 0;
        if (y < 0) y = 0;
        if (x >= this.imgWidth) x = this.imgWidth - 1;
        if (y >= this.imgHeight) y = this.imgHeight - 1;
        int column = x / this.getBlockWidth();
        if (column >= this.source.getRowCount())
            column = this.source.getRowCount() - 1;
        int row = y / this.getBlockHeight();
        if (row >= this.source.getFrameCount() / this.source.getRowCount()) {
            row = (this.source.getFrameCount() / this.source.getRowCount()) - 1;
        }
        return column + row * this.source.getRowCount();
    }

    /**
     * Drops the reference without recycling, for a bitmap another owner has taken over, as
     * GimBlockZoom does for 1:1 blocks.
     */
    public void clearBlock(int no) {
        this.blocks[no] = null;
    }

    public ScaledBitmap getBlock(int no) {
        return this.blocks[no];
    }

    /**
     * Closes the external source first, then recycles all loaded blocks.
     */
    public void release() {
        if (this.source != null) {
            this.source.close(); // 外部リソース
        }
        this.releaseAll();
    }

    /**
     * Reads the block's compressed bytes from the source and decodes them through BitmapPool into
     * a new ScaledBitmap. If decoding yields null, the slot is not written, so the slot's previous
     * content is returned (null for an unloaded block).
     */
    public ScaledBitmap loadBlock(int no) {

        byte[] bytes = this.source.readBlock(no);

        Bitmap bmp = null;
        bmp = BitmapPool.decodeBitmap(bytes, 0, bytes.length);

        if (bmp != null) {
            this.blocks[no] = new ScaledBitmap();
            this.blocks[no].setBitmap(bmp);
        }
        return this.blocks[no];
    }

    public void releaseAll() {
        for (int i = 0; i < this.blocks.length; i++) {
            if (this.blocks[i] != null) {
                BitmapPool.recycleBitmap(this.blocks[i].getBitmap());
                this.blocks[i] = null;
            }
        }
    }

    public int getViewWidth() {
        return this.viewWidth;
    }

    protected void setScale(int scale) { }

    public int getViewHeight() {
        return this.viewHeight;
    }

    public int getBlockCount() {
        return this.source.getFrameCount();
    }

    public int getBlockColumns() {
        return this.source.getRowCount();
    }

    public int getBlockWidth() {
        return this.source.getThumbWidth() * this.scaleNum / this.scaleDen;
    }

    public int getBlockHeight() {
        return this.source.getThumbHeight() * this.scaleNum / this.scaleDen;
    }

    public int getImgWidth() {
        return this.imgWidth;
    }

    public int getImgHeight() {
        return this.imgHeight;
    }

    public int getScaleNum() {
        return this.scaleNum;
    }

    public int getScaleDen() {
        return this.scaleDen;
    }

    /**
     * Recomputes imgWidth and imgHeight at the current scale. Whole blocks use the truncated
     * scaled block size, and the partial block at the right or bottom edge is scaled separately.
     * Example: source width 1000, thumb 256, scale 1/2: 3 full columns give 384, the remainder 232
     * gives a = 1160 and b = 116, so imgWidth is 500.
     */
    protected void computeLayout() {

        /** 横方向のサイズ */
        int column_count = this.source.getWidth() / this.source.getThumbWidth();
        this.imgWidth = this.getBlockWidth() * column_count;

        /** 横方向の余白がある場合 */
        if (this.source.getThumbWidth() * column_count != this.source.getWidth()) {
            int a = (this.source.getWidth() - (this.source.getThumbWidth() * column_count)) * this.scaleNum * 10
                    / this.scaleDen;
            // a carries one extra decimal digit, and a nonzero tenths digit rounds up: 115.5 (a =
            // 1155) becomes 116, while 115.05 (a = 1150) stays 115.
            int b = a % 10 == 0 ? a / 10 : (a / 10) + 1;
            this.imgWidth += b;
        }
        /** 縦方向のサイズ */
        int row_count = this.source.getHeight() / this.source.getThumbHeight();
        this.imgHeight = this.getBlockHeight() * row_count;

        /** 縦方向の余白がある場合 */
        if (this.source.getThumbHeight() * row_count != this.source.getHeight()) {
            int a = (this.source.getHeight() - (this.source.getThumbHeight() * row_count)) * this.scaleNum * 10
                    / this.scaleDen;
            int b = a % 10 == 0 ? a / 10 : (a / 10) + 1;
            this.imgHeight += b;
        }
    }

    /**
     * Logs the load map once, one line per grid row with 'o' for a loaded block and 'x' for an
     * empty one, and only when at least one block is loaded; the outer loop only searches for that
     * first loaded block and then breaks.
     */
    protected void dumpBlocks() {

        int cnt = this.source.getFrameCount();
        for (int i = 0; i < cnt; i++) {

            if (this.blocks[i] == null) {
                continue;
            }
            StringBuilder buf = new StringBuilder();

            int line = 0;
            for (int j = 0; j < cnt; j++) {

                buf.append(this.blocks[j] == null ? 'x' : 'o');

                line++;

                if (line == this.source.getRowCount()) {
                    line = 0;
                    Logger.verbose(buf);
                    buf.setLength(0);
                }
            }
            break;
        }
    }

}
