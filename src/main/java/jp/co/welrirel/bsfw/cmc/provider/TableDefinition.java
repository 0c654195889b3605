/*
 * Base for the table classes. Each subclass supplies an entity name, a table name and a column
 * array, and this class turns them into CREATE TABLE, CREATE INDEX and DROP statements. The other
 * methods are hooks with pass-through or null defaults, overridden for seeding, stamping written
 * values and logical deletion. A table must exist before its index statements or seedData run.
 */
package jp.co.welrirel.bsfw.cmc.provider;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

/**
 * テーブル定義を提供します。<br>
 *
 */
public abstract class TableDefinition {
    public abstract String getEntityName();
    public abstract String getTableName();
    public abstract String[][] getColumns();

    /**
     * null means the table has no indexes. getCreateIndexSql and getDropIndexSql then return null
     * rather than an empty array, so callers need a null check.
     */
    public String[][] getIndexes() {
        return null;
    }

    public String getCreateTableSql() {
        StringBuffer tableStatement = new StringBuffer();
        if (tableStatement == null)
            return "";

        tableStatement.append("CREATE TABLE IF NOT EXISTS ");
        tableStatement.append(getTableName());
        tableStatement.append(" (");

        String[][] columns = getColumns();
        // A subclass returning null columns gets an empty string instead of a statement.
        if (columns == null)
            return "";

        for (int i=0; i<columns.length; i++) {
            String[] column = columns[i];
            tableStatement.append(column[0]);
            tableStatement.append(" ");
            tableStatement.append(column[1]);
            tableStatement.append(",");
        }
        // Removes the comma after the last column. For AuthorTable the result is CREATE TABLE IF
        // NOT EXISTS mst_author (author_id TEXT PRIMARY KEY,author TEXT,author_kana
        // TEXT,author_sex TEXT);.
        tableStatement.delete(tableStatement.length() - 1, tableStatement.length());

        tableStatement.append(");");

        return tableStatement.toString();
    }

    public String getDropTableSql() {
        // Dropping a table in SQLite also drops its indexes, and "if exists" makes the statement a
        // no-op for an absent table.
        return "DROP TABLE if exists " + getTableName();
    }

    public void seedData(SQLiteDatabase database) {
        // 初期データがあるテーブルはseedDataをオーバライドします。
    }

    /**
     * The default leaves values untouched; subclasses override it to add generated keys or
     * timestamps before an insert.
     */
    public ContentValues prepareInsertValues(ContentValues values) {
        return values;
    }

    public ContentValues prepareUpdateValues(ContentValues values) {
        return values;
    }

    /**
     * null means no filter; BookmarkTable and ContentsTable return a delete_flag condition
     * instead.
     */
    public String getDefaultSelection() {
        return null;
    }

    public ContentValues getDefaultValues() {
        return null;
    }

    public String[] getCreateIndexSql() {
        String[][] indexes = getIndexes();
        if (indexes == null)
            return null;

        String[] indexStatements = new String[indexes.length];
        for (int i=0; i<indexes.length; i++) {
            indexStatements[i] = new StringBuffer()
            .append("CREATE INDEX IF NOT EXISTS ")
            .append(indexes[i][0])
            .append(" ON ")
            .append(getTableName())
            .append(" (")
            .append(indexes[i][1])
            .append(");")
            .toString();
        }

        return indexStatements;
    }

    public String[] getDropIndexSql() {
        String[][] indexes = getIndexes();
        if (indexes == null) {
            return null;
        }

        String[] indexStatements = new String[indexes.length];
        for (int i=0; i<indexes.length; i++) {
            // Unlike the create statements, these carry no IF EXISTS, so running one for an absent
            // index fails in SQLite.
            indexStatements[i] = new StringBuffer()
            .append("DROP INDEX ")
            .append(indexes[i][0])
            .append(";")
            .toString();
        }

        return indexStatements;
    }
}
