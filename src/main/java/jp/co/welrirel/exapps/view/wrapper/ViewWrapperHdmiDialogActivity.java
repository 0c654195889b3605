/*
 * Shows one HDMI notice dialog as soon as it is created; ViewWrapperActivity starts it when the
 * HDCP flag is set. Both listeners are assigned by field initializers when the instance is
 * constructed, so they already exist when onCreateDialog builds the dialog.
 */
package jp.co.welrirel.exapps.view.wrapper;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import jp.co.welrirel.xmdf.xmdfng.util.DialogUtils;
import jp.co.welrirel.xmdf.xmdfng.util.ViewerUtil;

/**
 * HDMIの警告をユーザに通知するためのアクティビティ。<br>
 */
public class ViewWrapperHdmiDialogActivity extends Activity {

    /**
     * TAG
     */
    static final String TAG = ViewWrapperHdmiDialogActivity.class.getSimpleName();

    /**
     * HDMIダイアログ
     */
    private static final int DIALOG_HDMI_AUDIO = Integer.MAX_VALUE - 8;

    /* (非 Javadoc)
     *
     * @see
     * android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showDialog(DIALOG_HDMI_AUDIO);
    }

    /**
     * @see android.app.Activity#onCreateDialog(int)
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        if (id == DIALOG_HDMI_AUDIO) {
            String[] msgs = ViewerUtil.loadErrorMessage(this, 78023, null);
            // The super result is discarded and replaced by the info dialog on the next line; ids
            // other than the HDMI one return null, so nothing is shown for them.
            dialog = super.onCreateDialog(id);
            dialog = DialogUtils.createInfoDialog(this, msgs[1], msgs[0], clickListener,
                    1, dismissListener);
        }
        return dialog;
    }

    /**
     * ダイアログ消去リスナー。<br>
     */
    private DialogInterface.OnDismissListener dismissListener =
            new HdmiEmptyDismissListener(this);

    /**
     * HDMIエラーダイアログのクリックリスナー
     */
    private DialogInterface.OnClickListener clickListener = new HdmiErrorClickListener(this);


}
