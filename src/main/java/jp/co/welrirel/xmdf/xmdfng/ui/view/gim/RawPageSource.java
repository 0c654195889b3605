/*
 * Serves a single page as the whole contents of a stream and takes its dimensions from a
 * PageSettings.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.view.gim;

import jp.co.welrirel.bsfw.cmc.manager.BvaSession;
import jp.co.welrirel.xmdf.xmdfng.util.CachedDataStream;

class RawPageSource implements PageDataSource {
    final BookImageSource reader;
    private PageSettings info;

    public RawPageSource(BookImageSource reader, PageSettings info, BvaSession session, String name) {
        this.reader = reader;
        this.info = info;
        // Writes into the shared BookImageSource: its block count becomes 1, and its reader field
        // is replaced by a new stream over the page path. Other users of that object will see both
        // changes.
        reader.blockCount = 1;
        reader.reader = new CachedDataStream(info.getPath(), session, name);
    }

    @Override
    public int getPageCount() {
        return this.info.getWidth();
    }

    /**
     * Ignores the index: each call seeks to the start and returns every byte of the stream in a
     * new array.
     */
    @Override
    public byte[] readPage(int index) {
        this.reader.reader.seek(0L);
        byte[] bytes = new byte[this.reader.reader.getLength()];
        this.reader.reader.read(bytes);
        return bytes;
    }

    @Override
    public int getHeight() {
        return this.info.getHeight();
    }

    @Override
    public int getFrameCount() {
        return 1;
    }

    @Override
    public int getThumbWidth() {
        return this.info.getWidth();
    }

    @Override
    public int getThumbHeight() {
        return this.info.getHeight();
    }
}
