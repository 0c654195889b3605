/*
 * Holds a content's recommended book size, content type and total block count, validated once in
 * the constructor and then read through getters.
 */
package jp.co.welrirel.android.xmdf;

import android.graphics.Rect;

/**
 * コンテンツの情報を扱うクラスです。<br>
 */
public class ContentInfo {

    /**
     * 推奨ブックサイズです<br>
     */
    private Rect recommendRect;

    /**
     * コンテンツのファイルの種類です<br>
     */
    private int contentType;

    /**
     * コンテンツの全ブロック数です<br>
     */
    private int allBlockNum;

    /**
     * コンテンツの情報を生成します。
     * @param rect 推奨ブックサイズ
     * @param contentType コンテンツの種類
     * @param blockNum 全ブロック数
     */
    public ContentInfo(Rect rect, int contentType, int blockNum) {
        try {
            ArgumentCheck check = ArgumentCheck.getInstance();

            // Width and height must lie in 0 to 65535 and blockNum must not be negative, and a
            // null rect fails at the first call. The fields are assigned only after all three
            // checks pass.
            check.check(0, 65535, rect.height());
            check.check(0, 65535, rect.width());
            check.check(0, Integer.MAX_VALUE, blockNum);

            this.recommendRect = rect;
            this.contentType = contentType;
            this.allBlockNum = blockNum;
        } catch (IllegalArgumentException e) {
            throw e;
        }

    }

    /**
     * コンテンツの全ブロック数を取得します。
     * @return 全ブロック数
     */
    public int getAllBlockNum() {
        return allBlockNum;
    }
    /**
     * コンテンツの種類を取得します。
     * @return コンテンツの種類
     */
    public int getContentType() {
        return contentType;
    }
    /**
     * 推奨ブックサイズを取得します。
     * @return 推奨ブックサイズ
     */
    public Rect getRecommendRect() {
        // Returns the stored Rect itself, so changes a caller makes to it show in this object.
        return recommendRect;
    }
}
