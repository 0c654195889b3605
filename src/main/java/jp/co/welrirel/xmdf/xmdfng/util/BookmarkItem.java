/*
 * Wraps one stored ContentEntry for the bookmark list, reading its fields under bookmark meanings
 * and ordering items by display-date text.
 */
package jp.co.welrirel.xmdf.xmdfng.util;

import java.text.SimpleDateFormat;
import java.util.Date;

import jp.co.welrirel.android.xmdf.BookMark;
import jp.co.welrirel.android.xmdf.Convert;
import jp.co.welrirel.bsfw.cmc.content.ContentEntry;

public class BookmarkItem implements Comparable {
	final BookmarkManager owner;

	private String displayDate;
	private BookMark bookMark;
	private ContentEntry item;

    public BookmarkItem(BookmarkManager manager, ContentEntry item)
    {
        owner = manager;
        this.item = item;
        // When the entry has no name, the creation time formatted as yyyy/MM/dd HH:mm:ss becomes
        // the display date and is fixed once here, so getDisplayDate never returns null for this
        // item.
        if(item.getName() == null)
            displayDate = (new SimpleDateFormat("yyyy/MM/dd HH:mm:ss")).format(new Date());
    }

    public int compareDisplayDate(BookmarkItem other)
    {
        String current = getDisplayDate();
        return current.compareTo(other.getDisplayDate());
    }

    public ContentEntry getItem()
    {
        return item;
    }

    /**
     * The colour is read from the entry's section-start field, and hasColor, saveBookmark and
     * removeBookmark all compare against this value.
     */
    public int getColor()
    {
        return item.getSectionStart();
    }

    public String getDisplayDate()
    {
        if(displayDate != null)
            return displayDate;
        else
            return item.getName();
    }

    @Override
    public int compareTo(Object obj)
    {
        return compareDisplayDate((BookmarkItem)obj);
    }

    public String getMemo(){
    	return item.getTag();
    }
    public int getType(){
    	return item.getType();
    }
    public int getPosition(){
    	return item.getSeq();
    }

    public BookMark getBookMark() {
    	if (bookMark == null) {
    		// The BookMark is parsed from the tag on the first call and cached, so later calls
    		// return the same object.
    		bookMark = Convert.stringToBookMark(item.getTag());
    	}
    	return bookMark;
    }
}
