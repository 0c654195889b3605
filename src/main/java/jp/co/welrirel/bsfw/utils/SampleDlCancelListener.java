/*
 * The progress dialog's cancel button only hides the dialog through the activity and makes no call
 * to the service itself.
 */
package jp.co.welrirel.bsfw.utils;

import android.view.View;

/**
 * 進捗ダイアログのキャンセルボタン（閉じるとSampleDownloadDismissListenerがキャンセルを要求する）
 */
class SampleDlCancelListener implements View.OnClickListener {

    final SampleDl activity;

    SampleDlCancelListener(SampleDl activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.hideDialog();
    }

}
