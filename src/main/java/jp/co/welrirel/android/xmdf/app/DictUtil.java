/*
 * Static helpers for the dictionary screens. They decode a bitmap downsampled to fit a target box,
 * collect the hit strings of a SearchAllListInfo, strip gaiji markers from titles, test whether a
 * file exists and recycle bitmaps. Both public decodeLiteBitmap overloads pass either bytes or a
 * resource to one private method, which reads the image bounds first and then decodes.
 */
package jp.co.welrirel.android.xmdf.app;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

import jp.co.welrirel.android.xmdf.SearchAllListInfo;

public class DictUtil {
    /* タイトル番組名を取得時、外字表記を除外するための外字コード */
    public static final char GAIZI_CODE = '\uffff';

    public static Bitmap decodeLiteBitmap(Resources resources, int resId, int width, int height) {
        return DictUtil.decodeLiteBitmap(null, resources, resId, width, height);
    }

    public static Bitmap decodeLiteBitmap(byte[] buf, int width, int height) {
        return DictUtil.decodeLiteBitmap(buf, null, 0, width, height);
    }

    /**
     * Exactly one of buf or resources is expected; buf wins when both are given, and null is
     * returned when both are null.
     */
    private static Bitmap decodeLiteBitmap(byte[] buf, Resources resources, int resId, int width, int height) {

        Bitmap ret = null;
        if (buf != null || resources != null) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first decode only fills outWidth and outHeight, so the sample size can be chosen
            // before any pixels are allocated.
            options.inJustDecodeBounds = true;
            if (buf != null) {
                BitmapFactory.decodeByteArray(buf, 0, buf.length, options);
            } else {
                BitmapFactory.decodeResource(resources, resId, options);
            }
            // The +1 makes the image shrink even when it already fits. For a 1000x500 source into
            // 300x300, the factors are 1000/300+1=4 and 500/300+1=2, and the larger one, 4, is
            // used. A width or height of zero throws ArithmeticException here.
            int scaleWidth = options.outWidth / width + 1;
            int scaleHeight = options.outHeight / height + 1;
            int scale = scaleWidth > scaleHeight ? scaleWidth : scaleHeight;

            options.inJustDecodeBounds = false;
            options.inSampleSize = scale;

            // 16bitまでフォーマットを下げることで利用するメモリー空間を軽くする。
            options.inPreferredConfig = Bitmap.Config.RGB_565;

            if (buf != null) {
                ret = BitmapFactory.decodeByteArray(buf, 0, buf.length, options);
            } else {
                ret = BitmapFactory.decodeResource(resources, resId, options);
            }
        }
        return ret;
    }

    /**
     * Returns null, not an empty array, both when info is null and when the hit count is zero.
     */
    public static String[] getResultString(SearchAllListInfo info) {
        // 検索結果一覧レイアウトにおける、一覧の検索結果文字列を取得します。
        String[] result = null;
        if (info != null) {
            int hitCnt = info.getHitCount();
            if (hitCnt != 0) {
                result = new String[hitCnt];
                for (int i = 0; i < hitCnt; i++) {
                    result[i] = info.getHitDataResultString(i);
                }
            }
        }
        return result;
    }

    /**
     * タイトル番組名を取得する。<br>
     * メソッド呼び出し時に外字表記を除去する。
     *
     * @return タイトル番組名
     */
    public static String getTitleText(String title) {
        // 外字コードとその直後の1文字を除去する。
        StringBuilder buf = new StringBuilder();
        char[] chars = title.toCharArray();
        boolean isGaiziFlg = false;
        for (char c : chars) {
            if (isGaiziFlg) {
                isGaiziFlg = false;
                continue;
            }
            if (c == GAIZI_CODE) {
                isGaiziFlg = true;
                continue;
            }
            buf.append(c);
        }
        return buf.toString();
    }

    public static boolean isExistsFile(String filePath) {
        return (new File(filePath)).exists();
    }

    public static void releaseBitmap(Bitmap bitmap) {
        if (bitmap != null) {
            // After recycle the bitmap's pixels are freed and it can no longer be drawn, so
            // callers must drop every view reference to it first.
            bitmap.recycle();
        }
    }

}
