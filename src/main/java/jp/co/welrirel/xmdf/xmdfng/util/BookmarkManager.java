/*
 * Keeps the in-memory list of coloured bookmarks for the current file in step with BookmarkStore
 * and the BookmarkControl singleton. The constructor loads stored rows and attaches
 * BookmarkClickListener to the control's icon, and that listener's dialog reaches removeBookmark
 * through BookmarkDeleteListener. saveBookmark replaces the item for a colour and writes the entry
 * to the store. Both listener classes read the busy flag and the dialog host kept here.
 */
package jp.co.welrirel.xmdf.xmdfng.util;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

import jp.co.welrirel.bsfw.cmc.content.BookmarkStore;
import jp.co.welrirel.bsfw.cmc.content.ContentEntry;
import jp.co.welrirel.xmdf.xmdfng.AlertDialogHost;
import jp.co.welrirel.xmdf.xmdfng.ContentType;
import jp.co.welrirel.xmdf.xmdfng.listener.BookMarkListener;

/**
 * Manager of Bookmarks
 */
public class BookmarkManager implements BookMarkListener {
	boolean busy = false;
	/**
	 * Null until setListener is called, and BookmarkClickListener skips the dialog while it is
	 * null.
	 */
	AlertDialogHost listener;

	/**
	 * Holds BookmarkItem objects; reloadBookmarks swaps in a new list and release sets this to
	 * null.
	 */
	private ArrayList bookmarks = new ArrayList();
	private Context context;

	/**
	 * Field initialisers run before the constructor body, so both listeners already exist when the
	 * constructor attaches this one.
	 */
	private View.OnClickListener iconClickListener = new BookmarkClickListener(this);
	DialogInterface.OnClickListener deleteListener = new BookmarkDeleteListener(this);

	public BookmarkManager(Context ctx) {
		context = ctx;

		BookmarkControl.getInstance(context).removeIconView();
		BookmarkControl.BookMarkIconView icon = BookmarkControl.getInstance(context).getIconView();
		reloadBookmarks();
		icon.setOnClickListener(iconClickListener);
	}

	/**
	 * Builds a store entry for the current file, passing the fields in the same argument order
	 * that removeBookmark uses when it copies an entry.
	 */
	public static ContentEntry toBsfwBookmark(BookmarkRecord mark) {
		return new ContentEntry(ContentType.getInstance().getFilePath(), mark.getType(), mark.getPage(), mark.getIndex(), mark.getPosition(), mark
				.getColor(), mark.getOffset(), mark.getSequence(), mark.getLocator(), mark.getComment(), mark.getTitle());
	}

	/**
	 * Reverse mapping: section start becomes flags, section offset becomes sequence, and the
	 * comment stays unset.
	 */
	public static BookmarkRecord fromBsfwBookmark(ContentEntry mark) {
		BookmarkRecord record = new BookmarkRecord();
		record.setType(mark.getType());
		record.setPage(mark.getSeq());
		record.setPosition(mark.getSectionId());
		record.setColor(mark.getSectionPage());
		record.setOffset(mark.getSectionLine());
		record.setIndex(mark.getSortIndex());
		record.setTitle(mark.getDescription());
		record.setLocator(mark.getTag());
		record.setFlags(mark.getSectionStart());
		record.setSequence(mark.getSectionOffset());
		return record;
	}

	/**
	 * Removes the first item whose colour matches the one popped from BookmarkControl and returns
	 * BookmarkStore.hasBookmark2 for a type-3 copy of its entry, or false if no item matches. The
	 * item leaves the list either way.
	 */
	final boolean removeBookmark() {
		boolean result = false;
		ContentEntry entry;
		int color = BookmarkControl.getInstance(context).popColor();
		int ix = 0;
		for (; ix < bookmarks.size(); ix++) {
			if (((BookmarkItem) bookmarks.get(ix)).getColor() != color)
				continue;
			entry = ((BookmarkItem) bookmarks.remove(ix)).getItem();
			
			// The copy forces type 3 and keeps the colour in the section-start slot, but
			// getSectionOffset is not carried over.
			ContentEntry newEntry = new ContentEntry(ContentType.getInstance().getFilePath(),
					3, entry.getSeq(), entry.getSortIndex(),
					entry.getSectionId(), entry.getSectionPage(),
					entry.getSectionLine(), entry.getSectionStart(),
					entry.getTag(), entry.getDisplayName(),
					entry.getDescription());

			result = BookmarkStore.hasBookmark2(context, newEntry);
			if (!result)
				Logger.error("remove bookmark2: color=" + newEntry.getSectionStart() + ", date=" + newEntry.getName() + ", pos=" + newEntry.getTag());
			else
				result = true;
			return result;
		}
		Logger.error("not found in mBookmarkAllData: color=" + color);
		return result;
	}

	/**
	 * A null query returns early and leaves both the list and the control untouched. Otherwise
	 * rows are sorted by name, type-3 rows are wrapped, and the control gets the new list before
	 * the field does.
	 */
	private void reloadBookmarks() {
		
		// The store's query of the bookmark rows (KIND 3), which saveBookmark writes.
		ContentEntry[] entries = BookmarkStore.queryObjectBookmarks(context, ContentType.getInstance().getFilePath(),
				1);
		if (entries == null) {
			Logger.verbose("BookMarkManager bookmarkDataGet:TBLItem is null");
			return;
		}
		
		if (entries.length > 1)
			Arrays.sort(entries, new BookmarkDateComparator(this));
		
		ArrayList list = new ArrayList(entries.length);
		for (int i = 0; i < entries.length; i++) {
			if (entries[i].getType() == 3)
				list.add(new BookmarkItem(this, entries[i]));
		}
		BookmarkControl.getInstance(context).setBookmarks(list);
		// The old list is cleared in place, so a list obtained earlier from getBookmarks turns
		// empty.
		if (bookmarks != null)
			bookmarks.clear();
		bookmarks = list;
	}

	/**
	 * This must be the last call: it nulls the list and the context, so hasColor then throws
	 * NullPointerException and getBookmarks returns null.
	 */
	public void release() {
		BookmarkControl.getInstance(context).release();
		context = null;
		bookmarks.clear();
		bookmarks = null;
	}

	public void loadBookmarkAt(int which, ContentEntry[] entry) {
		BookmarkRecord record = new BookmarkRecord();
		record.setType(entry[which].getType());
		record.setPage(entry[which].getSeq());
		record.setPosition(entry[which].getSectionId());
		record.setColor(entry[which].getSectionPage());
		record.setOffset(entry[which].getSectionLine());
		record.setIndex(entry[which].getSortIndex());
		record.setTitle(entry[which].getDescription());
		record.setLocator(entry[which].getTag());
		record.setFlags(entry[which].getSectionStart());
		record.setSequence(entry[which].getSectionOffset());
	}

	public void setListener(AlertDialogHost host) {
		listener = host;
	}

	@Override
	public void onBookMarkChanged(boolean event) {
		busy = event;
	}

	/**
	 * Stops at the first matching item and returns false for an empty list.
	 */
	public boolean hasColor(int color) {
		Iterator iterator = bookmarks.iterator();
		while (iterator.hasNext()) {
			BookmarkItem item = (BookmarkItem) iterator.next();
			if (item.getColor() == color)
				return true;
		}
		return false;
	}

	/**
	 * For type 3, a refused pushEntry returns false and stores nothing. Otherwise the first item
	 * of that colour is removed and the new one is appended, so saving colour 2 over [0,2,5] gives
	 * [0,5,2]. A false result from updateBookmark throws a plain Exception that is not declared.
	 */
	public boolean saveBookmark(Context ctx, BookmarkRecord record, int color) {
		boolean result;
		int i = record.getType();
		result = true;
		ContentEntry entry = new ContentEntry(ContentType.getInstance().getFilePath(), i, record.getPage(), record.getIndex(), record.getPosition(),
				record.getColor(), record.getOffset(), color, record.getLocator(), record.getComment(), record.getTitle());
		if (i == 3) {
			if (BookmarkControl.getInstance(context).pushEntry(entry)) {
				// i is reused as the loop index, and the type it held is not read again.
				for (i = 0; i < bookmarks.size(); i++) {
					if (((BookmarkItem) bookmarks.get(i)).getColor() == color) {
						bookmarks.remove(i);
						break;
					}
				}
				bookmarks.add(new BookmarkItem(this, entry));
			} else {
				result = false;
			}
		}
		if (result && !BookmarkStore.updateBookmark(ctx, entry))
			throw BookmarkManager.<RuntimeException>sneakyThrow(new Exception());
		// Returns false when replaceEntry failed.
		return result;
	}

	public ArrayList getBookmarks() {
		return bookmarks;
	}

	public void previewBookmarkAt(int which, ContentEntry[] entry) {
		BookmarkRecord record = new BookmarkRecord();
		record.setType(entry[which].getType());
		record.setPage(entry[which].getSeq());
		record.setPosition(entry[which].getSectionId());
		record.setColor(entry[which].getSectionPage());
		record.setOffset(entry[which].getSectionLine());
		record.setIndex(entry[which].getSortIndex());
		record.setTitle(entry[which].getDescription());
		record.setLocator(entry[which].getTag());
		record.setFlags(entry[which].getSectionStart());
		record.setSequence(entry[which].getSectionOffset());
	}

	public void inspectBookmarkAt(int which, ContentEntry[] entry) {
		BookmarkRecord record = new BookmarkRecord();
		record.setType(entry[which].getType());
		record.setPage(entry[which].getSeq());
		record.setPosition(entry[which].getSectionId());
		record.setColor(entry[which].getSectionPage());
		record.setOffset(entry[which].getSectionLine());
		record.setIndex(entry[which].getSortIndex());
		record.setTitle(entry[which].getDescription());
		record.setLocator(entry[which].getTag());
		record.setFlags(entry[which].getSectionStart());
		record.setSequence(entry[which].getSectionOffset());
	}

	// throws a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// T is inferred as RuntimeException at the call site and the cast is erased, so the
		// original Throwable is thrown unchanged; the return type only lets callers write throw.
		throw (T) thrown;
	}

	/**
	 * Same as hasColor: whether a bookmark of this colour is registered.
	 */
	public boolean isRegistered(int color) {
		return hasColor(color);
	}

	/**
	 * Same as saveBookmark: registers the record under the colour.
	 */
	public boolean register(Context ctx, BookmarkRecord record, int color) {
		return saveBookmark(ctx, record, color);
	}
}
