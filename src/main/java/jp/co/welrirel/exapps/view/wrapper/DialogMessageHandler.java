/*
 * Handler that builds and shows the limit progress dialog when it receives message code 1 and
 * stores it in the activity's limitProgressDialog field; any other code is passed through
 * untouched.
 */
package jp.co.welrirel.exapps.view.wrapper;

import android.os.Handler;
import android.os.Message;

import jp.co.welrirel.util.ResourceIds;
import jp.co.welrirel.xmdf.xmdfng.util.DialogUtils;

/**
 * ダイアログ関連のメッセージを処理するハンドラ
 */
class DialogMessageHandler extends Handler {
    
    /**
     * Activity
     */
    final ViewWrapperActivity activity;
    
    /**
     * コンストラクタ
     * @param activity Activity
     */
    DialogMessageHandler(ViewWrapperActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
        case 1:
            // Each code-1 message creates a new dialog, which replaces whatever dialog the field
            // held before.
            activity.limitProgressDialog = DialogUtils.createProgressDialog(activity,
                    activity.getString(ResourceIds.limitProgressMessage), null);
            activity.limitProgressDialog.show();
            break;

        default:
            break;
        }
        super.handleMessage(msg);
    }
}
