package jp.co.welrirel.exapps.thumbnailview.provider;

import android.net.Uri;

/**
 * サムネイル情報のinterface
 */
public interface ThumbnailContract {
	
	/** サムネイルIDカラム名定義*/
	public static final String COLUMN_THUMBNAIL_ID = "thumbnail_id";
	/** コンテンツIDカラム名定義*/
	public static final String COLUMN_VIEW_ID = "view_id";
	/** 表示順カラム名定義*/
	public static final String COLUMN_DSP_ORDER = "dsp_order";
	/** levelカラム名定義*/
	public static final String COLUMN_LEVEL = "level";
	/** コンテンツ（サムネイル）の横サイズカラム名定義*/
	public static final String COLUMN_WIDTH = "width";
	/** コンテンツ（サムネイル）の縦サイズカラム名定義*/
	public static final String COLUMN_HEIGHT = "height";
	/** コンテンツ背景色カラム名定義*/
	public static final String COLUMN_BG_COLOR = "bgcolor";
	/** ページ表現カラム名定義"*/
	public static final String COLUMN_PAGE_EXPRESSION = "page_expression";
	/** ファイルタイプカラム名定義"*/
	public static final String COLUMN_FILE_TYPE = "file_type";
	/** ファイル名カラム名定義"*/
	public static final String COLUMN_FILE_NAME = "file_name";
	/** サムネイルキャプションカラム名定義"*/
	public static final String COLUMN_CAPTION = "caption";
	/** リンク先カラム名定義"*/
	public static final String COLUMN_LINK = "link";
	/** URI定義*/
	public static final Uri CONTENT_URI = Uri.parse("content://thumbnailviewlocal/thumbnail");
	/** デフォルトのソート順定義*/
	public static final String DEFAULT_SORT_ORDER = "dsp_order ASC";
}
