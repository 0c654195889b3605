/*
 * Pairs an int index with an Android Cursor in a plain holder with no behaviour.
 */
package jp.co.welrirel.bsfw.cmc.content;

import android.database.Cursor;

class IndexedCursor {
    int index;
    Cursor cursor;

    IndexedCursor(int value, Cursor c) {
        index = value;
        cursor = c;
    }
}
