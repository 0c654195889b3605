/*
 * Handles the buttons of the dialog raised from the bookmark icon: the positive one calls the
 * manager's removeBookmark, and any failure goes to the manager's dialog host.
 */
package jp.co.welrirel.xmdf.xmdfng.util;

import android.content.DialogInterface;
import android.database.sqlite.SQLiteFullException;

import jp.co.welrirel.xmdf.xmdfng.exception.XmdfException2;

class BookmarkDeleteListener implements DialogInterface.OnClickListener{
	final BookmarkManager owner;

	BookmarkDeleteListener(BookmarkManager manager) {
		owner = manager;
	}

	@Override
	public void onClick(DialogInterface dialoginterface, int i)
	{
		// -1 is DialogInterface.BUTTON_POSITIVE; other buttons do nothing.
		if(i == -1){
	        try {
	            owner.removeBookmark();
	            return;
	        } catch(SQLiteFullException e) {
	        	owner.listener.onViewerError(new XmdfException2(79006, e));
	 	        return;
	        } catch(Exception e) {
	            owner.listener.onViewerError(e);
	        }
	    }
   }
}
