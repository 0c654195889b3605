package jp.co.welrirel.exapps.cloudshelf;

import android.content.Context;
import android.database.sqlite.SQLiteDatabaseCorruptException;
import android.database.sqlite.SQLiteFullException;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import jp.co.welrirel.bsfw.cmc.store.BookmarkStore;
import jp.co.welrirel.bsfw.cmc.store.Bookmark;
import jp.co.welrirel.bsfw.cmc.store.ContentStore;
import jp.co.welrirel.bsfw.cmc.store.ContentTag;
import jp.co.welrirel.bsfw.cmc.store.Content;
import jp.co.welrirel.bsfw.cmc.store.TagRecord;
import jp.co.welrirel.bsfw.cmc.store.TagRepository;
import jp.co.welrirel.bsfw.cmc.store.TagStore;
import jp.co.welrirel.util.log.LogUtil;

abstract class BookmarkSyncBase 
{
    // Log tag.
    static final String SYNC_LOG_TAG = "BookmarkSync";

    // The word "version" in a json response.
    static final String KEY_VERSION = "version";
    // The word "id" in a json response.
    static final String KEY_ID = "id";
    // The word "contents" in a json response.
    static final String KEY_CONTENTS = "contents";
    // The word "db_mst_tag" in a json response.
    static final String KEY_MST_TAG = "db_mst_tag";
    // The word "db_tbl_contents" in a json response.
    static final String KEY_TBL_CONTENTS = "db_tbl_contents";
    // The word "db_all_bookmark_info" in a json response.
    static final String KEY_ALL_BOOKMARK_INFO = "db_all_bookmark_info";
    
    // Expected version number.
    static final int VERSION_NUMBER = 1;

    // Base of general errors.
    static final int ERROR_GENERAL = -1000;
    // Error of request building.
    static final int ERROR_REQUEST_BUILD = -1100;
    // Error of parse action.
    static final int ERROR_PARSE_BASE = -1200;
    // Error of response action.
    static final int ERROR_RESPONSE_BASE = -1300;

    // Exec succeed.
    public static final int RESULT_OK = 0;
    public static final int ERROR_INIT = (ERROR_GENERAL - 1);
    public static final int ERROR_NO_RESPONSE = (ERROR_GENERAL - 2);

    // Error of request json serialization.
    public static final int ERROR_REQUEST_JSON = (ERROR_REQUEST_BUILD - 1);
    public static final int ERROR_REQUEST_SEND = (ERROR_REQUEST_BUILD - 2);

    // Error of response json parse.
    public static final int ERROR_PARSE_FAILED = (ERROR_PARSE_BASE - 1);
    // Error of no response data.
    public static final int ERROR_NO_RESPONSE_DATA = (ERROR_PARSE_BASE - 2);
    // Error of illegal format.
    public static final int ERROR_ILLEGAL_FORMAT = (ERROR_PARSE_BASE - 3);
    // Error of different id.
    public static final int ERROR_ID_MISMATCH = (ERROR_PARSE_BASE - 4);

    // Error of no response received.
    public static final int ERROR_NULL_RESPONSE = (ERROR_RESPONSE_BASE - 1);
    // Error reported in the response.
    public static final int ERROR_RESPONSE_FAILED = (ERROR_RESPONSE_BASE - 2);
    // Error of password mismatch.
    public static final int ERROR_PASSWORD_MISMATCH = (ERROR_RESPONSE_BASE - 3);
    
    public static long LAST_SYNC_START = 0;
    public static long LAST_SYNC_END = 0;

    // Request id.
    protected String requestId = null;
    
    protected Context context = null;

    // Json object of the accepted response.
    protected JSONObject responseJson = null;

    // Last error code.
    protected String errorCode = null;
    
    public BookmarkSyncBase(Context context)
    {
        this.context = context;
        // A new request id for each instance.
        requestId = UUID.randomUUID().toString();
        responseJson = null;
        errorCode = null;
    }

    /**
     * Transfers a store error code to the B0XXX format.
     * 
     * @param errCode
     *            Error code returned by a store.
     * @return The negated error code.
     */
    protected int toErrorCode(int errCode)
    {
        // Codes outside 900 to 999 collapse to 900 so the text is always "B0" plus three digits;
        // for example 905 gives "B0905" and returns -905.
        if (errCode < 900 || 1000 <= errCode) {
            errCode = 900;
        }
        errorCode = "B0" + Integer.toString(errCode);
        return -errCode;
    }

    /**
     * Analyze cloudshelf response.
     * 
     * @param rsp
     *            Http response from server.
     * @return Result code.
     */
    protected int registerResponse(HttpResult rsp)
    {
        // Stays ERROR_PARSE_FAILED when the body JSON is bad; errorCode then tells the step, B3100
        // for the body itself, B3101 for version, B3102 for id.
        int ret = ERROR_PARSE_FAILED;
        if (rsp == null) {
            LogUtil.trace(SYNC_LOG_TAG, "registerResponseJSON() failed : invalid argument or send failed");
            ret = ERROR_NULL_RESPONSE;
            errorCode = "B0007";
        } else if (!rsp.getResult()) {
            errorCode = rsp.getErrorCode();
            LogUtil.trace(SYNC_LOG_TAG, "registerResponseJSON() failed : response.getResult() = false, response.getErrorCode() = " + errorCode);
            // The server's password error is remapped to the local code B0008.
            if (errorCode.equals("B2499")) {
                ret = ERROR_PASSWORD_MISMATCH;
                LogUtil.error(SYNC_LOG_TAG, "PASSWORD_MISMATCH");
                errorCode = "B0008";
            } else {
                ret = ERROR_RESPONSE_FAILED;
            }
        } else {
            int errStep = 3100;
            try {
                JSONObject jo = new JSONObject(rsp.getBody());
                errStep++;
                if (jo.getInt(KEY_VERSION) != VERSION_NUMBER) {
                    ret = ERROR_ILLEGAL_FORMAT;
                    errorCode = "B3111";
                    LogUtil.trace(SYNC_LOG_TAG, "registerResponseJSON() failed : illegal format");
                } else {
                    errStep++;
                    // A missing id yields null here and counts as an id mismatch, not
                    // JSONException.
                    if (!this.requestId.equals(getOptionalString(jo, KEY_ID))) {
                        ret = ERROR_ID_MISMATCH;
                        errorCode = "B3112";
                        LogUtil.trace(SYNC_LOG_TAG, "registerResponseJSON() failed : inconsisten UUID [" + this.requestId + "," + getOptionalString(jo, KEY_ID) + "]");
                    } else {
                        // Stored only after version and id both check out, so responseJson never
                        // holds a rejected reply.
                        this.responseJson = jo;
                        ret = RESULT_OK;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                errorCode = "B" + Integer.toString(errStep);
            }
        }
        return ret;
    }

    /**
     * Gets a string property.
     * 
     * @param obj
     *            Target JsonObject
     * @param name
     *            Property name
     * @return null when the property is missing or null, else its value
     * 
     * @throws JSONException
     *             Parse error has happened.
     */
    protected String getOptionalString(JSONObject obj, String name) throws JSONException
    {
        // JSONObject.isNull is true both for an absent key and for an explicit JSON null, so both
        // give null.
        return obj.isNull(name) ? null : obj.getString(name);
    }

    /**
     * Gets an error code of last method.
     * 
     * @return Set error code.
     */
    public String getErrorCode()
    {
        return errorCode;
    }

    protected Bookmark[] loadBookmarks(String[] contentsId)
    {
        Bookmark[] ret = null;

        try {
            ret = BookmarkStore.getBookmarks(context, contentsId);
            if (ret == null) {
                errorCode = "B0891";
            }
        } catch (SQLiteFullException e) {
            errorCode = "B0892";
        } catch (SQLiteDatabaseCorruptException e) {
            errorCode = "B0893";
        }

        return ret;
    }

    /**
     * Gets an error code of the last method.
     * 
     * @return Set error code.
     */
    public String getLastErrorCode()
    {
        return errorCode;
    }

    protected ContentTag[] loadContentsTags(String[] contentsId)
    {
        ContentTag[] ret = null;

        try {
            ret = TagStore.getTags(context, contentsId);
            if (ret == null) {
                errorCode = "B0881";
            }
        } catch (SQLiteFullException e) {
            errorCode = "B0882";
        } catch (SQLiteDatabaseCorruptException e) {
            errorCode = "B0883";
        }

        return ret;
    }

    protected Content[] loadContents(String[] contentsId)
    {
        Content[] ret = null;

        try {
            ret = ContentStore.getContents(context, contentsId);
            // A result count different from the requested id count counts as a failure and returns
            // null.
            if (ret == null || ret.length != contentsId.length) {
                errorCode = "B0871";
                ret = null;
            }
        } catch (SQLiteFullException e) {
            errorCode = "B0872";
        } catch (SQLiteDatabaseCorruptException e) {
            errorCode = "B0873";
        }

        return ret;
    }

    protected TagRecord[] loadTags()
    {
        TagRecord[] ret = null;

        try {
            ret = TagRepository.getTags(context);
            if (ret == null) {
                errorCode = "B0891";
            }
        } catch (SQLiteFullException e) {
            errorCode = "B0892";
        } catch (SQLiteDatabaseCorruptException e) {
            errorCode = "B0893";
        }

        return ret;
    }
}
