/*
 * Serves setting tables from one SQLite database as a ContentProvider. onCreate must succeed
 * first: it fills the static URI_TABLE map from setting names to SettingTable objects, runs the
 * legacy database migration and creates the single SettingDatabaseHelper that every call shares.
 * query, update and delete pick their table by the URI's last path segment. insert reads the
 * second segment instead and also acts as a command channel for transactions, helper release,
 * table initialization and default resets. Table writes and resets notify observers of
 * SettingProviderContract.BASE_URI, and the private make*SQL builders assemble raw SQL text from
 * tables, values and arguments.
 */
package jp.co.welrirel.bsfw.setting.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import jp.co.welrirel.bsfw.serversync.DbValueUtils;
import jp.co.welrirel.bsfw.utils.LegacyDataMigrator;

/**
 * SettingProviderImpl
 */
public final class SettingProviderImpl extends ContentProvider {

    //---------------------------------------
    // Constants
    //---------------------------------------
    /** LOG TAG **/
    private static final String LogTag = SettingProviderImpl.class.getSimpleName();
    /** SettingProvider の Version */
    public static final int DB_VERSION = 9;
    /** データベース名 */
    private static final String DB_NAME = "viewsetting.db";

    /** 旧Viewerのデータがあるパス */
    private static final String OLD_DB_PATH = "/data/data/jp.co.welrirel.bsfw.setting.provider/databases/";

    /** LIMIT */
    private static final String LIMIT = "LIMIT ";
    /** ORDERBY */
    private static final String ORDERBY = "ORDER BY ";
    /** HAVING */
    private static final String HAVING = "HAVING ";
    /** GROUPBY */
    private static final String GROUPBY = "GROUP BY ";

    //----------------------------------------
    // Static
    //----------------------------------------
    /**
     * Tableリスト
     */
    static Hashtable URI_TABLE = null;

    /**
     * テーブル情報を生成します。
     * @return 成否(true:成功false:失敗)
     */
    static boolean createTableInfo() {
        // Maps each table's setting name to its SettingTable object for BookConfigTable,
        // FontListTable and ImeSettingTable; every other method resolves URI segments through this
        // map. A second call reuses the map, and put replaces entries that have the same name.
        boolean flag = false;
        // テーブル情報を格納するハッシュ初期化
        if (URI_TABLE == null) {
            URI_TABLE = new Hashtable();
            if (URI_TABLE == null) {
                return flag;
            }
        }

        BookConfigTable bookConfigTable = new BookConfigTable();
        if (bookConfigTable != null) {
            URI_TABLE.put(bookConfigTable.getSettingName(), bookConfigTable);
            FontListTable fontListTable = new FontListTable();
            if (fontListTable != null) {
                URI_TABLE.put(fontListTable.getSettingName(), fontListTable);
                ImeSettingTable imeSettingTable = new ImeSettingTable();
                if (imeSettingTable != null) {
                    URI_TABLE.put(imeSettingTable.getSettingName(), imeSettingTable);
                    // The result is true only once all three tables are registered.
                    flag = true;
                }
            }
        }
        return flag;
    }

    //---------------------------------------
    // Functions
    //---------------------------------------
    /**
     * @see android.content.ContentProvider#onCreate()
     * @return boolean
     */
    @Override
    public boolean onCreate() {
        boolean ret = false;
        // If registration fails, dbHelper stays null, and every later query, update, delete or
        // insert throws 'Cannot get Database Helper'.
        if (createTableInfo()) {
         // 旧ViewerのDBからDBの移行を行う
            LegacyDataMigrator.moveDatabase(getContext(), OLD_DB_PATH, DB_NAME);
            // The legacy migration call runs before the helper is constructed with the same
            // DB_NAME.
            dbHelper = new SettingDatabaseHelper(getContext(), DB_NAME);
            if (dbHelper != null) {
                ret = true;
            }
        }
        return ret;
    }

    /**
     * @see android.content.ContentProvider#getType(android.net.Uri)
     * @param uri uri
     * @return null
     */
    @Override
    public String getType(Uri uri) {
        // No MIME type is reported for any URI.
        return null;
    }

    /**
     * @see android.content.ContentProvider#query(android.net.Uri, String[],
     * String, String[], String)
     * @param uri
     *            Uri
     * @param projection
     *            String[]
     * @param selection
     *            String
     * @param selectionArgs
     *            String[]
     * @param sortOrder
     *            String
     * @return Cursor
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
    	Cursor c = null;

        if (uri == null) {
            // A null URI is rejected, so the message always ends in 'null'.
            throw new IllegalArgumentException("Unknown URL" + uri);
        }

        // ヘルパー取得
        SettingDatabaseHelper helper = this.getDatabaseHelper(uri);
        if (helper == null) {
            throw new SQLException("Cannot get Database Helper");
        }

        // データベース取得
        SQLiteDatabase db = helper.getWritableDatabase();
        if (db == null) {
        } else {
            // テーブルリストが無いときエラー
            if (URI_TABLE == null) {
                throw new SQLException("Table name list not found");
	    }
            // uriからテーブル情報リスト取得
            ArrayList list = this.getTables(uri.getLastPathSegment());
            // 抽出対象テーブル名取得
            String table = this.getTableName(list);
            String limit = null;
            String orderBy = null;
            String having = null;
            String groupBy = null;
            // sortOrder内の文字列から各条件に分ける
            if (sortOrder != null) {
                int limitIndex = sortOrder.indexOf(LIMIT);
                if (limitIndex != -1) {
                    limit = sortOrder.substring(limitIndex + LIMIT.length());
                    sortOrder = sortOrder.substring(0, limitIndex);
                }

                int orderByIndex = sortOrder.indexOf(ORDERBY);
                if (orderByIndex != -1) {
                    orderBy = sortOrder.substring(orderByIndex + ORDERBY.length());
                    // Text before the first keyword is dropped; a bare "name ASC" with no keyword
                    // is used as the order below.
                    sortOrder = sortOrder.substring(0, orderByIndex);
                }

                int havingIndex = sortOrder.indexOf(HAVING);
                if (havingIndex != -1) {
                    having = sortOrder.substring(havingIndex + HAVING.length());
                    sortOrder = sortOrder.substring(0, havingIndex);
                }

                int groupByIndex = sortOrder.indexOf(GROUPBY);
                if (groupByIndex != -1) {
                    groupBy = sortOrder.substring(groupByIndex + GROUPBY.length());
                    sortOrder = sortOrder.substring(0, groupByIndex);
                }
                // A remainder that is only whitespace is ignored, so 'LIMIT 5' alone sets limit to
                // '5' and leaves orderBy null.
                if (orderBy == null && sortOrder.trim().length() != 0) {
                    orderBy = sortOrder;
                }
            }
            // 検索実行
            c = db.query(table, projection, selection, selectionArgs, groupBy, having, orderBy, limit);

        }

        return c;
    }

    /**
     * @see android.content.ContentProvider#update(android.net.Uri,
     * android.content.ContentValues, String, String[])
     * @param uri
     *            Uri
     * @param values
     *            ContentValues
     * @param selection
     *            String
     * @param selectionArgs
     *            String[]
     * @return int
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {

        if (uri == null) {
            throw new IllegalArgumentException("Unknown URL" + uri);
        }

        // A null values object raises SQLException, whereas a null URI raises
        // IllegalArgumentException.
        if (values == null) {
            throw new SQLException("Faild to update: values is null " + uri);
        }

        // ヘルパー取得
        SettingDatabaseHelper helper = this.getDatabaseHelper(uri);
        if (helper == null) {
            throw new SQLException("Cannot get Database Helper");
        }

        // 更新数
        int ret = 0;

        // データベース取得
        SQLiteDatabase db = helper.getWritableDatabase();
        if (db == null) {
        } else {
            // テーブルリストが無いときエラー
            if (URI_TABLE == null) {
                throw new SQLException("Table name list not found");
	    }
            // テーブル情報を取得
            SettingTable table = (SettingTable) URI_TABLE.get(uri.getLastPathSegment());
            if (table == null) {
                throw new IllegalArgumentException("Unknown URL " + uri);
            }

            // Only the values pass through DbValueUtils.unquoteValues; the selection and its
            // arguments are used as given.
            ContentValues unquotedValues = DbValueUtils.unquoteValues(values);

            // This row count is the number ImeSettings compares with 1.
            ret = db.update(table.getTableName(), unquotedValues, selection, selectionArgs);
            // Observers of BASE_URI are notified after every update on any table, even when no row
            // changed.
            this.getContext().getContentResolver().notifyChange(SettingProviderContract.BASE_URI, null);
        }

        return ret;
    }

    /**
     * @see android.content.ContentProvider#delete(android.net.Uri, String,
     * String[])
     * @param uri
     *            Uri
     * @param selection
     *            String
     * @param selectionArgs
     *            String[]
     * @return int
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {

        if (uri == null) {
            throw new IllegalArgumentException("Unknown URL" + uri);
        }

        // ヘルパー取得
        SettingDatabaseHelper helper = this.getDatabaseHelper(uri);
        if (helper == null) {
            throw new SQLException("Cannot get Database Helper");
        }

        // 削除数
        int result = 0;
        // データベース取得
        SQLiteDatabase db = helper.getWritableDatabase();
        // Unlike query and update, a null database is an error here.
        if (db == null) {
            throw new SQLException("Cannot get Database");
        } else {
            if (URI_TABLE == null) {
                throw new SQLException("Table name list not found");
	    }
            String name = uri.getLastPathSegment();
            // テーブル情報取得
            SettingTable table = (SettingTable) URI_TABLE.get(name);
            if (table == null) {
                throw new IllegalArgumentException("Table name cannot found :" + "Unknown URL " + uri);
            }

            result = db.delete(table.getTableName(), selection, selectionArgs);
            // データベースの変更をシステムに通知する
            this.getContext().getContentResolver().notifyChange(SettingProviderContract.BASE_URI, null);
        }

        return result;
    }

    /**
     * @see android.content.ContentProvider#insert(android.net.Uri,
     * android.content.ContentValues)
     * @param uri Uri
     * @param values ContentValues
     * @return result Uri
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (uri == null) {
            throw new IllegalArgumentException("Unknown URL" + uri);
        }
        // ヘルパー取得
        SettingDatabaseHelper helper = this.getDatabaseHelper(uri);
        if (helper == null) {
            throw new SQLException("Cannot get Database Helper");
	}
        Uri result = null;
        // データベース取得
        SQLiteDatabase db = helper.getWritableDatabase();
        // A null database makes insert return null for every path, including the commands.
        if (db == null) {
            result = null;
        } else if (uri.getLastPathSegment().equals("transaction")) {
            db.execSQL("BEGIN EXCLUSIVE;");
            result = uri;
        } else if (uri.getLastPathSegment().equals("commit")) {
            db.execSQL("COMMIT;");
            result = uri;
        } else if (uri.getLastPathSegment().equals("rollback")) {
            db.execSQL("ROLLBACK;");
            result = uri;
        } else if (uri.getLastPathSegment().equals("release")) {
            // release closes the helper and leaves the table map as it is.
            helper.close();
            result = uri;
        } else if (uri.getLastPathSegment().equals("update_database")) {
            // update_database hands the open database to the helper's initializeTables.
            helper.initializeTables(db);
            result = uri;
        } else {
            // This null check comes before the reset check, so a reset request must still send a
            // ContentValues, even an empty one.
            if (values == null) {
                throw new SQLException("Faild to insert: values is null " + uri);
            }
            // テーブル情報が無いときエラー
            if (URI_TABLE == null) {
                throw new SQLException("Table name list not found");
	    }

            // テーブル名取得
            String name = null;
            try {
            	// Unlike the other operations, insert takes the table name from segment 1, the
            	// second path segment: for /reset/t/k1,k2 it is t, and segment 2 is k1,k2.
            	name = (String) uri.getPathSegments().get(1);
            } catch (IndexOutOfBoundsException e) {
                throw new IllegalArgumentException("Unknown URL " + uri);
            }

            if (name == null) {
                throw new IllegalArgumentException("Unknown URL " + uri);
            }

            SettingTable table = (SettingTable) URI_TABLE.get(name);
            if (table == null) {
                throw new IllegalArgumentException("Unknown URL " + uri);
            }

            // A path starting with /reset restores defaults instead of inserting a row; segment 2
            // is optional, and a missing one reaches restoreDefaults as null.
            if (uri.getPath().startsWith("/reset")) {
                String value = null;
                try {
                    value = (String) uri.getPathSegments().get(2);
                } catch (IndexOutOfBoundsException e) {
                }
                table.restoreDefaults(db, value);
                // データベースの変更をシステムに通知する
                this.getContext().getContentResolver().notifyChange(SettingProviderContract.BASE_URI, null);
                result = uri;
            } else {

                ContentValues tmpvalues = DbValueUtils.unquoteValues(values);
                long rowId = db.insert(table.getTableName(), null, tmpvalues);
                // SQLiteDatabase.insert returns -1 on failure, and any row id not above zero
                // raises SQLException.
                if (rowId <= 0) {
                    throw new SQLException("Faild to insert: row into " + uri);
		}
                // データベースの変更をシステムに通知する
                this.getContext().getContentResolver().notifyChange(SettingProviderContract.BASE_URI, null);
                // The new row id is appended to the request URI, so row 7 gives .../7.
                result = Uri.withAppendedPath(uri, Long.toString(rowId));
            }
        }
        return result;
    }

    /**
     * 検索対象とするテーブルを取得します。
     * @param list テーブル情報リスト
     * @return テーブル名(カンマ区切り)
     */
    private String getTableName(ArrayList list) {
        // Each name is followed by a comma and the last comma is then removed, so [t1, t2] gives
        // 't1,t2'.
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < list.size(); i++) {
            SettingTable table = (SettingTable) list.get(i);
            sb.append(table.getTableName()).append(",");
        }
        sb.deleteCharAt(sb.length() - 1);
        return sb.toString();
    }

    /**
     * Uriで渡されたテーブルを追加します。
     * @param name テーブル名
     * @return ArrayList テーブルリスト
     */
    private ArrayList getTables(String name) {
        // split drops trailing empty strings, so 'a,' resolves only a, while 'a,,b' contains an
        // empty name that is not registered and throws.
        String[] table = name.split(",");
        ArrayList tables = new ArrayList();
        if (table != null) {
            for (int i = 0; i < table.length; i++) {
                SettingTable settingTable = (SettingTable) URI_TABLE.get(table[i]);
                if (settingTable == null) {
                    throw new IllegalArgumentException("Unknown URL: table uri = " + table[i]);
                }
                tables.add(settingTable);
            }
        }
        return tables;
    }

    /**
     * 渡された選択条件に各テーブルの追加条件を AND で連結します。
     * @param tables SettingTableリスト
     * @param selection  選択条件
     * @return 選択条件
     */
    private String getSelections(ArrayList tables, String selection) {
        // Selection 'x=1' with tables whose extra SQL is 'y=2' and null gives 'x=1 AND y=2'; a
        // null selection with no extra SQL gives an empty string, not null.
        StringBuffer buffer = new StringBuffer();
        if (selection != null) {
            buffer.append(selection);
        }

        for (int i = 0; i < tables.size(); i++) {
            SettingTable table = (SettingTable) tables.get(i);
            String extraSql = table.getExtraSql();
            if (extraSql != null) {
                if (buffer.length() != 0) {
                    buffer.append(" AND ");
                }
                buffer.append(extraSql);
            }
        }

        return buffer.toString();

    }

    /**
     * DatabaseHelper オブジェクトを取得します。
     * @param uri
     *            uri
     * @return SettingDatabaseHelper もしくは null
     */
    private SettingDatabaseHelper getDatabaseHelper(Uri uri) {
        // The URI is not consulted: every call shares the one helper made in onCreate, which is
        // null if onCreate failed.
        return dbHelper;
    }


    /**
     * 直前の変更で更新された行数を取得します。
     *
     * @param db データベース
     * @return int 行数
     */
    private int lastChangeCount(SQLiteDatabase db) {

        // changes() reports, as one row with one column, how many rows the most recent INSERT,
        // UPDATE or DELETE on this connection changed.
        String sql = "select changes()";
        Cursor c = db.rawQuery(sql, null);

        int changes = 0;
        if (c != null) {
            // When the cursor has no rows, changes stays 0 and no column is read.
            changes = c.getCount();
	}

        c.moveToFirst();
        if (changes != 0) {
            changes = c.getInt(0);
        }

        c.close();

        return changes;
    }
    /**
     * deletesql文字列を生成して返す
     *
     * @param table table
     * @param whereClause whereClause
     * @param whereArgs whereArgs
     * @return sql
     */
    @SuppressWarnings("unused")
    private String makeDeleteSQL(String table, String whereClause, String[] whereArgs) {
        // Each ? is replaced in order by the raw argument text without quotes, so table t with
        // where 'k=?' and args ['a'] gives 'DELETE FROM t WHERE k=a'. Arguments left over after
        // the last ? are ignored.
        StringBuffer sql = new StringBuffer();

        sql.append("DELETE FROM ");
        sql.append(table);

        if (TextUtils.isEmpty(whereClause) == false) {
            sql.append(" WHERE ");
            sql.append(whereClause);
        }

        // whereArgs があるとき、? を順に置き換える
        if (whereArgs != null) {
            for (int i = 0; i < whereArgs.length; i++) {
                int index = sql.indexOf("?");
                if (index != -1) {
                    sql.replace(index, index + 1, whereArgs[i]);
                }
            }
        }

        return sql.toString();
    }

    /**
     * insertsql文字列を生成して返す
     *
     * @param table table
     * @param initialValues 値
     * @return sql
     */
    @SuppressWarnings("unchecked")
    private String makeInsertSQL(String table, ContentValues initialValues) {
        StringBuffer sql = new StringBuffer();

        sql.append("INSERT INTO ");
        sql.append(table);

        String tempString;
        StringBuilder values = new StringBuilder(40);
        // firstLoop becomes true after the first entry, so ', ' goes before every later column and
        // value.
        boolean firstLoop = false;
        if ((initialValues != null) && (initialValues.size() > 0)) {
            // Columns and values are written in one pass over valueSet, so they stay paired in
            // whatever order that set iterates.
            Set<Map.Entry<String, Object>> entrySet = initialValues.valueSet();
            Iterator<Map.Entry<String, Object>> entriesIter = entrySet.iterator();

            sql.append('(');

            firstLoop = false;
            while (entriesIter.hasNext()) {
                if (firstLoop) {
                    sql.append(", ");
                    values.append(", ");
                }

                Map.Entry<String, Object> entry = (Map.Entry<String, Object>)entriesIter.next();

                sql.append(entry.getKey());
                if (entry.getValue() instanceof byte[]) {
                    // byte[] values are decoded with the platform default charset and wrapped in
                    // double quotes, and so are Boolean values. When a comes first, {a=1, b=true}
                    // gives INSERT INTO t(a, b) VALUES(1, "true"); every other value is written
                    // unquoted through its toString.
                    String str = new String((byte[])entry.getValue());
                    values.append("\"");
                    values.append(str);
                    values.append("\"");
                } else if (entry.getValue() instanceof Boolean) {
                    values.append("\"");
                    values.append(entry.getValue());
                    values.append("\"");
                } else {
                    values.append(entry.getValue());
                }
                firstLoop = true;

            }
            sql.append(')');

        } else {
            // Null or empty values give 'INSERT INTO t()  VALUES(NULL)'.
            tempString = "() ";
            sql.append(tempString);
            values.append("NULL");
        }

        tempString = " VALUES(";
        sql.append(tempString);
        sql.append(values);
        tempString = ")";
        sql.append(tempString);

        return sql.toString();
    }

    /**
     * updatesql文字列を生成して返す
     *
     * @param table table
     * @param values values
     * @param whereClause whereClause
     * @param whereArgs whereArgs
     * @return sql
     */
    @SuppressWarnings("unchecked")
    private String makeUpdateSQL(String table,
        ContentValues values, String whereClause, String[] whereArgs) {
        StringBuffer sql = new StringBuffer();

        String tempString = "UPDATE ";
        sql.append(tempString);
        sql.append(table);
        tempString = " SET ";
        sql.append(tempString);

        // Unlike the insert builder, this one never quotes values: {a=1} with where 'k=?' and args
        // ['v'] gives 'UPDATE t SET a=1 WHERE k=v'.
        Set<Map.Entry<String, Object>> valSet = values.valueSet();
        Iterator<Map.Entry<String, Object>> valueIter = valSet.iterator();

        while (valueIter.hasNext()) {
            Map.Entry<String, Object> value = (Map.Entry<String, Object>)valueIter.next();
            sql.append(value.getKey());
            sql.append("=");
            sql.append(value.getValue());

            // 最後の項目以外はカンマで区切る
            if (valueIter.hasNext()) {
                sql.append(", ");
            }
        }

        if (TextUtils.isEmpty(whereClause) == false) {
            tempString = " WHERE ";
            sql.append(tempString);
            sql.append(whereClause);
        }

        if (whereArgs != null) {
            for (int i = 0; i < whereArgs.length; i++) {
                int index = sql.indexOf("?");
                if (index != -1) {
                    sql.replace(index, index + 1,
                         whereArgs[i]);
                }
            }
        }

        return sql.toString();
    }

    /** DatabaseHelper */
    private SettingDatabaseHelper dbHelper;
}
