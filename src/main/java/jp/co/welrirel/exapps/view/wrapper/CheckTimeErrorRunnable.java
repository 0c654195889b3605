/*
 * Runs on the activity's handler after the time check and turns the stored limitCount into the
 * next step. It closes the progress dialog, then maps limitCount to a category with
 * ServerTimeChecker.truncateToThousand. Category 0 can launch the viewer; every other category
 * shows a dialog by ID or passes an XmdfException2 to onViewerException.
 */
package jp.co.welrirel.exapps.view.wrapper;

import jp.co.welrirel.bsfw.serversync.apis.ServerTimeChecker;
import jp.co.welrirel.util.log.LogUtil;
import jp.co.welrirel.xmdf.xmdfng.exception.XmdfException2;

/**
 * システム時刻の確認結果に応じた処理を行うクラス
 * 
 */
class CheckTimeErrorRunnable implements Runnable {
    
    /**
     * 親Activity
     */
    final ViewWrapperActivity activity;

    /**
     * コンストラクタ
     * @param activity ViewWrapperActivity
     */
    CheckTimeErrorRunnable(ViewWrapperActivity activity) {
        this.activity = activity;
    }
    
	// 確認結果を判定し、ビューア起動またはエラー処理を行う
	public void run() {

		activity.dismissLimitProgress();

		// エラー判定
		int error = ServerTimeChecker.truncateToThousand(activity.limitCount);

		switch(error) {
			case 0:
			    try {
			        // The viewer launches only when checkUsb returns false, and an exception from
			        // either call goes to onViewerException instead of leaving the handler.
			        if (!activity.checkUsb()) {
			            activity.launchViewer();
			        }
			    } catch (Exception e) {
			        activity.onViewerException(e);
                }
				break;
			case 10000:
			case 72000:
				LogUtil.trace(ViewWrapperActivity.TAG,
						"SCCheckTime.ERROR_CATEGORY_SYSTEM || SCCheckTime.ERROR_CATEGORY_LOGIN");
				// In these two categories only a raw value of exactly 10001 shows the dialog; any
				// other raw value is passed on as the exception detail.
				if (10001 == activity.limitCount) {
					activity.showDialog(2147483644);
				} else {
					activity.onViewerException(new XmdfException2(
							79018, String.valueOf(activity.limitCount)));
				}
				break;
			case 40000:
			case 62000:
				LogUtil.trace(ViewWrapperActivity.TAG,
						"SCCheckTime.ERROR_CATEGORY_VERIFY or SCCheckTime.ERROR_CATEGORY_SSL");
				activity.showDialog(2147483643);
				break;
			case 52000:
				LogUtil.trace(ViewWrapperActivity.TAG, "SCCheckTime.ERROR_CATEGORY_SERVER");
				activity.onViewerException(new XmdfException2(79011));
				break;
			default:
				LogUtil.trace(ViewWrapperActivity.TAG, "SCCheckTime.ERROR error_code="
						+ error);
				activity.onViewerException(new XmdfException2(
						79011, String.valueOf(activity.limitCount)));
				break;
		}
	}
}
