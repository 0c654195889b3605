/*
 * Pairs a byte array with a length; the constructor and setters store the two separately, without
 * checking that they agree.
 */
package jp.co.welrirel.bsfw.cmc.manager;

/**
 * 本文データクラス
 *
 */
public class DataBuffer {

    /** データサイズ */
    private int length = 0;

    /** データ実体 */
    private byte[] data = null;

    /** コンストラクタ */
    public DataBuffer(int size, byte[] buffer) {
        length = size;
        data = buffer;
    }

    /** データ長の設定 */
    public void setLength(int size) {
        length = size;
    }

    /** 本文データの設定 */
    public void setData(byte[] buf) {
        data = buf;
    }

    /** 本文データの取得 */
    public byte[] getData() {
        return data;
    }

    /** データ長の取得 */
    public int getLength() {
        return length;
    }

    /** 文字列変換 */
    @Override
    public String toString() {
        // Decodes the whole array with the platform default charset, ignoring the stored length.
        String string = new String(data);
        if (string != null) {
            return string;
        }

        return null;
    }
}
