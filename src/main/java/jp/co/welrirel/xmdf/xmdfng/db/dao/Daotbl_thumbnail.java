/*
 * Holds one row of the tbl_thumbnail table in kjroot.db as a bean and turns a query result into a
 * list of beans. getSelectAllString lists twelve columns from the COLN_ constants in a fixed
 * order, then adds the table name and an optional ORDER BY. setDaoDataListAllColumn reads each
 * cursor row by position 0 to 11 into a new instance, then closes the cursor. Every selected
 * column has a matching field and setter, so each field of a row bean is set from the row. The
 * columns overlap tbl_bigimage's but sit at different positions, so indexes can't be copied
 * between the two classes.
 */
package jp.co.welrirel.xmdf.xmdfng.db.dao;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;

/**
 * tbl_thumbnailのクラス
 *
 * 画像情報が格納されたテーブルのデータクラス
 */
public class Daotbl_thumbnail extends DaoBase {
    /**
     * コンストラクタ
     */
    public Daotbl_thumbnail() {
        // Creates a bean with no Context; the row loop uses this form for each row it builds.
        super(null,"kjroot.db");
    }

    /**
     * コンストラクタ
     * @param context Context
     */
    public Daotbl_thumbnail(Context context) {
        super(context,"kjroot.db");
    }
    // メンバ変数
    /** サムネイルID */
    private Integer COLV_thumbnail_id;
    /** ビューID */
    private Integer COLV_view_id;
    /** 表示順 */
    private Integer COLV_dsp_order;
    /** レベル */
    private Integer COLV_level;
    /** 幅 */
    private Integer COLV_width;
    /** 高さ */
    private Integer COLV_height;
    /** 背景色 */
    private Integer COLV_bgcolor;
    /** ページ表現 */
    private Integer COLV_page_expression;
    /** ファイル種別 */
    private Integer COLV_file_type;
    /** ファイル名 */
    private String COLV_file_name;
    /** 大見出し名 */
    private String COLV_caption;
    /** リンク先URL */
    private String COLV_link;

    // カラム名
    /** サムネイルID */
    public static final String COLN_thumbnail_id = "thumbnail_id";
    /** ビューID */
    public static final String COLN_view_id = "view_id";
    /** 表示順 */
    public static final String COLN_dsp_order = "dsp_order";
    /** レベル */
    public static final String COLN_level = "level";
    /** 幅 */
    public static final String COLN_width = "width";
    /** 高さ */
    public static final String COLN_height = "height";
    /** 背景色 */
    public static final String COLN_bgcolor = "bgcolor";
    /** ページ表現 */
    public static final String COLN_page_expression = "page_expression";
    /** ファイル種別 */
    public static final String COLN_file_type = "file_type";
    /** ファイル名 */
    public static final String COLN_file_name = "file_name";
    /** 大見出し名 */
    public static final String COLN_caption = "caption";
    /** リンク先URL */
    public static final String COLN_link = "link";

    /**
     * 主キーの追加
     */
    public void addPrimaryKey(){
        // Registers thumbnail_id with DaoBase as the key column. Unlike in tbl_bigimage, the key
        // is also selected, at position 0, so row beans carry it.
        super.addPrimaryKeys(COLN_thumbnail_id);
    }

    /**
     * このデータクラスが持つ背景色の取得
     * @return このデータクラスが持つ背景色
     */
    public Integer getCOLV_bgcolor() {
        return COLV_bgcolor;
    }
    /**
     * このデータクラスが持つ大見出し名の取得
     * @return このデータクラスが持つ大見出し名
     */
    public String getCOLV_caption() {
        return COLV_caption;
    }
    /**
     * このデータクラスが持つ表示順の取得
     * @return このデータクラスが持つ表示順
     */
    public Integer getCOLV_dsp_order() {
        return COLV_dsp_order;
    }
    /**
     * このデータクラスが持つファイル名の取得
     * @return このデータクラスが持つファイル名
     */
    public String getCOLV_file_name() {
        return COLV_file_name;
    }
    /**
     * このデータクラスが持つファイル種別の取得
     * @return このデータクラスが持つファイル種別
     */
    public Integer getCOLV_file_type() {
        return COLV_file_type;
    }
    /**
     * このデータクラスが持つ高さの取得
     * @return このデータクラスが持つ高さ
     */
    public Integer getCOLV_height() {
        return COLV_height;
    }
    /**
     * このデータクラスが持つレベルの取得
     * @return このデータクラスが持つレベル
     */
    public Integer getCOLV_level() {
        return COLV_level;
    }
    /**
     * このデータクラスが持つリンク先URLの取得
     * @return このデータクラスが持つリンク先URL
     */
    public String getCOLV_link() {
        return COLV_link;
    }
    /**
     * このデータクラスが持つページ表現の取得
     * @return このデータクラスが持つページ表現
     */
    public Integer getCOLV_page_expression() {
        return COLV_page_expression;
    }
    /**
     * このデータクラスが持つサムネイルIDの取得
     * @return このデータクラスが持つサムネイルID
     */
    public Integer getCOLV_thumbnail_id() {
        return COLV_thumbnail_id;
    }
    /**
     * このデータクラスが持つビューIDの取得
     * @return このデータクラスが持つビューID
     */
    public Integer getCOLV_view_id() {
        return COLV_view_id;
    }
    /**
     * このデータクラスが持つ幅の取得
     * @return このデータクラスが持つ幅
     */
    public Integer getCOLV_width() {
        return COLV_width;
    }
    /**
     * 全データを取得するSQL文字列の取得(SELECT)
     * @param strOrder ソート条件
     * @return 全データを取得するSQL文字列
     */
    protected String getSelectAllString(String strOrder){
        // For example, if getTableName() returns tbl_thumbnail and strOrder is "dsp_order", this
        // yields " SELECT thumbnail_id, view_id, dsp_order, ..., caption, link FROM tbl_thumbnail
        // ORDER BY dsp_order".
        StringBuffer strSql = new StringBuffer();

        // SELECT文の作成
        strSql.append(" SELECT ");

        // Each position here is the index setDaoDataListAllColumn reads, from thumbnail_id at 0
        // through link at 11. Adding or moving a column means shifting those reads to match.
        strSql.append(COLN_thumbnail_id + ", "); // thumbnail_id
        strSql.append(COLN_view_id + ", "); // view_id
        strSql.append(COLN_dsp_order + ", "); // dsp_order
        strSql.append(COLN_level + ", "); // level
        strSql.append(COLN_width + ", "); // width
        strSql.append(COLN_height + ", "); // height
        strSql.append(COLN_bgcolor + ", "); // bgcolor
        strSql.append(COLN_page_expression + ", "); // page_expression
        strSql.append(COLN_file_type + ", "); // file_type
        strSql.append(COLN_file_name + ", "); // file_name
        strSql.append(COLN_caption + ", "); // caption
        // link is last and has no trailing comma, since the FROM keyword comes next.
        strSql.append(COLN_link); // link

        strSql.append(" FROM ");

        // FROM句に使用するテーブル名の取得
        strSql.append(getTableName());

        // ORDER BYを追加する場合
        if (!strOrder.equals("")) {
            // strOrder must be non-null for the check above. Non-empty text is appended as is and
            // must be a valid ORDER BY expression.
            strSql.append(" ORDER BY ");
            strSql.append(strOrder);
        }

        return strSql.toString();
    }

    /**
     * このデータクラスが持つ背景色の設定
     * @param Bgcolor このデータクラスが持つ背景色
     */
    public void setCOLV_bgcolor(Integer Bgcolor) {
        this.COLV_bgcolor = Bgcolor;
    }
    /**
     * このデータクラスが持つ大見出し名の設定
     * @param Caption このデータクラスが持つ大見出し名
     */
    public void setCOLV_caption(String Caption) {
        this.COLV_caption = Caption;
    }
    /**
     * このデータクラスが持つ表示順の設定
     * @param dspOrder このデータクラスが持つ表示順
     */
    public void setCOLV_dsp_order(Integer dspOrder) {
        this.COLV_dsp_order = dspOrder;
    }
    /**
     * このデータクラスが持つファイル名の設定
     * @param fileName このデータクラスが持つファイル名
     */
    public void setCOLV_file_name(String fileName) {
        this.COLV_file_name = fileName;
    }
    /**
     * このデータクラスが持つファイル種別の設定
     * @param fileType このデータクラスが持つファイル種別
     */
    public void setCOLV_file_type(Integer fileType) {
        this.COLV_file_type = fileType;
    }
    /**
     * このデータクラスが持つ高さの設定
     * @param Height このデータクラスが持つ高さ
     */
    public void setCOLV_height(Integer Height) {
        this.COLV_height = Height;
    }
    /**
     * このデータクラスが持つレベルの設定
     * @param level このデータクラスが持つレベル
     */
    public void setCOLV_level(Integer level) {
        this.COLV_level = level;
    }
    /**
     * このデータクラスが持つリンク先URLの設定
     * @param Link このデータクラスが持つリンク先URL
     */
    public void setCOLV_link(String Link) {
        this.COLV_link = Link;
    }
    /**
     * このデータクラスが持つページ表現の設定
     * @param pageExpression このデータクラスが持つページ表現
     */
    public void setCOLV_page_expression(Integer pageExpression) {
        this.COLV_page_expression = pageExpression;
    }
    /**
     * このデータクラスが持つサムネイルIDの設定
     * @param ThumbnailId このデータクラスが持つサムネイルID
     */
    public void setCOLV_thumbnail_id(Integer ThumbnailId) {
        this.COLV_thumbnail_id = ThumbnailId;
    }
    /**
     * このデータクラスが持つビューIDの設定
     * @param viewId このデータクラスが持つビューID
     */
    public void setCOLV_view_id(Integer viewId) {
        this.COLV_view_id = viewId;
    }
    /**
     * このデータクラスが持つ幅の設定
     * @param Width このデータクラスが持つ幅
     */
    public void setCOLV_width(Integer Width) {
        this.COLV_width = Width;
    }

    /**
     * Consumes every remaining row and gives an empty list for an empty cursor; each element is a
     * new Daotbl_thumbnail. The cursor is closed in finally whether or not a read throws, so the
     * caller must not reuse it.
     */
    @Override
    protected ArrayList setDaoDataListAllColumn(Cursor cursor) {
        ArrayList result = new ArrayList();

        try {
            // 取得した数分
            while(cursor.moveToNext()) {
                // 1行分のデータクラスを生成
                Daotbl_thumbnail impl = new Daotbl_thumbnail();

                //　取得した型に合わせてgetIntData()/getStrData()を使う
                impl.setCOLV_thumbnail_id(super.getIntData(cursor, 0, false));
                impl.setCOLV_view_id(super.getIntData(cursor, 1, false));
                impl.setCOLV_dsp_order(super.getIntData(cursor, 2, false));
                impl.setCOLV_level(super.getIntData(cursor, 3, false));
                impl.setCOLV_width(super.getIntData(cursor, 4, false));
                impl.setCOLV_height(super.getIntData(cursor, 5, false));
                // bgcolor at index 6 is the only column here read with true as the third
                // getIntData argument; the other integer columns pass false.
                impl.setCOLV_bgcolor(super.getIntData(cursor, 6, true));
                impl.setCOLV_page_expression(super.getIntData(cursor, 7, false));
                impl.setCOLV_file_type(super.getIntData(cursor, 8, false));
                // Indexes 9 to 11 are the three text columns, file_name, caption and link, all
                // read with getStrData.
                impl.setCOLV_file_name(super.getStrData(cursor, 9));
                impl.setCOLV_caption(super.getStrData(cursor, 10));
                impl.setCOLV_link(super.getStrData(cursor, 11));
                // リストに追加
                result.add(impl);
            }
        } finally {
            cursor.close();
        }

        return result;
    }
}
