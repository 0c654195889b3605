/*
 * Orders ContentEntry rows by the text of getName() for the Arrays.sort in
 * BookmarkManager.reloadBookmarks.
 */
package jp.co.welrirel.xmdf.xmdfng.util;

import java.util.Comparator;

import jp.co.welrirel.bsfw.cmc.content.ContentEntry;

class BookmarkDateComparator implements Comparator {
	final BookmarkManager owner;

    BookmarkDateComparator(BookmarkManager manager)
    {
        owner = manager;
    }

    public int compareByDate(ContentEntry entry, ContentEntry otherEntry)
    {
        String name = entry.getName();
        String otherName = otherEntry.getName();
        // Entries without a name sort before named entries.
        if (name == null)
            return otherName == null ? 0 : -1;
        if (otherName == null)
            return 1;
        // The comparison is lexical and case-sensitive, so for example "10" sorts before "9".
        return name.compareTo(otherName);
    }

    @Override
    public int compare(Object obj, Object otherObj)
    {
        // Casts both arguments, so anything other than a ContentEntry throws ClassCastException.
        return compareByDate((ContentEntry)obj, (ContentEntry)otherObj);
    }
}
