/*
 * Relays the result of a soft-keyboard hide request: when InputMethodManager reports the keyboard
 * hidden or already hidden, it posts a SearchTextPaletRefreshTask built from itself onto the
 * palette's handler; other result codes are ignored.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.palet;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.view.inputmethod.InputMethodManager;

class SearchTextPaletRefresher extends ResultReceiver
{

	final SearchTextPalet palet;
	
	/**
	 * コンストラクタ
	 */
	SearchTextPaletRefresher(SearchTextPalet palet, Handler handler)
	{
		super(handler);
		this.palet = palet;
	}
	
	@Override
	protected void onReceiveResult(int resultCode, Bundle resultData)
	{
		super.onReceiveResult(resultCode, resultData);
		switch (resultCode)
		{
		case InputMethodManager.RESULT_UNCHANGED_HIDDEN:
		case InputMethodManager.RESULT_HIDDEN:
			palet.getHandler().post(new SearchTextPaletRefreshTask(this));
			break;
		}
	}
	
}
