/*
 * Process-wide singleton stack of bookmark records capped at MAX_SIZE. push ignores null and, when
 * the stack is full, drops the oldest entry, so after eleven pushes the first one is gone.
 */
package jp.co.welrirel.xmdf.xmdfng;

import java.util.Vector;

import jp.co.welrirel.xmdf.xmdfng.util.BookmarkRecord;

public class HistoryStack {
	
	public static final int MAX_SIZE = 10;
	private static HistoryStack instance = new HistoryStack();
	private Vector items = new Vector();

	private HistoryStack() {
		
	}
	
	public static HistoryStack getInstance() {
		return instance;
	}
	
	public void push(BookmarkRecord item) {
		if (item != null) {
			if (items.size() >= MAX_SIZE) {
				items.remove(0);
			}
			items.add(item);
		}
	}
	
	public boolean hasItems() {
		return items.size() > 0;
	}
	
	/**
	 * Returns the most recent record and removes it, or returns null when the stack is empty.
	 */
	public BookmarkRecord pop() {
		BookmarkRecord item = null;
		int size = items.size();
		if (size > 0) {
	        item = (BookmarkRecord)(items.lastElement());
	        items.remove(size - 1);
		}
		return item;
	}
	
	public void clear() {
		items.removeAllElements();
	}
	
}
