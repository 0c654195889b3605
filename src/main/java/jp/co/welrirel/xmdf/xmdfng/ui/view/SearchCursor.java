/*
 * Snapshot of a dictionary search: the query text, a selected index, the selected entry and the
 * entry list. matches requires equal text, an equal index, and the very same entry and list
 * objects.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.view;

import android.text.TextUtils;

import java.util.ArrayList;

class SearchCursor {
    private int count;
    DictEntry entry;
    private ArrayList entries;
    private int index = -1;
    private String text;

    public SearchCursor(String text, int index, DictEntry entry, ArrayList entries) {
        this.count = 0;
        this.text = text;
        this.index = index;
        this.entry = entry;
        this.entries = entries;
        // count is fixed at construction. A null list gives 0, and later changes to the list do
        // not update it.
        if (this.entries != null) {
            this.count = this.entries.size();
        }
    }

    /**
     * Null and empty strings count as the same text; otherwise equals decides, so "a" and "A"
     * differ.
     */
    private boolean sameText(String text1, String text2) {
        return (TextUtils.isEmpty(text1) && TextUtils.isEmpty(text2)) || (text1 != null && text1.equals(text2));
    }

    public String getText() {
        return this.text;
    }

    public boolean matches(SearchCursor cursor) {
        return cursor != null && sameText(this.text, cursor.getText()) && this.index == cursor.getIndex() && this.entry == cursor.getEntry() && this.entries == cursor.getEntries();
    }

    public int getIndex() {
        return this.index;
    }

    public DictEntry getEntry() {
        return this.entry;
    }

    public ArrayList getEntries() {
        return this.entries;
    }

    public int getCount() {
        return this.count;
    }
}
