/*
 * Holds one row of the tbl_bigimage table as a mutable bean and turns a query result into a list
 * of such beans. getSelectAllString builds a fixed eleven-column SELECT over the inherited table
 * name, with an optional ORDER BY. setDaoDataListAllColumn then walks the Cursor, filling a fresh
 * instance per row by column position, and closes the cursor when done. The column order in
 * SELECT_ALL_STRING and the indexes 0 to 10 read in the row loop must stay in step. The
 * bigimage_id, view_id and caption fields are not selected, so beans built here leave them null.
 */
package jp.co.welrirel.xmdf.xmdfng.db.dao;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;

/**
 * tbl_bigimageのクラス
 *
 * 画像情報が格納されたテーブルのデータクラス
 */
public class Daotbl_bigimage extends DaoBase {
    /**
     * コンストラクタ
     */
    public Daotbl_bigimage() {
        // Passes a null Context with the BigImage.db file name. The row loop in
        // setDaoDataListAllColumn uses this form for every bean it creates, so row beans never
        // carry the fileName of the instance that ran the query.
        super(null,"BigImage.db");
    }

    /**
     * コンストラクタ
     * @param context Context
     * @param fileName 取得するファイル名
     */
    public Daotbl_bigimage(Context context, String fileName) {
        // Lets the caller choose the database file name that is handed on to DaoBase, unlike the
        // no-argument form.
        super(context,fileName);
    }

    /** テーブル名 */
    private static final String TABLE_NAME = "tbl_bigimage";

    /** 全データを取得するSELECT文 */
    private static final String SELECT_ALL_STRING = " SELECT dsp_order,level,width,height,bgcolor,page_expression,file_type,file_name,link_type,link_view_id,link FROM ";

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
    /** ファイル種類 */
    private Integer COLV_file_type;
    /** ファイル名 */
    private String COLV_file_name;
    /** リンク種類 */
    private Integer COLV_link_type;
    /** リンク先viewID */
    private Integer COLV_link_view_id;
    /** リンク先URL */
    private String COLV_link;
    /** 大見出しID */
    private Integer COLV_bigimage_id;
    /** ビューID */
    private Integer COLV_view_id;
    /** 大見出し名 */
    private String COLV_caption;

    /** カラム名:表示順 */
    public static final String COLN_dsp_order = "dsp_order";
    /** カラム名:レベル */
    public static final String COLN_level = "level";
    /** カラム名:幅 */
    public static final String COLN_width = "width";
    /** カラム名:高さ */
    public static final String COLN_height = "height";
    /** カラム名:背景色 */
    public static final String COLN_bgcolor = "bgcolor";
    /** カラム名:ページ表現 */
    public static final String COLN_page_expression = "page_expression";
    /** カラム名:ファイルタイプ */
    public static final String COLN_file_type = "file_type";
    /** カラム名:ファイル名 */
    public static final String COLN_file_name = "file_name";
    /** カラム名:リンク種別 */
    public static final String COLN_link_type = "link_type";
    /** カラム名:リンク先ビューID */
    public static final String COLN_link_view_id = "link_view_id";
    /** カラム名:リンク先URL */
    public static final String COLN_link = "link";
    /** カラム名:大見出しID */
    public static final String COLN_bigimage_id = "bigimage_id";
    /** カラム名:ビューID */
    public static final String COLN_view_id = "view_id";
    /** カラム名:大見出名 */
    public static final String COLN_caption = "caption";

    /**
     * テーブル名の取得
     * @return テーブル名
     */
    public static String getTableNameCst() {
        return TABLE_NAME;
    }

    /**
     * 主キーの追加
     */
    public void addPrimaryKey() {
        // Registers bigimage_id as the key column with DaoBase. That column is not among those
        // SELECT_ALL_STRING reads, so a bean filled from a query has no key value unless
        // setCOLV_bigimage_id is called on it.
        super.addPrimaryKeys(COLN_bigimage_id);
    }

    /**
     * このDaoクラスが保持する背景色の取得
     * @return このDaoクラスが保持する背景色
     */
    public Integer getCOLV_bgcolor() {
        return COLV_bgcolor;
    }
    /**
     * このDaoクラスが保持する大見出しIDの取得
     * @return このDaoクラスが保持する大見出しID
     */
    public Integer getCOLV_bigimage_id() {
        // Stays null for beans produced by setDaoDataListAllColumn, because bigimage_id is not in
        // the SELECT; the same holds for view_id and caption.
        return COLV_bigimage_id;
    }
    /**
     * このDaoクラスが保持する大見出し名の取得
     * @return このDaoクラスが保持する大見出し名
     */
    public String getCOLV_caption() {
        return COLV_caption;
    }
    /**
     * このDaoクラスが保持する表示順の取得
     * @return このDaoクラスが保持する表示順
     */
    public Integer getCOLV_dsp_order() {
        return COLV_dsp_order;
    }
    /**
     * このDaoクラスが保持するファイル名の取得
     * @return このDaoクラスが保持するファイル名
     */
    public String getCOLV_file_name() {
        return COLV_file_name;
    }
    /**
     * このDaoクラスが保持するファイル種類の取得
     * @return このDaoクラスが保持するファイル種類
     */
    public Integer getCOLV_file_type() {
        return COLV_file_type;
    }
    /**
     * このDaoクラスが保持する高さの取得
     * @return このDaoクラスが保持する高さ
     */
    public Integer getCOLV_height() {
        return COLV_height;
    }
    /**
     * このDaoクラスが保持するレベルの取得
     * @return このDaoクラスが保持するレベル
     */
    public Integer getCOLV_level() {
        return COLV_level;
    }
    /**
     * このDaoクラスが保持するリンク先URLの取得
     * @return このDaoクラスが保持するリンク先URL
     */
    public String getCOLV_link() {
        return COLV_link;
    }
    /**
     * このDaoクラスが保持するリンク種類の取得
     * @return このDaoクラスが保持するリンク種類
     */
    public Integer getCOLV_link_type() {
        return COLV_link_type;
    }
    /**
     * このDaoクラスが保持するリンク先viewIDの取得
     * @return このDaoクラスが保持するリンク先viewID
     */
    public Integer getCOLV_link_view_id() {
        return COLV_link_view_id;
    }
    /**
     * このDaoクラスが保持するページ表現の取得
     * @return このDaoクラスが保持するページ表現
     */
    public Integer getCOLV_page_expression() {
        return COLV_page_expression;
    }
    /**
     * このDaoクラスが保持するviewIDの取得
     * @return このDaoクラスが保持するviewID
     */
    public Integer getCOLV_view_id() {
        return COLV_view_id;
    }
    /**
     * このDaoクラスが保持する幅の取得
     * @return このDaoクラスが保持する幅
     */
    public Integer getCOLV_width() {
        return COLV_width;
    }

    /**
     * 全データを取得するSQL文字列の取得
     * @param strOrder ソート条件
     * @return 全データを取得するSQL文字列
     */
    protected String getSelectAllString(String strOrder) {
        // Appends SELECT_ALL_STRING, which already ends in FROM, and then the table name. For
        // example, if getTableName() returns tbl_bigimage and strOrder is "dsp_order", the result
        // is " SELECT dsp_order,level,...,link FROM tbl_bigimage ORDER BY dsp_order".
        StringBuffer strSql = new StringBuffer();
        // SELECT文の作成
        strSql.append(SELECT_ALL_STRING);
        // FROM句に使用するテーブル名の取得
        strSql.append(getTableName());
        // ORDER BYを追加する場合
        if (!strOrder.equals("")) {
            // strOrder must not be null, since equals is called on it. An empty string skips the
            // clause; any other text is appended verbatim, so it must already be a valid ORDER BY
            // expression.
            strSql.append(" ORDER BY ");
            strSql.append(strOrder);
        }
        return strSql.toString();
    }

    /**
     * このDaoクラスが保持する背景色の設定
     * @param Bgcolor このDaoクラスが保持する背景色
     */
    public void setCOLV_bgcolor(Integer Bgcolor) {
        this.COLV_bgcolor = Bgcolor;
    }
    /**
     * このDaoクラスが保持する大見出しIDの設定
     * @param BigimageId このDaoクラスが保持する大見出しID
     */
    public void setCOLV_bigimage_id(Integer BigimageId) {
        // This is the only place a bean gets its key value, since the row loop never sets
        // bigimage_id.
        this.COLV_bigimage_id = BigimageId;
    }
    /**
     * このDaoクラスが保持する大見出し名の設定
     * @param Caption このDaoクラスが保持する大見出し名
     */
    public void setCOLV_caption(String Caption) {
        this.COLV_caption = Caption;
    }
    /**
     * このDaoクラスが保持する表示順の設定
     * @param dspOrder このDaoクラスが保持する表示順
     */
    public void setCOLV_dsp_order(Integer dspOrder) {
        this.COLV_dsp_order = dspOrder;
    }
    /**
     * このDaoクラスが保持するファイル名の設定
     * @param fileName このDaoクラスが保持するファイル名
     */
    public void setCOLV_file_name(String fileName) {
        this.COLV_file_name = fileName;
    }
    /**
     * このDaoクラスが保持するファイル種類の設定
     * @param fileType このDaoクラスが保持するファイル種類
     */
    public void setCOLV_file_type(Integer fileType) {
        this.COLV_file_type = fileType;
    }
    /**
     * このDaoクラスが保持する高さの設定
     * @param Height このDaoクラスが保持する高さ
     */
    public void setCOLV_height(Integer Height) {
        this.COLV_height = Height;
    }
    /**
     * このDaoクラスが保持するレベルの設定
     * @param level このDaoクラスが保持するレベル
     */
    public void setCOLV_level(Integer level) {
        this.COLV_level = level;
    }
    /**
     * このDaoクラスが保持するリンク先URLの設定
     * @param Link このDaoクラスが保持するリンク先URL
     */
    public void setCOLV_link(String Link) {
        this.COLV_link = Link;
    }
    /**
     * このDaoクラスが保持するリンク種類の設定
     * @param linkType このDaoクラスが保持するリンク種類
     */
    public void setCOLV_link_type(Integer linkType) {
        this.COLV_link_type = linkType;
    }
    /**
     * このDaoクラスが保持するリンク先viewIDの設定
     * @param link_viewId このDaoクラスが保持するリンク先viewID
     */
    public void setCOLV_link_view_id(Integer link_viewId) {
        this.COLV_link_view_id = link_viewId;
    }
    /**
     * このDaoクラスが保持するページ表現の設定
     * @param pageExpression このDaoクラスが保持するページ表現
     */
    public void setCOLV_page_expression(Integer pageExpression) {
        this.COLV_page_expression = pageExpression;
    }
    /**
     * このDaoクラスが保持するviewIDの設定
     * @param viewId このDaoクラスが保持するviewID
     */
    public void setCOLV_view_id(Integer viewId) {
        this.COLV_view_id = viewId;
    }
    /**
     * このDaoクラスが保持する幅の設定
     * @param Width このDaoクラスが保持する幅
     */
    public void setCOLV_width(Integer Width) {
        this.COLV_width = Width;
    }


    /**
     * DBから取得したデータを、クラスのフィールドに設定する
     * 呼び出すメソッドがカラムを全て取得する時のみ使用する
     *
     * @param cursor SQLから取得したデータ
     * @return すべてのデータが設定されたフィールドをもつデータクラスのArrayList
     */
    protected ArrayList setDaoDataListAllColumn(Cursor cursor){
        // Reads every remaining row of the cursor, so it expects the cursor to be positioned
        // before the first row, as a fresh query result is. An empty cursor yields an empty list,
        // and every element of the raw ArrayList is a Daotbl_bigimage.
        ArrayList result = new ArrayList();

        // The try/finally closes the cursor even if a read throws. This method therefore takes
        // over the cursor it is given, and callers must not use it afterwards.
        try {
            // 取得した数分
            while(cursor.moveToNext()) {
                // 1行分のデータクラスを生成
                Daotbl_bigimage impl = new Daotbl_bigimage();

                //　取得した型に合わせてgetIntData()/getStrData()を使う
                impl.setCOLV_dsp_order(super.getIntData(cursor, 0, false));
                // Indexes follow SELECT_ALL_STRING: 0 dsp_order, 1 level, 2 width, 3 height, 4
                // bgcolor, 5 page_expression, 6 file_type, 7 file_name, 8 link_type, 9
                // link_view_id, 10 link. Moving a column in the SELECT without changing these
                // indexes would put values into the wrong fields.
                impl.setCOLV_level(super.getIntData(cursor, 1, false));
                impl.setCOLV_width(super.getIntData(cursor, 2, false));
                impl.setCOLV_height(super.getIntData(cursor, 3, false));
                // bgcolor is read with the third getIntData argument set to true, as are link_type
                // and link_view_id below; every other integer column passes false.
                impl.setCOLV_bgcolor(super.getIntData(cursor, 4, true));
                impl.setCOLV_page_expression(super.getIntData(cursor, 5, false));
                impl.setCOLV_file_type(super.getIntData(cursor, 6, false));
                // file_name and link, at positions 7 and 10, are the two text columns, so they go
                // through getStrData rather than getIntData.
                impl.setCOLV_file_name(super.getStrData(cursor, 7));
                impl.setCOLV_link_type(super.getIntData(cursor, 8, true));
                impl.setCOLV_link_view_id(super.getIntData(cursor, 9, true));
                impl.setCOLV_link(super.getStrData(cursor, 10));
                // リストに追加
                result.add(impl);
            }
        } finally {
            cursor.close();
        }
        return result;
    }
}
