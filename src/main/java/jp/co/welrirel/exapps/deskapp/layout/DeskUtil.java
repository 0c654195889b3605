/*
 * Static helpers for the desk screen: parsing duration text into minutes, drawing facets into a
 * bitmap, formatting file sizes and dates in GMT or device time, null-tolerant string comparison,
 * content lookups and a retried completion update. All dialog methods share one static
 * currentDialog: each show method returns without effect while a dialog is showing, and
 * dismissDialog cancels and clears it, as ClearDataListener and RefreshDataListener do from their
 * buttons. Expired books flow from openBookIfAvailable through showDeleteDialog to
 * ClearDataListener.
 */
package jp.co.welrirel.exapps.deskapp.layout;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface.OnClickListener;
import android.content.DialogInterface.OnDismissListener;
import android.database.sqlite.SQLiteFullException;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

import jp.co.welrirel.bsfw.cmc.content.ContentInfo2;
import jp.co.welrirel.bsfw.cmc.content.ContentManager;
import jp.co.welrirel.texture.Facet;
import jp.co.welrirel.graphics.gl.objects.Transition;
import jp.co.welrirel.uiparts.dialog.CustomAlertDialogBuilder;
import jp.co.welrirel.util.BookAppUtil;
import jp.co.welrirel.util.ResourceIds;
import jp.co.welrirel.util.log.LogUtil;

/**
 * デスクドローで使うユーティリティ
 */
public class DeskUtil {
    /* log tag */
    private static final String TAG = "DeskUtil";

    /* 1KBがバイトに換算した値 */
    private static final int BYTES_PER_KB = 1024;
    /**
     * Subtracted before truncating to two decimals in formatSize; ROUNDING_OFFSET_1DP plays the
     * same part for one decimal.
     */
    private static final float ROUNDING_OFFSET_2DP = 0.005f;
    /**
     * These are the formatSize bounds: values from 1 up to 10 get two decimals, from 10 up to 100
     * one decimal, and anything else a whole number.
     */
    private static final int SCALE_LOW = 10;
    private static final float ROUNDING_OFFSET_1DP = 0.05f;
    private static final int SCALE_HIGH = 100;
    /**
     * Split on SEPARATOR into the markers P, DT, H and M, which parseDurationMinutes strips from
     * text such as P1DT2H30M.
     */
    public static final String DATE_TOKEN_PATTERN = "P_DT_H_M";
    public static final String SEPARATOR = "_";
    public static final int HOURS_PER_DAY = 24;
    public static final int MINUTES_PER_HOUR = 60;
    public static final int SECONDS_PER_MINUTE = 60;
    /**
     * 60 seconds times 1000 gives 60000 milliseconds in a minute.
     */
    public static final int MILLIS_PER_MINUTE = SECONDS_PER_MINUTE * 1000;

    public static final String MIME_PDF = "application/pdf";

    public static final String DATE_TIME_FORMAT = "yyyy/MM/dd HH:mm:ss";

    public static final int DEFAULT_COLUMNS = 4;

    public static final String DATE_MINUTE_FORMAT = "yyyy/MM/dd HH:mm";

    public static final int TYPE_FIXED = 4;

    /**
     * showDeleteDialog compares info.getSize() against the literal 8, the same value as this
     * constant.
     */
    public static final int TYPE_REFLOW = 8;

    /**
     * Zone used by every GMT formatting method here, including the parser in reformatDate.
     */
    public static final String GMT_ZONE_ID = "Etc/GMT";

    /** 正常終了 */
    public static final int RESULT_OK = 0;

    /** 容量不足エラー */
    public static final int RESULT_FULL = 1;

    /** DB関連のエラー */
    public static final int RESULT_ERROR = 2;

    /**
     * 表示文字列を解析し分を取得します。
     *
     * @param str
     * @return 表示文字列の分、解析できない場合は-1
     */
    public static int parseDurationMinutes(String str) {
        // -1 means the text could not be parsed.
        int totalMinutes = -1;
        // str must not be null: trim runs before the try, so a null throws instead of returning
        // -1.
        String rwStr = str.trim();
        try {
            // A leading marker is cut off and every other marker becomes the separator: P1DT2H30M
            // becomes 1DT2H30M, then 1_2H30M, 1_2_30M and 1_2_30_.
            String[] tokens = DATE_TOKEN_PATTERN.split(SEPARATOR);
            int tokenCount = tokens.length;
            for (int index = 0; index < tokenCount; index++) {
                if (rwStr.startsWith(tokens[index])) {
                    rwStr = rwStr.substring(tokens[index].length());
                } else {
                    rwStr = rwStr.replaceFirst(tokens[index], SEPARATOR);
                }
            }
            // split drops the trailing empty string, so 1_2_30_ yields three numbers: 1 day, 2
            // hours and 30 minutes give 1440 + 120 + 30 = 1590. Text missing a part, such as
            // P2H30M, yields two numbers and therefore -1.
            tokens = rwStr.split(SEPARATOR);
            if (tokens.length == 3) {
                int minute = (Integer.valueOf(tokens[0]) * HOURS_PER_DAY * MINUTES_PER_HOUR)
                        + (Integer.valueOf(tokens[1]) * MINUTES_PER_HOUR);
                totalMinutes = Integer.valueOf(tokens[2]) + minute;
            } else {
                totalMinutes = -1;
            }
        } catch (NullPointerException ex) {
            // 無視する
        } catch (IndexOutOfBoundsException ex) {
            // 無視する
        } catch (NumberFormatException ex) {
            // 無視する
        }
        return totalMinutes;
    }

    /**
     * 引数のソート済みアイテムリストからビットマップを生成します。
     *
     * @param sortedItems
     *            ソート済みアイテムリスト
     * @param bitmapWidth
     *            生成するビットマップの幅
     * @param bitmapHeight
     *            生成するビットマップの高さ
     * @return 生成したビットマップ、引数が不正な場合はnull
     */
    public static Bitmap renderItems(final ArrayList sortedItems, final int bitmapWidth, final int bitmapHeight) {
        Bitmap bitmap = null;
        // A null list or a negative size returns null before any bitmap is made.
        if (null == sortedItems
                || 0 > bitmapWidth
                || 0 > bitmapHeight) {
            return bitmap;
        }

        bitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(bitmap);
        // Clears to fully transparent, since alpha is 0.
        canvas.drawARGB(0x00, 0xff, 0xff, 0xff);
        // The raw list is cast element by element, so anything that is not a Facet throws
        // ClassCastException.
        for (Facet data : (ArrayList<Facet>) sortedItems) {
            data.drawText(canvas);
            Transition conf = data.getTransition();
            float padding = conf.paddingTop + conf.paddingBottom;
            // The canvas is never saved or restored, so each skew adds to the previous ones and
            // affects every later facet; skewFactor 0.1 with paddings 4 and 6 skews by 1.0.
            canvas.skew(0f, conf.skewFactor * padding);
        }
        return bitmap;
    }

    /**
     * ファイルサイズを表す文字列に変換します。
     *
     * @param context
     *            アプリケーションコンテキスト
     * @param size
     *            ファイルサイズ(バイト)
     * @return ファイルサイズを表す文字列
     */
    public static String formatFileSize(final Context context, final long size) {
        StringBuffer output = new StringBuffer("");
        // Below 1024 bytes the raw count is shown with the localized byte unit, for example 512
        // followed by that unit; negative sizes also land here.
        if (size < BYTES_PER_KB) {
            output.append(size).append(context.getString(ResourceIds.byteUnit));
        } else {
            // Each range divides by its unit size, so formatSize always receives at least 1: 1536
            // bytes arrives as 1.5 with unit KB.
            if (size >= BYTES_PER_KB
                    && size < BYTES_PER_KB * BYTES_PER_KB) {
                output = formatSize(size / (double) BYTES_PER_KB, "KB");
            } else if (size >= BYTES_PER_KB * BYTES_PER_KB
                    && size < BYTES_PER_KB * BYTES_PER_KB * BYTES_PER_KB) {
                output = formatSize(size / (double) (BYTES_PER_KB * BYTES_PER_KB), "MB");
            } else {
                // Everything from 1024 MB upward is shown in GB, however large.
                output = formatSize(size
                                / (double) (BYTES_PER_KB * BYTES_PER_KB * BYTES_PER_KB),
                        "GB");
            }
        }
        LogUtil.debug(TAG, "fileSize:", output.toString());
        return output.toString();
    }

    /**
     * 日時をGMTで整形します。
     *
     * @param dateFormat
     *            フォーマット
     * @param timeMillis
     *            日時(ミリ秒)
     * @return 整形後の日付文字列
     */
    public static String formatTimestamp(DateFormat dateFormat, long timeMillis) {
        Date date = new Date(timeMillis);
        // Changes the caller's DateFormat: its time zone stays GMT after this call.
        dateFormat.setTimeZone(TimeZone.getTimeZone(GMT_ZONE_ID));
        return dateFormat.format(date);
    }

    /**
     * yyyy/MM/dd HH:mm:ss形式の日付文字列を指定フォーマットに変換
     *
     * @return フォーマット後の日付文字列、解析できない場合は元の文字列
     */
    public static String reformatDate(DateFormat dateFormat, String beforeStr) {
        String afterDate = beforeStr;
        try {
            // The input is read as GMT and written in dateFormat's own time zone, so the clock
            // time can shift; an unparseable string is logged and returned unchanged.
            DateFormat beforeFormat = new SimpleDateFormat(DATE_TIME_FORMAT);
            beforeFormat.setTimeZone(TimeZone
                    .getTimeZone(GMT_ZONE_ID));
            Date date = beforeFormat.parse(beforeStr);
            afterDate = dateFormat.format(date);
        } catch (ParseException e) {
            LogUtil.error(TAG, "date formate error", e);
        }
        return afterDate;
    }

    public static String formatDateGmt(Date date) {
        // A new format is built on each call, so concurrent callers share no SimpleDateFormat
        // state.
        DateFormat dateFormat = new SimpleDateFormat(
                DATE_MINUTE_FORMAT);
        dateFormat.setTimeZone(TimeZone
                .getTimeZone(GMT_ZONE_ID));
        return dateFormat.format(date);
    }

    /**
     * 表示用ファイルサイズを編集します。
     *
     * @param size
     *            ファイルサイズを表数値
     * @param unit
     *            ファイルサイズの単位
     * @return 表示用編集されたファイルサイズを表す文字列
     */
    private static StringBuffer formatSize(final double size, final String unit) {
        StringBuffer output = new StringBuffer("");
        // Truncation uses BigDecimal ROUND_DOWN after the offset is subtracted; outside 1 to 100
        // the value is cut to a long, so 150.7 becomes 150.
        if (size >= 1 && size < SCALE_LOW) {
            output.append(BigDecimal.valueOf(size - ROUNDING_OFFSET_2DP)
                    .setScale(2, BigDecimal.ROUND_DOWN).toString()).append(
                    unit);
        } else if (size >= SCALE_LOW && size < SCALE_HIGH) {
            output.append(BigDecimal.valueOf(size - ROUNDING_OFFSET_1DP)
                    .setScale(1, BigDecimal.ROUND_DOWN).toString()).append(
                    unit);
        } else {
            output.append(((long) size)).append(unit);
        }
        return output;
    }

    public static ContentInfo2 getBookInfo(Context context, String contentKey) {
        ContentInfo2 info = null;
        try {
            // Any exception is logged and turned into a null result, which callers must check for.
            info = ContentManager.getByKey(context, contentKey);
        } catch (Exception e) {
            LogUtil.error(TAG, "get book detail info error", e);
        }

        return info;
    }

    /**
     * Single dialog slot shared by all show methods here; dismissDialog empties it.
     */
    private static AlertDialog currentDialog;
    public static void dismissDialog() {
        // A dialog that is not showing is left in place; the next show call replaces it, because
        // the checks also test isShowing.
        if (currentDialog != null && currentDialog.isShowing()) {
            currentDialog.cancel();
            currentDialog = null;
        }
    }
    public static void showRefreshDialog(Context context) {
        // Silently ignored while another dialog is up, so the refresh listener is not attached
        // either.
        if (currentDialog == null || !currentDialog.isShowing()) {
            AlertDialog.Builder builder = new CustomAlertDialogBuilder(context);
            builder.setTitle(ResourceIds.noticeTitle);
            builder.setMessage(ResourceIds.refreshMessage);
            builder.setIcon(android.R.drawable.ic_dialog_alert);
            builder.setPositiveButton(ResourceIds.okButton
                    , new RefreshDataListener(context));
            builder.setCancelable(false);
            currentDialog = builder.create();
            currentDialog.show();
        }
    }
    public static void showMessageDialog(Context context, OnClickListener onClickListener) {
        // Uses the network error text as the message.
        showMessageDialog(context, ResourceIds.networkErrorMessage, onClickListener);
    }

    public static void showMessageDialog(Context context, int messageId, OnClickListener onClickListener) {
        // The dialog cannot be cancelled with back, so the user must press OK, which goes to the
        // given listener.
        if (currentDialog == null || !currentDialog.isShowing()) {
            AlertDialog.Builder builder = new CustomAlertDialogBuilder(context);
            builder.setCancelable(false);
            builder.setTitle(ResourceIds.messageTitle);
            builder.setMessage(messageId);
            builder.setIcon(android.R.drawable.ic_dialog_alert);
            builder.setPositiveButton(ResourceIds.okButton, onClickListener);
            currentDialog = builder.create();
            currentDialog.show();
        }
    }
    /**
     * 確認ダイアログを表示します。
     *
     * @param context コンテキスト
     * @param listener クリックリスナー
     */
    public static void showConfirmDialog(Context context, OnClickListener listener) {
        if (currentDialog == null || !currentDialog.isShowing()) {
            AlertDialog.Builder builder = new CustomAlertDialogBuilder(context);
            builder.setTitle(ResourceIds.confirmTitle);
            builder.setMessage(ResourceIds.confirmMessage);
            builder.setIcon(android.R.drawable.ic_dialog_alert);
            builder.setPositiveButton(ResourceIds.positiveButton, listener);
            builder.setCancelable(false);
            currentDialog = builder.create();
            currentDialog.show();
        }
    }

    /**
     * ダイアログ表示
     *
     * @param context
     *            コンテキスト
     * @param title
     *            ダイアログタイトル
     * @param view
     *            ダイアログに表示するビュー
     * @param positiveListener
     *            okボタン押下された時のリスナー
     * @param dismissListener
     *            ダイアログが破棄された時のリスナー
     */
    public static void showViewDialog(Context context, final String title,
                                      View view, OnClickListener positiveListener,
                                      OnDismissListener dismissListener) {
        // With a null positiveListener no button is added; the dismiss listener is attached after
        // create and before show.
        if (currentDialog == null || !currentDialog.isShowing()) {
            AlertDialog.Builder dialog = new CustomAlertDialogBuilder(context);
            dialog.setView(view);
            dialog.setTitle(title);
            if (null != positiveListener) {
                dialog.setPositiveButton(ResourceIds.positiveButton, positiveListener);
            }
            dialog.setCancelable(false);
            currentDialog = dialog.create();
            if (dismissListener != null) {
                currentDialog.setOnDismissListener(dismissListener);
            }
            currentDialog.show();
        }
    }

    /**
     * YES/NO付きダイアログ表示
     *
     * @param context
     *            コンテキスト
     * @param title
     *            ダイアログタイトル
     * @param message
     *            メッセージ
     * @param positiveListener
     *            yesボタン押下された時のリスナー
     * @param negativeListener
     *            noボタン押下された時のリスナー
     * @param dismissListener
     *            ダイアログが破棄された時のリスナー
     */
    public static void showChoiceDialog(Context context, final String title,
                                        String message, OnClickListener positiveListener,
                                        OnClickListener negativeListener,
                                        OnDismissListener dismissListener) {

        // Each button is added only when its listener is non-null; a call made while another
        // dialog is showing is dropped without error.
        if (currentDialog == null || !currentDialog.isShowing()) {
            AlertDialog.Builder dialog = new CustomAlertDialogBuilder(context);
            dialog.setMessage(message);
            dialog.setTitle(title);
            dialog.setIcon(android.R.drawable.ic_dialog_alert);
            if (null != positiveListener) {
                dialog.setPositiveButton(ResourceIds.positiveButton, positiveListener);
            }
            if (null != negativeListener) {
                dialog.setNegativeButton(ResourceIds.negativeButton, negativeListener);
            }
            dialog.setCancelable(false);
            currentDialog = dialog.create();
            if (dismissListener != null) {
                currentDialog.setOnDismissListener(dismissListener);
            }
            currentDialog.show();
        }
    }

    /**
     * Returns true when the book is expired, even if the delete dialog could not appear because
     * another dialog was showing.
     */
    public static boolean openBookIfAvailable(Context context, ContentInfo2 info) {
        boolean isExpired = false;
        // 期限切れの場合はダイアログを表示
        if (BookAppUtil.isBookExpired(context, info.getGroupName())) {
            // ダイアログ表示
            DeskUtil.showDeleteDialog(context, info);
            isExpired = true;
        }
        return isExpired;
    }

    public static boolean equalsSafe(String str1, String str2) {
        if (str1 == null) {
            // A null first argument equals only null: equalsSafe(null, null) is true, and
            // equalsSafe(null, "a") is false.
            return str1 == str2;
        } else {
            return str1.equals(str2);
        }
    }

    public static int compareSafe(String str1, String str2) {
        // Nulls sort before any string: compareSafe(null, "a") is -1 and compareSafe("a", null) is
        // 1.
        if (str1 == null && str2 == null) {
            return 0;
        }
        if (str1 == null) {
            return -1;
        }
        if (str2 == null) {
            return 1;
        }
        return str1.compareTo(str2);
    }

    /**
     * 日付整形(端末のタイムゾーン)
     *
     * @param date
     *            整形前日付
     * @return 整形後日付
     */
    public static String formatDateLocal(Date date) {
        // No time zone is set, so the device default applies, unlike formatDateGmt.
        DateFormat utcFormat = new SimpleDateFormat(
                DeskUtil.DATE_MINUTE_FORMAT);
        // 整形日付を返却
        return utcFormat.format(date);
    }

    public static void showErrorDialog(Context context) {
        if (currentDialog == null || !currentDialog.isShowing()) {
            // Same single-dialog guard as the other show methods.
            AlertDialog.Builder builder = new CustomAlertDialogBuilder(context);
            builder.setTitle(ResourceIds.noticeTitle);
            builder.setMessage(ResourceIds.errorMessage);
            builder.setIcon(android.R.drawable.ic_dialog_alert);
            builder.setPositiveButton(ResourceIds.okButton
                    , new RefreshOnClickListener(context));
            builder.setCancelable(false);
            currentDialog = builder.create();
            currentDialog.show();
        }
    }

    public static void showDeleteDialog(Context context, ContentInfo2 info) {
        int arrayId;
        int period = info.getSize();
        // 8 selects the reflow expiry message; any other value selects the general one.
        if (period == 8) {
            arrayId = ResourceIds.expiredMessageReflow;
        } else {
            arrayId = ResourceIds.expiredMessage;
        }
        if (currentDialog == null || !currentDialog.isShowing()) {
            AlertDialog.Builder builder = new CustomAlertDialogBuilder(context);
            builder.setCancelable(false);
            builder.setTitle(ResourceIds.messageTitle);
            builder.setMessage(arrayId);
            builder.setIcon(android.R.drawable.ic_dialog_alert);
            // ClearDataListener clears expired data on the first OK press and then dismisses this
            // dialog.
            builder.setPositiveButton(ResourceIds.okButton, new ClearDataListener(context));
            currentDialog = builder.create();
            currentDialog.show();
        }
    }

    public static int updateLastSubDate(Context context, ContentInfo2 info) {
        int res = RESULT_OK;
        boolean ret = false;
        int retryCount = 0;
        // At most two attempts, stopping early on success; the result reflects the last attempt,
        // so a full database followed by a false return gives RESULT_ERROR, and a failure followed
        // by a success gives RESULT_OK.
        while (retryCount < 2 && !ret) {
            try {
                ret = ContentManager.markCompleted(context, info.getContentId());
                if(ret) {
                    res = RESULT_OK;
                }else{
                    res = RESULT_ERROR;
                }
            } catch (SQLiteFullException e) {
                // The general Exception catch below would otherwise absorb this case; the order
                // makes a full database report RESULT_FULL.
                LogUtil.error(TAG, "failed to update data's lastsub_date", e);
                ret = false;
                res = RESULT_FULL;
            } catch (Exception e) {
                LogUtil.error(TAG, "failed to update data's lastsub_date", e);
                ret = false;
                res = RESULT_ERROR;
            }
            retryCount++;
        }
        return res;
    }

}
