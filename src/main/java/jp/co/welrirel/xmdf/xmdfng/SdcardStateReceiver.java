/*
 * Broadcast receiver that tears down the viewer once, and only while registered. It clears
 * suspension, closes the content and removes all views, unregisters itself, and reports error
 * 79013 with mGoDeskClickListener.
 */
package jp.co.welrirel.xmdf.xmdfng;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import jp.co.welrirel.xmdf.xmdfng.exception.XmdfException2;

class SdcardStateReceiver extends BroadcastReceiver {
	final XmdfUIActivity activity;
    /**
     * コンストラクタ
     */
    SdcardStateReceiver(XmdfUIActivity activity){
		this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The intent's action is not checked; mIsReceiveSdcardStateChange, set at the end, turns
        // later broadcasts into no-ops.
        if (!activity.mIsReceiveSdcardStateChange && activity.mIsRegistReceiver) {
            // SDカードアンマウント受信

            // 中断状態の解除
            activity.mIsSuspend = false;

            // 終了処理
            activity.contentClose();
            activity.contentViewGroupRemoveAllView();

            // SDcard状態受信レシーバーの登録解除
            activity.unRegisterViewerReceiver();

            activity.onViewerException(new XmdfException2(79013, activity.mGoDeskClickListener));

            activity.mIsReceiveSdcardStateChange = true;

        }
    }
}
