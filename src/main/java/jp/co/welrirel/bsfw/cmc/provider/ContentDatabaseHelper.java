/*
 * Builds, rebuilds and adjusts the schema of one SQLite database from the TableDefinition entries
 * in ContentManagerConnectorProviderImpl.URI_TABLE. Each callback acts only on a database whose
 * path starts with that class's DB_PATH and otherwise leaves it untouched. onUpgrade drops each
 * table's indexes and table and then runs onCreate, so an upgrade discards all rows and reseeds.
 * onDowngrade only re-runs index creation for ContentsTable entries.
 */
package jp.co.welrirel.bsfw.cmc.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.Enumeration;

class ContentDatabaseHelper extends DatabaseHelper {

    public ContentDatabaseHelper(Context context, String name) {
        super(context, name, null, 1, 3);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        if (db == null
                || ContentManagerConnectorProviderImpl.URI_TABLE == null
                || !db.getPath().startsWith(ContentManagerConnectorProviderImpl.DB_PATH) ) {
            return;
        }

        Enumeration<TableDefinition> enu = ContentManagerConnectorProviderImpl.URI_TABLE.elements();
        if (enu == null) {
            return;
        }

        while (enu.hasMoreElements()) {
            TableDefinition table = enu.nextElement();
            if (db == null || table == null) {
                continue;
            }

            // Per table the order is create table, then its indexes, then seed rows, because
            // indexes and seed data need the table to exist.
            db.execSQL(table.getCreateTableSql());

            String[] indexes = table.getCreateIndexSql();
            if (indexes != null) {
                for (int i = 0; i < indexes.length; i++) {
                    db.execSQL(indexes[i]);
                }
            }
            table.seedData(db);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (ContentManagerConnectorProviderImpl.URI_TABLE == null) {
            return;
        }

        // drop tables
        if (db.getPath().startsWith(ContentManagerConnectorProviderImpl.DB_PATH)) {
            Enumeration<TableDefinition> enu = ContentManagerConnectorProviderImpl.URI_TABLE.elements();
            if (enu != null) {
                while (enu.hasMoreElements()) {
                    TableDefinition table = enu.nextElement();
                    if (db == null || table == null) {
                        continue;
                    }

                    // Indexes are dropped before their table; the table's rows are lost, and
                    // onCreate below recreates and reseeds it.
                    String[] indexes = table.getDropIndexSql();
                    if (indexes != null) {
                        for (int i = 0; i < indexes.length; i++) {
                            db.execSQL(indexes[i]);
                        }
                    }

                    db.execSQL(table.getDropTableSql());
                }
            }
        }

        // Runs even when the path check skipped the drops; onCreate repeats that check and then
        // does nothing for other databases.
        onCreate(db);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (ContentManagerConnectorProviderImpl.URI_TABLE == null
                || db == null
                || !db.getPath().startsWith(ContentManagerConnectorProviderImpl.DB_PATH) ) {
            return;
        }

        // Acts only for the version pairs 1 to 2, 2 to 3 and 1 to 3 as passed in; any other pair
        // returns without changes.
        if ( !( (oldVersion == 1 && newVersion == 2)
              ||(oldVersion == 2 && newVersion == 3)
              ||(oldVersion == 1 && newVersion == 3) ) ) {
            return;
        }
        
        Enumeration<TableDefinition> enu = ContentManagerConnectorProviderImpl.URI_TABLE.elements();
        if (enu == null) {
            return;
        }

        while (enu.hasMoreElements()) {
            TableDefinition table = enu.nextElement();
            // Only ContentsTable entries get their create-index statements run; no table is
            // created, dropped or reseeded here.
            if (table == null || (! (table instanceof ContentsTable)) ) {
                continue;
            }

            String[] indexes = table.getCreateIndexSql();
            if (indexes != null) {
                for (int i = 0; i < indexes.length; i++) {
                    db.execSQL(indexes[i]);
                }
            }
        }
    }
}
