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
        // A null name on the left side throws NullPointerException.
        return s.compareTo(s1);
    }

    @Override
    public int compare(Object obj, Object obj1)
    {
        return compareByDate((ContentEntry)obj, (ContentEntry)obj1);
    }
}
