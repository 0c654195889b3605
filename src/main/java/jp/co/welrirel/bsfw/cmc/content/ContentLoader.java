/*
 * Loads Content entries from the author table. It builds a filter from a BookViewSetting option,
 * fetches APP_URI pages plus the PRE_URI table through CmcResolver.queryPaged, copies every cursor
 * into one array, and sorts it with BookmarkKeyComparator. Reading can stop early on cancellation
 * or low memory; the remaining cursors are then closed unread and the array is shrunk to the rows
 * actually read. readContents closes each non-null cursor it is given.
 */
package jp.co.welrirel.bsfw.cmc.content;

import android.content.Context;
import android.database.Cursor;

import java.util.Arrays;

import jp.co.welrirel.bsfw.cmc.provider.AuthorTable;
import jp.co.welrirel.bsfw.setting.bookview.BookViewSetting;

/**
 *
 * Contentクラスを取得するためのクラスです。<br>
 *
 */
public class ContentLoader {

    private ContentLoader() {
    }

    /**
     * Loads without cancellation; like loadContents, it returns null for a null context.
     */
    public static Content[] getContents(final Context context) {
        return loadContents(context, null);
    }

    /**
     * コンテンツの一覧を取得します。<br>
     *
     * @param context コンテキスト
     * @param cancelFlag 中断フラグ(null可)
     * @return Content 配列、コンテキストがnullの場合はnullを返す
     */
    public static Content[] loadContents(final Context context, final CancelFlag cancelFlag) {

        Content[] results = null;

        // A null context skips everything and yields null, not an empty array.
        if (context != null) {
            final BookViewSetting setting = new BookViewSetting(context);
            final boolean isHiddenBookNotify = setting.isNotifyOnChange();

            final StringBuffer filter = new StringBuffer();

            // When the setting is on, only author_ids of tbl_contents_author rows qualify, and
            // only those with no matching tbl_contents row whose tag_id is -1 and whose
            // delete_flag is not 1.
            if (isHiddenBookNotify) {
                filter.append(" author_id IN ")
                .append("(")
                .append(" SELECT A.author_id FROM tbl_contents_author A ")
                .append(" WHERE NOT EXISTS ")
                .append("(")
                        .append("SELECT B.contents_id FROM tbl_contents B WHERE")
                        .append(" A.contents_id = B.contents_id ")
                        .append(" AND ")
                        .append(" B.tag_id = ").append(-1)
                        .append(" AND ")
                        .append(" B.delete_flag != ").append(1)
                        .append(")")
                        .append(")");
            }

            // Contains no LIMIT, so queryPaged appends LIMIT clauses and pages the APP_URI query.
            final String sortOrder = "ORDER BY "
                    + AuthorTable.AUTHOR_KANA
                    ;

            final Cursor[] cursors = CmcResolver.queryPaged(context.getContentResolver(), "author",
                    Content.getProjection(), filter.toString(), sortOrder, cancelFlag);

            // readContents never returns null, so the sort always runs. The final order is
            // BookmarkKeyComparator's, and equal elements keep cursor order because Arrays.sort on
            // objects is stable.
            results = readContents(context, cursors, cancelFlag);
            Arrays.sort(results, new BookmarkKeyComparator());
        }
        return results;
    }

    /**
     * Content情報の配列を取得します。<br>
     *
     * @param cursor Cursor配列
     * @return Content 配列
     */
    private static Content[] readContents(final Context context, final Cursor[] cursor,
                final CancelFlag cancelFlag) {

        final BookViewSetting setting = new BookViewSetting(context);
        // Decides which of the two copy loops below runs.
        final boolean isHiddenBookNotify = setting.isNotifyOnChange();

        // 一時配列をつくります
        int count = 0;
        // The first pass sizes the temp array from every non-null cursor's count, including
        // cursors later skipped. Example: counts 5000, 5000 and 300 give 10,300 slots.
        for (int ci = 0; ci < cursor.length; ci++) {
            if (cursor[ci] != null) {
                final int subCount = cursor[ci].getCount();
                count += subCount;
            }
        }

        // 返却用配列を確保します
        Content[] results = null;
        Content[] tempResults = new Content[count];

        // 配列にします。途中でメモリが逼迫する場合があるので、4つ目以降のカーソルではメモリ監視も行います。
        int offs = 0;
        for (int ci = 0; ci < cursor.length; ci++) {
            if (cursor[ci] != null) {

                // Once cancelled, this cursor and each later one are closed unread, and rows
                // already copied are kept.
                if ((cancelFlag != null) && cancelFlag.isCancelled()) {
                    cursor[ci].close();
                    continue;
                }

                final Cursor subCursor = cursor[ci];
                // Memory is checked only for array index 3 and later, so the first three cursors
                // are always read. An OutOfMemoryError skips just this cursor, and the next one is
                // checked again.
                if (ci > 2) {
                    try {
                        CmcResolver.checkMemory();
                    } catch (final OutOfMemoryError err) {
                        // メモリ逼迫時はこのカーソルを読み込まずに閉じます
                        subCursor.close();
                        continue;
                    }
                }
                final int subCount = subCursor.getCount();
                // With a zero-count cursor, moveToFirst fails and neither loop body runs.
                subCursor.moveToFirst();
                // Both loops copy rows in cursor order; this one keeps only entries whose delete
                // flag is 0.
                if (isHiddenBookNotify) {
                    for (int i = 0; i < subCount; i++) {
                        final Content entry = new Content(subCursor);

                        if (entry.getDeleteFlag() == 0) {
                            tempResults[offs] = entry;
                            offs++;
                        }

                        subCursor.moveToNext();
                    }
                } else {
                    for (int i = 0; i < subCount; i++) {
                        tempResults[offs] = new Content(subCursor);
                        subCursor.moveToNext();
                        offs++;
                    }
                }
                // 読み込んだので閉じます
                subCursor.close();
            }
        }

        // 配列の数が読み込み数と異なる場合は調整します
        if (tempResults.length != offs) {
            results = new Content[offs];
            System.arraycopy(tempResults, 0, results, 0, offs);
        } else {
            results = tempResults;
        }
        return results;
    }

}
