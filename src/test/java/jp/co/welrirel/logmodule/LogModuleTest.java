/*
 * Drives the usage-log content provider through the ContentResolver, as a client would. Each test
 * inserts ContentValues built by log() at EFFECT_URI and, where it checks stored rows, reads or
 * changes them at EFFECT_DB_URI. setUp registers free space for the data partition before any
 * insert and fetches the resolver that all four tests use. The tests check four behaviours: a
 * start id and its matching end id collapse into one row under the bare id; an end without a start
 * is refused with a null Uri; the row count is capped at MAX_ENTRY_COUNT; and LogRecordBuilder
 * flags a row whose timestamp was changed after insertion.
 */
package jp.co.welrirel.logmodule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Environment;

import org.robolectric.RuntimeEnvironment;

import jp.co.welrirel.logmodule.common.LogConstants;
import jp.co.welrirel.logmodule.common.LogDbSchema;
import jp.co.welrirel.logmodule.common.LogRecordBuilder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;

/** Job 4: usage logs written through the manifest's LogDataProvider. */
@RunWith(RobolectricTestRunner.class)
public class LogModuleTest {

    private ContentResolver resolver;

    @Before
    public void setUp() {
        // 1 GB free on the data partition, which the effect database checks before it is created
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 262144, 262144, 262144);
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
    }

    /**
     * Pairs the i-th positional value with PARAM_NAMES[i], so log("0001.s", "5", "ad-17", "desk")
     * fills the first three parameter keys. Passing more values than PARAM_NAMES holds throws
     * ArrayIndexOutOfBoundsException.
     */
    private static ContentValues log(String id, String... params) {
        ContentValues values = new ContentValues();
        values.put(LogConstants.LOG_ID_KEY, id);
        for (int i = 0; i < params.length; i++) {
            values.put(LogConstants.PARAM_NAMES[i], params[i]);
        }
        return values;
    }

    @Test
    public void startAndEndOfAnAdViewMakeOneSignedEffectRow() {
        // The ".s" and ".e" suffixes go on the same id with the same parameters. The query below
        // looks under "0001" without a suffix and expects exactly one row, so the pair is merged
        // rather than stored twice.
        assertNotNull(resolver.insert(LogConstants.EFFECT_URI, log("0001.s", "5", "ad-17", "desk")));
        assertNotNull(resolver.insert(LogConstants.EFFECT_URI, log("0001.e", "5", "ad-17", "desk")));

        Cursor cursor = resolver.query(LogConstants.EFFECT_DB_URI, null,
                LogDbSchema.COL_LOG_ID + "=?", new String[] {"0001"}, null);
        assertEquals(1, cursor.getCount());
        cursor.moveToFirst();
        assertFalse(LogRecordBuilder.isRecordTampered(cursor));
        // The params column is a blob whose readable length is held in COL_PARAM_LENGTH, and
        // decodeToString needs both. Only the tail "/ad-17/desk" is asserted, so whatever precedes
        // it is not pinned by this test.
        String params = LogRecordBuilder.decodeToString(
                cursor.getBlob(cursor.getColumnIndex(LogDbSchema.COL_PARAMS)),
                cursor.getInt(cursor.getColumnIndex(LogDbSchema.COL_PARAM_LENGTH)));
        assertTrue(params, params.endsWith("/ad-17/desk"));
        cursor.close();
    }

    @Test
    public void anEndWithoutItsStartIsDropped() {
        // No "0001.s" was inserted in this test, so the end has nothing to pair with and insert
        // returns null instead of a Uri.
        assertNull(resolver.insert(LogConstants.EFFECT_URI, log("0001.e", "9", "ad-99")));
    }

    @Test
    public void theEffectDatabaseKeepsAtMost200Rows() {
        // Fills the table exactly to MAX_ENTRY_COUNT, with a distinct parameter per row, and every
        // one of those inserts must succeed; the single insert after them is past the cap and is
        // refused.
        for (int i = 0; i < EffectLogDatabase.MAX_ENTRY_COUNT; i++) {
            assertNotNull(resolver.insert(LogConstants.EFFECT_URI, log("0002", "p" + i)));
        }
        assertNull(resolver.insert(LogConstants.EFFECT_URI, log("0002", "one more")));
    }

    @Test
    public void aChangedRowIsSeenAsTampered() {
        resolver.insert(LogConstants.EFFECT_URI, log("0002", "page", "12"));
        ContentValues change = new ContentValues();
        // A timestamp of 1 differs from the one recorded when the row was written. The row
        // therefore no longer matches what was signed at insertion, and isRecordTampered must
        // report it.
        change.put(LogDbSchema.COL_TIMESTAMP, 1L);
        resolver.update(LogConstants.EFFECT_DB_URI, change, LogDbSchema.COL_LOG_ID + "=?", new String[] {"0002"});
        Cursor cursor = resolver.query(LogConstants.EFFECT_DB_URI, null,
                LogDbSchema.COL_LOG_ID + "=?", new String[] {"0002"}, null);
        cursor.moveToFirst();
        assertTrue(LogRecordBuilder.isRecordTampered(cursor));
        cursor.close();
    }
}
