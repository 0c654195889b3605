package jp.co.welrirel.xmdf.xmdfng;

import android.app.SearchManager;

class QuickSearchDismissListener implements SearchManager.OnDismissListener {
	final XmdfUIActivity _a;
	QuickSearchDismissListener(XmdfUIActivity a){
		_a = a;
	}
	
	@Override
	public void onDismiss() {
		// Closing the quick search box by any means ends the search state in the activity.
		_a.endQuickSearchBox();
	}
}
