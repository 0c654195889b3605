/*
 * Holds one downloaded book's parsed values and writes them into the provider tables for contents,
 * authors, contents-author links, series and subscriptions. A caller fills the public fields and
 * authorMaps, calls setKindAndSource, then buildValues, and finally saveAll. buildValues turns the
 * fields into ContentValues kept in private fields and checks the required columns through
 * isComplete. saveAll reads those ContentValues back and inserts or updates rows through
 * syncContext.resolver. The kind value chooses which columns are filled, which are required and
 * which tables are written. Each step reports through a SyncState whose primaryCode is 0 on
 * success, and the first nonzero result stops the sequence without undoing rows already written.
 */
package jp.co.welrirel.bsfw.serversync;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteFullException;
import android.net.Uri;

import java.text.ParsePosition;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import jp.co.welrirel.bsfw.cmc.manager.ManagerBridge;
import jp.co.welrirel.bsfw.cmc.provider.AuthorTable;
import jp.co.welrirel.bsfw.cmc.provider.ContentsAuthorTable;
import jp.co.welrirel.bsfw.cmc.provider.ContentsTable;
import jp.co.welrirel.bsfw.cmc.provider.ProviderHelper;
import jp.co.welrirel.bsfw.cmc.provider.SeriesTable;
import jp.co.welrirel.bsfw.cmc.provider.SubscriptTable;
import jp.co.welrirel.bsfw.serversync.provider.DownloadsTable;
import jp.co.welrirel.bsfw.utils.ErrorReportLogger;

/**
 * 書籍ダウンロード：ブックデータレコード
 */
class BookSyncRecord {

    /**
     * Shared downloader that supplies the resolver used by every query, insert and update here. It
     * also provides the sdcard and storage path builders and the download-row lookups keyed by
     * source.id.
     */
    final ContentDownloader syncContext;

    private static final String ID_KEY = "id";
    private static final String NAME_KEY = "name";
    private static final String NAME_KANA_KEY = "nameKana";
    private static final String ROLE_KEY = "role";
    private static final String GENDER_KEY = "gender";

    /**
     * Raw values for one book as parsed from the download. buildContentsValues copies them into
     * contents columns chosen there, not by any likeness of names, so check that mapping before
     * renaming or reusing a field.
     */
    public String catalogCode;
    public String genreCode;
    public String categoryCode;
    public String sourceKey;
    public String title;
    public String contentsTitle;
    public String edition;
    public String seriesKey;
    public String seriesTitle;
    public String seriesKana;
    public String bookKind;
    public String printRun;
    public String salesDate;
    public String sortOrder;
    public String publishDate;
    public String copyrightText;
    public String licenseText;
    public String pageCount;
    public String price;
    public String fileFormat;
    public String isbnCode;
    public String referenceCode;
    public String keywords;
    public String imageUrl;
    public String modifiedDate;
    public String descriptionText;
    public String coverKey;
    public String categoryName;
    public String extraInfo;
    public String thumbnailPath;
    public String contentsPath;
    public String coverPath;
    public String languageCode;
    /**
     * Expected number of authors. For kind 1, isComplete requires every author column to hold
     * exactly this many comma-separated entries.
     */
    public int authorCount;
    public String contentsId;
    public String authorId1;
    public String authorId2;
    public String authorId3;
    public String authorIdExtra;
    public String parentKey;
    public String seriesName;
    public String seriesId;
    public String publisherName;
    public String contentsSubtitle;
    public String contentsKana;
    public String categoryId;
    public String downloadCount;
    public String versionCode;
    public String controlType;
    public String lastUpdated;
    public String parentId;
    public String authorNames;
    public String authorKanas;
    public String publisherId;
    public String authorGenders;
    public String authorRoles;
    public String authorRole;
    public String contentsRole;
    public String subtitleKana;
    public String unusedText;
    public String dataSize;
    public String reservedText;
    public String ratingText;
    public String descriptionText2;
    public String licenseText2;
    public String copyrightText2;
    public String tags;
    public String signature;
    public String typeKey;
    public String fileKey;
    public String fileHash;
    public String summaryText;
    public String checksum;
    public String versionText;
    /**
     * Set by setKindAndSource. The constructor stores -1, which no kind switch accepts.
     */
    private int kind;
    /**
     * Download row this record belongs to. Its id locates the stored file names, and its control,
     * subscriptionId, contentsId, contentUrl and recNotAfter fill kind-specific columns.
     */
    private DownloadItem source;

    /**
     * Contents row built by buildContentsValues and read by isComplete and saveContents, so
     * buildValues has to run before saveAll.
     */
    private ContentValues contentsValues;

    /**
     * Holds only the most recent author row; every row built is also added to authorValueList,
     * which is what saveAuthors reads.
     */
    private ContentValues authorValues;
    private List authorValueList;

    /**
     * Same arrangement as the author pair above: contentsAuthorValueList is the list that
     * saveContentsAuthors walks.
     */
    private ContentValues contentsAuthorValues;
    private List contentsAuthorValueList;

    /**
     * Series row. It stays null unless buildSeriesValues ran for a kind outside 7 to 9, and
     * saveSeries skips the table while it is null.
     */
    private ContentValues seriesValues;

    /**
     * Each element is a HashMap keyed by ID_KEY, NAME_KEY, NAME_KANA_KEY, GENDER_KEY and ROLE_KEY.
     * One author row and one contents-author row are built per element, in list order.
     */
    public List authorMaps;
    public List contentsAuthorMaps;

    /**
     * Written to the VOLUME_COUNT column for kinds 1 to 6.
     */
    public int pendingCount;
    public List pendingList;

    /**
     * generatorメソッド
     */
    BookSyncRecord(ContentDownloader downloader) {
        syncContext = downloader;
        kind = -1;

        // The lists start empty so the builders can loop over them even when the caller adds no
        // authors.
        authorMaps = new ArrayList();
        contentsAuthorMaps = new ArrayList();

        pendingCount = 0;
        pendingList = new ArrayList();
    }

    /**
     * 引数oldCharの中にwithが何個あるか調べるメソッド
     *
     * @param oldChar
     * @param with
     */
    private int countOccurrences(String oldChar, String with) {
        // Null in either argument gives -1. isComplete then expects 0 entries, since it adds 1.
        if ((oldChar == null) || (with == null)) {
            return -1;
        }
        // Counts by removing every match and dividing the lost length by the pattern length. For
        // "A,B,C" and "," the length drops from 5 to 3, so the result is (5 - 3) / 1 = 2.
        return ((oldChar.length() - oldChar.replace(with, "").length()) / with.length());
    }

    /**
     * textがnullの場合、文字列"NULL"を返す関数
     *
     * @param text NullかもしれないString
     * @return String
     */
    private String nullToText(String text) {
        return (text == null) ? "NULL" : text;
    }

    /*
     * 指定パスの情報を取得して辞書フラグの有無を判定する.
     * @param dirPath 判定するパス
     */

    private boolean hasDictionaryFlag(String dirPath) {
        // 情報リストを取得
        String[] list = ManagerBridge.listNames(dirPath);

        // A null listing from ManagerBridge means the path could not be read. The book is then
        // stored as a non-dictionary rather than failing the build.
        if (list == null) {

            // 取得できなかった場合は辞書ではない
            ErrorReportLogger.logVerbose("SCDownload_impl", "list == null");
            return false;
        }

        // Element 6 of the listing is parsed as an integer and tested for the bit with value 8.
        // For example "12" gives 12 & 8 = 8 and counts as a dictionary, while "4" gives 0 and does
        // not.
        try {

            // フラグ値を見て辞書かどうかのチェック
            int flag = Integer.parseInt(list[6]);
            if ((flag & 8) > 0) {

                // 辞書の場合の処理
                return true;
            }

        } catch (NumberFormatException e) {

            // A non-numeric flag is logged and treated as not a dictionary, so the listing's
            // content never aborts the build.
            ErrorReportLogger.logVerbose("SCDownload_impl", "ERROR: checkDict: " + "NumberFormatException: " + list[6]);
            return false;

        }
        // 辞書ではなかったのでfalse
        return false;
    }

    /**
     * firstDateとsecondDateを比べて、firstDateがsecondDateより新しければtrueを返す。
     *
     * @param firstDate  比較するString. 日付である必要がある。
     * @param secondDate 比較されるString. 日付である必要がある。
     * @return boolean firstDateがsecondDateより新しければtrue、そうでなければfalse
     */
    private boolean isFirstDateAfter(String firstDate, String secondDate) {

        // flagの初期化
        boolean flag = false;

        // timeZoneの設定
        ServerConfig.DATE_TIME_FORMAT.setTimeZone(ServerConfig.TIMEZONE_GMT);

        // parameterのcheck
        if ((firstDate == null) || (secondDate == null)) {

            // 引数エラー
            ErrorReportLogger.logWarn("SCDownload_impl", "checkDates: firstDate == null || secondDate == null");
            return flag;
        }
        else {

            // 日付に変換

            // firstDate
            ParsePosition pp1 = new ParsePosition(0);
            // Parsing with a ParsePosition returns null instead of throwing when the text does not
            // match DATE_TIME_FORMAT, which the null check below relies on. The GMT zone set just
            // above stays on the shared static format for every later user.
            Date date1 = ServerConfig.DATE_TIME_FORMAT.parse(firstDate, pp1);

            // secondDate
            ParsePosition pp2 = new ParsePosition(0);
            Date date2 = ServerConfig.DATE_TIME_FORMAT.parse(secondDate, pp2);

            // Dateの比較
            if ((date1 != null) && (date2 != null)) {

                // Date.after is strict, so two equal timestamps give false.
                flag = date1.after(date2);

            } else {
                // どっちかがnull
                ErrorReportLogger.logVerbose("SCDownload_impl", "Date format is wrong.");
                return flag;
            }
        }

        return flag;
    }


    /**
     * Fills contentsValues with the columns shared by every kind, then the kind-specific ones. The
     * result is nonzero only for an unsupported kind or, for kinds 7 to 9, an unsupported
     * source.control. In those cases contentsValues is left partly filled.
     */
    private SyncState buildContentsValues() {
        // A fresh ContentValues on each call, so a rebuild never keeps columns from a previous
        // kind.
        contentsValues = new ContentValues();
        DbValueUtils.putStringData(contentsValues, ContentsTable.CONTENTS_ID, contentsId);
        DbValueUtils.putStringData(contentsValues, ContentsTable.TITLE, contentsTitle);
        DbValueUtils.putStringData(contentsValues, ContentsTable.PUBCOM, sourceKey);
        DbValueUtils.putStringData(contentsValues, ContentsTable.PUBCOM_KANA, sortOrder);
        DbValueUtils.putStringData(contentsValues, ContentsTable.PUBCOM_ID, publisherId);
        DbValueUtils.putStringData(contentsValues, ContentsTable.RATE, bookKind);
        DbValueUtils.putStringData(contentsValues, ContentsTable.REVISION, genreCode);
        DbValueUtils.putStringData(contentsValues, ContentsTable.SUBTITLE, contentsKana);
        DbValueUtils.putStringData(contentsValues, ContentsTable.SUBTITLE_KANA, contentsRole);
        DbValueUtils.putStringData(contentsValues, ContentsTable.DETAILINFO_SHORT, authorRole);
        DbValueUtils.putStringData(contentsValues, ContentsTable.KEYWORD, coverKey);
        DbValueUtils.putStringData(contentsValues, ContentsTable.TARGET, fileKey);
        DbValueUtils.putStringData(contentsValues, ContentsTable.RESTRICTED, typeKey);
        DbValueUtils.putStringData(contentsValues, ContentsTable.BRAND, copyrightText);
        DbValueUtils.putStringData(contentsValues, ContentsTable.BRAND_KANA, licenseText);
        DbValueUtils.putStringData(contentsValues, ContentsTable.BRAND_ID, seriesKey);
        DbValueUtils.putStringData(contentsValues, ContentsTable.GENRE, publisherName);
        DbValueUtils.putStringData(contentsValues, ContentsTable.GENRE_KANA, isbnCode);
        DbValueUtils.putStringData(contentsValues, ContentsTable.GENRE_ID, catalogCode);
        DbValueUtils.putStringData(contentsValues, ContentsTable.CATEGORY, categoryName);
        DbValueUtils.putStringData(contentsValues, ContentsTable.CATEGORY_KANA, salesDate);
        DbValueUtils.putStringData(contentsValues, ContentsTable.CATEGORY_ID, fileFormat);

        // ---------------------------------------------------------------
        // LABELは"authorId1,authorId2,authorId3" という形式で格納される.
        // ---------------------------------------------------------------
        DbValueUtils.putStringData(contentsValues, ContentsTable.LABEL, authorId1 + "," + authorId2 + "," + authorId3);

        DbValueUtils.putStringData(contentsValues, ContentsTable.START_DATE, publishDate);
        DbValueUtils.putStringData(contentsValues, ContentsTable.END_DATE, versionCode);
        DbValueUtils.putStringData(contentsValues, ContentsTable.PRICE, dataSize);
        DbValueUtils.putStringData(contentsValues, ContentsTable.PARENT_ID, parentKey);
        DbValueUtils.putStringData(contentsValues, ContentsTable.POP, controlType);
        DbValueUtils.putStringData(contentsValues, ContentsTable.CLIENT_KIND, extraInfo);
        // The thumbnail path comes from the THUMB_FILE value stored on the download row for
        // source.id. This is the first use of source in the build, so setKindAndSource must
        // already have run.
        DbValueUtils.putStringData(contentsValues, ContentsTable.THUMBNAIL_FILEPATH, syncContext.getSdcardPath(
                "SND/0001/covers/", ContentDownloader.downloadFieldOf(syncContext, source.id, DownloadsTable.THUMB_FILE)));
        // MIME_TYPE starts as modifiedDate. The kind 1 dictionary branch puts a second value on
        // the same key, which replaces this one.
        DbValueUtils.putStringData(contentsValues, ContentsTable.MIME_TYPE, modifiedDate);
        DbValueUtils.putStringData(contentsValues, ContentsTable.LASTSUB_DATE, null);
        DbValueUtils.putIntData(contentsValues, ContentsTable.DELETE_FLAG, 0);

        // Kind 1 stores a single book with authors and a dictionary check. Kinds 2 to 6 store
        // series data, and 4 to 6 also link to source.subscriptionId. Kinds 7 to 9 depend on
        // source.control. Any other kind is rejected with 270/70008.
        switch (kind) {
            case 1: {

                // The stored file name comes from CONTENT_FILE under the sdcard path. The
                // dictionary check below instead reads the CONTENT_TMPFILE name through
                // getStoragePath, so the two use different download fields and path builders.
                String contentFile = ContentDownloader.downloadFieldOf(syncContext, source.id, DownloadsTable.CONTENT_FILE);
                DbValueUtils.putStringData(contentsValues, ContentsTable.CONTENTS_FILENAME, contentFile);

                DbValueUtils.putStringData(contentsValues, ContentsTable.CONTENTS_FILEPATH, syncContext.getSdcardPath(
                        "SND/0001/contents/", contentFile));

                DbValueUtils.putStringData(contentsValues, ContentsTable.TITLE_KANA, contentsSubtitle);
                DbValueUtils.putStringData(contentsValues, ContentsTable.SERIES, seriesName);
                DbValueUtils.putStringData(contentsValues, ContentsTable.SERIES_KANA, seriesKana);
                DbValueUtils.putStringData(contentsValues, ContentsTable.SERIES_ID, seriesId);
                DbValueUtils.putIntData(contentsValues, ContentsTable.VOLUME_COUNT, pendingCount);
                DbValueUtils.putStringData(contentsValues, ContentsTable.AUTHOR, authorNames);
                DbValueUtils.putStringData(contentsValues, ContentsTable.AUTHOR_KANA, authorKanas);
                DbValueUtils.putStringData(contentsValues, ContentsTable.AUTHOR_SEX, authorRoles);
                DbValueUtils.putStringData(contentsValues, ContentsTable.AUTHOR_ROLE, authorGenders);
                DbValueUtils.putStringData(contentsValues, ContentsTable.AUTHOR_ID, subtitleKana);
                DbValueUtils.putStringData(contentsValues, ContentsTable.LIMIT_DATE, categoryCode);
                String contentTmpFile = ContentDownloader.downloadFieldOf(syncContext, source.id, DownloadsTable.CONTENT_TMPFILE);
                String contentsPath = "/SND/0001/contents/";
                // Note the leading slash here, unlike the sdcard paths, because this path goes to
                // a different builder.
                String resPath = syncContext.getStoragePath(contentsPath, contentTmpFile);

                // 辞書かどうか
                if (hasDictionaryFlag(resPath)) {
                    // 辞書
                    DbValueUtils.putIntData(contentsValues, ContentsTable.DETAILINFO, 1);

                    // Dictionary books get their MIME type from ServerConfig in place of
                    // modifiedDate. Non-dictionary kind 1 books keep modifiedDate and get
                    // DETAILINFO 0.
                    DbValueUtils.putStringData(contentsValues, ContentsTable.MIME_TYPE, ServerConfig.getXmdfDictMimeType());

                } else {
                    // 辞書以外
                    DbValueUtils.putIntData(contentsValues, ContentsTable.DETAILINFO, 0);
                }
                // PURCHASE_DATE takes fileHash for kinds 1 to 6, while kinds 7 to 9 store the
                // current time instead.
                DbValueUtils.putStringData(contentsValues, ContentsTable.PURCHASE_DATE, fileHash);
            }
            break;
            case 2:
            case 3:
            case 4:
            case 5:
            case 6: {

                // Kinds 2 to 6 skip the author and dictionary columns, and requiredColumns
                // likewise does not require author columns for them.
                String contentFile = ContentDownloader.downloadFieldOf(syncContext, source.id, DownloadsTable.CONTENT_FILE);
                DbValueUtils.putStringData(contentsValues, ContentsTable.CONTENTS_FILENAME, contentFile);

                // add sdcard path
                DbValueUtils.putStringData(contentsValues, ContentsTable.CONTENTS_FILEPATH, syncContext.getSdcardPath(
                        "SND/0001/contents/", contentFile));
                DbValueUtils.putStringData(contentsValues, ContentsTable.SERIES, seriesName);
                DbValueUtils.putStringData(contentsValues, ContentsTable.SERIES_KANA, seriesKana);
                DbValueUtils.putStringData(contentsValues, ContentsTable.SERIES_ID, seriesId);
                DbValueUtils.putIntData(contentsValues, ContentsTable.VOLUME_COUNT, pendingCount);
                DbValueUtils.putStringData(contentsValues, ContentsTable.PURCHASE_DATE, fileHash);
                DbValueUtils.putStringData(contentsValues, ContentsTable.LIMIT_DATE, categoryCode);
                // Kinds 4 to 6 replace the parentKey set above with source.subscriptionId and
                // store DETAILINFO 2. saveSubscript later finds sibling contents through that
                // parent id. Kinds 2 and 3 keep parentKey and store 0.
                if ((kind != 2) && (kind != 3)) {
                    DbValueUtils.putIntData(contentsValues, ContentsTable.DETAILINFO, 2); // detailInfo
                    DbValueUtils.putStringData(contentsValues, ContentsTable.PARENT_ID, source.subscriptionId);
                } else {
                    DbValueUtils.putIntData(contentsValues, ContentsTable.DETAILINFO, 0); // detailInfo
                }
            }
            break;
            case 7:
            case 8:
            case 9: {
                // "entity" stores a local content file and "reference" stores only
                // source.contentUrl. Any other control value stops the build with 250/50011 before
                // the author columns are added.
                if ("entity".equals(source.control)) {

                    String contentFile = ContentDownloader.downloadFieldOf(syncContext, source.id, DownloadsTable.CONTENT_FILE);
                    DbValueUtils.putStringData(contentsValues, ContentsTable.CONTENTS_FILENAME, contentFile);

                    // add sdcard path
                    DbValueUtils.putStringData(contentsValues, ContentsTable.CONTENTS_FILEPATH, syncContext.getSdcardPath(
                            "SND/0001/contents/", contentFile));
                } else if ("reference".equals(source.control)) {
                    DbValueUtils.putStringData(contentsValues, ContentsTable.DETAIL_URL, source.contentUrl);

                } else {

                    // その他
                    ErrorReportLogger.logDebug("SCDownload_impl", "Not Support Control.");
                    return new SyncState(250, 50011);
                }
                DbValueUtils.putStringData(contentsValues, ContentsTable.TITLE_KANA, contentsSubtitle);
                DbValueUtils.putStringData(contentsValues, ContentsTable.AUTHOR, authorNames);
                DbValueUtils.putStringData(contentsValues, ContentsTable.AUTHOR_KANA, authorKanas);
                DbValueUtils.putStringData(contentsValues, ContentsTable.AUTHOR_SEX, authorRoles);
                DbValueUtils.putStringData(contentsValues, ContentsTable.AUTHOR_ROLE, authorGenders);
                DbValueUtils.putStringData(contentsValues, ContentsTable.AUTHOR_ID, subtitleKana);

                // detailInfo
                DbValueUtils.putIntData(contentsValues, ContentsTable.DETAILINFO, 8);

                // purchaseDate
                ServerConfig.DATE_TIME_FORMAT.setTimeZone(ServerConfig.TIMEZONE_GMT);
                // The purchase date is the moment of building, formatted in GMT on the shared
                // format.
                DbValueUtils.putStringData(contentsValues, ContentsTable.PURCHASE_DATE, ServerConfig.DATE_TIME_FORMAT
                        .format(new Date()));

                // limitDate
                DbValueUtils.putStringData(contentsValues, ContentsTable.LIMIT_DATE, source.recNotAfter);
            }
            break;
            default: {
                ErrorReportLogger.logWarn("SCDownload_impl", "createCV: not support KIND");
                // Reached for the constructor's -1 or any value outside 1 to 9, after the common
                // columns were already filled.
                return new SyncState(270, 70008);
            }
        }
        return new SyncState(0);
    }

    /**
     * Builds one author row per authorMaps entry holding id, name, kana and gender; the role key
     * is not used here. Kinds 7 to 9 end with an empty list, so saveAuthors writes nothing for
     * them.
     */
    private SyncState buildAuthorValues() {
        // The list is replaced before the kind check, so a rebuild for kinds 7 to 9 also drops
        // rows from an earlier build.
        authorValueList = new ArrayList();
        if ((kind == 7) || (kind == 8) || (kind == 9)) {
            return new SyncState(0);
        } else {
            for (int i = 0; i < authorMaps.size(); i++) {
                HashMap name = (HashMap) authorMaps.get(i);
                authorValues = new ContentValues();
                DbValueUtils.putStringData(authorValues, AuthorTable.AUTHOR_ID, (String) name.get(ID_KEY));
                DbValueUtils.putStringData(authorValues, AuthorTable.AUTHOR, (String) name.get(NAME_KEY));
                DbValueUtils.putStringData(authorValues, AuthorTable.AUTHOR_KANA, (String) name.get(NAME_KANA_KEY));
                DbValueUtils.putStringData(authorValues, AuthorTable.AUTHOR_SEX, (String) name.get(GENDER_KEY));
                authorValueList.add(authorValues);
            }
        }
        return new SyncState(0);
    }

    /**
     * Builds one link row per author, pairing contentsId with that author's id and role in
     * authorMaps order. Kinds 7 to 9 leave the list empty.
     */
    private SyncState buildContentsAuthorValues() {
        contentsAuthorValueList = new ArrayList();
        if ((kind == 7) || (kind == 8) || (kind == 9)) {
            return new SyncState(0);
        } else {
            for (int i = 0; i < authorMaps.size(); i++) {
                HashMap name = (HashMap) authorMaps.get(i);
                contentsAuthorValues = new ContentValues();
                DbValueUtils.putStringData(contentsAuthorValues, ContentsAuthorTable.CONTENTS_ID, contentsId);
                DbValueUtils.putStringData(contentsAuthorValues, ContentsAuthorTable.AUTHOR_ID, (String) name.get(ID_KEY));
                DbValueUtils.putStringData(contentsAuthorValues, ContentsAuthorTable.AUTHOR_ROLE, (String) name.get(ROLE_KEY));
                contentsAuthorValueList.add(contentsAuthorValues);
            }
        }
        return new SyncState(0);
    }

    /**
     * Returns success on every path. For kinds 7 to 9 it leaves seriesValues untouched, so a row
     * from an earlier build on the same record would still be saved.
     */
    private SyncState buildSeriesValues() {
        if ((kind == 7) || (kind == 8) || (kind == 9)) {
            return new SyncState(0);
        } else {
            seriesValues = new ContentValues();
            DbValueUtils.putStringData(seriesValues, SeriesTable.COLUMN_SERIES_ID, seriesId);
            DbValueUtils.putStringData(seriesValues, SeriesTable.COLUMN_SERIES, seriesName);
            DbValueUtils.putStringData(seriesValues, SeriesTable.COLUMN_SERIES_KANA, seriesKana);
        }
        return new SyncState(0);
    }


    /**
     * Upserts each author row by author id: a query counts matching rows, then zero matches insert
     * and one or more update every matching row. Rows are written one at a time, so a failure
     * partway leaves earlier authors stored. A full database maps to 120/20002, any other
     * exception to 270/70037, and a null cursor to 220/20009.
     */
    private SyncState saveAuthors() {
        SyncState ret = null;
        ContentValues cv = null;
        Uri uri = null;
        Cursor cur = null;
        int count = -1;

        // 個別登録
        if (null == authorValueList) {
            // 登録データなし

            ErrorReportLogger.logVerbose("SCDownload_impl", "cv_authorList == null");
            // Reached only if buildValues never ran, because buildAuthorValues assigns a list on
            // every path.
            return new SyncState(0);
        } else {
            uri = Uri.withAppendedPath(ProviderHelper.MW_URI, "author");
            String[] proj = {AuthorTable.AUTHOR_ID};
            for (int i = 0; i < authorValueList.size(); i++) {
                // データを取得する
                cv = (ContentValues) authorValueList.get(i);
                String a_id = cv.getAsString(AuthorTable.AUTHOR_ID);
                String a = cv.getAsString(AuthorTable.AUTHOR);
                String a_kana = cv.getAsString(AuthorTable.AUTHOR_KANA);
                String a_sex = cv.getAsString(AuthorTable.AUTHOR_SEX);

                // データのチェック
                if (a_id == null || a == null || a_kana == null || a_sex == null) {
                    // A row missing any of the four values ends the whole loop with success, so
                    // authors after it in the list are not written.
                    ErrorReportLogger.logWarn("SCDownload_impl", "a_id == null || a == null || a_kana == null || a_sex == null");
                    return new SyncState(0);
                }

                // ''を外す
                String quotedAuthorId = (String) cv.get(AuthorTable.AUTHOR_ID);
                // The code treats the stored value as quoted and drops its first and last
                // character. For example 'A01' becomes A01, which is then escaped and quoted again
                // for the selection.
                String sql_select = quotedAuthorId.substring(1, quotedAuthorId.length() - 1);

                // 値チェック
                if (DbValueUtils.isEmpty(sql_select)) {
                    // An id that is empty after stripping fails the whole sync with 250/50011
                    // rather than being skipped.
                    ErrorReportLogger.logDebug("SCDownload_impl", "KJFAuthorTable.AUTHOR_ID: invalid data");
                    return new SyncState(250, 50011);
                }

                // 存在チェック
                String sltSQL = "";
                sltSQL += AuthorTable.AUTHOR_ID;
                sltSQL += "=";
                sltSQL += "'" + DbValueUtils.escapeQuotes(sql_select) + "'";
                try {
                    cur = syncContext.resolver.query(uri, proj, sltSQL, null, null);
                } catch (SQLiteFullException e) {
                    ErrorReportLogger.logDebug("SCDownload_impl", "SQLiteFullException = " + e.getMessage());
                    return new SyncState(120, 20002);
                } catch (Exception e) {
                    ErrorReportLogger.logError("SCDownload_impl", "Exception = " + e.getMessage());
                    return new SyncState(270, 70037);
                }
                if (cur == null) {
                    ErrorReportLogger.logDebug("SCDownload_impl", "cur == null.");
                    return new SyncState(220, 20009);
                }
                // The cursor is used only for its count and is closed before any write, so no
                // cursor stays open during insert or update.
                count = cur.getCount();
                cur.close();

                // 存在しない
                if (0 == count) {
                    try {
                        syncContext.resolver.insert(uri, cv);
                    } catch (SQLiteFullException e) {
                        ErrorReportLogger.logDebug("SCDownload_impl", "SQLiteFullException = " + e.getMessage());
                        return new SyncState(120, 20002);
                    } catch (Exception e) {
                        ErrorReportLogger.logError("SCDownload_impl", "Exception = " + e.getMessage());
                        return new SyncState(270, 70037);
                    }
                }
                // 存在する
                else if (1 == count) {
                    // Exactly one match: that row is overwritten with the new name, kana and
                    // gender.
                    String sql = "";
                    sql += AuthorTable.AUTHOR_ID;
                    sql += "=";
                    sql += "'" + DbValueUtils.escapeQuotes(sql_select) + "'";
                    try {
                        syncContext.resolver.update(uri, cv, sql, null);
                    } catch (SQLiteFullException e) {
                        ErrorReportLogger.logDebug("SCDownload_impl", "SQLiteFullException = " + e.getMessage());
                        return new SyncState(120, 20002);
                    } catch (Exception e) {
                        ErrorReportLogger.logError("SCDownload_impl", "Exception = " + e.getMessage());
                        return new SyncState(270, 70037);
                    }
                } else {
                    // 既にデータが複数存在しているが、更新してみる。
                    ErrorReportLogger.logWarn("SCDownload_impl", "AUTHOR_ID is not one.");
                    // Several matches: the same update runs anyway and rewrites every duplicate,
                    // leaving equal rows rather than failing.
                    String sql = "";
                    sql += AuthorTable.AUTHOR_ID;
                    sql += "=";
                    sql += "'" + DbValueUtils.escapeQuotes(sql_select) + "'";
                    try {
                        syncContext.resolver.update(uri, cv, sql, null);
                    } catch (SQLiteFullException e) {
                        ErrorReportLogger.logDebug("SCDownload_impl", "SQLiteFullException = " + e.getMessage());
                        return new SyncState(120, 20002);
                    } catch (Exception e) {
                        ErrorReportLogger.logError("SCDownload_impl", "Exception = " + e.getMessage());
                        return new SyncState(270, 70037);
                    }
                }
            }
        }
        ret = new SyncState(0);
        return ret;
    }

    /**
     * Inserts each contents-author link only when no row already has the same author id, contents
     * id and role. Existing links, whether single or duplicated, are left unchanged, so this
     * method never updates or deletes. It uses the same error codes as saveAuthors.
     */
    private SyncState saveContentsAuthors() {
        SyncState ret = null;
        ContentValues cv = null;
        Uri uri = null;
        Cursor cur = null;
        int count = -1;

        // 個別登録
        if (null == contentsAuthorValueList) {
            // 登録データなし
            ErrorReportLogger.logVerbose("SCDownload_impl", "cv_contentsAuthorList == null");
            return new SyncState(0);
        } else {
            uri = Uri.withAppendedPath(ProviderHelper.MW_URI, "contents_author");
            String[] proj = {ContentsAuthorTable.AUTHOR_ID, ContentsAuthorTable.CONTENTS_ID,
                    ContentsAuthorTable.AUTHOR_ROLE};
            for (int i = 0; i < contentsAuthorValueList.size(); i++) {
                // データを取得する
                cv = (ContentValues) contentsAuthorValueList.get(i);
                String c_id = cv.getAsString(ContentsAuthorTable.CONTENTS_ID);
                String a_id = cv.getAsString(ContentsAuthorTable.AUTHOR_ID);
                String a_role = cv.getAsString(ContentsAuthorTable.AUTHOR_ROLE);

                // データのチェック
                if (c_id == null || a_id == null || a_role == null) {
                    ErrorReportLogger.logDebug("SCDownload_impl", "c_id == null || a_id == null || a_role == null");
                    // As in saveAuthors, an incomplete row returns success and leaves the
                    // remaining links unwritten.
                    return new SyncState(0);
                }

                // ''を外す
                String quotedAuthorId = (String) cv.get(ContentsAuthorTable.AUTHOR_ID);
                // All three values are unquoted the same way, and each must be non-empty after
                // stripping or the sync fails with 250/50011.
                String sql_select_a_id = quotedAuthorId.substring(1, quotedAuthorId.length() - 1);
                String quotedContentsId = (String) cv.get(ContentsAuthorTable.CONTENTS_ID);
                String sql_select_c_id = quotedContentsId.substring(1, quotedContentsId.length() - 1);
                String quotedAuthorRole = (String) cv.get(ContentsAuthorTable.AUTHOR_ROLE);
                String sql_select_a_role = quotedAuthorRole.substring(1, quotedAuthorRole.length() - 1);

                // 値チェック
                if (DbValueUtils.isEmpty(sql_select_a_id) || DbValueUtils.isEmpty(sql_select_c_id) || DbValueUtils.isEmpty(sql_select_a_role)) {
                    ErrorReportLogger.logDebug("SCDownload_impl", "KJFContentsAuthorTable: invalid data");
                    return new SyncState(250, 50011);
                }

                // 存在チェック
                String sltSQL = "";
                // The selection matches on all three columns, so the same author under a different
                // role gets a separate link row.
                sltSQL += ContentsAuthorTable.AUTHOR_ID;
                sltSQL += "=";
                sltSQL += "'" + DbValueUtils.escapeQuotes(sql_select_a_id) + "'";
                sltSQL += " AND ";
                sltSQL += ContentsAuthorTable.CONTENTS_ID;
                sltSQL += "=";
                sltSQL += "'" + DbValueUtils.escapeQuotes(sql_select_c_id) + "'";
                sltSQL += " AND ";
                sltSQL += ContentsAuthorTable.AUTHOR_ROLE;
                sltSQL += "=";
                sltSQL += "'" + DbValueUtils.escapeQuotes(sql_select_a_role) + "'";
                try {
                    cur = syncContext.resolver.query(uri, proj, sltSQL, null, null);
                } catch (SQLiteFullException e) {
                    ErrorReportLogger.logDebug("SCDownload_impl", "SQLiteFullException = " + e);
                    return new SyncState(120, 20002);
                } catch (Exception e) {
                    ErrorReportLogger.logError("SCDownload_impl", "Exception = " + e);
                    return new SyncState(270, 70037);
                }
                if (cur == null) {
                    ErrorReportLogger.logDebug("SCDownload_impl", "cur == null.");
                    return new SyncState(220, 20009);
                }
                count = cur.getCount();
                cur.close();

                // 存在しない
                if (0 == count) {
                    try {
                        syncContext.resolver.insert(uri, cv);
                    } catch (SQLiteFullException e) {
                        ErrorReportLogger.logDebug("SCDownload_impl", "SQLiteFullException = " + e);
                        return new SyncState(120, 20002);
                    } catch (Exception e) {
                        ErrorReportLogger.logError("SCDownload_impl", "Exception = " + e);
                        return new SyncState(270, 70037);
                    }
                }
                // 存在する
                else if (1 == count) {
                    // なにもしない
                } else {
                    // 既にデータが複数存在している
                    ErrorReportLogger.logWarn("SCDownload_impl", "ContentsAuthor is not one.");
                }
            }
        }
        ret = new SyncState(0);
        return ret;
    }

    /**
     * SeriesTable に作品名を登録/更新するメソッド
     *
     * @return SyncState
     */
    private SyncState saveSeries() {
        SyncState ret = null;
        ContentValues sv = null;
        Uri uri = null;
        Cursor cur = null;
        int count = -1;

        // １件登録
        if (seriesValues == null) {
            // Null when no build for a kind outside 7 to 9 has run on this record, in which case
            // the series table is not touched.
            return new SyncState(0);
        } else {
            sv = seriesValues;

            String s_id = sv.getAsString(SeriesTable.COLUMN_SERIES_ID);
            String s = sv.getAsString(SeriesTable.COLUMN_SERIES);
            String s_kana = sv.getAsString(SeriesTable.COLUMN_SERIES_KANA);

            // データのチェック
            if (s_id == null || s == null || s_kana == null) {
                ErrorReportLogger.logDebug("SCDownload_impl", "s_id == null || s == null || s_kana == null");
                // Incomplete series data also counts as success and writes nothing.
                return new SyncState(0);
            }
            uri = Uri.withAppendedPath(ProviderHelper.MW_URI, "series");

            // 同じレコードがあるかのチェック
            String[] proj = {SeriesTable.COLUMN_SERIES_ID};

            // 値チェック
            if (DbValueUtils.isEmpty(this.seriesId)) {
                // This check and the selections below use the seriesId field directly rather than
                // the value read back from seriesValues, so they need no quote stripping.
                ErrorReportLogger.logDebug("SCDownload_impl", "KJFSeriesTable.SERIES_ID : invalid data");
                return new SyncState(250, 50011);
            }

            // 存在チェック
            String sltSQL = "";
            sltSQL += SeriesTable.COLUMN_SERIES_ID;
            sltSQL += "=";
            sltSQL += "'" + DbValueUtils.escapeQuotes(this.seriesId) + "'";
            try {
                cur = syncContext.resolver.query(uri, proj, sltSQL, null, null);
            } catch (SQLiteFullException e) {
                ErrorReportLogger.logDebug("SCDownload_impl", "SQLiteFullException = " + e);
                return new SyncState(120, 20002);
            } catch (Exception e) {
                ErrorReportLogger.logError("SCDownload_impl", "Exception = " + e);
                return new SyncState(270, 70037);
            }
            if (cur == null) {
                ErrorReportLogger.logDebug("SCDownload_impl", "cur == null.");
                return new SyncState(220, 20009);
            }
            count = cur.getCount();
            cur.close();

            // Same pattern as saveAuthors, keyed by series id: insert when absent, update when one
            // row exists, and update every duplicate when several exist.
            if (0 == count) {
                // 該当データ無し ⇒ 登録
                try {
                    syncContext.resolver.insert(uri, sv);
                } catch (SQLiteFullException e) {
                    ErrorReportLogger.logDebug("SCDownload_impl", "SQLiteFullException = " + e);
                    return new SyncState(120, 20002);
                } catch (Exception e) {
                    ErrorReportLogger.logError("SCDownload_impl", "Exception = " + e);
                    return new SyncState(270, 70037);
                }
            } else if (1 == count) {
                // 該当データ有り ⇒　更新
                String where = "";
                where = SeriesTable.COLUMN_SERIES_ID + "=" + "'" + DbValueUtils.escapeQuotes(this.seriesId) + "'";
                try {
                    syncContext.resolver.update(uri, sv, where, null);
                } catch (SQLiteFullException e) {
                    ErrorReportLogger.logDebug("SCDownload_impl", "SQLiteFullException = " + e);
                    return new SyncState(120, 20002);
                } catch (Exception e) {
                    ErrorReportLogger.logError("SCDownload_impl", "Exception = " + e);
                    return new SyncState(270, 70037);
                }
            } else {
                // 既にデータが複数存在しているが、更新してみる。
                ErrorReportLogger.logWarn("SCDownload_impl", "SERIES_ID is not one.");
                String where = "";
                where = SeriesTable.COLUMN_SERIES_ID + "=" + "'" + DbValueUtils.escapeQuotes(this.seriesId) + "'";
                try {
                    syncContext.resolver.update(uri, sv, where, null);
                } catch (SQLiteFullException e) {
                    ErrorReportLogger.logDebug("SCDownload_impl", "SQLiteFullException = " + e);
                    return new SyncState(120, 20002);
                } catch (Exception e) {
                    ErrorReportLogger.logError("SCDownload_impl", "Exception = " + e);
                    return new SyncState(270, 70037);
                }
            }
        }
        ret = new SyncState(0);
        return ret;
    }

    /**
     * Writes contentsValues as one contents row. The existence query goes through MW_URI while
     * both inserts go through APP_URI. If a row with this contentsId exists,
     * ContentDownloader.deleteContents removes it, given kind, and a fresh row is inserted.
     * ALLSHELF_CHANGED_URI is notified only on that replacement path.
     */
    private SyncState saveContents() {
        SyncState ret = null;
        Uri uri = null;
        Cursor cur = null;
        int count = -1;
        // KJFContentsTable
        // １件登録
        uri = Uri.withAppendedPath(ProviderHelper.APP_URI, "contents");
        Uri queryuri = Uri.withAppendedPath(ProviderHelper.MW_URI, "contents");
        String[] proj = {ContentsTable.CONTENTS_ID};

        // 値チェック
        if (DbValueUtils.isEmpty(this.contentsId)) {
            ErrorReportLogger.logDebug("SCDownload_impl", "KJFContentsTable.CONTENTS_ID : invalid data");
            // An empty contentsId fails with 250/50011 before any query is made.
            return new SyncState(250, 50011);

        }
        // 存在チェック
        String sltSQL = "";
        sltSQL += ContentsTable.CONTENTS_ID;
        sltSQL += "=";
        sltSQL += "'" + DbValueUtils.escapeQuotes(this.contentsId) + "'";
        try {
            cur = syncContext.resolver.query(queryuri, proj, sltSQL, null, null);
        } catch (SQLiteFullException e) {
            ErrorReportLogger.logDebug("SCDownload_impl", "SQLiteFullException = " + e.getMessage());
            return new SyncState(120, 20002);
        } catch (Exception e) {
            ErrorReportLogger.logError("SCDownload_impl", "Exception = " + e.getMessage());
            return new SyncState(270, 70037);
        }
        if (cur == null) {
            ErrorReportLogger.logDebug("SCDownload_impl", "cur == null");
            return new SyncState(220, 20009);
        }
        count = cur.getCount();
        cur.close();

        // 登録
        if (0 == count) {
            try {
                syncContext.resolver.insert(uri, contentsValues);
            } catch (SQLiteFullException e) {
                ErrorReportLogger.logDebug("SCDownload_impl", "SQLiteFullException = " + e.getMessage());
                return new SyncState(120, 20002);
            } catch (Exception e) {
                ErrorReportLogger.logError("SCDownload_impl", "Exception = " + e.getMessage());
                return new SyncState(270, 70037);
            }
        }
        // 更新

        else if (0 < count) {
            // Duplicates are only logged, and the replacement path still runs.
            if (1 != count) {
                ErrorReportLogger.logWarn("SCDownload_impl", "CONTENTS_ID is not one");
            }
            // 一度削除してから登録する
            ContentDownloader.deleteContents(syncContext.resolver, contentsId, ProviderHelper.MW_URI, kind);

            try {
                // The old row was deleted just before, so if this insert fails, the failure code
                // is returned with no contents row left for this id.
                syncContext.resolver.insert(uri, contentsValues);
            } catch (SQLiteFullException e) {
                ErrorReportLogger.logDebug("SCDownload_impl", "SQLiteFullException = " + e.getMessage());
                return new SyncState(120, 20002);
            } catch (Exception e) {
                ErrorReportLogger.logError("SCDownload_impl", "Exception = " + e.getMessage());
                return new SyncState(270, 70037);
            }
            // The shelf-change notice is sent only after a successful replacement.
            syncContext.resolver.notifyChange(ProviderHelper.ALLSHELF_CHANGED_URI, null);

        } else {
            ErrorReportLogger.logWarn("SCDownload_impl", "count < 0");
            // Reached only if getCount reports a negative number, and returns 120/20009.
            return new SyncState(120, 20009);
        }
        ret = new SyncState(0);
        return ret;
    }

    /**
     * Creates or refreshes the subscript row for source.subscriptionId so that it points to the newest
     * contents under that parent.
     */
    private SyncState saveSubscript() {
        // The inputs are read from the download row plus fileHash, not from the built
        // ContentValues, so this step depends on source as well as on the earlier saves.
        SyncState ret = null;
        Uri insertUri = null;
        Uri queryUri = null;
        Cursor curSub = null;
        Cursor curCon = null;

        // コンテンツの値を取得
        String contentsId = null;
        String purchaseDate = null;
        String parentId = null;
        // The parent key and contents id come from source. fileHash is only checked for emptiness
        // here and is never written to the subscript row, because both branches set the purchase
        // date another way.
        parentId = source.subscriptionId;
        contentsId = source.contentsId;
        purchaseDate = fileHash;
        // Any of the three values being empty gives 250/50011 before any query is made.
        if (DbValueUtils.isEmpty(parentId) || DbValueUtils.isEmpty(contentsId) || DbValueUtils.isEmpty(purchaseDate)) {
            ErrorReportLogger.logDebug("SCDownload_impl", "updateDbForMstSubscript : MUST data == null");
            return new SyncState(250, 50011);
        }
        int count = -1;

        // Step.1 Look for same record in MST_subscript_tbl
        Uri uri = Uri.withAppendedPath(ProviderHelper.MW_URI, "subscript");
        String[] proj = {SubscriptTable.COLUMN_PARENT_ID, SubscriptTable.COLUMN_PURCHASE_DATE};
        String sltSQL = "";
        sltSQL += SubscriptTable.COLUMN_PARENT_ID;
        sltSQL += "=";
        sltSQL += "'" + DbValueUtils.escapeQuotes(parentId) + "'";
        try {
            curSub = syncContext.resolver.query(uri, proj, sltSQL, null, null);
        } catch (SQLiteFullException e) {
            ErrorReportLogger.logDebug("SCDownload_impl", "SQLiteFullException = " + e);
            return new SyncState(120, 20002);
        } catch (Exception e) {
            ErrorReportLogger.logError("SCDownload_impl", "Exception = " + e);
            return new SyncState(270, 70037);
        }
        if (curSub == null) {
            ErrorReportLogger.logDebug("SCDownload_impl", "curSub == null.");
            return new SyncState(220, 20009);
        }
        // curSub stays open past this point because the update branch later reads the existing
        // purchase date from its first row.
        count = curSub.getCount();

        if (0 == count) {

            // the same record doesn't exist in MST_subscript_tbl.
            // so insert record
            curSub.close();

            // insert a record
            ContentValues cv = new ContentValues();
            // A new subscript row points at source.contentsId and gets the current time as its
            // purchase date.
            DbValueUtils.putStringData(cv, SubscriptTable.COLUMN_PARENT_ID, parentId);
            DbValueUtils.putStringData(cv, SubscriptTable.COLUMN_CONTENTS_ID, contentsId);
            // The format uses whatever time zone was last set on the shared
            // ServerConfig.DATE_TIME_FORMAT.
            DbValueUtils.putStringData(cv, SubscriptTable.COLUMN_PURCHASE_DATE, ServerConfig.DATE_TIME_FORMAT
                    .format(new Date()));

            insertUri = Uri.withAppendedPath(ProviderHelper.MW_URI, "subscript");

            // insert
            try {
                syncContext.resolver.insert(insertUri, cv);
            } catch (SQLiteFullException e) {
                ErrorReportLogger.logDebug("SCDownload_impl", "SQLiteFullException = " + e);
                return new SyncState(120, 20002);
            } catch (Exception e) {
                ErrorReportLogger.logError("SCDownload_impl", "Exception = " + e);
                return new SyncState(270, 70037);
            }
        }
        else if (0 < count) {
            // すでにデータがあるのでcontents_idを更新
            if (1 != count) {
                ErrorReportLogger.logWarn("SCDownload_impl", "PARENT_ID is not one.");
            }
            // An existing subscript row is repointed at contents stored under the same parent,
            // meaning rows whose PARENT_ID equals source.subscriptionId. The query asks for
            // START_DATE in descending order and takes the first row. With siblings A and B where
            // B has the later START_DATE, contents_id becomes B even when this record is A.
            queryUri = Uri.withAppendedPath(ProviderHelper.MW_URI, "contents");
            String[] c = {ContentsTable.CONTENTS_ID};
            String contentsID = null;
            String where = "";
            where = ContentsTable.PARENT_ID + "=" + "'" + DbValueUtils.escapeQuotes(parentId) + "'";
            String sort = "ORDER BY " + ContentsTable.START_DATE + " DESC";
            try {
                curCon = syncContext.resolver.query(queryUri, c, where, null, sort);
            } catch (SQLiteFullException e) {
                ErrorReportLogger.logDebug("SCDownload_impl", "SQLiteFullException = " + e.getMessage());
                return new SyncState(120, 20002);
            } catch (Exception e) {
                ErrorReportLogger.logError("SCDownload_impl", "Exception = " + e.getMessage());
                return new SyncState(270, 70037);

            }
            if (curCon == null) {
                ErrorReportLogger.logDebug("SCDownload_impl", "curCon == null.");
                return new SyncState(220, 20009);
            } else if (0 < curCon.getCount()) {
                curCon.moveToFirst();

                // CONTENTS_ID is the only projected column, so its index is always found in this
                // cursor.
                contentsID = curCon.getString(curCon.getColumnIndex(ContentsTable.CONTENTS_ID));
                curCon.close();
                curSub.moveToFirst();
                // The purchase date already on the subscript row is read so it can be kept. Only
                // when it is null is the current time written.
                purchaseDate = curSub.getString(curSub.getColumnIndex(SubscriptTable.COLUMN_PURCHASE_DATE));
                curSub.close();

                String where_p = SubscriptTable.COLUMN_PARENT_ID + "=" + "'"
                        + DbValueUtils.escapeQuotes(parentId) + "'";

                //
                // prepare data.
                //
                ContentValues cv = new ContentValues();

                // 購入日が未設定の場合のみ現在日時を設定する
                if (null == purchaseDate) {
                    ErrorReportLogger.logDebug("SCDownload_impl", "purchaseDate == null");
                    DbValueUtils.putStringData(cv, SubscriptTable.COLUMN_PURCHASE_DATE, ServerConfig.DATE_TIME_FORMAT
                            .format(new Date()));
                }
                // contents_id is always updated, to the first contents row returned for the
                // parent.
                DbValueUtils.putStringData(cv, SubscriptTable.COLUMN_CONTENTS_ID, contentsID);

                insertUri = Uri.withAppendedPath(ProviderHelper.MW_URI, "subscript");

                // update
                try {
                    // The update matches on parent id alone, so every subscript row for this
                    // parent is repointed, including the duplicates logged above.
                    syncContext.resolver.update(insertUri, cv, where_p, null);
                } catch (SQLiteFullException e) {
                    ErrorReportLogger.logDebug("SCDownload_impl", "SQLiteFullException = " + e.getMessage());
                    return new SyncState(120, 20002);
                } catch (Exception e) {
                    ErrorReportLogger.logError("SCDownload_impl", "Exception = " + e.getMessage());
                    return new SyncState(270, 70037);
                }
            } else {
                ErrorReportLogger.logWarn("SCDownload_impl", "curCon.getCount(): count < 1");
                curCon.close();
                // No contents row carries this parent id, so there is nothing to point at. The
                // subscript row is left unchanged and 270/70037 is returned.
                return new SyncState(270, 70037);
            }

        } else {
            ErrorReportLogger.logWarn("SCDownload_impl", "count < 0");

            curSub.close();
            // Reached only if getCount reports a negative number, and returns 270/70037.
            return new SyncState(270, 70037);
        }
        return new SyncState(0);
    }

    /**
     * Nullチェック対象のカラムリストを返す
     */
    private List requiredColumns() {
        // Columns that isComplete must find filled: ten for every kind plus the kind-specific
        // ones. The result is null for an unsupported kind or control, the same cases in which
        // buildContentsValues fails.
        List columnList = new ArrayList();

        // Contents Table
        columnList.add(ContentsTable.CONTENTS_ID);
        columnList.add(ContentsTable.TITLE);
        columnList.add(ContentsTable.PUBCOM);
        columnList.add(ContentsTable.PUBCOM_ID);
        columnList.add(ContentsTable.RATE);
        columnList.add(ContentsTable.START_DATE);
        columnList.add(ContentsTable.MIME_TYPE);
        columnList.add(ContentsTable.DETAILINFO);
        columnList.add(ContentsTable.THUMBNAIL_FILEPATH);
        columnList.add(ContentsTable.PURCHASE_DATE);

        switch (kind) {
            case 1: {
                columnList.add(ContentsTable.CONTENTS_FILENAME);
                columnList.add(ContentsTable.CONTENTS_FILEPATH);

                columnList.add(ContentsTable.TITLE_KANA);
                columnList.add(ContentsTable.AUTHOR);
                columnList.add(ContentsTable.AUTHOR_KANA);
                columnList.add(ContentsTable.AUTHOR_SEX);
                columnList.add(ContentsTable.AUTHOR_ROLE);
                columnList.add(ContentsTable.AUTHOR_ID);
            }
            break;
            case 2:
            case 3:
            case 4:
            case 5:
            case 6: {

                columnList.add(ContentsTable.CONTENTS_FILENAME);
                columnList.add(ContentsTable.CONTENTS_FILEPATH);

                // DETAILINFO_SHORT holds authorRole from the common columns, but only kinds 2 to 6
                // require it.
                columnList.add(ContentsTable.DETAILINFO_SHORT);

                // シリーズ情報
                columnList.add(ContentsTable.SERIES);
                columnList.add(ContentsTable.SERIES_KANA);
                columnList.add(ContentsTable.SERIES_ID);

                // PARENT_ID is required only for kinds 4 to 6, where it holds
                // source.subscriptionId.
                if ((4 == kind) || (5 == kind) || (6 == kind)) {
                    columnList.add(ContentsTable.PARENT_ID);
                }
            }
            break;
            case 7:
            case 8:
            case 9: {
                // The control test mirrors buildContentsValues, so the file columns are required
                // exactly when they were filled.
                if ("entity".equals(source.control)) {
                    columnList.add(ContentsTable.CONTENTS_FILENAME);
                    columnList.add(ContentsTable.CONTENTS_FILEPATH);
                } else if ("reference".equals(source.control)) {
                } else {

                    // その他
                    ErrorReportLogger.logDebug("SCDownload_impl", "Not Support Control.");

                    return null;
                }
                // LIMIT_DATE holds source.recNotAfter for these kinds, so a download row without
                // it fails the check.
                columnList.add(ContentsTable.LIMIT_DATE);
            }
            break;
            default: {
                ErrorReportLogger.logWarn("SCDownload_impl", "Error: createCV: not support KIND");
                // buildValues calls isComplete only after buildContentsValues returned success for
                // the same kind and control, which excludes both null results.
                return null;
            }
        }
        return columnList;
    }

    /**
     * ダウンロードしたデータ内から必要なデータを整形してvalueに格納するメソッド。
     *
     * @return SyncState
     */
    public SyncState buildValues() {

        //
        // ContentsValueに登録
        //
        SyncState syncState = buildContentsValues();
        // All four builders run even if the first one fails. The author, contents-author and
        // series builders return success on every path, so a nonzero state here comes from
        // buildContentsValues.
        SyncState authorState = buildAuthorValues();
        SyncState contentsAuthorState = buildContentsAuthorValues();
        SyncState seriesState = buildSeriesValues();
        // Any failure skips the completeness check and returns syncState, the contents builder's
        // own state.
        if ((syncState.primaryCode != 0)
                || (authorState.primaryCode != 0)
                || (contentsAuthorState.primaryCode != 0)
                || (seriesState.primaryCode != 0)) {
        } else {
            // checkNull
            if (!isComplete()) {
                // Nullがあった
                ErrorReportLogger.logDebug("SCDownload_impl", "false == checkNull()");
                // Missing or malformed required data becomes 250/50011.
                syncState = new SyncState(250, 50011);
                return syncState;
            }

            syncState = new SyncState(0);
        }
        return syncState;
    }

    /**
     * Must be called before buildValues and saveAll. buildContentsValues dereferences source, and
     * kind selects the branches in every builder, in requiredColumns and in saveAll.
     */
    public void setKindAndSource(int kind, DownloadItem source) {
        this.kind = kind;
        this.source = source;
    }

    /**
     * Walks requiredColumns in order and fails on the first column that is null, holds two single
     * quotes, or has the wrong author entry count. For example, with authorCount 2 an AUTHOR value
     * of 'A,B' has one comma, 1 + 1 = 2, and passes, while 'A' fails.
     */
    public boolean isComplete() {
        String value = null;
        List columnList = requiredColumns();
        for (int i = 0; i < columnList.size(); i++) {
            value = contentsValues.getAsString((String) columnList.get(i));

            // 著者数のチェック
            if (ContentsTable.AUTHOR.equals(columnList.get(i))
                    || ContentsTable.AUTHOR_KANA.equals(columnList.get(i))
                    || ContentsTable.AUTHOR_SEX.equals(columnList.get(i))
                    || ContentsTable.AUTHOR_ROLE.equals(columnList.get(i))
                    || ContentsTable.AUTHOR_ID.equals(columnList.get(i))) {
                // A null value makes countOccurrences return -1, so the expected count is 0. With
                // authorCount above 0 this check fails first; otherwise the null check below
                // fails.
                if (authorCount != (countOccurrences(value, ",") + 1)) {
                    ErrorReportLogger.logDebug("SCDownload_impl", "author count");
                    return false;
                }
            }

            // A value equal to two single quotes is treated as empty, matching the quoted form
            // that the save methods strip.
            if ((value == null) || "''".equals(value)) {
                ErrorReportLogger.logDebug("SCDownload_impl", "cv_bookinfo[" + (String) columnList.get(i) + "] == ( null or '')."
                );
                return false;
            }
        }
        return true;
    }

    /**
     * Writes in a fixed order: the contents row, then authors, their links and the series, and for
     * kinds 4 to 6 the subscript row last. saveSubscript looks up contents rows under the parent
     * that saveContents has just stored. The first nonzero state is returned with nothing rolled
     * back, and a repeat run goes through the same insert-or-update logic in each step.
     */
    public SyncState saveAll() {
        SyncState ret = null;
        ret = saveContents();
        if (ret.primaryCode != 0) {
            ErrorReportLogger.logDebug("SCDownload_impl", "Fail: updateDbForMstContents");
            return ret;
        }

        ret = saveAuthors();
        if (ret.primaryCode != 0) {
            ErrorReportLogger.logDebug("SCDownload_impl", "Fail: updateDbForMstAuthor");
            return ret;
        }
        ret = saveContentsAuthors();
        if (ret.primaryCode != 0) {
            ErrorReportLogger.logDebug("SCDownload_impl", "Fail: updateDbForTblContentsAuthor");
            return ret;
        }

        ret = saveSeries();
        if (ret.primaryCode != 0) {
            ErrorReportLogger.logDebug("SCDownload_impl", "Fail: updateDbForMstSeries");
            return ret;
        }

        // Only kinds 4 to 6 have a subscript row; kinds 1 to 3 and 7 to 9 finish here with
        // success.
        switch (kind) {
            case 1:
            case 2:
            case 3:
                // 独自データ無し
                return new SyncState(0);
            case 4:
            case 5:
            case 6:
                // MST_Subscriptへ保存
                ret = saveSubscript();
                if (ret.primaryCode != 0) {
                    ErrorReportLogger.logDebug("SCDownload_impl", "Fail: updateDbForMstSubscript");
                    return ret;
                }
                return new SyncState(0);
            case 7:
            case 8:
            case 9:
                // 独自データ無し
                return new SyncState(0);
            default: {
                ErrorReportLogger.logWarn("SCDownload_impl", "Error: doNullCheck: not support KIND");
                // Any other kind returns 270/70008, but only after the four tables above have
                // already been written.
                return new SyncState(270, 70008);
            }
        }
    }
}
