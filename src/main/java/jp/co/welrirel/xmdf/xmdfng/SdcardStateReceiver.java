package jp.co.welrirel.xmdf.xmdfng;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import jp.co.welrirel.xmdf.xmdfng.exception.XmdfException2;

class SdcardStateReceiver extends BroadcastReceiver {
	final XmdfUIActivity _a;
    /**
     * コンストラクタ
     */
    SdcardStateReceiver(XmdfUIActivity a){
		_a = a;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Guarded so the unmount is handled once and only while the receiver is registered.
        if (!_a.mIsReceiveSdcardStateChange && _a.mIsRegistReceiver) {
            // SDカードアンマウント受信

            // 中断状態の解除
            _a.mIsSuspend = false;

            // 終了処理
            _a.contentClose();
            _a.contentViewGroupRemoveAllView();

            // SDcard状態受信レシーバーの登録解除
            _a.unRegisterViewerReceiver();

            // The error dialog leads to the desk app when it is closed.
            _a.onViewerException(new XmdfException2(79013, _a.mGoDeskClickListener));

            // Set last so repeat broadcasts are ignored.
            _a.mIsReceiveSdcardStateChange = true;

        }
    }
}
