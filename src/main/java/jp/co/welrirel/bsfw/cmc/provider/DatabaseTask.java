/*
 * Runs one SQLite operation as a Runnable and keeps its outcome for getResult. Without a
 * DbRequest, or with one whose sqlType is SQL_TYPE_OTHER, operationType picks raw SQL via execSQL
 * (0), insert (1), update (2) or delete (3). Otherwise the DbRequest's sqlType begins, commits or
 * rolls back a transaction. getResult is meaningful only after run has finished.
 */
package jp.co.welrirel.bsfw.cmc.provider;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

/**
 * DBバックグランド処理スレッド
 *
 * コンテンツ管理DBのスキーマ中の一つのテーブル/ビューに対して操作を実現します。
 */
class DatabaseTask implements Runnable{

    private int operationType;
    private String table;
    private ContentValues values;
    private String whereClause;
    private String[] whereArgs;
    SQLiteDatabase database;
    String sql;
    private long result;
    private DbRequest operation;
    final ContentManagerConnectorProviderImpl provider;

    /**
     * コンストラクタ
     */
    public DatabaseTask(ContentManagerConnectorProviderImpl provider, SQLiteDatabase database, int operationType, String table, ContentValues values, String whereClause, String[] whereArgs) {
        // Table operation: operationType 1, 2 and 3 select insert, update and delete in run. A
        // value outside 0 to 3 makes run do nothing and leaves the result at 0.
        this.provider = provider;
        this.database = database;
        this.operationType = operationType;
        this.sql = null;
        this.table = table;
        this.values = values;
        this.whereClause = whereClause;
        this.whereArgs = whereArgs;
        this.result = 0;
        this.operation = operation;
    }

    /**
     * コンストラクタ
     */
    public DatabaseTask(ContentManagerConnectorProviderImpl provider, SQLiteDatabase database, String sql, DbRequest operation) {
        // operationType 0 makes the plain path run sql through execSQL. When operation is a
        // transaction request, sql is not used.
        this.provider = provider;
        this.database = database;
        this.operationType = 0;
        this.sql = sql;
        this.table = null;
        this.values = null;
        this.whereClause = null;
        this.whereArgs = null;
        this.result = 0;
        this.operation = operation;
    }

    /**
     * データベース操作の結果を取得します。
     * 更新系操作の場合、型は更新行数（Long）操作別にserial値or戻りrowid
     *
     * @return データベース処理結果
     */
    public long getResult() {
        // For example, an insert creating row 5 gives 5, and an update or delete touching two rows
        // gives 2. Raw SQL, transaction requests and operations that threw give 0.
        return result;
    }

    /**
     * run resets result before executing, so a run that throws before any assignment reports 0
     * rather than an earlier value.
     */
    @Override
    public void run() {

            // SQLの実行

            this.result = 0;
            try {
                if(this.operation == null ||
                      this.operation.sqlType == provider.SQL_TYPE_OTHER) {
                    // 普通にSQLを実行
                    switch (operationType) {
                        case 0: // SQL直接実行
                            this.database.execSQL(this.sql);
                            break;
                        case 1: // 挿入
                            // The result is the new rowid; a row that cannot be inserted throws.
                            this.result = this.database.insertOrThrow(this.table, null, this.values);
                            break;
                        case 2: // 更新
                            // update returns the number of rows changed. A null whereClause
                            // applies the values to every row of the table.
                            this.result = this.database.update(this.table, this.values, this.whereClause, this.whereArgs);
                            break;
                        case 3: // 削除
                            // delete returns the number of rows removed. A null whereClause
                            // removes all rows.
                            this.result = this.database.delete(this.table, this.whereClause, this.whereArgs);
                            break;
                        default:
                            break;
                    }
                }
                else if(this.operation.sqlType == provider.SQL_TYPE_BEGIN_TRANSACTION) {
                    // トランザクション開始
                    this.database.beginTransaction();
                }
                else if(this.operation.sqlType == provider.SQL_TYPE_COMMIT_TRANSACTION) {
                    // トランザクションコミット
                    this.database.setTransactionSuccessful();
                    // endTransaction commits only because setTransactionSuccessful came first; the
                    // rollback branch calls it without that mark. SQLiteDatabase ties a
                    // transaction to the thread that began it, so these calls need the thread that
                    // ran the begin request.
                    this.database.endTransaction();
                }
                else if(this.operation.sqlType == provider.SQL_TYPE_ROLLBACK_TRANSACTION) {
                    // トランザクションロールバック
                    this.database.endTransaction();
                }
            } catch(SQLiteException ex) {
                // A failed statement is thrown to the caller. A transaction request hands it to its
                // DbRequest, which throws it at the end of execute(), after a commit or rollback has
                // released the transaction's owner.
                ex.printStackTrace();
                if (this.operation == null) {
                    throw ex;
                }
                this.operation.complete(ex);
            } catch(Exception ex) {
                // Any other exception, such as an IllegalStateException from endTransaction when
                // no transaction is current, is printed and not rethrown, and result stays 0.
                ex.printStackTrace();
            }
    }
}
