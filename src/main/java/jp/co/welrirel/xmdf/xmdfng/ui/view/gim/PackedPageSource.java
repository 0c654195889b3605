/*
 * Reads a packed page container and serves each page as its shared block's bytes followed by the
 * page's own bytes. The header comes from a byte array, and a block table and a page table come
 * from a CachedDataStream. The constructor checks the encode type and the counts, checks every
 * table offset and size against the stream length, and requires the last page to end exactly at
 * the end of the stream. The tables are read from the stream's current position without seeking,
 * while readPage seeks to absolute offsets. Any failure in the constructor or readPage leaves
 * through sneakyThrow with its original type.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.view.gim;

import jp.co.welrirel.xmdf.xmdfng.util.CachedDataStream;

public class PackedPageSource implements PageDataSource {
    /**
     * Provides readShort and readInt for decoding the header and both tables.
     */
    final BookImageSource reader;
    private CachedDataStream stream;
    private byte encodeType;
    private int width;
    private int height;
    private int thumbWidth;
    private int thumbHeight;
    private int blockCount;
    private int[] blockOffsets;
    private int[] blockSizes;
    private int pageCount;
    private int[] pageBlockIndex;
    private int[] pageOffsets;
    private int[] pageSizes;

    public PackedPageSource(BookImageSource reader, CachedDataStream stream, byte[] data, int offset) {
        int pos = offset;

        try {
            this.reader = reader;
            this.stream = stream;
            this.encodeType = data[pos++];
            if (this.encodeType != 0 && this.encodeType != 1 && this.encodeType != 2) {
                throw new Exception("Unsuport encode:" + this.encodeType);
            }

            this.width = reader.readShort(data, pos);
            pos += 2;
            this.height = reader.readShort(data, pos);
            pos += 2;
            this.thumbWidth = reader.readShort(data, pos);
            pos += 2;
            this.thumbHeight = reader.readShort(data, pos);
            pos += 2;
            // Read as a signed byte, so values above 127 come out negative and are rejected.
            this.blockCount = data[pos++];
            if (this.blockCount < 0) {
                throw new Exception("Block count error:" + this.blockCount);
            }
            int page = 0;
            int entryPos = 0;
            // Eight bytes per block entry plus two for the page count; three blocks read 26 bytes.
            byte[] tableBytes = new byte[this.blockCount * 8 + 2];
            stream.read(tableBytes, 0, tableBytes.length);
            this.blockOffsets = new int[this.blockCount];
            this.blockSizes = new int[this.blockCount];

            // Block table: offset and size of each shared block, followed by the page count.
            int blockPos = 0;
            for(page = 0; page < this.blockCount; ++page) {
                this.blockOffsets[page] = reader.readInt(tableBytes, blockPos);
                blockPos += 4;
                this.blockSizes[page] = reader.readInt(tableBytes, blockPos);
                blockPos += 4;
                // Each block's bounds are checked as soon as it is read, so the error names the
                // first bad block.
                if (!this.isWithinStream(this.blockOffsets[page], this.blockSizes[page])) {
                    throw new Exception("Block range error:" + page);
                }
            }

            this.pageCount = reader.readShort(tableBytes, blockPos);
            blockPos += 2;
            if (this.pageCount <= 0) {
                throw new Exception("Page count error:" + this.pageCount);
            }
            // Page table: block index, offset and size of each page.
            tableBytes = new byte[this.pageCount * 9];
            stream.read(tableBytes, 0, tableBytes.length);
            this.pageBlockIndex = new int[this.pageCount];
            this.pageOffsets = new int[this.pageCount];
            this.pageSizes = new int[this.pageCount];

            for(page = 0; page < this.pageCount; ++page) {
                this.pageBlockIndex[page] = tableBytes[entryPos++];
                this.pageOffsets[page] = reader.readInt(tableBytes, entryPos);
                entryPos += 4;
                this.pageSizes[page] = reader.readInt(tableBytes, entryPos);
                entryPos += 4;
                if (this.pageBlockIndex[page] < 0 || this.pageBlockIndex[page] >= this.blockCount) {
                    throw new Exception("Block index error:" + this.pageBlockIndex[page]);
                }
                if (!this.isWithinStream(this.pageOffsets[page], this.pageSizes[page])) {
                    throw new Exception("Page range error:" + page);
                }
            }

            // Example: for a 5000-byte stream, a last page at offset 4200 must have size 800.
            // Earlier pages only need to lie within the stream.
            if (this.stream.getLength() != this.pageOffsets[this.pageCount - 1] + this.pageSizes[this.pageCount - 1]) {
                throw new Exception("File size error:" + this.stream.getLength() + "!=" + (this.pageOffsets[this.pageCount - 1] + this.pageSizes[this.pageCount - 1]));
            }
        } catch (Throwable th) {
            // The constructor declares no exceptions, yet the checked Exception thrown by these
            // checks reaches the caller unwrapped.
            throw sneakyThrow(th);
        }

    }

    @Override
    public int getPageCount() {
        return this.width;
    }

    /**
     * Returns a new array sized block plus page; for a 100-byte block and a 400-byte page it is
     * 500 long, with the page data starting at index 100. An index outside 0 to pageCount minus 1
     * throws.
     */
    @Override
    public byte[] readPage(int index) {
        try {
            if (index < 0 || index >= this.pageCount) {
                throw new Exception("no is wrong:" + index);
            }

            int blockSize = this.blockSizes[this.pageBlockIndex[index]];
            byte[] pageData = new byte[this.pageSizes[index] + blockSize];
            this.stream.seek(this.blockOffsets[this.pageBlockIndex[index]]);
            this.stream.read(pageData, 0, blockSize);
            this.stream.seek(this.pageOffsets[index]);
            this.stream.read(pageData, blockSize, this.pageSizes[index]);
            return pageData;
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    @Override
    public int getHeight() {
        return this.height;
    }

    /**
     * The number of entries read from the page table.
     */
    @Override
    public int getFrameCount() {
        return this.pageCount;
    }

    @Override
    public int getThumbWidth() {
        return this.thumbWidth;
    }

    @Override
    public int getThumbHeight() {
        return this.thumbHeight;
    }

    /**
     * Adds in long so an offset and size near Integer.MAX_VALUE cannot wrap past the check. A zero
     * size at an offset equal to the length passes.
     */
    private boolean isWithinStream(int offset, int size) {
        return offset >= 0 && size >= 0 && (long) offset + (long) size <= this.stream.getLength();
    }

    // Rethrows any throwable, including checked exceptions, without wrapping it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
