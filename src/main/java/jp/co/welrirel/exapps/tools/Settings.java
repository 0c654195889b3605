/*
 * Builds a preference screen that shows and edits the e-book display options held by
 * BookViewSetting, along with delivery timer status, the communication restriction, wallpaper,
 * cover size, content folder, secret-mode login entries and server sync times. onCreate inflates
 * the preference tree, caches the items it needs and attaches change listeners. onResume creates a
 * fresh BookViewSetting, loads the current values into checkboxes and summaries, registers a
 * connectivity receiver and unlocks the switches. onPause locks the switches again, drops the
 * BookViewSetting and unregisters the receiver. Checkbox edits are written through
 * onPreferenceChange, which shows an error dialog when a write reports failure and otherwise
 * records the value in the matching *PreValue field.
 */
package jp.co.welrirel.exapps.tools;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.view.KeyEvent;
import android.view.View;

import java.util.List;

import jp.co.welrirel.bsfw.secure.SecureStorage;
import jp.co.welrirel.bsfw.server.ActivationServer;
import jp.co.welrirel.bsfw.serversync.apis.DeliveryTimerSettings;
import jp.co.welrirel.bsfw.serversync.timer.PeriodicalTimerSetting;
import jp.co.welrirel.bsfw.setting.bookview.BookViewSetting;
import jp.co.welrirel.bsfw.setting.bookview.SettingItem;
import jp.co.welrirel.bsfw.utils.ExternalStorage;
import jp.co.welrirel.exapps.tools.perference.BookCheckBoxPreferenceScreen;
import jp.co.welrirel.exapps.tools.perference.BookPreferenceCategory;
import jp.co.welrirel.exapps.tools.perference.ButtonClickListener;
import jp.co.welrirel.exapps.tools.perference.ButtonPreference;
import jp.co.welrirel.exapps.tools.sharp.common.BookPreferenceActivity;
import jp.co.welrirel.exapps.tools.sharp.common.PasswordStore;
import jp.co.welrirel.uiparts.dialog.AlertDialogBuilder;
import jp.co.welrirel.util.AppInfo;
import jp.co.welrirel.util.IconIds;
import jp.co.welrirel.util.ResourceIds;
import jp.co.welrirel.util.ResourceIdsA;
import jp.co.welrirel.util.ResourceIdsB;
import jp.co.welrirel.util.log.LogUtil;

/**
 * 設定画面.
 */
public class Settings extends BookPreferenceActivity implements
        Preference.OnPreferenceChangeListener, ButtonClickListener {
    /** ログタグ. */
    private static final String TAG = "Settings";
    /** 電子書籍設定項目の文字列の個数. */
    private static final int BOOKSETTING_LENGTH = 12;
    /** 電子書籍表示設定. */
    private BookViewSetting mKJFBookSetting = null;

    /** ルビ表示の設定. */
    private static final String KEY_RUBY_DISPLAY = "ruby_display";
    /** ボールド表示の設定. */
    private static final String KEY_BOLD_TYPE = "bold_type";
    /** 実体ボタン振動の設定. */
    private static final String KEY_SUB_VIB = "substance_vibration";
    /** 画像サイズにあわせる のon/off設定. */
    private static final String KEY_FIT_HORIZON = "fit_horizon";
    /** タップでメニュー表示の設定. */
    private static final String KEY_TAP_MENU = "tap_menu";
    /** 段組表示の設定. */
    private static final String KEY_COLUMNS_MENU = "columns_display";
    /** 設定エラー表示用のダイアログ. */
    private AlertDialog mDialog = null;
    /** アカウントメニュー. */
    private TextOnlyPreference accountSettings;
    /** 設定カテゴリ. */
    private BookPreferenceCategory settingCategory;
    /** アカウントログインメニュー. */
    private TextOnlyPreference mAccountLogin;
    /** アカウントログインのキー. */
    private static final String KEY_NEW_ACCOUNT = "tool_new_account_login";
    /** 通信制限の設定. */
    private static final String KEY_RES_COM = "tool_restrict_communication";
    /** オープンソースライセンス文字. */
    private static final String OPENSOFTLICENCEKEY = "tool_open_source_licence";
    /** 壁紙とスクリーンセーバー. */
    private static final String KEY_WALLPAPER = "wallpaper_settings";
    /** 端末情報画面. */
    private static final String VERSIONKEY = "version";
    /** バージョン情報の項目. */
    private TextOnlyPreference mVersionPreference;
    /**
     * メニュー カテゴリ.
     */
    private BookPreferenceCategory bookCategory;
    /**
     * （本棚のロック）
     */
    private static final String KEY_SECRET_ON_OFF = "secret_mode_on_off";
    /**
     * （本棚のロックのパスワード）
     */
    private static final String KEY_SECRET_PASSWORD = "secret_mode_password";

    /**
     * 画像サイズ設定の項目を文字列として取得.
     */
    private String[] mImageSize;
    /**
     * 表示色設定の項目を文字列として取得.
     */
    private String[] mDisplayColor;
    /**
     * 文字方向設定の項目を文字列として取得.
     */
    private String[] mFontDirection;
    /**
     * ページ効果設定の項目を文字列として取得.
     */
    private String[] mEfficacyValue;
    /**
     * 壁紙設定の項目を文字列として取得.
     */
    private String[] mWallpaperNames = null;
    /**
     * 項目の初期値を数値として取得.
     */
    private int[] mBookDisplayDefaultValue;
    /**
     * 電子書籍設定項目のキー.
     */
    private String[] mPreferenceKeys = {
        "font_size", // 0
        "font_type", // 1
        "ruby_display", // 2
        "image_size", // 3
        "display_color", // 4
        "bold_type", // 5
        "font_direction", // 6
        "page_efficacy", // 7
        "substance_vibration", // 8
        "fit_horizon", // 9
        "tap_menu", // 10
        "columns_display", // 11
    };

    /**
     * サーバー同期時刻の設定.
     */
    private static final String KEY_SYNC_SERVER_TIME = "text_server_time";
    /**
     * 同期時刻がない場合の表示.
     */
    private static final String NO_SYNC_TIME = "-";
    /**
     * サーバー同期時刻の項目.
     */
    private TextPreference mSyncTimePreference;
    /** 設定に失敗した項目. */
    BookCheckBoxPreferenceScreen mErrorPreference;

    /** 通信制限の設定項目. */
    BookCheckBoxPreferenceScreen mRestrict;
    /**
     * コンテンツ設定用のチェックボックス状態を保存する.
     */
    BookCheckBoxPreferenceScreen mRubyDisplay, mBoldType, mSubVib,
            mFitHorizon, mTapMenu, mColumnMenu, mDeliveryStatus;
    /**
     * Contentsfolder.
     */
    private TextPreference mContentsFolder;
    /**
     * 配信の初期値を保存する.
     */
    boolean mDeliveryPreValue = true;
    /**
     * ルビ設定の初期値を保存する.
     */
    boolean mRubyPreValue = true;
    /**
     * ボールド表示設定の初期値を保存する.
     */
    boolean mBoldPreValue = false;
    /**
     * 実体ボタン振動の初期値を保存する.
     */
    boolean mVibPreValue = false;
    /**
     * 画像サイズにあわせる の初期値を保存する.
     */
    boolean mFitPreValue = false;
    /**
     * タップメニュー表示の初期値を保存する.
     */
    boolean mTapPreValue = true;
    /**
     * 段組表示の初期値を保存する.
     */
    boolean mColumnPreValue = true;
    /**
     * 通信制限の初期値を保存する.
     */
    boolean mRestrictPreValue = false;
    /** 設定画面読み込みフラグ. */
    private boolean isFirstStart = true;

    /**
     * SCDeliveryTimerApiオブジェクト.
     */
    DeliveryTimerSettings mDeliveryTimerApi;

    /**
     * 壁紙の設定.
     */
    private TextPreference mWallpaper;

    /**
     * コンテンツフォルダを選択.
     */
    private static final String KEY_CONTENTS_FOLDER =
        "contents_folder_settings";

    /**
     * 本棚のカバー.
     */
    private static final String KEY_COVERSIZE = "coversize_settings";

    /**
     * 配信状態の設定.
     */
    private static final String KEY_DELIVERY_STATUS = "delivery_status";

    /** 隠し本棚のログイン. */
    private static final int REQUEST_CODE_SECRET_ON_OFF = 55;
    /** パスワード設定. */
    private static final int REQUEST_CODE_SECRET_PASSWORD = 56;

    /**
     * エラーメッセージの種類を切り替えるフラグ.
     */
    private boolean mDialogType;

    /**
     * Secret On/Off.
     */
    private TextPreference mSecretOnOff;
    /**
     * Secret Password.
     */
    private TextOnlyPreference mSecretPswd;
    /**
     * カバータイプ設定.
     */
    private TextPreference mCoverSize;

    /**
     * 画面ロックを行う（専用ボタンで制御）.
     */
    private boolean mIsLocked = true;

    /**
     * Receiver built around this activity; it is registered with a CONNECTIVITY_ACTION filter at
     * the end of onResume and unregistered in onPause, so the two calls pair up in every
     * resume/pause cycle.
     */
    private final BroadcastReceiver mReceiver = new ConnectivityReceiver(this);

    /**
     * oncreate.
     * @param savedInstanceState 前回使用したプロパティ
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // The preference resource must be inflated before any findPreference call below, otherwise
        // every lookup returns null and the casts and listener calls that follow would fail.
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(IconIds.settings_preferences);
        // 一部非表示するためにPreferenceScreenオブジェクトが必要
        accountSettings = (TextOnlyPreference) findPreference(
                        "tool_app_account_key");
        // Enabled in updateUi only while isUserLogined is false; its click is handled in
        // onPreferenceTreeClick and is not consumed there.
        mAccountLogin = (TextOnlyPreference) findPreference(KEY_NEW_ACCOUNT);
        settingCategory = (BookPreferenceCategory) findPreference(
                        "tool_app_category");
        bookCategory = (BookPreferenceCategory) findPreference(
                        "tool_app_book_category_key");
        mVersionPreference = (TextOnlyPreference) findPreference(VERSIONKEY);
        mWallpaper = (TextPreference) findPreference(
                        KEY_WALLPAPER);
        // Names are indexed by the stored wallpaper_index in initWallpaper.
        mWallpaperNames = getResources().getStringArray(
                        ResourceIdsB.wallpaper_names);
        mSecretOnOff = (TextPreference) findPreference(
                        KEY_SECRET_ON_OFF);
        mSecretPswd = (TextOnlyPreference) findPreference(
                        KEY_SECRET_PASSWORD);
        mCoverSize = (TextPreference) findPreference(
                        KEY_COVERSIZE);
        mContentsFolder = (TextPreference) findPreference(
                        KEY_CONTENTS_FOLDER);
        mSyncTimePreference = (TextPreference) findPreference(
                        KEY_SYNC_SERVER_TIME);
        // 戻るボタンにイベントを作成する
        getButtonBar().setOnReturnClickListener(new SettingsBackListener(this));
        // Needed before the first onResume, because updateDeliveryStatus and
        // updateSyncServerTimeUI both call getStatus on it.
        mDeliveryTimerApi = new DeliveryTimerSettings(this);
        ((ButtonPreference) findPreference(
                        "tool_terminal_settings")).setListener(this);
        // initValue looks up the checkbox items and attaches listeners, so it depends on the tree
        // inflated above and on each listed key being present in that resource.
        initValue();
    };

    /**
     * 設定を初期化する.
     */
    private void initValue() {

        // Label arrays read by updateUi, indexed by the positions returned from the transform
        // methods.
        mImageSize = getResources().getStringArray(
                        ResourceIdsB.image_size_entries);
        mDisplayColor = getResources()
                        .getStringArray(ResourceIdsB.display_color_entries);
        mFontDirection = getResources().getStringArray(
                        ResourceIdsB.font_direction_entries);
        mEfficacyValue = getResources().getStringArray(
                        ResourceIdsB.page_efficacy_entries);
        // Fallback index for each position in mPreferenceKeys; updateUi uses it when a transformed
        // value falls outside its label array.
        mBookDisplayDefaultValue = getResources().getIntArray(
                        ResourceIdsB.book_display_default_values);
        // These checkboxes report edits to onPreferenceChange; the delivery status checkbox gets
        // its own listener in updateDeliveryStatus instead.
        mRubyDisplay = (BookCheckBoxPreferenceScreen) findPreference(
                        KEY_RUBY_DISPLAY);
        mRubyDisplay.setOnPreferenceChangeListener(this);
        mFitHorizon = (BookCheckBoxPreferenceScreen) findPreference(
                        KEY_FIT_HORIZON);

        mFitHorizon.setOnPreferenceChangeListener(this);

        mBoldType = (BookCheckBoxPreferenceScreen) findPreference(
                        KEY_BOLD_TYPE);
        mBoldType.setOnPreferenceChangeListener(this);

        mTapMenu = (BookCheckBoxPreferenceScreen) findPreference(
                        KEY_TAP_MENU);
        mTapMenu.setOnPreferenceChangeListener(this);

        mColumnMenu = (BookCheckBoxPreferenceScreen) findPreference(
                        KEY_COLUMNS_MENU);
        mColumnMenu.setOnPreferenceChangeListener(this);

        mSubVib = (BookCheckBoxPreferenceScreen) findPreference(
                        KEY_SUB_VIB);
        // 該当しないため、実体ボタン振動の設定項目を非表示にする
        if (AppInfo.getMaxLevel() != 2) {
            mSubVib.setOnPreferenceChangeListener(this);
        } else {
            BookPreferenceCategory pref = (BookPreferenceCategory) findPreference(
                    "tool_app_book_category_key");
            pref.removePreference(mSubVib);
        }

        mRestrict = (BookCheckBoxPreferenceScreen) findPreference(
                        KEY_RES_COM);
        // The restriction checkbox is enabled or disabled later by updateSyncServerTimeUI
        // depending on the delivery timer state.
        mRestrict.setOnPreferenceChangeListener(this);

    }

    /**
     * 壁紙設定の表示を更新する.
     */
    private void initWallpaper() {
        // Wallpaper index lives in the private "desk_wallpaper" preferences file; on first use it
        // is seeded with 0 through a synchronous commit so the read below sees it.
        final SharedPreferences wallpaperPref = getSharedPreferences(
                "desk_wallpaper", Context.MODE_PRIVATE);
        if (!wallpaperPref.contains("wallpaper_index")) {
            // まだ設定されてない場合
            // 標準壁紙の一番目を設定する。
            wallpaperPref.edit().putInt("wallpaper_index", 0).commit();
        }
        int index = wallpaperPref.getInt("wallpaper_index", 0);
        // An index past the end of the name list falls back to name 0, e.g. a stored index of 7
        // with 5 names shows the first name.
        if (mWallpaperNames != null && mWallpaper != null) {
            int ind = 0;
            if (index < mWallpaperNames.length) {
                ind = index;
            }
            mWallpaper.setSummary(mWallpaperNames[ind]);
        }
    }

    /**
     * onstart.
     */
    @Override
    protected void onStart() {
        super.onStart();
        // The list is made visible and the title copied into the button bar on every start, not
        // just the first.
        super.getSListView().setVisibility(View.VISIBLE);
        super.getButtonBar().setTextIndicator(getTitle());

        // With the FromSwitchApp extra set, the account and version items and both categories are
        // removed; isFirstStart keeps this to the first onStart, since onStart runs again each
        // time the activity returns to the foreground.
        if (getIntent().getBooleanExtra("FromSwitchApp", false)) {
            if (isFirstStart) {
                PreferenceScreen preferenceScreen = getPreferenceScreen();
                settingCategory.removePreference(accountSettings);
                settingCategory.removePreference(mVersionPreference);
                preferenceScreen.removePreference(settingCategory);

                preferenceScreen.removePreference(bookCategory);

                isFirstStart = false;
            }
        }

    }

    /**
     * Dialog for failed setting writes: non-cancelable, so it closes only through the OK button
     * and its SettingsErrorClickListener. No message is set here; onPreferenceChange sets one
     * before every show.
     */
    private AlertDialog createDialog() {
        AlertDialogBuilder builder = new AlertDialogBuilder(this);
        AlertDialog dialog = builder.setTitle(
                getString(ResourceIds.settings_error_title)).setIcon(
                android.R.drawable.ic_dialog_alert).setPositiveButton(
                getString(ResourceIds.dialog_ok),
                new SettingsErrorClickListener(this)).setCancelable(false)
                .create();
        dialog.setOnDismissListener(new SettingsErrorDismissListener(this));
        return dialog;
    }

    /**
     * ネットワークが利用可能か確認する.
     */
    private boolean isNetworkActive() {
        // True only when an active network exists and reports itself available; with no active
        // network getActiveNetworkInfo gives null and the result is false.
        ConnectivityManager con =
            (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = con.getActiveNetworkInfo();
        boolean result = true;
        if (info != null && info.isAvailable()) {
            LogUtil.trace(TAG, "isNetworkActive", "true");
            result = true;
        } else {
            LogUtil.trace(TAG, "isNetworkActive", "false");
            result = false;
        }
        return result;
    }

    /**
     * ログイン状態をチェックします.
     * @return ログイン済みtrue
     */
    private boolean isUserLogined() {
        // Logged in means SecureStorage.getSecretStatus returned 0; any exception from that call
        // is logged and treated as not logged in.
        boolean result = true;

        try {
            result = (SecureStorage.getSecretStatus(this) == 0);
            LogUtil.trace(TAG, "isUserLogined = " + result);
        } catch (Exception e) {
            result = false;
            LogUtil.error(TAG, e, new Object[] {
                "SCInfo.getUserId() error"});
        }

        return result;
    }

    /**
     * 画面をの制限.
     * @param isLocked true：制御する
     */
    private void setScreenLocked(boolean isLocked) {
        // Called with true at the start of onPause and with false as the last step of onResume, so
        // the switches accept input only after fresh values are loaded. mIsLocked also gates
        // onButtonClick.
        mIsLocked = isLocked;
        // Enabledの設定
        boolean enable = mIsLocked ? false : true;
        // mDeliveryStatus is assigned in updateDeliveryStatus, which onResume runs before any
        // unlock, so this call relies on onResume having run at least once.
        mDeliveryStatus.setSeekBarEnabled(enable);
        mRestrict.setSeekBarEnabled(enable);
        mRubyDisplay.setSeekBarEnabled(enable);
        mFitHorizon.setSeekBarEnabled(enable);
        mBoldType.setSeekBarEnabled(enable);
        mColumnMenu.setSeekBarEnabled(enable);
        mTapMenu.setSeekBarEnabled(enable);
        if (mSubVib != null) {
            mSubVib.setSeekBarEnabled(enable);
        }

    }

    /**
     * Maps the stored view color to a label position: values 1 through 7 keep their value,
     * anything else, including 0 or negatives, gives 0; e.g. 9 becomes 0.
     */
    private int transformDisplayColor(int value) {
        int position = 0;

        switch (value) {
        case 1:
            position = 1;
            break;
        case 2:
            position = 2;
            break;
        case 3:
            position = 3;
            break;
        case 4:
            position = 4;
            break;
        case 5:
            position = 5;
            break;
        case 6:
            position = 6;
            break;
        case 7:
            position = 7;
            break;
        default:
            break;
        }

        return position;
    }

    /**
     * Maps the stored page effect to a label position: 1 gives 0, 2 gives 2, and every other value
     * gives 1; e.g. 0 becomes 1.
     */
    private int transformPageEffect(int value) {
        int position = 1;

        switch (value) {
        case 1:
            position = 0;
            break;
        case 2:
            position = 2;
            break;
        default:
            break;
        }

        return position;
    }

    /**
     * Stored picture size 1 gives position 1; every other value gives 0.
     */
    private int transformPictureSize(int value) {
        int position = 0;

        switch (value) {
        case 1:
            position = 1;
            break;
        default:
            break;
        }
        return position;
    }

    /** 配信状態を更新する. */
    final void updateDeliveryStatus() {
        // Looked up and given SettingsDeliveryChangeListener on every call, because onResume
        // invokes this each time the screen comes back.
        mDeliveryStatus = (BookCheckBoxPreferenceScreen) findPreference(
                        KEY_DELIVERY_STATUS);
        mDeliveryStatus.setOnPreferenceChangeListener(new SettingsDeliveryChangeListener(this));
        boolean isDeliveryTimerRunning = true;
        try {
            isDeliveryTimerRunning = mDeliveryTimerApi
                                    .getStatus();
        } catch (Exception e) {
            LogUtil.error(TAG, e, new Object[] {
                "SCDeliveryTimerApi.getDeliveryTimerStatus(), Exception:"});
            // If the timer status cannot be read, the delivery checkbox is shown as running.
            isDeliveryTimerRunning = true;
        }
        mDeliveryStatus.setChecked(isDeliveryTimerRunning);
        mDeliveryPreValue = isDeliveryTimerRunning;
        LogUtil.debug(TAG, "call the method \"getDeliveryTimerStatus\". ",
                "---return:", isDeliveryTimerRunning);
        // The restriction checkbox and its saved value are reloaded from RestrictCommunication
        // here as well, so both switches reflect stored state after each resume.
        mRestrictPreValue = RestrictCommunication.getRestricted(this);
        mRestrict.setChecked(mRestrictPreValue);
    }

    /**
     * サーバー同期時刻を取得して表示する.
     */
    private void updateSyncServerTime() {

        // Enabled state is refreshed first so it is current even when the query below fails and
        // returns early.
        updateSyncServerTimeUI();
        
        String argFirstString = NO_SYNC_TIME;
        String argSecondString = NO_SYNC_TIME;
        
        Uri defaultUri = PeriodicalTimerSetting.CONTENT_URI;
        // Query target is the timer CONTENT_URI with "user" appended as a path segment.
        Uri uri = Uri.withAppendedPath(defaultUri, "user");
        Cursor cursor = null;
        try {
            cursor = getContentResolver().query(uri, null, null, null, null);
        } catch(Exception e) {
            LogUtil.error(TAG, e, new Object[]{
                    "Call PeriodicalTimerSetting.query()," + "Exception"});
            // On a query exception both time slots show the "-" placeholder and the method stops.
            String result = String.format(getString(ResourceIds.sync_server_time_format),
                    NO_SYNC_TIME, NO_SYNC_TIME);
            mSyncTimePreference.setSummary(result);
            return;
        }

        // First row fills the first slot and a second row, if present, fills the second; missing
        // rows or null times keep "-". The Integer.valueOf round trip rewrites the text in plain
        // decimal, e.g. "0900" becomes "900".
        if (cursor != null && cursor.moveToFirst()) {
            String storedTime = cursor.getString(
                    cursor.getColumnIndex("time"));
            if (storedTime != null) {
                argFirstString = String.valueOf(Integer.valueOf(storedTime));
            }

            if (cursor.moveToNext()) {
                storedTime = cursor.getString(
                cursor.getColumnIndex("time"));
                if (storedTime != null) {
                    argSecondString = String.valueOf(Integer.valueOf(storedTime));
                }
            }
        }
        // Closed on every path that gets past the query, whether or not any rows were read.
        if (cursor != null) {
            cursor.close();
        }
        
        String result = String.format(getString(ResourceIds.sync_server_time_format),
                argFirstString, argSecondString);
        mSyncTimePreference.setSummary(result);
    }

    /**
     * 配信状態・ログイン状態・通信状態に応じてサーバー同期時刻の項目の有効状態を更新する.
     */
    final void updateSyncServerTimeUI() {
        // Same fallback as updateDeliveryStatus: an exception from getStatus counts as the timer
        // running.
        boolean isDeliveryTimerRunning = true;
        try {
            isDeliveryTimerRunning = mDeliveryTimerApi
                                    .getStatus();
        } catch (Exception e) {
            LogUtil.error(TAG, e, new Object[] {
                "SCDeliveryTimerApi.getDeliveryTimerStatus(), Exception:"});
            isDeliveryTimerRunning = true;
        }
        // The restriction switch can be changed only while the delivery timer is running.
        mRestrict.setEnabled(isDeliveryTimerRunning);
        // Sync time item is enabled only when logged in, isGetMediaSync is true, the timer runs,
        // and either communication is restricted or a network is active; e.g. restricted with no
        // network still enables it.
        if (isUserLogined() && isGetMediaSync()
                && (RestrictCommunication.getRestricted(this)
                        || isNetworkActive())
                && isDeliveryTimerRunning) {
            mSyncTimePreference.setEnabled(true);
        } else {
            mSyncTimePreference.setEnabled(false);
        }
    }

    /**
     * 各設定項目の表示を更新する.
     */
    private void updateUi() {
        // Walks the twelve keys by position; keys missing from the screen, such as a removed
        // vibration item, are skipped.
        for (int m = 0; m < BOOKSETTING_LENGTH; ++m) {

            Preference preference = findPreference(mPreferenceKeys[m]);
            if (preference == null) {
                continue;
            }

            // Default label index for this position, or 0 when the defaults array is shorter than
            // the key list.
            int index = 0;
            if (m < mBookDisplayDefaultValue.length) {
                index = mBookDisplayDefaultValue[m];
            }

            switch (m) {

            // font size
            case 0:
                int charSize = mKJFBookSetting.getCharctorSize();
                LogUtil.debug(TAG, "call the method \"getCharctorSize\". ",
                        "---return:", charSize);

                // A non-positive stored size is shown as "20".
                if (charSize <= 0) {
                    preference.setSummary("20");
                } else {
                    preference.setSummary(String.valueOf(charSize));
                }
                break;

            // font type
            case 1:
                int fontType = mKJFBookSetting.getFont();

                List<SettingItem> fontList = mKJFBookSetting.getFontList();

                // With no font list the item is disabled and keeps its existing summary.
                if (fontList == null || fontList.size() == 0) {
                    preference.setEnabled(false);
                    LogUtil.debug(TAG, "call the method \"getFontList\". "
                            + "---return:null");
                } else {

                    LogUtil.debug(TAG, "call the method \"getFontList\". "
                            + "---return:", fontList);

                    int size = fontList.size();
                    // Starts at the last entry, so if no entry's position matches the stored font,
                    // the last font title is shown; e.g. 3 fonts with no match show entry 2.
                    int ind = size - 1;
                    for (int i = 0; i < size; i++) {

                        if (fontList.get(i).getPosition() == fontType) {
                            ind = i;
                            break;
                        }
                    }
                    if (ind >= 0 && ind < size) {
                        preference.setSummary(fontList.get(ind).getTitle());
                    }
                }

                break;

            // ruby display
            case 2:
                boolean rubyDisplay = mKJFBookSetting.getRuby();
                ((BookCheckBoxPreferenceScreen) preference)
                        .setChecked(rubyDisplay);
                mRubyPreValue = rubyDisplay;
                LogUtil.debug(TAG, "call the method \"getRuby\". ", "---return:",
                        rubyDisplay);

                break;

            // picture size
            case 3:
                int picSize = mKJFBookSetting.getPictureSize();
                LogUtil.debug(TAG, "call the method \"getPictureSize\". ",
                        "---return:", picSize);

                // Transformed size is 0 or 1; the default index is used only when that position is
                // past the end of the label array.
                picSize = transformPictureSize(picSize);
                if (picSize < mImageSize.length) {
                    preference.setSummary(mImageSize[picSize]);
                } else if (index < mImageSize.length && index >= 0) {
                    preference.setSummary(mImageSize[index]);
                }
                break;

            case 4:
                int displayColorIndex = mKJFBookSetting.getViewColor();
                LogUtil.debug(TAG, "call the method \"getViewColor\". ",
                        "---return:", displayColorIndex);

                // Transformed color is 0 to 7; the default index applies only when the array has
                // fewer entries than that position.
                displayColorIndex = transformDisplayColor(displayColorIndex);
                if (displayColorIndex < mDisplayColor.length) {
                    preference.setSummary(mDisplayColor[displayColorIndex]);
                } else if (index < mDisplayColor.length && index >= 0) {
                    preference.setSummary(mDisplayColor[index]);
                }
                break;

            case 5:
                boolean boldDisplay = mKJFBookSetting.getBold();
                ((BookCheckBoxPreferenceScreen) preference)
                        .setChecked(boldDisplay);
                mBoldPreValue = boldDisplay;
                LogUtil.debug(TAG, "call the method \"getBold\". ", "---return:",
                        boldDisplay);

                break;

            case 6:
                boolean isHorizontal = mKJFBookSetting.getCharctorOrientation();
                LogUtil.debug(TAG,
                        "call the method \"getCharctorOrientation\". ",
                        "---return:", isHorizontal);
                // Horizontal text maps to label 0 and vertical to label 1.
                int directionIndex = 0;
                if (isHorizontal) {
                    directionIndex = 0;
                } else {
                    directionIndex = 1;
                }
                if (directionIndex < mFontDirection.length && directionIndex >= 0) {
                    preference.setSummary(mFontDirection[directionIndex]);
                } else if (index < mFontDirection.length && index >= 0) {
                    preference.setSummary(mFontDirection[directionIndex]);
                }

                break;

            case 7:
                int pageEffect = mKJFBookSetting.getPageEffect();
                LogUtil.debug(TAG, "call the method \"getPageEffect\". "
                        + "---return:", pageEffect);
                // Transformed effect is 0, 1 or 2, looked up in the page effect labels with the
                // default index as fallback.
                pageEffect = transformPageEffect(pageEffect);
                if (pageEffect < mEfficacyValue.length) {
                    preference.setSummary(mEfficacyValue[pageEffect]);
                } else if (index < mEfficacyValue.length && index >= 0) {
                    preference.setSummary(mEfficacyValue[index]);
                }
                break;

            // vibration
            case 8:
                boolean vibration = mKJFBookSetting.getVibration();
                LogUtil.debug(TAG, "call the method \"getVibration\". ",
                        "---return:", vibration);
                ((BookCheckBoxPreferenceScreen) preference)
                        .setChecked(vibration);
                mVibPreValue = vibration;
                break;
            // get fit Horizon
            case 9:
                boolean fithorizon = mKJFBookSetting.getFitHorizon();
                LogUtil.debug(TAG, "call the method \"getFitHorizon\". ",
                        "---return:", fithorizon);
                ((BookCheckBoxPreferenceScreen) preference)
                        .setChecked(fithorizon);
                mFitPreValue = fithorizon;
                break;

            case 10:
                vibration = mKJFBookSetting.getOpenMenuByTap();
                LogUtil.debug(TAG,
                        "call the method \"getOpenMenuByTap\". ",
                        "---return:", vibration);
                ((BookCheckBoxPreferenceScreen) preference)
                        .setChecked(vibration);
                mTapPreValue = vibration;
                break;

            case 11:
                int columns = mKJFBookSetting.getColumnComposing();
                LogUtil.debug(TAG,
                        "call the method \"getColumnComposing\". ",
                        "---return:", columns);
                // Only a stored column value of 1 checks the box; any other value leaves it
                // unchecked, matching the 1/0 written by onPreferenceChange.
                if (columns == 1) {
                    mColumnPreValue = true;
                } else {
                    mColumnPreValue = false;
                }
                ((BookCheckBoxPreferenceScreen) preference)
                        .setChecked(mColumnPreValue);           
                break;

            default:
                break;
            }

        }

        // Login entry can be pressed only while the user is not logged in.
        mAccountLogin.setEnabled(!isUserLogined());
        
        // If secret mode cannot be read, the summary shows it as off.
        boolean isSecretMode = false;
        try {
            isSecretMode = mKJFBookSetting.getSecretMode();
        } catch (Exception e) {
            LogUtil.error(TAG, e,
                    new Object[] {"KJFBookViewSetting.getSecretMode(),"
                            + "Exception"});
        }
        if (isSecretMode) {
            mSecretOnOff.setSummary(ResourceIds.secret_mode_on);
        } else {
            mSecretOnOff.setSummary(ResourceIds.secret_mode_off);
        }

        int coverSize = 0;
        try {
            coverSize = mKJFBookSetting.getCoverSize();
            LogUtil.debug(TAG, "Call KJFBookViewSetting.getCoverSize()," + " Return:", String.valueOf(coverSize));
            
        } catch (Exception e) {
            LogUtil.error(TAG, e,
                    new Object[] {"KJFBookViewSetting.getCoverSize(),"
                            + "Exception"});
            // A failed read is treated as cover size 0.
            coverSize = 0;
        }
        // Size 0 is physical, 1 available and 2 full; any other value also shows physical.
        switch (coverSize) {
        case 0:
            mCoverSize.setSummary(ResourceIds.cover_size_physical);
            break;
        case 1:
            mCoverSize.setSummary(ResourceIds.cover_size_available);
            break;
        case 2:
            mCoverSize.setSummary(ResourceIds.cover_size_full);
            break;
        default:
            mCoverSize.setSummary(ResourceIds.cover_size_physical);
            break;
        }
        if (mContentsFolder != null) {
            // Storage type 2 shows external; 1 and every other value show internal.
            int storage = ExternalStorage.getStorageType();
            switch (storage) {
            case 1:
                mContentsFolder.setSummary(ResourceIds.contents_folder_internal);
                break;
            case 2:
                mContentsFolder.setSummary(ResourceIds.contents_folder_external);
                break;
            default:
                mContentsFolder.setSummary(ResourceIds.contents_folder_internal);
                break;
            }
        }
    }

    @Override
    protected void onActivityResult(final int requestCode,
            final int resultCode, final Intent data) {
        // Both secret entries first go through the login screen; only a RESULT_OK return opens the
        // screen held in that entry's own intent.
        super.onActivityResult(requestCode, resultCode, data);
        boolean isResultOK = (resultCode == RESULT_OK);
        if (isResultOK) {
            switch (requestCode) {
            case REQUEST_CODE_SECRET_ON_OFF:
                if (mSecretOnOff != null) {
                    startActivity(mSecretOnOff.getIntent());
                }
                break;
            case REQUEST_CODE_SECRET_PASSWORD:
                if (mSecretPswd != null) {
                    startActivity(mSecretPswd.getIntent());
                }
                break;
            default:
                break;
            }
        }
    }

    /** 専用ボタンで呼び出す設定画面のクリックイベント. */
    @Override
    public void onButtonClick() {
        // System settings open only while unlocked, that is between the end of onResume and the
        // next onPause.
        if (!mIsLocked) {
            startActivity(new Intent("android.settings.SETTINGS"));
        }
    }

    /** click back key. @param keyCode key type to exit the program */
    @Override
    public boolean onKeyUp(final int keyCode, final KeyEvent event) {

        // A tracked, uncanceled, non-repeated back key release runs onBackPressed with the close
        // animation and is consumed; every other key goes to the superclass.
        boolean res = true;
        if ((getApplicationInfo().targetSdkVersion >= 5)
                && (keyCode == KeyEvent.KEYCODE_BACK) && event.isTracking()
                && !event.isCanceled() && (event.getRepeatCount() == 0)) {
            onBackPressed();
            overridePendingTransition(ResourceIdsA.close_enter_anim, ResourceIdsA.close_exit_anim);
        } else {
            res = super.onKeyUp(keyCode, event);
        }
        return res;
    }

    @Override
    protected void onDestroy() {
        // A still-showing error dialog is dismissed so its window does not outlive the activity,
        // and the reference is cleared so a later instance starts without one.
        super.onDestroy();
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        mDialog = null;
    }

    @Override
    protected void onPause() {
        // Switches are locked before pausing, and clearing mKJFBookSetting makes
        // onPreferenceChange skip all writes until onResume creates a new one.
        setScreenLocked(true);
        super.onPause();
        mKJFBookSetting = null;
        // Pairs with the registerReceiver call in onResume; each pause needs a matching earlier
        // resume.
        unregisterReceiver(mReceiver);
    }

    @Override
    public boolean onPreferenceChange(final Preference preference,
            final Object newValue) {

        // While paused the BookViewSetting is null and changes are accepted without any write or
        // dialog.
        if (mKJFBookSetting != null) {
            boolean res = false;
            // Every preference using this listener is a checkbox, so newValue is a Boolean.
            boolean value = (Boolean) newValue;

            if (preference == mRubyDisplay) {
                // ruby display
                mErrorPreference = mRubyDisplay;
                res = mKJFBookSetting.setRuby(value);
                LogUtil.debug(TAG, "call the method \"setRuby\". ", "---param:",
                        value, "  return:", res);

            } else if (preference == mBoldType) {
                // change bold type
                mErrorPreference = mBoldType;
                res = mKJFBookSetting.setBold(value);
                LogUtil.debug(TAG, "call the method \"setBold\". ", "---param:",
                        value, "  return:", res);

            } else if (preference == mSubVib) {

                mErrorPreference = mSubVib;
                res = mKJFBookSetting.setVibration(value);
                LogUtil.debug(TAG, "call the method \"setVibration\". ",
                        "---param:", value, "  return:", res);

            } else if (preference == mFitHorizon) {
                mErrorPreference = mFitHorizon;
                res = mKJFBookSetting.setFitHorizon(value);
                LogUtil.debug(TAG, "call the method \"setFitHorizon\". ",
                        "---param:", value, "  return:", res);

            } else if (preference == mTapMenu) {
                mErrorPreference = mTapMenu;
                res = mKJFBookSetting.setOpenMenuByTap(value);
                LogUtil.debug(TAG, "call the method \"setOpenMenuByTap\". ",
                        "---param:", value, "  return:", res);

            } else if (preference == mColumnMenu) {
                mErrorPreference = mColumnMenu;
                // Checked maps to 1 column value and unchecked to 0, the values updateUi reads
                // back in case 11.
                int column = value ? 1 : 0;
                res = mKJFBookSetting.setColumnComposing(column);
                LogUtil.debug(TAG, "call the method \"setColumnComposing\". ",
                        "---param:", value, "  return:", res);

            } else if (preference == mRestrict) {
                mErrorPreference = mRestrict;
                // The restriction is written only when it differs from the stored value; a change
                // to the same value counts as a failure and brings up the error dialog.
                boolean isRestrict = RestrictCommunication
                        .getRestricted(this);
                if (isRestrict != value) {
                    res = RestrictCommunication.setRestricted(
                            this, value);
                } else {
                    res = false;
                }
            }

            // The dialog is created on the first failure and reused after that.
            if (!res) {
                if (mDialog == null) {
                    mDialog = createDialog();
                }

                // mDialogType picks the special message and is cleared after each show, so that
                // message appears for one show only.
                if (mDialogType) {
                    mDialog.setMessage(getString(ResourceIds.settings_error_special_message));
                } else {
                    mDialog.setMessage(getString(ResourceIds.settings_error_message));
                }
                mDialogType = false;
                mDialog.show();
            } else {

                // On success the new value becomes the saved value for that item; a restriction
                // change also re-evaluates the sync time item's enabled state.
                if (preference == mRubyDisplay) {
                    mRubyPreValue = value;

                } else if (preference == mBoldType) {
                    mBoldPreValue = value;

                } else if (preference == mSubVib) {

                    mVibPreValue = value;
                } else if (preference == mFitHorizon) {
                    mFitPreValue = value;
                } else if (preference == mTapMenu) {
                    mTapPreValue = value;
                } else if (preference == mColumnMenu) {
                    mColumnPreValue = value;
                } else if (preference == mRestrict) {
                    mRestrictPreValue = value;
                    updateSyncServerTimeUI();
                }
            }
        }
        // Returns true even after a failed write, so the checkbox takes the new state while the
        // dialog reports the failure.
        return true;
    }

    @Override
    public boolean onPreferenceTreeClick(final PreferenceScreen preferenceScreen,
            final Preference preference) {

        boolean res = false;

        // Both secret entries open SharpSecretLogin by class name within the
        // PasswordStore.DATA_DIR_NAME package, using separate request codes so onActivityResult
        // knows which entry's own screen to open next; returning true stops the entry's default
        // intent from launching directly.
        if (mSecretOnOff != null && mSecretOnOff.equals(preference)) {
            Intent stubIntent = new Intent();
            stubIntent.setClassName(PasswordStore.DATA_DIR_NAME, SharpSecretLogin.class.getName());
            startActivityForResult(stubIntent, REQUEST_CODE_SECRET_ON_OFF);
            res = true;

        } else if (mSecretPswd != null && mSecretPswd.equals(preference)) {
            Intent stubIntent = new Intent();
            stubIntent.setClassName(PasswordStore.DATA_DIR_NAME, SharpSecretLogin.class.getName());
            startActivityForResult(stubIntent, REQUEST_CODE_SECRET_PASSWORD);
            res = true;

        } else if ((mAccountLogin != null && mAccountLogin.equals(preference))) {

            // At max level 2 a SetTimeSpecial broadcast is sent before the activation page opens.
            if (AppInfo.getMaxLevel() == 2) {
                LogUtil.trace(TAG, "onCreate", "sendBroadcast SetTimeSpecial");
                sendBroadcast(new Intent("jp.co.welrirel.ntp.SetTimeSpecial"));
            }
            String appurl = "jump://storeapp?url=http://"
                    + ActivationServer.getHost(this)
                    + "/common/web/static/activate.html";

            Intent intent = new Intent();
            // NEW_TASK lets the activation link open in its own task.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(Uri.parse(appurl));
            startActivity(intent);
        }
        return res;
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtil.debug(TAG, isMTD(), ":resume");
        // Runs first because it assigns mDeliveryStatus, which setScreenLocked later dereferences.
        updateDeliveryStatus();
        // A new BookViewSetting is created on each resume, and it must exist before updateUi reads
        // from it.
        mKJFBookSetting = new BookViewSetting(this);
        initWallpaper();
        updateUi();
        updateSyncServerTime();

        IntentFilter intentfilter = new IntentFilter(
                ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(mReceiver, intentfilter);
        // Unlocking comes last, after every value has been refreshed and the receiver registered.
        setScreenLocked(false);
    }
}
