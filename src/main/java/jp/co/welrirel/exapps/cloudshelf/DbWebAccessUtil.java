/*
 * Turns request Uris into JSON or JSONP text by reading the query parameters and calling the
 * bookshelf content stores, and also maps JSON strings onto ContentResolver insert, update, delete
 * and query calls on the provider's app Uri. handleRequest reads "func" and passes the same Uri to
 * one handle...Request method, which reads "mode", "param" or "flag" and calls getBookList,
 * getBookDetailInfo, getBookmarkMarkerList, setFavorite, setSecret, deleteContents or a list
 * getter. Those getters build JSONObjects through the build...Json helpers and build...Array
 * loops. wrapResponse then returns the text together with its kind. setFavorite and setSecret must
 * call TransactionControl.commitContents before their changes and rollbackContents after them,
 * with refreshCache run when either step fails.
 */
package jp.co.welrirel.exapps.cloudshelf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteFullException;
import android.net.Uri;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.TimeZone;

import jp.co.welrirel.bsfw.cmc.content.BookmarkStore;
import jp.co.welrirel.bsfw.cmc.content.Content;
import jp.co.welrirel.bsfw.cmc.content.ContentEntry;
import jp.co.welrirel.bsfw.cmc.content.ContentInfo2;
import jp.co.welrirel.bsfw.cmc.content.ContentLoader;
import jp.co.welrirel.bsfw.cmc.content.ContentManager;
import jp.co.welrirel.bsfw.cmc.content.TagRecord;
import jp.co.welrirel.bsfw.cmc.content.TagStore;
import jp.co.welrirel.bsfw.cmc.content.TransactionControl;
import jp.co.welrirel.bsfw.cmc.provider.ProviderHelper;
import jp.co.welrirel.exapps.bookshelfapp.BookshelfUtil;
import jp.co.welrirel.util.BookAppUtil;
import jp.co.welrirel.util.log.LogUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every member is static and the class keeps no mutable fields, so callers share nothing between
 * calls. deleteContents is the one method that depends on the concrete Context type.
 */
public class DbWebAccessUtil {

	/*
	 * *
	 * 変数
	 */

	// 固有
	public static final String FUNC_DELETE = "delete";
	/**
	 * FUNC_DELETE, this constant and FUNC_SECRET are compared against the lowercased func
	 * parameter in handleRequest, so they must stay lowercase, as the other FUNC_ constants are.
	 */
	public static final String FUNC_FAVORITE = "favorite";
	public static final String FUNC_SECRET = "secret";

	// 共通
	public static final String KEY_RESULT = "result";
	/**
	 * KEY_RESULT, this key and KEY_DATA name the fields of the response objects. result carries
	 * success, errorCode carries a code string such as B0003 or B0004, and data carries the
	 * payload or the list of ids that failed.
	 */
	public static final String KEY_ERROR_CODE = "errorCode";
	public static final String KEY_DATA = "data";
	/**
	 * Written as the value of KEY_RESULT so that responses hold JSON booleans rather than strings.
	 */
	public static final boolean FLAG_TRUE = true;
	public static final boolean FLAG_FALSE = false;
	/**
	 * The input pattern for formatDate, which parses it in GMT. DATE_FORMAT_MINUTES is the output
	 * pattern, so formatting drops the seconds.
	 */
	public static final String DATE_FORMAT_SECONDS = "yyyy/MM/dd HH:mm:ss";
	public static final String DATE_FORMAT_MINUTES = "yyyy/MM/dd HH:mm";
	/**
	 * Used only for the parsing side of formatDate. The output formatter keeps the device default
	 * zone, so the minutes shown are shifted into that zone.
	 */
	public static final String GMT_TIME_ZONE_ID = "Etc/GMT";

	/* タグ */
	private static final String LOG_TAG = "DbWebAccessUtil";

	/* ContentManagerConnectorProviderのuri */
	private static final String PROVIDER_APP_URI = "content://jp.co.welrirel.bsfw.cmc.provider.contentmanagerconnectorprovider/app";

	/** 画像設定なしの時のサムネルパス */
	private static final String NO_IMAGE_THUMBNAIL_PATH = "/assets/icon/bookshelf_no_image.png";

	// モード文字列
	public static final String SORT_TITLE = "TITLE";
	/**
	 * SORT_TITLE, this constant and the ones below are matched by toSortMode against the
	 * uppercased mode parameter. Each one maps to the MODE_ constant at the same position.
	 */
	public static final String SORT_SERIES = "SERIES";
	public static final String SORT_AUTHOR = "AUTHOR";
	public static final String SORT_ALL_BOOKMARKS = "ALLBM";
	public static final String SORT_MY_CLIP = "MYCLIP";
	public static final String SORT_FAVORITE = "FAVORITE";
	public static final String SORT_UNREAD = "UNREAD";
	public static final String SORT_TAG = "TAG";
	public static final String SORT_SEARCH = "SEARCH";
	public static final String SORT_PURCHASE = "PURCHASE";

	// ソート
	public static final int MODE_TITLE = 0; // タイトル順
	/**
	 * Besides choosing the query in getBookList, MODE_SERIES, MODE_AUTHOR and MODE_ALL_BOOKMARKS
	 * also choose which extra fields buildBookJson writes. toSortMode returns -1 for an unknown
	 * string, and -1 matches none of these values.
	 */
	public static final int MODE_SERIES = 1; // シリーズ順
	public static final int MODE_AUTHOR = 2; // 著者順
	public static final int MODE_ALL_BOOKMARKS = 3; // 全しおり順
	public static final int MODE_MY_CLIP = 4; // マイクリップ順
	public static final int MODE_FAVORITE = 5; // お気に入り順
	public static final int MODE_UNREAD = 6; // 未読順
	public static final int MODE_TAG = 7; // タグ
	public static final int MODE_SEARCH = 8; // 検索
	public static final int MODE_PURCHASE = 9; // 新着

	/** 関数種別 LOCAL_CONTENT_IDS */
	public static final String FUNC_LOCAL_CONTENT_IDS = "localcids";
	/** 関数種別 BOOK_LIST */
	public static final String FUNC_BOOK_LIST = "bklist";
	/** 関数種別 authors */
	public static final String FUNC_AUTHORS = "authors";
	/** 関数種別 tags */
	public static final String FUNC_TAGS = "tags";
	/** 関数種別 book_detail */
	public static final String FUNC_BOOK_DETAIL = "bkdetail";
	/** 関数種別 bookmark_list */
	public static final String FUNC_BOOKMARK_LIST = "bmlist";

	/*
	 * 
	 * メソッド
	 */
	/**
	 * データの削除
	 * 
	 * @param resolver
	 *            ContentResolver
	 * @param tableName
	 *            テーブル名
	 * @param conditions
	 *            条件
	 * @param selectionArgs
	 *            selectionArgs
	 * @return 削除件数
	 * @throws JSONException
	 *             JSONException
	 */
	public static int deleteRows(ContentResolver resolver, String tableName,
			String conditions, String selectionArgs) throws JSONException {
		// selectionArgs must be JSON array text such as ["12"]. jsonArrayToStrings throws
		// JSONException on null, so unlike queryRows this method has no no-arguments form.
		int resultInt = 0;
		Uri uri = null;

		// The table name is appended as a path segment, for example "books" gives the provider app
		// Uri followed by /books. The provider decides which tables exist.
		uri = Uri.parse(PROVIDER_APP_URI + "/" + tableName);
		// Returns the row count reported by the provider unchanged.
		resultInt = resolver.delete(uri, conditions, jsonArrayToStrings(selectionArgs));
		return resultInt;
	}

	/**
	 * データの更新
	 * 
	 * @param resolver
	 *            ContentResolver
	 * @param tableName
	 *            テーブル名
	 * @param values
	 *            セットする値
	 * @param conditions
	 *            条件
	 * @param selectionArgs
	 *            selectionArgs
	 * @return int
	 * @throws JSONException
	 *             JSONException
	 */
	public static int updateRows(ContentResolver resolver,
			String tableName, String values, String conditions,
			String selectionArgs) throws JSONException {
		int resultInt = 0;
		Uri uri = null;
		// Filled from the JSON object below. updateRows and insertRow build their ContentValues in
		// the same way.
		ContentValues valueSet = new ContentValues();

		uri = Uri.parse(PROVIDER_APP_URI + "/" + tableName);
		JSONObject obj = new JSONObject(values);
		Iterator<?> keys = obj.keys();
		while (keys.hasNext()) {
			String key = (String) keys.next();
			// getString coerces non-string JSON values to their text, so every column is written
			// as a string. For example {"flag":1} becomes put("flag","1").
			String value = obj.getString(key);
			valueSet.put(key, value);
		}

		// Same Uri and argument rules as deleteRows. The return value is the number of rows the
		// provider reports as updated.
		resultInt = resolver.update(uri, valueSet, conditions, jsonArrayToStrings(selectionArgs));
		return resultInt;
	}

	/**
	 * データの取得
	 * 
	 * @param resolver
	 *            ContentResolver
	 * @param tableName
	 *            REQUEST_TABLE_KEY
	 * @param columns
	 *            カラム名
	 * @param conditions
	 *            条件
	 * @param selectionArgs
	 *            selectionArgs
	 * @param orderStr
	 *            orderStr
	 * @return JSON文字列
	 * @throws JSONException
	 *             JSONException
	 */
	public static String queryRows(ContentResolver resolver,
			String tableName, String columns, String conditions,
			String selectionArgs, String orderStr) throws JSONException {
		Uri uri = null;
		JSONArray result = new JSONArray();

		uri = Uri.parse(PROVIDER_APP_URI + "/" + tableName);

		// columns must be JSON array text of column names. The projection keeps that order, and
		// the cursor loop below depends on it when reading by index.
		JSONArray arryObj = new JSONArray(columns);
		String[] projection = new String[arryObj.length()];
		for (int i = 0; i < arryObj.length(); i++) {
			projection[i] = arryObj.getString(i);
		}
		String[] selectionArgsStrings = null;

		// null or "" means no selection arguments here, while deleteRows and updateRows throw on
		// null.
		if (selectionArgs != null && !selectionArgs.equals("")) {
			JSONArray args = new JSONArray(selectionArgs);
			selectionArgsStrings = new String[args.length()];
			for (int i = 0; i < args.length(); i++) {
				selectionArgsStrings[i] = args.getString(i);
			}
		}

		Cursor c = resolver.query(uri, projection, conditions,
				selectionArgsStrings, orderStr);
		// An empty cursor makes moveToFirst false, so the loop never runs and the method returns
		// "[]".
		boolean mvToFirst = c.moveToFirst();
		while (mvToFirst) {
			JSONObject obj = new JSONObject();
			for (int i = 0; i < projection.length; i++) {
				// Each row becomes one object keyed by column name with its string value. For
				// example, columns ["title"] and one row give [{"title":"A"}].
				obj.put(projection[i], c.getString(i));
			}
			result.put(obj);
			mvToFirst = c.moveToNext();
		}
		c.close();

		LogUtil.debug("aaa", result.toString());
		return result.toString();
	}

	/**
	 * JSONの本リスト
	 * 
	 * @param ctx
	 *            ctx
	 * @param mode
	 *            mode
	 * @param items
	 *            items
	 * @return JSONArray
	 * @throws JSONException
	 *             JSONException
	 */
	private static JSONArray buildBookArray(Context ctx, int mode,
			ContentInfo2[] items) throws JSONException {
		// Keeps the order of items and passes the same mode to every element. A null element
		// becomes an empty object rather than being skipped.
		JSONArray array = new JSONArray();
		for (int i = 0; i < items.length; i++) {
			JSONObject item = buildBookJson(ctx, mode, items[i]);
			array.put(item);
		}
		return array;
	}

	/**
	 * JSON化した著者リスト
	 * 
	 * @param items
	 *            items
	 * @return JSONArray
	 * @throws JSONException
	 *             JSONException
	 */
	private static JSONArray buildAuthorArray(Content[] items)
			throws JSONException {
		// Converts each Content with buildAuthorJson and keeps the input order.
		JSONArray array = new JSONArray();
		for (int i = 0; i < items.length; i++) {
			JSONObject item = buildAuthorJson(items[i]);
			array.put(item);
		}
		return array;
	}

	/**
	 * JSON化したマーカーリスト
	 * 
	 * @param items
	 *            items
	 * @return JSONArray
	 * @throws JSONException
	 *             JSONException
	 */
	private static JSONArray buildMarkerArray(ContentEntry[] items)
			throws JSONException {
		// Converts each ContentEntry with buildMarkerJson and keeps the input order.
		JSONArray array = new JSONArray();
		for (int i = 0; i < items.length; i++) {
			JSONObject item = buildMarkerJson(items[i]);
			array.put(item);
		}
		return array;
	}

	/**
	 * JSON化したタグリスト
	 * 
	 * @param items
	 *            items
	 * @return JSONArray
	 * @throws JSONException
	 *             JSONException
	 */
	private static JSONArray buildTagArray(TagRecord[] items)
			throws JSONException {
		// Converts each TagRecord with buildTagJson and keeps the input order.
		JSONArray array = new JSONArray();
		for (int i = 0; i < items.length; i++) {
			JSONObject item = buildTagJson(items[i]);
			array.put(item);
		}
		return array;
	}

	/**
	 * 著者リスト取得
	 * 
	 * @param ctx
	 *            ctx
	 * @return JSONObject
	 */
	public static JSONObject getAuthorList(Context ctx) throws JSONException {
		LogUtil.debug(LOG_TAG, "getAuthorList called.");
		// Converts every Content the loader returns. result is always true on this path, and a
		// loader failure surfaces only as an exception.
		Content[] contents = ContentLoader.getContents(ctx);
		JSONArray content_array = buildAuthorArray(contents);

		JSONObject ret = new JSONObject();
		ret.put(DbWebAccessUtil.KEY_RESULT, DbWebAccessUtil.FLAG_TRUE);
		ret.put(DbWebAccessUtil.KEY_DATA, content_array);

		return ret;
	}

	/**
	 * 保有コンテンツ取得（未実装）
	 * 
	 * @param ctx
	 *            ctx
	 * @return null
	 */
	public static JSONObject getLocalContents(Context ctx) {
		// Returns null on every call after logging, so a caller must handle a null result.
		LogUtil.debug(LOG_TAG, "getLocalContents called.");

		return null;
	}

	/**
	 * ここでbook情報取得しJSON化
	 * 
	 * @param ctx
	 *            ctx
	 * @param type
	 *            type
	 * @param info
	 *            ContentInfo2
	 * @return ret
	 * @throws JSONException
	 *             JSONException
	 */
	private static JSONObject buildBookJson(Context ctx, int type,
			ContentInfo2 info) throws JSONException {
		JSONObject ret = new JSONObject();
		// A null info yields {}. Kind 5 gets a short record with itemType 5. Every other kind gets
		// itemType 6, the full common field set and then the fields that depend on type.
		if (info != null) {
			if (info.getKind() == 5) {
				ret.put("itemType", info.getKind());
				ret.put("contentsID", info.getContentId());
				ret.put("title", info.getTitle());
				if (info.getDisplayNo() != null) {
					// Date values go through formatDate, which returns the stored string unchanged
					// when it does not match the seconds pattern.
					ret.put("lastsubDate", formatDate(info.getDisplayNo()));
				}
				ret.put("secretFlag", info.getFlag());

			} else {
				ret.put("itemType", 6);
				ret.put("contentsID", info.getContentId());
				ret.put("title", info.getTitle());

				String thumbPath = info.getRawFilePath();
				// A null or empty path is replaced by the fixed no-image path, so clients always
				// receive some thumbnail value.
				if (thumbPath == null || thumbPath.equals("")) {
					// サムネイルが設定されていない場合
					ret.put("thumbnailPath", NO_IMAGE_THUMBNAIL_PATH);
				} else {
					ret.put("thumbnailPath", thumbPath);
				}

				// The JSON keys do not follow the getter names: author is read from getSubtitle
				// and pubcom from getAuthor. Keep this mapping when renaming either side.
				ret.put("author", info.getSubtitle());
				ret.put("pubcom", info.getAuthor());

				if (info.getExtra() != null) {
					ret.put("purchaseDate", formatDate(info.getExtra()));
				}

				ret.put("favoriteNum", info.getCount());
				ret.put("secretFlag", info.getFlag());
				if (info.getDisplayNo() != null) {
					ret.put("lastsubDate", formatDate(info.getDisplayNo()));
				}

				ret.put("mimetype", BookAppUtil.mimeToFileType(info.getPath()));
				// getBookList passes MODE_SERIES for all of its modes except search, which passes
				// MODE_ALL_BOOKMARKS. getBookDetailInfo passes MODE_AUTHOR, the largest field set.
				// Any other value adds nothing beyond the common fields.
				if (type == DbWebAccessUtil.MODE_SERIES) {
					if (info.getDetail() != null) {
						ret.put("startDate", formatDate(info.getDetail()));
					}
					ret.put("bookmarkNum", info.getRank());
					ret.put("markerNum", info.getSortOrder());
					ret.put("kind_flg", info.getSize());
					ret.put("protect", info.getStatus());
					if (info.getGroupName() != null) {
						ret.put("limitDate", formatDate(info.getGroupName()));
					}
				} else if (type == DbWebAccessUtil.MODE_AUTHOR) {
					ret.put("genre", info.getPrevTitle());
					ret.put("bookmarkNum", info.getRank());
					ret.put("markerNum", info.getSortOrder());
					ret.put("detailLong", info.getNextTitle());
					ret.put("detailShort", info.getSeriesName());
					ret.put("kind_flg", info.getSize());
					ret.put("synchronize", info.getLength());
					ret.put("protect", info.getStatus());
					// The value under deletable is whatever BookshelfUtil derives from the status,
					// not a boolean read from info.
					ret.put("deletable", BookshelfUtil.getEmptyMessage(ctx, info.getStatus()));
					ret.put("filesize", info.getFileSize());
					ret.put("series", info.getSourceName());
					if (info.getGroupName() != null) {
						ret.put("limitDate", formatDate(info.getGroupName()));
					}
				} else if (type == DbWebAccessUtil.MODE_ALL_BOOKMARKS) {
					// This put replaces the itemType 6 written earlier. Bookmark listings
					// therefore report 4 for kind 4 and 3 for every other kind.
					if (info.getKind() == 4) {
						ret.put("itemType", info.getKind());
					} else {
						ret.put("itemType", 3);
					}
					ret.put("kind_flg", info.getSize());
					ret.put("protect", info.getStatus());
					ret.put("marker", info.getMemo());
					// Only a non-empty note triggers the bookmark lookup. bookmark and view_id
					// then come from the entry BookmarkStore returns for that note title.
					if (info.getNote() != null && !info.getNote().equals("")) {
						ContentEntry entry = BookmarkStore
								.getBookmarkByTitle(ctx, info.getNote(), 1);
						ret.put("bookmark", entry.getTag());
						ret.put("view_id", entry.getSeq());
					}
					if (info.getGroupName() != null) {
						ret.put("limitDate", formatDate(info.getGroupName()));
					}
				}
			}
		}
		return ret;
	}

	/**
	 * getBookDetailInfo
	 * 
	 * @param ctx
	 *            Context
	 * @param paramStr
	 *            content id
	 * @return JSONObject
	 */
	public static JSONObject getBookDetailInfo(Context ctx, String paramStr)
			throws JSONException {
		// Three outcomes are possible. A null or empty id returns null, which handleRequest turns
		// into B0003. An unknown id returns result false with B0004. A known id returns result
		// true with the full MODE_AUTHOR record.
		LogUtil.debug(LOG_TAG, "getBookDetailInfo called. content_id: "
				+ paramStr);

		JSONObject ret = null;

		if (paramStr != null && !paramStr.equals("")) {
			// 指定データを取得
			ContentInfo2 info = ContentManager.getByKey(ctx, paramStr);

			ret = new JSONObject();
			if (info == null) {
				// 指定されたcontents_idが取得できない場合
				ret.put(DbWebAccessUtil.KEY_RESULT, DbWebAccessUtil.FLAG_FALSE);
				ret.put(DbWebAccessUtil.KEY_ERROR_CODE, "B0004");
				// "B0004"：指定された contents_id が取得できない
			} else {
				ret.put(DbWebAccessUtil.KEY_RESULT, DbWebAccessUtil.FLAG_TRUE);
				ret.put(DbWebAccessUtil.KEY_DATA, buildBookJson(ctx,
						DbWebAccessUtil.MODE_AUTHOR, info));
			}
		} else {
			LogUtil.error(LOG_TAG, "paramStr=null!");
		}
		return ret;
	}

	/**
	 * getBookDetailInfoByKey: getBookDetailInfo のデータのうち key の項目だけを返す
	 * 
	 * @param ctx
	 *            Context
	 * @param paramStr
	 *            content id
	 * @param key
	 *            項目名
	 * @return JSONObject
	 */
	public static JSONObject getBookDetailInfoByKey(Context ctx, String paramStr,
			String key) throws JSONException {
		// Replaces the detail object with the value of that one field. For example, key "title"
		// leaves data holding just the title string. If the field is absent, opt gives null and
		// put removes data, leaving only result.
		JSONObject ret = getBookDetailInfo(ctx, paramStr);
		if (ret != null && ret.has(DbWebAccessUtil.KEY_DATA)) {
			ret.put(DbWebAccessUtil.KEY_DATA,
					ret.getJSONObject(DbWebAccessUtil.KEY_DATA).opt(key));
		}
		return ret;
	}

	/**
	 * 本リスト取得（bklist）
	 * 
	 * @param mode
	 *            mode
	 * @param paramStr
	 *            paramStr
	 * @param ctx
	 *            ctx
	 * @return JSONObject
	 */
	public static JSONObject getBookList(Context ctx, String mode,
			String paramStr) throws JSONException {
		boolean ret_result = true;
		JSONObject ret = new JSONObject();

		// Passed as the second argument to the history, newest, bookmark and list queries below.
		int lifetime = 1;

		// JSON化する項目の種別
		int detailType = MODE_SERIES;

		// 返すcontentsInfo2
		ContentInfo2[] info = null;
		// mode must be non-null because toSortMode calls toUpperCase on it. handleBookListRequest
		// checks this before calling. For example, "search" gives 8, which selects searchByName
		// with bookmark fields.
		int new_mode = toSortMode(mode);

		LogUtil.debug(LOG_TAG, "getBookList, mode=" + mode + ", paramStr: " + paramStr);

		switch (new_mode) {
		case MODE_TITLE: // タイトル順
			info = ContentManager.getAllSeries(ctx);
			break;

		case MODE_SERIES: // シリーズ順
			// A null param marks the response as failed. Because result is written after the
			// switch, the response then carries result false and no data.
			if (paramStr == null) {
				ret_result = false;
				LogUtil.error(LOG_TAG, "paramStr=null!");
				ret.put(DbWebAccessUtil.KEY_RESULT, "B0003");
			}
			info = ContentManager.getContentsByTag(ctx, paramStr);
			break;

		case MODE_AUTHOR: // 著者順
			if (paramStr == null) {
				ret_result = false;
				LogUtil.error(LOG_TAG, "paramStr=null!");
				ret.put(DbWebAccessUtil.KEY_RESULT, "B0003");
			}
			info = ContentManager.searchContents(ctx, paramStr);
			break;

		case MODE_ALL_BOOKMARKS: // 全しおり順
			info = ContentManager.getHistory(ctx, lifetime);
			break;

		case MODE_MY_CLIP: // マイクリップ順
			info = ContentManager.getNewestContents(ctx, lifetime);
			break;

		case MODE_FAVORITE: // お気に入り順
			info = ContentManager.getContentsWithBookmarks(ctx, lifetime);
			break;

		case MODE_UNREAD: // 未読順
			info = ContentManager.getContentsList(ctx, lifetime);
			break;

		case MODE_TAG: // タグ
			info = ContentManager.getByTitleAndAuthor(ctx, paramStr);
			break;

		case MODE_SEARCH: // 検索
			if (paramStr == null) {
				ret_result = false;
				LogUtil.error(LOG_TAG, "paramStr=null!");
				ret.put(DbWebAccessUtil.KEY_ERROR_CODE, "B0003");
			}
			info = ContentManager.searchByName(ctx, paramStr);
			detailType = MODE_ALL_BOOKMARKS;
			break;

		case MODE_PURCHASE: // 新着
			info = ContentManager.getNewContents(ctx);
			break;

		// Also reached for the -1 that toSortMode returns on an unknown mode string. The response
		// is result false with errorCode B0003.
		default:
			LogUtil.debug(LOG_TAG,
					"getBookList, unknown mode! returning error..");
			ret.put(DbWebAccessUtil.KEY_ERROR_CODE, "B0003");
			ret_result = false;
			break;
		}

		// Written after the switch, so it replaces any value a case put under the same key. data
		// is added only when result is true.
		ret.put(DbWebAccessUtil.KEY_RESULT, ret_result);
		if (ret_result) {
			ret.put(DbWebAccessUtil.KEY_DATA, buildBookArray(ctx, detailType, info));
		}

		return ret;
	}

	/**
	 * ここで著者コンテンツ質取得しJSON化
	 * 
	 * @param content
	 *            Content
	 * @return ret
	 * @throws JSONException
	 *             JSONException
	 */
	private static JSONObject buildAuthorJson(Content content)
			throws JSONException {
		JSONObject ret = new JSONObject();
		if (content != null) {

			// authorId and contentsID both come from getContentTitle, while author comes from
			// getContentId. Keep this mapping if either side is renamed.
			ret.put("authorId", content.getContentTitle());
			ret.put("contentsID", content.getContentTitle());
			ret.put("author", content.getContentId());
			ret.put("secretFlag", content.getDeleteFlag());

		}
		return ret;
	}

	/**
	 * ここでマーカ情報取得しJSON化
	 * 
	 * @param item
	 *            ContentEntry
	 * @return ret
	 * @throws JSONException
	 *             JSONException
	 */
	private static JSONObject buildMarkerJson(ContentEntry item)
			throws JSONException {
		JSONObject ret = new JSONObject();
		if (item != null) {
			ret.put("markerId", item.getKey());
			ret.put("kind", item.getType());
			ret.put("viewId", item.getSeq());
			ret.put("currentposition", item.getTag());
			ret.put("page", item.getDescription());
			ret.put("createDate", item.getName());

			// Every type gets the six common fields. Type 1 also gets its offsets, color and
			// marked text. Types 3 and 4 get position and bookmarkColor. Any other type gets only
			// the common fields.
			if (item.getType() == 1) {
				ret.put("position", item.getSortIndex());
				ret.put("flowIndex", item.getSectionId());
				ret.put("startOffset", item.getSectionPage());
				ret.put("endOffset", item.getSectionLine());
				ret.put("markColor", item.getSectionOffset());
				ret.put("markedText", item.getDisplayName());
			} else if (item.getType() == 4 || item.getType() == 3) {
				ret.put("position", item.getSortIndex());
				ret.put("bookmarkColor", item.getSectionStart());
			}
		}
		return ret;
	}

	/**
	 * ここでタグ情報取得しJSON化
	 * 
	 * @param content
	 *            TagRecord
	 * @return ret
	 * @throws JSONException
	 *             JSONException
	 */
	private static JSONObject buildTagJson(TagRecord content)
			throws JSONException {
		JSONObject ret = new JSONObject();
		if (content != null) {

			// contentsID and tagId carry the same key value.
			ret.put("contentsID", content.getKey());
			ret.put("tagId", content.getKey());
			ret.put("tagname", content.getLabel());
			ret.put("secretFlag", content.getMatched());
		}
		return ret;
	}

	/**
	 * データのインサート
	 * 
	 * @param resolver
	 *            ContentResolver
	 * @param tableName
	 *            REQUEST_TABLE_KEY
	 * @param values
	 *            セットする値
	 * @return 挿入できた場合true
	 * @throws JSONException
	 *             JSONException
	 */
	public static boolean insertRow(ContentResolver resolver,
			String tableName, String values) throws JSONException {
		Uri uri = null;
		ContentValues valueSet = new ContentValues();

		uri = Uri.parse(PROVIDER_APP_URI + "/" + tableName);

		// Builds the values exactly as updateRows does, with every column stored as the string
		// form of its JSON value.
		JSONObject obj = new JSONObject(values);
		Iterator<?> keys = obj.keys();
		while (keys.hasNext()) {
			String key = (String) keys.next();
			String value = obj.getString(key);
			valueSet.put(key, value);
		}

		Uri result = resolver.insert(uri, valueSet);

		// The provider signals a failed insert with a null Uri, so true means only that the
		// provider returned a row Uri.
		if (result == null) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * リクエストURIを解析し、func に応じた処理結果を返す
	 * 
	 * @param ctx
	 *            Context
	 * @param uri
	 *            uri
	 * @return String[] { データ, "json" または "jsonp" }
	 */
	public static String[] handleRequest(Context ctx, Uri uri) {

		String result = null;

		// Turns form-style plus signs into spaces before the parameters are decoded. For example,
		// param=a+b reads as "a b", while an encoded %2B still decodes to a real plus.
		uri = Uri.parse(uri.toString().replace("+", " "));

		// parameterを解析する
		String callback = uri.getQueryParameter("callback");

		// A non-null callback makes wrapResponse produce JSONP. Its absence produces plain JSON.
		if (callback != null) {
			LogUtil.debug(LOG_TAG, "got JSONP Request. callback=" + callback);
		}

		String func = uri.getQueryParameter("func");

		if (func == null) {
			LogUtil.error(LOG_TAG, "parameter func was not found.");
			// Unlike the other errors, this result is returned through the final wrapResponse call
			// rather than an early return.
			result = "{{\"result\":false},{\"errorCode\":\"B0003\"}}";
			// 送付されたパラメータエラー

		} else {
			// 関数種別の判定

			JSONObject ret = null;

			boolean matched = false;
			try {
				// Lowercasing makes func case-insensitive, so BKLIST matches FUNC_BOOK_LIST. The
				// FUNC_ constants are distinct, so at most one of the ifs below matches.
				func = func.toLowerCase();

				// ①保有コンテンツIDリストの取得処理
				if (func.equals(FUNC_LOCAL_CONTENT_IDS)) {
					ret = getLocalContentsFromUri(ctx, uri);
					matched = true;
				}

				// ②本リスト（JSON）の取得処理
				if (func.equals(FUNC_BOOK_LIST)) {
					ret = handleBookListRequest(ctx, uri);
					matched = true;
				}

				// ⑦本詳細（JSON）の取得処理
				if (func.equals(FUNC_BOOK_DETAIL)) {
					ret = handleBookDetailRequest(ctx, uri);
					matched = true;
				}

				// ③著者リスト（JSON）の取得処理
				if (func.equals(FUNC_AUTHORS)) {
					ret = handleAuthorsRequest(ctx, uri);
					matched = true;
				}

				// ④タグリスト（JSON）の取得処理
				if (func.equals(FUNC_TAGS)) {
					ret = handleTagsRequest(ctx, uri);
					matched = true;
				}

				// ⑧マーカーリスト（JSON）の取得処理
				if (func.equals(FUNC_BOOKMARK_LIST)) {
					ret = handleBookmarkListRequest(ctx, uri);
					matched = true;
				}

				// ⑤保有コンテンツの削除処理
				if (func.equals(FUNC_DELETE)) {
					ret = handleDeleteRequest(ctx, uri);
					matched = true;
				}

				// ⑥コンテンツのお気に入り設定／解除処理
				if (func.equals(FUNC_FAVORITE)) {
					ret = handleFavoriteRequest(ctx, uri);
					matched = true;
				}

				// ⑨コンテンツの書庫設定／解除処理
				if (func.equals(FUNC_SECRET)) {
					ret = handleSecretRequest(ctx, uri);
					matched = true;
				}

			} catch (JSONException e) {
				e.printStackTrace();
				result = "{\"result\":false,\"errorCode\":\"B0001\"}";
				return wrapResponse(result, callback);

			} catch (SQLiteFullException e) {
				e.printStackTrace();
				result = "{\"result\":false,\"errorCode\":\"B0002\"}";
				return wrapResponse(result, callback);

			} catch (SQLiteException e) {
				e.printStackTrace();
				result = "{\"result\":false,\"errorCode\":\"B0005\"}";
				return wrapResponse(result, callback);
			}

			// A null ret comes from localcids, from bkdetail or bmlist without a param, and from
			// delete with a non-activity context. All of these become the same B0003 response.
			if (!matched || ret == null) {
				// 未定義の関数種別、または処理結果なし
				LogUtil.error(LOG_TAG, "Unknown func request! returning error..");

				result = "{\"result\":false,\"errorCode\":\"B0003\"}";
				// 送付されたパラメータエラー
				return wrapResponse(result, callback);

			} else {
				// 取得結果に合わせてJSONデータを作成して返却する
				result = ret.toString();
			}
		}

		return wrapResponse(result, callback);
	}

	/**
	 * JSON文字列をJSONArray化し、中身をString[]に変換
	 * 
	 * @param str
	 *            str
	 * @return array
	 * @throws JSONException
	 *             JSONException
	 */
	public static String[] jsonArrayToStrings(String str) throws JSONException {
		// A null string throws JSONException, which handleRequest reports as B0001. "" also fails
		// to parse, and "[]" gives an empty array.
		if (str == null) {
			throw new JSONException("str is null");
		}
		JSONArray array = new JSONArray(str);
		String[] strings = new String[array.length()];

		for(int i = 0; i < array.length(); i++) {
			// getString coerces each element, so [1,2] becomes {"1","2"}.
			strings[i] = array.getString(i);
		}

		return strings;
	}

	/**
	 * callbackがnullの場合はraw jsonのまま、JSONPの場合はcallbackでラップする
	 * 
	 * @param json
	 *            json
	 * @param callback
	 *            callback
	 * @return result
	 */
	private static String[] wrapResponse(String json, String callback) {
		String[] result = new String[2];
		// Returns {payload, "json"} or {payload, "jsonp"}. Index 1 tells the caller which kind of
		// text index 0 holds.
		if (callback == null) {
			// raw json
			result[0] = json;
			result[1] = "json";
			LogUtil.debug(LOG_TAG, "returning JSON data: " + result[0]);
		} else {
			// JSONP
			StringBuffer sb = new StringBuffer();
			// The callback name is inserted as given. For example, callback "cb" with
			// {"result":true} gives cb( {"result":true} ).
			sb.append(callback);
			sb.append("( ");
			sb.append(json);
			sb.append(" )");

			result[0] = sb.toString();
			result[1] = "jsonp";
			LogUtil.debug(LOG_TAG, "returning JSONP data: " + result[0]);
		}
		return result;
	}

	/**
	 * GMTの日時文字列を分単位の書式に変換
	 * 
	 * @param dateStr
	 *            String
	 * @return String
	 */
	public static String formatDate(String dateStr) {

		// New formatters are created on every call, so no SimpleDateFormat instance is shared
		// between calls.
		SimpleDateFormat formatOut = new SimpleDateFormat(DATE_FORMAT_MINUTES);
		try {
			SimpleDateFormat formatIn = new SimpleDateFormat(
					DATE_FORMAT_SECONDS);
			formatIn.setTimeZone(TimeZone.getTimeZone(GMT_TIME_ZONE_ID));

			// Input must match the seconds pattern. A string with only minutes fails here and
			// comes back unchanged after the error is logged. Callers check for null before
			// calling.
			Date date = formatIn.parse(dateStr);
			dateStr = formatOut.format(date);
		} catch (ParseException e) {
			LogUtil.error(LOG_TAG, "date formate error", e);
		}

		return dateStr;
	}

	/**
	 * タグリストの取得
	 * 
	 * @return JSONObject
	 */
	public static JSONObject getTagList(Context ctx) throws JSONException {
		LogUtil.debug(LOG_TAG, "getTagList called.");
		// Builds the list from the used tags only. result is always true on this path.
		TagRecord[] results = TagStore.loadUsedTags(ctx);
		JSONArray rec_array = buildTagArray(results);

		JSONObject ret = new JSONObject();
		ret.put(DbWebAccessUtil.KEY_RESULT, DbWebAccessUtil.FLAG_TRUE);
		ret.put(DbWebAccessUtil.KEY_DATA, rec_array);

		return ret;
	}

	/**
	 * BOOK_LISTリクエストを処理
	 * 
	 * @param ctx
	 *            ctx
	 * @param uri
	 *            uri
	 * @return ret
	 * @throws JSONException
	 *             JSONException
	 */
	public static JSONObject handleBookListRequest(Context ctx, Uri uri)
			throws JSONException {
		JSONObject ret;
		String mode = uri.getQueryParameter("mode");

		// This check keeps a null mode away from toSortMode and answers it with result false and
		// B0003.
		if (mode == null) {
			LogUtil.error(LOG_TAG, "parameter mode was not found. returning error..");
			ret = new JSONObject();
			ret.put(DbWebAccessUtil.KEY_RESULT, DbWebAccessUtil.FLAG_FALSE);
			ret.put(DbWebAccessUtil.KEY_ERROR_CODE, "B0003");
		} else {
			String paramStr = uri.getQueryParameter("param");
			ret = getBookList(ctx, mode, paramStr);
		}
		return ret;
	}

	/**
	 * getBookmarkMarkerList
	 * 
	 * @param ctx
	 *            Context
	 * @param paramStr
	 *            content id
	 * @return JSONObject
	 */
	public static JSONObject getBookmarkMarkerList(Context ctx, String paramStr)
			throws JSONException {
		// A null or empty id returns null, which becomes B0003 in handleRequest. A null query
		// result gives B0004, and an empty array gives result true with data [].
		LogUtil.debug(LOG_TAG, "getBookmarkMarkerList called. content_id: "
				+ paramStr);

		JSONObject ret = null;

		if (paramStr != null && !paramStr.equals("")) {
			// 指定データを取得
			ContentEntry[] results = BookmarkStore.queryBookmarks(ctx, paramStr,
					0);

			ret = new JSONObject();
			if (results == null) {
				// 指定されたcontents_idが取得できない場合
				ret.put(DbWebAccessUtil.KEY_RESULT, DbWebAccessUtil.FLAG_FALSE);
				ret.put(DbWebAccessUtil.KEY_ERROR_CODE, "B0004");
				// "B0004"：指定された contents_id が取得できない
			} else {
				ret.put(DbWebAccessUtil.KEY_RESULT, DbWebAccessUtil.FLAG_TRUE);
				ret.put(DbWebAccessUtil.KEY_DATA, buildMarkerArray(results));
			}
		} else {
			LogUtil.error(LOG_TAG, "paramStr=null!");
		}
		return ret;
	}

	/**
	 * お気に入りの処理
	 * 
	 * @param ctx
	 *            ctx
	 * @param flag
	 *            flag
	 * @param paramStr
	 *            paramStr
	 * @return JSONObject
	 */
	public static JSONObject setFavorite(Context ctx, String flag,
			String paramStr) throws JSONException {

		LogUtil.debug(LOG_TAG, "setFavorite called. flag:" + flag
				+ "content_id: " + paramStr);

		JSONObject result = new JSONObject();
		JSONArray errorIds = new JSONArray();

		// 入力パラメータをコンテンツIDの配列に変換する
		String[] cids = jsonArrayToStrings(paramStr);

		// cacheにコミットを行う
		boolean cachecommit = false;

		try {
			// commitContents must succeed before any change is made. If it fails or throws, every
			// input id is returned in data with result false, and nothing below runs.
			cachecommit = TransactionControl.commitContents(ctx
					.getContentResolver());
			if (!cachecommit) {
				// トランザクションのコミットエラー
				result.put(DbWebAccessUtil.KEY_ERROR_CODE, "B0901");
			}
		} catch (SQLiteFullException e1) {
			// トランザクションのコミットエラー
			result.put(DbWebAccessUtil.KEY_ERROR_CODE, "B0901");
		} catch (SQLiteException e1) {
			// トランザクションのコミットエラー
			result.put(DbWebAccessUtil.KEY_ERROR_CODE, "B0901");
		}

		// cacheのコミットエラーの場合
		if (!cachecommit) {

			// 入力引数で渡されたコンテンツIDリストを返す
			for (int i = 0; i < cids.length; i++) {
				errorIds.put(cids[i]);
			}
			result.put(DbWebAccessUtil.KEY_DATA, errorIds);
			result.put(DbWebAccessUtil.KEY_RESULT, cachecommit);

			return result;
		}

		boolean procResult = true;

		// The current favorites are read once, before the loops, and both branches compare input
		// ids against this snapshot.
		ContentInfo2[] orgContents = ContentManager.getContentsWithBookmarks(
				ctx, 1);

		if ("true".equals(flag)) {

			// お気に入りに設定（未登録のコンテンツは登録する）
			for (int ix = 0; ix < cids.length; ix++) {

				// 登録対象のコンテンツ
				String regCid = cids[ix];

				// 既に該当コンテンツが登録されているかの判定
				boolean alreadyFlag = false;
				for (int ifavix = 0; ifavix < orgContents.length; ifavix++) {
					ContentInfo2 orgcontent = orgContents[ifavix];

					if (orgcontent.getContentId().equals(regCid)) {
						alreadyFlag = true;
						break;
					}
				}

				// 登録処理
				if (alreadyFlag
						|| (alreadyFlag == false && ContentManager
								.registerContent(ctx, regCid))) {

					// 登録/お気に入り設定に成功したら次のコンテンツへ
					continue;

				} else {
					// コンテンツ登録処理でエラーが発生
					procResult = false;
					result.put(DbWebAccessUtil.KEY_ERROR_CODE, "B0944");
					break;
				}

			}

			// 処理がすべて成功
			if (procResult) {
				result.put(DbWebAccessUtil.KEY_ERROR_CODE, "B0000");
				// "B0000":処理が正常に終了した
			}

		} else if ("false".equals(flag)) {
			// お気に入りから解除
			for (int ifavix = 0; ifavix < cids.length; ifavix++) {

				boolean orgFlag = false;
				for (int orgix = 0; orgix < orgContents.length; orgix++) {
					ContentInfo2 orgcontent = orgContents[orgix];

					// The scan has no break, but the outcome only depends on whether any match
					// exists.
					if (orgcontent.getContentId().equals(cids[ifavix])) {
						orgFlag = true;
					}
				}

				// お気に入り解除処理のコール
				if (orgFlag) {
					// Ids that are not in the snapshot are skipped without error. The first failed
					// removal stops the loop and leaves B0954.
					if (ContentManager.deleteUnregistered(ctx, cids[ifavix])) {

						continue;

					} else {
						// お気に入り解除処理でエラーが発生
						procResult = false;
						result.put(DbWebAccessUtil.KEY_ERROR_CODE, "B0954");

						break;

					}
				}
			}

			// 処理がすべて成功
			if (procResult) {
				result.put(DbWebAccessUtil.KEY_ERROR_CODE, "B0000");
				// "B0000":処理が正常に終了した
			}

		} else {
			// flagに対する定義が無いのでエラー返却
			procResult = false;
			LogUtil.error(LOG_TAG, "flag:" + flag + " -- Parameter flag should be true/false in lowercase string!");
			result.put(DbWebAccessUtil.KEY_ERROR_CODE, "B0003");
			// "B0003":送付されたパラメータが不手際
		}

		// cacheのロールバック処理
		boolean rollbackResult = false;
		// rollbackContents runs only after success. A failed rollback refreshes the cache and
		// replaces B0000 with B0902. Failed processing skips the rollback and only refreshes the
		// cache.
		if (procResult) {
			// ロールバック処理を行う
			try {
				rollbackResult = TransactionControl
						.rollbackContents(ctx.getContentResolver());
				if (!rollbackResult) {
					// トランザクションのロールバックエラー
					refreshCache(ctx);
					result.put(DbWebAccessUtil.KEY_ERROR_CODE, "B0902");
				}
			} catch (SQLiteFullException e) {
				// トランザクションのロールバックエラー
				refreshCache(ctx);
				result.put(DbWebAccessUtil.KEY_ERROR_CODE, "B0902");
			} catch (SQLiteException e) {
				// トランザクションのロールバックエラー
				refreshCache(ctx);
				result.put(DbWebAccessUtil.KEY_ERROR_CODE, "B0902");
			}
		} else {
			// cacheのrefreshを行う
			refreshCache(ctx);
		}

		// rollbackResult stays false on every failure path, so data then lists every input id, not
		// only the ones that failed. A full success gives
		// {"errorCode":"B0000","data":[],"result":true}.
		if (rollbackResult == false) {
			for (int ix = 0; ix < cids.length; ix++) {
				errorIds.put(cids[ix]);
			}
		}
		result.put(DbWebAccessUtil.KEY_DATA, errorIds);
		result.put(DbWebAccessUtil.KEY_RESULT, rollbackResult);
		return result;
	}

	/**
	 * モード文字列をモード番号に変換（該当なしは -1）
	 * 
	 * @param paramStr
	 *            paramStr
	 * @return int
	 */
	private static int toSortMode(String paramStr) {

		int result = -1;

		// Comparison is case-insensitive, so "title" and "Title" both give 0. paramStr must not be
		// null.
		if (paramStr.toUpperCase().equals(SORT_TITLE)) {
			result = MODE_TITLE;
		} else if (paramStr.toUpperCase().equals(SORT_SERIES)) {
			result = MODE_SERIES;
		} else if (paramStr.toUpperCase().equals(SORT_AUTHOR)) {
			result = MODE_AUTHOR;
		} else if (paramStr.toUpperCase().equals(SORT_ALL_BOOKMARKS)) {
			result = MODE_ALL_BOOKMARKS;
		} else if (paramStr.toUpperCase().equals(SORT_MY_CLIP)) {
			result = MODE_MY_CLIP;
		} else if (paramStr.toUpperCase().equals(SORT_FAVORITE)) {
			result = MODE_FAVORITE;
		} else if (paramStr.toUpperCase().equals(SORT_UNREAD)) {
			result = MODE_UNREAD;
		} else if (paramStr.toUpperCase().equals(SORT_TAG)) {
			result = MODE_TAG;
		} else if (paramStr.toUpperCase().equals(SORT_SEARCH)) {
			result = MODE_SEARCH;
		} else if (paramStr.toUpperCase().equals(SORT_PURCHASE)) {
			result = MODE_PURCHASE;
		}

		return result;
	}

	/**
	 * 著者リストの取得
	 * 
	 * @param ctx
	 *            ctx
	 * @param uri
	 *            uri
	 * @return ret
	 * @throws JSONException
	 *             JSONException
	 */
	public static JSONObject handleAuthorsRequest(Context ctx, Uri uri)
			throws JSONException {
		// The Uri is not read, and author lists take no parameters.
		return getAuthorList(ctx);
	}

	/**
	 * コンテンツの削除処理
	 * 
	 * @param ctx
	 *            ctx
	 * @param paramStr
	 *            paramStr
	 * @return JSONObject（ctxがCloudShelfActivityでない場合はnull）
	 */
	public static JSONObject deleteContents(Context ctx, String paramStr)
			throws JSONException {

		JSONObject resultObj = null;

		// A context that is not a CloudShelfActivity returns null, which handleRequest turns into
		// B0003.
		if (!(ctx instanceof CloudShelfActivity)) {

			LogUtil.error(LOG_TAG, "deleteContents. context is not CloudShelfActivity");
			return resultObj;

		}

		LogUtil.debug(LOG_TAG, "deleteContents called. content_id: " + paramStr);

		JSONObject responceData = new JSONObject();

		// JSON文字列をJSONArray化し、中身をString[]に変換
		String[] cids = jsonArrayToStrings(paramStr);

		// 別スレッドで削除を実行する
		new Thread(new DeleteTask(ctx, cids, ctx)).start();

		responceData.put(DbWebAccessUtil.KEY_ERROR_CODE, "B0000");

		responceData.put(DbWebAccessUtil.KEY_RESULT, true);

		return responceData;
	}

	/**
	 * コンテンツの書庫化処理
	 * 
	 * @param ctx
	 *            ctx
	 * @param flag
	 *            flag
	 * @param paramStr
	 *            paramStr
	 * @return JSONObject
	 */
	public static JSONObject setSecret(Context ctx, String flag, String paramStr)
			throws JSONException {

		LogUtil.debug(LOG_TAG, "setSecret called. flag:" + flag
				+ "content_id: " + paramStr);

		JSONObject result = new JSONObject();
		JSONArray errorIds = new JSONArray();

		// 入力パラメータをコンテンツIDの配列に変換する
		String[] cids = jsonArrayToStrings(paramStr);

		// cacheにコミットを行う
		boolean cachecommit = false;
		boolean procResult = true;

		try {
			// Same commit rule as setFavorite. A failed commit returns every input id with result
			// false.
			cachecommit = TransactionControl.commitContents(ctx
					.getContentResolver());
			if (!cachecommit) {
				// トランザクションのコミットエラー
				result.put(DbWebAccessUtil.KEY_ERROR_CODE, "B0901");
			}
		} catch (SQLiteFullException e1) {
			// トランザクションのコミットエラー
			result.put(DbWebAccessUtil.KEY_ERROR_CODE, "B0901");
		} catch (SQLiteException e1) {
			// トランザクションのコミットエラー
			result.put(DbWebAccessUtil.KEY_ERROR_CODE, "B0901");
		}

		// cacheのコミットエラーの場合
		if (!cachecommit) {

			// 入力引数で渡されたコンテンツIDリストを返す
			for (int i = 0; i < cids.length; i++) {
				errorIds.put(cids[i]);
			}
			result.put(DbWebAccessUtil.KEY_DATA, errorIds);
			result.put(DbWebAccessUtil.KEY_RESULT, cachecommit);

			return result;
		}

		// Set when at least one id was actually changed. Only then is the shelf change notified
		// after a successful rollback.
		boolean delThisTime = false;

		// This snapshot is what decides the result of the getFlag() checks in both branches below.
		ContentInfo2[] orgContents = ContentManager.getByTitleAndAuthor(ctx,
				String.valueOf(-1));

		// 書庫化設定／解除処理
		if ("true".equals(flag)) {

			for (int ix = 0; ix < cids.length; ix++) {
				boolean alreadySecret = false;
				String regCid = cids[ix];

				for (int oix = 0; oix < orgContents.length; oix++) {
					ContentInfo2 orgContent = orgContents[oix];

					if (orgContent.getContentId().equals(regCid)) {
						// An id found with a non-zero flag is skipped. Every other id, including
						// one absent from the snapshot, goes to removeContent.
						if (orgContent.getFlag() != 0) {
							alreadySecret = true;
							break;
						}
					}
				}

				if (alreadySecret) {
					continue;
				}

				if (ContentManager.removeContent(ctx, regCid, false)) {

					delThisTime = true;

					continue;

				} else {
					procResult = false;
					result.put(DbWebAccessUtil.KEY_ERROR_CODE, "B0944");

					break;
				}
			}

			// 処理がすべて成功
			if (procResult) {
				result.put(DbWebAccessUtil.KEY_ERROR_CODE, "B0000");
				// "B0000":処理が正常に終了した
			}

		} else if ("false".equals(flag)) {

			// 書庫化解除
			for (int ifavix = 0; ifavix < cids.length; ifavix++) {

				boolean orgFlag = false;
				boolean alreadyUnSecret = false;
				String chkCid = cids[ifavix];

				for (int orgix = 0; orgix < orgContents.length; orgix++) {

					ContentInfo2 orgcontent = orgContents[orgix];
					if (orgcontent.getContentId().equals(chkCid)) {

						orgFlag = true;

						if (orgcontent.getFlag() != 0) {
							alreadyUnSecret = true;
						}
					}
				}

				// deleteRegistered runs only for ids present in the snapshot with a non-zero flag.
				// All other ids are skipped without error.
				if (orgFlag && alreadyUnSecret) {
					if (ContentManager.deleteRegistered(ctx, chkCid, false)) {

						delThisTime = true;

						continue;

					} else {
						// 対象コンテンツ削除エラー（書庫解除）
						procResult = false;
						result.put(DbWebAccessUtil.KEY_ERROR_CODE, "B0954");

						break;

					}
				}
			}

			// 処理がすべて成功
			if (procResult) {
				result.put(DbWebAccessUtil.KEY_ERROR_CODE, "B0000");
				// "B0000":処理が正常に終了した
			}

		} else {
			// flagに対する定義が無いのでエラー返却
			procResult = false;
			LogUtil.error(LOG_TAG, "flag:" + flag + " -- Parameter flag should be true/false in lowercase string!");
			result.put(DbWebAccessUtil.KEY_ERROR_CODE, "B0003");
			// "B0003":送付されたパラメータが不手際
		}

		boolean rollbackResult = false;
		if (procResult) {
			// ロールバック処理を行う
			try {
				rollbackResult = TransactionControl
						.rollbackContents(ctx.getContentResolver());
				if (!rollbackResult) {
					// トランザクションのロールバックエラー
					refreshCache(ctx);
					result.put(DbWebAccessUtil.KEY_ERROR_CODE, "B0902");
				} else {
					// 書庫設定に変更があった場合は変更を通知する
					if (delThisTime) {
						ctx.getContentResolver()
								.notifyChange(
										ProviderHelper.ALLSHELF_CHANGED_URI,
										null);
					}
				}
			} catch (SQLiteFullException e) {
				// トランザクションのロールバックエラー
				refreshCache(ctx);
				result.put(DbWebAccessUtil.KEY_ERROR_CODE, "B0902");
			} catch (SQLiteException e) {
				// トランザクションのロールバックエラー
				refreshCache(ctx);
				result.put(DbWebAccessUtil.KEY_ERROR_CODE, "B0902");
			}
		} else {
			// cacheのrefreshを行う
			refreshCache(ctx);
		}

		// As in setFavorite, any failure returns every input id in data with result false.
		if (rollbackResult == false) {
			for (int ix = 0; ix < cids.length; ix++) {
				errorIds.put(cids[ix]);
			}
		}
		result.put(DbWebAccessUtil.KEY_DATA, errorIds);
		result.put(DbWebAccessUtil.KEY_RESULT, rollbackResult);
		return result;
	}

	/**
	 * DBをロールバックした時にCacheも含めてfetchし直す。
	 * 
	 * @param ctx
	 *            ctx
	 */
	private static void refreshCache(Context ctx) {
		// 再fetchを行う
		try {
			// beginContents is used here to fetch the data again. Both exceptions are printed and
			// swallowed so that callers can still finish their error response.
			TransactionControl.beginContents(ctx.getContentResolver());
		} catch (SQLiteFullException e) {
			e.printStackTrace();
		} catch (SQLiteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * タグリストの取得
	 * 
	 * @param ctx
	 *            ctx
	 * @param uri
	 *            uri
	 * @return ret
	 * @throws JSONException
	 *             JSONException
	 */
	public static JSONObject handleTagsRequest(Context ctx, Uri uri)
			throws JSONException {
		// The Uri is not read.
		return getTagList(ctx);
	}

	/**
	 * 本の削除処理
	 * 
	 * @param ctx
	 *            ctx
	 * @param paramStr
	 *            paramStr
	 * @return JSONObject
	 */
	public static JSONObject deleteBooks(Context ctx, String paramStr)
			throws JSONException {

		boolean result = true;
		LogUtil.debug(LOG_TAG, "deleteContents called. content_id: " + paramStr);

		JSONObject responceData = new JSONObject();

		JSONArray errorIds = new JSONArray();

		// JSON文字列をJSONArray化し、中身をString[]に変換
		String[] cids = jsonArrayToStrings(paramStr);

		// registerBackup is tried for every id without stopping at a failure. For example, for
		// ["a","b"] where b fails, data is ["b"] and result is false.
		for (int i = 0; i < cids.length; i++) {
			boolean pr = ContentManager.registerBackup(ctx, cids[i]);
			if (!pr) {
				result = false;
				errorIds.put(cids[i]);
			}
		}

		// The error code is B0000 even when some ids fail, so callers must check result and data
		// instead.
		responceData.put(DbWebAccessUtil.KEY_ERROR_CODE, "B0000");

		responceData.put(DbWebAccessUtil.KEY_DATA, errorIds);

		responceData.put(DbWebAccessUtil.KEY_RESULT, result);

		return responceData;
	}

	/**
	 * 本詳細の取得
	 * 
	 * @param ctx
	 *            ctx
	 * @param uri
	 *            uri
	 * @return ret
	 * @throws JSONException
	 *             JSONException
	 */
	public static JSONObject handleBookDetailRequest(Context ctx,
			Uri uri) throws JSONException {
		JSONObject ret;
		// The content id is passed as plain text, not JSON. A missing param yields null and then
		// B0003.
		String contentid = uri.getQueryParameter("param");
		ret = getBookDetailInfo(ctx, contentid);

		return ret;
	}

	/**
	 * マーカリストの取得
	 * 
	 * @param ctx
	 *            ctx
	 * @param uri
	 *            uri
	 * @return ret
	 * @throws JSONException
	 *             JSONException
	 */
	public static JSONObject handleBookmarkListRequest(Context ctx,
			Uri uri) throws JSONException {
		JSONObject ret;
		// Same param handling as handleBookDetailRequest, but the answer is built from
		// BookmarkStore rather than ContentManager.
		String contentid = uri.getQueryParameter("param");
		ret = getBookmarkMarkerList(ctx, contentid);

		return ret;
	}

	/**
	 * 削除リクエストを処理
	 * 
	 * @param ctx
	 *            ctx
	 * @param uri
	 *            uri
	 * @return ret
	 * @throws JSONException
	 *             JSONException
	 */
	public static JSONObject handleDeleteRequest(Context ctx, Uri uri)
			throws JSONException {
		JSONObject ret = null;
		// param must be JSON array text of content ids, such as ["a","b"] after URL decoding.
		String cids = uri.getQueryParameter("param");
		ret = deleteContents(ctx, cids);
		return ret;
	}

	/**
	 * お気に入りリクエストを処理
	 * 
	 * @param ctx
	 *            ctx
	 * @param uri
	 *            uri
	 * @return ret
	 * @throws JSONException
	 *             JSONException
	 */
	public static JSONObject handleFavoriteRequest(Context ctx, Uri uri)
			throws JSONException {
		JSONObject ret = null;
		// flag must be the exact lowercase "true" or "false". param is JSON array text of content
		// ids.
		String flag = uri.getQueryParameter("flag");
		String cids = uri.getQueryParameter("param");
		ret = setFavorite(ctx, flag, cids);

		return ret;
	}

	/**
	 * 書庫設定リクエストを処理
	 * 
	 * @param ctx
	 *            ctx
	 * @param uri
	 *            uri
	 * @return ret
	 * @throws JSONException
	 *             JSONException
	 */
	public static JSONObject handleSecretRequest(Context ctx, Uri uri)
			throws JSONException {
		JSONObject ret = null;
		// Same parameters as handleFavoriteRequest, applied to the secret setting through
		// setSecret.
		String flag = uri.getQueryParameter("flag");
		String cids = uri.getQueryParameter("param");
		ret = setSecret(ctx, flag, cids);

		return ret;
	}

	/**
	 * ①保有コンテンツIDリストの取得処理（未実装）
	 * 
	 * @param ctx
	 *            ctx
	 * @param uri
	 *            uri
	 * @return null
	 */
	public static JSONObject getLocalContentsFromUri(Context ctx, Uri uri) {
		// Returns null on every call, so func localcids always produces the B0003 response in
		// handleRequest.
		LogUtil.debug(LOG_TAG, "getLocalContents called.");

		return null;
	}
}
