package jp.co.welrirel.appparts.thumbnailmerge;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * <p>このクラスはThumbnailMergeViewを構築するうえで必要な設定パラメータを保持します.</p>
 */
public class ThumbnailSettings {
    /**
     * 横幅を表します.
     */
    public int width;
    /**
     * 高さを表します.
     */
    public int height;
    /**
     * 余白を指定します.
     */
    public int padding;
    /**
     * Canvas色を表します.
     */
    public int canvasColor;
    /**
     * View色を表します.
     */
    public int viewColor;
    /**
     * アルファ値を表します.
     */
    public int alpha;

    /**
     * カバーイメージを表します.
     */
    public Bitmap coverImage;
    /**
     * カバーとなる背景画像を表します.
     */
    public Bitmap coverBackgroundImage;
    /**
     * テキストを表します.<br>
     * カバーイメージが指定されている場合、テキストは無視されます.
     */
    public String labelText;
    /**
     * 文字の色を指定します.
     */
    public int textColor;
    /**
     * 文字のサイズを指定します.
     */
    public int textSize;
    /**
     * 予備領域を表します.
     */
    public int reserved;

    /**
     * カバーとなるイメージにサムネイルを表示する際の余白を表します.<br>
     * カバーとなるイメージ背景を指定した場合有効となります.
     */
    public int margin;
    /**
     * サムネイルをカバーに配置する位置指定を表します.<br>
     * デフォルトMODE_NORMAL が指定されます.<br>
     * MODE_OFFSET を指定しなかった場合、modeX,modeY,offsetX,offsetYといった
     * オフセット指定は、すべて無視されます.<br>
     */
    public int mode;
    /**
     * サムネイルの幅を指定します.<br>
     * mode = MODE_OFFSET が指定されていない場合無視されます.<br>
     */
    public int modeX;
    /**
     * サムネイルの高さを指定します.<br>
     * mode = MODE_OFFSET が指定されていない場合無視されます.<br>
     */
    public int modeY;
    /**
     * サムネイルを配置するX軸のオフセットを指定します.<br>
     * mode = MODE_OFFSET が指定されていない場合無視されます.<br>
     */
    public int offsetX;
    /**
     * サムネイルを配置するY軸のオフセットを指定します.<br>
     * mode = MODE_OFFSET が指定されていない場合無視されます.<br>
     */
    public int offsetY;

    /**
     * ThumbnailSettingsを生成します.
     *
     * @param coverImage カバーとなるイメージを設定します.
     * @param width サムネイルの幅です.
     * @param height サムネイルの高さです.
     */
    public ThumbnailSettings(final Bitmap coverImage, final int width,
                             final int height) {
        this.coverImage = coverImage;


        // A negative value for either one resets both to 0, which makes the view skip all drawing
        // and thumbnail registration until it has a real size.
        if (width < 0 || height < 0) {
            this.width = 0;
            this.height = 0;
        } else {
            this.width = width;
            this.height = height;
        }

        padding = 0;
        canvasColor = Color.WHITE;
        viewColor = Color.WHITE;
        alpha = 255;
        reserved = 0;
        margin = 0;
        textSize = 10;
        textColor = Color.BLACK;
        // These defaults match the null-settings defaults in ThumbnailMergeView, apart from the
        // label text and the typeface, which are set by the view.
        mode = ThumbnailMergeView.MODE_NORMAL;
        modeX = 0;
        modeY = 0;
        offsetX = 0;
        offsetY = 0;
    }
}
