package jp.co.welrirel.xmdf.xmdfng.util;

import java.util.Comparator;

import jp.co.welrirel.bsfw.cmc.content.ContentEntry;

/**
 * Compares entries by their name string, which holds a date, so the order is lexicographic.
 */
class BookmarkDateComparator implements Comparator {
	final BookmarkManager owner;

    BookmarkDateComparator(BookmarkManager manager)
    {
        owner = manager;
    }

    public int compareByDate(ContentEntry tblitem, ContentEntry tblitem1)
    {
        String s = tblitem.getName();
        String s1 = tblitem1.getName();
        // Entries without a name sort before named entries.
        if (s == null)
            return s1 == null ? 0 : -1;
        if (s1 == null)
            return 1;
        return s.compareTo(s1);
    }

    @Override
    public int compare(Object obj, Object obj1)
    {
        return compareByDate((ContentEntry)obj, (ContentEntry)obj1);
    }
}
