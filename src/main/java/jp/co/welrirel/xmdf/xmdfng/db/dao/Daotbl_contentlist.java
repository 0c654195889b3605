/*
 * Holds one row of the tbl_contentlist table in kjroot.db and maps a query result into a list of
 * such beans. getSelectAllString builds a SELECT of five columns from the COLN_ constants plus an
 * optional ORDER BY. setDaoDataList reads each cursor row by position 0 to 4 into a new instance
 * and closes the cursor afterwards. Both constructors fix the file name to kjroot.db; only the
 * Context differs.
 */
package jp.co.welrirel.xmdf.xmdfng.db.dao;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;

/**
 * tbl_contentlistのクラス
 *
 * 目次情報が格納されたテーブルのデータクラス
 */
public class Daotbl_contentlist extends DaoBase  {
    /**
     * コンストラクタ
     */
    public Daotbl_contentlist() {
        super(null,"kjroot.db");
    }

    /**
     * コンストラクタ
     * @param context Context
     */
    public Daotbl_contentlist(Context context) {
        super(context,"kjroot.db");
    }

    // メンバ変数 
    /** 目次ID */
    private Integer COLV_content_list_id;
    /** ビューID */
    private Integer COLV_view_id;
    /** 目次名称 */
    private String COLV_caption;
    /** ジャンプ先URL */
    private String COLV_link;
    /** 階層 */
    private Integer COLV_hierarchy;

    // カラム名
    /** 目次ID */
    public static final String COLN_content_list_id = "content_list_id";
    /** ビューID */
    public static final String COLN_view_id = "view_id";
    /** 目次名称 */
    public static final String COLN_caption = "caption";
    /** ジャンプ先URL */
    public static final String COLN_link = "link";
    /** 階層 */
    public static final String COLN_hierarchy = "hierarchy";

    /**
     * 主キーの追加
     */
    public void addPrimaryKey() {
        // Uses a literal equal to COLN_content_list_id, so if that constant's value changes, this
        // string must change with it.
        super.addPrimaryKeys("content_list_id");
    }

    /**
     * このDaoクラスが保持する目次名称の取得
     * @return このDaoクラスが保持する目次名称
     */
    public String getCOLV_caption() {
        return COLV_caption;
    }
    /**
     * このDaoクラスが保持する目次IDの取得
     * @return このDaoクラスが保持する目次ID
     */
    public Integer getCOLV_content_list_id() {
        return COLV_content_list_id;
    }
    /**
     * このDaoクラスが保持する階層の取得
     * @return このDaoクラスが保持する階層
     */
    public Integer getCOLV_hierarchy() {
        return COLV_hierarchy;
    }
    /**
     * このDaoクラスが保持するジャンプ先URLの取得
     * @return このDaoクラスが保持するジャンプ先URL
     */
    public String getCOLV_link() {
        return COLV_link;
    }
    /**
     * このDaoクラスが保持するビューIDの取得
     * @return このDaoクラスが保持するビューID
     */
    public Integer getCOLV_view_id() {
        return COLV_view_id;
    }

    /**
     * 全データを取得するSQL文字列の取得(SELECT)
     * @param strOrder ソート条件
     * @return 全データを取得するSQL文字列
     */
    protected String getSelectAllString(String strOrder){
        StringBuffer strSql = new StringBuffer();

        // SELECT文の作成
        strSql.append(" SELECT ");

        // The order written here is the position order setDaoDataList reads: content_list_id 0,
        // view_id 1, caption 2, link 3, hierarchy 4. The last column has no trailing comma because
        // FROM follows.
        strSql.append(COLN_content_list_id+", ");      //目次ID
        strSql.append(COLN_view_id+", ");      //ビューID
        strSql.append(COLN_caption+", ");      //目次名称
        strSql.append(COLN_link+", ");      //ジャンプ先URL
        strSql.append(COLN_hierarchy);      //階層

        strSql.append(" FROM ");

        // FROM句に使用するテーブル名の取得
        strSql.append(getTableName());

        // ORDER BYを追加する場合
        if (!strOrder.equals("")) {
            // Reached only for a non-empty strOrder, which is appended verbatim. A null strOrder
            // throws NullPointerException at the equals check above.
            strSql.append(" ORDER BY ");
            strSql.append(strOrder);
        }

        return strSql.toString();
    }
    /**
     * このDaoクラスが保持する目次名称の設定
     * @param Caption このDaoクラスが保持する目次名称
     */
    public void setCOLV_caption(String Caption) {
        this.COLV_caption = Caption;
    }
    /**
     * このDaoクラスが保持する目次IDの設定
     * @param ContentListId このDaoクラスが保持する目次ID
     */
    public void setCOLV_content_list_id(Integer ContentListId) {
        this.COLV_content_list_id = ContentListId;
    }
    /**
     * このDaoクラスが保持する階層の設定
     * @param hierarchy このDaoクラスが保持する階層
     */
    public void setCOLV_hierarchy(Integer hierarchy) {
        this.COLV_hierarchy = hierarchy;
    }
    /**
     * このDaoクラスが保持するジャンプ先URLの設定
     * @param Link このDaoクラスが保持するジャンプ先URL
     */
    public void setCOLV_link(String Link) {
        this.COLV_link = Link;
    }
    /**
     * このDaoクラスが保持するビューIDの設定
     * @param viewId このDaoクラスが保持するビューID
     */
    public void setCOLV_view_id(Integer viewId) {
        this.COLV_view_id = viewId;
    }

    /**
     * Overrides setDaoDataList, whereas the other table classes here override
     * setDaoDataListAllColumn. It reads all remaining rows, so an empty cursor gives an empty
     * list, and it closes the cursor in finally even if a read throws.
     */
    @Override
    protected ArrayList setDaoDataList(Cursor cursor) {
        ArrayList result = new ArrayList();

        try {
            // 取得した数分
            while(cursor.moveToNext()) {
                // 1行分のデータクラスを生成
                Daotbl_contentlist impl = new Daotbl_contentlist();

                //　取得した型に合わせてgetIntData()/getStrData()を使う
                impl.setCOLV_content_list_id(super.getIntData(cursor, 0, false));     //目次ID
                impl.setCOLV_view_id(super.getIntData(cursor, 1, false));        //ビューID
                // caption and link are read as strings; the three integer columns all pass false
                // as the third getIntData argument.
                impl.setCOLV_caption(super.getStrData(cursor, 2));           //目次名称
                impl.setCOLV_link(super.getStrData(cursor, 3));              //ジャンプ先URL
                impl.setCOLV_hierarchy(super.getIntData(cursor, 4, false));       //階層

                // リストに追加
                result.add(impl);
            }
        } finally {
            cursor.close();
        }

        return result;
    }
}
