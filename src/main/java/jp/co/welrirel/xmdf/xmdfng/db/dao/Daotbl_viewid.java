/*
 * Holds one row of the tbl_viewid table in kjroot.db and reads that table even when it lacks the
 * version column. selectAll first runs the inherited selectAll; if that throws SQLiteException, it
 * reruns with getCstSelectAllString, which omits version, and maps the rows itself.
 * setDaoDataListAllColumn reads positions 0 to 8 the same way for both SELECTs. It reads position
 * 9 only when the cursor has a column named version, so beans from the fallback keep a null
 * version. Both SELECT strings must keep the shared columns in the same order.
 */
package jp.co.welrirel.xmdf.xmdfng.db.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;

/**
 * tbl_viewidのクラス
 *
 * 画面情報が格納されたテーブルのデータクラス
 */
public class Daotbl_viewid extends DaoBase {
    /**
     * 全データを取得するSQL(version列あり)と、
     * version列がないテーブルから取得するためのSQL。
     */
    private static final String SELECT_ALL_STRING = "SELECT view_id,view,root_folder"
                        + ",prev_id,next_id,effect,binding,caption,volume_num,version FROM ";
    /**
     * Same column list as SELECT_ALL_STRING without the trailing version column, so indexes 0 to 8
     * mean the same in both results.
     */
    private static final String SELECT_CST_STRING = "SELECT view_id,view,root_folder"
                    + ",prev_id,next_id,effect,binding,caption,volume_num FROM ";

    /**
     * コンストラクタ
     */
    public Daotbl_viewid() {
        // No-Context form, used by the row loop for each row bean it creates.
        super(null,"kjroot.db");
    }

    /**
     * コンストラクタ
     * @param context Context
     */
    public Daotbl_viewid(Context context) {
        super(context,"kjroot.db");
    }

    // メンバ変数
    /** ビューID */
    private Integer COLV_view_id;
    /** 縦横設定 */
    private Integer COLV_view;
    /** ルートフォルダ名 */
    private String COLV_root_folder;
    /** 前のページのビューID */
    private Integer COLV_prev_id;
    /** 次のページのビューID */
    private Integer COLV_next_id;
    /** 表紙遷移エフェクト設定 */
    private Integer COLV_effect;
    /** 綴じ方向 */
    private Integer COLV_binding;
    /** 巻名 */
    private String COLV_caption;
    /** 巻数 */
    private Integer COLV_volume_num;
    /** バージョン */
    private String COLV_version;

    /** カラム：ビューID */
    public static final String COLN_view_id = "view_id";
    /** カラム：縦横設定 */
    public static final String COLN_view = "view";
    /** カラム：ルートフォルダ名 */
    public static final String COLN_root_folder = "root_folder";
    /** カラム：前のページのビューID */
    public static final String COLN_prev_id = "prev_id";
    /** カラム：次のページのビューID */
    public static final String COLN_next_id = "next_id";
    /** カラム：表紙遷移エフェクト設定 */
    public static final String COLN_effect = "effect";
    /** カラム：綴じ方向 */
    public static final String COLN_binding = "binding";
    /** カラム：巻名 */
    public static final String COLN_caption = "caption";
    /** カラム：巻数 */
    public static final String COLN_volume_num = "volume_num";
    /** カラム：バージョン */
    public static final String COLN_version = "version";

    /**
     * 主キーの追加
     */
    public void addPrimaryKey(){
        // Registers view_id as the key column; both SELECT strings read it at position 0.
        super.addPrimaryKeys(COLN_view_id);
    }

    /**
     * このデータクラスが持つ綴じ方向の取得
     * @return このデータクラスが持つ綴じ方向
     */
    public Integer getCOLV_binding() {
        return COLV_binding;
    }
    /**
     * このデータクラスが持つ巻名の取得
     * @return このデータクラスが持つ巻名
     */
    public String getCOLV_caption() {
        return COLV_caption;
    }
    /**
     * このデータクラスが持つ表紙遷移エフェクト設定の取得
     * @return このデータクラスが持つ表紙遷移エフェクト設定
     */
    public Integer getCOLV_effect() {
        return COLV_effect;
    }
    /**
     * このデータクラスが持つ次のページのビューIDの取得
     * @return このデータクラスが持つ次のページのビューID
     */
    public Integer getCOLV_next_id() {
        return COLV_next_id;
    }
    /**
     * このデータクラスが持つ前のページのビューIDの取得
     * @return このデータクラスが持つ前のページのビューID
     */
    public Integer getCOLV_prev_id() {
        return COLV_prev_id;
    }
    /**
     * このデータクラスが持つルートフォルダ名の取得
     * @return このデータクラスが持つルートフォルダ名
     */
    public String getCOLV_root_folder() {
        return COLV_root_folder;
    }
    /**
     * このデータクラスが持つバージョンの取得
     * @return このデータクラスが持つバージョン
     */
    public String getCOLV_version() {
        return COLV_version;
    }
    /**
     * このデータクラスが持つ縦横設定の取得
     * @return このデータクラスが持つ縦横設定
     */
    public Integer getCOLV_view() {
        return COLV_view;
    }
    /**
     * このデータクラスが持つビューIDの取得
     * @return このデータクラスが持つビューID
     */
    public Integer getCOLV_view_id() {
        return COLV_view_id;
    }
    /**
     * このデータクラスが持つ巻数の取得
     * @return このデータクラスが持つ巻数
     */
    public Integer getCOLV_volume_num() {
        return COLV_volume_num;
    }

    /**
     * version列を除く全データを取得するSQL文字列の取得(SELECT)
     * @param strOrder ソート条件
     * @return 全データを取得するSQL文字列
     */
    protected String getCstSelectAllString(String strOrder){
        // Builds the fallback query. For example, with table name tbl_viewid and strOrder
        // "view_id", it gives "SELECT view_id,view,...,volume_num FROM tbl_viewid ORDER BY
        // view_id".
        StringBuffer strSql = new StringBuffer();

        // SELECT文の作成
        strSql.append(SELECT_CST_STRING);

        // FROM句に使用するテーブル名の取得
        strSql.append(getTableName());

        // ORDER BYを追加する場合
        if (!strOrder.equals("")) {
            // strOrder must not be null. Empty text adds no clause; other text is appended
            // verbatim.
            strSql.append(" ORDER BY ");
            strSql.append(strOrder);
        }

        return strSql.toString();
    }

    /**
     * 全データを取得するSQL文字列の取得(SELECT)
     * @param strOrder ソート条件
     * @return 全データを取得するSQL文字列
     */
    protected String getSelectAllString(String strOrder){
        StringBuffer strSql = new StringBuffer();

        // SELECT文の作成
        strSql.append(SELECT_ALL_STRING);

        // FROM句に使用するテーブル名の取得
        strSql.append(getTableName());

        // ORDER BYを追加する場合
        if (!strOrder.equals("")) {
            strSql.append(" ORDER BY ");
            strSql.append(strOrder);
        }

        return strSql.toString();
    }

    /**
     * Any SQLiteException from the inherited query triggers the retry, not only one caused by a
     * missing version column. If the retry also fails, its exception reaches the caller. The
     * reflection-related exceptions declared here pass through from the base call.
     */
    @Override
    public ArrayList selectAll(String strOrder) throws ClassNotFoundException,
            IllegalAccessException, InstantiationException,
            NoSuchMethodException, InvocationTargetException {
        ArrayList result;
        try {
            result = super.selectAll(strOrder);
        } catch (SQLiteException e) {
            // version列がない場合はversionを除いて取得し直す
            result = setDaoDataListAllColumn(_DataBase.rawQuery(getCstSelectAllString(strOrder), null));
        }
        // Holds either the base result or the fallback result; in the fallback, every bean's
        // version is null.
        return result;
    }
    
    /**
     * このデータクラスが持つ綴じ方向の設定
     * @param Binding このデータクラスが持つ綴じ方向
     */
    public void setCOLV_binding(Integer Binding) {
        this.COLV_binding = Binding;
    }
    /**
     * このデータクラスが持つ巻名の設定
     * @param Caption このデータクラスが持つ巻名
     */
    public void setCOLV_caption(String Caption) {
        this.COLV_caption = Caption;
    }
    /**
     * このデータクラスが持つ表紙遷移エフェクトの設定
     * @param Effect このデータクラスが持つ表紙遷移エフェクト
     */
    public void setCOLV_effect(Integer Effect) {
        this.COLV_effect = Effect;
    }
    /**
     * このデータクラスが持つ次のページのビューIDの設定
     * @param next_id このデータクラスが持つ次のページのビューID
     */
    public void setCOLV_next_id(Integer next_id) {
        this.COLV_next_id = next_id;
    }
    /**
     * このデータクラスが持つ前のページのビューIDの設定
     * @param prev_id このデータクラスが持つ前のページのビューID
     */
    public void setCOLV_prev_id(Integer prev_id) {
        this.COLV_prev_id = prev_id;
    }
    /**
     * このデータクラスが持つルートフォルダ名の設定
     * @param Root_folder このデータクラスが持つルートフォルダ名
     */
    public void setCOLV_root_folder(String Root_folder) {
        this.COLV_root_folder = Root_folder;
    }
    /**
     * このデータクラスのバージョンを設定する。
     * @param mVersion バージョン。
     */
    public void setCOLV_version(String mVersion) {
        this.COLV_version = mVersion;
    }
    /**
     * このデータクラスが持つ縦横設定の設定
     * @param view このデータクラスが持つ縦横設定
     */
    public void setCOLV_view(Integer view) {
        this.COLV_view = view;
    }
    /**
     * このデータクラスが持つビューIDの設定
     * @param View_id このデータクラスが持つビューID
     */
    public void setCOLV_view_id(Integer View_id) {
        this.COLV_view_id = View_id;
    }
    /**
     * このデータクラスが持つ巻数の設定
     * @param Volume_num このデータクラスが持つ巻数
     */
    public void setCOLV_volume_num(Integer Volume_num) {
        this.COLV_volume_num = Volume_num;
    }

    /**
     * Serves both queries: it reads the nine shared columns by position and then checks for
     * version by name, so the same mapper fits tables with and without that column. Every
     * remaining row is read, an empty cursor gives an empty list, and the cursor is closed in
     * finally.
     */
    @Override
    protected ArrayList setDaoDataListAllColumn(Cursor cursor) {
        ArrayList result = new ArrayList();

        try {
            // 取得した数分
            while(cursor.moveToNext()) {
                // 1行分のデータクラスを生成
                Daotbl_viewid impl = new Daotbl_viewid();

                //　取得した型に合わせてgetIntData()/getStrData()を使う
                impl.setCOLV_view_id(super.getIntData(cursor, 0, false));
                impl.setCOLV_view(super.getIntData(cursor, 1, false));
                impl.setCOLV_root_folder(super.getStrData(cursor, 2));
                // prev_id and next_id are the columns read with true as the third getIntData
                // argument; the other integer columns pass false.
                impl.setCOLV_prev_id(super.getIntData(cursor, 3, true));
                impl.setCOLV_next_id(super.getIntData(cursor, 4, true));
                impl.setCOLV_effect(super.getIntData(cursor, 5, false));
                impl.setCOLV_binding(super.getIntData(cursor, 6, false));
                impl.setCOLV_caption(super.getStrData(cursor, 7));
                impl.setCOLV_volume_num(super.getIntData(cursor, 8, false));

                // version列があれば取得する
                if(cursor.getColumnIndex(COLN_version) != -1) {
                    // getColumnIndex returns -1 when the cursor has no such column. When the
                    // column is present, it is read at position 9, which matches
                    // SELECT_ALL_STRING, where version is the tenth column.
                    impl.setCOLV_version(super.getStrData(cursor, 9));
                }

                // リストに追加
                result.add(impl);
            }
        } finally {
            cursor.close();
        }

        return result;
    }
}
