package jp.co.welrirel.android.xmdf;

/**
 * 画像更新の通知リスナー.
 * XMDFコアの描画パスの開始と頁の描画完了を受け取る.
 */
public interface ImageUpdateListener {

    /**
     * 描画パスの開始.
     *
     * @return 0
     */
    int start();

    /**
     * 頁の描画完了.
     *
     * @param fontId フォントID
     * @param horizontal 横書きか否か
     * @param oneChar 一文字表示か否か
     * @param thr 縦中横か否か
     * @param blockTotalNum ブロック総数
     * @param blockCurrentNum 現在のブロック
     * @param pageWidth 頁幅
     * @param baseLine ベースライン
     * @param gaijiBaselineRate 外字ベースライン率
     * @param fontSize フォントサイズ
     * @return 0
     */
    int completed(int fontId, boolean horizontal, boolean oneChar, boolean thr,
            int blockTotalNum, int blockCurrentNum, int pageWidth, int baseLine,
            int gaijiBaselineRate, int fontSize);
}
