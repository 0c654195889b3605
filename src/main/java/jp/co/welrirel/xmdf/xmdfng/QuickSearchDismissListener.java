/*
 * Notifies the activity through endQuickSearchBox when the system search dialog is dismissed.
 */
package jp.co.welrirel.xmdf.xmdfng;

import android.app.SearchManager;

class QuickSearchDismissListener implements SearchManager.OnDismissListener {
	final XmdfUIActivity activity;
	QuickSearchDismissListener(XmdfUIActivity activity){
		this.activity = activity;
	}
	
	@Override
	public void onDismiss() {
		activity.endQuickSearchBox();
	}
}
