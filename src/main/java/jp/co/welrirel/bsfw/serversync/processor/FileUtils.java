/*
 * Reads a whole file into a byte array sized from File.length(), returning null when the path is
 * null, the file cannot be opened, or the length reaches Integer.MAX_VALUE.
 */
package jp.co.welrirel.bsfw.serversync.processor;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * ファイル操作関数
 * ・内容を読み出す
 *
 */

public class FileUtils {

    /**
     * ファイルの内容を読み出す
     *
     * @param filePath ファイルのパス
     *
     * @return ファイルのバイト配列
     */
    public static byte[] readFileBytes(String filePath) {
        byte[] buffer = null;
        // Fileクラスの挙動
        // ※ ファイルが存在しない場合
        // length() は 0を返す
        // FileInputStreamの生成時に例外をはく。
        if(filePath != null) {
            byte[] readBuffer;
            try {
                // For a missing file length() gives 0, so a zero-length array is allocated and the
                // FileInputStream constructor then throws FileNotFoundException, which makes the
                // method return null.
                long buffsize = (new File(filePath)).length();
                // メモリ上にOKの場合、バイト配列にデータをコピー。
                if (buffsize >= Integer.MAX_VALUE || buffsize < Integer.MIN_VALUE) {
                    // 大き過ぎて読めない場合はnullを返す。
                    return buffer;
                }

                int buffSize = (int) buffsize;
                readBuffer = new byte[buffSize];
                FileInputStream fis = new FileInputStream(filePath);
                try {
                    fis.read(readBuffer, 0, buffSize);
                    fis.close();
                } catch (IOException e) {
                    // 読み込みエラーは無視する
                }
            } catch (FileNotFoundException e) {
                // ファイルが存在しない場合
                e.printStackTrace();
                return buffer;
            }
            // Reached even when an IOException was swallowed above; the array then holds whatever
            // bytes the single read call stored, with the rest left at zero.
            buffer = readBuffer;
        }

        return buffer;
    }
}
