/*
 * Account status screen: onCreate reads the stored account ID and the activation status from
 * SecureStorage and builds the view from them. When the status is 0 it shows the ID after a prefix
 * string; otherwise it disables the store button, hides the ID text and shows a not-registered
 * title. Read failures are logged and handled as an empty ID and an inactive status, so the screen
 * still builds. moveToStoreAccountTop builds a custom-scheme URI that wraps an HTTPS
 * authentication address on the activation host and starts it in a new task.
 */
package jp.co.welrirel.exapps.tools;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import jp.co.welrirel.bsfw.secure.SecureStorage;
import jp.co.welrirel.bsfw.server.ActivationServer;
import jp.co.welrirel.exapps.tools.sharp.common.BookSettingActivity;
import jp.co.welrirel.util.Layouts;
import jp.co.welrirel.util.Strings;
import jp.co.welrirel.util.ViewIds;
import jp.co.welrirel.util.log.LogUtil;

/**
 * アカウント照会画面.
 */
public class AccountActivity extends BookSettingActivity {
    /**
     * ログ出力用タグ.
     */
    private static final String TAG = "AccountActivity";

    /**
     * androidのバージョン.
     */
    private static final int VERSION_ECLAIR = 7;

    /**
     * クリック回数定義.
     */
    private static final int SHELFMODE_CHANGE_TIME = 3;

    /**
     * アカウントIDTextView.
     */
    private TextView mAccountIdTextView = null;

    /**
     * アカウントIDタイトルView.
     */
    private TextView mAccountIdTitleView = null;

    /**
     * シェルフ選択ボタン.
     */
    private Button mShelfSelector = null;

    /**
     * ロングクリック回数.
     */
    int longClickTime = 0;

    /**
     * アカウント照会 実装.
     *
     * @param savedInstanceState アクティビティの再開時状態
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        //インテント及び、画面の共通処理
        super.onCreate(savedInstanceState);
        setBody(Layouts.account_activity);
        mAccountIdTextView = ((TextView) getViewById(ViewIds.account_id_text));
        mAccountIdTitleView = ((TextView) getViewById(ViewIds.account_id_title));
        mShelfSelector = ((Button) getViewById(ViewIds.shelf_selector));

        //アカウント登録ボタン
        Button btnStore = ((Button) getViewById(ViewIds.store_button));
        // Only the store button and the title view are null-checked; the ID text view and the
        // shelf selector are used unconditionally, so the layout must contain them.
        if (btnStore != null) {
            btnStore.setOnClickListener(new AccountStoreClickListener(this));
        }

        //アカウントIDを取得
        String userName = "";
        // Any exception is logged and leaves userName as the empty string it started with.
        try {
            userName = SecureStorage.loadSecret(this);
        } catch (Exception e) {
            LogUtil.error(TAG, e, "Call readUserName()," + "Exception.");
        }
        //nullの場合は空文字を設定
        if (userName == null) {
            // Normalised so the later concatenation with the prefix never shows the literal text
            // null.
            userName = "";
            LogUtil.debug(TAG, "Call IdStore.readUserName()," + "Return: null");
        } else {
            LogUtil.debug(TAG, "Call IdStore.readUserName(),Return:", userName);
        }

        //Activation状態か判定(0:Complete,-1:none)
        int ret = -1;
        // ret starts at -1, so if reading the status throws, the screen takes the not-activated
        // branch.
        try {
            ret = SecureStorage.getSecretStatus(this);
            LogUtil.debug(TAG, "Call IdStore.checkActivation(),Return:",
                            Integer.valueOf(ret));
        } catch (Exception e) {
            LogUtil.error(TAG, e, "Call IdStore.readUserName()," + "Exception.");
        }

        // Only status 0 counts as activated; any other value, including the -1 fallback, hides the
        // ID.
        if (ret == 0) {
            if (mAccountIdTitleView != null) {
                mAccountIdTitleView.setText(getString(Strings.account_id_title));
            }
            mAccountIdTextView.setText(getString(Strings.account_id_prefix) + userName);
        } else {
            //非Activation状態の場合、アカウント消去ボタンを非活性化
            if (btnStore != null) {
                // With no activation the store button stays visible but cannot be pressed.
                btnStore.setEnabled(false);
            }
            //非Activation状態の場合、アカウントIDを非表示に
            mAccountIdTextView.setVisibility(View.GONE);
            if (mAccountIdTitleView != null) {
                mAccountIdTitleView.setText(getString(Strings.account_not_registered));
            }
        }

        // The long-click listener is attached in both branches, whatever the activation status.
        mShelfSelector.setOnLongClickListener(
                new AccountActivityLongClickListener(AccountActivity.this));
    }

    /**
     * アカウント登録用のStoreAppを起動する処理.
     */
    final void moveToStoreAccountTop() {

        // The host comes from ActivationServer for this context and is embedded as the url query
        // parameter of the custom-scheme URI.
        String url = "galapagosapp://login/activate?url=https://"
                + ActivationServer.getHost(this) + "/device/user/authenticate/";
        Intent myIntent = new Intent();
        // FLAG_ACTIVITY_NEW_TASK starts the target in its own task rather than on top of this
        // screen.
        myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        myIntent.setData(Uri.parse(url));
        startActivity(myIntent);
    }
}
