package jp.co.welrirel.android.xmdf;

/**
 * フォント情報の取得、設定に使用される。<br>
 * <br>
 */
public class FontInfo{
    /**
    * 文字サイズ変更
    */
    public static final int CHAR_FLAG_SIZE                 = 0x00000001;

    /**
    * 文字列出力方向変更[Y01]
    */
    public static final int CHAR_FLAG_DIR                  = 0x00000002;

    /**
    * ルビ表示
    */
    public static final int CHAR_FLAG_RUBY                 = 0x00000008;

    /**
    * テキストルビ表示[Y1H]
    */
    public static final int CHAR_FLAG_TEXT_RUBY_TYPE       = 0x00000010;

    /**
    * 文字列の行間変更[Y02]
    */
    public static final int CHAR_FLAG_LINE_PITCH           = 0x00000004;

    /**
    * 文字列の行中揃え[Y03]
    */
    public static final int CHAR_FLAG_FIT                  = 0x00000040;

    /**
    * 太字[Y06]
    */
    public static final int CHAR_FLAG_BOLD                 = 0x00000020;

    /**
    * リンク下線[Y07]
     */
    public static final int CHAR_FLAG_LINK_UNDERLINE       = 0x00000400;

    /**
    * マージン[Y08]
    */
    public static final int CHAR_FLAG_MARGIN               = 0x00000200;

    /**
     *   文字列書字モード(モーチフェイス)[Y09]
     */
    public static final int CHAR_FLAG_MOTITYPE             = 0x00000080;

    /**
     *   文字間隔[Y0A]
     */
    public static final int CHAR_FLAG_CHAR_PITCH           = 0x00000100;

    /**
     *   文字拡大率[Y0F]
     */
    public static final int CHAR_FLAG_MAGNIFY              = 0x00001000;

    /**
     * フォントの変更[Y10]
     */
    public static final int CHAR_FLAG_FONTNAME             = 0x00002000;

     /**
     * ハードウェアバイブレーション[Y11]
     */
    public static final int CHAR_FLAG_HARDWARE_VIBRATION   = 0x00004000;

    /**
     * 標準文字色変更（FL)[Y14]
     */
    public static final int CHAR_FLAG_FG_COLOR             = 0x00008000;

    /**
     * 標準文字色変更（BG)[Y14]
     */
    public static final int CHAR_FLAG_BG_COLOR             = 0x00010000;

    /**
     * バックライト点滅[Y13]
     */
    public static final int CHAR_FLAG_BACKLIGHT             = 0x00040000;

    /**
     * リンク文字色変更：フォアグランドカラー[Y15]
     */
    public static final int CHAR_FLAG_LK_COLOR             = 0x00020000;

    /**
     * テロップスピード[03H]
     */
    public static final int CHAR_FLAG_TELOP_RATE           = 0x00080000;

    /**
     * 縦組み時の見出しの表示・非表示[VIEWPOS]
     */
    public static final int CHAR_FLAG_DISP_TITLE           = 0x00100000;

    /**
     * カラムセット[03J]<BR>
     */
    public static final int CHAR_FLAG_COLUMN               = 0x00800000; 
    
    /**
     * 標準文字サイズ<BR>
     */
    public static final int CHAR_FLAG_BASE_FONT_SIZE       = 0x04000000; 
    

    /**
     * 均等割付<BR>
     */
    public static final int CHAR_FLAG_KINTOUWARITUKE_FLAG  = 0x00400000; 

    /**
     * フォントサイズの最小サイズ
     */
    public static final int FONT_SIZE_MIN                  = 0;

    /**
     * フォントサイズの最大サイズ
     */
    public static final int FONT_SIZE_MAX                  = 0xFF;

    /** 行ピッチ設定値 最小サイズ */
    public static final int LINE_PITCH_MIN                 = 0;
    /** 行ピッチ設定値 最大サイズ */
    public static final int LINE_PITCH_MAX                 = 5;

    /** 文字間隔設定値 最小サイズ */
    public static final int CHAR_PITCH_MIN                = 0;
    /** 文字間隔設定値 最大サイズ */
    public static final int CHAR_PITCH_MAX                 = 5;
    
    /** 文字間隔設定値 中間位置 */
    public static final int CHARPITCH_MIDDLE_INDEX         = 0;

    /** 文字間隔設定値 (インデックス1の位置) */
    public static final int CHARPITCH_INDEX1               = 0;

    
    /** 行ピッチ設定値 中間位置 */
    public static final int LINEPITCH_MIDDLE_INDEX         = 0;
    /** 行ピッチ設定値 (インデックス1のフォント比率) */
    public static final int LINEPITCH_FONTRATEINDEX1       = 250;
    /** 行ピッチ設定値 (インデックス1の基準比率) */
    public static final int LINEPITCH_BASERATE_INDEX1      = 130;

    /** 行ピッチ 最小比率 */
    public static final int LINEPITCH_MIN_RATE             = 50;
    /** 行ピッチ 最小比率 (プレビュー) */
    public static final int LINEPITCH_MIN_RATE_PREVIEW             = 25;
    /** 行ピッチ 最大比率 */
    public static final int LINEPITCH_MAX_RATE             = 100;
    /** 行ピッチ 最大比率 (プレビュー) */
    public static final int LINEPITCH_MAX_RATE_PREVIEW             = 25;


    /** マージン設定値 最小サイズ */
    public static final int MARGIN_MIN                     = 0;
    /** マージン設定値 最大サイズ */
    public static final int MARGIN_MAX                     = 4;
    /** マージン設定値 中間位置 */
    public static final int MARGIN_MIDDLE_INDEX            = 0;
    /** マージン設定値 (インデックス1の位置) */
    public static final int MARGIN_INDEX1                  = 7;

    /** 文字拡大率 最小値 */
    public static final int MAGNIFY_RATE_MIN                  = 100;

    /** 文字拡大率 最大値 */
    public static final int MAGNIFY_RATE_MAX                  = 200;

    /** カラム設定値 なし */
    public static final int COLUMN_SETTING_NON                  = 0;
    /** カラム設定値 自動 */
    public static final int COLUMN_SETTING_AUTO                  = 0xffff;
    /**
     * カラム指定<BR>
     */
    public static final int AUTO_COLUMN_SET                  = 0xffff;
    
    /** 標準フォントサイズ設定値 なし */
    public static final int DEFAULT_NO_FONTSIZE              = 0;

    /**
     * テキストルビ タイプ：なし<BR>
     */
    public static final int TEXT_RUBY_TYPE_NONE = 0x00;

    /**
     * テキストルビ タイプ：()形式ルビ<BR>
     */
    public static final int TEXT_RUBY_TYPE_KAKKO = 0x01; // ()形式ルビ

    /**
     * テキストルビ タイプ：|《》形式ルビ<BR>
     */
    public static final int TEXT_RUBY_TYPE_AOZORA = 0x02; // |《》形式ルビ


    /**
     * 縦組みでの見出し表示判断用：表示しない<BR>
     */
    public static final int DISP_FLOWTITLE_OFF = 0; // 表示しない(flowalignの設定通り)
    /**
     * 縦組みでの見出し表示判断用：左側に表示<BR>
     */
    public static final int DISP_FLOWTITLE_LEFT = 1; // 左側に表示
    /**
     * 縦組みでの見出し表示判断用：右側に表示<BR>
     */
    public static final int DISP_FLOWTITLE_RIGHT = 2; // 右側に表示
    /**
     * 縦組みでの見出し表示判断用：左右自動切り替え<BR>
     */
    public static final int DISP_FLOWTITLE_AUTO = 3; // 左右自動切り替え

    /**
     * 縦組み時の見出しの文字サイズのデフォルト値<BR>
     */
    private static final int DEFAULT_DISP_FLOW_TITLE_FONTSIZE = 8;

    
    /**
     * 最小文字間隔データ<BR>
     */
    private LtxCharPitchDataInfo charPitchData;

    /**
     * フォントサイズデータ<BR>
     */
    private LtxFontSizeDataInfo fontSizeData;

    /**
     * 最小マージンデータ<BR>
     */
    private LtxMarginDataInfo marginData;

    /**
     * 最小行間データ<BR>
     */
    private LtxLinePitchDataInfo linePitchData;

    /**
     * フラグ
     */
    private long flag;

    /**
     * 文字属性：文字サイズ
     */
    private byte size;

    /**
     * 文字属性：出力方向
     */
    private boolean dir_flag;

    /**
     * 文字属性：行間値
     */
    private int line_pitch;

    /**
     * 文字属性：ルビ情報有効化
     */
    private boolean ruby_flag;

    /**
     * 文字属性：テキストルビ種類
     */
    private byte text_ruby_type;

    /**
     * 文字属性：中央揃え
     */
    private boolean fit_flag;

    /**
     * 文字属性：太字
     */
    private boolean bold_flag;

    /**
     * リンク下線フラグ
     */
    private boolean link_underline_flag;

    /**
     * 文字属性：マージン
     */
    private int margin;

    /**
     * 文字属性：MOTIフェイスの使用
     */
    private boolean motitype_flag;

    /**
     * 文字属性：文字間隔
     */
    private int char_pitch;
    /**
     * 文字属性：拡大率
     */
    private long magnify_rate;
    
    /**
     * 文字属性：フォント名
     */
    private String fontName = "";

    /**
     * 文字属性：ハードウェアバイブレーション有効化
     */
    private boolean hardware_vibration_flag;

    /**
     * 文字属性：テキスト標準前景色[FL]
     */
    private int fgcolor;

    /**
     * 文字属性：テキスト標準背景色[FL]
     */
    private int bgcolor;

    /**
     * 文字属性：バックライトの点滅設定[13]
     */
    private boolean backlight_blink_flag;

    /**
     * 文字属性：リンク文字前景色[FL]
     */
    private int link_fgcolor;

    /**
     * 文字属性：テロップ流れる速度
     */
    private long telop_rate;

    /**
     * 文字属性：カラム指定
     */
    private int columnSetting = 0;
    
    
    /**
     * Has no flag bit of its own; setColumnCenterSpread sets CHAR_FLAG_COLUMN.
     */
    private boolean columnCenterSpread = false;

    
    /**
     * 文字属性：標準文字サイズ<BR>
     */
    private int mBaseFontSize = 0;
    
    
  /**
   * 縦組み時の見出し表示有無
   */
  private int diaplayFlowTitleFlag = 0; // デフォルトは表示しない


    /**
     * 縦組み時の見出しの文字サイズ<BR>
     */
    private int mDispFlowTitleFontSize = DEFAULT_DISP_FLOW_TITLE_FONTSIZE;

    /**
     * 文字属性：均等割付するか
     */
    private boolean kintouWarituke_flag  = false;  


    /**
     * フォントの基本情報<BR>
     * <br>
     * 
     * @return flag 詳しくはクラス変数flagの説明
     */
    public long getFlag() {
        // Each bit records that the matching setter was called at least once. Setters only OR bits
        // in and nothing here clears them, so a bit stays set even if a later call stores a
        // default-looking value.
        return flag;
    }
    /**
    * 標準文字サイズ変更の設定<BR>
    * <dl>
    * <dd style="margin-left:80px">文書末の指定値</dd>
    * <li>文字ポイントを直接指定<BR>
    * <br>
    * <dd style="margin-left:80px">0～255</dd>
     * <li>デフォルト　:　デフォルトのフォントサイズ<BR>
     * <br>
     * <dd style="margin-left:80px">0</dd>
    * </dl>
    * <br>
    * @param size
    * <dl>
    * <dd style="margin-left:40px">文字サイズ変更の値を設定<BR>
    * </dl>
    * @exception outRange 引数の範囲外<BR>
    *            
    * <br>
    * @serial対応
    */
    public void setBaseFontSize(int size) {
        try {
            ArgumentCheck  argumentCheck =  ArgumentCheck.getInstance();
            // Zero is accepted and stands for no base font size (DEFAULT_NO_FONTSIZE). The range
            // is 0 to 255.
            argumentCheck.check(DEFAULT_NO_FONTSIZE,FONT_SIZE_MAX,size);
            mBaseFontSize = size;
            // The bit is set only after the range check passes, so a rejected size leaves both the
            // value and the flag unchanged.
            flag |= FontInfo.CHAR_FLAG_BASE_FONT_SIZE;
        } catch (IllegalArgumentException e) {
            throw e;
        }
    }

    /**
     * 標準文字サイズを取得<BR>
     * <br>
     * 
     * @return 標準文字サイズ変更の値<BR>
     * <BR>
     * @severial対応
     */
    public int getBaseFontSize() {
        return mBaseFontSize;
    }
    
    /**
     * 縦組み時の見出しの文字サイズを取得<BR>
     * <br>
     * なし
     * 
     * @return 見出しサイズ<BR>
     * 
     * <BR>
     */
    public int getDispFlowTitleFontSize() {
        return mDispFlowTitleFontSize;
    }

    /**
     * 縦組み時の見出しの文字サイズ設定<BR>
     * <br>
     * @param size
     *            (int) <br>
     * 
     * <BR>
     * @severial対応
     */
  public void setDispFlowTitleFontSize(int size) {
    try {
      ArgumentCheck argumentCheck = ArgumentCheck.getInstance();
      // Same 0 to 255 range as the base font size.
      argumentCheck.check(DEFAULT_NO_FONTSIZE, FONT_SIZE_MAX, size);
      mDispFlowTitleFontSize = size;
      // Shares CHAR_FLAG_DISP_TITLE with setDispFlowTitleFlag, so this bit alone cannot tell which
      // of the two was set.
      flag |= FontInfo.CHAR_FLAG_DISP_TITLE;
    } catch (IllegalArgumentException e) {
      throw e;
    }
  }

    /**
     * 文字属性：文字サイズ<BR>
     * <br>
     * なし
     * 
     * @return 文字サイズ値<br>
     */
    public byte getCharSizeIndex() {
        return size;
    }

    /**
     * 文字サイズ変更の設定<BR>
     * <dl>
     * <dd style="margin-left:80px">文書末の指定値</dd>
     * <li>文字ポイントを直接指定<BR>
     * <br>
     * <dd style="margin-left:80px">0～255<dd>
     * <li>デフォルト　:　デフォルトのフォントサイズ<BR>
     * <br>
     * <dd style="margin-left:80px">0</dd>
     * </dl>
     * <br>
     * @param size
     * <dl>
     * <dd style="margin-left:40px">文字サイズ変更の値を設定<BR>
     * </dl>
     * @exception outRange 引数の範囲外<BR>
     * <BR>
     * @serial対応
     */
    public void setCharSizeIndex(byte size) {
        try {
          // byte is signed, so sizes 128 to 255 arrive negative. They, along with 0, are replaced
          // by a fallback here.
          if (size <= DEFAULT_NO_FONTSIZE) {
            // The base size is also cast to byte. A base size of 200 becomes -56, which is not
            // positive, so the fallback of 8 is used instead.
            if ((byte) mBaseFontSize > DEFAULT_NO_FONTSIZE) {
              size = (byte)mBaseFontSize;
            } else {
              // The fallback reuses the title font size default, which is 8.
              size = DEFAULT_DISP_FLOW_TITLE_FONTSIZE;
            }
          }
          
            // Runs after the substitution, so the stored size is always between 1 and 127 and
            // never 0.
            ArgumentCheck.getInstance().check(FONT_SIZE_MIN, FONT_SIZE_MAX,
                    (short)size);
            this.size = size;
            flag |= FontInfo.CHAR_FLAG_SIZE;
        } catch (IllegalArgumentException e) {
            throw e;
        }
    }

    /**
     * 文字属性：文字出力方向<BR>
     * <br>
     * なし
     * 
     * @return true:横方向 false:縦方向<br>
     */
    public boolean getDirection() {
        return dir_flag;
    }

    /**
     * 文字列出力方向変更の設定<BR>
     * <dl>
     * <dt>
     * <dd style="margin-left:40px">文書末の指定値</dd>
     * <li>文字列方向二従ウ :　ファイル末のデフォルト指<BR>
     * <br>
     * <dd style="margin-left:80px">true</dd>
     * <li>横出し　:　連携アプリのセット<BR>
     * <br>
     * <dd style="margin-left:80px">false</dd>
     * </dl>
     * <br>
     * @param dir_flag
     * <dl>
     * <dd style="margin-left:40px">文字列出力方向変更の値を設定<BR>
     * </dl>
     * <br>
     */
    public void setDirection(boolean dir_flag) {
        this.dir_flag = dir_flag;
        flag |= FontInfo.CHAR_FLAG_DIR;
    }

    /**
     * 文字属性：フォント名<BR>
     * <br>
     * なし
     * <br>
     * @return String フォント名文字列
     * 
     */
    public String getFontName() {
        return fontName;

    }

    /**
     * フォントファイル名の設定<BR>
     * <dl>
     * フォントファイルを指定</dl>
     * <br>
     * @param fontName
     *            (String)<br>
     *            フォント名文字列
     * 
     */
    public void setFontName(String fontName) {
        this.fontName = fontName;
        flag |= FontInfo.CHAR_FLAG_FONTNAME;
    }

    /**
     * 文字属性：文字列の行間変更<BR>
     * <br>
     * なし
     * 
     * @return 行間値<br>
     */
    public int getLinePitch() {
        return line_pitch;
    }

    /**
     * 文字列の行間変更の設定<BR>
     * <br>
     * @param linePitch
     * <dl>
     * <dd style="margin-left:40px">行間値 0-5</dd>
     * </dl>
     * 
     * @exception outRange
     * <dl>
     * <dd style="margin-left:40px">引数の範囲外<BR>
     * </dl>
     * <br>
     */
    public void setLinePitch(int linePitch) {
        try {
            // Only 0 to 5 is accepted. The flag bit is set only after the check passes.
            ArgumentCheck.getInstance().check(LINE_PITCH_MIN, LINE_PITCH_MAX,
                    linePitch);
            line_pitch = linePitch;
            flag |= FontInfo.CHAR_FLAG_LINE_PITCH;
        } catch (IllegalArgumentException e) {
            throw e;
        }
    }

    /**
     * 文字数値リスト：行間値を取得<BR>
     * <br>
     * なし
     * 
     * @return <br>
     *         LtxLinePitchDataInfo　行間値のリスト
     */
    public LtxLinePitchDataInfo getLtxLinePitchDataInfo() {
        return linePitchData;
    }

    /**
     * 文字数値リストの設定<BR>
     * <dl>
     * <dt>
     * <dd style="margin-left:40px">行間値の情報を設定</dd>
     * </dl>
     * <br>
     * @param date
     *            (LtxLinePitchDataInfo)<br>
     *            行間値列のリスト<br>
     */
    public void setLtxLinePitchDataInfo(LtxLinePitchDataInfo date) {
        // Like the other Ltx data setters, this stores the reference without setting any flag bit.
        // Null is stored as given.
        linePitchData = date;
    }

    /**
     * 文字属性：ルビ<BR>
     * <br>
     * なし
     * 
     * @return true ルビあり　false ルビなし<br>
     */
    public boolean getRubyFlag() {
        return ruby_flag;
    }

    /**
     * ルビ表示を有効にするかの設定<BR>
     * <br>
     * 
     * @param rubyFlag
     *            <br>
     *            ルビの表示非表示<br>
     */
    public void setRubyFlag(boolean rubyFlag) {
        this.ruby_flag = rubyFlag;
        flag |= FontInfo.CHAR_FLAG_RUBY;

    }  

    

    /**
     * 文字属性：テキストルビ種類<BR>
     * <br>
     * なし
     * 
     * @return テキストルビ種類<br>
     */
    public byte getTextRubyFlag() {
        return text_ruby_type;
    }

    /**
     * テキストルビ種類の設定<BR>
     * <dl>
     * <dd style="margin-left:40px">文書末の指定値</dd>
     * <li>出力しないようにする :　無記述もしくは０<BR>
     * <br>
     * <dd style="margin-left:80px">FontInfo.TEXT_RUBY_TYPE_NONE </dd>
     * <li>（）形式ルビを有効にする :　１<BR>
     * <br>
     * <dd style="margin-left:80px">FontInfo.TEXT_RUBY_TYPE_KAKKO</dd>
     * <li> 　<BR>
     * <br>
     * <dd style="margin-left:80px"> |《》形式ルビを有効にする :　２
     * </dd>
     * </dl>
     * <br>
     * @param textRubyFlag
     *            (byte)<br>
     *            テキストルビ種類<br>
     * @serial対応
     */
    public void setTextRubyFlag(byte textRubyFlag) {
        try {
            // Only NONE (0), KAKKO (1) and AOZORA (2) are allowed.
            ArgumentCheck.getInstance().checkdefineFlag(textRubyFlag,
                    new int[] { FontInfo.TEXT_RUBY_TYPE_NONE,
                            FontInfo.TEXT_RUBY_TYPE_KAKKO,
                            FontInfo.TEXT_RUBY_TYPE_AOZORA });
            text_ruby_type = textRubyFlag;
            flag |= FontInfo.CHAR_FLAG_TEXT_RUBY_TYPE;

        } catch (IllegalArgumentException e) {
            throw e;
        }
    }

    /**
     * 文字属性：文字揃え<BR>
     * <br>
     * なし
     * 
     * @return false 左揃え true 中央揃え<br>
     */
    public boolean getFitFlag() {
        return fit_flag;
    }

    /**
     * 文字列の行中揃えの設定<BR>
     * <dl>
     * <dd style="margin-left:40px">文書末の指定値</dd>
     * <li>する<BR>
     * <br>
     * <dd style="margin-left:80px">flag=ON</dd>
     * <li>しない<BR>
     * <br>
     * <dd style="margin-left:80px">flag=OFF</dd>
     * </dl>
     * <br>
     * @serial対応
     */
    public void setFitFlag(boolean fit_flag) {
        this.fit_flag = fit_flag;
        flag |= FontInfo.CHAR_FLAG_FIT;
    }

    /**
     * 文字属性：縦組み時の見出しの表示の設定<BR>
     * 
     * <br>
     * なし
     * 
     * @param on 0:表示しない 1:左　2:右　3:自動左右切り替え<br>
     * @serial対応
     */
  public void setDispFlowTitleFlag(int on) {
    try {
      // No range check is done here. Values other than 0 to 3 are stored as given.
      diaplayFlowTitleFlag = on;
      // Same bit as setDispFlowTitleFontSize.
      flag |= FontInfo.CHAR_FLAG_DISP_TITLE;
    } catch (IllegalArgumentException e) {
      throw e;
    }
  }

    /**
     * 縦組み時の見出し表示の設定を取得<BR>
     * 
     * <br>
     * なし
     * 
     * @serial対応
     */
  public int getDispFlowTitleFlag() {
    return diaplayFlowTitleFlag;
  }



    /**
     * 文字属性：太字<BR>
     * <br>
     * なし
     * 
     * @return true 太字 false 標準<br>
     */
    public boolean getBoldFlag() {
        return bold_flag;
    }

    /**
     * 太字の設定<br>
     * <dl>
     * <dd style="margin-left:80px">する<BR>
     * flag=ON　</dd>
     * <dd style="margin-left:80px">しない<BR>
     * flag=OFF　</dd>
     * </dl>
     * <br>
     * @param on
     * <dl>
     * <dd style="margin-left:40px">する<BR>
     * flag=ON　</dd>
     * <dd style="margin-left:40px">しない<BR>
     * flag=OFF　</dd>
     * </dl>
     * @serial対応
     */
    public void setBoldFlag(boolean on) {
        bold_flag = on;
        flag |= FontInfo.CHAR_FLAG_BOLD;
    }

    /**
     * 文字属性：リンク下線<BR>
     * <br>
     * なし
     * 
     * @return false 線なし true 線あり<br>
     */
    public boolean getLinkUnderLineFlag() {
        return link_underline_flag;
    }

    /**
     * リンク下線表示の設定<BR>
     * <dl>
     * <dt>
     * <dd style="margin-left:40px">文書末の指定値</dd>
     * <li>する<BR>
     * <br>
     * <dd style="margin-left:80px">true</dd>
     * <li>しない<BR>
     * <br>
     * <dd style="margin-left:80px">false</dd>
     * </dl>
     * <br>
     * @param linkUnderLineFlag
     *            (boolean) true 下線あり false 下線なし <br>
     * 
     * @serial対応
     */
    public void setLinkUnderLineFlag(boolean linkUnderLineFlag) {
        this.link_underline_flag = linkUnderLineFlag;
        flag |= FontInfo.CHAR_FLAG_LINK_UNDERLINE;
    }

    /**
     * 文字属性：マージン<BR>
     * <br>
     * なし
     * 
     * @return マージン値<br>
     */
    public int getMargin() {
        return margin;
    }

    /**
     * マージンの設定<BR>
     * <br>
     * @param left_none_right
     *            (int)<br>
     * 
     *            <dl>
     *            <dd style="margin-left:40px">0-4</dd>
     *            </dl>
     * <br>
     * @serial対応
     */
    public void setMargin(int left_none_right) {
        try {
            // Only 0 to 4 is accepted.
            ArgumentCheck.getInstance().check(MARGIN_MIN, MARGIN_MAX,
                    left_none_right);
            margin = left_none_right;
            flag |= FontInfo.CHAR_FLAG_MARGIN;
        } catch (IllegalArgumentException e) {
            throw e;
        }
    }

    /**
     * 文字数値リスト：マージンを取得<BR>
     * <br>
     * なし
     * 
     * @return <br>                       
     *         LtxMarginDataInfo　変換後　マージン
     */
    public LtxMarginDataInfo getLtxMarginDataInfo() {
        return marginData;
    }

    /**
     * 文字数値リストの設定<BR>
     * <dl>
     * <dt>
     * <dd style="margin-left:40px">マージンの情報を設定</dd>
     * </dl>
     * <br>
     * @param date
     *            (LtxMarginDataInfo)<br>
     * <br>
     * マージン値列のリスト<br>
     * @serial対応
     */
    public void setLtxMarginDataInfo(LtxMarginDataInfo date) {
        marginData = date;
    }

    /**
     * 文字属性：MOTIフェイスの使用<BR>
     * <br>
     * なし
     * 
     * @return true 　MOTI　false 標準書字<br>
     */
    public boolean getMotiTypeFlag() {
        return motitype_flag;
    }

    /**
     * 文字書字モードの設定<BR>
     * <dl>
     * <dd style="margin-left:40px">文書末の指定値</dd>
     * <li>標準<BR>
     * <br>
     * <dd style="margin-left:80px">false</dd>
     * <li>モチ<BR>
     * <br>
     * <dd style="margin-left:80px">true</dd>
     * 
     * </dl>
     * <br>
     * @param motitype_flag
     *            (boolean)<br>
     * <br>
     * 文字書字モード<br>
     * @serial対応
     */
    public void setMotiTypeFlag(boolean motitype_flag) {
        this.motitype_flag = motitype_flag;
        flag |= FontInfo.CHAR_FLAG_MOTITYPE;
    }

    /**
     * 文字属性：文字間隔<BR>
     * <br>
     * なし
     * 
     * @return 文字間隔<br>
     */
    public int getCharPitch() {
        return char_pitch;
    }

    /**
     * 文字間隔の設定<BR>
     * <br>
     * @param char_pitch
     *            (int) 0-5<br>
     * @exception outRange 引数の範囲外<BR>
     */
    public void setCharPitch(int char_pitch) {
        try {
            // Only 0 to 5 is accepted.
            ArgumentCheck.getInstance().check(CHAR_PITCH_MIN, CHAR_PITCH_MAX,
                    char_pitch);
            this.char_pitch = char_pitch;
            flag |= FontInfo.CHAR_FLAG_CHAR_PITCH;
        } catch (IllegalArgumentException e) {
            throw e;
        }
    }

    /**
    * 文字拡大率の取得<BR>
    * <br>
    * なし
    * 
    * @return MagnifyRate<br>
    * <br>
    * @serial対応
    */
    public long getMagnifyRate() {
        return this.magnify_rate;
    }

    /**
    * 文字拡大率の設定<BR>
    * <dl>
    * <dt>
    * <dd style="margin-left:40px">設定</dd>
    * </dl>
    * <br>
    * @exception illegalArgument
    * <br>
    * @serial対応
    */
    public void setMagnifyRate( long magnify_rate)
    {
        try {
            // Both bounds are widened to long to match the parameter. The range is 100 to 200, and
            // a rejected value keeps the previous rate and flag.
            ArgumentCheck.getInstance().check((long) MAGNIFY_RATE_MIN, (long) MAGNIFY_RATE_MAX,
                    magnify_rate);
            this.magnify_rate = magnify_rate;
            flag |= FontInfo.CHAR_FLAG_MAGNIFY;
        } catch (IllegalArgumentException e) {
            throw e;
        }
    }

    /**
     * 文字属性：ハードウェアバイブレーション有効化<BR>
     * <br>
     * なし
     * 
     * @return 有効ならtrue 無効ならfalse<br>
     */
    public boolean getHardwareVibrationFlag() {
        return hardware_vibration_flag;
    }

    /**
     * バイブレーションの設定<BR>
     * <dl>
     * <dd style="margin-left:40px">文書末の指定値</dd>
     * <li>有効<BR>
     * <br>
     * <dd style="margin-left:80px">true</dd>
     * <li>無効<BR>
     * <br>
     * <dd style="margin-left:80px">false</dd>
     * 
     * </dl>
     * <br>
     * @param on
     * <dl>
     * <dd style="margin-left:40px">　バイブレーションの有効無効をセット</dd>
     * </dl>
     * <br>
     * <br>
     * @serial対応
     */
    public void setHardwareVibrationFlag(boolean on) {
        this.hardware_vibration_flag = on;
        flag |= FontInfo.CHAR_FLAG_HARDWARE_VIBRATION;
    }

    /**
     * 文字属性：テキスト標準前景色<BR>
     * <br>
     * なし
     * 
     * @return テキスト標準前景色<br>
     */
    public int getForegroundColor() {
        return fgcolor;
    }

    /**
     * テキスト標準前景色の設定<BR>
     * <dl>
     * <dt>
     * <dd style="margin-left:40px">設定</dd>
     * </dl>
     * <br>
     * <br>
     * @serial対応
     */
    public void setForegroundColor(int fgcolor) {
        // The colour is stored without a check. The int layout is decided by the code that reads
        // it.
        this.fgcolor = fgcolor;
        flag |= FontInfo.CHAR_FLAG_FG_COLOR;
    }

    /**
     * 文字属性：テキスト標準背景色<BR>
     * <br>
     * なし
     * 
     * @return テキスト標準背景色<br>
     */
    public int getBackgroundColor() {
        return bgcolor;
    }

    /**
     * テキスト標準背景色の設定<BR>
     * <dl>
     * <dt>
     * <dd style="margin-left:40px">設定</dd>
     * </dl>
     * <br>
     * <br>
     * @serial対応
     */
    public void setBackgroundColor(int bgcolor) {
        this.bgcolor = bgcolor;
        flag |= FontInfo.CHAR_FLAG_BG_COLOR;
    }

    /**
     * 文字属性：バックライト点滅フラグ<BR>
     * <br>
     * なし
     * 
     * @return true バックライト点滅 false バックライト通常<br>
     * @serial対応
     */
    public boolean getBacklightBlinkFlag() {
        return backlight_blink_flag;
    }

    /**
     * 文字属性：バックライト点滅フラグの設定<BR>
     * <dl>
     * <dt> バックライトの設定</dt>
     * <br>
     * <br>
     * @param on
     *            バックライトの点滅設定（ON=点滅 OFF=通常点灯）<br>
     * <br>
     * @serial対応
     */
    public void setBacklightBlinkFlag(boolean on) {
        this.backlight_blink_flag = on;
        flag |= FontInfo.CHAR_FLAG_BACKLIGHT;
    }

    /**
     * 文字属性：リンク文字前景色<BR>
     * <br>
     * なし
     * 
     * @return リンク文字前景色<br>
     */
    public int getLinkColor() {
        return link_fgcolor;
    }

    /**
     * リンク文字前景色の設定<BR>
     * <dl>
     * <dt>
     * <dd style="margin-left:40px">設定</dd>
     * </dl>
     * <br>
     * <br>
     * @serial対応
     */
    public void setLinkColor(int linkcolor) {
        this.link_fgcolor = linkcolor;
        flag |= FontInfo.CHAR_FLAG_LK_COLOR;
    }

    /**
     * 文字属性：テロップ流れる速度<BR>
     * <br>
     * なし
     * 
     * @return テロップ流れる速度 <br>
     */
    public long getTelopRate() {
        return telop_rate;
    }

    /**
     * テロップ流れる速度の設定<BR>
     * <dl>
     * <dt>
     * <dd style="margin-left:40px">設定</dd>
     * </dl>
     * <br>
     * <br>
     * @serial対応
     */
    public void setTelopRate(long telop_rate) {
        this.telop_rate = telop_rate;
        flag |= FontInfo.CHAR_FLAG_TELOP_RATE;
    }

    /**
     * 文字属性：カラム設定の取得<BR>
     * <br>
     * なし
     * 
     * @return カラム設定値<BR>
     * @serial対応
     */
    public int getColumnSetting() {
        return columnSetting;
    }

    /**
     * カラム設定の設定<BR>
     * @param column
     * <dl>
     * <dd style="margin-left:40px">カラム設定値</dd>
     * </dl>
     * @serial 対応 
     */
    public void setColumnSetting(int column) {
        // The value is stored without a check. COLUMN_SETTING_AUTO (0xffff) and COLUMN_SETTING_NON
        // (0) are the named values.
        this.columnSetting = column;
        flag |= FontInfo.CHAR_FLAG_COLUMN;
    }


  /**
     * 文字属性：均等割付<BR>
     * <br>
     * なし
     * 
     * @return 均等割付するか<BR>
     */
    public boolean getKintouWaritukeFlag() {
        return kintouWarituke_flag;
    }

    /**
     * 均等割付の設定<BR>
     * <dl>
     * <dd style="margin-left:80px">文書末の指定値</dd>
     * <li>しない<BR>
     * <br>
     * <dd style="margin-left:80px">false</dd>
     * <li>する　　　<BR>
     * <br>
     * <dd style="margin-left:80px">true</dd>
     * </dl>
     * <br>
     * @param flag
     * <dl>
     * <dd style="margin-left:40px">均等割付設定値</dd>
     * </dl>
     */
    public void setKintouWaritukeFlag(boolean flag) {
        this.kintouWarituke_flag = flag;
        // The parameter named flag hides the field, so this.flag is needed to reach the bit mask.
        this.flag |= FontInfo.CHAR_FLAG_KINTOUWARITUKE_FLAG;
    }
    
    
    /**
     * 文字属性：カラム中央寄せ設定の取得<BR>
     * <br>
     * なし
     * 
     * @return カラム中央寄せ設定値<BR>
     * @serial対応
     */
    public boolean getColumnCenterSpread() {
        return columnCenterSpread;
    }
    
  /**
   * カラム中央寄せの設定<BR>
   * <dl>
   * <dd style="margin-left:80px">文書末の指定値</dd>
   * <li>する<BR>
   * <br>
   * <dd style="margin-left:80px">true</dd>
   * <li>しない　<BR>
   * <br>
   * <dd style="margin-left:80px">false</dd>
   * </dl>
   * @param columnCenterSpread
   * <dl>
   * <dd style="margin-left:40px">カラム中央寄せ設定値</dd>
   * </dl>
   */
    public void setColumnCenterSpread(boolean columnCenterSpread) {
        this.columnCenterSpread = columnCenterSpread;
        // Sets the same CHAR_FLAG_COLUMN bit as setColumnSetting, so a set bit does not show which
        // of the two was called.
        this.flag |= FontInfo.CHAR_FLAG_COLUMN;
    }

    /**
     * 文字数値リスト：フォントサイズを取得<BR>
     * <br>
     * なし
     * 
     * @return <br>                       
     *         LtxFontSizeDataInfo　変換後　フォントサイズ
     */
    public LtxFontSizeDataInfo getLtxFontSizeDataInfo() {
        return fontSizeData;
    }

    /**
     * 文字数値リストの設定<BR>
     * <dl>
     * <dt>
     * <dd style="margin-left:40px">文字数値の情報を設定</dd>
     * </dl>
     * <br>
     * @param data
     *            (LtxFontSizeDataInfo)<br>
     * <br>
     * フォントサイズ列のリスト
     */
    public void setLtxFontSizeDataInfo(LtxFontSizeDataInfo data) {
        fontSizeData = data;
    }

    /**
     * 文字数値リスト：文字間値を取得<BR>
     * <br>
     * なし
     * 
     * @return <br>
     *         LtxCharPitchDataInfo　文字間値のリスト
     * @serial対応
     */
    public LtxCharPitchDataInfo getLtxCharPitchDataInfo() {
        return charPitchData;
    }

    /**
     * 文字数値リストの設定<BR>
     * <dl>
     * <dt>
     * <dd style="margin-left:40px">文字間値の情報を設定</dd>
     * </dl>
     * <br>
     * @param date
     *            (LtxCharPitchDataInfo)<br>
     *            文字間値列のリスト
     * @serial対応
     */
    public void setLtxCharPitchDataInfo(LtxCharPitchDataInfo date) {
        charPitchData = date;
    }
}
