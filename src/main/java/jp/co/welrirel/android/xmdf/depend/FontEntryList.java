package jp.co.welrirel.android.xmdf.depend;

import android.graphics.Typeface;

import java.util.HashMap;

import jp.co.welrirel.xmdf.xmdfng.db.SettingsManager;

/**
 * The typefaces looked up for each font name of XmdfFontInfo, cached until clearEntries().
 */
class FontEntryList {

    /** 所有するフォント情報. */
    private final XmdfFontInfo mOwner;

    /** フォント名毎の書体. */
    private final HashMap mEntries = new HashMap();

    /**
     * コンストラクタ.
     * @param owner 所有するフォント情報
     */
    FontEntryList(XmdfFontInfo owner) {
        mOwner = owner;
    }

    /**
     * 書体のキャッシュをクリアする.
     */
    void clearEntries() {
        mEntries.clear();
    }

    /**
     * フォント名の書体を取得する.
     * 設定に書体がない場合は端末設定フォント、それもない場合は既定の書体を返す。
     * @param fontName フォント名
     * @return 書体の配列(先頭が主書体)
     */
    Typeface[] getTypefaces(String fontName) {
        Typeface[] faces = (Typeface[]) mEntries.get(fontName);
        if (faces == null) {
            faces = lookup(fontName);
            if (faces == null) {
                faces = lookup(mOwner.mToolSettingFontName);
            }
            if (faces == null) {
                faces = new Typeface[] {Typeface.DEFAULT};
            }
            mEntries.put(fontName, faces);
        }
        return faces;
    }

    /**
     * シフトテーブルの値を取得する.
     * フォントのシフトテーブルに文字の項目がない場合は{0, 0}を返す。
     * @param fontName フォント名
     * @param size 補正フォントサイズ
     * @param c 文字
     * @return {x, y}のシフト量
     */
    int[] getAdjustedOffset(String fontName, int size, char c) {
        // No shift table data is installed with the app's fonts, so every character takes the
        // bound-based fallback of XmdfDraw.
        return new int[2];
    }

    private static Typeface[] lookup(String fontName) {
        if (fontName == null || fontName.length() == 0) {
            return null;
        }
        Typeface[] faces = SettingsManager.getInstance().getTypefaces(fontName);
        return (faces != null && faces.length > 0) ? faces : null;
    }
}
