package jp.co.welrirel.xmdf.xmdfng;

import android.content.DialogInterface;

/**
 * 본받아보기 화면을 Dismiss 하고 난 뒤에 관련대화창 및 Activity 를 Close시키는 처리이다.
 * 
 */
class ActivityDismissListener implements DialogInterface.OnDismissListener {
	final XmdfUIActivity activity;

	/**
	 * 생성 Activity객체에 대한 참조를 확보한다.
	 * 
	 * @param xmdfUIActivity
	 *            객체
	 */
	ActivityDismissListener(final XmdfUIActivity xmdfUIActivity) {
		this.activity = xmdfUIActivity;
	}

	@Override
	public void onDismiss(final DialogInterface dialog) {
		// 종료처리가 Activity처리후에 실행되는 경우는 Activity종료판정을 실시한다.
		if (activity.isFinishing() == false) {
	        activity.removeDialog(2147483641);
            activity.removeDialog(2147483640);
            activity.finish();
		}
	}

}
