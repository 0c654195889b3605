/*
 * Builds intents aimed at the XMDF viewer activity and classifies MIME types. setXmdfClassName
 * sets the fixed viewer class inside the given package on the caller's intent, and
 * createViewerIntent does the same on a copy. The two checks test a type against MIME_TYPES and
 * against the XMDF subset.
 */
package jp.co.welrirel.exapps.view.wrapper;

import android.content.Intent;

/**
 * Intent生成クラス
 */
public class XmdfIntents {
    private static final String MIME_TEXT_PLAIN = "text/plain";
    private static final String MIME_ZAUROS_ZBK = "application/x-zaurus-zbk";
    private static final String MIME_XMDF = "application/x-sharp-xmdf";
    private static final String MIME_XMDF_DICT = "application/x-sharp-xmdf-dict";
    private static final String MIME_NEO_XMDF = "application/x-sharp-neo-xmdf";
    private static final String MIME_NEO_XMDF_DICT = "application/x-sharp-neo-xmdf-dict";

    private static final String[] MIME_TYPES = { MIME_TEXT_PLAIN,
            MIME_ZAUROS_ZBK, MIME_XMDF, MIME_XMDF_DICT, MIME_NEO_XMDF,
            MIME_NEO_XMDF_DICT };

    private static final String XMDF_UI_ACTIVITY_CLASS = "jp.co.welrirel.xmdf.xmdfng.XmdfUIActivity";

    /**
     * XMDFビューアーのクラス名をセットする
     *
     * @param it Intent
     * @param packageName パッケージ名
     * @return Intent Intent
     */
    public static Intent setXmdfClassName(final Intent it, final String packageName) {
        it.setClassName(packageName, XMDF_UI_ACTIVITY_CLASS);
        return it;
    }

    /**
     * 受け取ったIntentを写し、XMDFビューアーのクラス名をセットする
     *
     * @param it 元のIntent
     * @param packageName パッケージ名
     * @return Intent 写したIntent
     */
    public static Intent createViewerIntent(final Intent it, final String packageName) {
        // new Intent(it) copies action, data, type, categories and extras, so the caller's intent
        // keeps its own component.
        return setXmdfClassName(new Intent(it), packageName);
    }

    /**
     * サポートしているタイプなのか判定する
     *
     * @param mimeType mime-type
     * @return boolean
     */
    public static boolean isSupportedMimeType(String mimeType) {
        boolean found = false;
        for (int i = 0; i < MIME_TYPES.length; i++) {
            // Comparing from the constant side means a null mimeType returns false instead of
            // throwing.
            if (MIME_TYPES[i].equals(mimeType)) {
                found = true;
                break;
            }
        }
        return found;
    }

    /**
     * XMDFのタイプなのか判定する
     *
     * @param mimeType mime-type
     * @return boolean
     */
    public static boolean isXmdfMimeType(String mimeType) {
        // Anything except the first two entries of MIME_TYPES counts as XMDF, even a type outside
        // the list; for example, image/png returns true. A null mimeType throws
        // NullPointerException here.
        return !mimeType.equals(MIME_TEXT_PLAIN)
            && !mimeType.equals(MIME_ZAUROS_ZBK);
    }
}
