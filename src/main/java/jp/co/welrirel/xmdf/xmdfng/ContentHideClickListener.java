/*
 * Dialog click listener that refreshes the activity's content view whichever button was pressed,
 * since the which argument is never read.
 */
package jp.co.welrirel.xmdf.xmdfng;

import android.content.DialogInterface;

class ContentHideClickListener implements DialogInterface.OnClickListener {
	final XmdfUIActivity activity;

	/**
	 * 생성 Activity객체에 대한 참조를 확보한다.
	 * 
	 * @param activity
	 *            객체
	 */
	ContentHideClickListener(final XmdfUIActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		activity.mContentView.refresh();
	}
}
