package jp.co.welrirel.bsfw.cmc.manager;

import java.io.IOException;
import java.io.InputStream;

/**
 * 入力ストリームクラス
 *
 */
public class BvaInputStream extends InputStream {

    /** TAG */
    private static final String TAG = "BVAFileInputStream";

    private static final int lengthReadFirstBytes = 1;

    /** セッションオブジェクト */
    private BvaSession source;

    /** 読み込み対象ファイルのパス */
    private String path;

    /** 読み込み対称ファイルサイズ */
    private int length;

    /** 読み込みポジション */
    private long position;

    /** 読み込みバッファ */
    private byte[] oneByte = new byte[lengthReadFirstBytes];

    /** コンストラクタ */
    public BvaInputStream(BvaSession session, String path) {
        this.source = session;
        this.path = path;
        this.length = -1;
        this.position = 0;
    }

    @Override
    public int available() throws IOException {
        // length is fetched from the session once and then cached. A negative size means it is
        // unknown and raises IOException.
        super.available();

        if (source == null) throw new IOException();

        if (length < 0) length = source.getLength(path);

        if (length < 0) throw new IOException();

        // Reports the total data length, not the bytes remaining after position.
        return length;
    }

    @Override
    public void close() {
    }

    @Override
    public int read() throws IOException {
        // The single-byte buffer is shared by every call, so one stream instance must not be read
        // from concurrent threads.
        if (read(oneByte, 0, lengthReadFirstBytes) < 0) {
            return -1;
        }
        return oneByte[0] & 0xFF;
    }

    @Override
    public int read(byte[] dst) throws IOException {
        return read(dst, 0, dst.length);
    }

    @Override
    public int read(byte[] dst, int offset, int count) throws IOException {

        if (source == null) throw new IOException();

        if (offset < 0 || count < 0 || offset + count > dst.length) {
            throw new IndexOutOfBoundsException();
        }

        // offset is added to the read position as well as used for dst. With offset 4 and position
        // 0, the read starts at source byte 4.
        position += offset;

        // The long position is narrowed to int for the session call.
        int readResult = source.read(path, (int) position, count, dst);
        if (readResult >= 0) {
            position += readResult;
        } else {
            // Every negative session result is collapsed to -1, meaning end of stream.
            readResult = -1;
        }

        return readResult;
    }

    @Override
    public long skip(long byteCount) throws IOException {
        if (source == null) throw new IOException();
        // Returns the new absolute position rather than the number of bytes skipped.
        position += byteCount;
        return position;
    }
}
