package jp.co.welrirel.android.xmdf;

/**
 * eBookFrameworkの外字画像を格納する
 */
public class GaijiImage
{
    private String gaijiString; // 外字文字列
    private int gaijiSizeY; // 外字の高さ
    private boolean gaijiIsVFont; // 縦書きフラグ
    private int gaijiSizeX; // 外字の幅
    private long gaijiDataSize; // 外字データサイズ
    private int gaijiImgKind; // 画像のデータタイプ
    private byte[] gaijiData; // 画像の外字データ
    private int[] gaijiEwxImageData; // 形式の違う外字データ

    /**
     *
     *  コンストラクタ（テキスト外字用）
     *  @param gaijistring 外字文字列
     *  @param gaijisizey 外字の高さ
     *  @param gaijiisvfont 縦書きフラグ
     */
    public GaijiImage(String gaijistring, int gaijisizey, boolean gaijiisvfont)
    {
        // 外字の高さ値チェック
        try {
            // The text glyph height must lie in 0 to 65535; the rethrow passes the exception on
            // unchanged.
            ArgumentCheck.getInstance().check(0, 65535, gaijisizey);

        } catch (IllegalArgumentException e) {
            throw e;
        }

        gaijiString = gaijistring;
        gaijiSizeY = gaijisizey;
        gaijiIsVFont = gaijiisvfont;
        // Text glyphs carry no image, so width, size, kind and both data arrays are left at zero
        // or null.
        gaijiSizeX = 0;
        gaijiDataSize = 0;
        gaijiImgKind = 0;
        gaijiData = null;
        gaijiEwxImageData = null;
    }

    /**
     *
     *  コンストラクタ(外字イメージ外字用)
     * @param gaijistring 外字文字列
     * @param gaijisizey 外字の高さ
     * @param gaijiisvfont 縦書きフラグ
     * @param gaijisizex 外字の幅
     * @param gaijidatasize 外字データサイズ
     * @param gaijiimgkind 画像のデータタイプ
     * @param gaijidata 画像の外字データ
     * @param gaijiewximagedata EWX画像の外字データ
     */
    public GaijiImage(String gaijistring, int gaijisizey, boolean gaijiisvfont,
            int gaijisizex, long gaijidatasize,
            int gaijiimgkind, byte[] gaijidata,
            int[] gaijiewximagedata)
    {
        //  外字の高さ、幅値チェック
        try {
            ArgumentCheck ac = ArgumentCheck.getInstance();
            ac.check(0, 65535, gaijisizey);
            ac.check(0, 65535, gaijisizex);

            //  外字データサイズチェック
            ac.check(0L, 4294967295L, gaijidatasize);

            //  画像タイプチェック
            ac.checkdefineFlag(gaijiimgkind, new int[] {1, 2, 4, 5});

        } catch (IllegalArgumentException e) {

            throw e;
        }

        gaijiString = gaijistring;
        gaijiSizeY = gaijisizey;
        gaijiIsVFont = gaijiisvfont;
        gaijiSizeX = gaijisizex;
        gaijiDataSize = gaijidatasize;
        gaijiImgKind = gaijiimgkind;
        // The arrays are stored as given, so later changes by the caller are seen through the
        // getters.
        gaijiData = gaijidata;
        gaijiEwxImageData = gaijiewximagedata;
    }

    /**
     * 外字データを取得
     * @return 外字データ
     */
    public byte[] getGaijiData()
    {
        return gaijiData;
    }

    /**
     * 外字データサイズを取得
     * @return 外字データサイズ
     */
    public long getGaijiDataSize()
    {
        return gaijiDataSize;
    }

    /**
     * EWX形式外字データ取得
     * @return EWX形式外字データ
     */
    public int[] getGaijiEwxImageData()
    {
        return gaijiEwxImageData;
    }

    /**
     * 外字のデータタイプを取得
     * @return 外字データタイプ
     */
    public int getGaijiImgKind()
    {
        return gaijiImgKind;
    }

    /**
     * 縦書きフラグ を取得
     * @return 縦書きフラグ
     */
    public boolean getGaijiIsVFont()
    {
        return gaijiIsVFont;
    }

    /**
     * 外字の幅を取得
     * @return 外字データの幅
     */
    public int getGaijiSizeX()
    {
        return gaijiSizeX;
    }

    /**
     * 外字の高さを取得
     * @return 外字データの高さ
     */
    public int getGaijiSizeY()
    {
        return gaijiSizeY;
    }

    /**
     * 外字の文字列を取得
     * @return 外字文字列
     */
    public String getGaijiString()
    {
        return gaijiString;
    }
}
