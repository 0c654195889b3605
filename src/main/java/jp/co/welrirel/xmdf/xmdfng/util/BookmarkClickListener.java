/*
 * Turns a tap on the bookmark icon into alert 78017, which is wired to the manager's delete
 * listener.
 */
package jp.co.welrirel.xmdf.xmdfng.util;

import android.view.View;

class BookmarkClickListener implements View.OnClickListener {
	final BookmarkManager owner;

    BookmarkClickListener(BookmarkManager manager)
    {
        owner = manager;
    }

    @Override
    public void onClick(View view)
    {
        // busy comes from onBookMarkChanged, and while it is true taps do nothing.
        if(!owner.busy)
        {
        	if(owner.listener != null)
        		owner.listener.showAlertDialog(78017, owner.deleteListener, 2);
        }
    }
}
