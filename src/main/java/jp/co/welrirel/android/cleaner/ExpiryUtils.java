/*
 * Static helpers that judge download entries and stored contents by time, flag, status or product
 * code. Times are whole minutes since the epoch in GMT. currentTimeInMinutes returns that clock
 * only when the server time check gives 0, and -16 otherwise. Every time-based predicate treats a
 * negative clock as "not expired". Each count method runs one predicate over an array, returning
 * -1 for a null array and 0 for an empty one.
 */
package jp.co.welrirel.android.cleaner;

import android.content.Context;
import android.util.Log;

import java.util.Calendar;
import java.util.TimeZone;

import jp.co.welrirel.android.ipc.service.aidl.MediaEntry;
import jp.co.welrirel.android.ipc.service.aidl.PlaybackState;
import jp.co.welrirel.bsfw.serversync.apis.ServerTimeChecker;

/**
 * <pre>
 * <b>クラス名</b> : ExpiryUtils
 * <b>機能概要</b> : 期限切れ関連ユーティリティ
 * </pre>
 */
public class ExpiryUtils {
    /**
     * -0x10 is -16, the failure value; callers detect it with now >= 0. On success, for example,
     * 1,200,000,000,000 ms / 60000 gives 20,000,000 minutes.
     */
    public static int currentTimeInMinutes(Context context) {
        int min = -0x10;
        if (new ServerTimeChecker(context).checkWithAuthFallback() == 0) {
            min = (int) (Calendar.getInstance(TimeZone.getTimeZone("GMT")).getTimeInMillis() / 60000L);
        }
        Log.d("[NSC]CurrentTimeInMinutes", "minutes = " + min);
        return min;
    }

    /**
     * 期間文字列 (日: 1-3文字目, 時: 5-7文字目, 分: 8-10文字目) を初回利用時刻に加算する
     */
    public static int parseExpireMinutes(String tag, int ext) {
        // A negative ext means the content was never used and is returned unchanged. Otherwise
        // characters 1-2 of the tag are days, 5-6 hours and 8-9 minutes. For digits "02", "03",
        // "15" this adds (2*24+3)*60+15 = 3075 minutes. A tag shorter than 10 characters, or with
        // non-digits there, throws.
        int min = ext;
        if (min >= 0) {
            min += (Integer.valueOf(tag.substring(1, 3)) * 24 + Integer.valueOf(tag.substring(5, 7))) * 60
                    + Integer.valueOf(tag.substring(8, 10));
        } else {
            Log.d("[NSC]CalcExpireDate", "Never seen content.");
        }
        return min;
    }
    /**
     * Gives expiry minute minus now, so a negative value means overdue. When the clock fails, the
     * clock's own -16 is returned instead, which looks the same as 16 minutes overdue.
     */
    public static int calcRemainMinutes(String tag, int ext, Context context) {
        int min = currentTimeInMinutes(context);
        if (min >= 0) {
            min = parseExpireMinutes(tag, ext) - min;
        } else {
            Log.e("[NSC]CalcRemainMinutes", "First use time error(" + min + ").");
        }
        return min;
    }
    /**
     * Counts entries with non-zero flags, and null elements count as unflagged.
     */
    public static int countFlaggedDownloads(MediaEntry[] list) {
        int count = -1;
        if (list != null) {
            count = 0;
            for (int index = 0; index < list.length; index++) {
                if (isDownloadFlagged(list[index])) {
                    count++;
                }
            }
        }
        return count;
    }
    public static int countExpiredDownloads(MediaEntry[] list, Context context) {
        int count = -1;
        if (list != null) {
            count = 0;
            for (int index = 0; index < list.length; index++) {
                if (isDownloadExpired(list[index], context)) {
                    count++;
                }
            }
        }
        return count;
    }
    // プレビュー版コンテンツの件数を数える
    public static int countFlaggedContents(PlaybackState[] list) {
        int count = -1;
        if (list != null) {
            count = 0;
            for (int index = 0; index < list.length; index++) {
                if (hasPreviewSuffix(list[index])) {
                    count++;
                }
            }
        }
        return count;
    }

    public static int countExpiredContents(PlaybackState[] list, Context context) {
        int count = -1;
        if (list != null) {
            count = 0;
            for (int index = 0; index < list.length; index++) {
                if (isContentExpired(list[index], context)) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * clear() resets every field to the epoch base, and setting MINUTE to a large value relies on
     * lenient rollover into hours and days. The result matches GMT minutes only if date's time
     * zone is GMT.
     */
    public static void setCalendarToMinutes(int minutes, Calendar date) {
        if (date != null && minutes >= 0) {
            date.clear();
            date.set(Calendar.MINUTE, minutes);
        } else {
            Log.e("[NSC]Minutes2Date", "Illegal parameter.");
        }
    }

    public static boolean isDownloadFlagged(MediaEntry entry) {
        boolean flag = false;
        if (entry != null) {
            if (entry.getFlags() != 0) {
                flag = true;
            }
        }
        return flag;
    }

    public static boolean isDownloadExpired(MediaEntry entry, Context context) {
        boolean flag = false;
        if (entry != null) {
            int now = currentTimeInMinutes(context);
            // The comparison is strict, so an entry whose expiry minute equals now is not yet
            // expired.
            if (now >= 0 && now > entry.getExpireMinutes()) {
                flag = true;
            }
        }
        return flag;
    }

    public static boolean isContentFlagged(PlaybackState state) {
        // A null state counts as flagged, while isDownloadFlagged returns false for null.
        boolean flag = true;
        if (state != null) {
            flag = state.getFlag() != 0;
        }
        return flag;
    }
    public static boolean isContentExpired(PlaybackState state, Context context) {
        boolean flag = false;
        if (state != null) {
            int now = currentTimeInMinutes(context);
            if (now >= 0 && now > state.getExpireMinutes()) {
                flag = true;
            }
        }
        return flag;
    }

    /**
     * A null entry reports inactive (true).
     */
    public static boolean isDownloadInactive(MediaEntry entry) {
        boolean flag = true;
        if (entry != null) {
            flag = entry.getInactiveFlag() != 0;
        }
        return flag;
    }

    /**
     * True for a null state or for status 1, 3 or 4.
     */
    public static boolean isSdContentTypeMatch(PlaybackState state) {
        boolean flag = true;
        if (state != null) {
            int status = state.getStatus();
            flag = status == 1 || status == 3 || status == 4;
        }
        return flag;
    }

    /**
     * The limit is first-use minutes plus the tag's period. A never-used content (negative first
     * use) gives a negative limit and so is never past limit.
     */
    public static boolean isPastLimitContent(PlaybackState state, Context context) {
        boolean flag = false;
        if (state != null) {
            int limit = parseExpireMinutes(state.getLimitPeriod(), state.getFirstUseMinutes());
            int now = currentTimeInMinutes(context);
            if (limit >= 0 && now >= 0 && now > limit) {
                flag = true;
            }
        }
        return flag;
    }
    public static int countPastLimitContents(PlaybackState[] list, Context context) {
        int count = -1;
        if (list != null) {
            count = 0;
            for (int index = 0; index < list.length; index++) {
                if (isPastLimitContent(list[index], context)) {
                    count++;
                }
            }
        }
        return count;
    }
    public static boolean isDownloadTypeMatch(MediaEntry entry) {
        boolean flag = true;
        if (entry != null) {
            int status = entry.getStatus();
            flag = status == 1 || status == 3 || status == 4;
        }
        return flag;
    }

    /**
     * A null state or a null product code gives false.
     */
    public static boolean hasPreviewSuffix(PlaybackState state) {
        boolean flag = false;
        if (state != null) {
            String code = state.getProductCode();
            if (code != null && code.endsWith("A")) {
                flag = true;
            }
        }
        return flag;
    }
}
