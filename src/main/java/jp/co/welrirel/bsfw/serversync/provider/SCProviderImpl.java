/*
 * Serves the serversync SQLite database to other components through the ContentProvider interface.
 * onCreate fills the static URI_TABLE with the download and config table descriptions, keyed by
 * their URI path; it also moves any legacy database file and builds the helper that every
 * operation uses. query, insert, update and delete each take the last URI path segment, look it up
 * in URI_TABLE, and run against the mapped table name; insert, update and delete also notify
 * observers of the URI. insert treats the segments transaction, commit and rollback as commands on
 * the shared writable database, so a caller sends transaction first and then commit or rollback.
 */
package jp.co.welrirel.bsfw.serversync.provider;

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
import java.util.Map.Entry;
import java.util.Set;

import jp.co.welrirel.bsfw.serversync.DbValueUtils;
import jp.co.welrirel.bsfw.utils.LegacyDataMigrator;

/**
 * コンテントプロバイダのクラスです。
 */
public final class SCProviderImpl extends ContentProvider {
    /**
     * コンテントプロバイダのオーソリティー文字列を保持します。
     */
    public static final String AUTHORITY = "jp.co.welrirel.bsfw.serversync.provider.scprovider";

    /**
     * データベース名を保持します。
     */
    private static final String DB_NAME = "serversync.db";
    
    /**
     * データベースバージョンを保持します。
     */
    private static final int DB_VERSION = 2;

    /**
     * データベースヘルパーを保持します。
     */
    private DatabaseHelper preDBHelper;
    /**
     * Assigned in onCreate and returned by getDatabaseHelper for every URI.
     */
    private DatabaseHelper sdDBHelper;

    /**
     * URIテーブルを保持します。
     */
    static Hashtable<String, BaseTable> URI_TABLE = null;

    /**
     * ログタグ設定用変数
     */
    static final String LogTag = SCProviderImpl.class.getSimpleName();

    /**
     * クエリ文字列の拡張オプション
     */
    private static final String LIMIT = "LIMIT ";
    /**
     * Like LIMIT above, each marker ends in a space, so query only recognises a clause keyword
     * that is followed by a space.
     */
    private static final String ORDERBY = "ORDER BY ";
    private static final String HAVING = "HAVING ";
    private static final String GROUPBY = "GROUP BY ";

    /**
     * 指定したUriからDBへアクセスするためのDatabaseHelperを取得する。
     * 
     * @param uri Uri
     * @return 常に内部に保持しているDatabaseHelper
     */
    private DatabaseHelper 
            getDatabaseHelper(final Uri uri) {
        // The URI is not consulted, so all tables share one database and one writable connection.
        // This is what lets the transaction commands sent through insert cover the inserts and
        // updates that follow them.
        return sdDBHelper;
    }

    /**
     * 前回のSQLで変更されたレコード数を取得します。
     * 
     * @param db データーベースオブジェクト
     * @return レコード数
     */
    private int lastChangeCount(final SQLiteDatabase db) {
        // changes() returns one row holding the number of rows altered by the most recent INSERT,
        // UPDATE or DELETE on this connection. The cursor's row count only guards the read, and 0
        // is returned when no row comes back.
        int cnt = 0;
        Cursor cursor = db.rawQuery("select changes()", null);
        if (cursor != null) {
            cnt = cursor.getCount();
        }
        if (cnt != 0) {
            cursor.moveToFirst();
            cnt = cursor.getInt(0);
            cursor.close();
        }
        return cnt;
    }
    
    /**
     * SQL文 DELTE FROMを生成します。
     * 
     * @param tableName テーブル名
     * @param where WHERE句
     * @param selectionArgs WHERE句の引数
     * @return SQL文
     */
    private String makeDeleteSQL(
            final String tableName, final String where, final String[] selectionArgs) {
        StringBuffer deleteSQL = new StringBuffer();
        deleteSQL.append("DELETE FROM ").append(tableName);
        
        if (!TextUtils.isEmpty(where)) {
            deleteSQL.append(" WHERE ").append(where);
        }
        // Each argument replaces the first '?' still left in the text, in order, and is inserted
        // verbatim without quoting, so text arguments must carry their own quotes. Example: where
        // key=? AND value=? with arguments 'a' and 'b' gives DELETE FROM mst_config WHERE key='a'
        // AND value='b'. Arguments beyond the last '?' are ignored.
        if (selectionArgs != null) {
            int pos = 0;
            for (int i = 0; i < selectionArgs.length; i++) {
                pos = deleteSQL.indexOf("?");
                if (pos != -1) {
                    deleteSQL.replace(pos, pos + 1, selectionArgs[i]);
                }
            }
        }
        return deleteSQL.toString();
    }
    
    /**
     * SQL文 INSERT INTOを生成します。
     * 
     * @param tableName テーブル名
     * @param values 設定する値を格納したContentValues
     * @return SQL文
     */
    private String makeInsertSQL(
            final String tableName, final ContentValues values) {
        StringBuffer insertSQLCol = new StringBuffer();
        StringBuilder insertSQLVal = new StringBuilder(40);
        insertSQLCol.append("INSERT INTO ").append(tableName);

        // Columns follow the iteration order of ContentValues.valueSet, and the value list is
        // built in the same loop, so the two lists stay aligned position by position.
        if (values != null && values.size() > 0) {
            Set<Entry<String, Object>> vs = values.valueSet();
            Iterator<Entry<String, Object>> iterator;
            iterator = vs.iterator();
            boolean insTblName = false;

            insertSQLCol.append('(');
            while (iterator.hasNext()) {
                // Becomes true after the first pair, so separators appear only between entries.
                if (insTblName) {
                    insertSQLCol.append(", ");
                    insertSQLVal.append(", ");
                }
                // カラムの生成
                Entry<String, Object> e = iterator.next();
                insertSQLCol.append(e.getKey());
                // バリューの生成
                if (e.getValue() instanceof byte[]) {
                    insertSQLVal.append("\"");
                    insertSQLVal.append(new String((byte[]) e.getValue()));
                    insertSQLVal.append("\"");
                } else if (e.getValue() instanceof Boolean) {
                    insertSQLVal.append("\"");
                    insertSQLVal.append(e.getValue());
                    insertSQLVal.append("\"");
                } else {
                    insertSQLVal.append(e.getValue());
                }
                insTblName = true;
            }
            insertSQLCol.append(')');
        } else {
            // INSERT文のカラムにnullを設定したい場合
            insertSQLCol.append("() ");
            insertSQLVal.append("NULL");
        }
        insertSQLCol.append(" VALUES(");
        insertSQLCol.append(insertSQLVal);
        insertSQLCol.append(")");
        return insertSQLCol.toString();
    }

    /**
     * SQL文 UPDATE SETを生成します。
     * 
     * @param tableName テーブル名
     * @param values 設定する値を格納したContentValues
     * @param where WHERE句
     * @param selectionArgs WHERE句の引数
     * @return SQL文
     */
    private String makeUpdateSQL(
            final String tableName, final ContentValues values, 
            final String where, final String[] selectionArgs) {
        StringBuffer updateSQL = new StringBuffer();
        updateSQL.append("UPDATE ").append(tableName).append(" SET ");

        // values must not be null, because valueSet is called without a check. Each pair is
        // written as column=value with the value unquoted: {value=5} with where _id=? and argument
        // 2 gives UPDATE mst_config SET value=5 WHERE _id=2.
        Set<Entry<String, Object>> vs = values.valueSet();
        Iterator<Entry<String, Object>> iterator = vs.iterator();
        while (iterator.hasNext()) {
            Entry<String, Object> e = iterator.next();
            updateSQL.append(e.getKey()).append("=").append(e.getValue());
            if (iterator.hasNext()) {
                updateSQL.append(", ");
            }
        }

        if (!TextUtils.isEmpty(where)) {
            updateSQL.append(" WHERE ").append(where);
        }
        if (selectionArgs != null) {
            int pos = 0;
            for (int i = 0; i < selectionArgs.length; i++) {
                pos = updateSQL.indexOf("?");
                if (pos != -1) {
                    updateSQL.replace(pos, pos + 1, selectionArgs[i]);
                }
            }
        }
        return updateSQL.toString();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int delete(final Uri uri, final String where, final String[] selectionArgs) {
        int result = 0;
        if (uri == null) {
            throw new IllegalArgumentException("Unknown URL");
        }
        DatabaseHelper dbh = getDatabaseHelper(uri);
        if (dbh == null) {
            throw new SQLException("Cannot get Database Helper");
        }

        SQLiteDatabase db = dbh.getWritableDatabase();

        if (db == null) {
            throw new SQLException("Cannot get Database");
        }

        if (URI_TABLE == null) {
            throw new SQLException("Table name list not found");
        }

        // Only the last path segment selects the table, so any URI ending in config reaches
        // mst_config.
        BaseTable table = URI_TABLE.get(uri.getLastPathSegment());
        if (table == null) {
            throw new IllegalArgumentException("Table name cannot found :Unknown URL " + uri);
        }

        // where and selectionArgs are passed to SQLiteDatabase.delete, which binds each argument
        // to its '?' instead of pasting it into the text. A null where deletes every row in the
        // table and returns the count.
        result = db.delete(table.getTableName(), where, selectionArgs);

        // Sent whether or not any row was removed.
        getContext().getContentResolver().notifyChange(uri, null);

        return result;
    }

    /**
     * where句とselectionを結合する
     * 
     * @param selectionString
     *            selection
     * @param tableList
     *            蓄えられているuriList
     * @return selections 結合したwhere句
     */
    public String getSelections(final ArrayList tableList, final String selectionString) {
        StringBuffer selections = new StringBuffer();
        if (selectionString != null) {
            selections.append(selectionString);
        }

        // Each table's non-null extra SQL is joined after the selection with AND. Example:
        // selection a=1 with extras b=2 and null gives a=1 AND b=2; with no selection, the first
        // extra starts the string.
        for (int i = 0; i < tableList.size(); i++) {
            String select =
                    ((BaseTable) tableList.get(i))
                            .getExtraSql();
            if (select != null) {
                if (selections.length() != 0) {
                    selections.append(" AND ");
                }
                selections.append(select);
            }
        }

        return selections.toString();
    }

    /**
     * 指定したuriListからtotalのテーブル名を取得する
     * 
     * @param tableList
     *            蓄えられているuriList
     * @return テーブル名のString 結合したもの
     */
    public String getTableName(final ArrayList tableList) {
        StringBuffer tableName = new StringBuffer();

        // Appends each table name followed by a comma, then drops the final comma, so
        // [ConfigTable] gives mst_config. The list must not be empty, because deleteCharAt(-1)
        // would then throw StringIndexOutOfBoundsException.
        for (int i = 0; i < tableList.size(); i++) {
            String table =
                    ((BaseTable) tableList.get(i)).getTableName();
            tableName.append(table);
            tableName.append(",");
        }

        // 最後のコンマを削除
        tableName.deleteCharAt(tableName.length() - 1);

        return tableName.toString();
    }

    /**
     * 指定したURIからテーブルのリストを抽出する
     * 
     * @param tables
     *            カンマ区切りのURI
     * @return ArrayList 蓄えられているuriList
     */
    public ArrayList getTables(final String tables) {
        // Each comma-separated part is looked up exactly as written, without trimming, and the
        // first unknown name raises IllegalArgumentException. So "config" resolves to
        // [ConfigTable] while "config, x" fails on " x".
        String[] tableUri = tables.split(",");

        ArrayList tableList = new ArrayList();
        if (tableUri != null) {
            for (int i = 0; i < tableUri.length; i++) {
                BaseTable table = URI_TABLE.get(tableUri[i]);
                if (table == null) {
                    throw new IllegalArgumentException("Unknown URL: table uri = " + tableUri[i]);
                }
                tableList.add(table);
            }
        }
        return tableList;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getType(Uri uri) {
        // No MIME type is reported for any URI.
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Uri insert(final Uri uri, final ContentValues values) {
        Uri result = null;
        if (uri == null) {
            throw new IllegalArgumentException("Unknown URL");
        }
        DatabaseHelper dbh = getDatabaseHelper(uri);
        if (dbh == null) {
            throw new SQLException("Cannot get Database Helper");
        }

        SQLiteDatabase db = dbh.getWritableDatabase();

        if (db == null) {
            throw new SQLException("Cannot get Database");
        }

        // These commands reuse insert but insert nothing: the result stays null and no change is
        // notified. commit marks the transaction successful before ending it, so its work is kept.
        // rollback only ends it, which discards everything done since transaction. Because the
        // commands act on the shared writable database, their order relative to other calls
        // matters.
        if (uri.getLastPathSegment().equals("transaction")) {
            db.beginTransaction();
        } else if (uri.getLastPathSegment().equals("commit")) {
            db.setTransactionSuccessful();
            db.endTransaction();
        } else if (uri.getLastPathSegment().equals("rollback")) {
            db.endTransaction();
        } else {
            if (values == null) {
                throw new SQLException("Faild to insert: values is null " + uri);
            }

            if (URI_TABLE == null) {
                throw new SQLException("Table name list not found");
            }

            BaseTable table = URI_TABLE.get(uri.getLastPathSegment());

            if (table == null) {
                throw new IllegalArgumentException("Unknown URL " + uri);
            }
            // What gets stored is the copy returned by DbValueUtils.unquoteValues, not the
            // caller's values; update does the same.
            ContentValues uValues = DbValueUtils.unquoteValues(values);

            long rowId = db.insert(table.getTableName(), null, uValues);

            // SQLiteDatabase.insert returns -1 on failure, for example a duplicate key in
            // mst_config, and that becomes an SQLException. On success the row id is appended to
            // the URI: .../config with row 5 gives .../config/5.
            if (rowId > 0) {
                getContext().getContentResolver().notifyChange(uri, null);
                result = Uri.withAppendedPath(uri, Long.toString(rowId));
            } else {
                throw new SQLException("Faild to insert: row into " + uri);
            }

        }
        return result;
    }

    /**
     * 初期化されたときにコールされます。
     * このメソッドで、デフォルトの設定を行い、参照可能な状態にします。
     * 
     * @return 初期化に成功すればtrue
     */
    @Override
    public boolean onCreate() {
        boolean result = false;

        // URI_TABLE is static, so every instance in the process shares it. put replaces any entry
        // under the same path, so running onCreate again still leaves one entry per table.
        if (URI_TABLE == null) {
            // マッピングデータを作成する
            URI_TABLE = new Hashtable();
        }
        if (URI_TABLE != null) {
            DownloadsTable downloadTable = new DownloadsTable();
            if (downloadTable != null) {
                URI_TABLE.put(downloadTable.getUriPath(), downloadTable);
                ConfigTable configTable = new ConfigTable();
                if (configTable != null) {
                    URI_TABLE.put(configTable.getUriPath(), configTable);
                    
                    // The legacy database folder is handed to LegacyDataMigrator before the helper
                    // is constructed, so any move it makes is finished before this provider opens
                    // DB_NAME.
                    String oldPath = "/data/data/" + "jp.co.welrirel.bsfw.serversync.service" + "/databases/";
                    LegacyDataMigrator.moveDatabase(getContext(), oldPath, DB_NAME);
                    sdDBHelper = new DatabaseHelper(getContext(), DB_NAME);
                    
                    if (sdDBHelper != null) {
                        result = true;
                    }
                }
            }
        }
        return result;
    }

    /**
     * カンマ区切りのURIで指定されたテーブルを検索します。
     * 
     * @param uri Uri
     * @param projection 取得する列
     * @param selection WHERE句に入れる文字列
     * @param selectionArgs WHERE句の引数
     * @param sortOrder ORDER BY句の文字列
     * @return 検索結果のカーソル
     */
    @Override
    public Cursor query(
            final Uri uri, final String[] projection, 
            final String selection, final String[] selectionArgs, String sortOrder) {
        if (uri == null) {
            throw new IllegalArgumentException("Unknown URL");
        }
        DatabaseHelper dbh = getDatabaseHelper(uri);
        if (dbh == null) {
            throw new SQLException("Cannot get Database Helper");
        }

        SQLiteDatabase db = dbh.getWritableDatabase();

        if (db == null) {
            throw new SQLException("Cannot get Database");
        }

        if (URI_TABLE == null) {
            throw new SQLException("Table name list not found");
        }

        // LIMITが入っている場合にクエリを修正する
        String limit = null;
        String orderBy = null;
        String having = null;
        String groupBy = null;

        // Trailing clauses are cut from the end of sortOrder in the fixed order LIMIT, ORDER BY,
        // HAVING, GROUP BY; each cut shortens sortOrder, so the next search sees only the text
        // before it. Example: GROUP BY key HAVING count(*)>1 ORDER BY key LIMIT 10 gives limit
        // "10", orderBy "key ", having "count(*)>1 " and groupBy "key ". Clauses must appear in
        // that order, and a sort written without the ORDER BY prefix sets no order.
        if (sortOrder != null) {
            int limitIndex = sortOrder.indexOf(LIMIT);
            if (limitIndex != -1) {
                limit = sortOrder.substring(limitIndex + LIMIT.length());
                // サブストリングをして、limit句以前のクエリを生成
                sortOrder = sortOrder.substring(0, limitIndex);
            }
            // orderbyの取り出し
            int orderbyIndex = sortOrder.indexOf(ORDERBY);
            if (orderbyIndex != -1) {
                orderBy = sortOrder.substring(orderbyIndex + ORDERBY.length());
                // サブストリングをして、orderby句以前のクエリを生成
                sortOrder = sortOrder.substring(0, orderbyIndex);
            }
            // havingの取り出し
            int havingIndex = sortOrder.indexOf(HAVING);
            if (havingIndex != -1) {
                having = sortOrder.substring(havingIndex + HAVING.length());
                // サブストリングをして、having句以前のクエリを生成
                sortOrder = sortOrder.substring(0, havingIndex);
            }
            // group_byの取り出し
            int groupByIndex = sortOrder.indexOf(GROUPBY);
            if (groupByIndex != -1) {
                groupBy = sortOrder.substring(groupByIndex + GROUPBY.length());
            }
        }

        // Unlike the other operations, query accepts a last segment listing several
        // comma-separated paths, which become a comma-joined FROM list. selection and
        // selectionArgs are bound by SQLiteDatabase.query.
        String tableName = getTableName(getTables(uri.getLastPathSegment()));

        return db.query(
                tableName, projection, selection, selectionArgs, groupBy, having,
                orderBy, limit);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int update(
            final Uri uri, final ContentValues values, final String where, final String[] selectionArgs) {
        int result = 0;
        if (uri == null) {
            throw new IllegalArgumentException("Unknown URL");
        }
        // Checked before the database is opened, whereas insert checks values only for segments
        // that are not transaction commands.
        if (values == null) {
            throw new SQLException("Faild to update: values is null " + uri);
        }

        DatabaseHelper dbh = getDatabaseHelper(uri);
        if (dbh == null) {
            throw new SQLException("Cannot get Database Helper");
        }

        SQLiteDatabase db = dbh.getWritableDatabase();

        if (db == null) {
            throw new SQLException("Cannot get Database");
        }

        if (URI_TABLE == null) {
            throw new SQLException("Table name list not found");
        }

        BaseTable table = URI_TABLE.get(uri.getLastPathSegment());
        if (table == null) {
            throw new IllegalArgumentException("Unknown URL " + uri);
        }
        ContentValues uValues = DbValueUtils.unquoteValues(values);

        // Returns the number of rows changed; observers are notified even when that number is 0.
        result = db.update(table.getTableName(), uValues, where, selectionArgs);

        getContext().getContentResolver().notifyChange(uri, null);

        return result;
    }
}
