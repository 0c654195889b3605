/*
 * Serves reads from a file's entire contents, which are fetched in one piece from a BvaSession
 * under the key "domain/file" and then held in memory. After the bytes are taken, the session
 * entry for that key is discarded. read copies bytes from a shared cursor and advances it, and
 * seek moves that cursor. If the bytes have been dropped with clearData, both read and getLength
 * load them again. Failures during loading leave as unchecked throwables through sneakyThrow,
 * including checked ones.
 */
package jp.co.welrirel.xmdf.xmdfng.util;

import java.io.IOException;

import jp.co.welrirel.bsfw.cmc.manager.BvaSession;
import jp.co.welrirel.bsfw.cmc.manager.DataBuffer;
import jp.co.welrirel.xmdf.xmdfng.exception.XmdfException2;

public class CachedDataStream {
    protected String cacheKey;
    protected BvaSession manager;
    protected byte[] data;
    protected int position;

    /**
     * Public Constructor
     * @param file file name
     * @param manager BvaSession
     * @param domain domain name
     */
    public CachedDataStream(final String file, final BvaSession manager, final String domain) {
        // The key joins domain and file with a slash, so domain "d" and file "a.mp4" give
        // "d/a.mp4".
        this.cacheKey = domain + "/" + file;
        this.manager = manager;
        // Loading happens at construction, so a missing file makes the constructor itself throw.
        loadData();
    }

    public int read(final byte[] buffer) {
        return read(buffer, 0, buffer.length);
    }

    public int read(final byte[] buffer, final int offset, final int length) {
        try {
            System.arraycopy(data, position, buffer, offset, length);
        } catch (final NullPointerException e) {
            loadData();
            System.arraycopy(data, position, buffer, offset, length);
        } catch (final ArrayStoreException e) {
            clearData();
            loadData();
            System.arraycopy(data, position, buffer, offset, length);
        }
        // The position always advances by the requested length, and that same length is returned
        // whenever no exception escapes.
        position += length;
        return length;
    }

    public String getCacheKey() {
        return this.cacheKey;
    }

    public void seek(final long pos) {
        // Only positions from 0 to length minus one are valid, so a length of 100 accepts 0 to 99
        // and rejects 100. getLength may itself trigger a load.
        if (pos < 0 || pos >= getLength()) {
            throw sneakyThrow(new IOException("pos is wrong in seek: pos=" + pos + ", len="
                    + getLength()));
        }
        position = (int) pos;
    }

    public void loadData() {
        try {
            // The session is read only when nothing is held, so repeated calls after a successful
            // load do nothing.
            if (data == null) {
                final DataBuffer dataBuffer = manager.readFile(cacheKey);
                if (dataBuffer == null) {
                    // A null buffer from the session becomes XmdfException2, which the catch below
                    // rethrows unchanged.
                    throw new XmdfException2(71012, "90018");
                }
                data = dataBuffer.getData();
                manager.discard(cacheKey);
            }
        } catch (final Throwable t) {
            throw sneakyThrow(t);
        }
    }

    public void clearData() {
        // Only the bytes are dropped; position keeps its value across a later reload.
        data = null;
    }

    public boolean hasData() {
        return data != null;
    }

    public int getLength() {
        try {
            return data.length;
        } catch (final NullPointerException e) {
            loadData();
            return data.length;
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
        // The cast to T is erased, so the original throwable is thrown as is. The RuntimeException
        // return type only lets callers write "throw sneakyThrow(...)".
        throw (T) thrown;
    }
}
