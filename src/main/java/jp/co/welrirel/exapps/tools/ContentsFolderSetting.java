/*
 * Screen for choosing where contents are stored, internal or external. On every resume
 * loadSettings reads the storage type from ExternalStorage, checks the matching radio button,
 * enables the external option only when that storage is mounted, and enables save only while
 * currentIndex differs from savedIndex. The radio group and the save button get listener objects
 * holding this activity, and createDialog supplies a non-cancelable confirmation dialog with OK
 * and Cancel listeners. saveButton, alertDialog, currentIndex and savedIndex are package-visible.
 */
package jp.co.welrirel.exapps.tools;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Environment;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import jp.co.welrirel.bsfw.setting.bookview.BookViewSetting;
import jp.co.welrirel.bsfw.utils.ExternalStorage;
import jp.co.welrirel.exapps.tools.sharp.common.BookSettingActivity;
import jp.co.welrirel.util.Layouts;
import jp.co.welrirel.util.Strings;
import jp.co.welrirel.util.ViewIds;

/**
 * コンテンツ保存先設定メニュー画面.
 */
public class ContentsFolderSetting extends BookSettingActivity {

    /**
     * ログ出力用のタグ.
     */
    private static final String TAG = "ContentsFolderSettings";

    /**
     * ラジオグループ.
     */
    private RadioGroup radioGroup;

    /**
     * ラジオボタン.
     */
    private RadioButton radioButton;

    /**
     * セーブボタン.
     */
    Button saveButton;

    /**
     * アラートダイアログ.
     */
    AlertDialog alertDialog = null;

    /**
     * 確認ダイアログ.
     */
    private AlertDialog confirmDialog = null;

    /**
     * 現在ストレージインデックス.
     */
    int currentIndex = 0;

    /**
     * 保存済みストレージインデックス.
     */
    int savedIndex = 0;

    /**
     * 設定クラス.
     */
    private BookViewSetting bookSetting;

    /**
     * 保留フラグ.
     */
    private boolean pending;

    /**
     * ラジオボタンの表示状態更新処理
     * @param index 各ストレージtype
     */
    private void selectRadioButton(int index) {
        // Type 1 is internal and 2 is external; any other value, such as 0, falls back to
        // internal.
        switch (index) {
            case 1:
                radioButton = (RadioButton) getViewById(ViewIds.internal_storage_button);
                break;
            case 2:
                radioButton = (RadioButton) getViewById(ViewIds.external_storage_button);
                break;
            default:
                radioButton = (RadioButton) getViewById(ViewIds.internal_storage_button);
                break;
        }
        // radioButton is a reused field, overwritten again in loadSettings right after this call.
        radioButton.setChecked(true);
    }

    /**
     * 現在の保存先と、外部ストレージの使用可否更新
     */
 private void loadSettings() {
  // Both indices get the stored type, so right after loading they match.
  currentIndex = savedIndex = ExternalStorage.getStorageType();
   selectRadioButton(savedIndex);
   radioButton =
         (RadioButton) getViewById(ViewIds.external_storage_button);
   // External storage is enabled only when its state is exactly MEDIA_MOUNTED; null, read-only or
   // any other state disables it.
   String mountState = ExternalStorage.getStorageStateForType(2);
    if (mountState != null && mountState.equals(Environment.MEDIA_MOUNTED)) {
          radioButton.setEnabled(true);
     } else {
           radioButton.setEnabled(false);
     }
     // Save is enabled only while currentIndex differs from savedIndex.
     if (currentIndex != savedIndex) {
          saveButton.setEnabled(true);
     } else {
            saveButton.setEnabled(false);
     }

}

    /**
     * セーブボタンのリスナー設定
     */
    protected void setSaveListener() {
        // A layout without a save button simply gets no listener.
        if (null != saveButton) {
            saveButton
                    .setOnClickListener(new ContentsFolderShowListener(this));

        }
    }

    /**
     * セーブダイアログ生成
     *
     * @return セーブダイアログ
     */
    final AlertDialog createDialog() {
        // A new dialog is built on each call; OK goes to the restart listener and Cancel to the
        // no-op listener, and no message is set here.
        return new AlertDialog.Builder(this)
                .setTitle(getString(Strings.contents_folder_dialog_title))
                .setIcon(android.R.drawable.ic_dialog_info)
                .setPositiveButton(getString(Strings.ok),
                        new ContentsFolderRestartListener(this))
                .setNegativeButton(getString(Strings.cancel),
                        new ContentsFolderNoOpClickListener(this))
                .setCancelable(false).create();
    }

    /**
     * ラジオボタンリスナーイニシャライザ
     */
    protected void setRadioListener() {
        // A layout without the radio group simply gets no listener.
        if (null != radioGroup) {
            radioGroup
                    .setOnCheckedChangeListener(new ContentsFolderCheckedListener(
                            this));
        }
    }

    /**
     * エントリポイント.
     *
     * @see android.app.Activity#onCreate
     * @param savedInstanceState
     *            アクティビティの再開時状態
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setBody(Layouts.contents_folder_setting);

        this.bookSetting = new BookViewSetting(this);
        radioGroup = (RadioGroup) getViewById(ViewIds.storage_radio_group);
        // The checked-change listener is attached here, before onResume runs loadSettings, so the
        // programmatic check in selectRadioButton also reaches it.
        setRadioListener();
        saveButton = (Button) getViewById(ViewIds.save_button);
        setSaveListener();

    }

    /**
     * ダイアログ終了処理.
     *
     * @see android.app.Activity#onDestroy
     */
    @Override
    protected void onDestroy() {
        // Dismissed before super.onDestroy so the confirmation window does not outlive the
        // activity.
        if (confirmDialog != null && confirmDialog.isShowing()) {
            confirmDialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * 現在の保存先と、外部ストレージの使用可否更新.
     *
     * @see android.app.Activity#onResume()
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on each resume picks up storage that was mounted or removed while away.
        loadSettings();
    }
}
