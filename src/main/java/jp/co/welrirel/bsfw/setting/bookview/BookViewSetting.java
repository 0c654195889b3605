/*
 * Holds the reader's text display settings as fields that mirror integer key/value rows in a
 * settings content provider. A constructor first fixes the font size range and the screen-size
 * fallbacks, then loadSettings queries the provider and applySetting routes each row into a field
 * by key. Each setter writes through saveSetting and changes its field only when exactly one row
 * was updated. getFontList builds the font list from per-device alias lines (a downloaded
 * fontlist.xml or a resource array), from provider font rows and from bundled font files that
 * fontFilesReady copies out of raw resources. getTypefaces resolves an entry from that list by
 * position. A static dialog reports font copy failures and is reused across calls.
 */
package jp.co.welrirel.bsfw.setting.bookview;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import jp.co.welrirel.android.xmdf.FontInfoManager;
import jp.co.welrirel.bsfw.cmc.provider.ProviderHelper;
import jp.co.welrirel.bsfw.serversync.DbValueUtils;
import jp.co.welrirel.bsfw.serversync.ServerConfig;
import jp.co.welrirel.bsfw.server.ActivationServer;
import jp.co.welrirel.bsfw.setting.provider.BookConfigTable;
import jp.co.welrirel.bsfw.setting.provider.FontListTable;
import jp.co.welrirel.bsfw.setting.provider.SettingProviderContract;
import jp.co.welrirel.bsfw.utils.ExternalStorage;
import jp.co.welrirel.exapps.deskapp.layout.ScreenLayout;
import jp.co.welrirel.uiparts.dialog.DialogBuilder;
import jp.co.welrirel.util.AppInfo;
import jp.co.welrirel.util.BookAppUtil;
import jp.co.welrirel.util.LayoutIds;
import jp.co.welrirel.util.RawResourceIds;
import jp.co.welrirel.util.ResourceIds;
import jp.co.welrirel.util.ResourceIdsB;
import jp.co.welrirel.util.ViewIds;
import jp.co.welrirel.util.log.LogUtil;
import jp.co.welrirel.xmdf.xmdfng.util.Logger;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 本文閲覧設定情報を保持するクラス
 *
 */
public class BookViewSetting {

    /** 設定値：有効. */
    public static final int VALUE_ENABLED = 1;

    /** 設定値：無効. */
    public static final int VALUE_DISABLED = 0;

    /** ページモード：8 */
    public static final int PAPER_MODE_8 = 8;

    /** ページモード：8_alt */
    public static final int PAPER_MODE_8_ALT = 8;

    /** ページレイアウトなし. */
    public static final int LAYOUT_NONE = 0;

    /** ページレイアウト：1. */
    public static final int LAYOUT_ONE = 1;

    /** ページレイアウト：2. */
    public static final int LAYOUT_TWO = 2;

    /** フォントタイプを示す値：明朝体. */
    private static final int MINCHO_FONT_ID = 1000;

    /** フォントタイプを示す値：ゴシック体. */
    private static final int GOTHIC_FONT_ID = 1001;

    /** デフォルトフォントサイズ. */
    public static final int DEFAULT_FONT_SIZE = 20;

    /**
     * Shared by every call and every instance. showFontCopyErrorDialog is the only place in this
     * class that assigns it, and once it exists that method re-shows it instead of building a new
     * one.
     */
    static AlertDialog fontCopyDialog;

    /**
     * デバッグ用タグ.
     */
    private static final String LOG_TAG = "KJFBookViewSetting";

    /**
     * 行送り量：26
     */
    public static final int LINE_SPACING_26 = 26;

    /**
     * 行送り量：40
     */
    public static final int LINE_SPACING_40 = 40;

    /**
     * Has the same value as MINCHO_FONT_ID, which is the position getFontList gives the bundled
     * serif entry.
     */
    public static final int FONT_ID_SERIF = 1000;

    /**
     * Keys 1 to 4 match the applySetting cases for font size, font type, bold and line spacing.
     * Key 0 has no case there, so a row with key 0 is ignored on load.
     */
    public static final int SETTING_KEY_0 = 0;
    public static final int SETTING_KEY_1 = 1;
    public static final int SETTING_KEY_2 = 2;
    public static final int SETTING_KEY_3 = 3;
    public static final int SETTING_KEY_4 = 4;

    public static final int OPTION_0 = 0;
    public static final int OPTION_1 = 1;

    public static final int OPTION_ZERO = 0;
    public static final int OPTION_ONE = 1;
    public static final int OPTION_TWO = 2;
    public static final int OPTION_THREE = 3;
    public static final int OPTION_FOUR = 4;
    public static final int OPTION_FIVE = 5;
    public static final int OPTION_SIX = 6;
    public static final int OPTION_SEVEN = 7;

    public static final int MODE_0 = 0;
    public static final int MODE_1 = 1;
    public static final int MODE_2 = 2;
    public static final int MODE_ONE = 1;
    public static final int MODE_THREE = 3;
    public static final int MODE_TWO = 2;
    public static final int MODE_FOUR = 4;

    /**
     * 本文閲覧設定URI
     */
    private static final Uri bookConfigUri = Uri.withAppendedPath(
            SettingProviderContract.BASE_URI, "bookconfig");

    /**
     * Each field mirrors one provider key through applySetting, from key 1 (font size) to key 23
     * (smoothing). A field whose key is never loaded keeps its Java default of 0 or false.
     */
    private int fontSize;
    private int fontType;
    private int columnCount;
    private boolean verticalWriting;
    private int charSpacing;
    private int lineSpacing;
    private boolean bold;
    private boolean shadow;
    private boolean italic;
    private int rubySize;
    private int brightness;
    private int paperColor;
    private boolean underline;
    private int textColor;
    private int fontWeight;
    private boolean autoFontSize;
    private boolean useDefaultFont;
    private boolean rubyEnabled;
    private boolean landscapeLock;
    private boolean notifyOnChange;
    private int colorMode;
    private int layoutMode;
    private boolean smoothing;
    /**
     * Every font this instance knows, including entries kept out of the selectable list.
     * getFontList builds it, and getTypefaces searches it, first calling getFontList if it is
     * still null.
     */
    List fontList = null;
    /**
     * Cached result of getFontList. While this and fontList are both non-null, later calls return
     * this same list without rebuilding it.
     */
    private List selectableFontList = null;
    private ContentResolver resolver = null;
    /**
     * Only the Context constructor sets this. While it is null, getFontList skips the alias,
     * bundled and position-0 entries, and loadFontEntries and downloadFontList dereference it
     * directly.
     */
    private Context context = null;

    /**
     * applySetting and setFontSize clamp sizes to this range, so it must be set before
     * loadSettings runs. Example: with 16..80, a stored 10 becomes 16 and a stored 100 becomes 80.
     */
    private int defaultFontSize;
    private int maxFontSize;
    private int minFontSize;

    // 設定値が取得できなかった場合に使う、画面サイズに応じた初期値
    private int defaultLayoutType;
    /**
     * defaultLayoutFlag replaces a negative stored value for key 17, and defaultLayoutType
     * replaces one for key 21. Both stay 0 under the ContentResolver constructor.
     */
    private int defaultLayoutFlag;

    /**
     * 本文表示に関する設定値を保持するオブジェクトを作成します。<br>
     * 設定値はデータベースから取得して保持します。<br>
     *
     * @param resolver コンテントリゾルバ
     */
    public BookViewSetting(ContentResolver resolver) {
        // With a null resolver nothing is assigned: the range, the resolver and every setting keep
        // their Java defaults.
        if (resolver != null) {
            // The fixed range is assigned before loadSettings because applySetting clamps key 1
            // against it. context stays null here, so the screen-size fallbacks remain 0.
            defaultFontSize = DEFAULT_FONT_SIZE;
            maxFontSize = 80;
            minFontSize = 16;

            this.resolver = resolver;
            loadSettings();
        }
    }

    /**
     * 本文表示に関する設定値を保持するオブジェクトを作成します。<br>
     * 設定値はデータベースから取得して保持します。<br>
     *
     * @param context コンテキスト
     */
    public BookViewSetting(Context context) {

        // With a null context the object is left unloaded, as with a null resolver.
        if (context != null) {

            try {
                // Probes for the viewer class before asking FontInfoManager for the range. If the
                // class is absent, or any of the three calls throws, the catch installs the fixed
                // 20/16/80 values instead.
                Class.forName("jp.co.welrirel.xmdf.xmdfng.util.ViewerUtil");
                this.defaultFontSize = FontInfoManager.getDefaultBaseFontSize(context);
                this.maxFontSize = FontInfoManager.getDefaultFontSizeMax(context);
                this.minFontSize = FontInfoManager.getDefaultFontSizeMin(context);
            } catch (Exception e) {
                defaultFontSize = DEFAULT_FONT_SIZE;
                maxFontSize = 80;
                minFontSize = 16;
            }

            // screenLayoutがどの指定になっているかで、初期値を設定する
            int screenLayout = context.getResources().getConfiguration().screenLayout;

            // Small, normal and large screens get 1 for both fallbacks. Any other size bucket,
            // including xlarge or undefined, gets 0. These values only apply when the stored value
            // for key 17 or 21 is negative.
            if (((screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL)
                    || ((screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL)
                    || ((screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE)) {
                defaultLayoutType = 1;
                defaultLayoutFlag = 1;
                LogUtil.trace(LOG_TAG, "screenLayout:SMALL NORMAL LARGE");
            } else { // (screenLayout &
                     // Configuration.SCREENLAYOUT_SIZE_MASK) ==
                     // Configuration.SCREENLAYOUT_SIZE_XLARGE
                defaultLayoutType = 0;
                defaultLayoutFlag = 0;
                LogUtil.trace(LOG_TAG, "screenLayout:XLARGE");
            }

            // Loading runs last because applySetting reads the range and the layout fallbacks set
            // above.
            this.resolver = context.getContentResolver();
            this.context = context;
            loadSettings();
        }
    }

    /**
     * 本文表示に関する設定値領域を初期化します。
     */
    private void loadSettings() {

        String[] projection = { BookConfigTable.KEY_COLUMN,
                BookConfigTable.VALUE_COLUMN };
        // The projection order makes column 0 the key and column 1 the value for the getInt calls
        // below.
        Cursor c = resolver.query(bookConfigUri, projection, null, null, null);
        if (c != null) {
            // On an empty cursor, count is 0 and no row applies. Fields then keep their previous
            // values: Java defaults on the first load, or the old values on a reload.
            c.moveToFirst();
            int count = c.getCount();
            for (int i = 0; i < count; i++) {
                // Rows apply in cursor order, so if a key appeared twice the later row would win.
                applySetting(c.getInt(0), c.getInt(1));
                c.moveToNext();
            }
            c.close();
        } else {
            // Cursorが取得できない場合、一律のデフォルト値を使用して初期化する。
            for (int i = 0; i < BookConfigTable.DEFAULT_VALUES.length; i++) {
                // Each DEFAULT_VALUES entry is read as a {key, value} pair and goes through the
                // same clamping and fallbacks as stored rows.
                applySetting(BookConfigTable.DEFAULT_VALUES[i][0],
                        BookConfigTable.DEFAULT_VALUES[i][1]);
            }
        }
    }

    /**
     * 明朝体のパスリストを返す<br>
     *
     * @return パスリスト
     */
    private static String[] getMinchoFontPaths() {

        // Index 0 is the main font file and index 1 its Latin companion; fontFilesReady and
        // getTypefaces depend on this order. The paths are rebuilt on every call from the current
        // external storage directory.
        return new String[] {
                ExternalStorage.getStorageDirectory().getPath() + "/SND/fonts/aokin-mincho.ttf",
                ExternalStorage.getStorageDirectory().getPath() + "/SND/fonts/MinchoP_Latin.ttf" };

    }

    /**
     * ゴシック体のパスリストを返す<br>
     *
     * @return パスリスト
     */
    private static String[] getGothicFontPaths() {

        // Same layout as getMinchoFontPaths: index 0 is the main file and index 1 the Latin
        // companion.
        return new String[] {
                ExternalStorage.getStorageDirectory().getPath() + "/SND/fonts/ipag.ttf",
                ExternalStorage.getStorageDirectory().getPath() + "/SND/fonts/GothicP_Latin.ttf" };
    }

    /**
     * フォントコピーのエラーダイアログを表示する。
     *
     * @param activity dialogを表示させるアクティビティ
     * @param dialogListener ダイアログが閉じられたときに通知するリスナ
     * @return 表示したDialogインスタンス。<br>
     *         ダイアログを表示する必要がない場合はnullを返す。<br>
     */
    public static AlertDialog showFontCopyErrorDialog(final Activity activity,
            DialogInterface.OnDismissListener dialogListener) {

        AlertDialog dialog;
        // When the hide flag is set, nothing is built or shown and the caller gets null.
        if (BookAppUtil.getNextHideFontFileFlag(activity.getApplicationContext())) {
            LogUtil.trace(LOG_TAG, "フォントコピーエラーダイアログを表示する必要はない");
            return null;
        } else if (fontCopyDialog != null) {
            LogUtil.trace(LOG_TAG, "前のフォントコピーエラーダイアログを使用する");
            if (!fontCopyDialog.isShowing()) {
                fontCopyDialog.show();
            }
            return fontCopyDialog;
        }

        // Stored in the static field right away, so every later call reuses this instance.
        fontCopyDialog = new DialogBuilder(activity)
                .setCancelable(false).create();

        final LayoutInflater inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        String message = activity.getResources().getString(ResourceIds.FONT_COPY_ERROR_TITLE);
        // At a screen width of 600 or more, the newlines in the title resource are removed.
        // Narrower screens keep the text as is.
        if (ScreenLayout.screenWidth >= 600.0F) {
            message = message.replace("\n", "");
        }
        fontCopyDialog.setTitle(message);

        View fontErrorDialog = inflater.inflate(LayoutIds.FONT_COPY_ERROR_DIALOG, null, false);
        fontCopyDialog.setView(fontErrorDialog);

        Button okButton = (Button) fontErrorDialog.findViewById(ViewIds.FONT_COPY_ERROR_OK_BUTTON);
        CheckBox hideCheckBox = (CheckBox) fontErrorDialog.findViewById(ViewIds.FONT_COPY_ERROR_HIDE_CHECKBOX);

        // Focus is placed on the OK button in both key and touch modes. Its click listener
        // receives the hide checkbox and the activity.
        okButton.setFocusable(true);
        okButton.setFocusableInTouchMode(true);
        okButton.requestFocus();
        okButton.requestFocusFromTouch();
        okButton.setOnClickListener(new DialogDismissClickListener(hideCheckBox, activity));

        // The caller's dismiss listener is wrapped and attached only here, when the dialog is
        // first built.
        fontCopyDialog.setOnDismissListener(new DialogDismissHandler(dialogListener));

        fontCopyDialog.show();

        dialog = fontCopyDialog;

        return dialog;
    }

    /**
     * 個別のパラメータ設定値をオブジェクトに適用します。
     *
     * @param key キー値
     * @param value ストアドされている値
     */
    private void applySetting(int key, int value) {
        // Keys outside 1..23 match no case and change nothing.
        switch (key) {
            case 1:
                fontSize = value;
                // 取得できなかった場合はデフォルト値、範囲外の場合は上下限に丸める
                if (fontSize < 0) {
                    fontSize = defaultFontSize;
                } else if (fontSize < minFontSize) {
                    fontSize = minFontSize;
                } else if (fontSize > maxFontSize) {
                    fontSize = maxFontSize;
                }
                break;
            case 2:
                fontType = value;
                break;
            case 3:
                bold = intToBool(value);
                break;
            case 4:
                lineSpacing = value;
                break;
            case 5:
                italic = intToBool(value);
                break;
            case 6:
                columnCount = value;
                break;
            case 7:
                charSpacing = value;
                break;
            case 8:
                verticalWriting = intToBool(value);
                break;
            case 9:
                brightness = value;
                break;
            case 10:
                rubySize = value;
                break;
            case 11:
                shadow = intToBool(value);
                break;
            case 12:
                paperColor = value;
                break;
            case 13:
                underline = intToBool(value);
                break;
            case 14:
                textColor = value;
                break;
            case 15:
                fontWeight = value;
                break;
            case 16:
                autoFontSize = intToBool(value);
                break;
            case 17:
                // intToBool maps any non-zero value, negatives included, to true. A negative value
                // is therefore replaced by the screen-size flag: -1 on an xlarge screen ends as
                // false.
                useDefaultFont = intToBool(value);
                // 取得できなかった場合はスクリーンレイアウトのサイズで初期化する
                if (value < 0) {
                    useDefaultFont = intToBool(defaultLayoutFlag);
                }
                break;
            case 18:
                rubyEnabled = intToBool(value);
                break;
            case 19:
                landscapeLock = intToBool(value);
                break;
            case 20:
                notifyOnChange = intToBool(value);
                break;
            case 21:
                // A negative value becomes defaultLayoutType: 1 on small, normal or large screens
                // and 0 otherwise.
                colorMode = value;
                // 取得できなかった場合はスクリーンレイアウトのサイズで初期化する
                if (colorMode < 0) {
                    colorMode = defaultLayoutType;
                }
                break;
            case 22:
                layoutMode = value;
                break;
            case 23:
                smoothing = intToBool(value);
                break;
        }
    }

    /**
     * フォント設定からフォント情報リストを取得
     *
     * @param line フォント設定を示した文字列
     * @param aliases フォントリスト情報
     */
    private void parseFontAlias(String line, Hashtable aliases) {
        String deviceModel = Build.MODEL;

        // "機種/SDKバージョン,機種/SDKバージョン,・・・:フォント定義" の形でデータが入っている
        String[] token = line.split(":");

        // 第1要素から、カンマ区切りで個々のデバイス種別を取得
        String[] devices = token[0].split(",");

        // 各デバイス種別に対し
        for (int i = 0; i < devices.length; i++) {

            // "デバイス種別/SDKのバージョン"の形に分解する
            String[] token1 = devices[i].split("/");
            // The version is stored as a string key, and loadFontEntries looks it up as the
            // decimal SDK_INT or as "*".
            String deviceModel1 = token1[0];
            String version1 = token1[1];

            // 本端末のデバイスと、デバイス設定が一致していたら
            if (deviceModel1.equals(deviceModel)) {
                // SDKバージョンをキーとして第2要素のフォント定義を設定する
                aliases.put(version1, token[1]);
            }
        }
    }

    /**
     * 個別の設定値を設定します。
     *
     * @param key キー値
     * @param keyValue ストアされる値
     * @return true:成功 false:失敗
     */
    private static boolean saveSetting(ContentResolver resolver, int key, int keyValue) {

        // Rewrites key and value on the row matching the key and never inserts one. It returns
        // true only when exactly one row changed, so a missing key and a duplicated key both count
        // as failure.
        ContentValues contentValues = new ContentValues();
        String where = BookConfigTable.KEY_COLUMN + "="
                + Integer.toString(key);
        contentValues.put(BookConfigTable.KEY_COLUMN, Integer.valueOf(key));
        contentValues.put(BookConfigTable.VALUE_COLUMN, Integer.valueOf(keyValue));
        return (resolver.update(bookConfigUri, contentValues, where, null) == 1);
    }

    /**
     * FONTコピーチェック 明朝体、ゴシック体が存在しない場合は、rawからSDにコピー 文庫表示で利用する
     *
     * @param context コンテキスト
     * @return すべてのフォントファイルが揃っていればtrue
     */
    public static boolean fontFilesReady(Context context) {
        // SDにコピーしたファイルがあるかで存在チェックする。
        boolean kjfReadyFlagMincho = true;
        // Each family's flag turns false only when one of its copies fails.
        boolean kjfReadyFlagGothic = true;

        String targetPath;
        String[] fontPath;

        // mincho

        fontPath = getMinchoFontPaths();
        // The Latin companion at index 1 is copied first. The main file is tried only if that copy
        // succeeds, so a failed Latin copy leaves the main file alone.
        if (fontPath != null && fontPath.length > 1) {

            String mincho_Latin = fontPath[1];
            String mincho;

            targetPath = mincho_Latin;
            if (!copyRawResource(context,
                    RawResourceIds.MINCHO_LATIN_RAW, targetPath)) {
                kjfReadyFlagMincho = false;
            } else {
                mincho = fontPath[0];
                targetPath = mincho;
                if (!copyRawResource(context,
                        RawResourceIds.MINCHO_AOKIN_RAW, targetPath)) {
                    kjfReadyFlagMincho = false;
                }
            }

        }

        // gothic

        fontPath = getGothicFontPaths();
        // The gothic family follows the same order: Latin file first, then the main file only on
        // success.
        if (fontPath != null && fontPath.length > 1) {
            String gothicLetin = fontPath[1];
            String gothic;

            targetPath = gothicLetin;
            if (!copyRawResource(context,
                    RawResourceIds.GOTHIC_LATIN_RAW, targetPath)) {
                kjfReadyFlagGothic = false;
            } else {
                gothic = fontPath[0];
                targetPath = gothic;
                if (!copyRawResource(context,
                        RawResourceIds.GOTHIC_IPAG_RAW, targetPath)) {
                    kjfReadyFlagGothic = false;
                }
            }

        }

        // Both families are always attempted, and the result is true only when both are ready.
        if (!kjfReadyFlagGothic) {
            return false;
        }
        if (!kjfReadyFlagMincho) {
            return false;
        }

        return true;

    }

    /**
     * rawリソースを指定パスへコピーする。既に存在する場合は何もしない。
     */
    private static boolean copyRawResource(Context context,
            int rawResourceId, String targetPath) {

        InputStream is = null;
        FileOutputStream os = null;
        File newFi = new File(targetPath);

        // An existing non-empty file counts as done, without any check of its content. A
        // zero-length file is copied over.
        if (newFi.exists() && newFi.length() > 0) {
            Logger.info("copyRowDataToSD: file exists. " + targetPath);
            return true;
        }

        // Missing parent directories are created first. If mkdirs fails, the method returns false
        // before any file is opened.
        File dirName = newFi.getParentFile();
        // ディレクトリが存在しない場合は作成する。
        if (!dirName.exists()) {
            if (!dirName.mkdirs()) {
                Logger.error("copyRowDataToSD: mkdir error. " + dirName.getPath());
                return false;
            }
        }

        try {
            Resources res = context.getResources();
            is = res.openRawResource(rawResourceId);
            os = new FileOutputStream(newFi);

            // Copies in 1 KB chunks until read returns -1.
            byte[] buff = new byte[1024];
            int readBytes;
            while (true) {
                readBytes = is.read(buff);
                if (readBytes < 0) {
                    // 読み取りデータなし
                    break;
                } else {
                    os.write(buff, 0, readBytes);
                }
            }
            // On success the streams are closed here; on failure the catch closes whichever of
            // them was opened.
            os.flush();
            os.close();
            is.close();
        } catch (Exception e) {
            Logger.error("copyRowDataToSD: copy error. " + targetPath);
            e.printStackTrace();
            try {
                if (os != null) {
                    os.close();
                }
                if (is != null) {
                    is.close();
                }
            } catch (Exception e2) {
                Logger.error("copyRowDataToSD: close error");
                e2.printStackTrace();
            }
            // The partial file is deleted on any failure, because a truncated non-empty file would
            // otherwise pass the existence check on the next call.
            newFi.delete();
            return false;
        }

        Logger.info("copyRowDataToSD: copy OK." + " " + targetPath);
        return true;
    }

    /**
     * font_model_alias文字列配列を元に、フォントエントリを取得する
     *
     * @param dst 選択可能なフォントの格納先リスト
     * @param useFontListXml true:fontlist.xmlから取得 false:arrays.xmlから取得
     * @return 結果 true:Entry false:No Entry
     */
    private boolean loadFontEntries(ArrayList dst,
            boolean useFontListXml) {
        // Parses every alias line into a version-keyed table, picks one line for this device's
        // SDK, and only then appends its entries to fontList and dst.
        boolean entryFlag = false;

        Hashtable aliases = new Hashtable();

        if (useFontListXml) {

            // fontlist.xmlから設置フォント名取得をする

            String filePath;
            // Below API 17 the file is read from another package's fixed data path. From 17 on it
            // is read from this app's files directory, taken as the parent of a private directory
            // that getDir creates if missing. downloadFontList writes to the same locations.
            if (Build.VERSION.SDK_INT < 17) {
                filePath = "/data/data/"
                        + AppInfo.getGpappsPackage()
                        + "/files/fontlist.xml";
            } else {
                filePath = context.getDir("dummy",
                        Context.MODE_PRIVATE).getParent() + "/files/fontlist.xml";
            }

            File f = new File(filePath);
            // A missing file returns false, which makes getFontList fall back to the resource
            // array.
            if (!f.exists()) {
                LogUtil.trace(LOG_TAG, "Font File is not found", filePath);
                return false;
            }

            try {
                final String NODE_NAME_STRINGARRAY = "string-array";
                final String NODE_NAME_ITEM = "item";
                final String fontModelAlias = "font_model_alias";

                DocumentBuilderFactory dbf
                        = DocumentBuilderFactory.newInstance();
                // DOCTYPE宣言（外部エンティティ）を受け付けない。未対応のパーサではそのまま続行する
                try {
                    // Parsers that do not support the feature throw here, and parsing continues
                    // without it.
                    dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                } catch (Exception e) {
                    // 未対応
                }

                // Only string-array elements whose name attribute is font_model_alias are read.
                // Elements without a name are logged and skipped, and so are items with no text
                // child.
                NodeList nodes = dbf.newDocumentBuilder().parse(f)
                        .getElementsByTagName(NODE_NAME_STRINGARRAY);
                for (int i = 0; i < nodes.getLength(); i++) {
                    Node n = nodes.item(i);

                    Node attrNode = n.getAttributes().getNamedItem("name");
                    if (attrNode == null) {
                        LogUtil.error(LOG_TAG, "attrNode NULL");
                        continue;
                    }

                    // font_model_alias要素のみ読み込み
                    if (attrNode.getNodeValue().equals(fontModelAlias)) {

                        NodeList cns = n.getChildNodes();
                        for (int ii = 0; ii < cns.getLength(); ii++) {
                            Node cn = cns.item(ii);
                            if (cn.getNodeName().equals(NODE_NAME_ITEM)) {
                                if (cn.getFirstChild() == null) {
                                    continue;
                                }
                                String line = cn.getFirstChild().getNodeValue();
                                LogUtil.trace(LOG_TAG, "line", line);
                                parseFontAlias(line, aliases);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // Any parse or alias error returns false before anything is added, because entries
                // are added only after parsing. The resource fallback in getFontList therefore
                // never duplicates entries.
                LogUtil.error(LOG_TAG, e.getMessage());
                return false;
            }
        } else {

            // arrays.xmlから設置フォント名取得をする

            String[] lines = context.getResources().getStringArray(
                    ResourceIdsB.FONT_MODEL_ALIAS);
            // デバイス別設定エントリ解析
            for (int i = 0; i < lines.length; i++) {
                // Exceptions from malformed resource lines are not caught here and propagate to
                // the caller.
                parseFontAlias(lines[i], aliases);
            }
        }

        // APIバージョンに対応した設定値を参照し、
        // 設定値がない場合はワイルドカード指定値を使用
        String line = (String) aliases.get(Integer.toString(Build.VERSION.SDK_INT));
        // An entry for the exact SDK version wins over the "*" wildcard. Example: on SDK 19 with
        // both "19" and "*" present, the "19" line is used. With neither present, nothing is added
        // and the method returns false.
        if (line == null) {
            line = (String) aliases.get("*");
        }
        int position;
        if (line != null) {
            entryFlag = true;
            String[] token = line.split(",");
            // The line holds comma-separated pairs whose second element is a font family name.
            // Positions start at minus the pair count and rise by one, so n pairs get -n..-1.
            // Example: "a,A,b,B" gives a at -2 and b at -1. getTypefaces treats negative positions
            // as device fonts created from a family name.
            position = -token.length / 2;
            for (int i = 0; i < token.length; i += 2) {
                String fontFamily = token[i + 1];
                // Only the exact names "serif" and "sans-serif" get "-sh" appended, and only in
                // the fourth item argument. The third argument keeps the plain name.
                if (fontFamily.equals("sans-serif")) {
                    fontFamily += "-sh";
                } else if (fontFamily.equals("serif")) {
                    fontFamily += "-sh";
                }
                fontList.add(new SettingItem(position, token[i],
                        token[i + 1], fontFamily));
                // 「見出しゴシック体 H」は選択肢に表示しない
                if (!token[i + 1].equals("見出しゴシック体 H")) {
                    dst.add(new SettingItem(position, token[i],
                            token[i + 1], fontFamily));
                }
                position++;
            }
        }
        // True whenever a version or wildcard line was found.
        return entryFlag;
    }

    /**
     * ブールをDBのvalueフィールドに保存可能な値に変換します。
     *
     * @param value ブール値
     * @return DBに保存可能な値
     */
    private static int boolToInt(boolean value) {
        return value ? 1 : 0;
    }

    /**
     * DBから取り出した値をブールに変換します。
     *
     * @param value DBの値
     * @return ブール値
     */
    private static boolean intToBool(int value) {
        // Any non-zero value, negatives included, maps to true.
        return (value != 0);
    }

    /**
     * デフォルトのフォントサイズを返す
     *
     * @return デフォルトフォントサイズ
     */
    public int getDefaultFontSize() {
        return this.defaultFontSize;
    }

    /**
     * 最小のフォントサイズを返す
     *
     * @return 最小のフォントサイズ
     */
    public int getMinFontSize() {
        return this.minFontSize;
    }

    /**
     * 最大のフォントサイズを返す
     *
     * @return 最大のフォントサイズ
     */
    public int getMaxFontSize() {
        return this.maxFontSize;
    }

    /**
     * フォントリストの更新を別スレッドで開始します。
     */
    public void startFontListUpdate() {
        // Returns immediately; the task receives this instance and no handle to the thread is
        // kept.
        new Thread(new SettingUpdateTask(this)).start();
    }

    /**
     * フォントリストファイルをサーバーからダウンロードして更新します。
     */
    public void downloadFontList() {

        // サーバーホスト名取得
        String host = ActivationServer.getHost(context);

        // The target directory is chosen by API level exactly as in loadFontEntries, so the reader
        // looks where this method writes. This method relies on context, which only the Context
        // constructor sets.
        String filesDir = null;

        // SDKバージョン取得
        int version = Build.VERSION.SDK_INT;
        // fontlist.xmlファイル作成先ディレクトリ宣言

        if (version < 17) {
            // GpAppsのファイルディレクトリを宣言
            filesDir = "/data/data/"
                    + AppInfo.getGpappsPackage() + "/files/";
        } else {
            // 呼び出し元アプリのファイルディレクトリを宣言
            filesDir = context.getDir("dummy",
                    Context.MODE_PRIVATE).getParent() + "/files/";
        }

        // ユーザーエージェント作成
        String userAgent = ServerConfig.buildUserAgent(context, false);

        try {
            // ファイル名作成
            String filePath = filesDir + "fontlist.xml";
            // ダウンロード先のファイルクラス宣言
            File outFile = new File(filePath);
            // ダウンロード元ファイルアクセスのURL作成
            String urlString = "http://" + host
                    + "/common/fontlist/fontlist.xml";
            // 最終更新日時セット
            long lastModified = 0L;
            // ファイルが存在する場合、ファイルの最終更新日時をセット
            if (outFile.exists()) {
                // The local file's time is sent as If-Modified-Since. It stays 0 when the file is
                // absent, so the server answers with the full file.
                lastModified = outFile.lastModified();
            } else {
                LogUtil.trace(LOG_TAG, "Local fontlistfile not found");
            }
            // URL宣言
            URL url = new URL(urlString);
            // 接続方法の宣言
            HttpURLConnection con = (HttpURLConnection) url.openConnection();
            // Getメソッド指定
            con.setRequestMethod("GET");
            // 接続のタイムアウトを180sに設定
            con.setConnectTimeout(3 * 60 * 1000);
            // 読み取りタイムアウトを180sに設定
            con.setReadTimeout(3 * 60 * 1000);
            // ローカルファイルの更新日時以降にサーバ側で更新されている場合のみ取得する
            con.setIfModifiedSince(lastModified);
            // Userエージェント設定
            con.setRequestProperty("User-Agent", userAgent);
            // 接続実行
            con.connect();

            // レスポンスコードが200の時ファイルをダウンロード
            if (con.getResponseCode() == HttpURLConnection.HTTP_OK) {
                // レスポンスの日時を取得
                long newLastModified = con.getDate();
                // The body goes to fontlist_tmp.xml through a digest stream, leaving the current
                // fontlist.xml untouched until the MD5 check passes.
                InputStream inputStream = con.getInputStream();

                // 一時ファイルに書き込み、md5sum値を確認して正常に書き込まれていたら、リネームして最終更新日時をセットする。
                // md5sum値が無かったり、正常で無ければエラーにする。
                MessageDigest alDigest = MessageDigest.getInstance("MD5");
                DigestInputStream dis = new DigestInputStream(inputStream,
                        alDigest);
                FileOutputStream fileOutputStream = new FileOutputStream(
                        filesDir + "fontlist_tmp.xml");

                // fontlist_tmp.xmlファイルへ書き込み
                int readsize;
                byte[] buffer = new byte[256];
                // The loop ends when read returns 0 or -1.
                while ((readsize = dis.read(buffer)) > 0) {
                    fileOutputStream.write(buffer, 0, readsize);
                }

                fileOutputStream.close();

                // ダウンロードしたfontlist.xmlのmd5ハッシュを取得
                byte[] md5 = alDigest.digest();
                // inputStreamを閉じる
                inputStream.close();
                dis.close();

                // md5sum値の取得
                String md5sumAccessUrl = "http://" + host
                        + "/common/fontlist/fontlist.xml.md5sum";

                // The checksum is fetched as a second, unconditional request on the same host.
                url = new URL(md5sumAccessUrl);
                con = (HttpURLConnection) url.openConnection();

                // 接続方法はGetに指定
                con.setRequestMethod("GET");
                // 接続のタイムアウトを180sに設定
                con.setConnectTimeout(3 * 60 * 1000);
                // 読み取りタイムアウトを180sに設定
                con.setReadTimeout(3 * 60 * 1000);
                // Userエージェントを設定
                con.setRequestProperty("User-Agent", userAgent);
                // 接続を実行
                con.connect();
                // レスポンスコードが200ではない場合、エラー処理
                if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    LogUtil.trace(LOG_TAG,
                            "http connect(md5sum) error:",
                            con.getResponseCode(),
                            con.getResponseMessage()
                            );
                    return;
                }
                // 接続が成功したので、InputStreamを取得
                InputStream inputStreamForMd5 = con.getInputStream();
                // md5ハッシュ値を読み込む
                byte[] md5sum = new byte[32];
                // A single read must return exactly 32 bytes, the hex length of a 16-byte MD5
                // digest. A short read aborts, leaving the temp file and the old list in place.
                if (inputStreamForMd5.read(md5sum) != 32) {
                    LogUtil.error(LOG_TAG,"md5sum read error");
                    return;
                }

                inputStreamForMd5.close();

                // ダウンロードしたデータのmd5ハッシュ値を16進数文字列に変換
                String fontlistMd5 = DbValueUtils.toHexString(md5);

                // The server bytes are decoded with the platform default charset and compared as a
                // string with the hex form of the local digest.
                String md5Str = new String(md5sum);

                // ダウンロードしたfontlist.xmlのmd5ハッシュと、サーバーのmd5ハッシュが同じだったら書き込み完了
                if (fontlistMd5.equals(md5Str)) {
                    // 作成したfontlist_tmp.xmlファイルをリネームし、fontlist.xmlに変更
                    File fontlistTmp = new File(filesDir + "fontlist_tmp.xml");
                    File fontlist = new File(filesDir + "fontlist.xml");
                    // The rename replaces fontlist.xml. outFile names the same path, so its
                    // modification time becomes the first response's Date header, and the next
                    // If-Modified-Since carries the server's clock.
                    if (fontlistTmp.renameTo(fontlist)) {
                        if (!outFile.setLastModified(newLastModified)) {
                            LogUtil.error(LOG_TAG,
                                    "setLastModified error");
                            return;
                        }

                        LogUtil.trace(LOG_TAG,
                                "FontListFile upate success");
                    } else {
                        LogUtil.error(LOG_TAG,
                        "file rename error");
                        return;
                    }
                } else {
                    LogUtil.error(LOG_TAG,"md5sum NG");
                    return;
                }

            } else if (con.getResponseCode() == HttpURLConnection.HTTP_NOT_MODIFIED) {
                // The local file is current, so nothing is written.
                LogUtil.trace(LOG_TAG,"304 Not Modified");
                return;
            } else {
                LogUtil.error(LOG_TAG,
                        "http connect error:",
                        con.getResponseCode(),
                        con.getResponseMessage()
                        );
                LogUtil.error(LOG_TAG,
                        "connect address",
                        urlString);

                return;
            }
        } catch (Exception e) {
            // Any URL, network or file exception is logged and the method returns normally.
            LogUtil.error(LOG_TAG,"DownloadFontfile:",e);
        }
        return;
    }

    /**
     * 文字サイズを返します。
     *
     * @return 文字サイズ
     */
    public int getFontSize() {
        return fontSize;
    }

    /**
     * 文字サイズを保存します。
     *
     * @param newValue 文字サイズ
     * @return 保存できた場合はtrue、できなかった場合はfalse
     */
    public boolean setFontSize(int newValue) {
        // Clamps before saving. Example with 16..80: 12 is saved as 16. The field changes only if
        // the provider update succeeds.
        if (newValue < minFontSize) {
            newValue = minFontSize;
        }
        if (newValue > maxFontSize) {
            newValue = maxFontSize;
        }
        if (saveSetting(resolver, BookViewSetting.SETTING_KEY_1, newValue)) {
            fontSize = newValue;
            return true;
        }
        return false;
    }

    /**
     * 縦書き指定を保存します。
     *
     * @param newValue 縦書きならばtrue、横書きならばfalse
     * @return 保存できた場合はtrue、できなかった場合はfalse
     */
    public boolean setVerticalWriting(boolean newValue) {
        // Literal key 8 is the key applySetting maps to verticalWriting. A setter's key must match
        // its applySetting case, or a reload puts the value into another field.
        if (saveSetting(resolver, 8, boolToInt(newValue))) {
            verticalWriting = newValue;
            return true;
        }
        return false;
    }

    /**
     * 指定されたフォント名に対応するTypefaceを返します。
     *
     * @param fontName フォント名
     * @return Typefaceの配列。該当するフォントが無い場合はnull
     */
    public Typeface[] getTypefaces(String fontName) {

        // An empty name returns null. A null name skips the name lookup and resolves from the
        // stored fontType alone.
        if (fontName != null && fontName.equals("")) {
            return null;
        }

        // Builds fontList on first use.
        if (fontList == null) {
            getFontList();
        }

        int newFontTypeValue = fontType;
        String newFontTypePath = null;

        // フォントリストから、同名のフォントを選択
        boolean entryFontName = false;
        int i;
        // Stops at the first entry whose summary equals the name. Until then it remembers the path
        // of the last entry whose position equals fontType as a fallback. Example: with a null
        // name and fontType -1, the entry at -1 supplies the path.
        for (i = 0; i < fontList.size(); i++) {
            SettingItem item = (SettingItem)fontList.get(i);
            if (item.getSummary().equals(fontName)) {
                newFontTypePath = item.getSubtitle();
                newFontTypeValue = item.getPosition();
                entryFontName = true;
                break;
            }
            if (item.getPosition() == fontType) {
                // 検索フォントが無かった場合の代替え設定値の取得
                newFontTypePath = item.getSubtitle();
            }
        }
        // A name lookup that misses returns null instead of using the fallback.
        if (fontName != null && entryFontName == false) {
            return null;
        }

        // Position 0, the default-font entry, or a missing path gives the system default typeface.
        if (newFontTypeValue == 0 || newFontTypePath == null) {
            return new Typeface[] {
                Typeface.create((String) null, Typeface.NORMAL) };
        }

        // Negative positions come from the alias lines, so the path holds a family name and no
        // file is read.
        if (newFontTypeValue < 0) {
            // 端末内蔵のフォントはファミリー名から作成する
            return new Typeface[] {
                Typeface.create(newFontTypePath, Typeface.NORMAL) };
        }

        // 1000 selects the mincho paths and 1001 the gothic ones. Any higher value leaves the
        // Latin file null and falls through to the default typeface.
        if (newFontTypeValue >= MINCHO_FONT_ID) {
            String[] fontPath = null;
            File minchoLatinFile = null;
            if (newFontTypeValue == MINCHO_FONT_ID) {
                fontPath = getMinchoFontPaths();
                minchoLatinFile = new File(fontPath[1]);
            } else if (newFontTypeValue == GOTHIC_FONT_ID) {
                fontPath = getGothicFontPaths();
                minchoLatinFile = new File(fontPath[1]);
            }

            // Both the entry's path and the Latin file must exist. The array then holds the main
            // file first and the Latin file second, both taken from getMinchoFontPaths or
            // getGothicFontPaths.
            if (!new File(newFontTypePath).exists()
                    || minchoLatinFile == null
                    || !minchoLatinFile.exists()) {
                return new Typeface[] {
                    Typeface.create((String) null, Typeface.NORMAL)};
            } else {
                return new Typeface[] {
                    Typeface.createFromFile(fontPath[0]),
                            Typeface.createFromFile(fontPath[1]) };
            }
        } else {

            // Positive positions below 1000 come from provider rows: the file at the stored path
            // is loaded, or the default typeface is used if it is missing.
            if (!new File(newFontTypePath).exists()) {
                return new Typeface[] {
                    Typeface.create((String) null, Typeface.NORMAL) };
            } else {
                return new Typeface[] { Typeface.createFromFile(newFontTypePath) };
            }
        }

    }

    /**
     * フォント種別を返します。
     *
     * @return フォント種別
     */
    public int getFontType() {
        return fontType;
    }

    /**
     * フォント種別を保存します。
     *
     * @param newValue フォント種別
     * @return 保存できた場合はtrue、できなかった場合はfalse
     */
    public boolean setFontType(int newValue) {
        // Key 2 matches the fontType case in applySetting; the field changes only after a
        // successful save.
        if (saveSetting(resolver, BookViewSetting.SETTING_KEY_2, newValue)) {
            fontType = newValue;
            return true;
        }
        return false;
    }

    /**
     * 太字指定を保存します。
     *
     * @param newValue 太字ならばtrue、標準ならばfalse
     * @return 保存できた場合はtrue、できなかった場合はfalse
     */
    public boolean setBold(boolean newValue) {
        // Key 3 matches the bold case in applySetting.
        if (saveSetting(resolver, BookViewSetting.SETTING_KEY_3, boolToInt(newValue))) {
            bold = newValue;
            return true;
        }
        return false;
    }

    /**
     * フォントリストを返します。
     *
     * @return フォントリスト
     */
    public List getFontList() {

        List showFontlist = null;

        // 取得済みの場合は保持しているリストを返す
        if (fontList != null && selectableFontList != null) {
            return selectableFontList;
        }

        // Reset before loadFontEntries runs, because that method appends to this field directly.
        fontList = new ArrayList();

        // 選択肢として表示するフォントのリスト
        ArrayList showFontList = new ArrayList();

        // font listを作成
        if (context != null && Build.MODEL.length() != 0) {
            if (!loadFontEntries(showFontList, true)) {
                loadFontEntries(showFontList, false);
                LogUtil.trace(LOG_TAG,
                        "get font list from arrays.xml");
            } else {
                LogUtil.trace(LOG_TAG,
                        "get font list from fontlist.xml");
            }
        }

        Uri uri = Uri.withAppendedPath(SettingProviderContract.BASE_URI, "fontlist");
        String[] projection = { FontListTable.ID_COLUMN,
                FontListTable.NAME_COLUMN, FontListTable.PATH_COLUMN,
                FontListTable.REAL_NAME_COLUMN, FontListTable.SELECTABLE_COLUMN };
        // Every provider font row goes into fontList, but only rows whose selectable column is
        // exactly 1 go into the returned list. Final order: alias entries, provider rows, bundled
        // fonts, default entry.
        Cursor c = resolver.query(uri, projection, null, null, null);
        if (c != null) {
            c.moveToFirst();
            int count = c.getCount();
            for (int i = 0; i < count; i++) {
                int value = c.getInt(0);
                String name = c.getString(1);
                String path = c.getString(2);
                String summary = c.getString(3);

                fontList.add(new SettingItem(value, name, path, summary));
                // 選択可能なフォントのみ表示リストに追加する
                if (c.getInt(4) == 1) {
                    showFontList.add(new SettingItem(value, name, path, summary));
                }
                c.moveToNext();
            }
            c.close();
        }

        if (context != null) {
            String[] fontPaths = getMinchoFontPaths();
            // The bundled fonts get positions 1000 and 1001 and are added only if their main file
            // exists. The Latin files are checked later, by getTypefaces.
            SettingItem serifItem = new SettingItem(MINCHO_FONT_ID
                    , context.getString(ResourceIds.MINCHO_FONT_NAME)
                    , fontPaths[0]
                    , "serif"
            );

            fontPaths = getGothicFontPaths();
            SettingItem sansSerifItem = new SettingItem(GOTHIC_FONT_ID
                    , context.getString(ResourceIds.GOTHIC_FONT_NAME)
                    , fontPaths[0]
                    , "sans-serif"
            );

            // 各フォントのファイルが存在する場合showFontListとfontListに追加する
            String serifItemPath = serifItem.getSubtitle();
            if (new File(serifItemPath).exists()) {
                showFontList.add(serifItem);
                fontList.add(serifItem);
            }

            String sansSerifItemPath = sansSerifItem.getSubtitle();
            if (new File(sansSerifItemPath).exists()) {
                showFontList.add(sansSerifItem);
                fontList.add(sansSerifItem);
            }
        }

        // 以下の機種以外では位置0のフォントを追加する
        if (context != null) {
            // On the models listed, no position-0 default entry is added. getTypefaces resolves
            // position 0 to the system default typeface.
            String buildModel = Build.MODEL;
            if (!(buildModel.equals("EB-W51GJ") || buildModel.equals("EB-WX1GJ")
                    || buildModel.equals("SH-07C") || buildModel.equals("A01SH")
                    || buildModel.equals("EB-A71GJ") || buildModel.equals("EB-W700G"))) {
                String setting = context.getResources().getString(
                        ResourceIds.DEFAULT_FONT_NAME);

                fontList.add(new SettingItem(0, setting, "", ""));
                showFontList.add(new SettingItem(0, setting, "", ""));
            }
        }

        showFontlist = showFontList;
        // Caching the list here makes later calls return it unchanged, together with the fontList
        // built above.
        selectableFontList = showFontList;

        return showFontlist;
    }

    /**
     * 影付き指定を保存します。
     *
     * @param newValue 影付きならばtrue、標準ならばfalse
     * @return 保存できた場合はtrue、できなかった場合はfalse
     */
    public boolean setShadow(boolean newValue) {
        // Key 11 matches the shadow case in applySetting.
        if (saveSetting(resolver, 11, boolToInt(newValue))) {
            shadow = newValue;
            return true;
        }
        return false;
    }

    /**
     * 段組み数を保存します。
     *
     * @param newValue 段組み数
     * @return 保存できた場合はtrue、できなかった場合はfalse
     */
    public boolean setColumnCount(int newValue) {
        // Key 6 matches the columnCount case; setColumnComposing also goes through here.
        if (saveSetting(resolver, 6, newValue)) {
            columnCount = newValue;
            return true;
        }
        return false;
    }

    /**
     * フォントの表示名一覧を取得します。
     *
     * @return フォント表示名の一覧
     */
    public List queryFontNames() {
        // Queries the provider on every call with no caching or filtering by selectable. The
        // real-name column fills both the second and the fourth item arguments.
        Uri uri = Uri.withAppendedPath(SettingProviderContract.BASE_URI, "fontlist");
        String[] projection = { FontListTable.ID_COLUMN,
                FontListTable.REAL_NAME_COLUMN, FontListTable.PATH_COLUMN };
        Cursor c = resolver.query(uri, projection, null, null, null);
        List result = new ArrayList();
        if (c != null) {
            c.moveToFirst();
            int count = c.getCount();
            for (int i = 0; i < count; i++) {
                int value = c.getInt(0);
                String name = c.getString(1);
                String path = c.getString(2);
                String summary = c.getString(1);
                result.add(new SettingItem(value, name, path, summary));
                c.moveToNext();
            }
            c.close();
        }

        return result;
    }

    /**
     * 段組み数を保存せずに設定します。
     *
     * @param newValue 段組み数
     * @return 常にtrue
     */
    public boolean setColumnCountLocal(int newValue) {
        // Changes memory only. The next loadSettings, resetToDefaults or load replaces it with the
        // stored value for key 6.
        columnCount = newValue;
        return true;
    }

    /**
     * イタリック指定を保存します。
     *
     * @param newValue イタリックならばtrue、標準ならばfalse
     * @return 保存できた場合はtrue、できなかった場合はfalse
     */
    public boolean setItalic(boolean newValue) {
        if (saveSetting(resolver, 5, boolToInt(newValue))) {
            italic = newValue;
            return true;
        }
        return false;
    }

    /**
     * 段組み数を返します。
     *
     * @return 段組み数
     */
    public int getColumnCount() {
        return columnCount;
    }

    /**
     * 文字送り量を保存します。
     *
     * @param newValue 文字送り量
     * @return 保存できた場合はtrue、できなかった場合はfalse
     */
    public boolean setCharSpacing(int newValue) {
        // Key 7 matches the charSpacing case in applySetting.
        if (saveSetting(resolver, 7, newValue)) {
            charSpacing = newValue;
            return true;
        }
        return false;
    }

    /**
     * 下線指定を保存します。
     *
     * @param newValue 下線付きならばtrue、標準ならばfalse
     * @return 保存できた場合はtrue、できなかった場合はfalse
     */
    public boolean setUnderline(boolean newValue) {
        if (saveSetting(resolver, 13, boolToInt(newValue))) {
            underline = newValue;
            return true;
        }
        return false;
    }

    /**
     * 縦書き指定の場合にtrueを返します。
     *
     * @return 縦書きならばtrue、横書きならばfalse
     */
    public boolean isVerticalWriting() {
        return verticalWriting;
    }

    /**
     * 自動文字サイズ設定を保存します。
     *
     * @param newValue 自動文字サイズ設定を行う場合はtrue
     * @return 保存できた場合はtrue、できなかった場合はfalse
     */
    public boolean setAutoFontSize(boolean newValue) {
        if (saveSetting(resolver, 16, boolToInt(newValue))) {
            autoFontSize = newValue;
            return true;
        }
        return false;
    }

    /**
     * 行送り量を保存します。
     *
     * @param newValue 行送り量
     * @return 保存できた場合はtrue、できなかった場合はfalse
     */
    public boolean setLineSpacing(int newValue) {
        // SETTING_KEY_4 is key 4, the lineSpacing case in applySetting.
        if (saveSetting(resolver, BookViewSetting.SETTING_KEY_4, newValue)) {
            lineSpacing = newValue;
            return true;
        }
        return false;
    }

    /**
     * 文字送り量を返します。
     *
     * @return 文字送り量
     */
    public int getCharSpacing() {
        return charSpacing;
    }

    /**
     * デフォルトフォントを使うかどうかを保存します。
     *
     * @param newValue デフォルトフォントを使う場合はtrue
     * @return 保存できた場合はtrue、できなかった場合はfalse
     */
    public boolean setUseDefaultFont(boolean newValue) {
        // Key 17 is the case that falls back to the screen-size flag when the stored value is
        // negative.
        if (saveSetting(resolver, 17, boolToInt(newValue))) {
            useDefaultFont = newValue;
            return true;
        }
        return false;
    }

    /**
     * 画面輝度を保存します。
     *
     * @param newValue 画面輝度
     * @return 保存できた場合はtrue、できなかった場合はfalse
     */
    public boolean setBrightness(int newValue) {
        if (saveSetting(resolver, 9, newValue)) {
            brightness = newValue;
            return true;
        }
        return false;
    }

    /**
     * 行送り量を返します。
     *
     * @return 行送り量
     */
    public int getLineSpacing() {
        return lineSpacing;
    }

    /**
     * ルビ表示の設定を保存します。
     *
     * @param newValue ルビを表示する場合はtrue
     * @return 保存できた場合はtrue、できなかった場合はfalse
     */
    public boolean setRubyEnabled(boolean newValue) {
        if (saveSetting(resolver, 18, boolToInt(newValue))) {
            rubyEnabled = newValue;
            return true;
        }
        return false;
    }

    /**
     * 紙色を保存します。
     *
     * @param newValue 紙色
     * @return 保存できた場合はtrue、できなかった場合はfalse
     */
    public boolean setPaperColor(int newValue) {
        if (saveSetting(resolver, 12, newValue)) {
            paperColor = newValue;
            return true;
        }
        return false;
    }

    /**
     * 太字の場合にtrueを返します。
     *
     * @return 太字ならばtrue、標準ならばfalse
     */
    public boolean isBold() {
        return bold;
    }

    /**
     * 画面の向きを固定するかどうかを保存します。
     *
     * @param newValue 固定する場合はtrue
     * @return 保存できた場合はtrue、できなかった場合はfalse
     */
    public boolean setLandscapeLock(boolean newValue) {
        if (saveSetting(resolver, 19, boolToInt(newValue))) {
            landscapeLock = newValue;
            return true;
        }
        return false;
    }

    /**
     * 文字色を保存します。
     *
     * @param newValue 文字色
     * @return 保存できた場合はtrue、できなかった場合はfalse
     */
    public boolean setTextColor(int newValue) {
        if (saveSetting(resolver, 14, newValue)) {
            textColor = newValue;
            return true;
        }
        return false;
    }

    /**
     * 影付きの場合にtrueを返します。
     *
     * @return 影付きならばtrue、標準ならばfalse
     */
    public boolean isShadow() {
        return shadow;
    }

    /**
     * 変更が通知されるのを有効にする
     *
     * @param newValue 有効にするならtrue、無効にするならfalse
     * @return 保存できた場合はtrue、できなかった場合はfalse
     */
    public boolean setNotifyOnChange(boolean newValue) {
        if (saveSetting(resolver, 20, boolToInt(newValue))) {
            notifyOnChange = newValue;
            // Observers of the all-shelf URI are notified only after the save succeeds.
            resolver.notifyChange(
                    ProviderHelper.ALLSHELF_CHANGED_URI, null);
            return true;
        }
        return false;
    }

    /**
     * ルビサイズを保存します。
     *
     * @param newValue ルビサイズ
     * @return 保存できた場合はtrue、できなかった場合はfalse
     */
    public boolean setRubySize(int newValue) {
        if (saveSetting(resolver, 10, newValue)) {
            rubySize = newValue;
            return true;
        }
        return false;
    }

    /**
     * イタリック指定の場合にtrueを返します。
     *
     * @return イタリックならばtrue、標準ならばfalse
     */
    public boolean isItalic() {
        return italic;
    }

    /**
     * スムージングを行うかどうかを保存します。
     *
     * @param newValue スムージングを行うならばtrue、行わないならばfalse
     * @return 保存できた場合はtrue、できなかった場合はfalse
     */
    public boolean setSmoothing(boolean newValue) {
        if (saveSetting(resolver, 23, boolToInt(newValue))) {
            smoothing = newValue;
            return true;
        }
        return false;
    }

    /**
     * フォントウエイトを保存します。
     *
     * @param newValue フォントウエイト
     * @return 保存できた場合はtrue、できなかった場合はfalse
     */
    public boolean setFontWeight(int newValue) {
        if (saveSetting(resolver, 15, newValue)) {
            fontWeight = newValue;
            return true;
        }
        return false;
    }

    /**
     * 画面輝度を返します。
     *
     * @return 画面輝度
     */
    public int getBrightness() {
        return brightness;
    }

    /**
     * 表示色を保存します。
     *
     * @param newValue 表示色
     * @return 保存できた場合はtrue、できなかった場合はfalse
     */
    public boolean setColorMode(int newValue) {
        // Key 21 is the case that falls back to defaultLayoutType when the stored value is
        // negative.
        if (saveSetting(resolver, 21, newValue)) {
            colorMode = newValue;
            return true;
        }
        return false;
    }

    /**
     * 紙色を返します。
     *
     * @return 紙色
     */
    public int getPaperColor() {
        return paperColor;
    }

    /**
     * ページレイアウトを保存します。
     *
     * @param newValue ページレイアウト
     * @return 保存できた場合はtrue、できなかった場合はfalse
     */
    public boolean setLayoutMode(int newValue) {
        if (saveSetting(resolver, 22, newValue)) {
            layoutMode = newValue;
            return true;
        }
        return false;
    }

    /**
     * 文字色を返します。
     *
     * @return 文字色
     */
    public int getTextColor() {
        return textColor;
    }

    /**
     * 下線指定の場合にtrueを返します。
     *
     * @return 下線付きならばtrue、標準ならばfalse
     */
    public boolean isUnderline() {
        return underline;
    }

    /**
     * ルビサイズを返します。
     *
     * @return ルビサイズ
     */
    public int getRubySize() {
        return rubySize;
    }

    /**
     * フォントウエイトを返します。
     *
     * @return フォントウエイト
     */
    public int getFontWeight() {
        return fontWeight;
    }

    /**
     * テキストパーツに自動文字サイズ設定を行う場合にtrueを返します。
     *
     * @return 自動文字サイズ設定を行う場合はtrue、行わない場合はfalse
     */
    public boolean isAutoFontSize() {
        return autoFontSize;
    }

    /**
     * デフォルトフォントを使う場合にtrueを返します。
     *
     * @return デフォルトフォントを使う場合はtrue
     */
    public boolean isUseDefaultFont() {
        return useDefaultFont;
    }

    /**
     * ルビを表示する場合にtrueを返します。
     *
     * @return ルビを表示する場合はtrue
     */
    public boolean isRubyEnabled() {
        return rubyEnabled;
    }

    /**
     * 画面の向きを固定する場合にtrueを返します。
     *
     * @return 固定する場合はtrue
     */
    public boolean isLandscapeLock() {
        return landscapeLock;
    }

    /**
     * 変更が通知されるかどうか判断する
     *
     * @return 通知されるならtrue、されないならfalse
     */
    public boolean isNotifyOnChange() {
        return notifyOnChange;
    }

    /**
     * 表示色を返します。
     *
     * @return 表示色
     */
    public int getColorMode() {
        return colorMode;
    }

    /**
     * ページレイアウトを返します。
     *
     * @return ページレイアウト
     */
    public int getLayoutMode() {
        return layoutMode;
    }

    /**
     * スムージングを行う場合にtrueを返します。
     *
     * @return スムージングを行うならばtrue、行わないならばfalse
     */
    public boolean isSmoothing() {
        return smoothing;
    }

    /**
     * キー1～19の項目をデフォルトにリセットします。
     *
     * @return 常にtrue
     */
    public boolean resetToDefaults() {
        // Builds the path "bookconfig/1,2,...,19", so only keys 1 to 19 are reset and keys 20 to
        // 23 keep their stored values.
        StringBuffer ft = new StringBuffer("bookconfig")
                .append("/")
                .append("1,2,3,")
                .append("4,5,6,")
                .append("7,8,9,")
                .append("10,11,12,")
                .append("13,14,15,")
                .append("16,17,18,")
                .append(19);
        Uri uri = Uri.withAppendedPath(SettingProviderContract.RESET_URI,
                ft.toString());

        ContentValues values = new ContentValues();
        // An insert with empty values on the reset URI requests the reset. Its result is not
        // checked, so the method returns true either way.
        resolver.insert(uri, values);
        // Reloads so that the fields match the reset rows.
        this.loadSettings();
        return true;
    }

    /**
     * 太字表示の取得
     */
    public boolean getBold() {
        return isBold();
    }

    /**
     * 段組み数の取得
     */
    public int getColumnComposing() {
        return getColumnCount();
    }

    /**
     * 段組み数の設定
     */
    public boolean setColumnComposing(int newValue) {
        return setColumnCount(newValue);
    }

    /**
     * 文字サイズの取得
     */
    public int getCharctorSize() {
        return getFontSize();
    }

    /**
     * フォント種別の取得
     */
    public int getFont() {
        return getFontType();
    }

    /**
     * フォント種別の設定
     */
    public boolean setFontIndex(int newValue) {
        return setFontType(newValue);
    }

    /**
     * ルビ表示の取得
     */
    public boolean getRuby() {
        return isRubyEnabled();
    }

    /**
     * ルビ表示の設定
     */
    public boolean setRuby(boolean newValue) {
        return setRubyEnabled(newValue);
    }

    /**
     * 画像サイズの取得
     */
    public int getPictureSize() {
        // Returns the key 7 value that getCharSpacing reads.
        return getCharSpacing();
    }

    /**
     * ページめくり効果の取得
     */
    public int getPageEffect() {
        // Returns the key 12 value that getPaperColor reads; setPageEffect writes the same key.
        return getPaperColor();
    }

    /**
     * ページめくり効果の設定
     */
    public boolean setPageEffect(int newValue) {
        return setPaperColor(newValue);
    }

    /**
     * バイブレーションの取得
     */
    public boolean getVibration() {
        // Returns the key 16 value that isAutoFontSize reads; setVibration writes the same key.
        return isAutoFontSize();
    }

    /**
     * バイブレーションの設定
     */
    public boolean setVibration(boolean newValue) {
        return setAutoFontSize(newValue);
    }

    /**
     * タップでメニューを開くかの取得
     */
    public boolean getOpenMenuByTap() {
        // Returns the key 19 value that isLandscapeLock reads; setOpenMenuByTap writes the same
        // key.
        return isLandscapeLock();
    }

    /**
     * タップでメニューを開くかの設定
     */
    public boolean setOpenMenuByTap(boolean newValue) {
        return setLandscapeLock(newValue);
    }

    /**
     * 内密モードの取得
     */
    public boolean getSecretMode() {
        // Returns the key 20 value; setSecretMode saves it and notifies the all-shelf URI.
        return isNotifyOnChange();
    }

    /**
     * 内密モードの取得
     */
    public boolean isSecretMode() {
        return isNotifyOnChange();
    }

    /**
     * 内密モードの設定
     */
    public boolean setSecretMode(boolean newValue) {
        return setNotifyOnChange(newValue);
    }

    /**
     * 表紙サイズの取得
     */
    public int getCoverSize() {
        // Returns the key 21 value, including the screen-size fallback applied on load.
        return getColorMode();
    }

    /**
     * 表紙サイズの設定
     */
    public boolean setCoverSize(int newValue) {
        return setColorMode(newValue);
    }

    /**
     * 表示色の取得
     */
    public int getViewColor() {
        return getTextColor();
    }

    /**
     * 表示色の設定
     */
    public boolean setViewColor(Integer newValue) {
        // The Integer is unboxed, so a null argument throws NullPointerException before anything
        // is saved.
        return setTextColor(newValue.intValue());
    }

    /**
     * 文字列の向きの取得
     */
    public boolean getCharctorOrientation() {
        // Returns the key 11 value that isShadow reads.
        return isShadow();
    }

    /**
     * 文字列の向きの設定
     */
    public boolean setCharctorOrientation(boolean newValue) {
        return setShadow(newValue);
    }

    /**
     * 横幅合わせの取得
     */
    public boolean getFitHorizon() {
        // Returns the key 23 value that isSmoothing reads.
        return isSmoothing();
    }

    /**
     * 横幅合わせの設定
     */
    public boolean setFitHorizon(boolean newValue) {
        return setSmoothing(newValue);
    }

    /**
     * 設定値を読み込み直す
     */
    public void load(int index) {
        // Reloads every stored key, replacing in-memory values, including any set by
        // setColumnCountLocal.
        loadSettings();
    }

}
