/*
 * Reads and updates book records through the content resolver. Each query runs against the
 * registered-data URI and then the preinstalled-data URI, and the rows from both cursors are
 * merged into one ContentInfo2 array that may be filtered for secret contents and sorted. The
 * public list methods are thin wrappers that only choose a WHERE clause, its arguments and a
 * comparator, then pass them to list or query. Tags, dates, thumbnails and deletions are written
 * only to APP_URI, followed by notifyChange on a change URI. Inside every try block,
 * SQLiteFullException and SQLiteDatabaseCorruptException are rethrown, while other exceptions are
 * logged and turned into false or no rows.
 */
package jp.co.welrirel.bsfw.cmc.content;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabaseCorruptException;
import android.database.sqlite.SQLiteFullException;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import jp.co.welrirel.bsfw.cmc.provider.BookmarkTable;
import jp.co.welrirel.bsfw.cmc.provider.ContentsTable;
import jp.co.welrirel.bsfw.cmc.provider.ContentsTagTable;
import jp.co.welrirel.bsfw.cmc.provider.InformationTable;
import jp.co.welrirel.bsfw.cmc.provider.ProviderHelper;
import jp.co.welrirel.bsfw.cmc.provider.SeriesTable;
import jp.co.welrirel.bsfw.cmc.provider.SubscriptTable;
import jp.co.welrirel.bsfw.setting.bookview.BookViewSetting;
import jp.co.welrirel.util.BookAppUtil;

/**
 * コンテンツ情報の取得・更新を行うためのクラスです。<br>
 * 本棚・デスク・クラウド本棚・ビューアから構造化データ(ContentManagerConnectorProvider)を参照します。<br>
 * <ul>
 * <li>一覧取得の int 引数は ContentInfo2 の種別(KIND_0:デスク用、KIND_1:本棚用)です。</li>
 * <li>タグ 0 はお気に入り(show_number が登録順)、タグ -1 は内密(シークレット本棚)です。</li>
 * <li>内密モード(BookViewSetting.isNotifyOnChange)では、内密のコンテンツを一覧から除きます。</li>
 * <li>登録データ(APP_URI)の次に、プリインストールデータ(PRE_URI)を検索します。</li>
 * </ul>
 */
public class ContentManager {

    /** 対象クラス名 */
    private static final String TAG = ContentManager.class.getSimpleName();

    /** お気に入りのタグID */
    private static final String TAG_FAVORITE = "0";

    /** 内密のタグID */
    private static final String TAG_SECRET = "-1";

    /** コンテンツIDの条件 */
    private static final String WHERE_ID = "mst_contents." + ContentsTable.CONTENTS_ID + "=?";

    /** 未読の条件 */
    private static final String WHERE_UNREAD = "mst_contents." + ContentsTable.LASTSUB_DATE + " IS NULL";

    /** 既読の条件 */
    private static final String WHERE_READ = "mst_contents." + ContentsTable.LASTSUB_DATE + " IS NOT NULL";

    /** 指定タグが付いている条件 */
    private static final String WHERE_TAGGED = "EXISTS (SELECT * FROM tbl_contents WHERE tbl_contents."
            + ContentsTagTable.COLUMN_CONTENTS_ID + "=mst_contents." + ContentsTable.CONTENTS_ID
            + " AND tbl_contents." + ContentsTagTable.COLUMN_TAG_ID + "=? AND tbl_contents."
            + ContentsTagTable.COLUMN_DELETE_FLAG + "=0)";

    /** 指定種別のしおりがある条件 */
    private static final String WHERE_BOOKMARKED = "EXISTS (SELECT * FROM all_bookmark_info WHERE all_bookmark_info."
            + BookmarkTable.CONTENTS_ID + "=mst_contents." + ContentsTable.CONTENTS_ID
            + " AND all_bookmark_info." + BookmarkTable.KIND + "=? AND all_bookmark_info."
            + BookmarkTable.DELETE_FLAG + "=0)";

    /** 有効期限が設定されている条件 */
    private static final String WHERE_LIMITED = "mst_contents." + ContentsTable.LIMIT_DATE
            + " IS NOT NULL AND mst_contents." + ContentsTable.LIMIT_DATE + " != ''";

    /** 詳細情報取得用カラム(KIND_12) */
    private static final String[] PROJECTION_INFO = {
            "mst_contents.detailinfo",
            "mst_contents." + ContentsTable.TITLE,
            "mst_contents." + ContentsTable.TITLE_KANA,
            "mst_contents." + ContentsTable.PURCHASE_DATE,
            "mst_contents." + ContentsTable.LASTSUB_DATE,
            "mst_contents." + ContentsTable.CONTENTS_FILEPATH,
            "mst_contents." + ContentsTable.AUTHOR,
            "mst_contents." + ContentsTable.CONTENTS_ID };

    /** 名前引き用カラム(種別、ID、タイトル、MIMEタイプ、ファイルパス) */
    private static final String[] PROJECTION_NAME = {
            "mst_contents.kind_flg",
            "mst_contents." + ContentsTable.CONTENTS_ID,
            "mst_contents." + ContentsTable.TITLE,
            "mst_contents." + ContentsTable.MIME_TYPE,
            "mst_contents." + ContentsTable.CONTENTS_FILEPATH };

    /** お知らせの名前引き用カラム(種別、ID、タイトル、MIMEタイプ、ファイルパス) */
    private static final String[] PROJECTION_NOTICE = {
            String.valueOf(ContentInfo2.KIND_8),
            InformationTable.TABLE_PREFIX + InformationTable.COLUMN_ID,
            InformationTable.TABLE_PREFIX + InformationTable.COLUMN_TITLE,
            InformationTable.TABLE_PREFIX + InformationTable.COLUMN_MIME_TYPE,
            InformationTable.TABLE_PREFIX + InformationTable.COLUMN_FILE_PATH };

    /** 作成禁止 */
    private ContentManager() {
    }

    // ==================================================================
    // 1件取得
    // ==================================================================

    /**
     * コンテンツ詳細(KIND_0)を取得します。コンテンツにない場合はお知らせ(getContentByName と同じ項目)を返します。
     * @param context コンテキスト
     * @param contentId コンテンツID
     * @return コンテンツ情報、該当なしの場合は null
     */
    public static ContentInfo2 getByKey(final Context context, final String contentId) {
        // The content table is searched first in both sources, with hideSecret false so secret
        // contents are returned too. Only when no row matches does it fall back to the information
        // table, so a notice ID also resolves.
        ContentInfo2 info = first(query(context, ContentInfo2.KIND_0, ContentInfo2.getProjection(ContentInfo2.KIND_0),
                WHERE_ID, new String[] { contentId }, null, null, null, false));
        return info != null ? info : getNotice(context, contentId);
    }

    /**
     * 種別(kind_flg)、タイトル、MIMEタイプ(getPath)、ファイルパス(getDecodedUri)を取得します。
     * コンテンツにない場合はお知らせ(種別は KIND_8)を返します。
     * @param context コンテキスト
     * @param contentId コンテンツID
     * @return コンテンツ情報、該当なしの場合は null
     */
    public static ContentInfo2 getContentByName(final Context context, final String contentId) {
        // getByColumns builds each row from the five PROJECTION_NAME columns by position, not
        // through the kind-based cursor constructor.
        ContentInfo2[] list = getByColumns(context, ContentsTable.NAME, PROJECTION_NAME, WHERE_ID,
                new String[] { contentId });
        // An empty array triggers the notice fallback as well as null does, and that fallback
        // gives null when the information table has no match either.
        return (list == null || list.length == 0) ? getNotice(context, contentId) : list[0];
    }

    /**
     * コンテンツ本体のファイルパス(getFilePath)を含む情報(KIND_12)を取得します。
     * @param context コンテキスト
     * @param contentId コンテンツID
     * @return コンテンツ情報、該当なしの場合は null
     */
    public static ContentInfo2 getContentInfo(final Context context, final String contentId) {
        // The projection is PROJECTION_INFO rather than the kind's own, and hideSecret is false,
        // so a secret content is still found.
        return first(query(context, ContentInfo2.KIND_12, PROJECTION_INFO, WHERE_ID,
                new String[] { contentId }, null, null, null, false));
    }

    // ==================================================================
    // 一覧取得
    // ==================================================================

    /** 未読のコンテンツ(購入日の新しい順) */
    public static ContentInfo2[] getContentsList(final Context context, final int kind) {
        // The overloads without a cancel flag pass null, so the query always reads every row.
        return getContentsList(context, kind, null);
    }

    /** 未読のコンテンツ(購入日の新しい順) */
    public static ContentInfo2[] getContentsList(final Context context, final int kind,
            final CancelFlag cancel) {
        // list() hides secret contents in secret mode. WHERE_UNREAD keeps only rows whose
        // last-read date is NULL, the column that markCompleted fills in.
        return list(context, kind, WHERE_UNREAD, null, cancel, new ExtraDescComparator());
    }

    /** 全コンテンツ(最終閲覧日の新しい順) */
    public static ContentInfo2[] getHistory(final Context context, final int kind) {
        return getHistory(context, kind, null);
    }

    /** 全コンテンツ(最終閲覧日の新しい順) */
    public static ContentInfo2[] getHistory(final Context context, final int kind,
            final CancelFlag cancel) {
        // There is no WHERE clause, so every row from both sources is included, unread ones too;
        // only the comparator sets the order.
        return list(context, kind, null, null, cancel, new DisplayNoDescComparator());
    }

    /** お気に入りのコンテンツ(登録の新しい順) */
    public static ContentInfo2[] getContentsWithBookmarks(final Context context, final int kind) {
        return getContentsWithBookmarks(context, kind, null);
    }

    /** お気に入りのコンテンツ(登録の新しい順) */
    public static ContentInfo2[] getContentsWithBookmarks(final Context context, final int kind,
            final CancelFlag cancel) {
        // A favorite is a live tag row with tag_id 0. The EXISTS subquery matches each content row
        // at most once, however many matching tag rows it has.
        return list(context, kind, WHERE_TAGGED, new String[] { TAG_FAVORITE }, cancel,
                new CountNameComparator());
    }

    /** マーカー(しおり種別3)のあるコンテンツ(最終閲覧日の新しい順) */
    public static ContentInfo2[] getNewestContents(final Context context, final int kind) {
        return getNewestContents(context, kind, null);
    }

    /** マーカー(しおり種別3)のあるコンテンツ(最終閲覧日の新しい順) */
    public static ContentInfo2[] getNewestContents(final Context context, final int kind,
            final CancelFlag cancel) {
        // WHERE_BOOKMARKED takes the bookmark kind as its only argument: 3 here, and 1 in
        // getBookmarked and getContentsOfSeries.
        return list(context, kind, WHERE_BOOKMARKED, new String[] { "3" }, cancel,
                new DisplayNoDescComparator());
    }

    /** しおり(種別1)のあるコンテンツ(最終閲覧日の新しい順) */
    public static ContentInfo2[] getBookmarked(final Context context, final int kind,
            final CancelFlag cancel) {
        return list(context, kind, WHERE_BOOKMARKED, new String[] { "1" }, cancel,
                new DisplayNoDescComparator());
    }

    /** 指定タグのコンテンツ(購入日の新しい順)。内密(-1)の一覧も返す。 */
    public static ContentInfo2[] getByTitleAndAuthor(final Context context, final String tagId) {
        // hideSecret is true for every tag except -1. In secret mode, asking for the secret tag's
        // list is therefore not filtered by flag, while any other tag's list is.
        return query(context, ContentInfo2.KIND_1, ContentInfo2.getProjection(ContentInfo2.KIND_1),
                WHERE_TAGGED, new String[] { tagId }, null, null, new ExtraDescComparator(),
                !TAG_SECRET.equals(tagId));
    }

    /** シリーズの一覧(KIND_5、読みの順) */
    public static ContentInfo2[] getAllSeries(final Context context) {
        return getSeries(context, null);
    }

    /**
     * シリーズの一覧(KIND_5、読みの順)。<br>
     * displayNo は未読数、flag はシリーズ全体が内密の場合に 1。内密モードでは flag 1 を除く。
     */
    public static ContentInfo2[] getSeries(final Context context, final CancelFlag cancel) {
        if (context == null) {
            return null;
        }
        // The mode is read once, so the projection and the filter below use the same value.
        final boolean secret = isSecretMode(context);
        // Only the fourth column depends on the mode: SERIES_UNLINKED_COUNT_SQL in secret mode,
        // SERIES_CONTENT_COUNT_SQL otherwise.
        final String[] projection = {
                "mst_series." + SeriesTable.COLUMN_SERIES_ID,
                "mst_series." + SeriesTable.COLUMN_SERIES,
                "mst_series." + SeriesTable.COLUMN_SERIES_KANA,
                secret ? ContentInfo2.SERIES_UNLINKED_COUNT_SQL : ContentInfo2.SERIES_CONTENT_COUNT_SQL,
                ContentInfo2.SERIES_DISTINCT_COUNT_SQL,
                ContentInfo2.SERIES_ALL_COUNT_SQL };
        // Series whose SERIES_ALL_COUNT_SQL is 0 are left out of the result.
        final String where = ContentInfo2.SERIES_ALL_COUNT_SQL + ">0";
        // This queries the series table rather than contents. hideSecret is false because the flag
        // filter for series is applied below, after sorting.
        ContentInfo2[] all = query(context, ContentInfo2.KIND_5, projection, where, null, SeriesTable.NAME,
                cancel, new BookNameAscComparator(), false);
        // A null result (no context) or normal mode returns the sorted array unchanged.
        if (all == null || !secret) {
            return all;
        }
        List<ContentInfo2> shown = new ArrayList<ContentInfo2>();
        for (ContentInfo2 info : all) {
            // Copying in order keeps the sort; for example, flags [0, 1, 0] keep the first and
            // third series.
            if (info.getFlag() != 1) {
                shown.add(info);
            }
        }
        return shown.toArray(new ContentInfo2[shown.size()]);
    }

    /** シリーズのコンテンツ(ファイル名の順) */
    public static ContentInfo2[] getContentsByTag(final Context context, final String seriesId) {
        // With a null cancel flag, this list always reads to the end.
        return list(context, ContentInfo2.KIND_1, "mst_contents." + ContentsTable.SERIES_ID + "=?",
                new String[] { seriesId }, null, new DetailAscComparator());
    }

    /** 著者のコンテンツ(購入日の新しい順) */
    public static ContentInfo2[] getContentsByAuthorId(final Context context, final String authorId,
            final CancelFlag cancel) {
        // The IN subquery on tbl_contents_author yields each content row at most once per source,
        // even if the author link appears more than once.
        return list(context, ContentInfo2.KIND_1, "mst_contents." + ContentsTable.CONTENTS_ID
                + " IN (SELECT contents_id FROM tbl_contents_author WHERE author_id=?)",
                new String[] { authorId }, cancel, new ExtraDescComparator());
    }

    /** 著者のコンテンツ(購入日の新しい順) */
    public static ContentInfo2[] searchContents(final Context context, final String authorId) {
        return getContentsByAuthorId(context, authorId, null);
    }

    /** タイトル・著者・シリーズにキーワードを含むコンテンツ(購入日の新しい順) */
    public static ContentInfo2[] searchContentsByKeyword(final Context context, final String keyword,
            final CancelFlag cancel) {
        // The keyword becomes a substring LIKE pattern, bound three times (title, author, series).
        // A null keyword turns into the pattern %null%.
        final String like = "%" + keyword + "%";
        return list(context, ContentInfo2.KIND_1, "(mst_contents." + ContentsTable.TITLE
                + " LIKE ? OR mst_contents." + ContentsTable.AUTHOR + " LIKE ? OR mst_contents."
                + ContentsTable.SERIES + " LIKE ?)", new String[] { like, like, like }, cancel,
                new ExtraDescComparator());
    }

    /** タイトル・著者・シリーズにキーワードを含むコンテンツ(購入日の新しい順) */
    public static ContentInfo2[] searchByName(final Context context, final String keyword) {
        return searchContentsByKeyword(context, keyword, null);
    }

    /** 全コンテンツ(購入日の新しい順) */
    public static ContentInfo2[] getNewContents(final Context context) {
        // Unlike getContentsList there is no WHERE clause, so read and unread contents both
        // appear.
        return list(context, ContentInfo2.KIND_1, null, null, null, new ExtraDescComparator());
    }

    /** 指定MIMEタイプのコンテンツ(辞書など)。getContentByName と同じ項目を持つ。 */
    public static ContentInfo2[] getContentsByTitle(final Context context, final String mimeType) {
        // This goes through getByColumns, so the rows are not sorted and secret contents are not
        // removed. It returns null only when context is null.
        return getByColumns(context, ContentsTable.NAME, PROJECTION_NAME,
                "mst_contents." + ContentsTable.MIME_TYPE + "=?",
                new String[] { mimeType });
    }

    /** いま読むならこれ: 未読のコンテンツ(評価、購入日の新しい順) */
    public static ContentInfo2[] getOrderedContents(final Context context, final int kind,
            final CancelFlag cancel) {
        // Same rows as getContentsList; only the comparator differs.
        return list(context, kind, WHERE_UNREAD, null, cancel, new PlaybackPosExtraDescComparator());
    }

    /** 最近見たページ: 既読のコンテンツ(最終閲覧日の新しい順) */
    public static ContentInfo2[] getRatedContents(final Context context, final int kind,
            final CancelFlag cancel) {
        // WHERE_READ is the complement of WHERE_UNREAD, so this list and getContentsList split the
        // contents between them.
        return list(context, kind, WHERE_READ, null, cancel, new DisplayNoDescComparator());
    }

    /** 購読紙: 購読ごとの最新号(KIND_11、購入日の新しい順) */
    public static ContentInfo2[] getByMode(final Context context, final int kind,
            final CancelFlag cancel) {
        // The table string names two tables joined by a comma, and the WHERE clause joins them on
        // contents ID. Each row therefore pairs a content with its subscription row and is read as
        // KIND_11.
        return query(context, ContentInfo2.KIND_11, ContentInfo2.getProjection(ContentInfo2.KIND_11),
                "mst_contents." + ContentsTable.CONTENTS_ID + "=mst_subscript."
                        + SubscriptTable.COLUMN_CONTENTS_ID,
                null, ContentsTable.NAME + "," + SubscriptTable.NAME, cancel,
                new ExtraDescComparator(), true);
    }

    /** 購読紙を開く: 指定記事と同じ購読(parent_id)の号(購入日の新しい順) */
    public static ContentInfo2[] getRelatedContents(final Context context, final ContentInfo2 item,
            final int kind, final CancelFlag cancel) {
        // A null item or search key returns an empty array, not null.
        if (item == null || item.getSearchKey() == null) {
            return new ContentInfo2[0];
        }
        return list(context, kind, "mst_contents." + ContentsTable.PARENT_ID + "=?",
                new String[] { item.getSearchKey() }, cancel, new ExtraDescComparator());
    }

    /** シリーズのうち、しおり(種別1)のあるコンテンツ(ファイル名の順) */
    public static ContentInfo2[] getContentsOfSeries(final Context context, final String seriesId,
            final CancelFlag cancel) {
        // The two placeholders are bound in order: the series ID, then bookmark kind 1 for
        // WHERE_BOOKMARKED.
        return list(context, ContentInfo2.KIND_0, "mst_contents." + ContentsTable.SERIES_ID + "=? AND "
                + WHERE_BOOKMARKED, new String[] { seriesId, "1" }, cancel, new DetailAscComparator());
    }

    /** シリーズのコンテンツ(購入日の新しい順) */
    public static ContentInfo2[] getContentsByDate(final Context context, final String seriesId,
            final CancelFlag cancel) {
        return list(context, ContentInfo2.KIND_0, "mst_contents." + ContentsTable.SERIES_ID + "=?",
                new String[] { seriesId }, cancel, new ExtraDescComparator());
    }

    /** 指定記事と同じ購読(parent_id)に他の号があるか */
    public static boolean hasRelatedItems(final Context context, final ContentInfo2 item) {
        // The test is > 1 rather than > 0, so a single matching row is treated as the item alone.
        // In secret mode, hidden issues do not count because list() removes them.
        ContentInfo2[] list = getRelatedContents(context, item, ContentInfo2.KIND_0, null);
        return list != null && list.length > 1;
    }

    /** 有効期限(limit_date)が設定されているか */
    public static boolean hasNonEmptyContent(final Context context, final String contentId) {
        // The ID match is combined with WHERE_LIMITED, so a limit_date that is NULL or an empty
        // string counts as no limit.
        ContentInfo2[] list = query(context, ContentInfo2.KIND_0, ContentInfo2.getProjection(ContentInfo2.KIND_0),
                WHERE_ID + " AND " + WHERE_LIMITED, new String[] { contentId }, null, null, null, false);
        return list != null && list.length > 0;
    }

    /** コンテンツIDとサムネイルパスの対応 */
    public static HashMap<String, String> getContentUriMap(final Context context) {
        HashMap<String, String> map = new HashMap<String, String>();
        // Every KIND_0 row is read, with secret ones removed in secret mode, and the rows are not
        // sorted. If two rows share an ID, the later one wins, and preinstalled rows come after
        // registered ones. Rows with a null getRawFilePath are skipped.
        ContentInfo2[] list = list(context, ContentInfo2.KIND_0, null, null, null, null);
        if (list != null) {
            for (ContentInfo2 info : list) {
                if (info.getRawFilePath() != null) {
                    map.put(info.getContentId(), info.getRawFilePath());
                }
            }
        }
        return map;
    }

    /**
     * コンテンツを格納しているデータベースのURIを返します。
     * @return [0]:登録データ(APP_URI/PRE_URI)、[1]:ミドルウェア用(MW_URI/PREMW_URI)、該当なしの場合は null
     */
    public static Uri[] resolveUris(final Context context, final String contentId) {
        // Missing arguments and an unknown ID both give null rather than an empty array.
        if (context == null || contentId == null) {
            return null;
        }
        final ContentResolver resolver = context.getContentResolver();
        // Registered data is checked first, so an ID present in both sources resolves to APP_URI
        // and MW_URI.
        if (exists(resolver, ProviderHelper.APP_URI, contentId)) {
            return new Uri[] { ProviderHelper.APP_URI, ProviderHelper.MW_URI };
        }
        if (exists(resolver, ProviderHelper.PRE_URI, contentId)) {
            return new Uri[] { ProviderHelper.PRE_URI, ProviderHelper.PREMW_URI };
        }
        return null;
    }

    // ==================================================================
    // 更新
    // ==================================================================

    /** お気に入りに追加 */
    public static boolean saveSortOrder(final Context context, final ContentInfo2[] items) {
        // Tag 0 marks a favorite, and addTag appends each new favorite with show_number one above
        // the current maximum.
        return addTag(context, items, TAG_FAVORITE, ProviderHelper.FAVORITE_CHANGED_URI);
    }

    /** お気に入りに追加 */
    public static boolean addFavorites(final Context context, final ContentInfo2[] items) {
        return saveSortOrder(context, items);
    }

    /** お気に入りに追加 */
    public static boolean resetItem(final Context context, final ContentInfo2 item) {
        return saveSortOrder(context, new ContentInfo2[] { item });
    }

    /** お気に入りに追加(ID指定) */
    public static boolean registerContent(final Context context, final String contentId) {
        return saveSortOrder(context, new ContentInfo2[] { byId(contentId) });
    }

    /** お気に入りから削除 */
    public static boolean clearSortOrder(final Context context, final ContentInfo2[] items) {
        return removeTag(context, items, TAG_FAVORITE, ProviderHelper.FAVORITE_CHANGED_URI);
    }

    /** お気に入りから削除 */
    public static boolean removeFavorites(final Context context, final ContentInfo2[] items) {
        return clearSortOrder(context, items);
    }

    /** お気に入りから削除 */
    public static boolean deleteRegistration(final Context context, final ContentInfo2 item) {
        return clearSortOrder(context, new ContentInfo2[] { item });
    }

    /** お気に入りから削除(ID指定) */
    public static boolean deleteUnregistered(final Context context, final String contentId) {
        return clearSortOrder(context, new ContentInfo2[] { byId(contentId) });
    }

    /**
     * お気に入りの表示順を変更します。entry を target の位置に移し、間の項目をずらします。
     */
    public static boolean moveItem(final Context context, final ContentInfo2 entry,
            final ContentInfo2 target) {
        // The favorite at from moves to to. Every favorite whose show_number lies between the two,
        // inclusive, moves one step toward the slot that was freed.
        if (context == null || entry == null || target == null) {
            return false;
        }
        // Positions are taken from the items' getCount values as passed in; they are not read
        // again from the table.
        final int from = entry.getCount();
        final int to = target.getCount();
        // When the positions are equal, nothing is written and no change notification is sent.
        if (from == to) {
            return true;
        }
        final ContentResolver resolver = context.getContentResolver();
        // TAG_FAVORITE is written into the SQL text here. Delete flag 0 leaves out removed tag
        // rows.
        final String tagWhere = ContentsTagTable.COLUMN_TAG_ID + "=" + TAG_FAVORITE + " AND "
                + ContentsTagTable.COLUMN_DELETE_FLAG + "=0";
        final Uri uri = Uri.withAppendedPath(ProviderHelper.APP_URI, ContentsTagTable.TAG_NAME);
        try {
            // Using min and max for the bounds selects the range in either direction of the move.
            Cursor c = resolver.query(uri, new String[] { ContentsTagTable.COLUMN_CONTENTS_ID,
                    ContentsTagTable.COLUMN_SHOW_NUMBER }, tagWhere + " AND "
                    + ContentsTagTable.COLUMN_SHOW_NUMBER + " BETWEEN ? AND ?", new String[] {
                    String.valueOf(Math.min(from, to)), String.valueOf(Math.max(from, to)) }, null);
            // A null cursor fails before any row is written.
            if (c == null) {
                return false;
            }
            // Moving down (from < to) shifts the other rows by -1, moving up by +1. For example,
            // from 2 to 5 turns rows 3, 4 and 5 into 2, 3 and 4, and the entry becomes 5. From 5
            // to 2 turns rows 2, 3 and 4 into 3, 4 and 5.
            final int step = from < to ? -1 : 1;
            while (c.moveToNext()) {
                final String id = c.getString(0);
                // The entry row is recognised by content ID and set directly to to; every other
                // row in the range moves by step.
                final int number = id.equals(entry.getContentId()) ? to : c.getInt(1) + step;
                ContentValues values = new ContentValues();
                values.put(ContentsTagTable.COLUMN_SHOW_NUMBER, number);
                // Each row is updated with its own resolver call, and the content ID limits the
                // update to that one favorite.
                resolver.update(uri, values, tagWhere + " AND " + ContentsTagTable.COLUMN_CONTENTS_ID
                        + "=?", new String[] { id });
            }
            c.close();
        } catch (final SQLiteFullException ex) {
            throw ex;
        } catch (final SQLiteDatabaseCorruptException ex) {
            throw ex;
        } catch (final Exception e) {
            Log.e(TAG, "moveItem: " + e.getMessage());
            return false;
        }
        // FAVORITE_CHANGED_URI is notified once, after all rows have been written.
        resolver.notifyChange(ProviderHelper.FAVORITE_CHANGED_URI, null);
        return true;
    }

    /** 内密にする */
    public static boolean markInvalid(final Context context, final ContentInfo2 item) {
        // The flag is set to 1 only after the tag row was written, so the caller's item carries
        // the value that query's secret filter tests, without a reload.
        final boolean ret = addTag(context, new ContentInfo2[] { item }, TAG_SECRET, ProviderHelper.ALLSHELF_CHANGED_URI);
        if (ret) {
            item.setFlag(1);
        }
        return ret;
    }

    /** 内密を解除する */
    public static boolean clearState(final Context context, final ContentInfo2 item) {
        // removeTag does not check its delete count, so this succeeds and clears the flag even
        // when no tag row existed.
        final boolean ret = removeTag(context, new ContentInfo2[] { item }, TAG_SECRET, ProviderHelper.ALLSHELF_CHANGED_URI);
        if (ret) {
            item.setFlag(0);
        }
        return ret;
    }

    /** 内密にする(ID指定)。notify が true の場合のみ変更を通知する。 */
    public static boolean removeContent(final Context context, final String contentId,
            final boolean notify) {
        // When notify is false, addTag gets a null URI and sends no change notification.
        return addTag(context, new ContentInfo2[] { byId(contentId) }, TAG_SECRET,
                notify ? ProviderHelper.ALLSHELF_CHANGED_URI : null);
    }

    /** 内密を解除する(ID指定)。notify が true の場合のみ変更を通知する。 */
    public static boolean deleteRegistered(final Context context, final String contentId,
            final boolean notify) {
        return removeTag(context, new ContentInfo2[] { byId(contentId) }, TAG_SECRET,
                notify ? ProviderHelper.ALLSHELF_CHANGED_URI : null);
    }

    /**
     * コンテンツを削除します。本体とサムネイルのファイル、タグ、しおりを削除します。
     * @return 削除した場合は true
     */
    public static boolean registerBackup(final Context context, final String contentId) {
        // Both lookups must succeed first, because their file paths are still needed after the
        // rows are deleted.
        if (context == null || contentId == null) {
            return false;
        }
        // info's getDecodedUri and detail's getFilePath are the two files deleted below.
        ContentInfo2 info = getContentByName(context, contentId);
        ContentInfo2 detail = getByKey(context, contentId);
        // Either lookup can fall back to the information table, so a notice ID passes this check;
        // the delete count below then decides.
        if (info == null || detail == null) {
            return false;
        }
        final ContentResolver resolver = context.getContentResolver();
        final String[] args = { contentId };
        int count = 0;
        try {
            // Only the delete count for the contents row is kept, so the tag and bookmark deletes
            // may remove zero rows without changing the result. All three deletes go to APP_URI,
            // so preinstalled rows are never deleted.
            count = resolver.delete(Uri.withAppendedPath(ProviderHelper.APP_URI, ContentsTable.NAME),
                    ContentsTable.CONTENTS_ID + "=?", args);
            resolver.delete(Uri.withAppendedPath(ProviderHelper.APP_URI, ContentsTagTable.TAG_NAME),
                    ContentsTagTable.COLUMN_CONTENTS_ID + "=?", args);
            resolver.delete(Uri.withAppendedPath(ProviderHelper.APP_URI, BookmarkTable.NAME),
                    BookmarkTable.CONTENTS_ID + "=?", args);
        } catch (final SQLiteFullException ex) {
            throw ex;
        } catch (final SQLiteDatabaseCorruptException ex) {
            throw ex;
        } catch (final Exception e) {
            Log.e(TAG, "registerBackup: " + e.getMessage());
            return false;
        }
        // If no contents row was removed, for example for an ID found only in preinstalled data or
        // for a notice, the call fails and no file is touched.
        if (count < 1) {
            return false;
        }
        // deleteFile ignores null, empty and non-file paths and does not check its result, so a
        // missing file does not make this call fail.
        deleteFile(info.getDecodedUri());
        deleteFile(detail.getFilePath());
        resolver.notifyChange(ProviderHelper.ALLSHELF_CHANGED_URI, null);
        return true;
    }

    /** コンテンツを削除する */
    public static boolean deleteContent(final Context context, final String contentId) {
        return registerBackup(context, contentId);
    }

    /** お勧め記事を削除する */
    public static boolean backupContent(final Context context, final ContentInfo2 item) {
        // A null item returns false without a query.
        return item != null && registerBackup(context, item.getContentId());
    }

    /** 最新・未読から外す(最終閲覧日を設定する) */
    public static boolean deleteItem(final Context context, final ContentInfo2 item) {
        // Setting the last-read date moves the content out of the WHERE_UNREAD lists and into the
        // WHERE_READ lists.
        return item != null && markCompleted(context, item.getContentId());
    }

    /** 最終閲覧日を現在時刻にする */
    public static boolean markCompleted(final Context context, final String contentId) {
        ContentValues values = new ContentValues();
        // RECENT_CHANGED_URI is notified only when a row was actually updated.
        values.put(ContentsTable.LASTSUB_DATE, ProviderHelper.currentTimestamp());
        return updateContent(context, contentId, values, ProviderHelper.RECENT_CHANGED_URI);
    }

    /** 最終閲覧日を現在時刻にする */
    public static boolean updateLastSubDate(final Context context, final String contentId) {
        return markCompleted(context, contentId);
    }

    /** サムネイルのパスを設定する */
    public static boolean updateThumbnail(final Context context, final String contentId,
            final String path) {
        ContentValues values = new ContentValues();
        // The stored value is the path wrapped in single quote characters; a null path stores SQL
        // NULL.
        values.put(ContentsTable.THUMBNAIL_FILEPATH, path == null ? null : "'" + path + "'");
        return updateContent(context, contentId, values, ProviderHelper.ALLSHELF_CHANGED_URI);
    }

    // ==================================================================
    // 有効期限
    // ==================================================================

    /**
     * 有効期限切れのコンテンツを削除します。期限切れは BookAppUtil.isBookExpired で判定します
     * (サーバ時刻が確認できない場合は削除しません)。
     * @return 削除した件数
     */
    public static int removeExpiredContents(final Context context) {
        // Only successful deletions are counted. A failed registerBackup, such as for a content
        // found only in preinstalled data, is skipped and the loop goes on.
        int count = 0;
        // getExpired returns an empty array, never null, so neither this loop nor
        // hasExpiredContents needs a null check.
        ContentInfo2[] expired = getExpired(context);
        for (ContentInfo2 info : expired) {
            if (registerBackup(context, info.getContentId())) {
                count++;
            }
        }
        return count;
    }

    /** 有効期限切れのコンテンツを削除する */
    public static boolean deleteExpired(final Context context) {
        // True when at least one content was deleted.
        return removeExpiredContents(context) > 0;
    }

    /** 有効期限切れのコンテンツがあるか */
    public static boolean hasExpiredContents(final Context context) {
        return getExpired(context).length > 0;
    }

    // ==================================================================
    // 内部処理
    // ==================================================================

    private static ContentInfo2[] getExpired(final Context context) {
        List<ContentInfo2> expired = new ArrayList<ContentInfo2>();
        // Only rows with a non-empty limit_date are candidates; secret ones are included because
        // hideSecret is false.
        ContentInfo2[] limited = query(context, ContentInfo2.KIND_0,
                ContentInfo2.getProjection(ContentInfo2.KIND_0), WHERE_LIMITED, null, null, null, null, false);
        if (limited != null) {
            for (ContentInfo2 info : limited) {
                // Each candidate is tested by passing its getGroupName() value to
                // BookAppUtil.isBookExpired.
                if (BookAppUtil.isBookExpired(context, info.getGroupName())) {
                    expired.add(info);
                }
            }
        }
        return expired.toArray(new ContentInfo2[expired.size()]);
    }

    /**
     * Shared path for the public lists: the kind's own projection, the contents table, and
     * hideSecret set to true.
     */
    private static ContentInfo2[] list(final Context context, final int kind, final String where,
            final String[] args, final CancelFlag cancel, final Comparator comparator) {
        return query(context, kind, ContentInfo2.getProjection(kind), where, args, null, cancel,
                comparator, true);
    }

    private static ContentInfo2[] getByColumns(final Context context, final String table,
            final String[] projection, final String where, final String[] args) {
        // Returns null only for a null context; otherwise it returns an array that may be empty.
        if (context == null) {
            return null;
        }
        List<ContentInfo2> result = new ArrayList<ContentInfo2>();
        // A slot is null when that source's query failed or returned no cursor, and it is skipped.
        Cursor[] cursors = queryCursors(context.getContentResolver(), table, projection, where, args);
        for (Cursor c : cursors) {
            if (c == null) {
                continue;
            }
            while (c.moveToNext()) {
                // Columns are read by position, so every projection passed here must list kind,
                // ID, title, MIME type and path in that order, as PROJECTION_NAME and
                // PROJECTION_NOTICE do.
                result.add(new ContentInfo2(c.getInt(0), c.getString(1), c.getString(2),
                        c.getString(3), c.getString(4)));
            }
            c.close();
        }
        return result.toArray(new ContentInfo2[result.size()]);
    }

    /**
     * 登録データとプリインストールデータを検索し、ContentInfo2 の配列を返します。
     * @param table テーブルのURI名(null の場合は contents)
     * @param hideSecret 内密モードの場合に内密のコンテンツを除く場合は true
     * @return 結果の配列、コンテキストが null の場合は null
     */
    private static ContentInfo2[] query(final Context context, final int kind, final String[] projection,
            final String where, final String[] args, final String table, final CancelFlag cancel,
            final Comparator comparator, final boolean hideSecret) {
        // Null is returned only for a null context; no matches give an empty array.
        if (context == null) {
            return null;
        }
        // Secret rows are hidden only when the caller asks for it and the setting is on. Reading
        // the setting creates a new BookViewSetting on each call.
        final boolean hide = hideSecret && isSecretMode(context);
        List<ContentInfo2> result = new ArrayList<ContentInfo2>();
        // A null table selects the contents table. Any other string is appended to each base URI
        // as it is, such as the series table name or the comma-joined pair from getByMode.
        Cursor[] cursors = queryCursors(context.getContentResolver(),
                table == null ? ContentsTable.NAME : table, projection, where, args);
        for (Cursor c : cursors) {
            if (c == null) {
                continue;
            }
            // moveToNext runs before the cancel check. Once the flag is set, no more rows are
            // added from either cursor, and the rows gathered so far are still sorted and
            // returned.
            while (c.moveToNext() && !(cancel != null && cancel.isCancelled())) {
                // Each row is built by ContentInfo2's (kind, Cursor) constructor from the
                // projection the caller chose.
                ContentInfo2 info = new ContentInfo2(kind, c);
                // Hidden rows are those with flag 1, which markInvalid sets after adding the
                // secret tag.
                if (!(hide && info.getFlag() == 1)) {
                    result.add(info);
                }
            }
            c.close();
        }
        ContentInfo2[] array = result.toArray(new ContentInfo2[result.size()]);
        if (comparator != null) {
            // Sorting happens after both sources are merged. Without a comparator, registered rows
            // stay ahead of preinstalled ones.
            Arrays.sort(array, comparator);
        }
        return array;
    }

    private static Cursor[] queryCursors(final ContentResolver resolver, final String table,
            final String[] projection, final String where, final String[] args) {
        // Slot 0 always holds APP_URI and slot 1 PRE_URI. A failed query leaves its slot null, and
        // the other source is still queried.
        Cursor[] cursors = new Cursor[2];
        Uri[] bases = { ProviderHelper.APP_URI, ProviderHelper.PRE_URI };
        for (int i = 0; i < bases.length; i++) {
            try {
                cursors[i] = resolver.query(Uri.withAppendedPath(bases[i], table), projection, where,
                        args, null);
            } catch (final SQLiteFullException ex) {
                // Storage-full and corruption errors propagate to the caller. Any other query
                // error is logged and treated as no rows from that source.
                throw ex;
            } catch (final SQLiteDatabaseCorruptException ex) {
                throw ex;
            } catch (final Exception e) {
                Log.e(TAG, "query " + bases[i] + table + ": " + e.getMessage());
            }
        }
        return cursors;
    }

    private static boolean exists(final ContentResolver resolver, final Uri base, final String contentId) {
        // An ID counts as present only when the query on that source returns at least one row; a
        // logged exception gives false.
        boolean found = false;
        try {
            Cursor c = resolver.query(Uri.withAppendedPath(base, ContentsTable.NAME),
                    new String[] { "mst_contents." + ContentsTable.CONTENTS_ID }, WHERE_ID,
                    new String[] { contentId }, null);
            if (c != null) {
                found = c.getCount() > 0;
                c.close();
            }
        } catch (final SQLiteFullException ex) {
            throw ex;
        } catch (final SQLiteDatabaseCorruptException ex) {
            throw ex;
        } catch (final Exception e) {
            Log.e(TAG, "exists: " + e.getMessage());
        }
        return found;
    }

    /** お知らせ(information)を名前引き用の項目で取得する */
    private static ContentInfo2 getNotice(final Context context, final String contentId) {
        // The first column of PROJECTION_NOTICE is the constant KIND_8, so getByColumns gives
        // every notice row kind 8.
        return first(getByColumns(context, InformationTable.NAME, PROJECTION_NOTICE,
                InformationTable.TABLE_PREFIX + InformationTable.COLUMN_ID + "=?", new String[] { contentId }));
    }

    private static ContentInfo2 first(final ContentInfo2[] list) {
        return (list == null || list.length == 0) ? null : list[0];
    }

    private static ContentInfo2 byId(final String contentId) {
        // Only the content ID is set and the other fields are null; addTag and removeTag read
        // nothing else.
        return new ContentInfo2(ContentInfo2.KIND_0, contentId, null, null, null);
    }

    private static boolean isSecretMode(final Context context) {
        // Secret mode is the isNotifyOnChange value of BookViewSetting, read fresh on each call.
        return new BookViewSetting(context).isNotifyOnChange();
    }

    private static void deleteFile(final String path) {
        // Nothing happens for a null or empty path, a directory or a missing file.
        if (path != null && path.length() != 0) {
            File file = new File(path);
            if (file.isFile()) {
                file.delete();
            }
        }
    }

    /**
     * タグを付けます。既に付いているコンテンツはそのままです。show_number は最大値+1 です。
     * @param notifyUri 変更通知先(null の場合は通知しない)
     */
    private static boolean addTag(final Context context, final ContentInfo2[] items, final String tagId,
            final Uri notifyUri) {
        // A null array fails. An empty array succeeds and still sends the notification.
        if (context == null || items == null) {
            return false;
        }
        final ContentResolver resolver = context.getContentResolver();
        final Uri uri = Uri.withAppendedPath(ProviderHelper.APP_URI, ContentsTagTable.TAG_NAME);
        final String tagWhere = ContentsTagTable.COLUMN_TAG_ID + "=? AND "
                + ContentsTagTable.COLUMN_DELETE_FLAG + "=0";
        try {
            for (ContentInfo2 item : items) {
                // A null item or ID stops the call with false at that point. Items before it stay
                // tagged, and no notification is sent.
                if (item == null || item.getContentId() == null) {
                    return false;
                }
                // The whole tag list is read again for each item, so items inserted earlier in the
                // same call count toward max; for example, two new items get max+1 and max+2.
                Cursor c = resolver.query(uri, new String[] { ContentsTagTable.COLUMN_CONTENTS_ID,
                        ContentsTagTable.COLUMN_SHOW_NUMBER }, tagWhere, new String[] { tagId }, null);
                if (c == null) {
                    return false;
                }
                boolean tagged = false;
                // max starts at 0, so the first tag row gets show_number 1; existing numbers 1, 2
                // and 4 give 5.
                int max = 0;
                while (c.moveToNext()) {
                    // A duplicate is detected by content ID among live rows, so adding an already
                    // tagged content inserts nothing and still returns true.
                    tagged |= item.getContentId().equals(c.getString(0));
                    max = Math.max(max, c.getInt(1));
                }
                c.close();
                if (!tagged) {
                    ContentValues values = new ContentValues();
                    // The content ID and tag ID values are written with surrounding single quote
                    // characters.
                    values.put(ContentsTagTable.COLUMN_CONTENTS_ID, "'" + item.getContentId() + "'");
                    values.put(ContentsTagTable.COLUMN_TAG_ID, "'" + tagId + "'");
                    values.put(ContentsTagTable.COLUMN_SHOW_NUMBER, max + 1);
                    values.put(ContentsTagTable.COLUMN_DELETE_FLAG, 0);
                    // A null URI from insert counts as failure and stops the loop.
                    if (resolver.insert(uri, values) == null) {
                        return false;
                    }
                }
            }
        } catch (final SQLiteFullException ex) {
            throw ex;
        } catch (final SQLiteDatabaseCorruptException ex) {
            throw ex;
        } catch (final Exception e) {
            Log.e(TAG, "addTag: " + e.getMessage());
            return false;
        }
        if (notifyUri != null) {
            resolver.notifyChange(notifyUri, null);
        }
        return true;
    }

    /**
     * タグを外します(論理削除)。
     * @param notifyUri 変更通知先(null の場合は通知しない)
     */
    private static boolean removeTag(final Context context, final ContentInfo2[] items, final String tagId,
            final Uri notifyUri) {
        // As in addTag, a null array fails, and an empty array succeeds and still notifies.
        if (context == null || items == null) {
            return false;
        }
        final ContentResolver resolver = context.getContentResolver();
        final Uri uri = Uri.withAppendedPath(ProviderHelper.APP_URI, ContentsTagTable.TAG_NAME);
        try {
            for (ContentInfo2 item : items) {
                if (item == null || item.getContentId() == null) {
                    return false;
                }
                // Rows that match both content and tag are passed to the provider's delete
                // whatever their delete flag. The count is not checked, so removing an absent tag
                // still returns true.
                resolver.delete(uri, ContentsTagTable.COLUMN_CONTENTS_ID + "=? AND "
                        + ContentsTagTable.COLUMN_TAG_ID + "=?", new String[] { item.getContentId(), tagId });
            }
        } catch (final SQLiteFullException ex) {
            throw ex;
        } catch (final SQLiteDatabaseCorruptException ex) {
            throw ex;
        } catch (final Exception e) {
            Log.e(TAG, "removeTag: " + e.getMessage());
            return false;
        }
        if (notifyUri != null) {
            resolver.notifyChange(notifyUri, null);
        }
        return true;
    }

    private static boolean updateContent(final Context context, final String contentId,
            final ContentValues values, final Uri notifyUri) {
        if (context == null || contentId == null) {
            return false;
        }
        final ContentResolver resolver = context.getContentResolver();
        int count = 0;
        try {
            // Only APP_URI is updated, so a content found only in preinstalled data updates zero
            // rows and returns false.
            count = resolver.update(Uri.withAppendedPath(ProviderHelper.APP_URI, ContentsTable.NAME), values,
                    ContentsTable.CONTENTS_ID + "=?", new String[] { contentId });
        } catch (final SQLiteFullException ex) {
            throw ex;
        } catch (final SQLiteDatabaseCorruptException ex) {
            throw ex;
        } catch (final Exception e) {
            // An ordinary exception leaves count at 0, which gives false and no notification.
            Log.e(TAG, "updateContent: " + e.getMessage());
        }
        if (count > 0) {
            resolver.notifyChange(notifyUri, null);
        }
        return count > 0;
    }
}
