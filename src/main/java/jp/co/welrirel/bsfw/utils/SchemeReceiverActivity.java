/*
 * Receives scheme URIs, validates their path and query parameters, and dispatches by scheme and
 * host. Each case ends by starting another component, showing an error or confirm dialog, or
 * starting a sample download task. onCreate sets context, handler, the HTTP helper and
 * CookieSyncManager before handleIntent, because the handlers use context and handler. All dialog
 * methods share the single dialog field, and the error and confirm builders dismiss the previous
 * dialog first. Query helpers turn absent values into null, while getSingleQueryParam throws
 * SchemeReceiverException on duplicated parameters so that handlers can show the unknown-error
 * dialog.
 */
package jp.co.welrirel.bsfw.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.webkit.CookieSyncManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import jp.co.welrirel.bsfw.secure.SecureStorage;
import jp.co.welrirel.bsfw.serversync.DeviceIdHelper;
import jp.co.welrirel.bsfw.serversync.SyncHttpConnection;
import jp.co.welrirel.bsfw.serversync.apis.TimerServiceStarter;
import jp.co.welrirel.exapps.deskapp.DeskApp;
import jp.co.welrirel.exapps.storeapp.StoreUrlConfig;
import jp.co.welrirel.uiparts.dialog.CustomDialogBuilder;
import jp.co.welrirel.util.BookAppUtil;
import jp.co.welrirel.util.DrawableIds;
import jp.co.welrirel.util.LayoutIds;
import jp.co.welrirel.util.ResourceIds;
import jp.co.welrirel.util.ViewIds;
import jp.co.welrirel.util.log.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A scheme handling activity.<br>
 */
public class SchemeReceiverActivity extends Activity {

    /**
     * init value.
     */
    private static final int DEFAULT_INDEX = 0;

    /**
     * first segment value.
     */
    private static final int FIRST_SEGMENT = 0;

    /**
     * second segment value.
     */
    private static final int SECOND_SEGMENT = 1;

    /**
     * デバッグ用フラグ.
     */
    private static final boolean DEBUG = false;

    /**
     * The key for bookinfo_url.
     */
    private static final String KEY_BOOKINFO_URL = "bookinfo_url";

    /**
     * The key for network.
     */
    private static final String KEY_NETWORK = "network";

    /**
     * The key for ack_url.
     */
    private static final String KEY_ACK_URL = "ack_url";

    /**
     * The key for subscription_id.
     */
    private static final String KEY_SUBSCRIPTION_ID = "subscription_id";

    /** 用途：ログ用タグ */
    static final String TAG = SchemeReceiverActivity.class
            .getSimpleName();

    /**
     * サイレントダウンロードのフラグ設定用.<br>
     */
    public static final String BOOKMARK_ACTION =
        SchemeReceiverActivity.class.getPackage().getName()
        + ".BMARK";

    /**
     * ダウンロード情報を格納するIntent用定数.<br>
     */
    private static final String EXTRA_DOWNLOAD_INFO = "downloadInfo";

    /* スキーム */
    /**
     * スキーム：Galapagos.<br>
     */
    private static final String SCHEME_GALAPAGOS = "galapagosapp";

    /**
     * スキーム：jump.<br>
     */
    private static final String SCHEME_JUMP = "jump";

    /* Host names. */
    /**
     * Host名(background).<br>
     */
    private static final String HOST_BACKGROUND = "background";

    /**
     * ホスト名(login).<br>
     */
    private static final String HOST_LOGIN = "login";

    /**
     *ホスト名(sampledownload).<br>
     */
    private static final String HOST_SAMPLE_DOWNLOAD = "sampledownload";

    /**
     * ホスト名(desk).<br>
     */
    private static final String HOST_DESK = "desk";

    /* constant values for Query Parameters */
    /**
     * URLパラメータ.<br>
     */
    private static final String QUERY_URL = "url";

    /**
     * NetworkIDパラメータnetwork名.<br>
     */
    private static final String QUERY_NETWORK = "network";

    /**
     * Uidパラメータ名.<br>
     */
    private static final String QUERY_UID = "uid";

    /**
     * サイレントダウンロード(しおりもげ)フラグ：パラメータ.<br>
     */
    private static final String QUERY_BMARK = "bmark";

    /*
     * ストアアプリ起動用 Parameter Const
     */
    /**
     * URLパラメータ使用しない名.<br>
     */
    private static final String STORE_URL_KEY = "url";

    /**
     * ネットワークパラメータ使用しない名.<br>
     */
    private static final String STORE_NETWORK_KEY = "network";

    /**
     * 有効化ホスト名.<br>
     */
    private static final String HOST_ACTIVATE = "activate";

    /**
     * background第一セグメント.<xmp>download</xmp><br>
     */
    private static final String ACTION_DOWNLOAD = "download";

    /**
     * background第一セグメント.<xmp>delivery</xmp><br>
     */
    private static final String ACTION_DELIVERY = "delivery";

    /**
     * JSONキー.<xmp>content_id</xmp><br>
     */
    private static final String KEY_CONTENT_ID = "content_id";

    /**
     * JSONキー.<xmp>ticket_url</xmp><br>
     */
    private static final String KEY_TICKET_URL = "ticket_url";

    /**
     * JSONキー.<xmp>content_url</xmp><br>
     */
    private static final String KEY_CONTENT_URL = "content_url";

    /**
     * JSONキー.<xmp>checksum</xmp><br>
     */
    private static final String KEY_CHECKSUM = "checksum";

    /**
     * JSONキー.<xmp>thumbnail_url</xmp><br>
     */
    private static final String KEY_THUMBNAIL_URL = "thumbnail_url";

    /**
     * JSONキー.<xmp>category</xmp><br>
     */
    private static final String KEY_CATEGORY = "category";

    /**
     * JSONキー.<xmp>alt</xmp><br>
     */
    private static final String KEY_ALT = "alt";

    public static String getGalapagosScheme() {
        // handleIntent compares the URI scheme against this value, case-sensitively, to send the
        // URI to routeHost.
        return SCHEME_GALAPAGOS;
    }

    /**
     * 指定された文字列パスセグメントを取得する.<br>
     *
     * @param url The url to be broken down.
     * @param index The index of the segment.
     * @return The String value for the path segment requested.<br>
     * Otherwise, null if the segment is not available.
     */
    private String getPathSegment(Uri url, int index) {
        // Returns null instead of throwing when the index is past the last segment, so callers
        // test for an absent segment with a null check. For example, a path with one segment
        // yields a value for FIRST_SEGMENT and null for SECOND_SEGMENT.
        String segment = null;
        if (url != null) {
            List<String> segments = url.getPathSegments();
            if (segments != null) {
                try {
                    segment = segments.get(index);
                } catch (IndexOutOfBoundsException e) {
                    segment = null;
                }
            }
        }

        return segment;
    }

    /**
     * 有効なurl queryパラメータ値を取得する.<br>
     * 許可されたホストのURLのみ返す<br>
     *
     * @param surl
     *            The scheme or galapagsos scheme.
     * @param defaultUrl
     *            urlパラメータが空文字の場合に返すURL.<br>
     * @return 有効なurl queryパラメータが存在しない場合、または許可されたホストでない場合はnull<br>
     * urlパラメータが空文字の場合はdefaultUrl、それ以外の場合はurlパラメータの値<br>
     */
    private String getValidatedUrlParam(Uri surl, String defaultUrl) {
        String url = null;
        // The do-while(false) block lets each failed check break out early with url already
        // holding the result.
        do {
            if (surl == null) {
                break;
            }
            List<String> query = surl.getQueryParameters(QUERY_URL);
            if (query == null) {
                break;
            }
            // Zero or several url parameters both give null; for example, url=a&url=b is rejected
            // rather than one value being picked.
            if (query.size() != 1) {
                break;
            }
            url = query.get(0);
            if (url == null) {
                url = null;
                break;
            }
            // An empty url parameter returns defaultUrl without the host check. With the null
            // default that getUrlParam passes, the result is null.
            if (url.equals("") == true) {
                url = defaultUrl;
                break;
            }
            // URLのホストが許可されているかをチェック
            if (!HostMatcher.isAllowedUrl(context, url)) {
                ErrorReportLogger.logError(TAG,
                        String.format("%s is not allowed host", url));
                // A URL from a host that is not allowed is logged and dropped, so callers see the
                // same null as for a missing parameter.
                url = null;
                break;
            }
        } while (false);
        return url;
    }

    /**
     * Turns a null json, a missing key, JSON null, a getString failure and an empty string into
     * null. DownloadContentInfo fields filled through this are therefore either non-empty or null.
     */
    private String getJsonString(JSONObject json, String key) {
        String value = null;
        do {
            if (json == null) {
                value = null;
                break;
            }
            // isNull is true both for an absent key and for an explicit JSON null.
            if (json.isNull(key)) {
                value = null;
                break;
            }
            try {
                value = json.getString(key);
            } catch (JSONException e) {
                value = null;
                break;
            }
            // An empty string is treated like an absent value.
            if (value.length() == 0) {
                value = null;
                break;
            }
        } while (false);
        return value;
    }

    /*
     * ***************** ダイアログ表示用メソッド ***********************
     */
    /**
     * ErrorDialogの表示.<br>
     *
     *
     * @param titleMessage
     *            表示するメッセージの番号.
     */
    void showErrorDialog(int titleMessage) {
        // The argument is a message number, not text; after create(), the title and message are
        // resolved through loadMessage and set on the dialog.
        if (dialog != null) {
            dialog.dismiss();
        }
        dialog = new CustomDialogBuilder(this)
        .setIcon(android.R.drawable.ic_dialog_alert).setCancelable(false)
        .setPositiveButton(ResourceIds.dialogOk, // PositiveButtonの文言.
                new ActivityFinishClickListener(this)).create();
        dialog.setOnDismissListener(new TimeOutDialogDismissListener(this));

        String[] titleAndMessage = loadMessage(titleMessage);
        dialog.setTitle(titleAndMessage[0]);
        dialog.setMessage(titleAndMessage[1]);
        dialog.show();
    }

    /**
     * 確認ダイアログを表示する.
     * @param titleMessage The title value.
     * @param messageId The message value.
     * @param positive positive click listener.<br>
     * @param showCancel true if showing cancel button, false otherwise.
     */
    private synchronized void showConfirmDialog(int titleMessage,
            int messageId, DialogInterface.OnClickListener positive,
            boolean showCancel) {
        // Synchronized, and like the other builders it dismisses the earlier dialog before the
        // field is replaced.
        if (dialog != null) {
            dialog.dismiss();
        }

        final CustomDialogBuilder builder =
            new CustomDialogBuilder(this);

        builder.setIcon(android.R.drawable.ic_dialog_info);
        builder.setCancelable(false);

        //positive button設定.
        builder.setPositiveButton(ResourceIds.confirmOk, positive);

        // title
        builder.setTitle(titleMessage);

        // message
        builder.setMessage(messageId);

        // negative button
        if (showCancel) {
            // A negative button is added only when showCancel is true; showNetworkMismatch passes
            // false, so that dialog has a single button.
            builder.setNegativeButton(ResourceIds.confirmCancel,
                    new ActivityNoopClickListener(this));
        }

        dialog = builder.create();
        dialog.setOnDismissListener(new ActivityDismissListener(this));
        dialog.show();
    }

    /*
     * ******************* 各種ハンドル操作 ************************
     */
    /**
     * Jump URLの{@link Intent}を処理する.<br>
     *
     * @param url the jump URL.<br>
     */
    private void handleJump(Uri url) {
        /* 最初のパスセグメントはnullでなければならず、非ヌルの場合はエラー. */
        if (getPathSegment(url, FIRST_SEGMENT) != null) {
            // A jump URI must carry no path at all; any path segment leads to the unknown-error
            // dialog.
            showUnknownError();
        } else {
            StoreUrlConfig urlConfig = new StoreUrlConfig(context);

            // An empty url parameter becomes topPagePath, while a missing, duplicated or
            // disallowed one gives null.
            String suri = getValidatedUrlParam(url,
                    urlConfig.topPagePath);
            if (suri == null) {
                showUnknownError();
            } else {
                // Both special pages are matched ignoring case, and every other allowed URL is
                // opened unchanged.
                if (suri.equalsIgnoreCase(urlConfig.activatePagePath)) {
                    // 有効化画面の場合は乱数をクエリに付加する
                    Random rand = new Random();
                    StringBuffer sBuf = new StringBuffer();
                    // URLに既にクエリがある場合は&で連結する
                    if (suri.contains("?")) {
                        sBuf.append("&");
                    }
                    else {
                        sBuf.append("?");
                    }
                    // The appended value is a full-range int and can be negative, so the result
                    // looks like "?-42", or "&-42" when a query already exists.
                    sBuf.append(rand.nextInt());
                    suri = suri + sBuf.toString();
                } else if (suri.equalsIgnoreCase(urlConfig.topPagePath)) {
                    // ユーザIDを取得する。
                    String hasUserStr = null;
                    try {
                        // Any exception while loading the stored value is logged and treated as
                        // having no user id.
                        hasUserStr = SecureStorage.loadSecret(this.context);
                    } catch (Exception e) {
                        LogUtil.error(TAG, e, "Call readUserName(),"
                                + "Exception.");
                        hasUserStr = null;
                    }
                    // Only a non-empty id is appended, so topPagePath with no stored id opens as
                    // is.
                    if (hasUserStr != null && !"".equals(hasUserStr)) {
                        // ユーザIDがある場合
                        LogUtil.debug(TAG, "hasUserStr:" + hasUserStr);
                        suri = suri + "?userid=" + hasUserStr;
                    }
                }
                // Opens the URI through the given handler and then finishes this activity.
                BookAppUtil.openWithBaseBrowser(this.context, this.handler,
                        Uri.parse(suri));
                closeActivity();
            }
        }
    }

    /**
     * ストアアプリの起動.<br>
     * @param surl スキームからのURL.<br>
     */
    void openStore(String surl) {
        // A null URL, which is what getValidatedUrlParam returns on failure, ends in the
        // unknown-error dialog.
        if (surl == null) {
            showUnknownError();
        } else {
            // Every key except URL gets an empty string. The loop's null checks skip rows whose
            // key is unset, and here every key is set.
            String[][] extras = new String[6][2];
            extras[0][0] = "URL";
            extras[0][1] = surl;
            extras[1][0] = "Initial";
            extras[1][1] = "";
            extras[2][0] = "gotoDesk";
            extras[2][1] = "";
            extras[3][0] = "StoreCache";
            extras[3][1] = "";
            extras[4][0] = "ShelfName";
            extras[4][1] = "";
            extras[5][0] = "RegistDialog";
            extras[5][1] = "";
            Intent intent = new Intent("android.intent.action.MAIN");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Targets the store activity by class name within this context's package.
            intent.setClassName(context, "jp.co.welrirel.exapps.storeapp.StoreApp");

            int count = extras.length;
            for (int cnt = 0; cnt < count; ++cnt) {
                if ((extras[cnt] != null) && (extras[cnt][0] != null)) {
                    intent.putExtra(extras[cnt][0], extras[cnt][1]);
                }
            }
            context.startActivity(intent);
            closeActivity();
        }
    }

    public static String getLoginScheme() {
        // Returns the login host string that routeHost matches, not a scheme.
        return HOST_LOGIN;
    }

    /**
     * クエリパラメータを取得する.<br>
     * <p>
     * クエリパラメータを解析し、指定された名前に一致する（単一の）文字列値を返す。<br>
     * 以下の場合、SchemeReceiverExceptionがスローされる
     * <ul>
     * <li>URLパラメータがnullの場合。</li>
     * <li>指定されたパラメータ名がnullの場合</li>
     * <li>指定された名前のパラメータが複数ある場合</li>
     * </ul>
     * </p>
     *
     * @param url The url to be parsed.
     * @param name The name of the query parameter.
     * @return The value of the parameter requested, or null if not found.
     * @throws SchemeReceiverException
     *             In case of incorrect parameters.
     */
    private String getSingleQueryParam(Uri url, String name)
    throws SchemeReceiverException {
        // A null URI or name is reported as an error rather than as an absent value.
        if ((url == null) || (name == null)) {
            throw new SchemeReceiverException(this);
        }

        String value = null;
        List<String> array = url.getQueryParameters(name);

        // An absent parameter and a parameter with no values both yield null.
        if (array == null) {
            value = null;
        } else if (array.size() == 0) {
            value = null;
        } else if (array.size() != 1) {
            // Two or more values for the name throw; for example, uid=a&uid=b makes the caller
            // show the unknown-error dialog.
            throw new SchemeReceiverException(this);
        } else {
            value = array.get(0);
            if (value == null) {
                value = null;
            } else if (value.equals("")) {
                value = null;
            }
        }
        return value;
    }

    /**
     * スキームURIに従って適切なハンドラを呼び出す。.<br>
     * @param url the scheme URI to be handled.<br>
     */
    private void routeHost(Uri url) {
        String host = url.getHost();
        // A URI with no host closes the activity without any dialog.
        if (host == null) {
            closeActivity();
        } else {
            // Lowercasing makes the host match case-insensitive; for example, "Background" reaches
            // handleBackgroundHost.
            host = host.toLowerCase();
            /**
             * "background"
             */
            if (host.equals(HOST_BACKGROUND)) {
                handleBackgroundHost(url);

                /**
                 * "login" ( Usersite向け ).<br>
                 */
            } else if (host.equals(HOST_LOGIN)) {
                handleLoginHost(url);

                /**
                 * "sampledownload".<br>
                 */
            } else if (host.equals(HOST_SAMPLE_DOWNLOAD)) {
                handleSampleDownloadHost(url);

                /** "desk" (Deskアプリ起動). */
            } else if (host.equals(HOST_DESK)) {
                handleDeskHost(url);

            } else {
                // Any host other than the four handled ones shows the unknown-error dialog.
                showUnknownError();
            }
        }
    }

    /**
     * 再試行ダイアログ.<br>
     *
     * @param url 再試行用のURL.<br>
     */
    void showRetryDialog(String url) {

        // A confirm dialog with a cancel button, whose positive listener carries the URL to retry.
        showConfirmDialog(ResourceIds.confirmTitle,
                ResourceIds.retryMessage,
                new ActivityStringClickListener(this, url), true);
    }

    /**
     * メッセージロード.<br>
     * <p>
     * The title of the message is put in element 0, and the message text
     * in element 1.
     * </p>
     *
     * @param messageNum
     *            The message number.
     * @return The array with the title[0] and the message[1].
     */
    private String[] loadMessage(int messageNum) {
        // Resolves a message number to a title and message through the message provider, and falls
        // back to generic text when no row exists.
        String title;
        String message;
        String[] titleMessage = new String[2];
        final Uri CONTENT_URI =
            Uri.parse("content://jp.co.welrirel.messagemanager.MessageManager/");
        ContentResolver resolver = getBaseContext().getContentResolver();
        // The selection argument is the decimal string of the number; no projection, arguments or
        // sort order are given.
        Cursor cur =
            resolver.query(CONTENT_URI, null, Integer.toString(messageNum),
                    null, null);

        // Only the first row is read: column 0 is the title and column 1 is the message.
        if ((cur != null) && cur.moveToNext()) {
            title = cur.getString(0);
            message = cur.getString(1);
            titleMessage[0] = title;
            titleMessage[1] = message;
        } else {
            ErrorReportLogger.logDebug(TAG,
                    "not title and message when the errorNum is "
                    + messageNum);
            // Fallback for a missing cursor or row; for example, 70033 gives the title "unkown
            // error" and the message "error code=70033".
            titleMessage[0] = "unkown error";
            titleMessage[1] = "error code=" + messageNum;
        }

        // The cursor is closed on both the found and the fallback path.
        if (cur != null) {
            cur.close();
        }
        return titleMessage;
    }

    /**
     * "desk".
     * @param url the URI to be handled.<br>
     */
    private void handleDeskHost(Uri url) {
        /* 最初のパスセグメントはnullでなければならず、非ヌルの場合はエラー. */
        if (getPathSegment(url, FIRST_SEGMENT) != null) {
            showUnknownError();
        } else {
            Intent intent = new Intent();
            // Starts DeskApp with a true CloseViewerFlag extra and then finishes this activity.
            intent.setClass(this, DeskApp.class);
            // ビューアを閉じるフラグ
            intent.putExtra("CloseViewerFlag", true);
            startActivity(intent);
            closeActivity();
        }
    }

    /**
     * URLクエリパラメータの取得
     * <p>
     * クエリパラメータを解析し、単一のURLパラメータの値を返す。<br>
     * なければnullを返す。
     * </p>
     *
     * @param url
     *            The scheme URI.
     * @return The url parameter value, or null if not found.
     */
    private String getUrlParam(Uri url) {
        // Passing a null default means an empty url parameter gives null here, unlike handleJump
        // and handleLoginHost, which supply page defaults.
        return getValidatedUrlParam(url, null);
    }

    /**.
     * {@link Intent}を処理する
     *
     */
    private void handleIntent() {
        Intent intent = getIntent();
        String scheme = intent.getScheme();
        // A missing scheme or missing data closes the activity silently, and so does an
        // unrecognised scheme.
        if (scheme == null) {
            closeActivity();
        } else {
            Uri uri = intent.getData();
            if (uri == null) {
                closeActivity();
            } else {
                // Schemes are compared case-sensitively, unlike hosts in routeHost.
                if (scheme.equals(getGalapagosScheme())) {
                    routeHost(uri);
                } else if (scheme.equals(SCHEME_JUMP)) {
                    handleJump(uri);
                } else {
                    closeActivity();
                }
            }
        }
    }

    /**
     * uidの取得
     * <p>
     * スキームURLからuidのクエリパラメータを取得する。.<br>
     * クエリパラメータが見つからない場合はnullを返す。<br>
     * </p>
     *
     * @param url
     *            スキームURI.<br>
     * @return uidの値.<br>
     * @throws SchemeReceiverException
     *             URLが通常とは異なる場合.<br>
     */
    private String getUidParam(Uri url) throws SchemeReceiverException {
        // Returns null when uid is absent or empty, and throws when uid appears more than once.
        return getSingleQueryParam(url, QUERY_UID);
    }

    /**
     * サイレントダウンロード(しおりもげ)フラグの取得
     * <p>
     * スキームURLからbmarkのクエリパラメータを取得し、"true"または"false"を返す。.<br>
     * クエリパラメータが見つからない場合は"false"を返す。<br>
     * </p>
     *
     * @param url
     *            スキームURI.<br>
     * @return フラグの文字列値.<br>
     * @throws SchemeReceiverException
     *             URLが通常とは異なる場合.<br>
     */
    private String getBookmarkFlag(Uri url) throws SchemeReceiverException {

        // The flag is returned as a string because it travels in the String array passed to
        // SampleDownloadTask.
        String value = null;
        String bmark = "";
        try {
            bmark = getSingleQueryParam(url, QUERY_BMARK);
        } catch (SchemeReceiverException e) {
            // A duplicated bmark surfaces as a new SchemeReceiverException tied to this activity.
            throw new SchemeReceiverException(this);
        }
        if (bmark == null) {
            // A missing or empty bmark means "false".
            value = Boolean.FALSE.toString();
        } else {
            try {
                // Parsed as an int, so "1" and "01" both give "true" and "0" gives "false", while
                // "2" or "yes" throw.
                int intBmark = Integer.parseInt(bmark);
                if (intBmark == 1) {
                    value = Boolean.TRUE.toString();
                } else if (intBmark == 0) {
                    value = Boolean.FALSE.toString();
                } else {
                    throw new SchemeReceiverException(this);
                }

            } catch (NumberFormatException e) {
                throw new SchemeReceiverException(this);
            }
        }
        return value;
    }

    /**
     * UnknownErrorの表示.<br>
     */
    private void showUnknownError() {
        // The routing and handler methods report their validation failures through this single
        // message number.
        showErrorDialog(70033);
    }

    /**
     * ネットワークID不一致の表示.<br>
     *
     */
    private void showNetworkMismatch() {
        // 確認ダイアログ
        showConfirmDialog(ResourceIds.confirmTitle,
                ResourceIds.networkMismatchMessage,
                new ActivityCancelClickListener(this), false);
    }

    /**
     * backgroundホストを処理.<br>
     * <p>
     * このメソッドは、URLから無関係なクエリパラメータを無視して<br>
     * "background"ホスト名に関するURLを処理する.<br>
     * </p>
     *
     * @param url the URI to be handled.<br>
     */
    private void handleBackgroundHost(Uri url) {
        /*
         * URLからURLパラメータを取得。
         */
        String sUrl = getUrlParam(url);
        /* 第一のセグメント */
        String action = getPathSegment(url, FIRST_SEGMENT);

        // The background host needs both an action segment and a usable url parameter.
        if ((action == null) || (sUrl == null)) {
            showUnknownError();
        } else {
            /*
             * 2番目のパスセグメントが非nullのときはエラー
             */
            if (getPathSegment(url, SECOND_SEGMENT) != null) {
                // Exactly one path segment is allowed, for example background/download;
                // background/download/x is rejected.
                showUnknownError();
            } else {
                String uid;
                try {
                    // A duplicated uid is rejected here, before any action is taken.
                    uid = getUidParam(url);
                } catch (SchemeReceiverException e) {
                    /* 予期しないパラメータ */
                    showUnknownError();
                    return;
                }
                // The stored id is loaded once and used by both actions; null is treated as not
                // registered.
                String network = SecureStorage.loadSecret(context);
                // Actions are compared case-sensitively, so "Download" falls through to the last
                // branch.
                if (action.equals(ACTION_DOWNLOAD)) {

                    // しおりもげ対応：フラグ
                    String bmarkFlag; /* bmark flag */
                    try {
                        // bmark is validated before the uid checks, so a malformed bmark shows the
                        // unknown-error dialog even when the ids would not match.
                        bmarkFlag = getBookmarkFlag(url);
                    } catch (SchemeReceiverException e) {
                        /* 予期しないパラメータ */
                        showUnknownError();
                        return;
                    }

                    // Without a uid, the download goes ahead with no stored-id check. With a uid,
                    // a missing stored id shows the registration dialog and a different one shows
                    // the mismatch dialog.
                    if (uid != null) {
                        if (network == null) {
                            // ネットワークID未登録時は登録ダイアログを表示
                            showRegistrationDialog();
                            return;
                        }
                        if (!network.equals(uid)) {
                            /*
                             * ネットワークIDが一致しない
                             */
                            showNetworkMismatch();
                            return;
                        }
                    }

                    // サイレントダウンロードのフラグをタスクに渡す
                    showProgressDialog();
                    // The task receives the validated URL and the "true"/"false" flag. The
                    // activity stays open behind the progress dialog instead of closing.
                    downloadTask = new SampleDownloadTask(this);
                    downloadTask.execute(
                            new String[] {sUrl, bmarkFlag });
                } else if (action.equals(ACTION_DELIVERY)) {
                    // 保存されたIDがあり、uidが未指定または一致する場合に配信を開始する
                    boolean shouldStart = false;
                    // Delivery starts only when an id is stored and the uid is either absent or
                    // equal to it. A uid with no stored id starts nothing.
                    if (network != null) {
                        if (uid == null) {
                            shouldStart = true;
                        } else if (network.equals(uid)) {
                            shouldStart = true;
                        }
                    }

                    if (shouldStart) {
                        try {
                            // Failures to start the timer service are logged only, and the
                            // activity still closes.
                            TimerServiceStarter.startServiceWithUrl(
                                    getApplicationContext(),
                                    "TIMER_TYPE_JS",
                                    sUrl);
                        } catch (Exception e) {
                            ErrorReportLogger.logError(TAG,
                                    "Call SCDeliveryApi.startDelivery()."
                                    + "Exception");
                        }
                    }
                    // Reached whether or not delivery was started.
                    closeActivity();
                 } else {
                     // それ以外のアクションでは保存されたIDを解除する
                     String sdcardPath = context.getFilesDir().getAbsolutePath();
                     String uuid = DeviceIdHelper.getDeviceId(context);
                     SecureStorage.replaceSecret(sdcardPath, uuid, "");
                     showUnknownError();
                }
            }
        }
    }

    /**
     * 登録ダイアログ.<br>
     */
    /*package*/ final void showRegistrationDialog() {
        // The positive button goes to StoreLinkClickListener, and a cancel button is also offered.
        showConfirmDialog(ResourceIds.confirmTitle,
                ResourceIds.registrationMessage,
                new StoreLinkClickListener(this), true);
    }

    /**
     * ログインイベント処理.<br>
     * @param url what needs to be handled.<br>
     */
    private void handleLoginHost(Uri url) {
        // The login host accepts only the single segment "activate", matched case-sensitively;
        // login/activate/x and any other action show the unknown-error dialog.
        String action = getPathSegment(url, FIRST_SEGMENT);

        if (action == null) {
            showUnknownError();
        } else if (getPathSegment(url, SECOND_SEGMENT) != null) {
            showUnknownError();
        } else if (action.equals(HOST_ACTIVATE)) {

            StoreUrlConfig urlConfig = new StoreUrlConfig(context);

            // login/activate?url=... のurlパラメータでストアアプリを起動する
            String url_activate = getValidatedUrlParam(url, urlConfig
                    .activatePagePath);

            // A missing, duplicated or disallowed url gives null, which openStore turns into the
            // unknown-error dialog; an empty url falls back to activatePagePath.
            openStore(url_activate);
        } else {
            showUnknownError();
        }
    }

    /**
     * ダウンロード中ダイアログの表示.<br>
     */
    private void showProgressDialog() {
        LinearLayout layout =
            (LinearLayout) LayoutInflater.from(this).inflate(
                    LayoutIds.progressDialog, null);

        final TextView textview = (TextView) layout.findViewById(ViewIds.messageText);
        // The shared progress layout gets the download message text and a cancel listener bound to
        // this activity.
        textview.setText(ResourceIds.downloadMessage);
        final Button cancel = (Button) layout.findViewById(ViewIds.cancelButton);
        cancel.setOnClickListener(new CancelDownloadClickListener(this));

        // Built on context, which onCreate sets to this activity; the result replaces the dialog
        // field.
        dialog =
            new CustomDialogBuilder(context).setView(layout)
            .setTitle(ResourceIds.downloadTitle)
            .setIcon(DrawableIds.progressIcon)
            .setCancelable(false).create();

        dialog.setOnDismissListener(new DownloadListDismissListener(this));

        dialog.show();
    }

    /**
     * sampledownloadホストを処理します。<br>
     *
     * @param url
     *            取扱うURL.<br>
     */
    private void handleSampleDownloadHost(Uri url) {
        /* 最初のパスセグメントはnullでなければならず、非ヌルの場合はエラー. */
        if (getPathSegment(url, FIRST_SEGMENT) != null) {
            // A sample download URI must carry no path.
            showUnknownError();
        } else {
            Intent intent = new Intent(this, SampleDl.class);
            // The url is host-checked while the network is not; either can be null, and SampleDl
            // then shows its no-URL error.
            intent.putExtra(SampleDl.EXTRA_URL, getUrlParam(url));
            intent.putExtra(SampleDl.EXTRA_NETWORK, getNetworkParam(url));
            startActivity(intent);

            closeActivity();
        }
    }

    /**
     * NetworkIDを取得する.<br>
     * <p>
     * このメソッドはクエリーパラメータを解析し、指定されたNetworkIDの値を返す。<br>
     * それ以外の場合nullを返す。<br>
     * </p>
     * @param url スキームからのURI.<br>
     * @return 指定されたパラメータの値 または 見つからない場合はnull。<br>
     */
    private String getNetworkParam(Uri url) {
        // Unlike getValidatedUrlParam, there is no host check and no empty-string handling, so
        // "network=" yields "" and a duplicated parameter yields null.
        String nwId = null;
        do {
            if (url == null) {
                break;
            }
            List<String> query = url.getQueryParameters(QUERY_NETWORK);
            if (query == null) {
                break;
            }
            if (query.size() != 1) {
                break;
            }
            nwId = query.get(0);
        } while (false);
        return nwId;
    }

    /**
     * ダイアログを閉じる.<br>
     *
     */
    /*package*/ final void hideDialog() {
        // Dismisses the dialog but keeps the reference, so the field stays non-null afterwards.
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * ダウンロードコンテンツ情報の追加.<br>
     *
     * @param content JSONObject.<br>
     */
    public void addDownloadInfo(JSONObject content) {
        // Every field is read through getJsonString, so absent or empty JSON values become null.
        DownloadContentInfo downloadInfo = new DownloadContentInfo();

        downloadInfo.contentId =
            getJsonString(content, KEY_CONTENT_ID);
        downloadInfo.subscriptionId =
            getJsonString(content, KEY_SUBSCRIPTION_ID);
        downloadInfo.category =
            getJsonString(content, KEY_CATEGORY);
        downloadInfo.contentUrl =
            getJsonString(content, KEY_CONTENT_URL);
        downloadInfo.ticketUrl =
            getJsonString(content, KEY_TICKET_URL);
        downloadInfo.thumbnailUrl =
            getJsonString(content, KEY_THUMBNAIL_URL);
        downloadInfo.bookInfoUrl =
            getJsonString(content, KEY_BOOKINFO_URL);
        downloadInfo.alt =
            getJsonString(content, KEY_ALT);
        downloadInfo.checksum =
            getJsonString(content, KEY_CHECKSUM);
        downloadInfo.network =
            getJsonString(content, KEY_NETWORK);
        downloadInfo.ackUrl =
            getJsonString(content, KEY_ACK_URL);
        // Each call appends a new entry to downloadInfos, and duplicates are not filtered.
        downloadInfos.add(downloadInfo);
    }

    /*
     * ///////////////////////////////////ダウンロード/配信関連//////////////////////////////
     */
    /** ネットワークリクエスト. */
    SyncHttpConnection syncHelper = null;

    /** ダイアログ表示用 ( 最後の) */
    AlertDialog dialog = null;

    /** エラー番号 */
    int errorNumber = 70021;

    @Override
    /** {@inheritDoc} */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // context and handler must be set before handleIntent, because the handlers pass them to
        // configuration, storage and browser calls.
        this.context = this;
        this.handler = new Handler();
        this.syncHelper = new SyncHttpConnection(this);
        // CookieSyncManagerが未生成なら生成する
        try {
            // getInstance throws IllegalStateException until createInstance has run, so the catch
            // creates the singleton once.
            CookieSyncManager.getInstance();
        } catch (IllegalStateException ex) {
            CookieSyncManager.createInstance(this);
        }
        // Dispatching runs last, after all fields are ready; each path either finishes the
        // activity or shows a dialog.
        handleIntent();
    }

    /**
     * このアクティビティを終了する.<br>
     */
    /*package*/ final void closeActivity() {
        // The handlers call this as the final step of each successful path.
        finish();
    }

    /**
     * Returning false means no options menu is shown.
     */
    @Override
    /** {@inheritDoc} */
    public boolean onCreateOptionsMenu(Menu menu) {
        // メニューを作成せず
        return false;
    }

    @Override
    /** {@inheritDoc} */
    protected void onDestroy() {
        // dialogをdismiss
        if (dialog != null) {
            // The dialog is dismissed before super.onDestroy so its window does not outlive the
            // activity.
            dialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    /** {@inheritDoc} */
    protected void onNewIntent(Intent intent) {
        // The new URI is only logged; getIntent still returns the original intent, so nothing is
        // re-dispatched.
        super.onNewIntent(intent);
        ErrorReportLogger.logError(TAG, "onNewIntent : should be ignored");
     }

    /**
     * Holds this activity, assigned in onCreate; the handlers use it to start activities, read
     * configuration and access stored values.
     */
    Context context;
    /**
     * Created in onCreate and passed to the browser helper in handleJump.
     */
    Handler handler = null;

    /** サービスに渡す用のダウンロード情報 */
    ArrayList downloadInfos = new ArrayList();

    /** ダウンロードタスクのインスタンス. */
    SampleDownloadTask downloadTask = null;
}
