/*
 * Downloads content files, cover images, tickets, samples, software update packages, messages and
 * book-information XML over HTTP, and records each file's names and metadata through content
 * providers. The public download methods send a GET and, after one 401, log in and send it once
 * more. They then pass the open response to writeFile, writeFileForLocal or readBookInfo, which
 * read the body from the shared httpClient, so each of those calls must directly follow the
 * request it belongs to. Content moves through temp-name stages kept in the downloads table
 * (.tmp1.part, .tmp1, .tmp2.part, .tmp2), so an interrupted transfer can resume with a Range
 * request while the MD5 in digest is rebuilt from the bytes already on disk. Book information is
 * buffered, parsed into bookInfo and saved in a provider transaction after the temp files are
 * renamed to their final names; a failure rolls back and renames them back.
 */
package jp.co.welrirel.bsfw.serversync;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteFullException;
import android.net.Uri;
import android.os.StatFs;
import android.util.Xml;
import android.webkit.URLUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.io.StringReader;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParsePosition;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

import jp.co.welrirel.bsfw.cmc.content.CmcResolver;
import jp.co.welrirel.bsfw.cmc.content.RelationCleaner;
import jp.co.welrirel.bsfw.cmc.provider.AuthorTable;
import jp.co.welrirel.bsfw.cmc.provider.ContentsAuthorTable;
import jp.co.welrirel.bsfw.cmc.provider.ContentsTable;
import jp.co.welrirel.bsfw.cmc.provider.ContentsTagTable;
import jp.co.welrirel.bsfw.cmc.provider.InformationTable;
import jp.co.welrirel.bsfw.cmc.provider.ProviderHelper;
import jp.co.welrirel.bsfw.cmc.provider.SeriesTable;
import jp.co.welrirel.bsfw.cmc.provider.SubscriptTable;
import jp.co.welrirel.bsfw.cmc.provider.TagTable;
import jp.co.welrirel.bsfw.serversync.delivery.DeliveryCache;
import jp.co.welrirel.bsfw.serversync.delivery.RecommendParser;
import jp.co.welrirel.bsfw.serversync.delivery.ScoreParseException;
import jp.co.welrirel.bsfw.serversync.provider.DownloadsTable;
import jp.co.welrirel.bsfw.serversync.provider.ScProviderContract;
import jp.co.welrirel.bsfw.serversync.service.SCStatusMonitor;
import jp.co.welrirel.bsfw.utils.ErrorReportLogger;
import jp.co.welrirel.bsfw.utils.ExternalStorage;
import jp.co.welrirel.util.AppInfo;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * An instance holds one HTTP connection, one running MD5, one XML buffer and one parsed record
 * across calls, so two downloads run at once on the same instance would mix response, digest and
 * record state. Results are SyncState values whose primaryCode is 0 on success; the nonzero pairs
 * returned here group failures, for example 120 for storage shortage and 280/80001 for a cancel or
 * login request.
 */
public class ContentDownloader {

    private static final String CONTENT_TAG_COLUMNS = "contents,contentstag,tag";
    private static final String CONTENT_AUTHOR_COLUMNS = "contents,contents_author,author";
    private static final String CONTENTS_TABLE = "contents";

    /** コンテンツ種別 */
    public static final int KIND_CONTENT = 0;
    /** カバーイメージ種別 */
    public static final int KIND_COVER = 1;
    /** サンプル種別 */
    public static final int KIND_SAMPLE = 2;
    /** フォント種別 */
    public static final int KIND_FONT = 3;
    /** チケット種別 */
    public static final int KIND_TICKET = 4;
    /** ソフトウェア種別 */
    public static final int KIND_SOFTWARE = 5;
    /**
     * The methods below compare kind against the literal numbers, not these names; for example
     * writeFile tests kind == 0 for content and kind == 8 for messages. Renumbering a constant
     * therefore does not change their behaviour, and a new kind must be added to every switch and
     * if-chain that lists the numbers.
     */
    public static final int KIND_UPDATE = 6;
    public static final int KIND_BOOK_INFO = 7;
    /** メッセージ */
    public static final int KIND_MESSAGE = 8;
    /** 書籍XMLデータ種別 */
    public static final int KIND_BOOK_XML = 9;

    private static final String LOG_TAG = "SCDownload_impl";
    private static final String LIST_SEPARATOR = ",";
    private static final int MAX_RETRY_COUNT = 8;
    /**
     * writeFile refuses to add a file when SCCountFiles reports this many or more entries in the
     * target directory, and returns the same 120/20002 pair that it uses for a lack of free space.
     */
    private static final int MAX_FILES_PER_DIR = 65000;

    private static final int FLAG_COVER_ALT        = 1;
    private static final int FLAG_SAMPLE_ALT       = 2;
    private static final int FLAG_FONT_ALT         = 3;
    private static final int FLAG_TICKET_ALT       = 4;
    private static final int FLAG_SOFTWARE_ALT     = 5;
    private static final int FLAG_UPDATE_ALT       = 6;
    private static final int FLAG_BOOK_INFO_ALT    = 7;
    private static final int FLAG_MESSAGE_ALT      = 8;
    private static final int FLAG_BOOK_XML_ALT     = 9;

    /*
     *  マスタDB検索用定数群.
     */
    private static final String[] MST_TAG_PROJECTION = {
        "mst_tag." + TagTable.COLUMN_TAG_ID
    };

    private static final String TAG_JOIN_WHERE = "mst_contents." + ContentsTable.CONTENTS_ID + "=tbl_contents."
            + ContentsTagTable.COLUMN_CONTENTS_ID + " AND mst_contents." + ContentsTable.CONTENTS_ID
            + "= '?' AND tbl_contents." + ContentsTagTable.COLUMN_TAG_ID + "=mst_tag."
            + TagTable.COLUMN_TAG_ID + " AND mst_tag." + TagTable.COLUMN_TAG_ID + " != 0";
    private static final String TAG_WHERE        = ContentsTagTable.COLUMN_TAG_ID + "='?'";
    private static final String TAG_ID_WHERE     = TagTable.COLUMN_TAG_ID + "='?'";

    private static final String[] AUTHOR_PROJECTION = {
            "mst_author." + AuthorTable.AUTHOR_ID
        };

    /**
     * The '?' sits inside quotes and is filled by String.replace with the quote-escaped contents
     * id, not by SQL argument binding. For example, "= '?'" becomes "= 'B001'" for id B001. This
     * happens in deleteContents.
     */
    private static final String AUTHOR_JOIN_WHERE = "mst_contents." + ContentsTable.CONTENTS_ID + "=tbl_contents_author."
            + ContentsAuthorTable.CONTENTS_ID + " AND mst_contents." + ContentsTable.CONTENTS_ID
            + "= '?' AND tbl_contents_author." + ContentsAuthorTable.AUTHOR_ID + "=mst_author."
            + AuthorTable.AUTHOR_ID;
    /**
     * Passed to RelationCleaner.deleteUnreferenced with its '?' unfilled, together with the table
     * names "contents_author" and "author"; the substitution for these templates is left to that
     * class.
     */
    private static final String AUTHOR_WHERE     = ContentsAuthorTable.AUTHOR_ID + "='?'";
    private static final String AUTHOR_ID_WHERE  = AuthorTable.AUTHOR_ID + "='?'";

    /**
     * Projection and the series/subscript templates below are passed to RelationCleaner for the
     * series step of deleteContents.
     */
    private static final String[] CONTENTS_PROJECTION = {
            ContentsTable.SERIES_ID,
        };

    private static final String CONTENTS_ID_WHERE = ContentsTable.CONTENTS_ID + "= '?'";

    private static final String SERIES_WHERE = ContentsTable.SERIES_ID + "='?'";

    private static final String SUBSCRIPT_WHERE = SeriesTable.COLUMN_SERIES_ID + "='?'";

    /**
     * deleteContents reads only column 0 of this projection to find the parent id of the subscript
     * rows that point at the deleted contents.
     */
    private static final String[] SUBSCRIPT_PROJECTION = {
            SubscriptTable.COLUMN_PARENT_ID,
        };

    /**
     * deleteContents takes column 0 of the first row under this projection as the newest sibling
     * contents id.
     */
    private static final String[] CONTENTS_ID_PROJECTION = {
        ContentsTable.CONTENTS_ID
    };

    /**
     * 進捗通知用コールバック
     */
    private ProgressListener progressListener;
    /**
     * Running MD5 of the content body. initChecksum replaces it, writeFile feeds each kind-0
     * chunk, and getChecksum finishes it. MessageDigest.digest() resets the digest, so the value
     * for one download can be read only once.
     */
    private MessageDigest digest;
    /**
     * Raw book-information body, handed from readBookInfo (which replaces it for each response) to
     * doParseBookinfo. That method decodes it with ByteArrayOutputStream.toString(), which uses
     * the platform default charset.
     */
    private ByteArrayOutputStream bookInfoBuffer = new ByteArrayOutputStream();
    /**
     * Parsed book-information record. doParseBookinfo replaces it on each parse, and writeDb
     * builds and saves it, so a successful parse must come before writeDb.
     */
    private BookSyncRecord bookInfo = new BookSyncRecord(this);
    /**
     * Used only to ask isPermittedUrl whether a URL that answered 401 may trigger a login and a
     * repeat request.
     */
    private ServerConfig authHelper;
    /** コンテキスト */
    private Context context;
    /** HTTPクライアント */
    private SyncHttpConnection httpClient;
    /** ログイン管理クラス */
    private ServerLoginImpl loginClient;

    /**
     * Resolver taken from the constructor's context. The downloads-table queries and updates, the
     * information-table writes and the transaction, rollback and commit inserts of this instance
     * go through it.
     */
    ContentResolver resolver;
    /** 処理状態管理クラス */
    private SCStatusMonitor statusMonitor;

    /**
     * コンストラクッタ
     * @param hContext コンテキスト
     * @param manager 処理状態管理クラス
     */
    public ContentDownloader(Context hContext, SCStatusMonitor manager) {
        // All collaborators are built from the same context. statusMonitor is the caller's
        // instance and is read only by checkLocalCancel, while the static checkCancel reads the
        // SCStatusMonitor singleton.
        authHelper = new ServerConfig(hContext);
        context = hContext;
        httpClient = new SyncHttpConnection(hContext);
        loginClient = new ServerLoginImpl(hContext);
        resolver = hContext.getContentResolver();
        statusMonitor = manager;
    }

    /**
     * ダウンロードテーブルの一時ファイル名を状態に合わせて更新する.
     * @return 0: 成功, -1: エラー, -2: 更新件数が1件でない
     */
    private int updateTempFileName(String fileName, String downloadId, int kind, DownloadState state) {
        // Writes the temp-file name for the given stage into the downloads row, in the column that
        // belongs to the kind. writeFile and renameTempFile call it to keep the row in step with
        // the name on disk.
        Uri uri = Uri.withAppendedPath(ScProviderContract.CONTENT_URI, "downloads");
        ContentValues values = new ContentValues();
        // The id is placed into the where clause as a quoted literal, so downloadId must be the
        // row id as text; for example "12" produces an ID column test against '12'.
        String where = DownloadsTable.ID + " = '" + downloadId + "'";
        // For content (kind 0) with fileName B001.ext, DOWNLOADING records B001.ext.tmp1.part,
        // DOWNLOADED records B001.ext.tmp1, APPENDING records B001.ext.tmp2.part and APPENDED
        // records B001.ext.tmp2. Any other state logs and returns -1 without touching the row.
        if (kind == 0) {
            String tmpName;
            if (state == DownloadState.DOWNLOADING) {
                tmpName = fileName + ".tmp1.part";
            } else if (state == DownloadState.DOWNLOADED) {
                tmpName = fileName + ".tmp1";
            } else if (state == DownloadState.APPENDING) {
                tmpName = fileName + ".tmp2.part";
            } else {
                if (state != DownloadState.APPENDED) {
                    ErrorReportLogger.fatal(LOG_TAG, "unreachable code");
                    return -1;
                }
                tmpName = fileName + ".tmp2";
            }
            DbValueUtils.putEscapedString(values, DownloadsTable.CONTENT_TMPFILE, tmpName);
        } else if (kind != 8 && kind != 5) {
            if (kind == 1) {
                String tmpName = fileName + ".tmp";
                DbValueUtils.putEscapedString(values, DownloadsTable.THUMB_TMPFILE, tmpName);
            } else if (kind == 4) {
                String tmpName = fileName + ".tmp";
                DbValueUtils.putEscapedString(values, DownloadsTable.TICKET_TMPFILE, tmpName);
            } else {
                if (kind != 3) {
                    ErrorReportLogger.error(LOG_TAG, "Not_Support_FLAG_Error");
                    return -1;
                }
                String tmpName = fileName + ".tmp";
                DbValueUtils.putEscapedString(values, DownloadsTable.FONT_TMPFILE, tmpName);
            }
        } else {
            String tmpName = fileName + ".tmp";
            DbValueUtils.putEscapedString(values, DownloadsTable.CONTENT_TMPFILE, tmpName);
        }
        int result;
        try {
            // Exactly one row must change. Zero rows (an unknown id) or several rows give -2, and
            // a provider exception gives -1; the callers map these to 70005 and 70033.
            result = resolver.update(uri, values, where, null) != 1 ? -2 : 0;
        } catch (Exception e) {
            ErrorReportLogger.fatal(LOG_TAG, "Exception = " + e);
            result = -1;
        }
        return result;
    }

    /**
     * ファイル全体のMD5を計算してチェックサムと比較する.
     * @return 0: 一致, 1: キャンセル, -1: 不一致またはエラー
     */
    private int verifyChecksum(DownloadItem item, String path) {
        // Checks a finished file against item.checksum. The file is streamed through a
        // DigestInputStream in 2048-byte reads, so the MD5 is computed while reading, and the
        // cancel flags are polled after each read.
        File file = new File(path);
        int result;
        if (!file.exists()) {
            ErrorReportLogger.debug(LOG_TAG, "false == file.exists()");
            result = -1;
        } else {
            // length is the base for the progress percentage only; it is taken once before
            // reading.
            long length = file.length();
            MessageDigest md5;
            try {
                md5 = MessageDigest.getInstance("MD5");
            } catch (NoSuchAlgorithmException e) {
                ErrorReportLogger.error(LOG_TAG,
                        "doChecksumInit:NoSuchAlgorithmException: " + e.getMessage());
                return -1;
            }
            DigestInputStream stream;
            try {
                stream = new DigestInputStream(new FileInputStream(path), md5);
            } catch (FileNotFoundException e) {
                ErrorReportLogger.error(LOG_TAG,
                        "doChecksumInit:FileNotFoundException : " + e.getMessage());
                return -1;
            }
            // time holds the moment of the last progress report, so reports are spaced more than
            // 100 ms apart.
            long time = new Date().getTime();
            byte[] buffer = new byte[2048];
            long total = 0L;
            int read = 0;
            while (read != -1) {
                try {
                    read = stream.read(buffer);
                    total = read + total;
                    // checkCancel receives nulls, so it only reports the flag. This method closes
                    // its own stream and returns 1, which callers can tell apart from a mismatch
                    // (-1).
                    if (checkCancel(null, null, null).primaryCode != 0) {
                        ErrorReportLogger.debug(LOG_TAG, "detect cancel");
                        stream.close();
                        return 1;
                    }
                } catch (IOException e) {
                    ErrorReportLogger.error(LOG_TAG, "doChecksumInit: IOException: " + e.getMessage());
                    if (stream != null) {
                        try {
                            stream.close();
                        } catch (IOException e1) {
                            e1.printStackTrace();
                        }
                    }
                    return -1;
                }
                // Progress is the percentage of the file length read; for example 750,000 of
                // 3,000,000 bytes reports 25. When 100 ms have not yet passed, now is set back to
                // time, so the last report time stays unchanged.
                if (isProgressAction(item.action)) {
                    long now = new Date().getTime();
                    if (now - time > 100L) {
                        if (progressListener != null) {
                            progressListener.onProgress(item.id, 0, (int) (100L * total / length));
                        }
                    } else {
                        now = time;
                    }
                    time = now;
                }
            }
            try {
                stream.close();
            } catch (IOException e) {
                ErrorReportLogger.error(LOG_TAG, "doChecksumInit: IOException : " + e.getMessage());
                return -1;
            }
            // digest() finishes the MD5. Its hex form from DbValueUtils.toHexString must equal
            // item.checksum character for character, so the letter case of the stored checksum
            // matters.
            byte[] checksum = md5.digest();
            if (checksum == null) {
                ErrorReportLogger.error(LOG_TAG, "doChecksum: byteChecksum is null.");
                result = -1;
            } else {
                ErrorReportLogger.debug(LOG_TAG, "MD5 checksum(input) = " + item.checksum);
                String hex = DbValueUtils.toHexString(checksum);
                ErrorReportLogger.debug(LOG_TAG, "MD5 result = " + hex);
                result = item.checksum.equals(hex) ? 0 : -1;
            }
        }
        return result;
    }

    /**
     * Derives the stored file name from the extension mapped to the MIME type in
     * ServerConfig.MIME_EXTENSION_MAP. A negative kind or a null content type gives null.
     */
    private String getFilename(int kind, String contentType, String contentsId) {
        String fileName;
        // The extension is looked up before the kind switch. Sample (2) and software (5) do not
        // use it in their names, yet they still get null when the type has no mapping.
        if (kind >= 0 && contentType != null) {
            String extension = (String) ServerConfig.MIME_EXTENSION_MAP.get(contentType);
            if (extension == null) {
                ErrorReportLogger.warn(LOG_TAG, "extension == null");
                fileName = null;
            } else {
                // Per-item kinds join contentsId and the extension, so B001 with extension E gives
                // B001E and a null id gives null. Sample uses a fixed name, font uses "font" plus
                // the extension, and software uses ServerConfig.getUpdateFileName().
                switch (kind) {
                    case 0:
                    case 1:
                    case 4:
                    case 6:
                    case 7:
                    case 8:
                        if (contentsId != null) {
                            fileName = contentsId + extension;
                            break;
                        }
                        ErrorReportLogger.warn(LOG_TAG, "getFilename: contentsid == null");
                        fileName = null;
                        break;
                    case 2:
                        fileName = "OTAMESHI";
                        break;
                    case 3:
                        fileName = "font" + extension;
                        break;
                    case 5:
                        fileName = ServerConfig.getUpdateFileName();
                        break;
                    default:
                        ErrorReportLogger.error(LOG_TAG, "Error: getFilename: Not Support FLAG.");
                        fileName = null;
                        break;
                }
            }
        } else {
            ErrorReportLogger.warn(LOG_TAG, "Error: getFilename: parameter == null");
            fileName = null;
        }
        return fileName;
    }

    /**
     * Static twin of getDownloadField, for callers without an instance such as
     * deleteTemporaryFiles. It returns one column of the downloads row as a string, or null when
     * the query throws, the cursor is null, or the id does not match exactly one row.
     */
    private static String queryDownloadField(ContentResolver resolver, int downloadId, String field) {
        String value;
        if (field == null) {
            ErrorReportLogger.warn(LOG_TAG, "getFieldDataFromKJFDownloadsTable: field == null ");
            value = null;
        } else {
            Uri uri = Uri.withAppendedPath(ScProviderContract.CONTENT_URI, "downloads");
            String[] projection = {field};
            // downloadId is an int here, so the quoted literal always holds digits and an optional
            // minus sign.
            String where = DownloadsTable.ID + "='" + downloadId + "'";
            Cursor cursor;
            try {
                cursor = resolver.query(uri, projection, where, null, null);
            } catch (Exception e) {
                ErrorReportLogger.fatal(LOG_TAG, "Exception = " + e);
                return null;
            }
            if (cursor == null) {
                ErrorReportLogger.warn(LOG_TAG, "cur == null.");
                value = null;
            } else if (cursor.getCount() != 1) {
                ErrorReportLogger.warn(LOG_TAG, "getFieldDataFromKJFDownloadsTable: count != 1");
                cursor.close();
                value = null;
            } else if (cursor.moveToFirst()) {
                value = cursor.getString(cursor.getColumnIndex(field));
                cursor.close();
            } else {
                ErrorReportLogger.warn(LOG_TAG, "false == cur.moveToFirst()");
                cursor.close();
                value = null;
            }
        }
        return value;
    }

    /**
     * Package-level static access to the private instance lookup, for code in this package that
     * holds a downloader.
     */
    static String downloadFieldOf(ContentDownloader downloader, int downloadId, String field) {
        return downloader.getDownloadField(downloadId, field);
    }

    /**
     * サンプル・ソフトウェアをローカル領域に保存する.
     */
    private SyncState writeFileForLocal(int kind) {
        // Saves the two kinds that are not stored under external storage: a sample (2) goes to the
        // app's files directory and software (5) goes to ServerConfig's update area. It reads the
        // current response body from httpClient, so a successful GET must come first;
        // downloadSampleContents and downloadSoftware call it only after a 200.
        SyncState result;
        if (httpClient == null) {
            ErrorReportLogger.error(LOG_TAG, "Error: writeFile; mCM == null");
            result = new SyncState(270, 70025);
        } else {
            // formatContentType removes parameters only from text/plain. Any other header value
            // must match an entry of the allowed list exactly.
            String contentType = formatContentType(httpClient.getContentType());
            if (!checkContentType(kind, contentType)) {
                ErrorReportLogger.warn(LOG_TAG, "Error: writeFileForLocal: ContentType = " + contentType);
                result = new SyncState(250, 50002);
            } else {
                long contentLength = httpClient.getEntityContentLength();
                ErrorReportLogger.debug(LOG_TAG, "contentLength = " + contentLength);
                // A negative length means the server sent no usable Content-Length. The body is
                // refused because completeness is later judged by comparing the byte count with
                // this value.
                if (contentLength < 0L) {
                    ErrorReportLogger.warn(LOG_TAG, "Server respond wrong content length");
                    result = new SyncState(250, 50007);
                } else {
                    // On a device whose max level is 2, software of 450,000,000 bytes or more is
                    // refused up front with 50014 (the final else of this branch), and the same
                    // limit is checked again while streaming. Otherwise, for example, 449,999,999
                    // bytes passes this test.
                    if (AppInfo.getMaxLevel() != 2 || kind != 5 || contentLength < 450000000L) {
                        long romSize = -1L;
                        if (kind == 5) {
                            // getAvailableRomSize first deletes a leftover update .tmp so that its
                            // bytes count as free. The test is >=, so a 300,000,000-byte package
                            // with exactly 300,000,000 bytes free is refused.
                            romSize = getAvailableRomSize();
                            if (contentLength >= romSize) {
                                ErrorReportLogger.warn(LOG_TAG,
                                        "Software size is over Available rom area");
                                return new SyncState(250, 70200);
                            }
                        }
                        FileOutputStream out = null;
                        File tmpFile = null;
                        String fileName = null;
                        String tmpPath = null;
                        // The sample has a fixed name, so openFileOutput (mode 1,
                        // Context.MODE_WORLD_READABLE, without append) replaces any earlier
                        // sample. tmpFile is kept only so that failures can delete the file.
                        if (kind == 2) {
                            fileName = getFilename(kind, contentType, null);
                            if (fileName == null) {
                                ErrorReportLogger.error(LOG_TAG, "filename == null");
                                return new SyncState(270, 70024);
                            }
                            tmpPath = context.getFilesDir().getAbsoluteFile() + "/" + fileName;
                            tmpFile = new File(tmpPath);
                            if (tmpFile == null) {
                                ErrorReportLogger.error(LOG_TAG, "tmpfile == null");
                                return new SyncState(270, 70035);
                            }
                            try {
                                out = context.openFileOutput(fileName, 1);
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                                return new SyncState(270, 20008);
                            } catch (SecurityException e) {
                                e.printStackTrace();
                                return new SyncState(270, 70003);
                            }
                        } else if (kind == 5) {
                            fileName = getFilename(kind, contentType, null);
                            if (fileName == null) {
                                ErrorReportLogger.error(LOG_TAG, "filename == null");
                                return new SyncState(270, 70024);
                            }
                            String tmpName = fileName + ".tmp";
                            tmpPath = ServerConfig.getUpdateAreaPath() + tmpName;
                            tmpFile = new File(tmpPath);
                            if (tmpFile == null) {
                                ErrorReportLogger.error(LOG_TAG, "tmpfile == null");
                                return new SyncState(270, 70035);
                            }
                            String finalPath = ServerConfig.getUpdateAreaPath() + fileName;
                            File finalFile = new File(finalPath);
                            if (finalFile == null) {
                                ErrorReportLogger.error(LOG_TAG, "file == null");
                                return new SyncState(270, 20008);
                            }
                            // An update file already present under the final name ends the call
                            // with success before the body is read. An existing file is therefore
                            // not replaced here; getAvailableRomSize removes only the .tmp.
                            if (finalFile.exists()) {
                                ErrorReportLogger.debug(LOG_TAG, "UPDATE FILE EXIST.");
                                return new SyncState(0);
                            }
                            File parentFile = tmpFile.getParentFile();
                            if (parentFile == null) {
                                deleteFile(tmpFile);
                                ErrorReportLogger.error(LOG_TAG, "dir == null");
                                return new SyncState(270, 70024);
                            }
                            // mkdirs is attempted only when the directory is missing; a failure
                            // here gives 220/20006, the same pair that writeFile uses.
                            if (!parentFile.exists() && !parentFile.mkdirs()) {
                                deleteFile(tmpFile);
                                ErrorReportLogger.warn(LOG_TAG, "dir.mkdirs() == false.");
                                return new SyncState(220, 20006);
                            }
                            if (!tmpFile.exists()) {
                                try {
                                    if (!tmpFile.createNewFile()) {
                                        deleteFile(tmpFile);
                                        ErrorReportLogger.error(LOG_TAG,
                                                "tmpfile.createNewFile() == false.");
                                        return new SyncState(270, 70035);
                                    }
                                } catch (IOException e) {
                                    deleteFile(tmpFile);
                                    ErrorReportLogger.error(LOG_TAG,
                                            "tmpfile.exists() == false. e = " + e.getMessage());
                                    return new SyncState(270, 70035);
                                } catch (SecurityException e) {
                                    ErrorReportLogger.error(LOG_TAG,
                                            "SecurityException: " + e.getMessage());
                                    deleteFile(tmpFile);
                                    return new SyncState(270, 70003);
                                }
                            }
                            // The software row is addressed by the fixed ID '0', not by a download
                            // id. Its temp name is recorded before any byte is written, so the
                            // name stays in the table if the transfer stops part way.
                            Uri uri = Uri.withAppendedPath(ScProviderContract.CONTENT_URI, "downloads");
                            ContentValues values = new ContentValues();
                            String where = DownloadsTable.ID + " = '0'";
                            DbValueUtils.putEscapedString(values, DownloadsTable.CONTENT_TMPFILE, tmpName);
                            int update;
                            try {
                                update = resolver.update(uri, values, where, null);
                            } catch (Exception e) {
                                ErrorReportLogger.fatal(LOG_TAG, "Exception = " + e);
                                deleteFile(tmpFile);
                                return new SyncState(270, 70037);
                            }
                            if (update != 1) {
                                ErrorReportLogger.error(LOG_TAG, "update: count != 1");
                                deleteFile(tmpFile);
                                return new SyncState(270, 70005);
                            }
                            // The FileOutputStream truncates any .tmp left from an earlier
                            // attempt, so each attempt starts from byte 0.
                            try {
                                out = new FileOutputStream(tmpFile);
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                                deleteFile(tmpFile);
                                return new SyncState(270, 20008);
                            } catch (SecurityException e) {
                                e.printStackTrace();
                                deleteFile(tmpFile);
                                return new SyncState(270, 70003);
                            }
                        }
                        // A null body stream and a failure to get it are both reported as
                        // 130/30013, after out is closed and the temp file removed.
                        InputStream in;
                        try {
                            in = httpClient.getBodyStream();
                            if (in == null) {
                                closeQuietly(null, out);
                                deleteFile(tmpFile);
                                return new SyncState(130, 30013);
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                            closeQuietly(null, out);
                            deleteFile(tmpFile);
                            return new SyncState(130, 30013);
                        }
                        // Copy loop: each chunk is counted before it is written, so the size
                        // limits stop the transfer before an over-limit chunk reaches the file.
                        byte[] buffer = new byte[2048];
                        int read = 0;
                        long total = 0L;
                        long time = new Date().getTime();
                        while (read != -1) {
                            try {
                                read = in.read(buffer);
                            } catch (IOException e) {
                                e.printStackTrace();
                                closeQuietly(in, out);
                                deleteFile(tmpFile);
                                return new SyncState(130, 30014);
                            }
                            if (read == -1) {
                                break;
                            }
                            total = read + total;
                            // The same 450,000,000-byte limit as before the loop, now applied to
                            // the bytes received, in case the body runs longer than its header
                            // said.
                            if (AppInfo.getMaxLevel() == 2 && kind == 5 && total >= 450000000L) {
                                ErrorReportLogger.warn(LOG_TAG, "LIMIT_Size_Over: Software");
                                closeQuietly(in, out);
                                deleteFile(tmpFile);
                                return new SyncState(250, 50014);
                            }
                            // romSize is only set for software. For a sample it stays -1, and the
                            // kind test keeps this comparison from rejecting it.
                            if (kind == 5 && total >= romSize) {
                                ErrorReportLogger.warn(LOG_TAG, "LIMIT_Size_Over: Software");
                                closeQuietly(in, out);
                                deleteFile(tmpFile);
                                ErrorReportLogger.warn(LOG_TAG,
                                        "Software size is over Available rom area");
                                return new SyncState(250, 70200);
                            }
                            try {
                                out.write(buffer, 0, read);
                            } catch (IOException e) {
                                e.printStackTrace();
                                closeQuietly(in, out);
                                deleteFile(tmpFile);
                                return kind == 2 ? new SyncState(270, 70038) : new SyncState(270, 70001);
                            }
                            // A sample polls the instance monitor's retry-pending flag, while
                            // software polls the global cancel and login flags through
                            // checkCancel, which also closes the streams and deletes the temp file
                            // itself. The caller's second close and delete then find nothing left
                            // to do.
                            if (kind == 2) {
                                result = checkLocalCancel(in, out);
                                if (result.primaryCode != 0) {
                                    closeQuietly(in, out);
                                    deleteFile(tmpFile);
                                    return result;
                                }
                            } else if (kind == 5) {
                                result = checkCancel(tmpFile, in, out);
                                if (result.primaryCode != 0) {
                                    ErrorReportLogger.error(LOG_TAG, "checkCancel: FLAG_Software");
                                    closeQuietly(in, out);
                                    deleteFile(tmpFile);
                                    return result;
                                }
                            }
                            // Progress is reported only for software, as download id 0 with kind
                            // 5. For example, 90,000,000 of 360,000,000 bytes reports 25.
                            if (kind == 5) {
                                long now = new Date().getTime();
                                if (now - time > 100L) {
                                    if (progressListener != null) {
                                        progressListener.onProgress(0, kind, (int) (100L * total / contentLength));
                                    }
                                } else {
                                    now = time;
                                }
                                time = now;
                            }
                        }
                        // The input is closed before the output is flushed, and each failure has
                        // its own code (30015 for input, 70002 for output) and deletes the temp
                        // file.
                        try {
                            in.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                            closeQuietly(null, out);
                            deleteFile(tmpFile);
                            return new SyncState(130, 30015);
                        }
                        try {
                            out.flush();
                            out.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                            closeQuietly(null, out);
                            deleteFile(tmpFile);
                            return new SyncState(270, 70002);
                        }
                        // Only a byte count equal to Content-Length is accepted. A shorter body
                        // ends here with the temp file deleted and 50013.
                        if (contentLength == total) {
                            // For a sample, the content type is stored next to it in a file named
                            // MIMETYPE in the files directory, replacing any earlier one. Unlike
                            // the sample, this file is not deleted on failure.
                            if (kind == 2) {
                                FileOutputStream mimeOut;
                                try {
                                    mimeOut = context.openFileOutput("MIMETYPE", 1);
                                } catch (FileNotFoundException e) {
                                    e.printStackTrace();
                                    return new SyncState(270, 20008);
                                } catch (SecurityException e) {
                                    e.printStackTrace();
                                    return new SyncState(270, 70003);
                                }
                                String mimeType = formatContentType(contentType);
                                try {
                                    mimeOut.write(mimeType.getBytes());
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    try {
                                        mimeOut.close();
                                    } catch (IOException e1) {}
                                    return kind == 2 ? new SyncState(270, 70038) : new SyncState(270, 70001);
                                }
                                try {
                                    mimeOut.close();
                                } catch (IOException e) {}
                                return new SyncState(0);
                            }
                            // For software, the final name is written to row 0 before the rename.
                            // If the rename then fails, the row already holds the final name while
                            // the bytes are still under .tmp, and 70011 is returned.
                            if (kind == 5) {
                                Uri uri = Uri.withAppendedPath(ScProviderContract.CONTENT_URI, "downloads");
                                String where = DownloadsTable.ID + " = '0'";
                                ContentValues values = new ContentValues();
                                DbValueUtils.putEscapedString(values, DownloadsTable.CONTENT_FILE, fileName);
                                try {
                                    resolver.update(uri, values, where, null);
                                } catch (Exception e) {
                                    ErrorReportLogger.fatal(LOG_TAG, "Exception = " + e);
                                    return new SyncState(270, 70037);
                                }
                                // setFilename uses File.renameTo, and a false result is reported
                                // as 70011.
                                if (setFilename(tmpPath, ServerConfig.getUpdateAreaPath() + fileName)) {
                                    return new SyncState(0);
                                }
                                ErrorReportLogger.debug(LOG_TAG, "changeFilename fail.");
                                return new SyncState(270, 70011);
                            }
                            ErrorReportLogger.error(LOG_TAG, "Not_Support_FLAG_Error");
                            return new SyncState(270, 70008);
                        }
                        // Reached when the loop ended on end-of-stream with fewer bytes than
                        // announced.
                        ErrorReportLogger.warn(LOG_TAG, "file size does not match!!");
                        deleteFile(tmpFile);
                        return new SyncState(250, 50013);
                    }
                    ErrorReportLogger.warn(LOG_TAG, "LIMIT_Size_Over: Software");
                    result = new SyncState(250, 50014);
                }
            }
        }
        return result;
    }

    /**
     * コンテンツ取得要求の応答コードに応じて書き込み・再ログインを行う.
     */
    private SyncState handleContentsResponse(int downloadId, String contentsId, int action, String url, long localSize,
            String requestUrl, DownloadItem item, SyncState result, int retryCount, boolean resume) {
        // Dispatches on the status of the request just sent, which also must have succeeded
        // itself. A 200 carries a full body: the MD5 starts empty and writeFile writes from offset
        // 0. requestContents has already deleted the old temps in that case.
        if (httpClient.getStatusCode2() == 200 && result.primaryCode == 0) {
            result = initChecksum(item, -1L);
            if (result.primaryCode == 0) {
                result = writeFile(downloadId, contentsId, "/SND/0001/contents/", 0, action, false);
            }
        } else if (httpClient.getStatusCode2() == 206 && result.primaryCode == 0) {
            result = initChecksum(item, localSize);
            if (result.primaryCode == 0) {
                result = writeFile(downloadId, contentsId, "/SND/0001/contents/", 0, action, true);
            }
        } else if (httpClient.getStatusCode2() == 401 && retryCount == 0) {
            ErrorReportLogger.debug(LOG_TAG, "response 401");
            if (authHelper.isPermittedUrl(requestUrl)) {
                result = loginClient.login();
                if (result.primaryCode == 0) {
                    // requestContents runs before the recursive call, so the repeat request's
                    // result and status are the ones examined inside it.
                    result = handleContentsResponse(downloadId, contentsId, action, url, localSize, requestUrl, item,
                            requestContents(item, url, localSize, resume), retryCount + 1, resume);
                } else {
                    ErrorReportLogger.warn(LOG_TAG, "Login Error.");
                }
            } else {
                ErrorReportLogger.fatal(LOG_TAG, "invalid url:" + requestUrl);
            }
        } else if (httpClient.getStatusCode2() == 416) {
            ErrorReportLogger.warn(LOG_TAG, "ResponseCode:" + httpClient.getStatusCode2());
            result = new SyncState(250, 50021);
        } else if (httpClient.getStatusCode2() == 412) {
            ErrorReportLogger.warn(LOG_TAG, "Service_Exceeded_Donwload_Limit");
            result = new SyncState(260, 60001);
        } else {
            ErrorReportLogger.warn(LOG_TAG, "server response Code= " + httpClient.getStatusCode2());
        }
        return result;
    }

    /**
     * Non-resuming form used for covers, tickets and messages; the body is written from offset 0
     * of the temp file.
     */
    private SyncState writeFile(int downloadId, String contentsId, String dir, int kind, int action) {
        return writeFile(downloadId, contentsId, dir, kind, action, false);
    }

    /**
     * 受信データを外部ストレージの一時ファイルに書き込む.
     */
    private SyncState writeFile(int downloadId, String contentsId, String dir, int kind, int action, boolean resume) {
        // Writes the current response body into a temp file under external storage plus dir and
        // records the temp and final names in the downloads row. When the body is complete it
        // moves the file to its finished temp name. Preconditions: a successful request on
        // httpClient and, for kind 0, a digest prepared by initChecksum. The final name on disk is
        // applied later by renameFiles or downloadMessage.
        SyncState result;
        if (downloadId >= 0 && dir != null && kind >= 0) {
            if (httpClient == null) {
                ErrorReportLogger.error(LOG_TAG, "writeFile; mCM == null");
                result = new SyncState(270, 70025);
            } else {
                String contentType = formatContentType(httpClient.getContentType());
                if (!checkContentType(kind, contentType)) {
                    ErrorReportLogger.warn(LOG_TAG, "writeFile: ContentType = " + contentType);
                    result = new SyncState(250, 50002);
                } else {
                    // getLength(resume) gives the body length, or -1, -2 or -3 for the error cases
                    // mapped below to 50007, 70027 and 50019.
                    long bodyLength = httpClient.getLength(resume);
                    ErrorReportLogger.debug(LOG_TAG, "contentLength = " + bodyLength);
                    if (bodyLength == -1L) {
                        ErrorReportLogger.warn(LOG_TAG, "Server respond wrong content length");
                        result = new SyncState(250, 50007);
                    } else if (bodyLength == -2L) {
                        result = new SyncState(270, 70027);
                    } else if (bodyLength == -3L) {
                        result = new SyncState(250, 50019);
                    } else {
                        // The name depends on the response's content type as well as the id, so
                        // the same item served under another MIME type gets another file name.
                        String fileName = getFilename(kind, contentType, contentsId);
                        if (fileName == null) {
                            ErrorReportLogger.error(LOG_TAG, "filename == null");
                            result = new SyncState(270, 70024);
                        } else {
                            ContentValues values = new ContentValues();
                            String finishedTmpName;
                            String tmpName;
                            // Content writes to name.tmp1.part and is renamed to name.tmp1 when
                            // complete. Every other kind writes to name.tmp and keeps that name,
                            // so tmpPath and finishedTmpPath are equal for them.
                            if (kind == 0) {
                                finishedTmpName = fileName + ".tmp1";
                                tmpName = finishedTmpName + ".part";
                                DbValueUtils.putEscapedString(values, DownloadsTable.CONTENT_TMPFILE, tmpName);
                            } else if (kind != 8 && kind != 5) {
                                if (kind == 1) {
                                    tmpName = fileName + ".tmp";
                                    DbValueUtils.putEscapedString(values, DownloadsTable.THUMB_TMPFILE, tmpName);
                                    finishedTmpName = tmpName;
                                } else if (kind == 4) {
                                    tmpName = fileName + ".tmp";
                                    DbValueUtils.putEscapedString(values, DownloadsTable.TICKET_TMPFILE, tmpName);
                                    finishedTmpName = tmpName;
                                } else {
                                    if (kind != 3) {
                                        ErrorReportLogger.error(LOG_TAG, "Not_Support_FLAG_Error");
                                        return new SyncState(270, 70008);
                                    }
                                    tmpName = fileName + ".tmp";
                                    DbValueUtils.putEscapedString(values, DownloadsTable.FONT_TMPFILE, tmpName);
                                    finishedTmpName = tmpName;
                                }
                            } else {
                                tmpName = fileName + ".tmp";
                                DbValueUtils.putEscapedString(values, DownloadsTable.CONTENT_TMPFILE, tmpName);
                                finishedTmpName = tmpName;
                            }
                            // Paths are external storage root + dir + name; dir is one of the
                            // /SND/0001/... constants, which begin and end with '/'.
                            String dirPath = ExternalStorage.getDirectory().getPath() + dir;
                            String tmpPath = dirPath + tmpName;
                            String finishedTmpPath = dirPath + finishedTmpName;
                            File file = new File(tmpPath);
                            File parentFile = file.getParentFile();
                            if (parentFile == null) {
                                result = new SyncState(220, 20006);
                            } else if (!parentFile.exists() && !parentFile.mkdirs()) {
                                ErrorReportLogger.warn(LOG_TAG, "dir.mkdirs() == false.");
                                result = new SyncState(220, 20006);
                            } else {
                                // An existing temp file is reused. When resuming, writing starts
                                // at its end; otherwise it starts at offset 0 over the old bytes.
                                if (!file.exists()) {
                                    try {
                                        if (!file.createNewFile()) {
                                            ErrorReportLogger.warn(LOG_TAG,
                                                    "tmpfile.createNewFile() == false.");
                                            return new SyncState(220, 20007);
                                        }
                                    } catch (IOException e) {
                                        ErrorReportLogger.warn(LOG_TAG,
                                                "tmpfile.exists() == false. :" + e.getMessage());
                                        return new SyncState(220, 20007);
                                    } catch (SecurityException e) {
                                        ErrorReportLogger.error(LOG_TAG,
                                                " SecurityException: " + e.getMessage());
                                        return new SyncState(270, 70003);
                                    }
                                }
                                // The file is opened before the space and file-count checks, and
                                // those failures return without closing raf.
                                RandomAccessFile raf;
                                try {
                                    raf = new RandomAccessFile(file, "rw");
                                    if (resume) {
                                        raf.seek(raf.length());
                                    }
                                } catch (FileNotFoundException e) {
                                    return new SyncState(220, 20008);
                                } catch (SecurityException e) {
                                    return new SyncState(270, 70003);
                                } catch (IOException e) {
                                    return new SyncState(270, 70022);
                                }
                                // Needs 10,000,000 spare bytes beyond the body. For example, a
                                // 50,000,000-byte body with 55,000,000 bytes free gives 60,000,000
                                // > 55,000,000 and fails with 20002. A value of -1 means the
                                // storage is not mounted or its directory is unavailable.
                                long available = getAvailableExternalSize();
                                if (available == -1L) {
                                    result = new SyncState(120, 20001);
                                } else if (10000000L + bodyLength > available) {
                                    ErrorReportLogger.warn(LOG_TAG, "writeFile: Capacity_Shortage_Error");
                                    result = new SyncState(120, 20002);
                                } else {
                                    // A negative count means the directory could not be listed and
                                    // is reported as 70033.
                                    int fileCount = SCCountFiles.count(dirPath);
                                    if (fileCount >= MAX_FILES_PER_DIR) {
                                        ErrorReportLogger.warn(LOG_TAG,
                                                "writeFile: files.length > LIMIT_NUM_OF_FILE");
                                        result = new SyncState(120, 20002);
                                    } else if (fileCount < 0) {
                                        ErrorReportLogger.error(LOG_TAG,
                                                "Error: writeFile; wrong path:" + dirPath);
                                        result = new SyncState(270, 70033);
                                    } else {
                                        // The temp name is recorded as DOWNLOADING before any data
                                        // arrives, so getLocalFileSize can find the .part file
                                        // after an interruption. The final name is then written
                                        // into the column for the kind.
                                        int updated = updateTempFileName(fileName, String.valueOf(downloadId), kind,
                                                DownloadState.DOWNLOADING);
                                        if (updated == -2) {
                                            result = new SyncState(270, 70005);
                                        } else if (updated == -1) {
                                            result = new SyncState(270, 70033);
                                        } else {
                                            // Content, messages and software keep their final name
                                            // in the content column; cover, ticket and font use
                                            // their own columns, mirroring updateTempFileName.
                                            Uri uri = Uri.withAppendedPath(ScProviderContract.CONTENT_URI,
                                                    "downloads");
                                            String where = DownloadsTable.ID + " = '" + downloadId + "'";
                                            ContentValues fileValues = new ContentValues();
                                            if (kind != 0 && kind != 8 && kind != 5) {
                                                if (kind == 1) {
                                                    DbValueUtils.putEscapedString(fileValues, DownloadsTable.THUMB_FILE, fileName);
                                                } else if (kind == 4) {
                                                    DbValueUtils.putEscapedString(fileValues, DownloadsTable.TICKET_FILE, fileName);
                                                } else {
                                                    if (kind != 3) {
                                                        ErrorReportLogger.error(LOG_TAG,
                                                                "Not_Support_FLAG_Error");
                                                        return new SyncState(270, 70008);
                                                    }
                                                    DbValueUtils.putEscapedString(fileValues, DownloadsTable.FONT_FILE, fileName);
                                                }
                                            } else {
                                                DbValueUtils.putEscapedString(fileValues, DownloadsTable.CONTENT_FILE, fileName);
                                            }
                                            int update;
                                            try {
                                                update = resolver.update(uri, fileValues, where, null);
                                            } catch (Exception e) {
                                                ErrorReportLogger.fatal(LOG_TAG, "Exception = " + e);
                                                return new SyncState(270, 70037);
                                            }
                                            if (update != 1) {
                                                ErrorReportLogger.error(LOG_TAG, "update: count != 1");
                                                result = new SyncState(270, 70005);
                                            } else {
                                                // openStreams must succeed before readBody is used;
                                                // closeStreams is called on every exit from the loop
                                                // below.
                                                if (httpClient.openStreams()) {
                                                    byte[] buffer = new byte[2048];
                                                    int read = 0;
                                                    long total = 0L;
                                                    long length;
                                                    // length is the size already on disk when resuming
                                                    // and 0 otherwise; it is used only in the progress
                                                    // figure.
                                                    if (resume) {
                                                        length = file.length();
                                                    } else {
                                                        length = 0L;
                                                    }
                                                    long time = new Date().getTime();
                                                    while (read != -1) {
                                                        try {
                                                            // readBody fills up to 2048 bytes and reports errors
                                                            // by throwing SyncException; if that exception
                                                            // carries no result, 70027 is used.
                                                            read = httpClient.readBody(buffer, 2048, tmpPath);
                                                            if (read == -1) {
                                                                // End of stream is also a cancel point. For content
                                                                // the file is passed as null, so a cancelled .part
                                                                // file is kept for a later resume; other kinds have
                                                                // their temp file deleted.
                                                                result = checkCancel(kind == 0 ? null : file, null, null);
                                                                if (result.primaryCode != 0) {
                                                                    ErrorReportLogger.debug(LOG_TAG,
                                                                            "checkCancel");
                                                                    closeQuietly(null, raf);
                                                                    httpClient.closeStreams();
                                                                    return result;
                                                                }
                                                                break;
                                                            }
                                                        } catch (SyncException e) {
                                                            result = e.getResult();
                                                            closeQuietly(null, raf);
                                                            httpClient.closeStreams();
                                                            if (result == null) {
                                                                result = new SyncState(270, 70027);
                                                            }
                                                            return result;
                                                        }
                                                        total = read + total;
                                                        // Receiving more bytes than announced aborts at once
                                                        // with 50013, before the extra chunk is written.
                                                        if (total > bodyLength) {
                                                            ErrorReportLogger.warn(LOG_TAG,
                                                                    "file size does not match!!");
                                                            closeQuietly(null, raf);
                                                            httpClient.closeStreams();
                                                            return new SyncState(250, 50013);
                                                        }
                                                        try {
                                                            raf.write(buffer, 0, read);
                                                        } catch (IOException e) {
                                                            e.printStackTrace();
                                                            closeQuietly(null, raf);
                                                            httpClient.closeStreams();
                                                            return new SyncState(220, 20004);
                                                        }
                                                        // Only content feeds the MD5, in the same order as
                                                        // the bytes are written, so the digest matches the
                                                        // file whether or not the transfer was resumed.
                                                        if (kind == 0) {
                                                            digest.update(buffer, 0, read);
                                                        }
                                                        // Cancel is polled after every chunk, with the same
                                                        // keep-or-delete rule as at end of stream.
                                                        result = checkCancel(kind == 0 ? null : file, null, null);
                                                        if (result.primaryCode != 0) {
                                                            ErrorReportLogger.debug(LOG_TAG, "checkCancel");
                                                            closeQuietly(null, raf);
                                                            httpClient.closeStreams();
                                                            return result;
                                                        }
                                                        // Progress covers both the resumed prefix and the
                                                        // new bytes. For example, 3,000,000 bytes on disk, a
                                                        // 7,000,000-byte body and 2,000,000 received give
                                                        // (2,000,000+3,000,000)*100/(3,000,000+7,000,000) =
                                                        // 50. It is reported for actions 1–4 and kinds 0, 1
                                                        // and 4 only, and time moves only when a report is
                                                        // due.
                                                        if (isProgressAction(action) && (kind == 0 || kind == 1 || kind == 4)) {
                                                            long now = new Date().getTime();
                                                            if (now - time > 100L) {
                                                                if (progressListener != null) {
                                                                    progressListener.onProgress(downloadId, kind,
                                                                            (int) ((total + length) * 100L / (length + bodyLength)));
                                                                }
                                                                time = now;
                                                            }
                                                        }
                                                    }
                                                    // A failure to close the HTTP streams is reported as
                                                    // 30015 even when all bytes were written.
                                                    if (!httpClient.closeStreams()) {
                                                        return new SyncState(130, 30015);
                                                    }
                                                    try {
                                                        raf.close();
                                                    } catch (IOException e) {
                                                        e.printStackTrace();
                                                        return new SyncState(220, 20005);
                                                    }
                                                    // A complete body is renamed to its finished temp
                                                    // name, which changes nothing for non-content kinds.
                                                    // The row is then set to DOWNLOADED, which for
                                                    // content records name.tmp1.
                                                    if (bodyLength == total) {
                                                        if (!tmpPath.equals(finishedTmpPath) && !DbValueUtils.renameFile(tmpPath, finishedTmpPath)) {
                                                            ErrorReportLogger.error(LOG_TAG,
                                                                    "Can't rename file from: " + tmpPath + " to: " + finishedTmpPath);
                                                            return new SyncState(270, 70011);
                                                        }
                                                        int state = updateTempFileName(fileName, String.valueOf(downloadId), kind,
                                                                DownloadState.DOWNLOADED);
                                                        if (state == -2) {
                                                            return new SyncState(270, 70005);
                                                        }
                                                        if (state == -1) {
                                                            return new SyncState(270, 70033);
                                                        }
                                                        return new SyncState(0);
                                                    }
                                                    ErrorReportLogger.warn(LOG_TAG,
                                                            "file size does not match!!");
                                                    return new SyncState(250, 50013);
                                                }
                                                // The HTTP streams could not be opened. The temp and
                                                // final names are already recorded, and an empty
                                                // temp file may remain.
                                                closeQuietly(null, raf);
                                                result = new SyncState(130, 30013);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } else {
            ErrorReportLogger.error(LOG_TAG, "writeFile; parameter == null");
            result = new SyncState(270, 70032);
        }
        return result;
    }

    /**
     * 書誌情報をDBへ書き込む. 失敗時はロールバックしてファイル名を戻す.
     */
    private SyncState writeDb(int kind, DownloadItem item) {
        // Writes the parsed record to the database. The order is: an optional date change for
        // action 6, buildValues, renaming temp files to final names, deleting leftover temps,
        // opening a transaction, saveAll, an optional postprocess and the commit. Files are
        // renamed before the transaction opens, so each failure after saveAll also renames them
        // back.
        bookInfo.setKindAndSource(kind, item);
        SyncState result;
        // Action 6 items take their publish date from the recommendation priority; a cache or
        // score error stops the write before any file is touched.
        if (item.action == 6) {
            result = tweakStartDate(item.contentsId, bookInfo);
            if (result.primaryCode != 0) {
                ErrorReportLogger.fatal(LOG_TAG, "fail to tweak code=" + result.secondaryCode);
                return result;
            }
        }
        // buildValues must succeed before the files are renamed, so a bad record leaves the temp
        // names in place.
        result = bookInfo.buildValues();
        if (result.primaryCode == 0) {
            // renameAllFile moves every recorded temp file to its final name. A failure returns
            // 70011 or a row error with no transaction opened.
            result = renameAllFile(item.id);
            if (result.primaryCode != 0) {
                ErrorReportLogger.warn(LOG_TAG, "Error: renameAllFile");
            } else {
                // Targets 7 selects content, cover and ticket with all three flags. For tickets
                // this also removes the file named in TICKET_FILE.
                deleteTemporaryFiles(context.getContentResolver(), item.id, 7, true, true, true);
                // Transaction control is done by inserting empty values at the transaction,
                // rollback and commit paths of the app provider.
                Uri transactionUri = Uri.withAppendedPath(ProviderHelper.APP_URI, "transaction");
                Uri rollbackUri = Uri.withAppendedPath(ProviderHelper.APP_URI, "rollback");
                Uri commitUri = Uri.withAppendedPath(ProviderHelper.APP_URI, "commit");
                ContentValues values = new ContentValues();
                ErrorReportLogger.debug(LOG_TAG, "Start Transaction");
                try {
                    // A full database at transaction start is reported as 120/20002; the files
                    // have already been renamed at this point.
                    resolver.insert(transactionUri, values);
                } catch (SQLiteFullException e) {
                    ErrorReportLogger.warn(LOG_TAG, "SQLiteFullException = " + e);
                    return new SyncState(120, 20002);
                } catch (Exception e) {
                    ErrorReportLogger.fatal(LOG_TAG, "Exception = " + e);
                    return new SyncState(270, 70037);
                }
                ErrorReportLogger.debug(LOG_TAG, "Finish Transaction");
                // saveAll runs inside the open transaction, so its writes become visible only
                // through the commit below.
                result = bookInfo.saveAll();
                if (result.primaryCode != 0) {
                    ErrorReportLogger.warn(LOG_TAG, "Error: updateDb");
                    try {
                        resolver.insert(rollbackUri, values);
                    } catch (SQLiteFullException e) {
                        ErrorReportLogger.warn(LOG_TAG, "SQLiteFullException = " + e);
                        return new SyncState(120, 20002);
                    } catch (Exception e) {
                        ErrorReportLogger.fatal(LOG_TAG, "Exception = " + e);
                        return new SyncState(270, 70037);
                    }
                    // The saveAll error is what the method returns; a failed rename back is only
                    // logged.
                    if (renameAllFileForError(item.id).primaryCode != 0) {
                        ErrorReportLogger.warn(LOG_TAG, "renameAllFileForError failed.");
                    }
                } else {
                    // When postprocess fails, a code from a failed rollback takes precedence;
                    // after a successful rollback, the postprocess failure itself is returned.
                    if (item.isPreprocessRequired()) {
                        SyncState postResult = item.postprocess();
                        if (postResult.primaryCode != 0) {
                            result = rollback(item);
                            if (result != null && result.primaryCode != 0) {
                                return result;
                            }
                            return postResult;
                        }
                    }
                    // Commit is the last step. A commit failure returns without renaming the files
                    // back.
                    ErrorReportLogger.debug(LOG_TAG, "Start Commit");
                    try {
                        resolver.insert(commitUri, values);
                    } catch (SQLiteFullException e) {
                        ErrorReportLogger.warn(LOG_TAG, "SQLiteFullException = " + e);
                        return new SyncState(120, 20002);
                    } catch (Exception e) {
                        ErrorReportLogger.fatal(LOG_TAG, "Exception = " + e);
                        return new SyncState(270, 70037);
                    }
                    ErrorReportLogger.debug(LOG_TAG, "Finish Commit");
                    result = new SyncState(0);
                }
            }
        }
        return result;
    }

    /**
     * ダウンロード済みファイルと一時ファイルの名前を入れ替える.
     * @param fromTemp true: 一時ファイル名から正式名へ, false: 正式名から一時ファイル名へ
     */
    private SyncState renameFiles(int downloadId, boolean fromTemp) {
        // Swaps final and temp names for each file of one download row; fromTemp chooses the
        // direction. Content, ticket and font live in the contents directory and the cover in the
        // covers directory.
        Uri uri = Uri.withAppendedPath(ScProviderContract.CONTENT_URI, "downloads");
        String[] projection = {DownloadsTable.CONTENT_FILE, DownloadsTable.THUMB_FILE, DownloadsTable.TICKET_FILE,
                DownloadsTable.FONT_FILE, DownloadsTable.CONTENT_TMPFILE, DownloadsTable.THUMB_TMPFILE,
                DownloadsTable.TICKET_TMPFILE, DownloadsTable.FONT_TMPFILE};
        // The row must exist exactly once; a missing or duplicate row gives 70005, and a query
        // failure or null cursor gives 70037.
        String where = DownloadsTable.ID + "='" + downloadId + "'";
        Cursor cursor;
        try {
            cursor = resolver.query(uri, projection, where, null, null);
        } catch (Exception e) {
            ErrorReportLogger.fatal(LOG_TAG, "Exception = " + e);
            return new SyncState(270, 70037);
        }
        SyncState result;
        if (cursor == null) {
            result = new SyncState(270, 70037);
        } else if (cursor.getCount() == 1) {
            if (cursor.moveToFirst()) {
                String contentsFile = cursor.getString(cursor.getColumnIndex(DownloadsTable.CONTENT_FILE));
                String coverFile = cursor.getString(cursor.getColumnIndex(DownloadsTable.THUMB_FILE));
                String ticketFile = cursor.getString(cursor.getColumnIndex(DownloadsTable.TICKET_FILE));
                String fontFile = cursor.getString(cursor.getColumnIndex(DownloadsTable.FONT_FILE));
                String contentsTmpFile = cursor.getString(cursor.getColumnIndex(DownloadsTable.CONTENT_TMPFILE));
                String coverTmpFile = cursor.getString(cursor.getColumnIndex(DownloadsTable.THUMB_TMPFILE));
                String ticketTmpFile = cursor.getString(cursor.getColumnIndex(DownloadsTable.TICKET_TMPFILE));
                String fontTmpFile = cursor.getString(cursor.getColumnIndex(DownloadsTable.FONT_TMPFILE));
                cursor.close();
                List<String> files = new ArrayList<>();
                // The literal text "null" is treated like an unset column.
                if (contentsFile != null && !"null".equals(contentsFile)) {
                    files.add(getStoragePath("/SND/0001/contents/", contentsFile));
                }
                if (coverFile != null && !"null".equals(coverFile)) {
                    files.add(getStoragePath("/SND/0001/covers/", coverFile));
                }
                if (ticketFile != null && !"null".equals(ticketFile)) {
                    files.add(getStoragePath("/SND/0001/contents/", ticketFile));
                }
                if (fontFile != null && !"null".equals(fontFile)) {
                    files.add(getStoragePath("/SND/0001/contents/", fontFile));
                }
                // Both lists keep the order content, cover, ticket, font and skip unset slots.
                // Pairs are matched by position, so the same slots must be set in both lists for
                // each file to pair with its own temp.
                List<String> tmpFiles = new ArrayList<>();
                if (contentsTmpFile != null && !"null".equals(contentsTmpFile)) {
                    tmpFiles.add(getStoragePath("/SND/0001/contents/", contentsTmpFile));
                }
                if (coverTmpFile != null && !"null".equals(coverTmpFile)) {
                    tmpFiles.add(getStoragePath("/SND/0001/covers/", coverTmpFile));
                }
                if (ticketTmpFile != null && !"null".equals(ticketTmpFile)) {
                    tmpFiles.add(getStoragePath("/SND/0001/contents/", ticketTmpFile));
                }
                if (fontTmpFile != null && !"null".equals(fontTmpFile)) {
                    tmpFiles.add(getStoragePath("/SND/0001/contents/", fontTmpFile));
                }
                // The first failed rename stops the loop with 70011; renames already done are not
                // undone.
                for (int i = 0; i < files.size(); i++) {
                    if (fromTemp) {
                        if (!setFilename(tmpFiles.get(i), files.get(i))) {
                            ErrorReportLogger.warn(LOG_TAG, "failed rename. ");
                            return new SyncState(270, 70011);
                        }
                    } else if (!setFilename(files.get(i), tmpFiles.get(i))) {
                        ErrorReportLogger.warn(LOG_TAG, "failed rename. ");
                        return new SyncState(270, 70011);
                    }
                }
                result = new SyncState(0);
            } else {
                ErrorReportLogger.warn(LOG_TAG, "false == cur.moveToFirst()");
                cursor.close();
                result = new SyncState(270, 70005);
            }
        } else {
            cursor.close();
            result = new SyncState(270, 70005);
        }
        return result;
    }

    /**
     * キャンセル要求を確認し、要求があればストリームを閉じてファイルを削除する.
     */
    public static SyncState checkCancel(File file, InputStream in, FileOutputStream out) {
        // Cancel-all takes precedence and gives primary 180; a login request gives 280; both use
        // secondary 80001. With neither pending, success is returned and nothing is closed or
        // deleted.
        SyncState result;
        if (SCStatusMonitor.getInstance().isCancelAll()) {
            result = new SyncState(180, 80001);
        } else {
            if (!SCStatusMonitor.getInstance().isNeedLogin()) {
                return new SyncState(0);
            }
            result = new SyncState(280, 80001);
        }
        // On a request, the given streams are closed, and a close failure replaces the codes with
        // 130/30015 or 220/20005. The given file is then deleted, so callers that want to keep a
        // partial file pass null.
        if (in != null) {
            try {
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
                result.setPrimarySecondary(130, 30015);
            }
        }
        if (out != null) {
            try {
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
                result.setPrimarySecondary(220, 20005);
            }
        }
        // Null arguments are skipped, so checkCancel(null, null, null) only polls the flags.
        if (file != null) {
            deleteFile(file);
        }
        return result;
    }

    /**
     * Polls the instance's monitor rather than the singleton. On a pending retry it closes both
     * streams and returns 280/80001, leaving the file's deletion to the caller; in and out must
     * not be null here.
     */
    private SyncState checkLocalCancel(InputStream in, FileOutputStream out) {
        SyncState result;
        if (statusMonitor.isRetryPending()) {
            try {
                in.close();
            } catch (IOException e) {
                closeQuietly(null, out);
                e.printStackTrace();
                return new SyncState(130, 30015);
            }
            try {
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
                return new SyncState(270, 70002);
            }
            result = new SyncState(280, 80001);
        } else {
            result = new SyncState(0);
        }
        return result;
    }

    /**
     * 優先度に応じて販売開始日を 9000年 + 優先度 の日付に置き換える.
     */
    private SyncState tweakStartDate(String contentsId, BookSyncRecord fields) {
        // For action-6 items, replaces publishDate with midnight GMT on January 1 of year 9000
        // plus the priority found in the delivery cache, clamped to 0..999. For example, priority
        // 42 gives year 9042, 1500 gives 9999 and -3 gives 9000. A contents id without a priority
        // leaves the parsed date and still succeeds.
        ErrorReportLogger.debug(LOG_TAG, "tweaking");
        RecommendParser priorities = DeliveryCache.loadCache(context);
        SyncState result;
        if (priorities == null) {
            ErrorReportLogger.fatal(LOG_TAG, "can't load xml file");
            result = new SyncState(270, 70040);
        } else {
            Integer priority;
            try {
                // A malformed score in the cache gives 50024 and stops writeDb.
                priority = priorities.findScore(contentsId);
            } catch (ScoreParseException e) {
                return new SyncState(250, 50024);
            }
            if (priority == null) {
                ErrorReportLogger.debug(LOG_TAG,
                        "can't get priority... content_id=" + contentsId + " bookinfo.content_id=" + fields.unusedText);
                result = new SyncState(0);
            } else {
                // Values above 999 are capped here and negative values are raised to 0 on the next
                // line, keeping the year between 9000 and 9999.
                if (priority.intValue() > 999) {
                    priority = 999;
                }
                Integer clamped = priority.intValue() < 0 ? Integer.valueOf(0) : priority;
                // The calendar is in GMT, and the formatted result depends on the time zone
                // currently set on the shared DATE_TIME_FORMAT, which changeTimeDisplay sets to
                // GMT.
                Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
                calendar.set(Calendar.YEAR, clamped.intValue() + 9000);
                calendar.set(Calendar.MONTH, 0);
                calendar.set(Calendar.DAY_OF_MONTH, 1);
                calendar.set(Calendar.HOUR_OF_DAY, 0);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.SECOND, 0);
                String before = fields.publishDate;
                fields.publishDate = ServerConfig.DATE_TIME_FORMAT.format(new Date(calendar.getTimeInMillis()));
                ErrorReportLogger.debug(LOG_TAG, "tweaked date=" + fields.publishDate + " before=" + before);
                result = new SyncState(0);
            }
        }
        return result;
    }

    /**
     * MD5を初期化し、途中再開の場合はローカルの一時ファイルの内容を反映する.
     */
    private SyncState initChecksum(DownloadItem item, long localSize) {
        // Starts a new MD5 in digest, discarding any earlier state.
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            ErrorReportLogger.fatal(LOG_TAG, "Error: NoSuchAlgorithmException: " + e.getMessage());
            return new SyncState(270, 70009);
        }
        SyncState result;
        // For a full download (localSize < 0) the empty digest is enough.
        if (localSize < 0L) {
            result = new SyncState(0);
        } else {
            // For a resume, the bytes already in the content temp file are fed in first, so after
            // writeFile appends the rest the digest covers the whole file. The path comes from the
            // temp column, which getLocalFileSize has confirmed ends in .tmp1.part.
            String path = DbValueUtils.buildPath("/SND/0001/contents/",
                    getDownloadField(item.id, DownloadsTable.CONTENT_TMPFILE));
            File file = new File(path);
            if (!file.exists()) {
                ErrorReportLogger.fatal(LOG_TAG, path + " is not found.");
                result = new SyncState(220, 20008);
            } else {
                byte[] buffer = new byte[2048];
                // The remaining body length serves only as the progress base. A value of -3
                // (reported as a bad Content-Range) is refused before the file is read.
                long bodyLength = httpClient.getLength(true);
                if (bodyLength == -1L) {
                    ErrorReportLogger.fatal(LOG_TAG, "invalid Content-Length Header");
                    result = new SyncState(250, 50007);
                } else if (bodyLength == -2L) {
                    ErrorReportLogger.fatal(LOG_TAG, "invalid parameter in getBodyLength");
                    result = new SyncState(270, 70027);
                } else {
                    if (bodyLength != -3L) {
                        // Progress during this pre-read counts against local plus remote size. For
                        // example, 4,000,000 local and 6,000,000 remote bytes with 2,000,000 read
                        // report 20.
                        long total = localSize + bodyLength;
                        ErrorReportLogger.debug(LOG_TAG,
                                "total:" + total + " local_file_size:" + localSize + " download_contents_size:" + bodyLength);
                        FileInputStream stream = null;
                        result = null;
                        try {
                            long time = new Date().getTime();
                            stream = new FileInputStream(file);
                            int read = 0;
                            long readTotal = 0L;
                            while (read != -1) {
                                // result stays null until end of file, a cancel or an IOException
                                // sets it.
                                read = stream.read(buffer, 0, 2048);
                                if (read == -1) {
                                    result = new SyncState(0);
                                } else {
                                    if (checkCancel(null, null, null).primaryCode == 0) {
                                        digest.update(buffer, 0, read);
                                        readTotal = read + readTotal;
                                        long now;
                                        // Progress is reported only for actions 1–4, and time
                                        // moves only when a report is due, as in verifyChecksum.
                                        if (isProgressAction(item.action) && (now = new Date().getTime()) - time > 100L) {
                                            if (progressListener != null) {
                                                progressListener.onProgress(item.id, 0, (int) (100L * readTotal / total));
                                            }
                                        } else {
                                            now = time;
                                        }
                                        time = now;
                                        continue;
                                    }
                                    // A cancel while the digest is being seeded also aborts the
                                    // pending HTTP connection, whose body will not be read.
                                    ErrorReportLogger.debug(LOG_TAG, "detect cancel");
                                    httpClient.cancel();
                                    result = new SyncState(280, 80001);
                                    break;
                                }
                            }
                        } catch (IOException e) {
                            result = new SyncState(270, 70022);
                        } finally {
                            if (stream != null) {
                                try {
                                    stream.close();
                                } catch (IOException e) {}
                            }
                            // Failures other than a cancel (280) are logged in the finally block.
                            if (result.primaryCode != 0 && result.primaryCode != 280) {
                                ErrorReportLogger.fatal(LOG_TAG, "fail to udpate checksum:" + result.secondaryCode);
                            }
                        }
                        return result;
                    }
                    ErrorReportLogger.fatal(LOG_TAG, "invalid Content-Range Header");
                    result = new SyncState(250, 50019);
                }
            }
        }
        return result;
    }

    /**
     * ダウンロード中の一時ファイルを削除する.
     * @param targets 2: コンテンツ, 4: カバー, 1: チケット のビットの組み合わせ
     */
    public static void deleteTemporaryFiles(ContentResolver resolver, int downloadId, int targets, boolean deletePart,
            boolean deleteTmp1, boolean deleteTmp2) {
        // Deletes temp files by bit: 2 for content, 4 for cover and 1 for ticket; requestContents
        // passes 6 and writeDb passes 7. For bit 2, the stage names derive from the content file
        // name, e.g. B001.ext gives B001.ext.tmp1.part, .tmp2.part, .tmp, .beforeBindTmp, .tmp1
        // and .tmp2. Nothing is removed when no content name is recorded.
        if ((targets & 2) > 0) {
            ErrorReportLogger.warn(LOG_TAG,
                    "delete temporary contents: *.tmp1.part:" + deletePart + " *.tmp1:" + deleteTmp1 + " *.tmp2:" + deleteTmp2);
            String contentsFile = queryDownloadField(resolver, downloadId, DownloadsTable.CONTENT_FILE);
            if (contentsFile != null) {
                String basePath = DbValueUtils.buildPath("/SND/0001/contents/", contentsFile);
                String tmp1PartPath = basePath + ".tmp1.part";
                String tmp2PartPath = basePath + ".tmp2.part";
                String tmpPath = basePath + ".tmp";
                String beforeBindPath = basePath + ".beforeBindTmp";
                String tmp1Path = basePath + ".tmp1";
                String tmp2Path = basePath + ".tmp2";
                File tmp1Part = new File(tmp1PartPath);
                // Only .tmp1.part, .tmp1 and .tmp2 depend on the flags; .tmp2.part, .tmp and
                // .beforeBindTmp are removed whenever they exist. A failed delete is only logged.
                if (deletePart && tmp1Part.exists() && !tmp1Part.delete()) {
                    ErrorReportLogger.fatal(LOG_TAG, "fail to delete:" + tmp1Part.getAbsolutePath());
                }
                File tmp2Part = new File(tmp2PartPath);
                // A .tmp2.part file is removed whatever the flags say.
                if (tmp2Part.exists() && !tmp2Part.delete()) {
                    ErrorReportLogger.fatal(LOG_TAG, "fail to delete:" + tmp2Part.getAbsolutePath());
                }
                File tmp = new File(tmpPath);
                if (tmp.exists() && !tmp.delete()) {
                    ErrorReportLogger.fatal(LOG_TAG, "fail to delete:" + tmp.getAbsolutePath());
                }
                File beforeBind = new File(beforeBindPath);
                if (beforeBind.exists() && !beforeBind.delete()) {
                    ErrorReportLogger.fatal(LOG_TAG, "fail to delete:" + beforeBind.getAbsolutePath());
                }
                File tmp1 = new File(tmp1Path);
                if (deleteTmp1 && tmp1.exists() && !tmp1.delete()) {
                    ErrorReportLogger.fatal(LOG_TAG, "fail to delete:" + tmp1.getAbsolutePath());
                }
                File tmp2 = new File(tmp2Path);
                if (deleteTmp2 && tmp2.exists() && !tmp2.delete()) {
                    ErrorReportLogger.fatal(LOG_TAG, "fail to delete:" + tmp2.getAbsolutePath());
                }
            }
        }
        // Bit 4 removes the cover temp named in THUMB_TMPFILE from the covers directory; the final
        // cover file is left alone.
        if ((targets & 4) > 0) {
            String coverTmpFile = queryDownloadField(resolver, downloadId, DownloadsTable.THUMB_TMPFILE);
            String coverPath = DbValueUtils.buildPath("/SND/0001/covers/", coverTmpFile);
            if (coverTmpFile != null) {
                File file = new File(coverPath);
                if (file.exists() && !file.delete()) {
                    ErrorReportLogger.fatal(LOG_TAG, "fail to delete:" + file.getAbsolutePath());
                }
            }
        }
        // Bit 1 removes both the ticket temp and the ticket file named in TICKET_FILE, both in the
        // contents directory, each looked up separately.
        if ((targets & 1) > 0) {
            String ticketTmpFile = queryDownloadField(resolver, downloadId, DownloadsTable.TICKET_TMPFILE);
            if (ticketTmpFile != null) {
                String ticketTmpPath = DbValueUtils.buildPath("/SND/0001/contents/", ticketTmpFile);
                File file = new File(ticketTmpPath);
                if (file.exists() && !file.delete()) {
                    ErrorReportLogger.fatal(LOG_TAG, "fail to delete:" + file.getAbsolutePath());
                }
            }
            // After the temp, the final ticket file itself is removed.
            String ticketFile = queryDownloadField(resolver, downloadId, DownloadsTable.TICKET_FILE);
            if (ticketFile != null) {
                String ticketPath = DbValueUtils.buildPath("/SND/0001/contents/", ticketFile);
                File file = new File(ticketPath);
                if (file.exists() && !file.delete()) {
                    ErrorReportLogger.fatal(LOG_TAG, "fail to delete:" + file.getAbsolutePath());
                } else {
                    ErrorReportLogger.error(LOG_TAG, "ticket exists:" + ticketFile);
                }
            }
        }
    }

    /**
     * A null or missing file is logged, not treated as an error. A failed delete is also only
     * logged, so callers cannot tell it happened.
     */
    public static void deleteFile(File file) {
        if (file == null) {
            ErrorReportLogger.debug(LOG_TAG, "file == null");
        } else if (file.exists()) {
            if (file.delete()) {
                ErrorReportLogger.warn(LOG_TAG, "delete:" + file.getAbsolutePath());
            } else {
                ErrorReportLogger.debug(LOG_TAG, "Error: Delete file failed.");
            }
        } else {
            ErrorReportLogger.debug(LOG_TAG, "file not found.");
        }
    }

    /**
     * Close helpers for cleanup paths where an earlier error already decides the result; any close
     * failure is ignored.
     */
    private static void closeQuietly(InputStream stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {}
        }
    }

    /**
     * Closes the stream first, then the random-access file, even if the stream was null.
     */
    private static void closeQuietly(InputStream stream, RandomAccessFile file) {
        closeQuietly(stream);
        if (file != null) {
            try {
                file.close();
            } catch (IOException e) {}
        }
    }

    /**
     * コンテンツと関連する著者・シリーズ・購読情報をDBから削除する.
     * @return 削除したコンテンツ件数
     */
    static int deleteContents(ContentResolver resolver, String contentsId, Uri uri, int kind) {
        // Deletes a contents row and fixes its related rows, returning the number of contents rows
        // deleted.
        ContentValues values = new ContentValues();
        int count;
        try {
            String escapedId = DbValueUtils.escapeQuotes(contentsId);
            // Kinds 7, 8 and 9 delete only the contents row. Other kinds first clean author links,
            // the series link and the subscript pointer.
            if (kind != 7 && kind != 8 && kind != 9) {
                // Templates receive the escaped id through String.replace on '?'. For example,
                // "... = '?' ..." becomes "... = 'B001' ...".
                RelationCleaner.deleteUnreferenced(resolver, uri, CONTENT_AUTHOR_COLUMNS, AUTHOR_PROJECTION,
                        AUTHOR_JOIN_WHERE.replace("?", escapedId), "contents_author", AUTHOR_WHERE, "author",
                        AUTHOR_ID_WHERE);
                // The link rows are removed after RelationCleaner has had the chance to look them
                // up.
                CmcResolver.deleteRecord(resolver, uri, "contents_author",
                        ContentsAuthorTable.CONTENTS_ID + "='" + escapedId + "'");
                // The series step passes the contents table as both source and link table, with
                // the series and subscript templates.
                RelationCleaner.deleteUnreferenced(resolver, uri, "contents", CONTENTS_PROJECTION,
                        CONTENTS_ID_WHERE.replace("?", escapedId), "contents", SERIES_WHERE, "series",
                        SUBSCRIPT_WHERE);
                // Each cursor row overwrites parentId, so the parent from the last row read is the
                // one used below.
                Cursor[] cursors = CmcResolver.queryPrimary(resolver, "subscript", SUBSCRIPT_PROJECTION,
                        SubscriptTable.COLUMN_CONTENTS_ID + "='" + escapedId + "'", null);
                String parentId = null;
                int rows = 0;
                for (int i = 0; i < cursors.length; i++) {
                    Cursor cursor = cursors[i];
                    if (cursor != null) {
                        int cursorCount = cursor.getCount();
                        cursor.moveToFirst();
                        int j = 0;
                        while (j < cursorCount) {
                            parentId = cursor.getString(0);
                            cursor.moveToNext();
                            j++;
                            rows++;
                        }
                        cursor.close();
                    }
                }
                // The subscript rows of that parent are repointed to the sibling with the latest
                // START_DATE (the first row under the DESC order), or to null when no sibling
                // remains.
                if (parentId != null) {
                    StringBuffer where = new StringBuffer().append(ContentsTable.PARENT_ID).append("='")
                            .append(DbValueUtils.escapeQuotes(parentId)).append("' AND ").append(ContentsTable.CONTENTS_ID)
                            .append(" != '").append(escapedId).append("'");
                    // Both where and order are plain strings; order is passed to queryPrimary as
                    // its last argument.
                    StringBuffer order = new StringBuffer().append("ORDER BY ")
                            .append(ContentsTable.START_DATE).append(" DESC");
                    Cursor[] contentsCursors = CmcResolver.queryPrimary(resolver, "contents", CONTENTS_ID_PROJECTION,
                            where.toString(), order.toString());
                    String latestId = null;
                    for (int i = 0; i < contentsCursors.length; i++) {
                        Cursor cursor = contentsCursors[i];
                        if (cursor != null) {
                            int cursorCount = cursor.getCount();
                            cursor.moveToFirst();
                            if (cursorCount > 0) {
                                latestId = cursor.getString(0);
                            }
                            cursor.close();
                        }
                    }
                    // latestId ends up as the value from the last non-empty cursor in
                    // contentsCursors.
                    if (latestId != null) {
                        values.put(SubscriptTable.COLUMN_CONTENTS_ID, "'" + latestId + "'");
                    } else {
                        values.putNull(SubscriptTable.COLUMN_CONTENTS_ID);
                    }
                    CmcResolver.updateRecord(resolver, ProviderHelper.MW_URI, "subscript", values,
                            SubscriptTable.COLUMN_PARENT_ID + "='" + DbValueUtils.escapeQuotes(parentId) + "'");
                }
            }
            // The count from this delete is the return value. Other exceptions are swallowed and
            // give 0, while a full database is logged and rethrown for the caller to handle.
            count = CmcResolver.deleteRecord(resolver, uri, "contents",
                    ContentsTable.CONTENTS_ID + "='" + escapedId + "'");
        } catch (SQLiteFullException e) {
            ErrorReportLogger.fatal(LOG_TAG, e.getMessage());
            throw e;
        } catch (Exception e) {
            ErrorReportLogger.fatal(LOG_TAG, e.getMessage());
            count = 0;
        }
        return count;
    }

    /**
     * 外部ストレージの空き容量を返す.
     * @return 空き容量(バイト). 取得できない場合は -1
     */
    public static long getAvailableExternalSize() {
        // Free bytes on external storage, but only while its state is "mounted"; otherwise -1.
        long size = -1L;
        String state = ExternalStorage.getState();
        if (state == null) {
            ErrorReportLogger.error(LOG_TAG, "getExternalStorageState == null");
        } else if (!state.equals("mounted")) {
            ErrorReportLogger.error(LOG_TAG, "status != Environment.MEDIA_MOUNTED");
        } else {
            File file = ExternalStorage.getDirectory();
            if (file == null) {
                ErrorReportLogger.error(LOG_TAG, "getExternalStorageDirectory == null");
            } else {
                StatFs fs = new StatFs(file.getAbsolutePath());
                // The block count is widened to long before multiplying. For example, 1,000,000
                // blocks of 4,096 bytes give 4,096,000,000, which is beyond int range.
                size = (long) fs.getAvailableBlocks() * fs.getBlockSize();
            }
        }
        return size;
    }

    /**
     * Package-level static access to getStoragePath.
     */
    static String storagePathOf(ContentDownloader downloader, String dir, String fileName) {
        return downloader.getStoragePath(dir, fileName);
    }

    /**
     * Moves temp names to final names; renameAllFileForError does the reverse.
     */
    private SyncState renameAllFile(int downloadId) {
        return renameFiles(downloadId, true);
    }

    /**
     * The parse must succeed before anything touches files or the database; kind comes from
     * resolveKind.
     */
    private SyncState parseAndWriteDb(int kind, DownloadItem item) {
        SyncState result = doParseBookinfo(item.contentsId);
        if (result.primaryCode != 0) {
            ErrorReportLogger.debug(LOG_TAG, "Fail: doParseBookinfo");
        } else {
            result = writeDb(kind, item);
            if (result.primaryCode != 0) {
                ErrorReportLogger.debug(LOG_TAG, "Fail: writeDB");
            }
        }
        return result;
    }

    /**
     * Inserts or updates the information row for a message after its file has been renamed. It
     * needs 100,000 free bytes, and the row is keyed by msgId.
     */
    private SyncState writeDbForMstInfo(DownloadItem item, String contentType) {
        long available = getAvailableExternalSize();
        SyncState result;
        if (available == -1L) {
            result = new SyncState(120, 20001);
        } else if (100000L > available) {
            ErrorReportLogger.warn(LOG_TAG, "writeDB: Capacity_Shortage_Error");
            result = new SyncState(120, 20002);
        } else {
            Uri uri = Uri.withAppendedPath(ProviderHelper.APP_URI, "information");
            String[] projection = {InformationTable.COLUMN_ID};
            // An empty msgId gives 50011 before any query.
            if (DbValueUtils.isEmpty(item.msgId)) {
                ErrorReportLogger.warn(LOG_TAG, "KJFInformationTable.COLUMN_ID : invalid data");
                result = new SyncState(250, 50011);
            } else {
                String where = InformationTable.COLUMN_ID + "='" + DbValueUtils.escapeQuotes(item.msgId) + "'";
                Cursor cursor;
                try {
                    cursor = resolver.query(uri, projection, where, null, null);
                } catch (SQLiteFullException e) {
                    ErrorReportLogger.warn(LOG_TAG, "SQLiteFullException = " + e);
                    return new SyncState(120, 20002);
                } catch (Exception e) {
                    ErrorReportLogger.fatal(LOG_TAG, "Exception = " + e);
                    return new SyncState(270, 70037);
                }
                if (cursor == null) {
                    ErrorReportLogger.warn(LOG_TAG, "cur == null.");
                    result = new SyncState(220, 20009);
                } else {
                    String informationId = item.msgId;
                    int type = item.msgType;
                    String title = item.alt;
                    // The stored path uses a fixed /sdcard/ prefix, not the ExternalStorage
                    // directory that writeFile writes to, and needs CONTENT_FILE to be set.
                    String filePath = getSdcardPath("SND/0001/contents/",
                            getDownloadField(item.id, DownloadsTable.CONTENT_FILE));
                    String date = item.msgIssueTime;
                    // Id, a type above 0, a title (item.alt), an issue time and a content type
                    // must all be present, or 50011 is returned. msgNotAfter may be null.
                    if (informationId != null && type > 0 && title != null && date != null && contentType != null) {
                        if (filePath == null) {
                            ErrorReportLogger.warn(LOG_TAG, "mst_info: must date is null.");
                            cursor.close();
                            result = new SyncState(270, 70024);
                        } else {
                            ContentValues values = new ContentValues();
                            DbValueUtils.putEscapedValue(values, InformationTable.COLUMN_ID, informationId);
                            DbValueUtils.putIntValue(values, InformationTable.COLUMN_TYPE, type);
                            DbValueUtils.putEscapedValue(values, InformationTable.COLUMN_TITLE, title);
                            DbValueUtils.putEscapedValue(values, InformationTable.COLUMN_FILE_PATH, filePath);
                            DbValueUtils.putEscapedValue(values, InformationTable.COLUMN_RELEASE_DATE, date);
                            DbValueUtils.putEscapedValue(values, InformationTable.COLUMN_MIME_TYPE, contentType);
                            DbValueUtils.putEscapedValue(values, InformationTable.COLUMN_NOT_AFTER, item.msgNotAfter);
                            int count = cursor.getCount();
                            cursor.close();
                            // Exactly one existing row is updated; with none a row is inserted,
                            // and more than one gives 20009.
                            if (count == 1) {
                                String updateWhere = InformationTable.COLUMN_ID + "='"
                                        + DbValueUtils.escapeQuotes(item.msgId) + "'";
                                try {
                                    resolver.update(uri, values, updateWhere, null);
                                } catch (SQLiteFullException e) {
                                    ErrorReportLogger.warn(LOG_TAG, "SQLiteFullException = " + e);
                                    return new SyncState(120, 20002);
                                } catch (Exception e) {
                                    ErrorReportLogger.fatal(LOG_TAG, "Exception = " + e);
                                    return new SyncState(270, 70037);
                                }
                                result = new SyncState(0);
                            } else if (count == 0) {
                                try {
                                    resolver.insert(uri, values);
                                } catch (SQLiteFullException e) {
                                    ErrorReportLogger.warn(LOG_TAG, "SQLiteFullException = " + e);
                                    return new SyncState(120, 20002);
                                } catch (Exception e) {
                                    ErrorReportLogger.fatal(LOG_TAG, "Exception = " + e);
                                    return new SyncState(270, 70037);
                                }
                                result = new SyncState(0);
                            } else {
                                ErrorReportLogger.error(LOG_TAG,
                                        "Error: writeDbForMstInfo: detail = 20009");
                                result = new SyncState(220, 20009);
                            }
                        }
                    } else {
                        ErrorReportLogger.warn(LOG_TAG, "mst_info: must date is null.");
                        cursor.close();
                        result = new SyncState(250, 50011);
                    }
                }
            }
        }
        return result;
    }

    /**
     * Closes the stream first, then the output, ignoring failures.
     */
    private static void closeQuietly(InputStream stream, FileOutputStream out) {
        closeQuietly(stream);
        if (out != null) {
            try {
                out.close();
            } catch (IOException e) {}
        }
    }

    /**
     * Kind 9 only needs "text/xml" somewhere in the header value, so a charset parameter passes;
     * every other kind needs an exact list entry. A null type or an unknown kind gives false.
     */
    private boolean checkContentType(int kind, String contentType) {
        boolean matched = false;
        if (contentType == null) {
            ErrorReportLogger.warn(LOG_TAG, "contentType == null.");
        } else {
            List<?> types;
            switch (kind) {
                case 0:
                case 2:
                case 6:
                case 7:
                case 8:
                    // Content, sample, update, book info and message share one allowed list.
                    types = ServerConfig.DELIVERABLE_MIME_TYPES;
                    break;
                case 1:
                    types = ServerConfig.IMAGE_MIME_TYPES;
                    break;
                case 3:
                    types = ServerConfig.FONT_TYPES;
                    break;
                case 4:
                    types = ServerConfig.BINARY_MIME_TYPES;
                    break;
                case 5:
                    types = ServerConfig.FALLBACK_MIME_TYPES;
                    break;
                case 9:
                    return contentType.contains("text/xml");
                default:
                    ErrorReportLogger.error(LOG_TAG, "Error: checkContentType: Not Support FLAG.");
                    return matched;
            }
            matched = types.contains(contentType);
        }
        return matched;
    }

    /**
     * A plain File.renameTo with no copy fallback. False means the rename did not happen, and
     * whether an existing target is replaced depends on the file system.
     */
    private boolean setFilename(String from, String to) {
        boolean renamed = false;
        if (from != null && to != null) {
            File file = new File(from);
            File target = new File(to);
            if (file != null && target != null) {
                renamed = file.renameTo(target);
            } else {
                ErrorReportLogger.warn(LOG_TAG, "setFilename: file == null.");
            }
        } else {
            ErrorReportLogger.warn(LOG_TAG, "setFilename: parameter == null.");
        }
        return renamed;
    }

    /**
     * ソフトウェア保存領域の空き容量を返す. 残っている一時ファイルは先に削除する.
     */
    public static long getAvailableRomSize() {
        // Deletes a leftover update temp first, so its space counts as free, then reports the free
        // bytes of ServerConfig's rom directory.
        String tmpPath = ServerConfig.getUpdateAreaPath() + ServerConfig.getUpdateFileName() + ".tmp";
        File file = new File(tmpPath);
        if (file.exists()) {
            deleteFile(file);
        }
        StatFs fs = new StatFs(ServerConfig.getRomDirPath());
        return (long) fs.getAvailableBlocks() * fs.getBlockSize();
    }

    /**
     * Same lookup as queryDownloadField through this instance's resolver. It returns null when the
     * id does not match exactly one row or when the query fails.
     */
    private String getDownloadField(int downloadId, String field) {
        String value;
        if (field == null) {
            ErrorReportLogger.warn(LOG_TAG, "getFieldDataFromKJFDownloadsTable: field == null ");
            value = null;
        } else {
            Uri uri = Uri.withAppendedPath(ScProviderContract.CONTENT_URI, "downloads");
            String[] projection = {field};
            String where = DownloadsTable.ID + "='" + downloadId + "'";
            Cursor cursor;
            try {
                cursor = resolver.query(uri, projection, where, null, null);
            } catch (Exception e) {
                ErrorReportLogger.fatal(LOG_TAG, "Exception = " + e);
                return null;
            }
            if (cursor == null) {
                ErrorReportLogger.warn(LOG_TAG, "cur == null.");
                value = null;
            } else if (cursor.getCount() != 1) {
                ErrorReportLogger.warn(LOG_TAG, "getFieldDataFromKJFDownloadsTable: count != 1");
                cursor.close();
                value = null;
            } else if (cursor.moveToFirst()) {
                value = cursor.getString(cursor.getColumnIndex(field));
                cursor.close();
            } else {
                ErrorReportLogger.warn(LOG_TAG, "false == cur.moveToFirst()");
                cursor.close();
                value = null;
            }
        }
        return value;
    }

    /**
     * Converts an ISO date string to the display format, both in GMT. Null or empty input gives
     * null.
     */
    public static String changeTimeDisplay(String inDate) {
        String outDate = null;
        // These formats are static and shared, so their time zone is set on every call before use.
        ServerConfig.ISO_DATE_FORMAT.setTimeZone(ServerConfig.TIMEZONE_GMT);
        ServerConfig.DATE_TIME_FORMAT.setTimeZone(ServerConfig.TIMEZONE_GMT);
        if (inDate != null && !"".equals(inDate)) {
            ParsePosition position = new ParsePosition(0);
            ServerConfig.ISO_DATE_FORMAT.setTimeZone(ServerConfig.TIMEZONE_GMT);
            Date date = ServerConfig.ISO_DATE_FORMAT.parse(inDate, position);
            if (date == null) {
                ErrorReportLogger.debug(LOG_TAG, "changeTimeDisplay: Date format is wrong. inDate = " + inDate);
            } else {
                ServerConfig.DATE_TIME_FORMAT.setTimeZone(ServerConfig.TIMEZONE_GMT);
                outDate = ServerConfig.DATE_TIME_FORMAT.format(date);
            }
        } else {
            ErrorReportLogger.warn(LOG_TAG, "changeTimeDisplay: Date info is null.");
        }
        return outDate;
    }

    /**
     * Returns null if either part is null. dir must begin and end with '/', as the /SND/0001/...
     * constants do.
     */
    String getStoragePath(String dir, String fileName) {
        return dir != null && fileName != null ? ExternalStorage.getDirectory().getPath() + dir + fileName : null;
    }

    /**
     * Moves final names back to temp names after a failed save.
     */
    private SyncState renameAllFileForError(int downloadId) {
        return renameFiles(downloadId, false);
    }

    /**
     * Turns an empty string into null so that empty XML elements store null.
     */
    private String emptyToNull(String value) {
        return value == null || "".equals(value) ? null : value;
    }

    /**
     * dir here must have no leading slash, as in "SND/0001/contents/", because "/sdcard/" is
     * prefixed.
     */
    final String getSdcardPath(String dir, String fileName) {
        return dir != null && fileName != null ? "/sdcard/" + dir + fileName : null;
    }

    /**
     * Actions 1 to 4 show progress; action 6 and all others do not.
     */
    private boolean isProgressAction(int action) {
        boolean result;
        switch (action) {
            case 1:
            case 2:
            case 3:
            case 4:
                result = true;
                break;
            default:
                result = false;
                break;
        }
        return result;
    }

    /**
     * 書誌情報XMLを受信してバッファに格納する.
     */
    private SyncState readBookInfo() {
        // Reads the whole book-information body into a fresh bookInfoBuffer. The raw header is
        // checked, so a charset parameter after text/xml is accepted.
        String contentType = httpClient.getContentType();
        if (checkContentType(9, contentType)) {
            InputStream stream;
            try {
                stream = httpClient.getBodyStream();
                if (stream == null) {
                    return new SyncState(130, 30013);
                }
            } catch (IOException e) {
                e.printStackTrace();
                return new SyncState(130, 30013);
            }
            byte[] buffer = new byte[2048];
            // The buffer is replaced before reading, so a failed read leaves a partial buffer
            // rather than the previous response.
            bookInfoBuffer = new ByteArrayOutputStream();
            int total = 0;
            int read = 0;
            while (read != -1) {
                try {
                    read = stream.read(buffer);
                } catch (IOException e) {
                    e.printStackTrace();
                    return new SyncState(130, 30014);
                }
                if (read == -1) {
                    break;
                }
                total += read;
                bookInfoBuffer.write(buffer, 0, read);
            }
            try {
                stream.close();
            } catch (IOException e) {
                e.printStackTrace();
                return new SyncState(130, 30015);
            }
            // The free-space check runs after the body is in memory and reserves its size plus
            // 100,000 bytes. For example, 40,000 bytes read with 120,000 free fails because
            // 140,000 > 120,000.
            long available = getAvailableExternalSize();
            if (available == -1L) {
                return new SyncState(120, 20001);
            }
            if (total + 100000 > available) {
                ErrorReportLogger.warn(LOG_TAG, "writeDB: Capacity_Shortage_Error");
                return new SyncState(120, 20002);
            }
            return new SyncState(0);
        }
        ErrorReportLogger.warn(LOG_TAG, "ContentType = " + contentType);
        return new SyncState(250, 50002);
    }

    /**
     * 受信した書誌情報XMLを解析して bookInfo に格納する.
     */
    private SyncState doParseBookinfo(String contentsId) {
        // Pull-parses bookInfoBuffer into a new bookInfo; only children of <bookInfo> are read.
        // Each child tag goes into the field assigned below, whose name often differs from the tag
        // (titleKana goes to contentsSubtitle, for example), so compare this mapping with
        // BookSyncRecord before changing either. Empty text becomes null.
        if (bookInfoBuffer != null) {
            String xml = bookInfoBuffer.toString();
            XmlPullParser parser = Xml.newPullParser();
            int eventType;
            try {
                parser.setInput(new StringReader(xml));
                eventType = parser.getEventType();
            } catch (XmlPullParserException e) {
                e.printStackTrace();
                return new SyncState(250, 50017);
            }
            // A new record is made for each parse, so fields absent from this XML are left at
            // their defaults rather than copied from the last item.
            bookInfo = new BookSyncRecord(this);
            while (eventType != XmlPullParser.END_DOCUMENT) {
                try {
                    // Events outside <bookInfo> are skipped.
                    if (eventType != XmlPullParser.START_DOCUMENT && eventType == XmlPullParser.START_TAG
                            && parser.getName().equals("bookInfo")) {
                        ErrorReportLogger.debug(LOG_TAG, "START BookInfo---------------------");
                        bookInfoLoop: while (true) {
                            int next = parser.next();
                            if (next == XmlPullParser.END_TAG) {
                                if (parser.getName().equals("bookInfo")) {
                                    ErrorReportLogger.debug(LOG_TAG, "END BookInfo---------------------");
                                    break;
                                }
                            } else if (next == XmlPullParser.START_TAG) {
                                String name = parser.getName();
                                // contentID must equal the id that was requested. Any other value,
                                // including an empty one, aborts with 50005.
                                if (name.equals("contentID")) {
                                    String value = emptyToNull(parser.nextText());
                                    if (true == contentsId.equals(value)) {
                                        bookInfo.contentsId = value;
                                        ErrorReportLogger.debug(LOG_TAG, "contentID = " + bookInfo.contentsId);
                                        continue;
                                    }
                                    ErrorReportLogger.warn(LOG_TAG, "Error: different contentID");
                                    return new SyncState(250, 50005);
                                }
                                // Simple text children are each stored once; if a tag repeats, the
                                // later value wins.
                                if (name.equals("bookCode")) {
                                    bookInfo.bookKind = emptyToNull(parser.nextText());
                                    continue;
                                }
                                if (name.equals("title")) {
                                    bookInfo.contentsTitle = emptyToNull(parser.nextText());
                                    continue;
                                }
                                if (name.equals("titleKana")) {
                                    bookInfo.contentsSubtitle = emptyToNull(parser.nextText());
                                    continue;
                                }
                                if (name.equals("subtitle")) {
                                    bookInfo.contentsKana = emptyToNull(parser.nextText());
                                    continue;
                                }
                                if (name.equals("subtitleKana")) {
                                    bookInfo.contentsRole = emptyToNull(parser.nextText());
                                    continue;
                                }
                                if (name.equals("shortDesc")) {
                                    bookInfo.authorRole = emptyToNull(parser.nextText());
                                    continue;
                                }
                                if (name.equals("longDesc")) {
                                    bookInfo.descriptionText = emptyToNull(parser.nextText());
                                    continue;
                                }
                                if (name.equals("keyword")) {
                                    bookInfo.coverKey = emptyToNull(parser.nextText());
                                    continue;
                                }
                                if (name.equals("target")) {
                                    bookInfo.fileKey = emptyToNull(parser.nextText());
                                    continue;
                                }
                                if (name.equals("ristricted")) {
                                    bookInfo.typeKey = emptyToNull(parser.nextText());
                                    continue;
                                }
                                // Each <author> adds a map of its children to authorMaps and
                                // increments authorCount. Each non-empty id, name, nameKana, role
                                // and gender is also joined into a comma list; for example,
                                // authors a1 and a2 give subtitleKana "a1,a2".
                                if (name.equals("authors")) {
                                    bookInfo.authorCount = 0;
                                    while (true) {
                                        int next1 = parser.next();
                                        if (next1 == XmlPullParser.END_TAG) {
                                            if (parser.getName().equals("authors")) {
                                                continue bookInfoLoop;
                                            }
                                            continue;
                                        }
                                        // Children other than id, name, nameKana, role and gender
                                        // are skipped, as is any end tag other than </author>.
                                        if (next1 == XmlPullParser.START_TAG && parser.getName().equals("author")) {
                                            bookInfo.authorCount++;
                                            HashMap map = new AuthorInfoMap(this);
                                            while (true) {
                                                int next2 = parser.next();
                                                if (next2 == XmlPullParser.END_TAG) {
                                                    if (parser.getName().equals("author")) {
                                                        bookInfo.authorMaps.add(map);
                                                        break;
                                                    }
                                                    continue;
                                                }
                                                // Inside an author, empty values are left out of
                                                // both the map and the joined lists.
                                                if (next2 == XmlPullParser.START_TAG) {
                                                    String childName = parser.getName();
                                                    if (childName.equals("id")) {
                                                        String value = emptyToNull(parser.nextText());
                                                        if (value != null) {
                                                            map.put("id", value);
                                                            if (bookInfo.subtitleKana == null) {
                                                                bookInfo.subtitleKana = value;
                                                                continue;
                                                            }
                                                            bookInfo.subtitleKana = bookInfo.subtitleKana + "," + value;
                                                        }
                                                        continue;
                                                    }
                                                    if (childName.equals("name")) {
                                                        String value = emptyToNull(parser.nextText());
                                                        if (value != null) {
                                                            map.put("name", value);
                                                            if (bookInfo.authorNames == null) {
                                                                bookInfo.authorNames = value;
                                                                continue;
                                                            }
                                                            bookInfo.authorNames = bookInfo.authorNames + "," + value;
                                                        }
                                                        continue;
                                                    }
                                                    if (childName.equals("nameKana")) {
                                                        String value = emptyToNull(parser.nextText());
                                                        if (value != null) {
                                                            map.put("nameKana", value);
                                                            if (bookInfo.authorKanas == null) {
                                                                bookInfo.authorKanas = value;
                                                                continue;
                                                            }
                                                            bookInfo.authorKanas = bookInfo.authorKanas + "," + value;
                                                        }
                                                        continue;
                                                    }
                                                    if (childName.equals("role")) {
                                                        String value = emptyToNull(parser.nextText());
                                                        if (value != null) {
                                                            map.put("role", value);
                                                            if (bookInfo.authorRoles == null) {
                                                                bookInfo.authorRoles = value;
                                                                continue;
                                                            }
                                                            bookInfo.authorRoles = bookInfo.authorRoles + "," + value;
                                                        }
                                                        continue;
                                                    }
                                                    if (childName.equals("gender")) {
                                                        String value = emptyToNull(parser.nextText());
                                                        if (value != null) {
                                                            map.put("gender", value);
                                                            if (bookInfo.authorGenders == null) {
                                                                bookInfo.authorGenders = value;
                                                                continue;
                                                            }
                                                            bookInfo.authorGenders = bookInfo.authorGenders + "," + value;
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                                // brands and genres collect comma-joined lists of their id, name
                                // and nameKana children into the fields shown. Closing the wrapper
                                // returns to the <bookInfo> loop.
                                if (name.equals("brands")) {
                                    while (true) {
                                        int next1 = parser.next();
                                        if (next1 == XmlPullParser.START_TAG) {
                                            String childName = parser.getName();
                                            if (childName.equals("id")) {
                                                String value = emptyToNull(parser.nextText());
                                                if (bookInfo.seriesKey == null) {
                                                    bookInfo.seriesKey = value;
                                                    continue;
                                                }
                                                bookInfo.seriesKey = bookInfo.seriesKey + "," + value;
                                                continue;
                                            }
                                            if (childName.equals("name")) {
                                                String value = emptyToNull(parser.nextText());
                                                if (bookInfo.copyrightText == null) {
                                                    bookInfo.copyrightText = value;
                                                    continue;
                                                }
                                                bookInfo.copyrightText = bookInfo.copyrightText + "," + value;
                                                continue;
                                            }
                                            if (childName.equals("nameKana")) {
                                                String value = emptyToNull(parser.nextText());
                                                if (bookInfo.licenseText == null) {
                                                    bookInfo.licenseText = value;
                                                    continue;
                                                }
                                                bookInfo.licenseText = bookInfo.licenseText + "," + value;
                                            }
                                            continue;
                                        }
                                        if (next1 == XmlPullParser.END_TAG && parser.getName().equals("brands")) {
                                            continue bookInfoLoop;
                                        }
                                    }
                                }
                                // Genres are joined the same way as brands.
                                if (name.equals("genres")) {
                                    while (true) {
                                        int next1 = parser.next();
                                        if (next1 == XmlPullParser.START_TAG) {
                                            String childName = parser.getName();
                                            if (childName.equals("id")) {
                                                String value = emptyToNull(parser.nextText());
                                                if (bookInfo.catalogCode == null) {
                                                    bookInfo.catalogCode = value;
                                                    continue;
                                                }
                                                bookInfo.catalogCode = bookInfo.catalogCode + "," + value;
                                                continue;
                                            }
                                            if (childName.equals("name")) {
                                                String value = emptyToNull(parser.nextText());
                                                if (bookInfo.publisherName == null) {
                                                    bookInfo.publisherName = value;
                                                    continue;
                                                }
                                                bookInfo.publisherName = bookInfo.publisherName + "," + value;
                                                continue;
                                            }
                                            if (childName.equals("nameKana")) {
                                                String value = emptyToNull(parser.nextText());
                                                if (bookInfo.isbnCode == null) {
                                                    bookInfo.isbnCode = value;
                                                    continue;
                                                }
                                                bookInfo.isbnCode = bookInfo.isbnCode + "," + value;
                                            }
                                            continue;
                                        }
                                        if (next1 == XmlPullParser.END_TAG && parser.getName().equals("genres")) {
                                            continue bookInfoLoop;
                                        }
                                    }
                                }
                                // series, publisher, category, magazineInfo, label and product
                                // keep single values, the last occurrence winning.
                                if (name.equals("series")) {
                                    while (true) {
                                        int next1 = parser.next();
                                        if (next1 == XmlPullParser.START_TAG) {
                                            String childName = parser.getName();
                                            if (childName.equals("id")) {
                                                bookInfo.seriesId = emptyToNull(parser.nextText());
                                                continue;
                                            }
                                            if (childName.equals("name")) {
                                                bookInfo.seriesName = emptyToNull(parser.nextText());
                                                continue;
                                            }
                                            if (childName.equals("nameKana")) {
                                                bookInfo.seriesKana = emptyToNull(parser.nextText());
                                                continue;
                                            }
                                            // volume is parsed as an int into pendingCount; a
                                            // non-numeric value is logged and leaves the previous
                                            // count.
                                            if (childName.equals("volume")) {
                                                String value = emptyToNull(parser.nextText());
                                                if (value != null) {
                                                    try {
                                                        bookInfo.pendingCount = Integer.parseInt(value);
                                                    } catch (NumberFormatException e) {
                                                        ErrorReportLogger.debug(LOG_TAG,
                                                                "invalid volume: " + value);
                                                    }
                                                }
                                            }
                                            continue;
                                        }
                                        if (next1 == XmlPullParser.END_TAG && parser.getName().equals("series")) {
                                            continue bookInfoLoop;
                                        }
                                    }
                                }
                                // Publisher children go into publisherId, sourceKey and sortOrder.
                                if (name.equals("publisher")) {
                                    while (true) {
                                        int next1 = parser.next();
                                        if (next1 == XmlPullParser.START_TAG) {
                                            String childName = parser.getName();
                                            if (childName.equals("id")) {
                                                bookInfo.publisherId = emptyToNull(parser.nextText());
                                                continue;
                                            }
                                            if (childName.equals("name")) {
                                                bookInfo.sourceKey = emptyToNull(parser.nextText());
                                                continue;
                                            }
                                            if (childName.equals("nameKana")) {
                                                bookInfo.sortOrder = emptyToNull(parser.nextText());
                                            }
                                            continue;
                                        }
                                        if (next1 == XmlPullParser.END_TAG && parser.getName().equals("publisher")) {
                                            continue bookInfoLoop;
                                        }
                                    }
                                }
                                if (name.equals("category")) {
                                    while (true) {
                                        int next1 = parser.next();
                                        if (next1 == XmlPullParser.START_TAG) {
                                            String childName = parser.getName();
                                            if (childName.equals("id")) {
                                                bookInfo.fileFormat = emptyToNull(parser.nextText());
                                                continue;
                                            }
                                            if (childName.equals("name")) {
                                                bookInfo.categoryName = emptyToNull(parser.nextText());
                                                continue;
                                            }
                                            if (childName.equals("nameKana")) {
                                                bookInfo.salesDate = emptyToNull(parser.nextText());
                                            }
                                            continue;
                                        }
                                        if (next1 == XmlPullParser.END_TAG && parser.getName().equals("category")) {
                                            continue bookInfoLoop;
                                        }
                                    }
                                }
                                // URL fields are stored even when DbValueUtils.isValidUrl rejects
                                // them; only a warning is logged.
                                if (name.equals("detailUrl")) {
                                    bookInfo.contentsPath = emptyToNull(parser.nextText());
                                    if (!DbValueUtils.isValidUrl(bookInfo.contentsPath)) {
                                        ErrorReportLogger.warn(LOG_TAG,
                                                "false == DbValueUtils.isValidUrl(bookinfoFields.detailUrl)");
                                    }
                                    continue;
                                }
                                if (name.equals("sampleFileUrl")) {
                                    bookInfo.coverPath = emptyToNull(parser.nextText());
                                    if (!DbValueUtils.isValidUrl(bookInfo.coverPath)) {
                                        ErrorReportLogger.warn(LOG_TAG,
                                                "false == DbValueUtils.isValidUrl(bookinfoFields.sampleUrl)");
                                    }
                                    continue;
                                }
                                if (name.equals("thumbnailUrl")) {
                                    bookInfo.imageUrl = emptyToNull(parser.nextText());
                                    if (!DbValueUtils.isValidUrl(bookInfo.imageUrl)) {
                                        ErrorReportLogger.warn(LOG_TAG,
                                                "false == DbValueUtils.isValidUrl(bookinfoFields.thumbnailUrl)");
                                    }
                                    continue;
                                }
                                // onSaleDate is stored as received and not passed through
                                // changeTimeDisplay.
                                if (name.equals("onSaleDate")) {
                                    bookInfo.lastUpdated = emptyToNull(parser.nextText());
                                    continue;
                                }
                                // magazineInfo and label read named children only; other children
                                // are skipped.
                                if (name.equals("magazineInfo")) {
                                    while (true) {
                                        int next1 = parser.next();
                                        if (next1 == XmlPullParser.START_TAG) {
                                            String childName = parser.getName();
                                            if (childName.equals("productId")) {
                                                bookInfo.seriesTitle = emptyToNull(parser.nextText());
                                                continue;
                                            }
                                            if (childName.equals("scheduleId")) {
                                                bookInfo.edition = emptyToNull(parser.nextText());
                                            }
                                            continue;
                                        }
                                        if (next1 == XmlPullParser.END_TAG && parser.getName().equals("magazineInfo")) {
                                            continue bookInfoLoop;
                                        }
                                    }
                                }
                                if (name.equals("label")) {
                                    while (true) {
                                        int next1 = parser.next();
                                        if (next1 == XmlPullParser.START_TAG) {
                                            String childName = parser.getName();
                                            if (childName.equals("new")) {
                                                bookInfo.authorId1 = emptyToNull(parser.nextText());
                                                continue;
                                            }
                                            if (childName.equals("recommend")) {
                                                bookInfo.authorId2 = emptyToNull(parser.nextText());
                                                continue;
                                            }
                                            if (childName.equals("limitedTime")) {
                                                bookInfo.authorId3 = emptyToNull(parser.nextText());
                                            }
                                            continue;
                                        }
                                        if (next1 == XmlPullParser.END_TAG && parser.getName().equals("label")) {
                                            continue bookInfoLoop;
                                        }
                                    }
                                }
                                // Date children go through changeTimeDisplay, so a value that is
                                // not a parseable ISO date is stored as null.
                                if (name.equals("product")) {
                                    while (true) {
                                        int next1 = parser.next();
                                        if (next1 == XmlPullParser.START_TAG) {
                                            String childName = parser.getName();
                                            if (childName.equals("id")) {
                                                bookInfo.printRun = emptyToNull(parser.nextText());
                                                continue;
                                            }
                                            if (childName.equals("startDate")) {
                                                // The product start date stored here is the
                                                // publishDate that tweakStartDate may later replace
                                                // for action-6 items.
                                                bookInfo.publishDate = changeTimeDisplay(parser.nextText());
                                                continue;
                                            }
                                            if (childName.equals("endDate")) {
                                                bookInfo.versionCode = changeTimeDisplay(parser.nextText());
                                                continue;
                                            }
                                            if (childName.equals("price")) {
                                                bookInfo.dataSize = emptyToNull(parser.nextText());
                                                continue;
                                            }
                                            if (childName.equals("salesPrice")) {
                                                bookInfo.price = emptyToNull(parser.nextText());
                                                continue;
                                            }
                                            if (childName.equals("pop")) {
                                                bookInfo.controlType = emptyToNull(parser.nextText());
                                            }
                                            continue;
                                        }
                                        if (next1 == XmlPullParser.END_TAG && parser.getName().equals("product")) {
                                            continue bookInfoLoop;
                                        }
                                    }
                                }
                                // Within <content>, a nested <clientKinds> list is read completely
                                // before the loop goes on.
                                if (name.equals("content")) {
                                    while (true) {
                                        int next1 = parser.next();
                                        if (next1 == XmlPullParser.START_TAG) {
                                            String childName = parser.getName();
                                            if (childName.equals("id")) {
                                                bookInfo.unusedText = emptyToNull(parser.nextText());
                                                continue;
                                            }
                                            if (childName.equals("mimeType")) {
                                                bookInfo.modifiedDate = emptyToNull(parser.nextText());
                                                continue;
                                            }
                                            if (childName.equals("revision")) {
                                                bookInfo.genreCode = emptyToNull(parser.nextText());
                                                continue;
                                            }
                                            if (childName.equals("notAfter")) {
                                                bookInfo.categoryCode = changeTimeDisplay(parser.nextText());
                                                continue;
                                            }
                                            // Each clientKind is appended to pendingList and to
                                            // the comma-joined extraInfo. </clientKinds> returns
                                            // to the <content> loop.
                                            if (childName.equals("clientKinds")) {
                                                while (true) {
                                                    int next2 = parser.next();
                                                    if (next2 == XmlPullParser.START_TAG) {
                                                        if (parser.getName().equals("clientKind")) {
                                                            String value = emptyToNull(parser.nextText());
                                                            bookInfo.pendingList.add(value);
                                                            if (bookInfo.extraInfo == null) {
                                                                bookInfo.extraInfo = value;
                                                                continue;
                                                            }
                                                            bookInfo.extraInfo = bookInfo.extraInfo + "," + value;
                                                        }
                                                        continue;
                                                    }
                                                    if (next2 == XmlPullParser.END_TAG && parser.getName().equals("clientKinds")) {
                                                        break;
                                                    }
                                                }
                                            }
                                            continue;
                                        }
                                        if (next1 == XmlPullParser.END_TAG && parser.getName().equals("content")) {
                                            continue bookInfoLoop;
                                        }
                                    }
                                }
                                // userData children go into six fields; updated and purchased are
                                // converted as dates.
                                if (name.equals("userData")) {
                                    while (true) {
                                        int next1 = parser.next();
                                        if (next1 == XmlPullParser.START_TAG) {
                                            String childName = parser.getName();
                                            if (childName.equals("userData_status")) {
                                                bookInfo.reservedText = emptyToNull(parser.nextText());
                                                continue;
                                            }
                                            if (childName.equals("updated")) {
                                                bookInfo.ratingText = changeTimeDisplay(parser.nextText());
                                                continue;
                                            }
                                            if (childName.equals("openCount")) {
                                                bookInfo.downloadCount = emptyToNull(parser.nextText());
                                                continue;
                                            }
                                            if (childName.equals("purchased")) {
                                                bookInfo.fileHash = changeTimeDisplay(parser.nextText());
                                                continue;
                                            }
                                            if (childName.equals("extra")) {
                                                bookInfo.summaryText = emptyToNull(parser.nextText());
                                                continue;
                                            }
                                            if (childName.equals("revision")) {
                                                bookInfo.versionText = emptyToNull(parser.nextText());
                                            }
                                            continue;
                                        }
                                        // userData ends with break rather than continue; this
                                        // reaches the end of the <bookInfo> loop body and carries
                                        // on in the same way.
                                        if (next1 == XmlPullParser.END_TAG && parser.getName().equals("userData")) {
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // Top-level events after </bookInfo> are scanned as well, so a second
                    // <bookInfo> element would write into the same record.
                    eventType = parser.next();
                } catch (XmlPullParserException e) {
                    // Malformed XML gives 50017, and a read failure gives 70022.
                    ErrorReportLogger.warn(LOG_TAG, "XmlPullParserException : " + e.getMessage());
                    return new SyncState(250, 50017);
                } catch (IOException e) {
                    ErrorReportLogger.error(LOG_TAG, "IOException : " + e.getMessage());
                    return new SyncState(270, 70022);
                }
            }
            return new SyncState(0);
        }
        // Reached only when the buffer is null, which gives 70027.
        ErrorReportLogger.warn(LOG_TAG, "bookinfoStream = " + bookInfoBuffer);
        return new SyncState(270, 70027);
    }

    /**
     * Any text/plain header, e.g. "text/plain; charset=UTF-8", becomes "text/plain"; other values
     * pass unchanged. contentType must not be null.
     */
    private String formatContentType(String contentType) {
        if (contentType.contains("text/plain")) {
            ErrorReportLogger.debug(LOG_TAG, "formatContentType : contentType = " + contentType);
            contentType = "text/plain";
        }
        return contentType;
    }

    /**
     * Treats null, the text "null" and the empty string as no value.
     */
    private boolean isValidValue(String value) {
        return value != null && !"null".equals(value) && !"".equals(value);
    }

    /**
     * 途中まで受信したコンテンツ一時ファイルのサイズを返す.
     * @return サイズ. 存在しない場合は -1
     */
    private long getLocalFileSize(DownloadItem item) {
        // A resume is possible only when the row records a .tmp1.part name (the DOWNLOADING stage)
        // and that file exists. Its length then becomes the Range start.
        long size = -1L;
        String tmpFile = getDownloadField(item.id, DownloadsTable.CONTENT_TMPFILE);
        // A finished .tmp1 or any other stage gives -1, which leads to a full download.
        if (tmpFile != null && tmpFile.endsWith(".tmp1.part")) {
            ErrorReportLogger.warn(LOG_TAG, "local temporary file in db:" + tmpFile);
            String path = DbValueUtils.buildPath("/SND/0001/contents/", tmpFile);
            File file = new File(path);
            if (file.exists()) {
                size = file.length();
            }
        }
        return size;
    }

    /**
     * Rolls back the open provider transaction, then renames final names back to temp names. It
     * returns the result of the rename, or the database error if the rollback insert itself
     * failed.
     */
    private SyncState rollback(DownloadItem item) {
        ErrorReportLogger.warn(LOG_TAG, "Error: updateDb");
        Uri uri = Uri.withAppendedPath(ProviderHelper.APP_URI, "rollback");
        ContentValues values = new ContentValues();
        try {
            resolver.insert(uri, values);
        } catch (SQLiteFullException e) {
            ErrorReportLogger.warn(LOG_TAG, "SQLiteFullException = " + e);
            return new SyncState(120, 20002);
        } catch (Exception e) {
            ErrorReportLogger.fatal(LOG_TAG, "Exception = " + e);
            return new SyncState(270, 70037);
        }
        // The rename back runs only if the rollback insert succeeded.
        SyncState result = renameAllFileForError(item.id);
        if (result.primaryCode != 0) {
            ErrorReportLogger.warn(LOG_TAG, "renameAllFileForError failed.");
        }
        return result;
    }

    /**
     * アクションとカテゴリからDB書き込み種別を決める.
     * @return 1〜9. 未対応の組み合わせは -1
     */
    private int resolveKind(DownloadItem item) {
        // Maps action and category to a kind from 1 to 9, for categories 1–3: action 1 gives the
        // category itself, action 3 adds 3 and action 6 adds 6. For example, action 3 with
        // category 2 gives 5. Any other pair gives -1.
        int kind = -1;
        switch (item.action) {
            case 1:
                switch (item.category) {
                    case 1:
                        return 1;
                    case 2:
                        return 2;
                    case 3:
                        return 3;
                    default:
                        break;
                }
                break;
            case 3:
                switch (item.category) {
                    case 1:
                        return 4;
                    case 2:
                        return 5;
                    case 3:
                        return 6;
                    default:
                        break;
                }
                break;
            case 6:
                switch (item.category) {
                    case 1:
                        return 7;
                    case 2:
                        return 8;
                    case 3:
                        return 9;
                    default:
                        break;
                }
                break;
            default:
                ErrorReportLogger.error(LOG_TAG,
                        "Error: Not Support ACTION: ACTION = " + item.action + " CATEGORY = " + item.category);
                return kind;
        }
        ErrorReportLogger.error(LOG_TAG,
                "Error: Not Support KIND: ACTION = " + item.action + " CATEGORY = " + item.category);
        return kind;
    }

    /**
     * Downloads the update package into the update area through writeFileForLocal(5). downloadId
     * is only checked to be non-negative; the row written is the one with ID '0'.
     */
    public SyncState downloadSoftware(int downloadId, String url) {
        ErrorReportLogger.debug(LOG_TAG, "downloadSoftware");
        SyncState result;
        if (downloadId >= 0 && url != null) {
            if (!URLUtil.isHttpsUrl(url) && !URLUtil.isHttpUrl(url)) {
                result = new SyncState(250, 50011);
            } else {
                result = httpClient.sendGetRequest(url);
                if (httpClient.getStatusCode2() == 200) {
                    result = writeFileForLocal(5);
                    if (result.primaryCode == 0) {
                        result = new SyncState(0);
                    }
                } else {
                    // A 401 on a permitted URL leads to one login and one repeat request. Other
                    // statuses return the request's own result.
                    if (httpClient.getStatusCode2() == 401) {
                        ErrorReportLogger.debug(LOG_TAG, "response 401");
                        if (authHelper.isPermittedUrl(url)) {
                            result = loginClient.login();
                            if (result.primaryCode == 0) {
                                result = httpClient.sendGetRequest(url);
                                if (httpClient.getStatusCode2() == 200) {
                                    result = writeFileForLocal(5);
                                    if (result.primaryCode == 0) {
                                        result = new SyncState(0);
                                    }
                                    return result;
                                }
                                ErrorReportLogger.warn(LOG_TAG, "server response Code= " + result.tertiaryCode);
                                return result;
                            }
                            ErrorReportLogger.warn(LOG_TAG, "Login Error.");
                            return result;
                        }
                    }
                    ErrorReportLogger.warn(LOG_TAG, "server response Code= " + httpClient.getStatusCode2());
                }
            }
        } else {
            result = new SyncState(270, 70032);
        }
        return result;
    }

    /**
     * Sends a GET to url and returns the request result. Only contentsId is checked for null, not
     * url. A 401 on a permitted URL triggers one login and one repeat.
     */
    public SyncState sendAck(String contentsId, String url) {
        ErrorReportLogger.debug(LOG_TAG, "ACK");
        SyncState result;
        if (contentsId == null) {
            ErrorReportLogger.warn(LOG_TAG, "Error: countents_id == null");
            result = new SyncState(270, 70032);
        } else {
            result = httpClient.sendGetRequest(url);
            if (httpClient.getStatusCode2() != 200) {
                if (httpClient.getStatusCode2() == 401) {
                    ErrorReportLogger.debug(LOG_TAG, "response 401");
                    if (authHelper.isPermittedUrl(url)) {
                        result = loginClient.login();
                        if (result.primaryCode == 0) {
                            result = httpClient.sendGetRequest(url);
                            if (httpClient.getStatusCode2() != 200) {
                                ErrorReportLogger.warn(LOG_TAG, "server response Code= " + result.tertiaryCode);
                            }
                            return result;
                        }
                        ErrorReportLogger.warn(LOG_TAG, "Login Error.");
                        return result;
                    }
                }
                ErrorReportLogger.warn(LOG_TAG, "server response Code= " + result.tertiaryCode);
            }
        }
        return result;
    }

    /**
     * Runs a full content download: find a resumable .part, send the request with or without
     * Range, write the body through handleContentsResponse, then compare the accumulated MD5 with
     * item.checksum. For example, a 3,000,000-byte .tmp1.part leads to a Range request from byte
     * 3,000,000; a 206 reply seeds the MD5 with those bytes and the rest is appended.
     */
    public SyncState downloadContents(DownloadItem item) {
        int downloadId = item.id;
        String contentsId = item.contentsId;
        String url = item.contentUrl;
        int action = item.action;
        ErrorReportLogger.debug(LOG_TAG, "downloadContents");
        SyncState result;
        if (downloadId >= 0 && url != null) {
            if (!URLUtil.isHttpsUrl(url) && !URLUtil.isHttpUrl(url)) {
                result = new SyncState(250, 50011);
            } else {
                long localSize = getLocalFileSize(item);
                ErrorReportLogger.warn(LOG_TAG,
                        localSize < 0L ? "local file does not exist" : "local file size" + localSize);
                // Action 6 always starts from scratch, with no Range header and no file reuse.
                boolean resume = true;
                if (item.action == 6) {
                    localSize = -1L;
                    resume = false;
                }
                result = handleContentsResponse(downloadId, contentsId, action, url, localSize, url, item,
                        requestContents(item, url, localSize, resume), 0, resume);
                if (result.primaryCode == 0) {
                    // An item without a checksum succeeds unchecked. doChecksum finishes and
                    // resets digest, so the comparison can be made only once; a mismatch returns
                    // 50006 and keeps the .tmp1 file.
                    if (item.checksum != null) {
                        ErrorReportLogger.debug(LOG_TAG, "checksum != null.");
                        if (!doChecksum(item.checksum)) {
                            ErrorReportLogger.warn(LOG_TAG, "Error: checksum is not same.");
                            return new SyncState(250, 50006);
                        }
                    } else {
                        ErrorReportLogger.debug(LOG_TAG, "checksum == null.");
                    }
                    result = new SyncState(0);
                }
            }
        } else {
            result = new SyncState(270, 70032);
        }
        return result;
    }

    /**
     * コンテンツ取得要求を送信する. 途中再開できない場合は一時ファイルを全て削除する.
     */
    public SyncState requestContents(DownloadItem item, String url, long localSize, boolean resume) {
        // Prepares the GET and adds a Range header only for a non-empty local file with resume on;
        // a zero-length .part leads to a full request.
        httpClient.prepareGetRequest(url);
        if (localSize > 0L && resume) {
            ErrorReportLogger.warn(LOG_TAG, "set range header:" + localSize);
            httpClient.setRangeHeader(Long.valueOf(localSize), null);
        }
        SyncState result = httpClient.executeWithRange();
        if (result.primaryCode == 0) {
            // After a successful request, any answer other than a 206 to that Range request
            // deletes content and cover temps, including a plain 200. The body is then written to
            // a fresh file. A failed request deletes nothing.
            if (localSize > 0L && resume && httpClient.getStatusCode2() == 206) {
                ErrorReportLogger.warn(LOG_TAG, "do parcial download.");
            } else {
                ErrorReportLogger.warn(LOG_TAG, "delete all tmp file, and start full download.");
                deleteTemporaryFiles(context.getContentResolver(), item.id, 6, true, true, true);
            }
        }
        return result;
    }

    /**
     * Moves the content temp from one stage suffix to another, e.g. from .tmp1 to .tmp2. The
     * recorded temp must end with fromSuffix, or 70005 is returned.
     */
    public SyncState renameTempFile(DownloadItem item, String fromSuffix, String toSuffix, DownloadState fromState,
            DownloadState toState) {
        String contentsFile = getDownloadField(item.id, DownloadsTable.CONTENT_FILE);
        SyncState result;
        if (contentsFile == null) {
            ErrorReportLogger.warn(LOG_TAG, "fail to get contents file name. download_id:" + item.id);
            result = new SyncState(270, 70005);
        } else {
            String tmpFile = getDownloadField(item.id, DownloadsTable.CONTENT_TMPFILE);
            // The recorded temp name must be at least as long as fromSuffix for the substring
            // test.
            if (tmpFile != null && tmpFile.substring(tmpFile.length() - fromSuffix.length()).equals(fromSuffix)) {
                String fromPath = DbValueUtils.buildPath("/SND/0001/contents/", tmpFile);
                String toPath = DbValueUtils.changeExtension(fromPath, fromSuffix, toSuffix);
                // Any file already at the destination is removed first, so the rename does not
                // fail on an existing target.
                DbValueUtils.deleteFile(toPath);
                if (!DbValueUtils.renameFile(fromPath, toPath)) {
                    ErrorReportLogger.error(LOG_TAG, "Can't rename file from: " + fromPath + " to: " + toPath);
                    result = new SyncState(270, 70011);
                } else {
                    // The row is updated from toState alone, so toSuffix must match the name
                    // updateTempFileName derives for toState; for example, APPENDED records
                    // name.tmp2.
                    int updated = updateTempFileName(contentsFile, String.valueOf(item.id), 0, toState);
                    result = updated == -2 ? new SyncState(270, 70005) : updated == -1 ? new SyncState(270, 70033) : new SyncState(0);
                }
            } else {
                ErrorReportLogger.warn(LOG_TAG, "fail to get contents file name. download_id:" + item.id);
                result = new SyncState(270, 70005);
            }
        }
        return result;
    }

    /**
     * The listener receives download id, kind and a percentage; null turns reporting off.
     */
    public void setProgressListener(ProgressListener listener) {
        progressListener = listener;
    }

    /**
     * Compares the given checksum with the hex MD5 of digest. It returns false for a null checksum
     * or when no download has prepared a digest.
     */
    public boolean doChecksum(String checksum) {
        boolean matched = false;
        if (checksum == null) {
            ErrorReportLogger.debug(LOG_TAG, "Error: doChecksum: Parameter is null.");
        } else {
            byte[] digestBytes = getChecksum();
            if (digestBytes == null) {
                ErrorReportLogger.debug(LOG_TAG, "Error: doChecksum: byteChecksum is null.");
            } else {
                ErrorReportLogger.debug(LOG_TAG, "MD5 checksum(input) = " + checksum);
                String hex = DbValueUtils.toHexString(digestBytes);
                ErrorReportLogger.debug(LOG_TAG, "MD5 result = " + hex);
                matched = checksum.equals(hex);
            }
        }
        return matched;
    }

    /**
     * Returns null before any initChecksum call. digest() also resets the MessageDigest, so a
     * second call returns the MD5 of no data.
     */
    public byte[] getChecksum() {
        return digest == null ? null : digest.digest();
    }

    /**
     * 受信完了済み(.tmp1)のコンテンツファイルのチェックサムを検証する.
     * @return 0: 一致, 1: キャンセル, -1: 不一致・ファイルなし
     */
    public int verifyLocalFile(DownloadItem item) {
        // Only a finished .tmp1 content file is checked. Any other stage or a missing file gives
        // -1, the same as a mismatch.
        int result = -1;
        String tmpFile = getDownloadField(item.id, DownloadsTable.CONTENT_TMPFILE);
        if (tmpFile != null && tmpFile.endsWith(".tmp1")) {
            String path = DbValueUtils.buildPath("/SND/0001/contents/", tmpFile);
            if (new File(path).exists()) {
                result = verifyChecksum(item, path);
            }
        }
        return result;
    }

    /**
     * Writes the sample through writeFileForLocal(2); 412 maps to 60001, and a 401 allows one
     * login and one repeat.
     */
    public SyncState downloadSampleContents(String url) {
        ErrorReportLogger.debug(LOG_TAG, "downloadSampleContents");
        SyncState result;
        if (url == null) {
            result = new SyncState(270, 70032);
        } else if (!URLUtil.isHttpsUrl(url) && !URLUtil.isHttpUrl(url)) {
            result = new SyncState(250, 50011);
        } else {
            result = httpClient.sendGetRequest(url);
            if (httpClient.getStatusCode2() == 200) {
                result = writeFileForLocal(2);
            } else {
                if (httpClient.getStatusCode2() == 401) {
                    ErrorReportLogger.debug(LOG_TAG, "response 401");
                    if (authHelper.isPermittedUrl(url)) {
                        result = loginClient.login();
                        if (result.primaryCode == 0) {
                            result = httpClient.sendGetRequest(url);
                            if (httpClient.getStatusCode2() == 200) {
                                return writeFileForLocal(2);
                            }
                            ErrorReportLogger.warn(LOG_TAG, "server response Code= " + result.tertiaryCode);
                            return result;
                        }
                        ErrorReportLogger.warn(LOG_TAG, "Login Error.");
                        return result;
                    }
                } else if (httpClient.getStatusCode2() == 412) {
                    ErrorReportLogger.warn(LOG_TAG, "Service_Exceeded_Donwload_Limit");
                    return new SyncState(260, 60001);
                }
                ErrorReportLogger.warn(LOG_TAG, "server response Code= " + httpClient.getStatusCode2());
            }
        }
        return result;
    }

    /**
     * True only when the row is at the .tmp2 stage and that file exists.
     */
    public boolean hasAppendedFile(DownloadItem item) {
        String tmpFile = getDownloadField(item.id, DownloadsTable.CONTENT_TMPFILE);
        boolean exists;
        if (tmpFile != null && tmpFile.endsWith(".tmp2")) {
            String path = DbValueUtils.buildPath("/SND/0001/contents/", tmpFile);
            exists = new File(path).exists();
        } else {
            exists = false;
        }
        return exists;
    }

    /**
     * Needs an item with a non-negative id and category, a book-info URL and a contents id. The
     * XML is fetched, buffered by readBookInfo, parsed and written with the kind from resolveKind.
     */
    public SyncState downloadBookInfo(DownloadItem item) {
        ErrorReportLogger.debug(LOG_TAG, "downloadBookInfo");
        SyncState result;
        if (item != null && item.id >= 0 && item.category >= 0 && item.bookinfoUrl != null && item.contentsId != null) {
            // Items that need preprocessing run it first and report 50% under kind 9. writeDb runs
            // the matching postprocess before committing.
            if (item.isPreprocessRequired()) {
                result = item.preprocess(context);
                if (result.primaryCode != 0) {
                    return result;
                }
                if (progressListener != null) {
                    progressListener.onProgress(item.id, 9, 50);
                }
            }
            String url = item.bookinfoUrl;
            if (!URLUtil.isHttpsUrl(url) && !URLUtil.isHttpUrl(url)) {
                result = new SyncState(250, 50011);
            } else {
                result = httpClient.sendGetRequest(url);
                if (httpClient.getStatusCode2() == 200) {
                    result = readBookInfo();
                    if (result.primaryCode == 0) {
                        // resolveKind is evaluated only after the body has been read, and its
                        // result is passed as the record's kind.
                        result = parseAndWriteDb(resolveKind(item), item);
                        if (result.primaryCode != 0) {
                            ErrorReportLogger.warn(LOG_TAG,
                                    "doParseAndWriteDB Error: resParse: result=" + result.primaryCode + " detail=" + result.secondaryCode);
                        }
                    }
                } else {
                    if (httpClient.getStatusCode2() == 401) {
                        ErrorReportLogger.debug(LOG_TAG, "response 401");
                        if (authHelper.isPermittedUrl(url)) {
                            result = loginClient.login();
                            if (result.primaryCode == 0) {
                                result = httpClient.sendGetRequest(url);
                                if (httpClient.getStatusCode2() == 200) {
                                    result = readBookInfo();
                                    if (result.primaryCode == 0) {
                                        result = parseAndWriteDb(resolveKind(item), item);
                                        if (result.primaryCode != 0) {
                                            ErrorReportLogger.warn(LOG_TAG,
                                                    "doParseAndWriteDB Error: resParse: result=" + result.primaryCode + " detail="
                                                    + result.secondaryCode);
                                            return result;
                                        }
                                    }
                                    return result;
                                }
                                ErrorReportLogger.warn(LOG_TAG, "server response Code= " + result);
                                return result;
                            }
                            ErrorReportLogger.warn(LOG_TAG, "Login Error.");
                            return result;
                        }
                    }
                    ErrorReportLogger.warn(LOG_TAG, "server response Code= " + httpClient.getStatusCode2());
                }
            }
        } else {
            result = new SyncState(270, 70032);
        }
        return result;
    }

    /**
     * Aborts the connection in httpClient. It does not set the flags that checkCancel polls.
     */
    public void cancel() {
        ErrorReportLogger.debug(LOG_TAG, "cancel current connection");
        httpClient.cancel();
    }

    /**
     * The cover goes to the covers directory as kind 1, named from contentsId. It keeps its .tmp
     * name until writeDb renames it.
     */
    public SyncState downloadThumbnail(DownloadItem item) {
        int downloadId = item.id;
        String contentsId = item.contentsId;
        String url = item.thumbnailUrl;
        int action = item.action;
        ErrorReportLogger.debug(LOG_TAG, "downloadThumbnail");
        SyncState result;
        if (downloadId >= 0 && url != null && contentsId != null) {
            if (!URLUtil.isHttpsUrl(url) && !URLUtil.isHttpUrl(url)) {
                result = new SyncState(250, 50011);
            } else {
                result = httpClient.sendGetRequest(url);
                if (httpClient.getStatusCode2() == 200) {
                    result = writeFile(downloadId, contentsId, "/SND/0001/covers/", 1, action);
                } else {
                    if (httpClient.getStatusCode2() == 401) {
                        ErrorReportLogger.debug(LOG_TAG, "response 401");
                        if (authHelper.isPermittedUrl(url)) {
                            result = loginClient.login();
                            if (result.primaryCode == 0) {
                                result = httpClient.sendGetRequest(url);
                                if (httpClient.getStatusCode2() == 200) {
                                    return writeFile(downloadId, contentsId, "/SND/0001/covers/", 1, action);
                                }
                                ErrorReportLogger.warn(LOG_TAG, "server response Code= " + httpClient.getStatusCode2());
                                return result;
                            }
                            ErrorReportLogger.warn(LOG_TAG, "Login Error.");
                            return result;
                        }
                    }
                    ErrorReportLogger.warn(LOG_TAG, "server response Code= " + httpClient.getStatusCode2());
                }
            }
        } else {
            result = new SyncState(270, 70032);
        }
        return result;
    }

    /**
     * Message bodies use informationId (msgId) as the file name stem, with kind 8. Unlike content,
     * the .tmp file is renamed to its final name here, using the names just recorded in the row,
     * before the information row is written.
     */
    public SyncState downloadMessage(DownloadItem item) {
        ErrorReportLogger.debug(LOG_TAG, "downloadMessage");
        int downloadId = item.id;
        String url = item.contentUrl;
        String informationId = item.msgId;
        int action = item.action;
        SyncState result;
        if (downloadId >= 0 && url != null && informationId != null) {
            if (!URLUtil.isHttpsUrl(url) && !URLUtil.isHttpUrl(url)) {
                result = new SyncState(250, 50011);
            } else {
                result = httpClient.sendGetRequest(url);
                if (httpClient.getStatusCode2() == 200) {
                    // writeFile records name.tmp as the temp and name as the final name in the
                    // content columns; the rename below reads both back.
                    result = writeFile(downloadId, informationId, "/SND/0001/contents/", 8, action);
                    if (result.primaryCode != 0) {
                        ErrorReportLogger.warn(LOG_TAG, "Error : writeFile");
                    } else if (!setFilename(getStoragePath("/SND/0001/contents/", getDownloadField(downloadId, DownloadsTable.CONTENT_TMPFILE)),
                            getStoragePath("/SND/0001/contents/", getDownloadField(downloadId, DownloadsTable.CONTENT_FILE)))) {
                        ErrorReportLogger.warn(LOG_TAG, "changeFilename fail.");
                        result = new SyncState(270, 70011);
                    } else {
                        // The content type passed on is normalised, so a text/plain message is
                        // stored as plain "text/plain".
                        result = writeDbForMstInfo(item, formatContentType(httpClient.getContentType()));
                        if (result.primaryCode != 0) {
                            ErrorReportLogger.warn(LOG_TAG, "Error : writeDbForMstInfo");
                        }
                    }
                } else {
                    if (httpClient.getStatusCode2() == 401) {
                        ErrorReportLogger.debug(LOG_TAG, "response 401");
                        if (authHelper.isPermittedUrl(url)) {
                            result = loginClient.login();
                            if (result.primaryCode == 0) {
                                result = httpClient.sendGetRequest(url);
                                if (httpClient.getStatusCode2() == 200) {
                                    result = writeFile(downloadId, informationId, "/SND/0001/contents/", 8, action);
                                    if (result.primaryCode != 0) {
                                        ErrorReportLogger.warn(LOG_TAG, "Error : writeFile");
                                        return result;
                                    }
                                    if (!setFilename(getStoragePath("/SND/0001/contents/", getDownloadField(downloadId, DownloadsTable.CONTENT_TMPFILE)),
                                            getStoragePath("/SND/0001/contents/", getDownloadField(downloadId, DownloadsTable.CONTENT_FILE)))) {
                                        ErrorReportLogger.warn(LOG_TAG, "changeFilename fail.");
                                        return new SyncState(270, 70011);
                                    }
                                    result = writeDbForMstInfo(item, formatContentType(httpClient.getContentType()));
                                    if (result.primaryCode != 0) {
                                        ErrorReportLogger.warn(LOG_TAG, "Error : writeDbForMstInfo");
                                    }
                                    return result;
                                }
                                ErrorReportLogger.warn(LOG_TAG, "server response Code= " + result.tertiaryCode);
                                return result;
                            }
                            ErrorReportLogger.warn(LOG_TAG, "Login Error.");
                            return result;
                        }
                    }
                    ErrorReportLogger.warn(LOG_TAG, "server response Code= " + httpClient.getStatusCode2());
                }
            }
        } else {
            result = new SyncState(270, 70032);
        }
        return result;
    }

    /**
     * The ticket goes to the contents directory as kind 4, named from contentsId, and is renamed
     * to its final name by writeDb.
     */
    public SyncState downloadTicket(DownloadItem item) {
        int downloadId = item.id;
        String contentsId = item.contentsId;
        String url = item.ticketUrl;
        int action = item.action;
        ErrorReportLogger.debug(LOG_TAG, "downloadTicket");
        SyncState result;
        if (downloadId >= 0 && contentsId != null && url != null) {
            if (!URLUtil.isHttpsUrl(url) && !URLUtil.isHttpUrl(url)) {
                result = new SyncState(250, 50011);
            } else {
                result = httpClient.sendGetRequest(url);
                if (httpClient.getStatusCode2() == 200) {
                    result = writeFile(downloadId, contentsId, "/SND/0001/contents/", 4, action);
                } else {
                    if (httpClient.getStatusCode2() == 401) {
                        ErrorReportLogger.debug(LOG_TAG, "response 401");
                        if (authHelper.isPermittedUrl(url)) {
                            result = loginClient.login();
                            if (result.primaryCode == 0) {
                                result = httpClient.sendGetRequest(url);
                                if (httpClient.getStatusCode2() == 200) {
                                    return writeFile(downloadId, contentsId, "/SND/0001/contents/", 4, action);
                                }
                                ErrorReportLogger.warn(LOG_TAG, "server response Code= " + result.tertiaryCode);
                                return result;
                            }
                            ErrorReportLogger.warn(LOG_TAG, "Login Error.");
                            return result;
                        }
                    } else if (httpClient.getStatusCode2() == 412) {
                        ErrorReportLogger.warn(LOG_TAG, "Service_Exceeded_Donwload_Limit");
                        return new SyncState(260, 60001);
                    }
                    ErrorReportLogger.warn(LOG_TAG, "server response Code= " + httpClient.getStatusCode2());
                }
            }
        } else {
            result = new SyncState(270, 70032);
        }
        return result;
    }
}
