package jp.co.welrirel.bsfw.cmc.content;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteFullException;
import android.net.Uri;
import android.util.Log;

import java.io.File;

import jp.co.welrirel.bsfw.cmc.provider.InformationTable;
import jp.co.welrirel.bsfw.cmc.provider.ProviderHelper;

/**
 * Static methods for reading and maintaining the information table.
 */
public class InformationStore {
    
    /**Log tag name */
    private static final String TAG = InformationStore.class.getSimpleName();

    /** 100 records are kept in the Primary Library */
    private static final int PRIMARY_CAPACITY = 100;
    
    /** prevent instantiation */
    private InformationStore() {
    }

    /**
     * Counts the information entries whose read date is not set.
     * 
     * @param context the database context
     * @return the number of such entries
     */
    public static int countNullEntries(Context context) {
        int rval = 0;
        if (context != null) {
            String [] projection = {
                "count()"
            };
            StringBuffer select = new StringBuffer();
            select.append(InformationTable.COLUMN_READ_DATE);
            select.append(" IS NULL");
            // Each cursor returned by queryPrimary holds a single count() row, so the per-cursor
            // counts add up to the total over all primary sources.
            Cursor [] cursors = CmcResolver.queryPrimary(context.getContentResolver(), 
                "information", 
                projection, 
                select.toString(), 
                null);
            for (int i = 0; i < cursors.length; i++) {
                // A null cursor is skipped and adds nothing, so with no usable cursor the result
                // stays 0.
                if (cursors[i] != null) {
                    cursors[i].moveToFirst();
                    rval = rval + cursors[i].getInt(0);
                    cursors[i].close();
                }
            }
        }
        return rval;
    }

   /**
     * delete the information entries after the first 100 of the array,
     * together with their data files
     * 
     * @param entries
     */
    private static void deleteEntries(Context context, LibraryEntry [] entries) {
        StringBuffer buff = new StringBuffer();
        buff.append(InformationTable.COLUMN_ID);
        buff.append(" IN ('");
        boolean deleteSomething = false;
        // Only entries from index PRIMARY_CAPACITY on are removed, so with 100 or fewer entries
        // nothing is deleted and no statement is issued.
        for (int j = PRIMARY_CAPACITY; j < entries.length; j++) {
            String key = entries[j].getId();
            // An entry with no id ends the whole method before any row is deleted, although data
            // files of earlier entries in this loop may already be gone.
            if ((key == null) || (key.length() == 0)) {
                return;
            }
            String data = entries[j].getData();
            if (data != null && data.length() != 0) {
                File file = new File(data);
                // A data file that cannot be removed stops the method, so its row and every later
                // row are kept.
                if (file.exists() && !file.delete()) {
                    // failed deleting data file so don't delete table row
                    return;
                }
            }
            deleteSomething = true;
            // Single quotes are doubled so the id stays inside its SQL string literal.
            buff.append(key.replace("'", "''"));
            buff.append("','");
        }
        if (deleteSomething) {
            // Removes the trailing "','" down to its closing quote, e.g. "IN ('a','b','" becomes
            // "IN ('a','b')".
            buff.delete(buff.length() - 2, buff.length());
            buff.append(")");
            boolean issueDummy = false;
            try {
                // When space is short, the dummy file is read and removed before the delete and
                // recreated after it, so the delete itself has room to run.
                ProviderHelper.checkSpaceAvailable();
            } catch (SQLiteFullException e) {
                issueDummy = true;
                ProviderHelper.readDummyAndDelete();
            }
            int rc = CmcResolver.deleteRecord(context.getContentResolver(), 
                    ProviderHelper.MW_URI, 
                    "information", 
                    buff.toString());
            // The change is only signalled when more than one row was deleted.
            if (rc > 1) {
                ContentResolver resolver = context.getContentResolver();
                resolver.notifyChange(ProviderHelper.INFORMATION_DELETED_URI, null);
            }
            if (issueDummy) {
                ProviderHelper.createDummyFile();
            }
        } 
    }
    /**
     * Update the read date of an information entry
     * 
     * @param context the database context
     * @param key the object identifier
     * @return true if exactly one entry was updated
     * @throws SQLiteFullException
     */
    public static boolean updateInformationByKey(Context context, String key) {
        boolean rval = false;
        // The space check runs before the argument checks and outside the try, so
        // SQLiteFullException reaches the caller even when context or key is null.
        ProviderHelper.checkSpaceAvailable();
        if (context != null && key != null) {
            try {
                String selection = InformationTable.COLUMN_ID + "='" + key.replace("'", "''") + "'";
                ContentValues values = new ContentValues();
                values.put(InformationTable.COLUMN_READ_DATE, 
                        ProviderHelper.currentTimestamp());
                Uri uri = Uri.withAppendedPath(ProviderHelper.APP_URI, "information");
                // The update goes to the application database under APP_URI; success means exactly
                // one row matched the id.
                int result = context.getContentResolver().update(uri, values, selection, null);
                if (result == 1) {
                    context.getContentResolver().notifyChange(ProviderHelper.INFORMATION_RECENT_CHANGED_URI, null);
                    rval = true;
                }
            } catch (SQLiteFullException e) {
                throw e;
            } catch (Exception e) {
                Log.e(TAG, e.getMessage());
            }
        }
        return rval;
    }
    
    /**
     * Update information table read dates
     * 
     * @param context the database context
     * @param record the entry to update
     * @return true if exactly one entry was updated
     * @throws SQLiteFullException
     */
    public static boolean updateInformation(Context context, 
            LibraryEntry record) {
        // Space is checked here as well, so a full disk throws even when context or record is
        // null.
        ProviderHelper.checkSpaceAvailable();
        return context == null || record == null ? false : 
            updateInformationByKey(context, record.getId());
    }
    
    /**
     * read all information records that have been stored in the
     * database.  delete all information entries past the 100 most
     * recent entries in the MW database.
     *  
     * @param context the database context
     * @param cancel allows the task to be canceled
     * @return array containing the 100 most recent information records
     */
    public static LibraryEntry [] loadInformation(Context context, CancelFlag cancel) {
        LibraryEntry [] rval = null;
        if (context != null) {
            StringBuffer select = new StringBuffer();
            select.append(InformationTable.COLUMN_DELETE_FLAG);
            select.append("=");
            select.append(0);
            StringBuffer order = new StringBuffer();
            order.append("ORDER BY ");
            order.append(InformationTable.COLUMN_RELEASE_DATE);
            order.append(" DESC");
            ContentResolver resolver = context.getContentResolver();
            Cursor [] cursors = CmcResolver.queryPrimary(resolver, 
                    "information", LibraryEntry.getColumns(), select.toString(), 
                    order.toString());
            // Records come back in release date order, newest first, within each cursor, so the
            // first PRIMARY_CAPACITY entries are the ones kept.
            LibraryEntry [] records = readRecords(cursors, cancel);
            if (records.length > PRIMARY_CAPACITY) {
                // only save the 100 most recent records in the Primary 
                rval = new LibraryEntry[PRIMARY_CAPACITY];    
                System.arraycopy(records, 0, rval, 0, PRIMARY_CAPACITY);
                // delete records past the 100 most recent in the Primary
                deleteEntries(context, records);
            } else {
                rval = records;
            }
            // The buffer is reused for the secondary query, which selects rows with the delete
            // flag set.
            select.setLength(0);
            select.append(InformationTable.COLUMN_DELETE_FLAG);
            select.append("=");
            select.append(1);
            resolver = context.getContentResolver();
            cursors = CmcResolver.querySecondary(resolver, 
                    "information", LibraryEntry.getColumns(), select.toString(), 
                    order.toString());
            // The secondary rows go through the same deleteEntries, so only those past index
            // PRIMARY_CAPACITY are removed.
            deleteEntries(context, readRecords(cursors, cancel));
        }
        return rval;
    }
    
    /**
     * create and load all of the records in a cursor
     *  
     * @param cursors query result
     * @param cancel allow the task to be canceled
     * @return array holding the records read
     *  
     */        
    private static LibraryEntry[] readRecords(Cursor [] cursors, CancelFlag cancel) {
        int total = 0;
        for (int k = 0; k < cursors.length; k++) {
            if (cursors[k] != null) {
                total = total + cursors[k].getCount();
            }
        }
        // The array is sized before reading; after a cancel it is trimmed to the records read.
        LibraryEntry [] records = new LibraryEntry[total];
        int j = 0;
        for (int k = 0; k < cursors.length; k++) {
            if (cursors[k] != null) {
                // A cursor reached after cancellation is still closed, so no cursor is left open.
                if (cancel != null && cancel.isCancelled()) {
                    cursors[k].close();
                } else {
                    int rmax = cursors[k].getCount();
                    cursors[k].moveToFirst();
                    for (int i = 0; i < rmax; i++) {
                        if (cancel != null && cancel.isCancelled()) {
                            break;
                        }
                        records[j] = new LibraryEntry(cursors[k]);
                        cursors[k].moveToNext();
                        j++;
                    }
                    cursors[k].close();
                }
            }
        }
        if (j < total) {
            LibraryEntry [] read = new LibraryEntry[j];
            System.arraycopy(records, 0, read, 0, j);
            records = read;
        }
        return records;
    }
    /**
     * perform the table delete operation for an information entry
     * in the application database.
     * 
     * @param context the database Context
     * @param entry the entry to be deleted
     * @return true if the delete was successful
     */
    public static boolean deleteInformation(Context context, 
            LibraryEntry entry) {
        boolean rval = false;
        if (context != null && entry != null) {
            String id = entry.getId();
            // An empty id is rejected because it would not select a single row.
            if (id != null && id.length() != 0 && !id.equals("")) {
                boolean issueDummy = false;
                try {
                    ProviderHelper.checkSpaceAvailable();
                } catch (SQLiteFullException e) {
                    issueDummy = true;
                    ProviderHelper.readDummyAndDelete();
                }
                String selection = InformationTable.COLUMN_ID + "='" + id.replace("'", "''") + "'";
                int result = CmcResolver.deleteRecord(context.getContentResolver(), 
                        ProviderHelper.APP_URI, 
                        "information", 
                        selection);
                // Only an exact single-row delete sends the change notice and triggers a backup by
                // inserting an empty row at backup_database.
                if (result == 1) {
                    rval = true;
                    ContentResolver resolver = context.getContentResolver(); 
                    resolver.notifyChange(ProviderHelper.INFORMATION_DELETED_URI, null);
                    Uri buUri = Uri.withAppendedPath(ProviderHelper.APP_URI, "backup_database");
                    resolver.insert(buUri, new ContentValues());
                }
                // The dummy file is recreated even when the delete did not succeed, restoring the
                // state found before the space check.
                if (issueDummy) {
                    ProviderHelper.createDummyFile();
                }
            }
        }
        return rval;
    }
    
    /**
     * Read all the information entries on this device, up to the 100
     * most recent.
     * 
     * @param context
     * @return the array of LibraryEntries
     */
    public static LibraryEntry[] loadAllInformation(Context context) {
        return loadInformation(context, null);
    }
    

    /**
     * Update the read date of an information entry (same as updateInformationByKey)
     */
    public static boolean updateLastSubDate(Context context, String key) {
        return updateInformationByKey(context, key);
    }
}
