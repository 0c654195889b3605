/*
 * Collects static helpers that the e-book app calls from many places: screen and device checks,
 * browser and store launching, content sharing and search, font-file assembly from assets,
 * preference flags and expiry tests. The launch paths meet in openWithBaseBrowser, which picks a
 * browser activity and, if starting it fails, posts a ShowToastTask to the caller's Handler. Font
 * handling runs over one list from BookViewSetting: checkFontFilesExist tests the target files in
 * the app files directory, and combineFontFiles rebuilds missing ones from split asset pieces. The
 * login and font flags share one private preferences file, and the only mutable static state is
 * the cached density scale.
 */
package jp.co.welrirel.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.content.res.AssetManager;
import android.database.sqlite.SQLiteFullException;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import jp.co.welrirel.bsfw.cmc.content.ContentInfo2;
import jp.co.welrirel.bsfw.cmc.content.ContentManager;
import jp.co.welrirel.bsfw.cmc.provider.ProviderHelper;
import jp.co.welrirel.bsfw.secure.SecureStorage;
import jp.co.welrirel.bsfw.server.ActivationServer;
import jp.co.welrirel.bsfw.serversync.DeviceIdHelper;
import jp.co.welrirel.bsfw.serversync.apis.ServerTimeChecker;
import jp.co.welrirel.bsfw.setting.bookview.BookViewSetting;
import jp.co.welrirel.bsfw.setting.bookview.SettingItem;
import jp.co.welrirel.bsfw.utils.HostMatcher;
import jp.co.welrirel.exapps.deskapp.app.data.DataItem;
import jp.co.welrirel.util.log.LogUtil;
import jp.co.welrirel.xmdf.xmdfng.util.DialogUtils;

/**
 * EBook Application 用のユーティリティー個別機能集<br>
 */
public class BookAppUtil {

    /** 無効な数値 */
    private static final int INVALID_VALUE = -1;

    /**
     * Prefix of the jump URLs built by the search helpers; handleStoreAppUrl expects the same
     * shape: scheme "jump", host "storeapp", then everything after "url=" as the target.
     */
    private static final String JUMP_STORE_APP_URL_PREFIX = "jump://storeapp?url=";

    private static final String GATE_TOP_PATH = "gate/top?mode=gpapp";

    /**
     * Package and activity pair that openWithBaseBrowser prefers over any other match; both are
     * compared ignoring case.
     */
    private static final String BROWSER_PACKAGE_NAME = "com.android.browser";
    /**
     * Also used alone: an activity from another package with this class name still counts as a
     * fallback browser candidate.
     */
    private static final String BROWSER_ACTIVITY_NAME = "com.android.browser.BrowserActivity";

    public static final String WALLPAPER_DIR_NAME = "desk_wallpaper";

    public static final String WALLPAPER_INDEX_KEY = "wallpaper_index";

    /**
     * 日時設定用パターン<br>
     */
    public static final String DATE_TIME_PATTERN = "yyyy/MM/dd HH:mm:ss";

    /** ファイル種別決定整数値１ */
    public static final int FILE_TYPE_CODE_ONE = 1;
    /** ファイル種別決定整数値２ */
    public static final int FILE_TYPE_CODE_TWO = 2;
    /** ファイル種別決定整数値３ */
    public static final int FILE_TYPE_CODE_THREE = 3;

    /** 表示モード１ */
    public static final int DISPLAY_MODE_ONE = 1;
    /** 表示モード２ */
    public static final int DISPLAY_MODE_TWO = 2;

    /** MimeType */
    public static final String MIME_XMDF = "application/x-sharp-xmdf";
    /** MimeType */
    public static final String MIME_XMDF_DICT = "application/x-sharp-xmdf-dict";
    /** MimeType */
    public static final String MIME_NEO_XMDF = "application/x-sharp-neo-xmdf";
    /** MimeType */
    public static final String MIME_NEO_XMDF_DICT = "application/x-sharp-neo-xmdf-dict";
    /** MimeType */
    public static final String MIME_TEXT_PLAIN = "text/plain";
    /** MimeType */
    public static final String MIME_ZBK = "application/x-zaurus-zbk"; // .zbk
    /** MimeType */
    public static final String MIME_PDF = "application/pdf";
    /** MimeType */
    public static final String MIME_DOTBOOK = "application/x-sharp-dotbook";

    /** FileType */
    public static final String FILE_TYPE_XMDF = "XMDF";
    /** FileType */
    public static final String FILE_TYPE_TXT = "TXT";
    /** FileType */
    public static final String FILE_TYPE_PDF = "PDF";
    /** FileType */
    public static final String BOOK_FILE_EXTENSION = ".book";

    /** ログタグ */
    private static final String LOG_TAG = "EBookUtil";

    /** 横幅標準サイズ */
    private static final float BASE_WIDTH_DP = 600f;
    /** キャッシュスケール */
    private static float cachedDensityScale = 0f;

    /** 設定保存先 */
    private static final String PREFS_NAME = "DeskUtil";
    /** 次回ログインフォーム非表示フラグのキー */
    private static final String KEY_NEXT_HIDE_LOGIN_FLAG = "nextHideLoginFlag";
    /** フォントファイル削除済フラグのキー */
    private static final String KEY_NEXT_HIDE_FONT_FILE_FLAG = "nextHideFontFileFlag";

    /**
     * サイズに対応した拡大縮小率を取得する。<br>
     * 
     * @param windowManager {@link WindowManager}
     * @return 拡大縮小率
     */
    public static float getDensityScale(WindowManager windowManager) {
        // The scale is computed once and then served from the static cache; a null WindowManager
        // on the first call returns 0 and leaves the cache empty, so a later call can still fill
        // it.
        if ((cachedDensityScale == 0f) && (null != windowManager)) {
            DisplayMetrics dm = new DisplayMetrics();
            windowManager.getDefaultDisplay().getMetrics(dm);
            // Ratio of the screen width in pixels to the 600-unit base width, e.g. 1024 px gives
            // 1024 / 600 = 1.7066…
            float scale = dm.widthPixels / BASE_WIDTH_DP;
            // Rounded half-up to two decimals, so 1.7066… is cached as 1.71; the BigDecimal is
            // built from the float's exact binary value before rounding.
            cachedDensityScale = new BigDecimal(scale).setScale(2, BigDecimal.ROUND_HALF_UP)
                    .floatValue();
        }
        return cachedDensityScale;
    }

    /**
     * 種別判定<br>
     * 
     * @param curScreenSize 判定対象の値
     * @return 種別 1, 2, 3
     */
    public static int resolveScreenType(long curScreenSize) {
        int screenType;

        // Only these exact values map to type 1 and the next three to type 2; every other value,
        // including unknown ones, falls through to type 3.
        if (curScreenSize == 17170432L || curScreenSize == 17170433L) {
            screenType = FILE_TYPE_CODE_ONE;
        } else if (curScreenSize == 17170434L || curScreenSize == 17170435L
                || curScreenSize == 17170436L) {
            screenType = FILE_TYPE_CODE_TWO;
        } else {
            screenType = FILE_TYPE_CODE_THREE;
        }

        return screenType;
    }

    /**
     * PDFファイル閲覧activity起動<br>
     * 
     * @param url
     * @return PDFファイル閲覧Intent
     */
    public static Intent createPdfViewIntent(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The argument is treated as a local file path and turned into a file: URI, not parsed as
        // a web URL.
        Uri uri = Uri.fromFile(new File(url));
        // Data and type are set together, because setting them one at a time would clear whichever
        // was set first.
        intent.setDataAndType(uri, MIME_PDF);
        return intent;
    }

    /**
     * ファイルパスからディレクトリ構成分削った上で、ディレクトリパスと連結させる<br>
     * 
     * @param org 変換対象URI文字列
     * @param dir 連結させるディレクトリパス
     */
    public static String buildPathInDir(String org, String dir) {
        // Null input yields null, which callers such as checkFontFilesExist use to skip the item.
        if (org == null)
            return null;

        // With no slash, lastIndexOf returns -1 and substring(0) keeps the whole string, e.g.
        // ("fonts/a.ttf", "/data/files") gives "/data/files/a.ttf" and ("a.ttf", "/d") gives
        // "/d/a.ttf".
        int i = org.lastIndexOf("/");
        return dir + "/" + org.substring(i + 1);
    }

    /**
     * 指定日時に指定時間を加算する<br>
     * 
     * @param date 日時設定
     * @param hours 加算する時間
     * @return 指定時間加算日時
     */
    public static Date addHours(Date date, int hours) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        // Calendar carries overflow into the date, so a negative value rolls back across midnight,
        // e.g. 00:30 with -1 becomes 23:30 of the previous day.
        cal.add(Calendar.HOUR_OF_DAY, hours);
        return cal.getTime();
    }

    /**
     * EBookアプリゲートを開く<br>
     * 
     * @param context Context
     * @param handler Handler
     */
    public static void openAppGate(final Context context,
            final Handler handler) {
        StringBuilder sb = new StringBuilder();
        sb.append("http://");
        // The host comes from ActivationServer at call time, so the gate URL follows whatever host
        // that class reports for this context.
        sb.append(ActivationServer.getHost(context));
        sb.append("/");
        sb.append(GATE_TOP_PATH);
        String gateUrl = sb.toString();
        LogUtil.trace("LaunchAppGate", "gate_url: " + gateUrl);
        Uri rUri = Uri.parse(gateUrl);
        // Delegates browser selection and the no-browser toast to openWithBaseBrowser, so the
        // caller must pass a non-null Handler.
        openWithBaseBrowser(context, handler, rUri);
    }

    /**
     * EBookベースブラウザでアクセスする<br>
     * 
     * @param context Context
     * @param handler Handler
     * @param uri Uri
     */
    public static void openWithBaseBrowser(final Context context,
            final Handler handler, Uri uri) {
        ResolveInfo baseBrowser = null;
        ResolveInfo safetyBrowser = null;

        // まず、あれば標準ブラウザを、無ければ同一ブラウザも含め最適なブラウザを検出する。
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.setData(uri);

        // Lists every activity able to view this URI as BROWSABLE; the loop below only selects
        // among these and never adds others.
        List<ResolveInfo> activities = context.getPackageManager()
                .queryIntentActivities(intent, 0);

        for (ResolveInfo info : activities) {
            LogUtil.trace(
                    "openWithBaseBrowser",
                    "Package: " + info.activityInfo.packageName + ", Class: "
                            + info.activityInfo.name + ", match=" + info.match);
            // An exact package and activity match wins at once and ends the scan, so later entries
            // are never considered.
            if (info.activityInfo.packageName.equalsIgnoreCase(
                    BROWSER_PACKAGE_NAME)
                    && info.activityInfo.name.equalsIgnoreCase(
                            BROWSER_ACTIVITY_NAME)) {
                baseBrowser = info;
                LogUtil.trace("openWithBaseBrowser",
                        "base browser was found.");
                break;
            } else if (info.activityInfo.name.equalsIgnoreCase(
                    BROWSER_ACTIVITY_NAME)) {
                // 最適ブラウザを記憶する。複数あったら、match値の高いものを選ぶ。
                // ユーザーがデフォルトブラウザを設定していたら、それを優先する
                if (isDefaultBrowser(context, info)) {
                    safetyBrowser = info;
                    LogUtil.trace(
                            "openWithBaseBrowser",
                            "Default browser-like activity was found: "
                                    + info.activityInfo.packageName + "/"
                                    + info.activityInfo.name);
                } else if ((safetyBrowser == null)
                        || (info.match > safetyBrowser.match)) {
                    safetyBrowser = info;
                    LogUtil.trace("openWithBaseBrowser",
                            "Browser-like activity with higher match value was found: "
                                    + info.activityInfo.packageName
                                    + "/" + info.activityInfo.name);
                }
            }
        }

        // A second intent is built for launching, so the query intent above stays free of the
        // new-task flag and explicit component.
        Intent bIntent = new Intent(Intent.ACTION_VIEW);
        bIntent.addCategory(Intent.CATEGORY_BROWSABLE);
        bIntent.setData(uri);
        // NEW_TASK is needed because the context may not be an Activity.
        bIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // The exact browser outranks the fallback candidate; when both are null the intent stays
        // implicit and the system picks.
        ResolveInfo whichToUse = baseBrowser;
        if (baseBrowser == null) {
            whichToUse = safetyBrowser;
        }

        // Setting the class name makes the intent explicit, so no chooser appears.
        if (whichToUse != null) {
            bIntent.setClassName(whichToUse.activityInfo.packageName,
                    whichToUse.activityInfo.name);
            LogUtil.trace("openWithBaseBrowser",
                    "Sending Intent to browser, package: "
                            + whichToUse.activityInfo.packageName + ", class: "
                            + whichToUse.activityInfo.name);
        } else {
            LogUtil.trace("openWithBaseBrowser",
                    "Sending implicit intent to browser-like activity");
        }

        // ActivityNotFoundException is the only failure handled here; other exceptions from
        // startActivity reach the caller.
        try {
            context.startActivity(bIntent);
        } catch (ActivityNotFoundException e) {
            LogUtil.error("openWithBaseBrowser",
                    "No browser-like application was found!");
            // The toast is posted to the caller's Handler, so it is shown on that handler's thread
            // rather than the current one.
            handler.post(new ShowToastTask(context));

        }
    }

    /**
     * ストアアプリの起動URLの処理を行う。<br>
     * 
     * @param context Context
     * @param handler Handler
     * @param urlString String
     */
    public static void handleStoreAppUrl(final Context context,
            final Handler handler, final String urlString) {
        Uri url = Uri.parse(urlString);
        if (null == url) {
            LogUtil.trace(LOG_TAG, "invalid url=" + urlString);
        } else if ("jump".equals(url.getScheme())
                && "storeapp".equals(url.getHost())) {
            // 起動したいURL
            String jumpUrl = null;
            // Jumpアプリ形式,url=の指定を見つけた場合
            if (0 < urlString.indexOf("url=")) {
                int start = urlString.indexOf("url=") + 4;
                jumpUrl = urlString.substring(start);
                LogUtil.trace(LOG_TAG, "jump url =", jumpUrl);
                // A bare "http" with nothing after it is dropped without opening anything.
                if (!"http".equals(jumpUrl)) {
                    // HostMatcher must accept the target before it is opened; a rejected URL is
                    // only logged.
                    if (!HostMatcher.isAllowedUrl(context, jumpUrl)) {
                        LogUtil.error(LOG_TAG, String.format(
                                "%s is not allowed host", jumpUrl));
                    } else {
                        openWithBaseBrowser(context, handler,
                                Uri.parse(jumpUrl));
                    }
                }
            } else {
                LogUtil.trace(LOG_TAG, "invalid url(Not found url=)");
            }
        }
    }

    /**
     * 指定されたコンテンツを共有する<br>
     * 
     * @param context コンテキスト
     * @param contentId 指定書籍のコンテンツID
     */
    public static void shareContentById(Context context, String contentId) {
        // A null lookup means the ID is unknown; it is logged and nothing is shared.
        ContentInfo2 content = ContentManager.getByKey(context, contentId);
        if (content == null) {
            Log.e("sendSNSIntent", "コンテンツIDが不正です: " + contentId);
            return;
        }

        String bookName = content.getTitle();
        shareBookText(context, contentId, bookName);
    }

    /**
     * 指定された書籍テキストを共有する<br>
     * 
     * @param context コンテキスト
     * @param contentId 指定書籍のコンテンツID
     * @param bookName 指定書籍の書籍名
     */
    public static void shareBookText(Context context, String contentId, String bookName) {
        // The shared text has three lines: the title in Japanese corner brackets, a link to the
        // server's item page for this content ID, and fixed hashtags.
        StringBuilder bld = new StringBuilder();
        bld.append("「");
        bld.append(bookName);
        bld.append("」\n");
        bld.append("http://");
        bld.append(ActivationServer.getHost(context));
        bld.append("/web/i?c=");
        bld.append(contentId);
        bld.append("\n");
        bld.append("#GALAPAGOS_book #電子書籍");
        // The empty initial value is replaced at once; text always ends up as the built string.
        String text = "";
        text = bld.toString();
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("text/plain");
        // Title and subject carry only the bracketed book name, while the full text with the link
        // goes in EXTRA_TEXT.
        intent.putExtra(Intent.EXTRA_TITLE, "「" + bookName + "」");
        intent.putExtra(Intent.EXTRA_SUBJECT, "「" + bookName + "」");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // Wrapping the send intent in a chooser makes the user pick the target app each time, with
        // a localized chooser title.
        context.startActivity(Intent.createChooser(intent,
                context.getString(ResourceIds.share_chooser_title)));
    }

    /**
     * 次回のログインフォーム表示判定に用いるフラグの設定を行う。<br>
     * 
     * @param context コンテキスト
     * @param hide 次回のログインフォーム表示判定に用いるフラグ
     */
    public static void setNextHideLoginFlag(Context context, boolean hide) {
        // Mode 0 is MODE_PRIVATE, the same file and key that shouldShowLogin reads.
        SharedPreferences pref = context.getSharedPreferences(
                PREFS_NAME, 0);
        SharedPreferences.Editor editor = pref.edit();

        editor.putBoolean(KEY_NEXT_HIDE_LOGIN_FLAG, hide);
        // commit writes synchronously, so shouldShowLogin called right after sees the new value.
        editor.commit();
    }

    /**
     * コンテンツ名 / サブタイトルのテキスト指定
     * 
     * @param view [in] 指定ビュー
     * @param text [in] コンテンツ名 / サブタイトル
     * @param maxLength [in] 最大の文字列長
     */
    public static void setTruncatedText(TextView view, String text, int maxLength) {

        // Text longer than maxLength is cut to exactly maxLength characters, e.g. "abcdef" with 4
        // shows "abcd"; maxLength must not be negative or substring throws.
        if (null != text) {
            if (text.length() > maxLength) {
                text = text.substring(0, maxLength);
            }
        } else {
            // Null text clears the view instead of showing "null".
            text = "";
        }

        view.setText(text);
    }

    /**
     * フォントファイルの存在チェック<br>
     * 
     * @param context システムコンテキスト
     * @return true:フォントファイルが全て存在する, false:存在しないファイルがある、または一覧を取得できない
     */
    public static boolean checkFontFilesExist(Context context) {
        // Fonts are expected directly in the app's private files directory; combineFontFiles
        // writes them into the same place.
        String dir = context.getFilesDir().getPath();
        boolean existfile = true;
        // CMから一覧を取得
        BookViewSetting mBSetting = new BookViewSetting(context);
        // Each item's subtitle holds a font path; only its last segment is used and resolved under
        // the files directory.
        List<?> lst = mBSetting.queryFontNames();

        LogUtil.debug("isFontFilesExists", "call the method \"getAllFontList\". ---return:",
                lst);

        // A null list counts as failure, while an empty list passes because the loop never clears
        // existfile.
        if (lst != null) {
            int len = lst.size();
            for (int i = 0; i < len; i++) {
                SettingItem item = (SettingItem) lst.get(i);
                String f = buildPathInDir(item.getSubtitle(), dir);
                // Items with a null subtitle are skipped and do not count as missing.
                if (f == null) {
                    LogUtil.trace("isFontFilesExists",
                            "call the method \"getFontPath\". ---return:null");
                    continue;
                }

                // The scan stops at the first missing file, so only that one is logged.
                if (!(new File(f)).exists()) {
                    LogUtil.trace("isFontFilesExists", f, "does not exist");

                    existfile = false;
                    break;
                }
            }
        } else {
            LogUtil.trace("isFontFilesExists", "call the method \"getAllFontList\". ---return:null");
            existfile = false;
        }

        return existfile;
    }

    /**
     * デフォルトブラウザのActivityの場合、trueを返します。
     * 
     * @param context Context
     * @param info ResolveInfo
     * @return デフォルトブラウザ:true
     */
    private static boolean isDefaultBrowser(final Context context,
            final ResolveInfo info) {
        // Collects the preferred activities stored for http or https VIEW intents with the
        // BROWSABLE category.
        List<ComponentName> prefActList = new ArrayList<ComponentName>();
        List<IntentFilter> browserFlt = new ArrayList<IntentFilter>();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_BROWSABLE);
        filter.addDataScheme("http");
        filter.addDataScheme("https");
        browserFlt.add(filter);

        context.getPackageManager().getPreferredActivities(
                browserFlt, prefActList, null);

        // Only the first preferred component is compared; both package and class must match
        // exactly, case-sensitive.
        if (prefActList.size() > 0) {
            ComponentName prefName = prefActList.get(0);
            if (prefName.getPackageName()
                    .equals(info.activityInfo.packageName)
                    && prefName.getClassName()
                            .equals(info.activityInfo.name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 外部アプリ連携を許可するかを返す。<br>
     * 
     * @param mContext
     * @param mDataItem
     *            書籍情報
     * @return false：連携を許さない
     */
    public static boolean isExternalAppAllowed(Context mContext, DataItem mDataItem) {
        return false;
    }

    /*
     * フォント結合(FileAccess)<br> 結合したフォントをfilesディレクトリに展開する<br> @param manager
     * assetsのマネージャ<br> @param fontcombName 結合するフォント名<br> @param dir 展開先ディレクトリ<br>
     * @return 結合できれば、true<br>
     */
    private static boolean combineFontFile(AssetManager manager,
            String fontcombName, String dir) {

        // Both handles are kept outside the try so the catch block can close whatever was opened
        // before the failure.
        InputStream mergestream = null;
        RandomAccessFile fontcomb = null;

        // 1MByte
        byte[] mergebyte = new byte[1024 * 1024];
        try {
            // The asset folder name is the target file name without ".ttf", e.g. "font.ttf" reads
            // its pieces from the asset folder "font".
            String mergeFont = fontcombName.substring(0, fontcombName.length()
                    - ".ttf".length());
            // Pieces are appended in the order this listing returns them, so their names must list
            // in the intended join order.
            String[] fonts = manager.list(mergeFont);
            int size = fonts.length;
            long seek = 0;

            // フォントファイル展開により、フォントファイルの配置
            fontcomb = new RandomAccessFile(dir + "/" + fontcombName, "rw");

            // 分割されたフォントを順に結合する
            for (int i = 0; i < size; i++) {
                // Each piece starts at the running offset, i.e. the total bytes of all earlier
                // pieces, e.g. pieces of 3 MB and 2 MB place the second at byte 3145728.
                fontcomb.seek(seek);
                mergestream = manager.open(mergeFont + "/" + fonts[i]);
                int readLen;
                long totalLen = 0;
                // InputStreamを読み込みWriteする
                while ((readLen = mergestream.read(mergebyte)) > 0) {
                    fontcomb.write(mergebyte, 0, readLen);
                    // 出力した合計サイズを保持
                    totalLen += readLen;
                }
                mergestream.close();
                seek += totalLen;
            }
            // An empty asset folder still produces an empty file and returns true.
            fontcomb.close();

            return true;

        } catch (Exception e) {
            LogUtil.error("combFile", e, "Exception");

            // On any failure both streams are closed and false is returned; the partly written
            // file stays on disk.
            try {
                if (fontcomb != null) {
                    fontcomb.close();
                }
                if (mergestream != null) {
                    mergestream.close();
                }
            } catch (IOException closeError) {
                LogUtil.error("combFile", e, "IOException");
            }
        }

        return false;
    }

    /**
     * 画像サイズ種別判定
     * 
     * @param sizeType 画像サイズ
     */
    public static int resolveDisplayMode(long sizeType) {
        // Mode 2 is the default; only this one exact value selects mode 1.
        int mode = DISPLAY_MODE_TWO;
        if (sizeType == 17170688L) {
            mode = DISPLAY_MODE_ONE;
        }
        return mode;
    }

    /**
     * MimeType⇒タイプに変換
     * 
     * @param mimetype MimeType
     */
    public static String mimeToFileType(String mimetype) {
        // Null or unrecognized types give an empty string rather than null.
        String filetype = "";

        if (MIME_TEXT_PLAIN.equals(mimetype)
                || MIME_ZBK.equals(mimetype)) {
            filetype = FILE_TYPE_TXT;
        } else if (MIME_PDF.equals(mimetype)) {
            filetype = FILE_TYPE_PDF;
        } else if (MIME_XMDF.equals(mimetype)
                || MIME_XMDF_DICT.equals(mimetype)
                || MIME_NEO_XMDF.equals(mimetype)
                || MIME_NEO_XMDF_DICT.equals(mimetype)) {
            filetype = FILE_TYPE_XMDF;
        } else if (MIME_DOTBOOK.equals(mimetype)) {
            // The dotbook type maps to the ".book" extension string, not to one of the FILE_TYPE
            // names.
            filetype = BOOK_FILE_EXTENSION;
        }

        return filetype;
    }

    /*
     * サーチストアアプリの起動 <br>
     * @param Context <br>
     * @param String コンテンツID <br>
     */
    public static void openBookSearchById(final Context context, final String contentsId) {
        StringBuilder sb = new StringBuilder();
        sb.append(JUMP_STORE_APP_URL_PREFIX);
        sb.append("http://");
        sb.append(ActivationServer.getHost(context));
        sb.append("/");
        sb.append("device/book/search/result?");
        String searchandUrl = sb.toString();

        String keyword = "";
        // A null lookup means the ID is unknown; it is logged and no search is started.
        ContentInfo2 content = ContentManager.getByKey(context, contentsId);
        if (content == null) {
            Log.e("sendSNSIntent", "コンテンツIDが不正です: " + contentsId);
            return;
        }

        // The source name is passed as the keyword and the subtitle as the label, so
        // openBookSearch falls back to the label only when the source name is null or empty.
        keyword = content.getSourceName();
        String klabel = content.getSubtitle();

        openBookSearch(context, keyword, klabel);
    }

    /*
     * サーチストアアプリの起動 <br>
     * @param keyword 検索キーワード <br>
     * @param klabel  検索キーワード(ラベル) <br>
     */
    public static void openBookSearch(final Context context, final String keyword, final String klabel) {
        String mSearcheandUrl = "";

        StringBuilder sb = new StringBuilder();
        sb.append(JUMP_STORE_APP_URL_PREFIX);
        sb.append("http://");
        sb.append(ActivationServer.getHost(context));
        sb.append("/");
        sb.append("device/book/search/result?");
        String searchandUrl = sb.toString();

        // キーワードで検索するかどうかのフラグ
        boolean useSw = (keyword != null && !keyword.equals(""));
        // ラベルで検索するかどうかのフラグ
        boolean useStr = (klabel != null && !klabel.equals(""));

        String q = null;

        if (useSw) {
            // URIエンコードを行なう
            q = Uri.encode(keyword.replace("&", "%26"));
            mSearcheandUrl = searchandUrl + "sw=" + q;
        } else if (useStr) {
            // Commas in the label become spaces before the same escaping, e.g. "X,Y&Z" becomes
            // "X%20Y%2526Z".
            q = klabel.replace(",", " ");
            q = q.replace("&", "%26");
            // URIエンコードを行なう
            q = Uri.encode(q);
            mSearcheandUrl = searchandUrl + "sw=" + q;
            // A toast tells the user the search is by label; with neither value the empty-keyword
            // toast is shown and nothing is launched.
            DialogUtils.showToastResId(context, ResourceIds.search_by_label);
        } else {
            DialogUtils.showToastResId(context, ResourceIds.search_keyword_empty);
            return;
        }

        // The separator before res=false is written as "%26" rather than a literal ampersand.
        mSearcheandUrl = mSearcheandUrl + "%26" + "res=" + "false";

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Implicit intent: whichever activity handles the jump scheme receives the URL.
        intent.setData(Uri.parse(mSearcheandUrl));
        context.startActivity(intent);
    }

    /**
     * フォントファイル削除済フラグの保存<br>
     * 
     * @param hide boolean<br>
     */
    public static void setNextHideFontFileFlag(Context context, boolean hide) {
        // Same private preferences file as the login flag; getNextHideFontFileFlag reads the same
        // key.
        SharedPreferences pref = context.getSharedPreferences(
                PREFS_NAME, 0);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(KEY_NEXT_HIDE_FONT_FILE_FLAG, hide);
        editor.commit();
    }

    /*
     * フォントファイル結合 <br>
     * @param context コンテキスト <br>
     * @return boolean true：成功 false：失敗 <br>
     */
    public static boolean combineFontFiles(Context context) {

        // Targets the same files directory that checkFontFilesExist checks.
        String dir = context.getFilesDir().getPath();
        AssetManager manager = context.getAssets();

        boolean combiCompleteFlg = true;

        // CMから一覧を取得
        BookViewSetting mBSetting = new BookViewSetting(context);
        List<?> lst = mBSetting.queryFontNames();

        LogUtil.debug("combFontFiles", "call the method \"getAllFontList\". ---return:", lst);

        if (lst != null) {
            // ファイルが存在しなければ、結合を行う。
            int len = lst.size();
            for (int i = 0; i < len; i++) {
                SettingItem item = (SettingItem) lst.get(i);
                // The path is resolved as in checkFontFilesExist, so both methods agree on which
                // files count as present.
                String f = buildPathInDir(item.getSubtitle(), dir);
                if (f == null) {
                    LogUtil.trace("combFontFiles", "call the method \"getFontPath\". ---return:null");
                    continue;
                }

                if (!(new File(f).exists())) {
                    // Only the last path segment is passed on; combineFontFile derives the asset
                    // folder from it.
                    String fontcombName = f.substring(f.lastIndexOf("/") + 1);
                    LogUtil.debug("combFontFiles", "combFile start", fontcombName);
                    boolean ret = combineFontFile(manager, fontcombName, dir);
                    // A failed font is logged and the loop moves on to the rest; the result
                    // becomes false but earlier successes remain.
                    if (!ret) {
                        LogUtil.trace("combFontFiles", fontcombName, "merge error!");
                        combiCompleteFlg = false;
                    }
                    LogUtil.debug("combFontFiles", "combFile end", fontcombName);
                }
            }
        } else {
            LogUtil.trace("combFontFiles", "call the method \"getAllFontList\". ---return:null");
            // A null font list is reported as failure; an empty list returns true without writing
            // anything.
            combiCompleteFlg = false;
        }

        return combiCompleteFlg;
    }

    /**
     * システムプロパティの値を返す。<br>
     * 
     * @param key プロパティ名
     * @return プロパティ値。取得できない場合は空文字
     */
    private static String getSystemProperty(String key) {
        String value = "";

        try {
            // Reaches SystemProperties through reflection; any failure is printed and the empty
            // default is returned.
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method getMethod = clazz.getMethod("get", new Class[] {
                    String.class
            });
            // The static get(String) is invoked, so the class object passed as the receiver is
            // ignored.
            value = (String) getMethod.invoke(clazz,
                    new Object[] {
                        key
                    });

        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return value;
    }

    /**
     * ログインフォームを表示するかどうかの判定を行う。<br>
     * 
     * @param context コンテキスト
     * @return ログインフォームを表示するかどうかの判定結果
     */
    public static boolean shouldShowLogin(Context context) {
        // Shown only when SecureStorage reports a nonzero status and the hide flag has not been
        // set; the flag defaults to false when absent.
        return SecureStorage.getSecretStatus(context) != 0
                && !context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                        .getBoolean(KEY_NEXT_HIDE_LOGIN_FLAG, false);
    }

    /**
     * 本棚に表示させる書籍ファイルが、有効期限切れかどうかを判定する。<br>
     * 
     * @param context コンテキスト
     * @param url 有効期限日時文字列
     * @return True 有効期限切れ / False 有効
     */
    public static boolean isBookExpired(Context context, String url) {
        boolean isExp = false;

        // Null or blank expiry values are never expired.
        if ((url != null) && !(url.trim().length() == 0)) {
            // 同期取得がＯｋの時のみ判定
            if (isSyncAvailable(context)) {

                Date nowDate = new Date();
                SimpleDateFormat sdFormat = new SimpleDateFormat(DATE_TIME_PATTERN);
                // Formats in GMT, so the stored value must also be GMT in the same pattern for the
                // string comparison to hold.
                sdFormat.setTimeZone(TimeZone.getTimeZone("Etc/GMT"));

                // 1時間マイナスする
                Date beforeHourDate;
                // One hour of grace: a book counts as expired only once its limit is more than an
                // hour before now.
                beforeHourDate = addHours(nowDate, -1);

                String beforeHourDateStr = sdFormat.format(beforeHourDate);

                // Lexical comparison works because the pattern is fixed width, zero padded and
                // ordered from year down to second, so earlier strings sort first.
                if (url.compareTo(beforeHourDateStr) < 0) {
                    isExp = true;
                } else {
                    isExp = false;
                }
            }
        }

        return isExp;
    }

    /**
     * フォントファイル削除済フラグの取得<br>
     * 
     * @return　フォントファイル削除済フラグ<br>
     */
    public static boolean getNextHideFontFileFlag(Context context) {
        // Literal file name and key are the same as PREFS_NAME and KEY_NEXT_HIDE_FONT_FILE_FLAG
        // used by the setter.
        SharedPreferences pref = context.getSharedPreferences("DeskUtil", Context.MODE_PRIVATE);
        return pref.getBoolean("nextHideFontFileFlag", false);
    }

    /**
     * ダウンロード可能かどうかの判定を行う。<br>
     * 
     * @param context コンテキスト
     * @param contentID コンテンツID（コンテンツ名）
     */
    public static boolean isDownloadable(Context context, String contentID) {

        boolean downloadable = true;

        // Null or empty IDs and the listed built-in IDs are rejected before any lookup.
        if ((context == null) || (contentID == null) || contentID.equals("")
                || contentID.equals("MANUAL")
                || contentID.equals("MX_MEIKYO_JP")
                || contentID.equals("MX_GENIUS_EJ")
                || contentID.equals("MX_GENIUS_JE")) {
            downloadable = false;
        }
        else {
            // コンテンツIDの種類を取得
            int ckind = ContentManager.getContentByName(context, contentID).getKind();
            // Content of kinds 8, 9 or 10, or with size 4, is also rejected; every other case
            // stays downloadable.
            if ((ckind == 8)
                    || (ckind == 10)
                    || (ckind == 9)
                    || (ContentManager.getByKey(context, contentID).getSize() == 4)) {
                downloadable = false;
            }
        }

        return downloadable;
    }

    /**
     * 端末の型番がリストに含まれるかを判定する
     * @param context コンテキスト
     * @return true:含まれる, false:含まれない
     */
    public static boolean checkModelInfo(Context context) {

        boolean mIsFullSegTunerEnable = false;

        String model = "";

        try {
            model = Build.MODEL;
            LogUtil.debug("INIT", "model:" + model);
        } catch (SecurityException e) {
            LogUtil.error("checkModelInfo", e, "a error heppen when get the mobile phone model");
        }

        // 型番リストを取得
        String modelList[] = context.getResources().getStringArray(ResourceIdsB.model_list);

        // The first exact match ends the scan; an empty array gives false.
        if (null != modelList) {
            for (int i = 0; i < modelList.length; i++) {
                if (model.equals(modelList[i])) {
                    mIsFullSegTunerEnable = true;
                    break;
                }
            }
        }
        return mIsFullSegTunerEnable;
    }

    /**
     * <pre>
     * 　デバイスチェック
     * 　①画面サイズ（短辺480以上、長辺780以上）か
     * 　②ヒープサイズは24MB以上あるか
     * 　③外部ストレージがあるか
     * 　④Android SDK バージョンは7以上か
     * 　⑤デバイスIDまたは製造番号が取得できるか
     * 　⑥エミュレータでないか
     * </pre>
     * 
     * @param context コンテキスト
     * @return true:動作可, false:動作不可
     */
    public static boolean checkDeviceSpec(Context context) {

        // ============================================//
        // （1）画面サイズのチェック
        // ============================================//
        Display disp = ((Activity) context).getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        disp.getMetrics(metrics);
        int x = metrics.widthPixels;
        int y = metrics.heightPixels;

        // xを短辺、yを長辺にする
        if (x >= y) {
            int temp = x;
            x = y;
            y = temp;
        }
        if ((x < 480) || (y < 780)) {
            LogUtil.trace("checkDeviceSpec", "DisplaySize fail");
            return false;
        }

        // ============================================//
        // （2）ヒープサイズのチェック(24MB以上)
        // ============================================//
        Runtime rt = Runtime.getRuntime();
        // 24 × 1024 × 1024 = 25165824 bytes of maximum heap is the minimum accepted.
        if (rt.maxMemory() < 24 * 1024 * 1024) {
            LogUtil.trace("checkDeviceSpec", "VMheepSize fail : " + rt.maxMemory());
            return false;
        }

        // ============================================//
        // （3）SDカードのチェック
        // =============================================//
        String mExternalStorageDir = Environment.getExternalStorageDirectory().toString();
        // Checks only that an external storage path string exists, not whether storage is mounted.
        if ((mExternalStorageDir == null) || (mExternalStorageDir.equals(""))) {
            LogUtil.trace("checkDeviceSpec", "NoStrage fail");
            return false;
        }

        // ============================================//
        // （4）Android SDK バージョンのチェック
        // ============================================//

        if (Build.VERSION.SDK_INT < 7) {
            LogUtil.trace("checkDeviceSpec", "AndroidVersion fail Device Version : " + Build.VERSION.SDK_INT);
            return false;
        }

        // The cast and the ((Activity) context) cast above require an Activity with telephony
        // available.
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        String deviceId = tm.getDeviceId();

        int DevId_Int = 0;

        try {
            // デバイスID
            if (deviceId != null) {
                LogUtil.trace("checkDeviceSpec", "DeviceID : " + deviceId);
                DevId_Int = Integer.parseInt(deviceId);
            }

            // The serial check runs only when the device ID is missing or parses to zero; a
            // nonzero numeric ID skips it.
            if ((deviceId == null) || (DevId_Int == 0)) {

                // ANDROID_ID の設定キー
                String android_id = Settings.Secure.ANDROID_ID;

                if (android_id == null) {
                    // ＡｎｄｒｏｉｄＩＤが取得できない
                    LogUtil.trace("checkDeviceSpec", "AndroidID is null fail");
                    return false;
                } else {
                    LogUtil.trace("checkDeviceSpec", "AndroidID : " + android_id);
                }

                String sNoGingerbread = DeviceIdHelper.getSerial();
                String systemProperty = getSystemProperty("ro.serialno");
                // Both serial sources must be non-empty and equal; any mismatch fails the device.
                if ((sNoGingerbread == null) || sNoGingerbread.equals("") || (systemProperty == null)
                        || systemProperty.equals("") || !sNoGingerbread.equals(systemProperty)) {
                    // 製造番号が取得できない
                    LogUtil.trace("checkDeviceSpec", "SerianNo is null or empty fail");
                    return false;

                } else {
                    LogUtil.trace("checkDeviceSpec", "SerialNO : " + sNoGingerbread);
                }

            }

        } catch (NumberFormatException e) {
            LogUtil.trace("checkDeviceSpec", "ParseError : " + e);
        }

        // ============================================//
        // （5）ハードウェアチェック
        // ============================================//

        try {
            // エミュレータ判定
            FileReader fReader;
            fReader = new FileReader("/proc/cpuinfo");

            BufferedReader bReader = new BufferedReader(fReader);
            String line;
            while ((line = bReader.readLine()) != null) {
                // Lines are split on single spaces, so "Hardware\t: name" gives info[0]
                // "Hardware\t:" and info[1] the hardware name compared below.
                String[] info = line.split(" ");
                if ((info.length >= 2) && info[0].startsWith("Hardware")) {
                    // The exact, case-sensitive hardware name in this literal rejects the device;
                    // a missing or unreadable cpuinfo file also fails the check.
                    if (info[1].equals("Goldfish")) {
                        LogUtil.trace("checkDeviceSpec", "/proc/cpuinfo Hardware=Goldfish");
                        return false;
                    }
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            LogUtil.trace("checkDeviceSpec", "/proc/cpuinfo FileNotFoundException");
            return false;
        } catch (IOException e) {
            LogUtil.trace("checkDeviceSpec", "/proc/cpuinfo FileIoException");
            e.printStackTrace();
            return false;
        }
        // エミュレータ判定２
        if (Build.DEVICE.equals("generic") || Build.MODEL.equals("google_sdk")) {
            LogUtil.trace("checkDeviceSpec", "DEVICE=generic or MODEL=google_sdk");
            return false;
        }

        return true;
    }

    /**
     * sdcard内のDBをクローズする<br>
     * 
     * @param context コンテキスト
     */
    public static void closeSdcardDb(Context context) {
        LogUtil.trace(LOG_TAG, "Thread: " + Thread.currentThread().getName() + " Close db in sdcard.");

        try {
            // Inserts empty values at APP_URI + "/release"; the provider treats this insert as the
            // request to close the SD-card database.
            Uri uri = Uri.withAppendedPath(ProviderHelper.APP_URI, "release");
            context.getContentResolver().insert(uri, new ContentValues());
        } catch (SQLiteFullException e) {
            // A full-database error is only logged; other exceptions from the insert reach the
            // caller.
            LogUtil.error(LOG_TAG, e.getMessage());
        }

        LogUtil.trace(LOG_TAG, "Thread: " + Thread.currentThread().getName() + " Close db in sdcard. over!");
    }

    /**
     * 同期取得が可能かチェックする
     * 
     * @param context コンテキスト
     * @return true:可能 / false:不可
     */
    public static boolean isSyncAvailable(Context context) {

        boolean ret = false;
        // A fresh ServerTimeChecker is made on each call; only the result 0 means sync is
        // available, and every other code means it is not.
        int res = new ServerTimeChecker(context).checkTime();

        if (res == 0) {
            ret = true;
        }

        return ret;
    }

}
