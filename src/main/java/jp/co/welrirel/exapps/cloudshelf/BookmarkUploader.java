/*
 * Builds one JSON backup of tags, content-tag relations, contents and bookmarks and sends it
 * through CloudShelfHttpConnection.backup2, keeping the body at no more than 1048576 characters.
 * upload loads each kind with the base class's loaders in a fixed order, adds that kind's length
 * estimate to a running total, and returns as soon as the total passes the limit, so later kinds
 * are never loaded. The estimators add a fixed allowance per item plus the escaped length of each
 * string field and the digit count of each int field. Only when all four kinds fit are they turned
 * into JSON, serialized, and the real length checked once more before sending. isContentValid then
 * reads the base class's responseJson.
 */
package jp.co.welrirel.exapps.cloudshelf;

import android.content.Context;

import jp.co.welrirel.bsfw.cmc.provider.BookmarkTable;
import jp.co.welrirel.bsfw.cmc.provider.ContentsTable;
import jp.co.welrirel.bsfw.cmc.provider.ContentsTagTable;
import jp.co.welrirel.bsfw.cmc.provider.TagTable;
import jp.co.welrirel.bsfw.cmc.store.Bookmark;
import jp.co.welrirel.bsfw.cmc.store.Content;
import jp.co.welrirel.bsfw.cmc.store.ContentTag;
import jp.co.welrirel.bsfw.cmc.store.TagRecord;
import jp.co.welrirel.util.log.LogUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Relies on BookmarkSyncBase for the loaders, errorCode, requestId, context, responseJson and
 * registerResponse.
 */
public class BookmarkUploader extends BookmarkSyncBase {

    final static String BEFORE = "before";

    final static String AFTER = "after";

    /**
     * Key of the response array that isContentValid scans for rejected contents.
     */
    final static String INVALID = "invalid";

    /**
     * Key read from each element of the INVALID array and compared with the caller's content id.
     */
    final static String CONTENTS_ID_KEY = "contents_id";

    /**
     * Fixed allowance for the top-level body, counted once by upload before any per-kind estimate
     * is added.
     */
    final static int BASE_LENGTH = 135;

    /**
     * Per-tag allowance added by estimateTagLength before the tag's variable-length fields.
     */
    final static int TAG_ITEM_LENGTH = 93;

    /**
     * Per-content allowance added by estimateContentLength before the content's variable-length
     * fields.
     */
    final static int CONTENT_ITEM_LENGTH = 54;

    /**
     * Per-relation allowance added by estimateRelationLength before the relation's variable-length
     * fields.
     */
    final static int RELATION_ITEM_LENGTH = 96;

    /**
     * Per-bookmark allowance added by estimateBookmarkLength before the bookmark's variable-length
     * fields.
     */
    final static int BOOKMARK_ITEM_LENGTH = 370;

    final static String TAG = "BookmarkUploader";

    final static String REPLACE_TAG_ID_KEY = "replace_tag_id";

    public BookmarkUploader(Context context) {
        super(context);
    }

    /**
     * Adds BOOKMARK_ITEM_LENGTH for each bookmark, plus estimateEscapedLength for its eight string
     * fields and countDigits for its nine int fields. The result feeds upload's running total.
     */
    private int estimateBookmarkLength(Bookmark[] bookmarks) {
        LogUtil.trace(TAG, "marked text number = " + bookmarks.length
                + "[markers]");
        int size = 0;
        int totalMarkedSize = 0;
        for (int i = 0; i < bookmarks.length; i++) {
            // The marker length is tallied separately only for the trace log after the loop. It is
            // also added to size below.
            if (bookmarks[i].getMarker() != null) {
                totalMarkedSize += estimateEscapedLength(bookmarks[i].getMarker());
            }

            size += BOOKMARK_ITEM_LENGTH;
            size += estimateEscapedLength(bookmarks[i].getContentsId());
            size += estimateEscapedLength(bookmarks[i].getPageNumber());
            size += estimateEscapedLength(bookmarks[i].getMarker());
            size += estimateEscapedLength(bookmarks[i].getTextCommentString());
            size += estimateEscapedLength(bookmarks[i].getTextCommentDateAdded());
            size += estimateEscapedLength(bookmarks[i].getCurrentPosition());
            size += estimateEscapedLength(bookmarks[i].getMarkerDate());
            size += estimateEscapedLength(bookmarks[i].getUpdated());
            size += countDigits(bookmarks[i].getViewId());
            size += countDigits(bookmarks[i].getFlowIndex());
            size += countDigits(bookmarks[i].getStartOffset());
            size += countDigits(bookmarks[i].getEndOffset());
            size += countDigits(bookmarks[i].getPosition());
            size += countDigits(bookmarks[i].getColor());
            size += countDigits(bookmarks[i].getTextCommentFontSize());
            size += countDigits(bookmarks[i].getTextCommentFontColor());
            size += countDigits(bookmarks[i].getBookmarkColor());
            // Returns as soon as the partial sum passes 1048576, so a huge list is not walked to
            // the end and the closing trace logs are skipped. upload's own check still rejects the
            // result.
            if (1048576 < size) {
                return size;
            }
        }
        LogUtil.trace(TAG, "marked text length = "
                + totalMarkedSize + "[chars]");
        LogUtil.trace(TAG,
                        "Estimated JSON length of KJFBookmarkTableSyncItem[] = "
                                + size + "[chars]");
        return size;
    }

    /**
     * Example: one content with id "abc" and both dates null gives 54 + 3 + 2 + 2 = 61.
     */
    private int estimateContentLength(Content[] contents) {
        int size = 0;
        for (int i = 0; i < contents.length; i++) {
            size += CONTENT_ITEM_LENGTH;
            size += estimateEscapedLength(contents[i].getContentsId());
            size += estimateEscapedLength(contents[i].getLastSubDate());
            size += estimateEscapedLength(contents[i].getUpdateDate());
            if (1048576 < size) {
                return size;
            }
        }
        return size;
    }

    /**
     * Adds RELATION_ITEM_LENGTH per relation, plus the digit count of showNumber and the escaped
     * lengths of its four string fields. It stops early past 1048576, like the other estimators.
     */
    private int estimateRelationLength(ContentTag[] relations) {
        LogUtil.trace(TAG, "content-tag relation number = " + relations.length
                        + "[relations]");
        int size = 0;
        for (int i = 0; i < relations.length; i++) {
            size += RELATION_ITEM_LENGTH;
            size += countDigits(relations[i].getShowNumber());
            size += estimateEscapedLength(relations[i].getTagId());
            size += estimateEscapedLength(relations[i].getContentsId());
            size += estimateEscapedLength(relations[i].getCreateDate());
            size += estimateEscapedLength(relations[i].getUpdateDate());
            if (1048576 < size) {
                return size;
            }
        }
        LogUtil.trace(TAG,
                        "Estimated JSON length of KJFContentsTagSyncItem[] = "
                                + size + "[chars]");
        return size;
    }

    /**
     * Example: one tag with showNumber 3, id "t1", name "a/b" and both dates null gives 93 + 1 + 2
     * + 4 + 2 + 2 = 104, so upload's total becomes 135 + 104 = 239.
     */
    private int estimateTagLength(TagRecord[] tags) {
        LogUtil.trace(TAG, "tag number = " + tags.length
                + "[tags]");
        int size = 0;
        for (int i = 0; i < tags.length; i++) {
            size += TAG_ITEM_LENGTH;
            size += countDigits(tags[i].getShowNumber());
            size += estimateEscapedLength(tags[i].getTagId());
            size += estimateEscapedLength(tags[i].getTagName());
            size += estimateEscapedLength(tags[i].getCreateDate());
            size += estimateEscapedLength(tags[i].getUpdateDate());
            if (1048576 < size) {
                return size;
            }
        }
        LogUtil.trace(TAG,
                "Estimated JSON length of KJFTagTableSyncItem[] = "
                        + size + "[chars]");
        return size;
    }

    /**
     * org.json drops a key when it is put with a plain null. Writing JSONObject.NULL keeps the key
     * in the output as a JSON null.
     */
    private void putNullableString(JSONObject json, String key, String value)
            throws JSONException {
        if (value == null) {
            json.put(key, JSONObject.NULL);
        } else {
            json.put(key, value);
        }
    }

    /**
     * Counts the printed width of an int. Zero gives 1, and a negative number adds 1 for the minus
     * sign. Each whole group of four digits adds 4 and is divided away by 10000; the last group
     * adds 1 to 3. Example: -12345 gives 1 for the sign, then 4 (12345 ≥ 1000), then 1 (num
     * becomes 1), for 6.
     */
    private int countDigits(int num) {
        int count = 0;
        if (num == 0) {
            return count + 1;
        }
        if (0 > num) {
            num = -num;
            count += 1;
        }
        while (0 < num) {
            if (num < 10) {
                count += 1;
                break;
            } else if (num < 100) {
                count += 2;
                break;
            } else if (num < 1000) {
                count += 3;
                break;
            } else {
                count += 4;
            }
            num /= 10000;
        }
        return count;
    }

    /**
     * Returns the string length plus one for each '/', '\\' and '"', which a JSON writer may
     * prefix with a backslash. A null string counts as 2. Example: a"b/c has length 5, plus 1 for
     * the quote and 1 for the slash, giving 7.
     */
    private int estimateEscapedLength(String str) {
        int count = 0;
        if (str == null) {
            return 2;
        } else {
            count = str.length();
        }
        // Each scan restarts just after the last match, so every occurrence is counted exactly
        // once. The three characters are scanned independently.
        for (int i = 0; i < str.length();) {
            int found = str.indexOf('/', i);
            if (0 > found) {
                break;
            }
            i = found + 1;
            count += 1;
        }
        for (int i = 0; i < str.length();) {
            int found = str.indexOf('\\', i);
            if (0 > found) {
                break;
            }
            i = found + 1;
            count += 1;
        }
        for (int i = 0; i < str.length();) {
            int found = str.indexOf('"', i);
            if (0 > found) {
                break;
            }
            i = found + 1;
            count += 1;
        }
        return count;
    }

    /**
     * Writes one object per bookmark, keyed by BookmarkTable column names. Nullable strings go
     * through putNullableString and ints are written directly. DELETE_FLAG is always 0.
     */
    private JSONArray bookmarksToJson(Bookmark[] bookmarks)
            throws JSONException {
        JSONArray json = new JSONArray();
        for (int i = 0; i < bookmarks.length; i++) {
            JSONObject bookmark = new JSONObject();
            putNullableString(bookmark, BookmarkTable.ID, bookmarks[i].getId());
            putNullableString(bookmark, BookmarkTable.CONTENTS_ID, bookmarks[i].getContentsId());
            bookmark.put(BookmarkTable.KIND, bookmarks[i].getKind());
            bookmark.put(BookmarkTable.VIEW_ID, bookmarks[i].getViewId());
            bookmark.put(BookmarkTable.FLOW_INDEX, bookmarks[i].getFlowIndex());
            bookmark.put(BookmarkTable.START_OFFSET, bookmarks[i].getStartOffset());
            bookmark.put(BookmarkTable.END_OFFSET, bookmarks[i].getEndOffset());
            bookmark.put(BookmarkTable.POSITION, bookmarks[i].getPosition());
            putNullableString(bookmark, BookmarkTable.PAGE_NUMBER,
                    bookmarks[i].getPageNumber());
            putNullableString(bookmark, BookmarkTable.MARKER, bookmarks[i].getMarker());
            bookmark.put(BookmarkTable.COLOR, bookmarks[i].getColor());
            putNullableString(bookmark, BookmarkTable.TEXT_COMMENT_STRING,
                    bookmarks[i].getTextCommentString());
            putNullableString(bookmark, BookmarkTable.TEXT_COMMENT_DATE_ADDED,
                    bookmarks[i].getTextCommentDateAdded());
            bookmark.put(BookmarkTable.TEXT_COMMENT_FONT_SIZE,
                    bookmarks[i].getTextCommentFontSize());
            bookmark.put(BookmarkTable.TEXT_COMMENT_FONT_COLOR,
                    bookmarks[i].getTextCommentFontColor());
            putNullableString(bookmark, BookmarkTable.CURRENT_POSITION,
                    bookmarks[i].getCurrentPosition());
            bookmark.put(BookmarkTable.BOOKMARK_COLOR, bookmarks[i].getBookmarkColor());
            putNullableString(bookmark, BookmarkTable.MARKER_DATE,
                    bookmarks[i].getMarkerDate());
            putNullableString(bookmark, BookmarkTable.UPDATED,
                    bookmarks[i].getUpdated());
            bookmark.put(BookmarkTable.DELETE_FLAG, 0);
            json.put(bookmark);
        }
        return json;
    }

    /**
     * Writes one object per content holding only its id and two dates, with null strings kept as
     * JSON null.
     */
    private JSONArray contentsToJson(Content[] contents)
            throws JSONException {
        JSONArray json = new JSONArray();
        for (int i = 0; i < contents.length; i++) {
            JSONObject content = new JSONObject();
            putNullableString(content, ContentsTable.CONTENTS_ID,
                    contents[i].getContentsId());
            putNullableString(content, ContentsTable.LASTSUB_DATE,
                    contents[i].getLastSubDate());
            putNullableString(content, ContentsTable.UPDATE_DATE,
                    contents[i].getUpdateDate());
            json.put(content);
        }
        return json;
    }

    /**
     * Writes one object per content-tag relation, keyed by ContentsTagTable columns, with
     * COLUMN_DELETE_FLAG always 0.
     */
    private JSONArray relationsToJson(ContentTag[] relations)
            throws JSONException {
        JSONArray json = new JSONArray();
        for (int i = 0; i < relations.length; i++) {
            JSONObject relation = new JSONObject();
            putNullableString(relation, ContentsTagTable.COLUMN_CONTENTS_ID,
                    relations[i].getContentsId());
            putNullableString(relation, ContentsTagTable.COLUMN_TAG_ID,
                    relations[i].getTagId());
            relation.put(ContentsTagTable.COLUMN_SHOW_NUMBER,
                    relations[i].getShowNumber());
            putNullableString(relation, ContentsTagTable.COLUMN_CREATE_DATE,
                    relations[i].getCreateDate());
            putNullableString(relation, ContentsTagTable.COLUMN_UPDATE_DATE,
                    relations[i].getUpdateDate());
            relation.put(ContentsTagTable.COLUMN_DELETE_FLAG, 0);
            json.put(relation);
        }
        return json;
    }

    /**
     * Writes one object per tag, keyed by TagTable columns, with COLUMN_DELETE_FLAG always 0.
     */
    private JSONArray tagsToJson(TagRecord[] tags)
            throws JSONException {
        JSONArray json = new JSONArray();
        for (int i = 0; i < tags.length; i++) {
            JSONObject tag = new JSONObject();
            putNullableString(tag, TagTable.COLUMN_TAG_ID, tags[i].getTagId());
            putNullableString(tag, TagTable.COLUMN_TAG_NAME, tags[i].getTagName());
            tag.put(TagTable.COLUMN_SHOW_NUMBER, tags[i].getShowNumber());
            putNullableString(tag, TagTable.COLUMN_CREATE_DATE, tags[i]
                    .getCreateDate());
            putNullableString(tag, TagTable.COLUMN_UPDATE_DATE, tags[i].getUpdateDate());
            tag.put(TagTable.COLUMN_DELETE_FLAG, 0);
            json.put(tag);
        }
        return json;
    }

    /**
     * Returns -1002 when a loader yields null. It returns -1102 when the size passes 1048576
     * (errorCode B3011) or memory runs out (B0099), and -1101 on a JSONException (errorCode "B" +
     * flag). Otherwise it returns registerResponse applied to the server reply.
     */
    public int upload(String[] requests) {
        int retval;
        // flag goes up by one after each successful put, so a JSONException names the failing
        // step. Failing on "version" gives B3001, "id" gives B3002, and so on up to B3006 for the
        // bookmark array. An exception raised before the first put succeeds also leaves B3001.
        int flag = 3001;
        JSONObject jsonBody = new JSONObject();
        try {

            /* Load Tags first. */
            TagRecord[] tags = loadTags();
            if (null == tags) {
                return -1002;
            }
            // The limit is checked after each kind is added, so an oversized tag list returns
            // before relations, contents or bookmarks are read.
            int totalLength = BASE_LENGTH;
            totalLength += estimateTagLength(tags);
            if (1048576 < totalLength) {
                errorCode = "B3011";
                return -1102;
            }

            /* Then load Relations between Contents and Tags. */
            ContentTag[] relations = loadContentsTags(requests);
            if (null == relations) {
                return -1002;
            }
            totalLength += estimateRelationLength(relations);
            if (1048576 < totalLength) {
                errorCode = "B3011";
                return -1102;
            }

            /* Then load Contents. */
            Content[] contents = loadContents(requests);
            if (null == contents) {
                return -1002;
            }
            totalLength += estimateContentLength(contents);
            if (1048576 < totalLength) {
                errorCode = "B3011";
                return -1102;
            }

            /* Finally load Bookmarks to be uploaded. */
            Bookmark[] bookmarks = loadBookmarks(requests);
            if (null == bookmarks) {
                return -1002;
            }
            totalLength += estimateBookmarkLength(bookmarks);
            if (1048576 < totalLength) {
                errorCode = "B3011";
                return -1102;
            }

            LogUtil.debug(TAG, "Estimated JSON Length to send = "
                            + totalLength + "[chars]");
            // Keys are version, id, contents, db_mst_tag, db_tbl_contents (holding the relations)
            // and db_all_bookmark_info. The JSON conversion runs only after every size check has
            // passed.
            jsonBody.put("version", 1);
            flag += 1;
            jsonBody.put("id", requestId);
            flag += 1;
            jsonBody.put("contents", contentsToJson(contents));
            flag += 1;
            jsonBody.put("db_mst_tag", tagsToJson(tags));
            flag += 1;
            jsonBody.put("db_tbl_contents", relationsToJson(relations));
            flag += 1;
            jsonBody.put("db_all_bookmark_info", bookmarksToJson(bookmarks));
        } catch (JSONException e) {
            e.printStackTrace();
            errorCode = "B" + flag;
            return -1101;
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            System.gc();
            errorCode = "B0099";
            return -1102;
        }

        String jsonStr = null;
        try {
            // Serializing the whole body makes one more large allocation, so it gets its own
            // memory-error catch.
            jsonStr = jsonBody.toString();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            System.gc();
            errorCode = "B0099";
            return -1102;
        }
        LogUtil.trace(TAG, "JSON length to send = "
                        + jsonStr.length() + "[chars]");
        LogUtil.debug(TAG, "TEST: "
                        + estimateEscapedLength("2012/03/21 10:51:39"));
        // The estimates are approximations, so the actual serialized length is checked against the
        // same limit before anything is sent.
        if (1048576 < jsonStr.length()) {
        	errorCode = "B3011";
        	retval = -1102;
        } else {
        	// A new connection is made for each upload, and the raw body string is handed to
        	// backup2.
        	retval = registerResponse(new CloudShelfHttpConnection(context)
                    .backup2(jsonStr));
        }
        return retval;
    }

    /**
     * Returns false when responseJson is null, when any element of its "invalid" array has a
     * contents_id equal to contentId, or when that array or key is missing (JSONException).
     * Returns true otherwise.
     */
    public boolean isContentValid(String contentId) {
        boolean isValid = false;
        if (null == responseJson) {
            return isValid;
        }
        try {
            // If responseJson has no "invalid" array, this throws, and the method falls through to
            // return false.
            JSONArray json = responseJson.getJSONArray(INVALID);
            for (int i = 0; i < json.length(); i++) {
                if (json.getJSONObject(i).getString(CONTENTS_ID_KEY)
                        .equals(contentId)) {
                    return false;
                }
            }
            isValid = true;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return isValid;
    }
}
