/*
 * Describes mst_contents, a wide table of per-content metadata (titles, series, authors,
 * publishers, genres, dates, prices, local file paths, three BLOB columns and several flags), and
 * the hooks that adjust its reads and writes. Inserts and updates both get update_date stamped.
 * Unlike BookmarkTable, no ID is generated, so contents_id comes only from the caller's values.
 * Deletion is logical: getDefaultValues yields values setting delete_flag to 1, and
 * getDefaultSelection hides such rows. The name constants are taken from COLUMNS by row index.
 * COLUMNS must stay declared above them, because Java rejects that forward reference in a static
 * initializer.
 */
package jp.co.welrirel.bsfw.cmc.provider;

import android.content.ContentValues;

/**
 * コンテンツ情報テーブル定義
 *
 */
public final class ContentsTable extends TableDefinition {
	/** コンテンツ種別 通常. */
	public static final int KIND_NORMAL = 0;
	/** コンテンツ種別 書籍. */
	public static final int KIND_BOOK = 1;
	/** コンテンツ種別 雑誌. */
	public static final int KIND_MAGAZINE = 2;
	/** コンテンツ種別 シリーズ. */
	public static final int KIND_SERIES = 4;
	/** コンテンツ種別 サンプル. */
	public static final int KIND_SAMPLE = 8;
	/** コンテンツ種別 附録. */
	public static final int KIND_EXTRA = 9;

	/** サブスクリプションなし. */
	public static final int SUB_NONE = 0;
	/** サブスクリプションあり. */
	public static final int SUB_PARTIAL = 1;

	/** フリーサンプル. */
	public static final int KIND_FREE = 1;

	/** viewer制限なし(viewerが制限する). */
	public static final int RESTRICTED_NONE = 0;

	/** pin設定なし */
	public static final int PIN_NONE = 0;
	/** pin設定あり */
	public static final int PIN_SET = 1;

	/** コンテンツエンティティ名. */
	public static final String NAME = "contents";
	/** コンテンツテーブル名. */
	public static final String  	TABLE_NAME = "mst_contents";
	/** 限定名項目（テーブル名prefix）. */
	public static final String    QUALIFIED_PREFIX = TABLE_NAME + ".";
	/** コンテンツテーブル定義. */
	public static final String[][] 	COLUMNS = {
		{ "contents_id",	 	    	  "TEXT" },
		{ "title",	 		    		  "TEXT" },
		{ "title_kana",	 	    		  "TEXT" },
		{ "series",	 			    	  "TEXT" },
		{ "series_kana",	 	    	  "TEXT" },
		{ "series_id",	 			      "TEXT" },
		{ "author",	 			    	  "TEXT" },
		{ "author_kana",	    			  "TEXT" },
		{ "author_sex",	 	    		  "TEXT" },
		{ "author_role",	    			  "TEXT" },
		{ "author_id",	 	    		  "TEXT" },
		{ "pubcom",	 	    			  "TEXT" },
		{ "pubcom_kana",	    			  "TEXT" },
		{ "pubcom_id",	 	    		  "TEXT" },
		{ "rate",	 		    		  "TEXT" },
		{ "detailinfo",	    			  "TEXT" },
		{ "kind_flg",	 		    	  "INTEGER" },
		{ "sub_flg",	     		  "INTEGER" },
		{ "sub_count",	 	    		  "INTEGER" },
		{ "purchase_date",	    		  "TEXT" },
		{ "lastsub_date",	 	    	  "TEXT" },
		{ "update_date",	     		  "TEXT" },
		{ "comment",	    				  "TEXT" },
		{ "revision",	 					  "TEXT" },
		{ "subtitle",	    				  "TEXT" },
		{ "subtitle_kana",	    		  "TEXT" },
		{ "detailinfo_short",	    		  "TEXT" },
		{ "keyword",	    				  "TEXT" },
		{ "target",	    					  "TEXT" },
		{ "restricted",	 				      "INTEGER" },
		{ "brand",	 	    				  "TEXT" },
		{ "brand_kana",	    			  "TEXT" },
		{ "brand_id",	 	    			  "TEXT" },
		{ "genre",	 	    				  "TEXT" },
		{ "genre_kana",	    			  "TEXT" },
		{ "genre_id",	 	    			  "TEXT" },
		{ "category",	 	    			  "TEXT" },
		{ "category_kana",	    		  "TEXT" },
		{ "category_id",	 	    		  "TEXT" },
		{ "label",	 	    				  "TEXT" },
		{ "start_date",	 	    		  "TEXT" },
		{ "end_date",	 	    			  "TEXT" },
		{ "price",	 	    				  "TEXT" },
		{ "sales_price",	    			  "TEXT" },
		{ "pop",	 		    			  "TEXT" },
		{ "client_kind",	    			  "TEXT" },
		{ "detail_url",	 	    		  "TEXT" },
		{ "contents_filename",	    	     "TEXT" },
		{ "contents_filepath",	    		  "TEXT" },
		{ "thumbnail_filepath",	    	     "TEXT" },
		{ "limit_date",	 	    		  "TEXT" },
		{ "parent_id",	    			  "TEXT" },
		{ "mime_type",	    			  "TEXT" },
		{ "titleindex",	    			  "TEXT" },
		{ "volume_count",	    			  "INTEGER" },
		{ "file_name",	    			  "TEXT" },
		{ "create_date",	    			  "TEXT" },
		{ "title_img",	    			  "BLOB" },
		{ "url",			    			  "TEXT" },
		{ "capture",	    				  "BLOB" },
		{ "xmlfile",	    				  "BLOB" },
		{ "newarrival_date",	    		  "TEXT" },
		{ "pin_flg",	    		  "INTEGER" },
		{ "readfin_date",	    		  "TEXT" },
		{ "delete_flag",      			  "INTEGER DEFAULT 0" },
		{ "drm_flg",      		  		  "INTEGER" },
		{ "page_count",      		  	  "INTEGER" },
		{ "synchronized",      			  "INTEGER DEFAULT 0" },
        { "protected",                    "INTEGER DEFAULT 0" }		
		};

	/** コンテンツID. */
	public static final String 	CONTENTS_ID = COLUMNS[0][0];
	/** タイトル. */
	public static final String 	TITLE = COLUMNS[1][0];
	/** タイトルカナ. */
	public static final String 	TITLE_KANA = COLUMNS[2][0];
	/** シリーズ. */
	public static final String 	SERIES = COLUMNS[3][0];
	/** シリーズカナ. */
	public static final String 	SERIES_KANA = COLUMNS[4][0];
	/** シリーズID. */
	public static final String	SERIES_ID = COLUMNS[5][0];
	/** 著者(著者マスタの著者). */
	public static final String 	AUTHOR = COLUMNS[6][0];
	/** 著者カナ. */
	public static final String 	AUTHOR_KANA = COLUMNS[7][0];
	/** 著者性別. */
	public static final String 	AUTHOR_SEX = COLUMNS[8][0];
	/** 著者ロール. */
	public static final String 	AUTHOR_ROLE = COLUMNS[9][0];
	/** 著者ID. */
	public static final String 	AUTHOR_ID = COLUMNS[10][0];
	/** 出版社. */
	public static final String 	PUBCOM = COLUMNS[11][0];
    /** 出版社カナ. */
    public static final String 	PUBCOM_KANA = COLUMNS[12][0];
    /** 出版社ID. */
    public static final String 	PUBCOM_ID = COLUMNS[13][0];
    /** 評価. */
	public static final String 	RATE = COLUMNS[15][0];
	/** 紹介文. */
	public static final String 	DETAILINFO = COLUMNS[16][0];
	/** 購入日. */
	public static final String 	PURCHASE_DATE = COLUMNS[19][0];
	/** 最新サンプル日. */
	public static final String 	LASTSUB_DATE = COLUMNS[20][0];
	/** 更新日. */
	public static final String  UPDATE_DATE = COLUMNS[21][0];
	/** Ｖｅｒｉｏｎ. */
	public static final String 	REVISION = COLUMNS[23][0];
	/** サブタイトル. */
	public static final String 	SUBTITLE = COLUMNS[24][0];
	/** サブタイトルカナ. */
	public static final String 	SUBTITLE_KANA = COLUMNS[25][0];
	/** 紹介文(短). */
	public static final String 	DETAILINFO_SHORT = COLUMNS[26][0];
	/** キーワード. */
	public static final String 	KEYWORD = COLUMNS[27][0];
	/** ターゲット. */
	public static final String 	TARGET = COLUMNS[28][0];
	/** 機内制限. */
	public static final String 	RESTRICTED = COLUMNS[29][0];
	/** ブランド. */
	public static final String 	BRAND = COLUMNS[30][0];
	/** ブランドカナ. */
	public static final String 	BRAND_KANA = COLUMNS[31][0];
	/** ブランドID. */
	public static final String 	BRAND_ID = COLUMNS[32][0];
	/** ジャンル. */
	public static final String 	GENRE = COLUMNS[33][0];
	/** ジャンルカナ. */
	public static final String 	GENRE_KANA = COLUMNS[34][0];
	/** ジャンルID. */
	public static final String 	GENRE_ID = COLUMNS[35][0];
	/** カテゴリ. */
	public static final String 	CATEGORY = COLUMNS[36][0];
	/** カテゴリカナ. */
	public static final String 	CATEGORY_KANA = COLUMNS[37][0];
	/** カテゴリID. */
	public static final String 	CATEGORY_ID = COLUMNS[38][0];
	/** ラベル. */
	public static final String 	LABEL = COLUMNS[39][0];
	/** 開始日. */
	public static final String 	START_DATE = COLUMNS[40][0];
	/** 終了日. */
	public static final String 	END_DATE = COLUMNS[41][0];
	/** 定価. */
	public static final String 	PRICE = COLUMNS[42][0];
	/** 販売価格. */
	public static final String 	SALES_PRICE = COLUMNS[43][0];
	/** POP. */
	public static final String 	POP = COLUMNS[44][0];
	/** 端末種別. */
	public static final String 	CLIENT_KIND = COLUMNS[45][0];
	/** 詳細URL. */
	public static final String 	DETAIL_URL = COLUMNS[46][0];
	/** ファイル名. */
	public static final String  CONTENTS_FILENAME = COLUMNS[47][0];
	/** ファイルパス(ローカルの本のファイル). */
	public static final String  CONTENTS_FILEPATH = COLUMNS[48][0];
	/** サムネイルパス(ローカルのサムネイルファイル). */
	public static final String 	THUMBNAIL_FILEPATH = COLUMNS[49][0];
	/** 期限日. */
	public static final String 	LIMIT_DATE = COLUMNS[50][0];
	/** 親ID. */
	public static final String 	PARENT_ID = COLUMNS[51][0];
	/** マイムタイプ. */
	public static final String 	MIME_TYPE = COLUMNS[52][0];
	/** タイトルインデックス. */
	public static final String 	TITLEINDEX = COLUMNS[53][0];
	/** 巻数. */
	public static final String 	VOLUME_COUNT = COLUMNS[54][0];
    /** 同期. */
    public static final String  SYNCHRONIZED = COLUMNS[67][0];
    /** 書籍への保護設定。protectedで実現 ***/
    public static final String  PROTECTED = COLUMNS[68][0];
	/** 論理削除フラグ. */
	public static final String 	DELETE_FLAG = COLUMNS[64][0];

	/**
	 * Each entry is an index name and its column list; getCreateIndexSql renders, for example,
	 * CREATE INDEX IF NOT EXISTS mc_idx_auther_2 ON mst_contents (author_kana ASC, series_kana
	 * ASC);. Two-column entries order rows by the first column and then by the second within it.
	 * mc_idx_purchasedate leads with series_kana, so it orders purchase dates within a series.
	 * mc_idx_startdate puts rows sharing a parent_id newest start_date first. getDropIndexSql
	 * drops by these names, so a renamed entry no longer matches an index created under its old
	 * name.
	 */
	private static final String[][] INDEXES = {
	    {"mc_idx_title",                          // セカンダリインデックス1
		    TITLE_KANA + " ASC" },
	    {"mc_idx_auther_1",                      // セカンダリインデックス2
		    AUTHOR_KANA + " ASC"},
	    {"mc_idx_auther_2",                      // セカンダリインデックス3
            AUTHOR_KANA + " ASC, "
            + SERIES_KANA + " ASC"},
	    {"mc_idx_genre_1",                       // セカンダリインデックス4
		    GENRE_KANA + " ASC"},
	    {"mc_idx_genre_2",                       // セカンダリインデックス5
            GENRE_KANA + " ASC, "
            + SERIES_KANA + " ASC" },
	    {"mc_idx_pubcom_1",                      // セカンダリインデックス6
		    PUBCOM_KANA + " ASC" }, 
	    {"mc_idx_pubcom_2",                      // セカンダリインデックス7
		    PUBCOM_KANA + " ASC, "
    	    + SERIES_KANA + " ASC"},
	    {"mc_idx_contents_id",                   // セカンダリインデックス8
		    CONTENTS_ID + " ASC"},
        {"mc_idx_purchasedate",                   // セカンダリインデックス9
		    SERIES_KANA + " ASC, "
		    + PURCHASE_DATE + " ASC"},
		{"mc_idx_parent_id",                   // セカンダリインデックス10
		    PARENT_ID + " ASC"},
		{"mc_idx_startdate",                   // セカンダリインデックス11
            PARENT_ID + " ASC, "
            + START_DATE + " DESC"}
		
	};

	/* (非 Javadoc)
	 * @see TableDefinition#prepareUpdateValues(android.content.ContentValues)
	 */
	@Override
	public ContentValues prepareUpdateValues(ContentValues values) {
		// A null argument comes back as null, and nothing is stamped.
		if (values != null) {
			// put overwrites any update_date the caller set, so the stored value is the time of
			// this write through the hook, not a date the caller chose.
			values.put(UPDATE_DATE, ProviderHelper.currentTimestamp());
		}
		// Returns the same instance, changed in place, for the caller to write.
		return values;
	}
    /* (非 Javadoc)
    * @see TableDefinition#getEntityName()
    */
    @Override
    public String getEntityName() {
        return NAME;
    }

	/* (非 Javadoc)
	 * @see TableDefinition#prepareInsertValues(android.content.ContentValues)
	 */
	@Override
	public ContentValues prepareInsertValues(ContentValues values) {
		// Same stamping as prepareUpdateValues. No contents_id or other key is added, and a null
		// argument is returned as null.
		if (values != null) {
			// Sets update_date for a new row, replacing any value the caller put for it.
			values.put(UPDATE_DATE, ProviderHelper.currentTimestamp());
		}
		return values;
	}

    /* (非 Javadoc)
    * @see TableDefinition#getTableName()
    */
    @Override
    public String getTableName() {
        // This table name goes into every statement the base class builds: CREATE TABLE, CREATE
        // INDEX ... ON, and DROP TABLE.
        return TABLE_NAME;
    }

    /* (非 Javadoc)
    * @see TableDefinition#getColumns()
    */
    @Override
    public String[][] getColumns() {
        // Returns the shared static array itself, not a copy. getCreateTableSql walks it in order
        // to build the column list.
        return COLUMNS;
    }

    /* (非 Javadoc)
     * @see TableDefinition#getIndexes()
     */
    @Override
    public String[][] getIndexes() {
        // Supplies the eleven entries above, so getCreateIndexSql and getDropIndexSql each produce
        // eleven statements for this table.
        return INDEXES;
    }

    /* (非 Javadoc)
     * @see TableDefinition#getDefaultSelection()
     */
    @Override
    public String getDefaultSelection() {
        // Yields mst_contents.delete_flag != 1. The prefix keeps the column unambiguous when a
        // query joins another table with its own delete_flag, such as all_bookmark_info.
        StringBuffer selection = new StringBuffer()
            .append(QUALIFIED_PREFIX)
            .append(DELETE_FLAG)
            .append(" != ")
            .append(1);
        // Rows with delete_flag 0, the column default, pass, and rows with 1 are hidden. A row
        // with delete_flag NULL is hidden as well, because NULL != 1 evaluates to NULL rather than
        // true.
        return selection.toString();
    }
    /* (非 Javadoc)
     * @see TableDefinition#getDefaultValues()
     */
    @Override
    public ContentValues getDefaultValues() {
        // Built fresh on each call, so callers can add columns without changing later results.
        ContentValues values = new ContentValues();
        // Stamps update_date so that a logical delete also records when it happened, as
        // prepareUpdateValues does for ordinary updates.
        values.put(UPDATE_DATE, ProviderHelper.currentTimestamp());
        // delete_flag 1 is the value getDefaultSelection excludes, so writing these values to a
        // row removes it from default queries while the row stays in mst_contents.
        values.put(DELETE_FLAG, Integer.valueOf(1));
        return values;
    }
}
