/*
 * Gathers static helpers for the viewer: sorting link URLs into link types, pulling page, locator
 * and content id out of jump and open URI query strings into BookmarkRecord objects, mapping
 * display rotations to ActivityInfo orientations and to view orientation kinds, sizing display
 * rectangles and layouts, loading error texts from an XML resource, copying a sound entry from a
 * BvaSession into a temp file in blocks, and throttling taps by time. State lives in static fields
 * shared by the whole process: the two orientation maps and their built flag, the cached
 * error-message map, a stored session, and one last-accepted timestamp per throttle. The
 * orientation maps are built on first use from the configuration and rotation of that moment, and
 * are rebuilt only after resetOrientationMaps clears the flag.
 */
package jp.co.welrirel.xmdf.xmdfng.util;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Rect;
import android.os.Build;
import android.os.StatFs;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Pattern;

import jp.co.welrirel.bsfw.cmc.manager.BvaSession;
import jp.co.welrirel.bsfw.utils.ExternalStorage;
import jp.co.welrirel.util.IconIds;
import jp.co.welrirel.xmdf.xmdfng.DeviceCompat;
import jp.co.welrirel.xmdf.xmdfng.db.SettingsManager;
import jp.co.welrirel.xmdf.xmdfng.exception.XmdfException2;
import jp.co.welrirel.xmdf.xmdfng.listener.ContentEventListener;

/**
 * ビューア機能を提供するユーティリティクラス
 *
 */
public class ViewerUtil {

    /** リンク判定用URLプレフィックス(http) */
    private static final String KEY_HTTP = "http://";
    /** リンク判定用URLプレフィックス(https) */
    private static final String KEY_HTTPS = "https://";
    /** リンク判定用URLプレフィックス(ブラウザ) */
    private static final String KEY_BROWSER_JUMP = "jump://browser";
    /** リンク判定用URLプレフィックス(ストア) */
    private static final String KEY_STORE_JUMP = "jump://storeapp";
    /** リンク判定用URLプレフィックス(KjViewer) */
    private static final String KEY_KJVIEWER_JUMP = "jump://kjviewer";
    /** リンク判定用URLプレフィックス(インテント) */
    private static final String SP_JUMP = "jump://intent";
    /** リンク判定用URLプレフィックス(ファイルプロバイダ) */
    private static final String KEY_FILE_PROVIDER_JUMP = "content://jp.co.welrirel.xmdffileprovider/";

    /** 検索文字 */
    private static final String query = "\\?";
    /** 検索文字 */
    private static final String query2 = "\\&";
    /**
     * A plain character for indexOf in extractUrlParam, whereas query and query2 above are regular
     * expressions for String.split, which is why they carry backslash escapes.
     */
    private static final char QUERY_STRING = '?';
    /** 検索ワード */
    private static final String WORD_SEARCH_URL = "url=";
    /** 検索ワード2(KjViewer) */
    private static final String WORD_SEARCH_VIEW = "view_id=";
    /** 検索ワード2(KjViewer) */
    private static final String WORD_SEARCH_BOOKMARK = "bookmark=";

    /** キャッシュファイルディレクトリ */
    private static final String CACHE_PATH_PREFIX = "/data/";
    /** キャッシュファイルディレクトリ */
    private static final String CACHE_PATH_SUFFIX = "/cache/";

    /** 画面種別(SINGLE/DOUBLE) */
    private static final int SCREEN_KIND_SINGLE = 1;
    /** 画面種別(SINGLE/DOUBLE) */
    private static final int SCREEN_KIND_DOUBLE = 2;

    /** ブロックサイズ (1 Mbyte) */
    private static final int READ_BLOCK_SIZE = 1024 * 1024;
    /** 基準とする縦画面解像度 */
    private static final float SRC_DENSITY_HEIGHT = 600.0f;
    /** タップ連続処理防止用 現在のタイムアウト値(ミリ秒) */
    private static final int TIME_OUT_TAP = 200;
    /** ダブルタップ無効区間の経過時間(ミリ秒) */
    private final static int NONEEFFECTIVETIME_FOR_DOUBLETAP = 200;

    /** タップ処理無効区間の経過時間(ミリ秒) */
    private final static int NONEFFECTIVETIME_FOR_TAP = NONEEFFECTIVETIME_FOR_DOUBLETAP;
    /** タッチ処理無効区間(ミリ秒) */
    private final static int NONEFFECTIVETIME_FOR_TOUCH = 33;

    /** XMDFエラーコードの開始値 (ベース) */
    private static final int XMDF_ERRORCODE_BASE = 70000;
    /** ベースエラー番号の最大値 */
    private static final int XMDF_ERRORCODE_BASE_MAX = 77999;
    /** クリティカルエラー番号の最小値 */
    private static final int XMDF_ERRORCODE_CRITICAL_MIN = 78000;
    /** クリティカルエラー番号の最大値 */
    private static final int XMDF_ERRORCODE_CRITICAL_MAX = 78999;
    /** ワーニングエラーの最小値 */
    private static final int XMDF_ERRORCODE_WARNING_MIN = 79000;
    /** ワーニングエラーの最大値 */
    private static final int XMDF_ERRORCODE_WARNING_MAX = 79999;

    /** リンク種別 */
    public static final int LINK_TYPE_NONE = 0;
    /**
     * Values returned by getLinkType; LINK_TYPE_NONE also covers a null URL and any URL that
     * matches no prefix.
     */
    public static final int LINK_TYPE_WEB = 1;
    public static final int LINK_TYPE_STORE = 2;
    public static final int LINK_TYPE_KJVIEWER = 3;
    public static final int LINK_TYPE_TEL = 4;
    public static final int LINK_TYPE_MAIL = 5;
    public static final int LINK_TYPE_FILE = 6;
    public static final int LINK_TYPE_INTENT = 7;

    /**
     * getLinkType compares these against the lowercased URL, so tel and mailto match in any case,
     * unlike the jump and http prefixes.
     */
    public static final String TEL_SCHEME = "tel:";
    public static final String MAILTO_SCHEME = "mailto:";
    public static final String VIEWER_FILE_PREFIX = "viewer_file_";
    public static final String ULCP_CONTENT_URI = "content://jp.co.welrirel.xmdf.xmdfng.util.ulcp/xmdfulid/";

    /** コンテンツファイル最大サイズ：200MB */
    public static final int MAX_CONTENT_FILE_SIZE = 200 * 1024 * 1024;
    /** サウンドファイル最大サイズ：30MB */
    public static final int MAX_SOUNDFILE_SIZE = 30 * 1024 * 1024;

    /**
     * Possible values of the public state field, which starts at STATE_INITIAL.
     */
    public static final int STATE_INITIAL = 0;
    public static final int STATE_PRIMARY = 1;
    public static final int STATE_SECONDARY = 2;

    /** 画面向き(ActivityInfoの値に準ずる) */
    public static final int SCREEN_ORIENTATION_UNSUPPORTED = 999;
    /**
     * These mirror ActivityInfo values; REVERSE_LANDSCAPE and its _COMPAT twin are both 8, while
     * SCREEN_ORIENTATION_UNSUPPORTED (999) lies outside ActivityInfo and is put only for
     * ROTATION_270 on Froyo or earlier when the DeviceCompat vendor check fails.
     */
    public static final int SCREEN_ORIENTATION_SENSOR_PORTRAIT = 7;
    public static final int SCREEN_ORIENTATION_REVERSE_LANDSCAPE = 8;
    public static final int SCREEN_ORIENTATION_USER_LANDSCAPE = 11;
    public static final int SCREEN_ORIENTATION_REVERSE_LANDSCAPE_COMPAT = 8;
    public static final int SCREEN_ORIENTATION_REVERSE_PORTRAIT = 9;

    /** 置換文字列を持つエラーコード */
    private static final int XMDF_ERROR_IGNORE_CODE[] = {
        78021
    };

    /** エラーコード上位*/
    private static final String XMDF_ERRORCODE_PRIFIX = "ERR";

    /** エラーメッセージ(キー: "ERR"+エラーコード, 値: {タイトル, 本文}) */
    private static HashMap<String, String[]> errMsgMap = null;

    /**
     * Session kept by setCmcManager and returned by getCmcManager; loadSoundFile takes its own
     * session parameter of the same name, which hides this field inside it.
     */
    private static BvaSession cmcManager;

    private static final float DEFAULT_SCALE_RATE = 0.0F;

    /** 空き容量判定のマージン (1 Mbyte) */
    private static final long THRESHOLD_SD = 1024L * 1024L;

    /** 検索ワード(GPBook) */
    private static final String WORD_SEARCH_CONTENT_ID = "content_id=";
    /**
     * Bit set in parseGpbookUri's foundFlags next to bits 1 (view_id) and 2 (bookmark); only this
     * bit decides whether a record is returned.
     */
    private static final int CONTENT_ID_FLAG = 4;
    /**
     * Must match the start of the URI exactly, including the question mark, before either gpbook
     * parser looks further.
     */
    private static final String KEY_GPBOOK_OPEN = "gpbook://open?";

    /** 現在の状態 */
    public static int state = STATE_INITIAL;

    /** 表示モード(XMDFView.init が読むだけの値) */
    public static final int MODE = 0;

    private static float viewScale = 0.0F;

    /**
     * Set to true at the start of buildOrientationMaps, before the maps are filled, and back to
     * false only by resetOrientationMaps; a null context leaves it false so the next call tries
     * again.
     */
    private static boolean mEnabledCreatedOrientationMaps = false;
    /** ディスプレイ回転値 → ビュー向き種別 */
    private static HashMap<Integer, Integer> mOrientation2LinkTypeMap = new HashMap<Integer, Integer>();
    /** ディスプレイ回転値 → 画面向き(ActivityInfo) */
    private static HashMap<Integer, Integer> mOrientation2DisplayMap = new HashMap<Integer, Integer>();

    /**
     * Last accepted times for the three throttles, each starting at 0 so the first event after the
     * clock passes 200 ms is accepted; the first holds wall-clock time, the other two whatever
     * time base their callers pass.
     */
    private static long sPrevTapFinishedTime = 0L;
    private static long sLatsTouchFinishedTime = 0L;
    private static long sPrevDoubleTapFinishedTime = 0L;

    /**
     * Returns 1 for 78000 to 78999, 2 for 79000 to 79999 and 0 for everything else, including the
     * base range; for example 78021 gives 1, 79500 gives 2 and 73008 gives 0.
     */
    public static int getErrorCategory(int errorCode){
        int errorCategory = 0;
        if (errorCode >= XMDF_ERRORCODE_CRITICAL_MIN && errorCode <= XMDF_ERRORCODE_CRITICAL_MAX) {
            // category: 1(Critical error)
            errorCategory = 1;
        } else if (errorCode >= XMDF_ERRORCODE_WARNING_MIN && errorCode <= XMDF_ERRORCODE_WARNING_MAX) {
            // category: 2(Warning )
            errorCategory = 2;
        }
        return errorCategory;
    }

    /**
     * Returns SCREEN_KIND_SINGLE on every call; neither the display nor the orientation is read.
     */
    public static int getDisplayRotationKind(Display display, int orientation) {
        return SCREEN_KIND_SINGLE;
    }

    /**
     * new BigDecimal(double) keeps the exact binary value, so 2.675 rounded HALF_UP to 2 digits
     * yields 2.67 because the stored double lies just below 2.675; a negative digit rounds to
     * tens, hundreds and so on.
     */
    public static double roundToScale(double target, int digit, RoundingMode round) {
        return new BigDecimal(target).setScale(digit, round).doubleValue();
    }

    /**
     * Divides the display width by 600 in portrait and the height by 600 otherwise; a portrait
     * display 1080 pixels wide gives 1080 / 600 = 1.8.
     */
    public static float getScaleFactor(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Configuration configuration = context.getResources().getConfiguration();
        float defaultRate = DEFAULT_SCALE_RATE / SRC_DENSITY_HEIGHT;
        // 縦画面は幅、横画面は高さを基準解像度で割った値
        return (configuration.orientation == Configuration.ORIENTATION_PORTRAIT
                ? (float) windowManager.getDefaultDisplay().getWidth()
                : windowManager.getDefaultDisplay().getHeight()) / SRC_DENSITY_HEIGHT;
    }

    public static int getLinkType(String url) {
        if (url == null) {
            return LINK_TYPE_NONE;
        }

        if (url.startsWith(KEY_HTTP) || url.startsWith(KEY_HTTPS) || url.startsWith(KEY_BROWSER_JUMP)) {
            return LINK_TYPE_WEB;
        }
        if (url.startsWith(KEY_STORE_JUMP)) {
            return LINK_TYPE_STORE;
        }
        if (url.startsWith(KEY_KJVIEWER_JUMP)) {
            return LINK_TYPE_KJVIEWER;
        }
        if (url.startsWith(KEY_FILE_PROVIDER_JUMP)) {
            return LINK_TYPE_FILE;
        }
        if (url.startsWith(SP_JUMP)) {
            return LINK_TYPE_INTENT;
        }

        String compString = url.toLowerCase();
        if (compString.startsWith(TEL_SCHEME)) {
            return LINK_TYPE_TEL;
        }
        if (compString.startsWith(MAILTO_SCHEME)) {
            return LINK_TYPE_MAIL;
        }
        return LINK_TYPE_NONE;
    }

    /**
     * With isPhysicalSize the rectangle is width by height from getMetrics; otherwise right holds
     * heightPixels and bottom holds widthPixels, so the two sides come back swapped. A null
     * context or any exception gives null.
     */
    public static Rect getDisplayRect(Context context, boolean isPhysicalSize) {
        Rect displaySize;

        try {
            if (context != null) {
                Display viewDisplay = getDefaultDisplay(context);
                DisplayMetrics metrics = new DisplayMetrics();
                viewDisplay.getMetrics(metrics);
                if (isPhysicalSize) {
                    displaySize = new Rect(0, 0, metrics.widthPixels, metrics.heightPixels);
                } else {
                    // Under DeviceCompat.isAndroid13Alt() the real size of the display is fetched
                    // and any excess over the app area is moved between the swapped sides.
                    if (DeviceCompat.isAndroid13Alt()) {
                        DisplayMetrics realMetrics = new DisplayMetrics();
                        // getRealMetricsはリフレクションで呼び出す
                        try {
                            // getRealMetrics is reached through reflection; if that call fails,
                            // the swapped app metrics are returned at once and the excess
                            // correction is skipped.
                            Method method = Display.class.getDeclaredMethod("getRealMetrics", new Class[] {DisplayMetrics.class});
                            method.setAccessible(true);
                            method.invoke(viewDisplay, new Object[] {realMetrics});
                        } catch (Exception e) {
                            Logger.warn("getRealMetrics error");
                            return new Rect(0, 0, metrics.heightPixels, metrics.widthPixels);
                        }
                        // The width check comes first, so at most one correction applies; for app
                        // metrics 1080x2200 and real 1080x2400 the width test fails, excessHeight
                        // is 200, and the result is Rect(0, 0, 2400, 880).
                        if (realMetrics.widthPixels > metrics.widthPixels) {
                            int excessWidth = realMetrics.widthPixels - metrics.widthPixels;
                            return new Rect(0, 0, metrics.heightPixels - excessWidth, metrics.widthPixels + excessWidth);
                        }
                        if (realMetrics.heightPixels > metrics.heightPixels) {
                            int excessHeight = realMetrics.heightPixels - metrics.heightPixels;
                            return new Rect(0, 0, metrics.heightPixels + excessHeight, metrics.widthPixels - excessHeight);
                        }
                    }
                    displaySize = new Rect(0, 0, metrics.heightPixels, metrics.widthPixels);
                }
            } else {
                displaySize = null;
            }

        } catch (Exception e) {
            Logger.warn("getDisplaySize error");
            displaySize = null;
        }
        return displaySize;
    }

    /**
     * getDeclaredMethod finds only methods declared on target itself, not inherited ones;
     * targetObj may be null for a static method. Any failure prints the stack trace and yields
     * null, the same result a void method gives.
     */
    public static Object invokeMethod(Class target, Object targetObj, String methodName, Class[] parameterTypes, Object[] args){
        Object result = null;
        try {
            Method method = target.getDeclaredMethod(methodName, parameterTypes);
            method.setAccessible(true);
            result = method.invoke(targetObj, args);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static String buildKjViewerUrl(int pageNumber, String loc) {

        String jumpUrl = "jump://kjviewer?" + WORD_SEARCH_VIEW + pageNumber + "&" + WORD_SEARCH_BOOKMARK + loc;

        return jumpUrl;
    }

    /**
     * Only codes listed in XMDF_ERROR_IGNORE_CODE (just 78021) are formatted, and only with 1 to 5
     * params; other counts or codes return errMsg unchanged. params must be non-null for a listed
     * code, and String.format throws if errMsg has more specifiers than params supplied.
     */
    public static String formatErrorMessage(int errorCode, String errMsg, Object[] params) {
        // 置換文字列を持つエラーコードの場合
        boolean isError = false;
        for (int i = 0; i < XMDF_ERROR_IGNORE_CODE.length; i++) {
            if (errorCode == XMDF_ERROR_IGNORE_CODE[i]) {
                isError = true;
                break;
            }
        }

        if (isError) {
            // 実行エラーメッセージに対し置換文字列を実行
            switch (params.length) {
            case 1:
                errMsg = String.format(errMsg, params[0]);
                break;
            case 2:
                errMsg = String.format(errMsg, params[0], params[1]);
                break;
            case 3:
                errMsg = String.format(errMsg, params[0], params[1], params[2]);
                break;
            case 4:
                errMsg = String.format(errMsg, params[0], params[1], params[2], params[3]);
                break;
            case 5:
                errMsg = String.format(errMsg, params[0], params[1], params[2], params[3], params[4]);
                break;
            default:
                break;
            }
        }

        return errMsg;
    }

    public static String getString(Context context, int resId) {
        return context.getResources().getString(resId);
    }

    /**
     * ["a", "b", "c"] with ", " gives "a, b, c"; a null or empty list gives "", and a null element
     * is appended as the text "null".
     */
    public static String joinStrings(ArrayList<String> list, String charsequence) {
        StringBuffer buf = new StringBuffer();

        if (list == null || list.size() < 1) {
            return buf.toString();
        }
                buf.append(list.get(0));
        for (int i = 1; i < list.size(); i++) {
            buf.append(charsequence);
            buf.append(list.get(i));
        }

        return buf.toString();
    }

    /**
     * 効果音を一時ディレクトリに取得する。
     *
     * @param path
     * @param cmcManager
     * @return FileProxyHandle
     * @throws XmdfException2
     */
    static FileProxyHandle loadSoundFile(String path, BvaSession cmcManager, Context context, ContentEventListener listene, FlagHolder flag)
            throws IOException, XmdfException2 {

        // 返却値の初期化
        FileProxyHandle returnObj = null;

        // Kept outside the try so the finally block can close it; the cancel paths null it after
        // closing so it is not closed twice.
        BufferedOutputStream bufferedstream = null;

        try {
            // 引数のチェック
            if (TextUtils.isEmpty(path)) {
                // Returns null without any failure for an empty path, a closed progress bar, a set
                // cancel flag, an oversized file (checked only when there is no listener) or too
                // little free space.
                return returnObj;
            }

            // コンテンツサイズの取得
            int contentSize = cmcManager.getLength(path);

            if (listene != null) {
                listene.setTotalProgressSize(contentSize);

                if (listene.isProgressBarClosed()) {
                    // 途中でプログレスバーが閉じられたら処理を抜ける
                    return returnObj;
                }
            } else {
                // サウンド以外の要因でキャンセルされた場合は処理を抜ける
                if (null != flag && flag.getFlag()) {
                    return returnObj;
                }
                // 指定サイズ(30MByte以上)のファイルを開こうとした場合は処理を抜ける
                if (contentSize >= MAX_SOUNDFILE_SIZE) {
                    Logger.warn("getFile:over MAX_SOUNDFILE_SIZE");
                    return returnObj;
                }
            }

            // A negative value means free bytes are fewer than contentSize plus the 1 MB margin of
            // calcFreeSpaceMb.
            double freeMB = calcFreeSpaceMb(contentSize);
            if (freeMB < 0) {
                // 空き容量がなければファイル作成をしない
                Logger.warn("getFile:not free space");
                return returnObj;
            }

            TempFileDescriptor soundTempFD = new TempFileDescriptor();

            // 一時ファイルの作成
            FileDescriptor soundRawFD;

            // From API 17 the temp file goes into the cache directory beside the directory getDir
            // creates for the name "dummy", which the call creates if absent; older versions build
            // the path from the data directory, the package name and "/cache/".
            if (Build.VERSION.SDK_INT >= 17) {

                File filesDirPath = context.getDir("dummy", 0);

                soundRawFD = soundTempFD.open(filesDirPath.getParent() + CACHE_PATH_SUFFIX);
            } else {
                soundRawFD = soundTempFD.open(ExternalStorage.getDataDirectory().getPath() + CACHE_PATH_PREFIX
                        + context.getPackageName() + CACHE_PATH_SUFFIX);
            }

            FileOutputStream soundFile = new FileOutputStream(soundRawFD);
            bufferedstream = new BufferedOutputStream(soundFile);

            // ブロック単位のデータリードを行う
            int i = 0;

            // Offsets advance a full block each pass; for 2.5 MB the reads are 1 MB at 0, 1 MB at
            // 1 MB and 0.5 MB at 2 MB, after which i is 3 MB and the loop ends.
            while (i < contentSize) {

                // ブロックサイズの決定
                int blockSize = 0;
                if ((i + READ_BLOCK_SIZE) > contentSize) {
                    blockSize = contentSize - i;
                } else {
                    blockSize = READ_BLOCK_SIZE;
                }

                // データのリード/出力
                byte[] data = cmcManager.readChunk(path, i, blockSize).getData();
                // Each chunk is released from the session right after it is read, so only one
                // block of data is held at a time.
                cmcManager.discard(path);
                bufferedstream.write(data);

                // 挿し絵・効果音のプログレスバーの割合指定
                if (listene != null) {
                    // The rate passed is the total number of bytes copied so far, measured against
                    // the size given earlier to setTotalProgressSize.
                    listene.setProgressRate(i + blockSize);
                }
                // Both cancel checks close the stream and call close(true) on the temp descriptor
                // before returning null, so no partial sound file is handed out.
                if (listene != null && listene.isProgressBarClosed()) {
                    bufferedstream.close();
                    bufferedstream = null;
                    soundTempFD.close(true);
                    return returnObj;
                }

                // キャンセルされた場合は一時ファイルを破棄して抜ける
                if (flag != null && flag.getFlag()) {
                    bufferedstream.close();
                    bufferedstream = null;
                    soundTempFD.close(true);
                    return returnObj;
                }

                i += READ_BLOCK_SIZE;
            }

            // 返却するFileProxyHandleを作成
            returnObj = new FileProxyHandle();
            // On success the temp descriptor is not closed here; it passes to the caller inside
            // the handle, with its offset as the id and the original path kept.
            returnObj.setSource(soundTempFD);
            returnObj.setId(soundTempFD.getOffset());
            returnObj.setFileDescriptor(soundRawFD);
            returnObj.setPath(path);

        } catch (IOException ioe) {
            if (listene != null) {
                listene.dismissProgressBar();
            }
            // Any failure inside the try, I/O or other, first dismisses the progress bar and is
            // rethrown as XmdfException2 with code 73008.
            throw new XmdfException2(73008, ioe);
        } catch (Exception e) {
            if (listene != null) {
                listene.dismissProgressBar();
            }
            throw new XmdfException2(73008, e);
        } finally {
            // 使用したリソースのクローズ
            if (bufferedstream != null) {
                // Runs on every exit; an IOException from this close escapes through the method's
                // throws clause.
                bufferedstream.close();
            }
        }
        return returnObj;
    }

    /**
     * ガベージコレクションを実行する。
     */
    public static void collectGarbage() {
        // System.gc only asks the runtime to collect; it gives no guarantee that anything is
        // freed.
        System.gc();
    }

    /**
     * The view must carry LinearLayout.LayoutParams or the cast throws. Sizes and margins are
     * multiplied and truncated, e.g. 101 at rate 1.5 gives 151; MATCH_PARENT (-1) and WRAP_CONTENT
     * (-2) are multiplied like any number, and each call scales the values already scaled.
     */
    public static void scaleViewLayout(View view, float mRate) {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();

        params.width = (int) (params.width * mRate);
        params.height = (int) (params.height * mRate);

        params.setMargins((int) (params.leftMargin * mRate),
                          (int) (params.topMargin * mRate),
                          (int) (params.rightMargin * mRate),
                          (int) (params.bottomMargin * mRate));

        view.setLayoutParams(params);
    }

    /**
     * Width and height are forced to WRAP_CONTENT rather than scaled, so only the margins change
     * with the rate.
     */
    public static void scaleViewLayout(TextView view, float mRate) {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();

        view.getTextSize();
        // TextViewは幅を固定してはいけない
              params.width = LinearLayout.LayoutParams.WRAP_CONTENT;
              params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        params.setMargins((int) (params.leftMargin * mRate),
                          (int) (params.topMargin * mRate),
                          (int) (params.rightMargin * mRate),
                          (int) (params.bottomMargin * mRate));

        view.setLayoutParams(params);
    }

    /**
     * getDeclaredField looks only at fields declared on the runtime class, not its superclasses; a
     * null target or any reflection error is caught and printed, leaving the object unchanged.
     */
    public static void setField(Object targetObj, String filedName, Object changeObj) {

        try {
            Class target = targetObj.getClass();
            Field targetFiled = target.getDeclaredField(filedName);
            targetFiled.setAccessible(true);
            targetFiled.set(targetObj, changeObj);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setCmcManager(BvaSession manager) {
        cmcManager = manager;
    }

    public static BvaSession getCmcManager() {
        return cmcManager;
    }

    /**
     * エラーメッセージ({タイトル, 本文})を取得する。
     */
    public static String[] loadErrorMessage(Context context, int errorCode, String detail) {
        // The XML resource is parsed once and cached until clearErrorCache; each start tag with
        // exactly three attributes adds an entry keyed by its first attribute, with the second as
        // title and the third as body, and parse errors on single events are skipped.
        if (errMsgMap == null) {
            errMsgMap = new HashMap<String, String[]>();
            XmlResourceParser parser = context.getResources().getXml(IconIds.ERROR_MESSAGES);
            int eventType = -1;
            while (eventType != XmlResourceParser.END_DOCUMENT) {
                try {
                    eventType = parser.next();
                    if (eventType == XmlResourceParser.START_TAG && parser.getAttributeCount() == 3) {
                        String[] message = {parser.getAttributeValue(1), parser.getAttributeValue(2)};
                        errMsgMap.put(parser.getAttributeValue(0), message);
                    }
                } catch (Exception e) {
                }
            }
        }
        // Error 73008 looks up "ERR73008"; when no entry exists, title and body are both that key.
        String key = XMDF_ERRORCODE_PRIFIX + Integer.toString(errorCode);
        String[] message = {key, key};
        if (errMsgMap.containsKey(key)) {
            // A new array is built so that appending the detail below never changes the cached
            // entry.
            message = new String[] {errMsgMap.get(key)[0], errMsgMap.get(key)[1]};
        }
        // A non-empty detail is added to the body on a new line, in parentheses after a fixed
        // label.
        if (detail != null && !detail.equals("")) {
            message[1] = message[1] + "\n(\u30b3\u30fc\u30c9:".concat(detail).concat(")");
        }
        return message;
    }

    /**
     * Drops the cache so the next loadErrorMessage parses the resource again, using whatever
     * Context it is given then.
     */
    public static void clearErrorCache() {
        if (errMsgMap != null) {
            errMsgMap.clear();
            errMsgMap = null;
        }
    }

    public static BookmarkRecord parseKjViewerUri(String uri) {
        BookmarkRecord bookmark = new BookmarkRecord();

        String[] searchStr = uri.split(query);
        if (searchStr.length < 2) {
            // 不正な文字列のため戻り値をnullにして抜ける
            return null;
        }

        // 一つ一つのクエリに分解して解析
        String query[] = searchStr[1].split(query2);
        // From here the local array named query hides the static pattern query used in the split
        // above.
        int foundFlags = 0;

        for (int i = 0; i < query.length; ++i) {
            if (query[i].startsWith(WORD_SEARCH_VIEW)) {
                String viewId = query[i].substring(WORD_SEARCH_VIEW.length());
                if (viewId.length() > 0 && !(Pattern.compile("\\D").matcher(viewId).find())) {
                    bookmark.setPage(Integer.valueOf(viewId).intValue());
                    foundFlags |= 1;
                }
            } else if (query[i].startsWith(WORD_SEARCH_BOOKMARK)) {
                bookmark.setLocator(query[i].substring(WORD_SEARCH_BOOKMARK.length()));
                foundFlags |= 2;
            }
        }
        if (((foundFlags & 1) == 1) && ((foundFlags & 2) == 2)) {
            return bookmark;

        } else {
            return null;

        }
    }

    public static BookmarkRecord parseGpbookUri(String uri) {
        BookmarkRecord bookmark = new BookmarkRecord();
        if (!uri.startsWith(KEY_GPBOOK_OPEN)) {
            return null;
        }

        String[] searchStr = uri.split(query);
        if (searchStr.length < 2) {
            // 不正な文字列のため戻り値をnullにして抜ける
            return null;
        }

        // 一つ一つのクエリに分解して解析
        String query[] = searchStr[1].split(query2);
        int foundFlags = 0;
        bookmark.setLocator(new String());

        for (int i = 0; i < query.length; ++i) {
            if (query[i].startsWith(WORD_SEARCH_CONTENT_ID)) {
                bookmark.setNote(query[i].substring(WORD_SEARCH_CONTENT_ID.length()));
                foundFlags |= CONTENT_ID_FLAG;
            } else if (query[i].startsWith(WORD_SEARCH_VIEW)) {
                String viewId = query[i].substring(WORD_SEARCH_VIEW.length());
                if (viewId.length() > 0 && !(Pattern.compile("\\D").matcher(viewId).find())) {
                    bookmark.setPage(Integer.valueOf(viewId).intValue());
                    foundFlags |= 1;
                }
            } else if (query[i].startsWith(WORD_SEARCH_BOOKMARK)) {
                bookmark.setLocator(query[i].substring(WORD_SEARCH_BOOKMARK.length()));
                foundFlags |= 2;
            } else {
                Logger.warn(query[i]);
            }
        }

        if ((foundFlags & CONTENT_ID_FLAG) == CONTENT_ID_FLAG) {
            return bookmark;

        } else {
            return null;

        }
    }

    /**
     * Returns the value of the first content_id parameter, which may be empty; each parameter
     * before it is logged, and null comes back when the prefix, the query or the key is missing.
     */
    public static String parseContentIdFromGpbook(String uri) {
        if (!uri.startsWith(KEY_GPBOOK_OPEN)) {
            return null;
        }

        String[] searchStr = uri.split(query);
        if (searchStr.length < 2) {
            // 不正な文字列のため戻り値をnullにして抜ける
            return null;
        }

        // 一つ一つのクエリに分解して解析
        String query[] = searchStr[1].split(query2);

        for (int i = 0; i < query.length; ++i) {

            if (query[i].startsWith(WORD_SEARCH_CONTENT_ID)) {

                return query[i].substring(WORD_SEARCH_CONTENT_ID.length());
            } else {
                Logger.warn(query[i]);

            }
        }
        return null;
    }

    /**
     * With 100 MB available and a 30 MB size the result is 100 − (30 + 1) = 69.0; it turns
     * negative once free space falls short of the size plus the 1 MB margin.
     */
    public static double calcFreeSpaceMb(long sizeOfUcf) {
        // 変数定義
        long dataDirCapacity = 0;

        // データ領域の空き容量をbyte単位で取得
        dataDirCapacity = getAvailableDataBytes();

        // (空き容量 - (サイズ + マージン)) をMB単位で返す(不足時は負の値)
        return ((double) (dataDirCapacity - (sizeOfUcf + THRESHOLD_SD)) / 1024 / 1024);
    }

    /**
     * The cast to long comes before the multiply so large volumes do not overflow int; 4096-byte
     * blocks times 1,000,000 blocks is 4,096,000,000 bytes, beyond int range. A null data
     * directory gives 0.
     */
    public static long getAvailableDataBytes() {
        long available = 0L;
        File dataDirectory = ExternalStorage.getDataDirectory();
        if (dataDirectory != null) {
            StatFs stat = new StatFs(dataDirectory.getPath());
            available = (long) stat.getBlockSize() * stat.getAvailableBlocks();
        }
        return available;
    }

    public static Display getDefaultDisplay(Context context) {
        return ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

    }

    /**
     * Works out whether the device's natural orientation is portrait, then maps each Surface
     * rotation to an ActivityInfo orientation and each of those to a view kind: 1 portrait, 2
     * landscape, 3 or 4 for the reversed ones. The condition groups as (portrait and rotation 0 or
     * 180) or (landscape and rotation 90 or 270), because && binds tighter than ||.
     */
    private static void buildOrientationMaps(Context context) {
        if (!mEnabledCreatedOrientationMaps) {
            if (context == null) {
                Logger.warn("context == null");
                return;

            } else {
                mEnabledCreatedOrientationMaps = true;
            }

            mOrientation2DisplayMap.clear();
            mOrientation2LinkTypeMap.clear();

            boolean isHoneycombOrLater = Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB;

            boolean isAfterFroyo = Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.FROYO;

            Resources resources = context.getResources();

            // 端末の回転向きが正位置(設計位置)の場合
            if (((resources.getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
                && ((getDefaultDisplay(context).getOrientation() == Surface.ROTATION_0)
                || (getDefaultDisplay(context).getOrientation() == Surface.ROTATION_180)))
                || (resources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
                && ((getDefaultDisplay(context).getOrientation() == Surface.ROTATION_90)
                || (getDefaultDisplay(context).getOrientation() == Surface.ROTATION_270))) {

                // A naturally portrait device after Froyo ends with 0→PORTRAIT (kind 1),
                // 90→LANDSCAPE (2), 180→REVERSE_PORTRAIT (4) and 270→REVERSE_LANDSCAPE (3).
                mOrientation2DisplayMap.put(Surface.ROTATION_0, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                mOrientation2DisplayMap.put(Surface.ROTATION_90, ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

                if (isAfterFroyo) {
                    mOrientation2DisplayMap.put(Surface.ROTATION_180, ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                } else {
                    mOrientation2DisplayMap.put(Surface.ROTATION_180, ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                }

                if (isAfterFroyo) {
                    mOrientation2DisplayMap.put(Surface.ROTATION_270, ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                } else if (DeviceCompat.isSamsung()) {
                    mOrientation2DisplayMap.put(Surface.ROTATION_270, ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                } else {
                    mOrientation2DisplayMap.put(Surface.ROTATION_270, SCREEN_ORIENTATION_UNSUPPORTED);
                }
            } else {
                // A naturally landscape device from Honeycomb on ends with 0→LANDSCAPE (2),
                // 180→REVERSE_LANDSCAPE (3), 90→REVERSE_PORTRAIT (4) and 270→PORTRAIT (1).
                mOrientation2DisplayMap.put(Surface.ROTATION_0, ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                mOrientation2DisplayMap.put(Surface.ROTATION_180, ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                if (isHoneycombOrLater) {
                    mOrientation2DisplayMap.put(Surface.ROTATION_90, ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                    mOrientation2DisplayMap.put(Surface.ROTATION_270, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                } else {
                    mOrientation2DisplayMap.put(Surface.ROTATION_90, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    mOrientation2DisplayMap.put(Surface.ROTATION_270, ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                }
            }

            // 画面向きからビュー向き種別(1～4)のマップを作成
            for (Map.Entry<Integer, Integer> pair : mOrientation2DisplayMap.entrySet()) {
                // SENSOR_PORTRAIT gets no kind, and UNSUPPORTED gets kind 3 only on Froyo or
                // earlier, so a rotation can sit in the orientation map without an entry here.
                switch (pair.getValue()) {
                case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
                    mOrientation2LinkTypeMap.put(pair.getKey(), 2);
                    break;
                case ActivityInfo.SCREEN_ORIENTATION_PORTRAIT:
                    mOrientation2LinkTypeMap.put(pair.getKey(), 1);
                    break;
                case ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE:
                    if (isAfterFroyo) {
                        mOrientation2LinkTypeMap.put(pair.getKey(), 3);
                    } else {
                        mOrientation2LinkTypeMap.put(pair.getKey(), 4);
                    }
                    break;
                case ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT:
                    mOrientation2LinkTypeMap.put(pair.getKey(), 4);
                    break;
                case SCREEN_ORIENTATION_UNSUPPORTED:
                    if (!isAfterFroyo) {
                        mOrientation2LinkTypeMap.put(pair.getKey(), 3);
                    }
                    break;
                default:
                    break;
                }
            }
        }
    }

    /**
     * Returns the ActivityInfo orientation for the rotation, read from mOrientation2DisplayMap.
     */
    public static int getDisplayMode(Context context, int rotation) {
        return getMappedLinkType(context, rotation);
    }

    public static int getCurrentDisplayMode(Context context) {
        return getDisplayMode(context,
                                 getDefaultDisplay(context).getOrientation());

    }

    /**
     * A rotation with no entry falls back to ROTATION_0's value; if the maps were never built
     * because the context was null, the lookup gives null and unboxing it throws.
     */
    public static int getMappedLinkType(Context context, int rotation) {
        if (!mEnabledCreatedOrientationMaps) {
            buildOrientationMaps(context);
        }

        if (mOrientation2DisplayMap.containsKey(rotation)) {
            return mOrientation2DisplayMap.get(rotation);
        } else {
            // デフォルトはROTATION_0の値
            return mOrientation2DisplayMap.get(Surface.ROTATION_0);
        }
    }

    /**
     * Returns the view kind 1 to 4; a rotation with no kind, such as SENSOR_PORTRAIT at 270, falls
     * back to ROTATION_0's kind.
     */
    public static int getMappedViewType(Context context, int rotation) {
        if (!mEnabledCreatedOrientationMaps) {
            buildOrientationMaps(context);
        }

        if (mOrientation2LinkTypeMap.containsKey(rotation)) {
            return mOrientation2LinkTypeMap.get(rotation);
        } else {
            // デフォルトはROTATION_0の値
            return mOrientation2LinkTypeMap.get(Surface.ROTATION_0);
        }
    }

    /**
     * File削除
     *
     * @param filePath
     * @return boolean
     */
    public static boolean deleteFileIfExists(String filePath) {

        // Returns true only when the file existed and was deleted; null, a missing file, a failed
        // delete or a SecurityException all give false.
        if (filePath != null) {
            try {
                File f = new File(filePath);
                if (f.exists()) {
                    return f.delete();
                }

            } catch (SecurityException se) {
                se.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Drops the orientation maps so that the next use builds them again.
     */
    static void resetOrientationMaps() {
        // Only the flag is cleared; the old maps stay readable until the next build clears and
        // refills them.
        mEnabledCreatedOrientationMaps = false;
    }

    /**
     * Does nothing for a null context or when the maps are already built.
     */
    public static void initOrientationMaps(Context context) {
        if (context != null) {
            buildOrientationMaps(context);
        }
    }

    /**
     * ビュー向き種別から画面向き(ActivityInfo)に変換する
     *
     */
    public static int getOrientationForType(Context context, int orientationType) {
        // Kind 0 means SENSOR; otherwise the first rotation whose kind matches gives the
        // orientation, with HashMap order deciding if two rotations share a kind. On a naturally
        // portrait device after Froyo, kind 3 finds rotation 270 and returns REVERSE_LANDSCAPE; an
        // unknown kind returns ROTATION_0's orientation.
        if (0 == orientationType) {
            return ActivityInfo.SCREEN_ORIENTATION_SENSOR;
        }

        if (!mEnabledCreatedOrientationMaps) {
            buildOrientationMaps(context);
        }
        Iterator itr = mOrientation2LinkTypeMap.entrySet().iterator();
        while (itr.hasNext()) {
            Map.Entry pair = (Map.Entry) itr.next();
            if (((Integer) pair.getValue()) == orientationType) {
                return mOrientation2DisplayMap.get(pair.getKey());
            }
        }
        return mOrientation2DisplayMap.get(Surface.ROTATION_0);
    }

    /**
     * Orientation Configuration
     *
     */
    public static boolean setViewOrientation(Context context, int rotation) {

        // Returns false only when SettingsManager is not initialized; otherwise it passes the view
        // kind for the rotation to isSizeOptionSet and returns true.
        if (SettingsManager.getInstance().isInitialized() == true) {
            SettingsManager.getInstance().isSizeOptionSet(getMappedViewType(context, rotation));
        } else {
            Logger.warn("cannot set view orientation");
            return false;
        }
        return true;
    }

    /**
     * URLの抽出処理
     *
     */
    public static String extractUrlParam(String uri) {

        if (uri.startsWith(KEY_HTTP) || uri.startsWith(KEY_HTTPS)) {
            return uri;
        }

        // URLの後ろに"?url="がついている場合
        String url = null;
        int q_pos = uri.indexOf(QUERY_STRING);
        if (q_pos > 0) {
            String query_string = uri.substring(q_pos + 1);
            if (query_string.startsWith(WORD_SEARCH_URL)) {
                url = query_string.substring(WORD_SEARCH_URL.length());
            }
        }

        return url;
    }

    /**
     * 前回のタップから200ms以内のタップを無視する
     *
     */
    public static boolean isClickAfter200ForLx3() {

        // Uses wall-clock time, and a rejected tap does not move the timestamp; taps 150 ms apart
        // starting at 1000 are accepted at 1000, rejected at 1150 and accepted at 1300. A clock
        // set backwards rejects taps until it passes the stored time again.
        long time = System.currentTimeMillis();
        if (time - sPrevTapFinishedTime <= TIME_OUT_TAP) {

            return false;
        } else {
            sPrevTapFinishedTime = time;
            return true;

        }
    }

    /**
     * タッチのタイムスタンプで判断し、200ms間、無視
     *
     */
    public static boolean isRecentDownTime(long time) {

        // Same 200 ms rule as above, but with a caller-supplied time and its own timestamp, which
        // isTapAccepted shares; true means the touch is accepted.
        if (time - sLatsTouchFinishedTime <= TIME_OUT_TAP) {

            return false;
        } else {
            sLatsTouchFinishedTime = time;
            return true;

        }
    }

    /**
     * ダブルタップを、200ms間、無視
     *
     */
    public static boolean isDoubleTapAllowed(long time) {

        // Keeps a separate timestamp, so an accepted single tap never blocks a double tap or the
        // other way round.
        if (time - sPrevDoubleTapFinishedTime <= TIME_OUT_TAP) {

            return false;
        } else {
            sPrevDoubleTapFinishedTime = time;
            return true;

        }
    }

    public static boolean isAutoRotateEnabled(ContentResolver contentResolver) {
        boolean result = true;
        try {
            // Returns true only when the system setting equals 1; a missing setting gives false.
            int setting = android.provider.Settings.System.getInt(contentResolver, android.provider.Settings.System.ACCELEROMETER_ROTATION);
            result = setting == 1;
        } catch (Settings.SettingNotFoundException e) {
            Logger.warn("SettingRotationNotFound");
            result = false;
        }
        return result;
    }

    public static boolean setAutoRotateEnabled(ContentResolver contentResolver, boolean isAuto) {
        // Settings.System.putInt needs the app to hold permission to write system settings; the
        // boolean is the provider's report of success.
        return android.provider.Settings.System.putInt(contentResolver, android.provider.Settings.System.ACCELEROMETER_ROTATION, isAuto ? 1
                        : 0);
    }

    public static boolean isDisplayOrientationMatching(Context context, Rect rectViewr) {
        // Compares against the physical-size rectangle, whose sides are not swapped.
        Rect rect = ViewerUtil.getDisplayRect(context, true);

        return ViewerUtil.isSameDisplayType(rect, rectViewr);
    }

    /**
     * 2つの矩形の縦横の向きが一致するか判定する
     *
     */
    public static boolean isSameDisplayType(Rect szDisp, Rect szView) {
        // A rectangle counts as portrait only when width < height, so a square counts as
        // landscape; 1080x2400 against 800x600 gives false, and a null rectangle always gives
        // false.
        boolean isSame = true;

        if (null == szDisp || null == szView) {
            isSame = false;
        } else {
            // 判定に必要なパラメータを取得(true: 縦長)
            boolean bDispDir = false;
            boolean bViewDir = false;
            bDispDir = (szDisp.width() < szDisp.height());
            bViewDir = (szView.width() < szView.height());

            if (bDispDir != bViewDir) {
                // 一致しているか？
                isSame = false;    // 一致していない(=向きが異なる)
            }
        }

        return isSame;
    }

    public static boolean isRecentEvent(MotionEvent event) {
        // 33ms以内に発生したイベントか判定
        long currentTime = SystemClock.uptimeMillis();
        // MotionEvent times use the uptimeMillis base, so they compare directly; at 5000 an event
        // at 4967 still counts as recent, while one at 4960 does not.
        if (event.getEventTime() < currentTime - NONEFFECTIVETIME_FOR_TOUCH) {

            return false;
        }

        return true;
    }

    public static boolean isFreeSd(String path, int free) {

        boolean rtnCfm = false;
        File sdFile = new File(path);
        // File.length gives 0 for a missing file, so true needs an existing file with a length
        // from 1 up to free bytes.
        if (sdFile.length() > 0L && sdFile.length() <= free) {
            rtnCfm = true;
        }

        return rtnCfm;
    }

    public static boolean isSupportedCharCode(String fontName) {
        // True when DeviceCompat reports extended support, when no font name is given, or when the
        // name does not contain that exact substring.
        return DeviceCompat.isExtendedJisSupported() || fontName == null
                || fontName.indexOf("JIS X 0201,X-SH-JIS 0213:2004") == -1;
    }

    /**
     * The methods from here to the end forward to the helpers above unchanged; isTapAccepted
     * shares isRecentDownTime's timestamp, so calls through either name count against the same
     * window.
     */
    public static int toScreenOrientation(Context context, int orientationType) {
        return getOrientationForType(context, orientationType);
    }

    public static double round(double target, int digit, RoundingMode round) {
        return roundToScale(target, digit, round);
    }

    public static boolean isTapAccepted(long time) {
        return isRecentDownTime(time);
    }

    public static boolean isTrackballEnabled(MotionEvent event) {
        return isRecentEvent(event);
    }

    public static boolean isSupportedCcs(String fontName) {
        return isSupportedCharCode(fontName);
    }

    public static double getFreeSpace(long sizeOfUcf) {
        return calcFreeSpaceMb(sizeOfUcf);
    }
}
