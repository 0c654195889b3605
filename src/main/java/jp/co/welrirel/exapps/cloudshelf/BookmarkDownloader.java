/*
 * Pulls a server copy of bookmark data for a set of contents and mirrors it into the local stores.
 * uploadContentIds or deleteContent send a request tagged with the inherited requestId. The
 * inherited registerResponse keeps the reply in responseJson only when its version and id match,
 * so one of those two methods must succeed before executeSync or hasContent reads that shared
 * field. executeSync parses four arrays and finds the local contents tags and bookmarks the
 * response does not contain. It deletes those, writes the received rows, then writes the received
 * tags together with local tags the server did not send. Failures set the inherited errorCode and
 * return a negative result.
 */
package jp.co.welrirel.exapps.cloudshelf;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import jp.co.welrirel.bsfw.cmc.provider.BookmarkTable;
import jp.co.welrirel.bsfw.cmc.provider.ContentsTable;
import jp.co.welrirel.bsfw.cmc.provider.ContentsTagTable;
import jp.co.welrirel.bsfw.cmc.provider.TagTable;
import jp.co.welrirel.bsfw.cmc.store.Bookmark;
import jp.co.welrirel.bsfw.cmc.store.BookmarkStore;
import jp.co.welrirel.bsfw.cmc.store.Content;
import jp.co.welrirel.bsfw.cmc.store.ContentStore;
import jp.co.welrirel.bsfw.cmc.store.ContentTag;
import jp.co.welrirel.bsfw.cmc.store.TagRecord;
import jp.co.welrirel.bsfw.cmc.store.TagRepository;
import jp.co.welrirel.bsfw.cmc.store.TagStore;
import jp.co.welrirel.util.log.LogUtil;

public class BookmarkDownloader extends BookmarkSyncBase 
{
    static final String LOG_TAG = "BookmarkDownloader";
    /**
     * Key of the content id array in the request JSON built by uploadContentIds.
     */
    static final String CONTENTS_ID_KEY = "contents_id";

    public BookmarkDownloader(Context context)
    {
        super(context);
    }

    /**
     * Returns the local bookmarks of the given contents that match no received bookmark, comparing
     * getTitle() and getExtra(). Each received bookmark strikes out at most one local match, so
     * duplicates count: local [A, A, B] against received [A] leaves [A, B]. Returns null and sets
     * errorCode B0861 when the store returns null; an empty result means nothing to delete.
     */
    private Bookmark[] removeExistingBookmarks(Bookmark[] receivedItems, String[] contentsId)
    {
        Bookmark[] ret = null;
        Bookmark[] selectedItems = null;

        selectedItems = BookmarkStore.getBookmarks(context, contentsId);
        if (selectedItems == null) {
            LogUtil.trace(LOG_TAG, "selectRemoveBookmarkTable() : KJFBookmarkTableSyncAccess.getItems() returns null");
            errorCode = "B0861";
        } else {
            // Copied into an ArrayList because the fixed-size list from Arrays.asList cannot
            // shrink.
            List<Bookmark> retList = new ArrayList<Bookmark>(Arrays.asList(selectedItems));

            for (int i = 0; i < receivedItems.length; i++) {
                Bookmark rcv = receivedItems[i];
                for(int j = 0; j < retList.size(); j++) {
                    Bookmark sel = retList.get(j);
                    if (sel.getTitle().equals(rcv.getTitle()) && sel.getExtra().equals(rcv.getExtra())) {
                        retList.remove(j);
                        // Stopping at the first match keeps one received item from removing more
                        // than one local item.
                        break;
                    }
                }
            }

            ret = retList.toArray(new Bookmark[0]);
        }
        return ret;
    }

    /**
     * Same matching as removeExistingBookmarks, keyed on content id and tag id: returns local
     * content-tag links for the given contents that no received link matches, or null with
     * errorCode B0881 when the store returns null.
     */
    private ContentTag[] removeExistingContentsTags(ContentTag[] receivedItems, String[] contentsId)
    {
        ContentTag[] ret = null;
        ContentTag[] selectedItems = null;

        selectedItems = TagStore.getTags(context, contentsId);
        if (selectedItems == null) {
            LogUtil.trace(LOG_TAG, "selectRemoveContentsTagTable() : KJFContentsTagSyncAccess.getItems() returns null");
            errorCode = "B0881";
        } else {
            List<ContentTag> retList = new ArrayList<ContentTag>(Arrays.asList(selectedItems));

            for (int i = 0; i < receivedItems.length; i++) {
                ContentTag rcv = receivedItems[i];
                for(int j = 0; j < retList.size(); j++) {
                    ContentTag sel = retList.get(j);
                    if (sel.getContentId().equals(rcv.getContentId()) && sel.getTagId().equals(rcv.getTagId())) {
                        retList.remove(j);
                        break;
                    }
                }
            }

            // Get array of list.
            ret = retList.toArray(new ContentTag[0]);
        }
        return ret;
    }

    /**
     * Builds one TagRecord per JSON object, in array order. String columns go through
     * getOptionalString, so a missing or JSON-null value becomes null. The show number uses getInt
     * and throws JSONException when it is missing or not convertible to an int, which executeSync
     * reports as B3104.
     */
    private TagRecord[] parseTagItems(JSONArray targetArray) throws JSONException
    {
        // Sized from the input, so an empty array yields an empty result.
        TagRecord[] ret = new TagRecord[targetArray.length()];

        for (int i = 0; i < targetArray.length(); i++) {
            String strId = null;
            String strName = null;
            int showNum = 0;
            String strCreate = null;
            String strUpdate = null;

            JSONObject obj = targetArray.getJSONObject(i);

            strId = getOptionalString(obj, TagTable.COLUMN_TAG_ID);

            strName = getOptionalString(obj, TagTable.COLUMN_TAG_NAME);

            showNum = obj.getInt(TagTable.COLUMN_SHOW_NUMBER);

            strCreate = getOptionalString(obj, TagTable.COLUMN_CREATE_DATE);

            strUpdate = getOptionalString(obj, TagTable.COLUMN_UPDATE_DATE);

            ret[i] = new TagRecord(strId, strName, showNum, strCreate, strUpdate);
            
        }

        return ret;
    }

    /**
     * Returns local tags whose getKey() matches no tag in targetTags, that is, tags the server did
     * not send; null with errorCode B0891 when the repository returns null. Example: local keys
     * [x, y, z] against received [y] leave [x, z].
     */
    private TagRecord[] removeUnlistedTags(TagRecord[] targetTags)
    {
        TagRecord[] ret = null;
        TagRecord[] selectedItems = null;

        selectedItems = TagRepository.getTags(context);
        if (selectedItems == null) {
            LogUtil.trace(LOG_TAG, "selectNoJSONTagTable() : KJFTagTableSyncAccess.getTagItems() returns null");
            errorCode = "B0891";
        } else {
            List<TagRecord> retList = new ArrayList<TagRecord>(Arrays.asList(selectedItems));

            for (int i = 0; i < targetTags.length; i++) {
                TagRecord rcv = targetTags[i];
                for(int j = 0; j < retList.size(); j++) {
                    TagRecord sel = retList.get(j);
                    if (sel.getKey().equals(rcv.getKey())) {
                        retList.remove(j);
                        break;
                    }
                }
            }

            // Get array of list.
            ret = retList.toArray(new TagRecord[0]);
        }

        return ret;
    }

    /**
     * Concatenates received tags, then local-only tags, and sorts the result by name with nulls
     * last. Arrays.sort on objects is stable, so equal names keep this received-before-local
     * order. Example: received [b, a] and local [null, c] give [a, b, c, null].
     */
    private TagRecord[] mergeTagItems(TagRecord[] tagItems1, TagRecord[] tagItems2) 
    {
        TagRecord[] ret = null;

        ret = new TagRecord[tagItems1.length + tagItems2.length];

        for (int i = 0; i < tagItems1.length; i++) {
            ret[i] = tagItems1[i];
        }

        for (int i = 0; i < tagItems2.length; i++) {
            ret[i+tagItems1.length] = tagItems2[i];
        }

        Arrays.sort(ret, new TagItemComparator(this));

        return ret;
    }

    /**
     * Parses content-tag links the same way as parseTagItems; a bad show number here surfaces as
     * B3105.
     */
    private ContentTag[] parseContentsTags(JSONArray targetArray) throws JSONException
    {
        ContentTag[] ret = new ContentTag[targetArray.length()];

        for (int i = 0; i < targetArray.length(); i++) {
            String cid = null;
            String tid = null;
            int showNum = 0;
            String strCreate = null;
            String strUpdate = null;

            JSONObject obj = targetArray.getJSONObject(i);

            cid = getOptionalString(obj, ContentsTagTable.COLUMN_CONTENTS_ID);

            tid = getOptionalString(obj, ContentsTagTable.COLUMN_TAG_ID);

            showNum = obj.getInt(ContentsTagTable.COLUMN_SHOW_NUMBER);

            strCreate = getOptionalString(obj, ContentsTagTable.COLUMN_CREATE_DATE);

            strUpdate = getOptionalString(obj, ContentsTagTable.COLUMN_UPDATE_DATE);

            ret[i] = new ContentTag(cid, tid, showNum, strCreate, strUpdate);
        }

        return ret;
    }

    /**
     * Reads only the content id and two date strings, all nullable; used by both executeSync and
     * hasContent.
     */
    private Content[] parseContents(JSONArray targetArray) throws JSONException
    {
        Content[] ret = new Content[targetArray.length()];

        for (int i = 0; i < targetArray.length(); i++) {
            String strCid = null;
            String strLsd = null;
            String strUd = null;

            JSONObject obj = targetArray.getJSONObject(i);

            strCid = getOptionalString(obj, ContentsTable.CONTENTS_ID);

            strLsd = getOptionalString(obj, ContentsTable.LASTSUB_DATE);

            strUd = getOptionalString(obj, ContentsTable.UPDATE_DATE);
            ret[i] = new Content(strCid, strLsd, strUd);
        }

        return ret;
    }

    /**
     * Every integer column is required through getInt and every string column is optional; one bad
     * element fails the whole array, which executeSync reports as B3106.
     */
    private Bookmark[] parseBookmarks(JSONArray targetArray) throws JSONException
    {
        Bookmark[] ret = new Bookmark[targetArray.length()];

        for (int i = 0; i < targetArray.length(); i++) {
            String id = null;
            String cid = null;
            int kind = 0;
            int viewId = 0;
            int flowIndex = 0;
            int sOffset = 0;
            int eOffset = 0;
            int pos = 0;
            String pageNumber = null;
            String marker = null;
            int color = 0;
            String tcStr = null;
            String tcDate = null;
            int tcFontSize = 0;
            int tcFontColor = 0;
            String currPos = null;
            int bmColor = 0;
            String markDate = null;
            String updated = null;

            JSONObject obj = targetArray.getJSONObject(i);

            id = getOptionalString(obj, BookmarkTable.ID);

            cid = getOptionalString(obj, BookmarkTable.CONTENTS_ID);

            kind = obj.getInt(BookmarkTable.KIND);
            viewId = obj.getInt(BookmarkTable.VIEW_ID);
            flowIndex = obj.getInt(BookmarkTable.FLOW_INDEX);
            sOffset = obj.getInt(BookmarkTable.START_OFFSET);
            eOffset = obj.getInt(BookmarkTable.END_OFFSET);
            pos = obj.getInt(BookmarkTable.POSITION);

            pageNumber = getOptionalString(obj, BookmarkTable.PAGE_NUMBER);

            marker = getOptionalString(obj, BookmarkTable.MARKER);

            color = obj.getInt(BookmarkTable.COLOR);

            tcStr = getOptionalString(obj, BookmarkTable.TEXT_COMMENT_STRING);

            tcDate = getOptionalString(obj, BookmarkTable.TEXT_COMMENT_DATE_ADDED);

            tcFontSize = obj.getInt(BookmarkTable.TEXT_COMMENT_FONT_SIZE);
            tcFontColor = obj.getInt(BookmarkTable.TEXT_COMMENT_FONT_COLOR);

            currPos = getOptionalString(obj, BookmarkTable.CURRENT_POSITION);

            bmColor = obj.getInt(BookmarkTable.BOOKMARK_COLOR);

            markDate = getOptionalString(obj, BookmarkTable.MARKER_DATE);

            updated = getOptionalString(obj, BookmarkTable.UPDATED);
            
            ret[i] = new Bookmark(id, cid, kind, viewId, flowIndex, sOffset, eOffset, pos, pageNumber, marker, color, tcStr, tcDate, tcFontSize, tcFontColor, currPos, bmColor, markDate, updated);
        }
        
        return ret;
    }

    /**
     * Returns RESULT_OK, a negated store code from toErrorCode, ERROR_PARSE_FAILED or
     * ERROR_NO_RESPONSE_DATA. It returns ERROR_NO_RESPONSE when a local read returns null, with
     * errorCode then set by that read. Both local reads finish before any delete, so a failed read
     * leaves the stores untouched.
     */
    public int executeSync()
    {
        int ret = ERROR_NO_RESPONSE;
        JSONObject rootObj = null;
        Content[] contents = null;
        TagRecord[] tagItems = null;
        ContentTag[] contentsTags = null;
        Bookmark[] bookmarks = null;
        TagRecord[] dlTagItems = null;

        // Null until registerResponse accepts a reply.
        if (responseJson == null) {
            errorCode = "B3110";
            return ERROR_NO_RESPONSE_DATA;
        } else {
            rootObj = responseJson;
        }
        // B3103 to B3106 tell which array failed to parse.
        int errStep = 3102;
        // parse
        try {
            // errStep is bumped before each array so a JSONException maps to it: B3103 contents,
            // B3104 tags, B3105 contents tags, B3106 bookmarks. For example, a missing db_mst_tag
            // array leaves 3104.
            errStep++;
            contents = parseContents(rootObj.getJSONArray(KEY_CONTENTS));

            errStep++;
            tagItems = parseTagItems(rootObj.getJSONArray(KEY_MST_TAG));

            errStep++;
            contentsTags = parseContentsTags(rootObj.getJSONArray(KEY_TBL_CONTENTS));

            errStep++;
            bookmarks = parseBookmarks(rootObj.getJSONArray(KEY_ALL_BOOKMARK_INFO));

            // Content ids in received order limit the local reads below to the contents this
            // response covers.
            String[] cids = new String[contents.length];
            for (int i = 0; i < contents.length; i++) {
                Content content = contents[i];
                cids[i] = content.getContentId();
            }

            // Local rows left after removing matches are those absent from the response; null
            // means the read failed and skips every write, with ret still ERROR_NO_RESPONSE.
            ContentTag[] staleContentsTags = removeExistingContentsTags(contentsTags, cids);
            if (staleContentsTags != null) {
                Bookmark[] staleBookmarks = removeExistingBookmarks(bookmarks, cids);
                if (staleBookmarks != null) {
                    int status;
                    // Delete
                    if (staleContentsTags.length > 0) {
                        // Deletes run before inserts. Any non-zero store status stops the sync
                        // through toErrorCode: 912 gives B0912 and returns -912, while 5 is
                        // clamped to 900.
                        status = TagStore.removeTags(context, staleContentsTags);
                        if (status != 0) {
                            return toErrorCode(status);
                        }
                    }
                    if (staleBookmarks.length > 0) {
                        status = BookmarkStore.removeBookmarks(context, staleBookmarks);
                        if (status != 0) {
                            return toErrorCode(status);
                        }
                    }

                    // Insert/Update
                    if (contents.length > 0) {
                        // Received contents, links and bookmarks are written only after both
                        // deletes succeed; zero-length arrays skip their store call.
                        status = ContentStore.updateContents(context, contents);
                        if (status != 0) {
                            return toErrorCode(status);
                        }
                    }
                    if (contentsTags.length > 0) {
                        status = TagStore.addTags(context, contentsTags);
                        if (status != 0) {
                            return toErrorCode(status);
                        }
                    }

                    if (bookmarks.length > 0) {
                        status = BookmarkStore.addBookmarks(context, bookmarks);
                        if (status != 0) {
                            return toErrorCode(status);
                        }
                    }

                    // Local tags are read only now, after the writes above; those the server did
                    // not send are passed to addTags along with the received ones.
                    dlTagItems = removeUnlistedTags(tagItems);
                    if (dlTagItems != null) {
                        TagRecord[] insertItems = mergeTagItems(tagItems, dlTagItems);

                        if (insertItems != null) {
                            status = TagRepository.addTags(context, insertItems);
                            if (status != 0) {
                                return toErrorCode(status);
                            } else {
                                // RESULT_OK is reached only after every step, including the tag
                                // write, succeeds.
                                ret = RESULT_OK;
                            }
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // errStep still names the array being parsed when the exception was thrown.
            errorCode = "B" + Integer.toString(errStep);
            return ERROR_PARSE_FAILED;
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            // Running out of memory on a large response is reported like a parse failure, with its
            // own code B0099.
            errorCode = "B0099";
            return ERROR_PARSE_FAILED;
        }

        return ret;
    }

    /**
     * Sends one content id with this instance's requestId through download2; registerResponse
     * validates the reply and, on success, stores it for executeSync.
     */
    public int deleteContent(String contentsId)
    {
        CloudShelfHttpConnection cloudShelfConnection = new CloudShelfHttpConnection(context);
        HttpResult rsp = cloudShelfConnection.download2(contentsId, requestId);
        return registerResponse(rsp);
    }
    
    /**
     * Builds {"version":1, "id":requestId, "contents_id":[ids...]} and posts it through
     * downloadAll2. A JSONException while building maps to B3001 (version), B3002 (id) or B3003
     * (array) and returns ERROR_REQUEST_JSON.
     */
    public int uploadContentIds(String[] contentsIds)
    {
        CloudShelfHttpConnection cloudShelfConnection;
        JSONObject json;
        int errStep = 3000;

        json = new JSONObject();
        try {
            errStep++;
            json.put(KEY_VERSION, VERSION_NUMBER);
            errStep++;
            json.put(KEY_ID, requestId);
            errStep++;
            JSONArray array = new JSONArray();
            for (int i = 0; i < contentsIds.length; i++) {
                array.put(contentsIds[i]);
            }
            json.put(CONTENTS_ID_KEY, array);
        }
        catch (JSONException e) {
            e.printStackTrace();
            errorCode = "B" + Integer.toString(errStep);
            return ERROR_REQUEST_JSON;
        }

        try {
            cloudShelfConnection = new CloudShelfHttpConnection(context);
            // registerResponse keeps the reply in responseJson for executeSync only when its
            // version and id match.
            HttpResult rsp = cloudShelfConnection.downloadAll2(json.toString());
            return registerResponse(rsp);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            errorCode = "B0099";
            return ERROR_PARSE_FAILED;
        }
    }
    
    /**
     * Re-parses the contents array of the stored response on each call and scans it linearly for
     * an equal content id; returns false when that array is missing or cannot be parsed.
     */
    public boolean hasContent(String contentId)
    {
        boolean ret = false;
        Content[] conts = null;
    
        try {
            conts = parseContents(responseJson.getJSONArray(KEY_CONTENTS));
        } catch (JSONException e) {
            e.printStackTrace();
            return ret;
        }
        
        for (int i = 0; i < conts.length; i++) {
            if (conts[i].getContentId().equals( contentId)) {
                ret = true;
                break;
            }
        }
        
        return ret;
    }
}
