/*
 * Static helpers shared by the bookshelf screens: they map label and menu indexes to drawable IDs
 * and label strings, turn byte counts and stored timestamps into display text, and hand out cover
 * bitmaps. Four default cover bitmaps are decoded from resources on first request and kept in
 * static fields, so every caller shares the same instances until releaseBitmaps drops them and the
 * next request decodes again. loadCoverBitmap reads only small JPEG files from disk and otherwise
 * falls back to the default cover. The private constructor keeps the class from being
 * instantiated.
 */
package jp.co.welrirel.exapps.bookshelfapp;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import jp.co.welrirel.util.DrawableIds;
import jp.co.welrirel.util.ResourceIds;
import jp.co.welrirel.util.log.LogUtil;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * 書棚アプリ内クラスで使用する共通ヘルパークラス.
 *
 * 主に共通なメソッドの定数を格納する。
 *
 */
public class BookshelfUtil {

    /** 1KBのBytes数. */
    private static final int BYTES_PER_KB = 1024;

    /** 10B/KB/MB. */
    private static final int SMALL_SIZE_LIMIT = 10;

    /** 100B/KB/MB. */
    private static final int MEDIUM_SIZE_LIMIT = 100;

    /** 小数点丸め補正値0.005. */
    private static final float SMALL_ROUND_OFFSET = 0.005f;

    /** 小数点丸め補正値0.05. */
    private static final float MEDIUM_ROUND_OFFSET = 0.05f;

    /** 表紙のビットマップ - デフォルト用. */
    private static Bitmap DEFAULT_COVER;

    /** 本用表紙のビットマップ. */
    private static Bitmap BOOK_COVER;

    /** 書庫用表紙のビットマップ. */
    private static Bitmap FOLDER_COVER;

    /** 表紙なし用ビットマップ. */
    private static Bitmap NO_COVER;

    /** サムネイル表示のサイズ (幅および高さ). */
    private static final int THUMBNAIL_MAX_PX = 200;

    /** レイアウトモード: 通常. */
    public static final int LAYOUT_MODE_NORMAL = 0;

    /** レイアウトモード: リスト. */
    public static final int LAYOUT_MODE_LIST = 1;

    /** レイアウトモード: グリッド. */
    public static final int LAYOUT_MODE_GRID = 2;

    /** レイアウトモード: コンパクト. */
    public static final int LAYOUT_MODE_COMPACT = 4;

    /** 更新日文字列フォーマット(秒まで). */
    public static final String DATE_FORMAT_SECONDS = "yyyy/MM/dd HH:mm:ss";

    /** 更新日文字列フォーマット(分まで). */
    public static final String DATE_FORMAT_MINUTES = "yyyy/MM/dd HH:mm";

    /** 更新日文字列フォーマット(日まで). */
    public static final String DATE_FORMAT_DAYS = "yyyy/MM/dd";

    /** 使用タイムゾーン. */
    public static final String GMT_TIME_ZONE = "Etc/GMT";

    /** TAG. */
    private static final String TAG = "BookshelfUtil";

    /** 1分(60s). */
    private static final int SECONDS_PER_MINUTE = 60;

    /** 1時間(60分). */
    private static final int MINUTES_PER_HOUR = 60;

    /** SampleSize 4 is used for getting large cover image. */
    private static final int SAMPLE_SIZE_LARGE = 4;

    /** アイコンインデックス: アイコンなし. */
    private static final int ICON_INDEX_0 = 0;

    /** アイコンインデックス: 青丸. */
    private static final int ICON_INDEX_1 = 1;

    /** アイコンインデックス: 赤丸. */
    private static final int ICON_INDEX_2 = 2;

    /** アイコンインデックス: 緑丸. */
    private static final int ICON_INDEX_3 = 3;

    /** アイコンインデックス: 黄丸. */
    private static final int ICON_INDEX_4 = 4;

    /** アイコンインデックス: 黒丸. */
    private static final int ICON_INDEX_5 = 5;

    /** メニューインデックス: 選択. */
    private static final int MENU_INDEX_0 = 0;

    /** メニューインデックス: 全て選択. */
    private static final int MENU_INDEX_1 = 1;

    /** メニューインデックス: 並び替え. */
    private static final int MENU_INDEX_2 = 2;

    /** メニューインデックス: 一括編集. */
    private static final int MENU_INDEX_3 = 3;

    /** メニューインデックス: 書庫に入れる. */
    private static final int MENU_INDEX_4 = 4;

    /** メニューインデックス: 書棚編集. */
    private static final int MENU_INDEX_5 = 5;

    /** メニューインデックス: 書棚の追加. */
    private static final int MENU_INDEX_6 = 6;

    /** メニューインデックス: 削除. */
    private static final int MENU_INDEX_7 = 7;

    /**
     * Constructor 隠蔽.
     */
    private BookshelfUtil() {
        //-- 何もしない
    }

    /**
     * ラベル番号からアイコンIDを返す.
     *
     * @param label ラベル番号
     * @return アイコンID
     */
    public static int getIconResId(final int label) {

        // Starts at the same icon as index 0 and the default case, so any label outside 0 to 5
        // yields the no-label icon.
        int iconId = DrawableIds.b0_ICON;

        switch (label) {
        //-- 指定なし(ラベル色なし)
        case ICON_INDEX_0:
            iconId = DrawableIds.b0_ICON;
            break;
        //-- 青丸ラベル
        case ICON_INDEX_1:
            iconId = DrawableIds.b_LAVERL;
            break;
        //-- 赤丸ラベル
        case ICON_INDEX_2:
            iconId = DrawableIds.r_LAVERL;
            break;
        //-- 緑丸ラベル
        case ICON_INDEX_3:
            iconId = DrawableIds.g_LAVERL;
            break;
        //-- 黄丸ラベル
        case ICON_INDEX_4:
            iconId = DrawableIds.y_LAVERL;
            break;
        //-- 黒丸ラベル
        case ICON_INDEX_5:
            iconId = DrawableIds.bl_LAVERL;
            break;
        // An unknown label falls back to the no-label icon instead of failing.
        default:
        //-- error
            iconId = DrawableIds.b0_ICON;
            break;
        }
        return iconId;
    }

    /**
     * 表紙のデフォルトを返す.
     *
     * @param context アクティビティCONTEXT
     * @return 表紙のビットマップ
     */
    public static Bitmap getDefaultCover(final Context context) {

        // Decoded once and kept in a static field, so the context only matters on the first call
        // after start or after releaseBitmaps.
        if (DEFAULT_COVER == null) {
            //-- 本のサムネイル表紙
            DEFAULT_COVER = BitmapFactory.decodeResource(context.getResources(),
                    DrawableIds.bookcovernormal);
        }
        return DEFAULT_COVER;
    }

    /**
     * 表紙のビットマップを読み込む.
     * 読み込めない場合はデフォルトの表紙を返す
     *
     * @param context アクティビティCONTEXT
     * @param filePath 画像ファイルパス
     * @param largeImage SampleSize4用フラグ
     * @return 表紙のビットマップ
     */
    public static Bitmap loadCoverBitmap(final Context context,
            final String filePath, final boolean largeImage) {

        // Stays null on every path that rejects the file, so the single null check at the end
        // supplies the default cover.
        Bitmap bitmap = null;

        // A null path skips all decoding and goes straight to the default cover.
        if (filePath != null) {
            //-- jpegフォーマットの場合のみ読み込む
            if (filePath.matches(".*\\.[jJ][pP][eE][gG]")
                    || filePath.matches(".*\\.[jJ][pP][gG]")) {

                //-- 画像の縦横のサイズを調べる
                BitmapFactory.Options options = new BitmapFactory.Options();
                // With inJustDecodeBounds set, the next decode reads only the image header into
                // outWidth and outHeight and returns no pixels.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(filePath, options);

                //-- サイズが最大値以内の場合のみ読み込む
                if (options.outWidth
                        <= THUMBNAIL_MAX_PX
                        && options.outHeight
                        <= THUMBNAIL_MAX_PX) {

                    //-- 面積が3600を超える場合はSampleSize4で縮小する
                    if (largeImage && options.outHeight
                            * options.outWidth
                            > 3600) {

                        // Reached only for images of at most 200 by 200 px whose area exceeds
                        // 3600, for example 100 by 50 = 5000; turning bounds mode off and reusing
                        // the options decodes at about a quarter of each side.
                        options.inJustDecodeBounds = false;
                        options.inSampleSize = SAMPLE_SIZE_LARGE;
                        bitmap = BitmapFactory.decodeFile(filePath, options);
                    } else {
                        // Images with an area of 3600 or less, or any image when largeImage is
                        // false, decode at full size with default options.
                        bitmap = BitmapFactory.decodeFile(filePath);
                    }
                }
            }
        }

        //-- 表紙が設定されていない場合はデフォルトのイメージとする
        if (bitmap == null) {
            // Covers a null path, a name not ending in jpg or jpeg in any letter case, an image
            // wider or taller than 200 px, and a decode that returns null.
            bitmap = getDefaultCover(context);
        }
        return bitmap;
    }

    /**
     * ラベル番号からラベル色文字列を返す.
     *
     * @param context アクティビティCONTEXT
     * @param label ラベルnum
     * @return ラベル文字列
     */
    public static String getLabelString(final Context context,
            final int label) {

        // Each case reads a localized string resource from the context; the default repeats the
        // index 0 text.
        String labelStr = null;

        switch (label) {
        //-- 指定なし(ラベル色なし)
        case ICON_INDEX_0:
            labelStr = context.getString(
                    ResourceIds.TEXT_LABEL_SELECT_NONE);
            break;
        //-- 青丸ラベル
        case ICON_INDEX_1:
            labelStr = context.getString(
                    ResourceIds.TEXT_LABEL_BLUE);
            break;
        //-- 赤丸ラベル
        case ICON_INDEX_2:
            labelStr = context.getString(
                    ResourceIds.TEXT_LABEL_RED);
            break;
        //-- 緑丸ラベル
        case ICON_INDEX_3:
            labelStr = context.getString(
                    ResourceIds.TEXT_LABEL_GREEN);
            break;
        //-- 黄丸ラベル
        case ICON_INDEX_4:
            labelStr = context.getString(
                    ResourceIds.TEXT_LABEL_YELLOW);
            break;
        //-- 黒丸ラベル
        case ICON_INDEX_5:
            labelStr = context.getString(
                    ResourceIds.TEXT_LABEL_BLACK);
            break;
        // An unknown label shows the same text as no label.
        default:
        //-- error
            labelStr = context.getString(
                    ResourceIds.TEXT_LABEL_SELECT_NONE);
            break;
        }

        return labelStr;
    }

    /**
     * ファイルサイズを見やすい単位表示に調整する.
     * 2桁でX.Y, 1桁でX.YZ
     * 3桁以上は整数の表示
     *
     * @param context アクティビティコンテキスト
     * @param size バイト
     * @return フォーマット後文字列
     */
    public static String formatFileSize(final Context context,
            final long size) {

        // Byte counts below 1024, including zero and negative values, print as the whole number
        // plus the localized bytes unit; larger sizes are divided by the matching power of 1024
        // and passed to formatSizeValue with a fixed unit literal.
        StringBuffer strSize = new StringBuffer("");

        if (size < BYTES_PER_KB) {

            //-- サイズ(B)
            strSize.append(size).append(
                    context.getString(ResourceIds.TEXT_LIBRARY_BYTES));

        } else if (size >= BYTES_PER_KB && size < 1024 * 1024) {
            //-- サイズ(KB)
            final double maxKb = 1024.0;
            // This branch covers 1024 to 1048575 bytes, so the value passed is at least 1.0 and
            // below 1024.
            strSize = formatSizeValue(size / maxKb, "KB");

        } else if (size >= 1024 * 1024 && size < 1024 * 1024 * 1024) {
            //-- サイズ(MB)
            final double maxMb = 1024.0 * 1024.0;
            // Covers 1 MB up to just under 1 GB; 1024 * 1024 * 1024 still fits in an int, so the
            // bound does not overflow.
            strSize = formatSizeValue(size / maxMb, "MB");

        } else {
            //-- サイズ(GB)
            final double maxGb = 1024.0 * 1024.0 * 1024.0;
            // Everything from 1 GB up lands here; values of 100 or more print as integers, for
            // example 150.7 GB shows as 150GB.
            strSize = formatSizeValue(size / maxGb, "GB");
        }

        return strSize.toString();
    }

    /**
     * yyyy/MM/dd HH:mm:ss形式の日付文字列を、
     * 指定した形式にフォーマットする.
     * 入力の日付は Etc/GMT として解釈する
     *
     * @param toFormat フォーマット
     * @param date 日付
     * @return フォーマット後文字列
     */
    public static String reformatDate(final DateFormat toFormat,
            final String date) {

        // Starts as the input text, so when parsing fails the caller gets the original string back
        // unchanged.
        String fmtdDate = date;
        DateFormat dateformatter = null;
        Date fromDate = null;
        try {
            //-- 日付を始めにUTC+0として解釈する
            dateformatter = new SimpleDateFormat(DATE_FORMAT_SECONDS);
            dateformatter.setTimeZone(TimeZone.getTimeZone(GMT_TIME_ZONE));
            fromDate = dateformatter.parse(date);

            fmtdDate = toFormat.format(fromDate);

        } catch (ParseException e) {
            //-- 日付変換エラーの場合は元の文字列を返す
            LogUtil.error(TAG, e, "ParseException");
        }
        // Returns either the reformatted text or, after a logged ParseException, the untouched
        // input.
        return fmtdDate;
    }

    /**
     * フォーマットされたメモリサイズ文字列を指定したフォーマットで返す.
     *
     * @param size フォーマット対象文字列
     * @param str 単位文字列
     * @return フォーマット後文字列
     */
    private static StringBuffer formatSizeValue(final double size,
            final String str) {

        StringBuffer strSize = new StringBuffer("");

        // Values from 1 to below 10 keep two decimals, 10 to below 100 one decimal, anything else
        // becomes a truncated integer; the offset is subtracted before ROUND_DOWN, for example
        // 3.4567 - 0.005 = 3.4517 kept as 3.45, and 45.67 - 0.05 = 45.62 kept as 45.6.
        if (size >= 1 && size < SMALL_SIZE_LIMIT) {
            //-- 小数点2桁(ROUND DOWN)
            strSize.append(BigDecimal.valueOf(
                    size - SMALL_ROUND_OFFSET)
                    .setScale(
                     2,
                     BigDecimal.ROUND_DOWN).toString())
                .append(str);

        } else if (size >= SMALL_SIZE_LIMIT && size < MEDIUM_SIZE_LIMIT) {
            //-- 小数点1桁(ROUND DOWN)
            strSize.append(BigDecimal.valueOf(
                    size - MEDIUM_ROUND_OFFSET)
                    .setScale(
                     1,
                     BigDecimal.ROUND_DOWN).toString())
                .append(str);

        } else {
            //-- 整数(小数点無視)
            strSize.append((long) size).append(str);
        }
        // In the last branch the long cast drops the fraction, so 512.9 shows as 512.
        return strSize;
    }

    /**
     * 表紙のデフォルト系を解放する.
     *
     */
    public static void releaseBitmaps() {
        // Only the static references are dropped; each getter decodes its resource again on its
        // next call.
        DEFAULT_COVER = null;
        BOOK_COVER = null;
        FOLDER_COVER = null;
        NO_COVER = null;
    }

    /**
     * 文字列nullチェックとスペースチェック(trim).
     *
     * @param str 判定文字列
     * @return 判定ステータス
     */
    public static boolean isBlank(final String str) {
        // True for null, empty and whitespace-only text; trim removes every character up to the
        // space, so tabs and newlines also count as blank.
        return str == null
                || str.trim().length()
                == 0;
    }

    /**
     * メニューインデックスからアイコンIDを返す.
     *
     * @param idx メニューインデックス
     * @return アイコンID
     */
    public static int getMenuResId(final int idx) {

        // Indexes outside 0 to 7 fall to the default, which gives the select-all icon rather than
        // the index 0 icon.
        int iconId = DrawableIds.b_select_LIST;

        switch (idx) {
        //-- 選択
        case MENU_INDEX_0:

            iconId = DrawableIds.b_select_LIST;
            break;
        //-- 全て選択
        case MENU_INDEX_1:

            iconId = DrawableIds.b_all_select_LIST;
            break;
        //-- 並び替え
        case MENU_INDEX_2:

            iconId = DrawableIds.b_sort_LIST;
            break;
        //-- 一括編集
        case MENU_INDEX_3:

            iconId = DrawableIds.b_edit_LIST;
            break;
        //-- 書庫に入れる
        case MENU_INDEX_4:

            iconId = DrawableIds.b_Move_BOOK_LIST;
            break;
        //-- 書棚編集
        case MENU_INDEX_5:

            iconId = DrawableIds.b_folder_edit_LIST;
            break;
        //-- 書棚の追加
        case MENU_INDEX_6:

            iconId = DrawableIds.b_folder_add_LIST;
            break;
        //-- 削除
        case MENU_INDEX_7:

            iconId = DrawableIds.b_delete_LIST;
            break;
        default:
        //--全て選択
            iconId = DrawableIds.b_all_select_LIST;
            break;
        }
        return iconId;
    }

    /**
     * 本用表紙のデフォルトを返す.
     *
     * @param context アクティビティCONTEXT
     * @return 表紙のビットマップ
     */
    public static Bitmap getBookCover(final Context context) {

        // Same lazy static cache as the default cover, cleared by releaseBitmaps.
        if (BOOK_COVER == null) {
            //-- 本のサムネイル表紙
            BOOK_COVER = BitmapFactory.decodeResource(context.getResources(),
                    DrawableIds.b_COVER);
        }
        return BOOK_COVER;
    }

    /**
     * コードに応じた空表示用の文字列を返す.
     *
     * @param context アクティビティCONTEXT
     * @param code コード
     * @return 表示文字列
     */
    public static String getEmptyMessage(final Context context, 
    		final int code) {
        // Code 0 picks the empty-search message; every other code, negative values included, picks
        // the general empty message.
        return code == ICON_INDEX_0
                ? context.getString(
                        ResourceIds.TEXT_BOOK_EMPTY_SEARCH)
                : context.getString(
                        ResourceIds.TEXT_BOOK_EMPTY);
    }

    /**
     * StringがNullのときはブランク文字列を返す.
     *
     * @param source str
     * @return result str
     */
    public static String nullToEmpty(final String source) {
        // Non-null input comes back as the same instance, whitespace included; only null becomes
        // an empty string.
        String result = source;
        if (source == null) {
            result = "";
        }
        return result;
    }

    /**
     * 書庫用表紙のデフォルトを返す.
     *
     * @param context アクティビティCONTEXT
     * @return 表紙のビットマップ
     */
    public static Bitmap getFolderCover(final Context context) {

        // Decoded on first request and shared until releaseBitmaps clears it.
        if (FOLDER_COVER == null) {
            //-- 書庫のサムネイル表紙
            FOLDER_COVER = BitmapFactory.decodeResource(context.getResources(),
                    DrawableIds.b_FOLDER);
        }
        return FOLDER_COVER;
    }

    /**
     * 表紙なし用のデフォルトを返す.
     *
     * @param context アクティビティCONTEXT
     * @return 表紙のビットマップ
     */
    public static Bitmap getNoCover(final Context context) {

        // Decoded on first request and shared until releaseBitmaps clears it.
        if (NO_COVER == null) {
            //-- 表紙なしのサムネイル
            NO_COVER = BitmapFactory.decodeResource(context.getResources(),
                    DrawableIds.n_COVER);
        }
        return NO_COVER;
    }
}
