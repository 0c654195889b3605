/*
 * Routes queries on the content database by URI. The viewid path reads tbl_viewID, and the
 * thumbnail path reads tbl_thumbnail, sorted by dsp_order ascending when no sort is given. A null
 * or closed database, or a query that throws (the error is logged), yields a null cursor. An
 * unmatched URI throws IllegalArgumentException, but only when the database is open.
 */
package jp.co.welrirel.exapps.thumbnailview.provider;

import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import jp.co.welrirel.util.log.LogUtil;

/**
 * サムネイル情報にクエリーを提供する。
 */
public class ThumbnailQuery {

	private static final String TAG = "ThumbnailViewLocalProvider";

	/** テーブル */
	private static final String TABLE_VIEW ="tbl_viewID";
	private static final String TABLE_THUMBNAIL = "tbl_thumbnail";

	private static final String AUTHORITY = "thumbnailviewlocal";

	private static final int MATCH_ROOT = 1;
	private static final int MATCH_VIEW_ID = 2;
	private static final int MATCH_THUMBNAIL = 3;

	private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

	
	static {
		// The root URI is registered, but query has no case for MATCH_ROOT, so it reaches the
		// default branch and throws.
		URI_MATCHER.addURI(AUTHORITY, null, MATCH_ROOT);
		URI_MATCHER.addURI(AUTHORITY, "viewid", MATCH_VIEW_ID);
		URI_MATCHER.addURI(AUTHORITY, "thumbnail", MATCH_THUMBNAIL);
	}

	
	/**
	 * コンストラクタ.
	 */
	private ThumbnailQuery() {
	}
	
	
	/**
	 *{@link Cursor} for URI.
	 * 
	 * @param database データベースオブジェクト
	 * @param uri URI
	 * @param projection ビュー
	 * @param selection 選択範囲
	 * @param selectionArgs 選択範囲値
	 * @param sort ソート
	 * 
	 * @return URIから取得したカーソルオブジェクト
	 */
	public static Cursor query(final SQLiteDatabase database, final Uri uri, final String[] projection, final String selection, final String[] selectionArgs, final String sort) {
		String orderby = null;
		String table = null;
		
		Cursor cursor = null;
		// A null or closed database returns null before the URI is checked at all.
		if (database != null && database.isOpen()) {
			switch (URI_MATCHER.match(uri)) {
				case MATCH_VIEW_ID:
					table = TABLE_VIEW;
					// The view table uses the caller's sort as given; a null sort leaves the row
					// order to SQLite.
					orderby = sort;
					try {
						cursor = database.query(table, projection, selection, selectionArgs, null, null, orderby);
					} catch (Exception e) {
						LogUtil.error(TAG, "table [" + TABLE_VIEW + "] query error." , e);
					}
					break;

				case MATCH_THUMBNAIL:
					table = TABLE_THUMBNAIL;
					// A null or empty sort falls back to the contract's default order.
					orderby = TextUtils.isEmpty(sort) ? ThumbnailContract.DEFAULT_SORT_ORDER : sort;
					try {
						cursor = database.query(table, projection, selection, selectionArgs, null, null, orderby);
					} catch (Exception e) {
						LogUtil.error(TAG, "table [" + TABLE_THUMBNAIL + "] query error." , e);
					}
					break;

				default:
					throw new IllegalArgumentException("Unknown URI " + uri);
			}
		}

		return cursor;
	}
}
