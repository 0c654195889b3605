/*
 * Static removeContentFile takes a context and key but its body is empty.
 */
package jp.co.welrirel.android.expiry;

import android.content.Context;

/**
 * <pre>
 * <b>クラス名</b> : FileRemover
 * </pre>
 */
public final class FileRemover {

    public static void removeContentFile(Context context, String key) {
    }
}
