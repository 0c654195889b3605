package jp.co.welrirel.exapps.thumbnailview.provider;

import android.net.Uri;

/**
 * ページ情報のinterface.
 */
public interface ViewContract {
	
	/** テーブル名定義*/
	public static final String TABLE_VIEW = "view";
	/** ビューパスID カラム名定義*/
	public static final String COLUMN_VIEW_ID = "view_id";
	/** ルートフォルダ カラム名定義*/
	public static final String COLUMN_ROOT_FOLDER = "root_folder";
	/** 前ビューID カラム名定義*/
	public static final String COLUMN_PREV_ID = "prev_id";
	/** 次ビューID カラム名定義*/
	public static final String COLUMN_NEXT_ID = "next_id";
	/** エフェクト カラム名定義*/
	public static final String COLUMN_EFFECT = "effect";
	/** ページ送り方向 カラム名定義*/
	public static final String COLUMN_BINDING = "binding";
	/** タイトル カラム名定義*/
	public static final String COLUMN_CAPTION = "caption";
	/** ボリューム番号 カラム名定義*/
	public static final String COLUMN_VOLUME_NUM = "volume_num";
	/** URI定義*/
	public static final Uri CONTENT_URI = Uri.parse("content://thumbnailviewlocal/viewid");
}
