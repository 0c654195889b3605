/*
 * Records marks, each identified by a content id, a slot kind, a flow id, a block number and a
 * word, with the insert time stored beside them. These five identifying columns form the composite
 * primary key, so the same mark cannot be stored twice. The constructor creates the table when it
 * is missing. Inserts stamp the time; deletes work by the full key or by id and slot; queries
 * filtered by id and slot list marks, count them, pick the oldest, or pick a random subset. Each
 * bind array follows the order of the ? placeholders in its clause, so reordering either side
 * mismatches the filters.
 */
package jp.co.welrirel.android.xmdf.app.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * 書籍のマークのクラスです。
 * 
 */
public class BookMarkTable extends DatabaseTable {

    /**
     * マークリストのソート方式(単語順) : 0 
     */
    // ソートモード：単語順
    public static final int SORT_BY_WORD = 0;

    /**
     * マークリストのソート方式 (新日順) : 1 
     */
    // ソートモード：新日順
    public static final int SORT_BY_TIMESTAMP = 1;

    /** 書籍IDカラム */
    // 識別キーカラム(ID)
    public static final String ID_COLUMN = "_id";

    /** 栞種類カラム */
    // 識別キーカラム(栞スロット)
    public static final String SIORI_KIND_COLUMN = "sioriKind";

    /** フローIDカラム */
    // フローIDカラム
    public static final String FLOW_ID_COLUMN = "flowID";

    /** ブロック番号カラム */
    // ブロック番号カラム
    public static final String BLOCK_NO_COLUMN = "blockNo";

    /** 単語カラム */
    // 単語カラム
    public static final String WORD_STRING_COLUMN = "wordString";

    /** テーブル名 */
    // テーブル名
    private static final String TABLE_NAME = "T_BookMark";

    /** タイムスタンプカラム */
    // タイムスタンプカラム
    private static final String TIMESTAMP_COLUMN = "timestamp";

    /** aliasを付けたカウント */
    // カウント
    private static final String COUNT_ALIAS3 = "count";

    /** CREATE TABLE文 */
    // テーブル作成文
    private static final String CREATE_TABLE_SQL = CREATE_TABLE + TABLE_NAME + "(" + ID_COLUMN
        + TEXT_TYPE + NOT_NULL + ", " + SIORI_KIND_COLUMN + INTEGER_TYPE + NOT_NULL + ", "
        + FLOW_ID_COLUMN + INTEGER_TYPE + ", " + BLOCK_NO_COLUMN + INTEGER_TYPE + ", "
        + WORD_STRING_COLUMN + TEXT_TYPE + ", " + TIMESTAMP_COLUMN + INTEGER_TYPE + ", "
        + CONSTRAINT_KEYS + PRIMARY_KEY + "(" + ID_COLUMN + ", " + SIORI_KIND_COLUMN + ", "
        + FLOW_ID_COLUMN + ", " + BLOCK_NO_COLUMN + ", " + WORD_STRING_COLUMN + ")" + ")";

    /** 取得カラム */
    // SELECT句
    private static final String SELECT_PREFIX = SELECT + ID_COLUMN + ", " + SIORI_KIND_COLUMN + ", "
        + FLOW_ID_COLUMN + ", " + BLOCK_NO_COLUMN + ", " + WORD_STRING_COLUMN;

    /** 一致キー指定 */
    // 条件句(ユニークキー)
    private static final String KEY_MATCH_CLAUSE = " ( " + ID_COLUMN + " = ? " + AND
        + SIORI_KIND_COLUMN + " = ? " + AND + FLOW_ID_COLUMN + " = ?" + " " + AND + BLOCK_NO_COLUMN
        + " = ?" + AND + WORD_STRING_COLUMN + " = ? " + " ) ";

    /** どこまで片指定 */
    // AND条件句均一化
    private static final String ID_SIORI_CLAUSE = " (" + " " + ID_COLUMN + " = ? " + AND
        + SIORI_KIND_COLUMN + " = ? " + " ) ";

    /** どこまで片指定 */
    // WHERE句(Where条件用)
    private static final String ID_SIORI_WHERE = WHERE + " ( " + ID_COLUMN + " = ? " + AND
        + SIORI_KIND_COLUMN + " = ? " + " ) ";

    /** 単語順 */
    // ORDER句(単語順)
    private static final String ORDER_BY_WORD_STRING = ORDER_BY + WORD_STRING_COLUMN;

    /** 新日順 */
    // ORDER句(新日順)
    private static final String ORDER_BY_TIMESTAMP_DESC = ORDER_BY + TIMESTAMP_COLUMN + DESC;

    /** 「それぞれのidに関するマーク情報を取得」 */
    private static final String SELECT_BY_SIORI =
        SELECT_PREFIX + FROM + TABLE_NAME + ID_SIORI_WHERE;

    /** 「それぞれのidに関するマーク数を取得」 */
    private static final String COUNT_BY_SIORI =
        SELECT + COUNT + "(" + ID_COLUMN + ")" + AS + COUNT_ALIAS3 + FROM + TABLE_NAME + ID_SIORI_WHERE;

    /** 「一番古い栞を取得」 */
    private static final String SELECT_OLDEST_BY_SIORI = SELECT_PREFIX + FROM + TABLE_NAME + ID_SIORI_WHERE
        + BookMarkTable.ORDER_BY + BookMarkTable.TIMESTAMP_COLUMN + BookMarkTable.LIMIT + "1";

    /** ランダム順に指定件数の栞を取得するクエリ */
    private static final String SELECT_RANDOM_BY_SIORI = SELECT_PREFIX + FROM + TABLE_NAME
        + ID_SIORI_WHERE + BookMarkTable.ORDER_BY + RANDOM + BookMarkTable.LIMIT + " ? ";

    /**
     *  * Constructor.
	 * @param db SQLiteDatabaseオブジェクト
	 */
    public BookMarkTable(final SQLiteDatabase db) {
        // The table is created only when no table of this name exists; an existing table is used
        // as it stands.
        super(db, TABLE_NAME);

        // テーブルを作成する
        if (!isTableCreated()) {
            // 既にテーブルが存在していなければ、テーブル自動生成
            database.execSQL(CREATE_TABLE_SQL);
        }
    }

    /**  * レコードの挿入を行います。<br>
	 * @param id コンテントID
	 * @param sioriKind 栞種類
	 * @param flowID フローID
	 * @param blockNo ブロック番号
	 * @param wordString 単語
	 * @return 挿入したデータのID
	 */
    public long insertMark(final String id, final int sioriKind, final long flowID, final int blockNo,
        final String wordString) {

        // 挿入する値を設定
        final ContentValues values = new ContentValues();
        // Values follow the table's columns. The time comes from getTimestampSeconds, and
        // SELECT_OLDEST_BY_SIORI and ORDER_BY_TIMESTAMP_DESC later sort by it. Inserting a
        // five-column key that already exists breaks the primary key, so insert returns -1.
        values.put(ID_COLUMN, id);
        values.put(SIORI_KIND_COLUMN, sioriKind);
        values.put(FLOW_ID_COLUMN, flowID);
        values.put(BLOCK_NO_COLUMN, blockNo);
        values.put(WORD_STRING_COLUMN, wordString);
        values.put(TIMESTAMP_COLUMN, getTimestampSeconds());

        // データベースに挿入
        return database.insert(TABLE_NAME, null, values);
    }

    /**  * 指定したIDとどこまで番号と一致するマークを削除するためのメソッドです。<br>
	 * @param id 識別キーカラム(ID)
	 * @param sioriKind 識別キーカラム(栞スロット)
	 * @return  削除した件数
	 */
    public long deleteBySioriKind(final String id, final Integer sioriKind) {
        // A null sioriKind becomes the text "null" through String.valueOf(Object).
        final String sioriStr = String.valueOf(sioriKind);

        final String[] sioris = new String[] { id, sioriStr };

        // ID_SIORI_CLAUSE has no WHERE keyword because SQLiteDatabase.delete adds it. Every mark
        // for the id in that slot is removed.
        return database.delete(TABLE_NAME, ID_SIORI_CLAUSE, sioris);
    }

    /**
     * 引数個別指定でマークを削除するためのメソッド。<br>
     * @param id
     *            識別キーカラム(ID)
     * @param sioriKind
     *            栞種類
     * @param flowID
     *            フローID
     * @param blockNo
     *            ブロック番号
     * @param wordString
     *            単語カラム
     * @return 削除した件数
     */
    public long deleteMark(final String id, final Integer sioriKind, final Integer flowID, final Integer blockNo,
        final String wordString) {
        // Each key part is turned into text and bound in the order id, slot, flow, block, word,
        // which matches KEY_MATCH_CLAUSE. Because all five primary-key columns are matched, at
        // most one row is removed.
        final String sioriStr = String.valueOf(sioriKind);
        final String flowIDStr = String.valueOf(flowID);
        final String contentIDStr = String.valueOf(blockNo);
        final String[] args = new String[] { id, sioriStr, flowIDStr, contentIDStr, wordString };

        return database.delete(TABLE_NAME, KEY_MATCH_CLAUSE, args);
    }

    /**  * 指定したIDとどこまで番号のカーソルを取得するためのメソッドです。<br>
	 * @param id 識別キーカラム(ID)
	 * @param sioriKind 識別キーカラム(栞スロット)
	 * @param limit  キーカラム(リミット)
	 * @return {@link android.database.Cursor}
	 */
    public Cursor queryRandomMarks(final String id, final Integer sioriKind, final int limit) {
        // The limit is bound third, after id and slot, because the LIMIT ? placeholder comes last
        // in SELECT_RANDOM_BY_SIORI. For example, limit 3 returns up to three marks of that id and
        // slot in random order.
        final String limitStr = String.valueOf(limit);
        final String sioriStr = String.valueOf(sioriKind);

        final String[] sioris = new String[] { id, sioriStr, limitStr };

        final StringBuilder query = new StringBuilder();
        query.append(SELECT_RANDOM_BY_SIORI);

        return database.rawQuery(query.toString(), sioris);
    }

    /**
     *  単語順、新日順にソートされたカーソルを取得します。<br>
	 * @param id コンテントID
	 * @param sioriKind 栞種類
	 * @return {@link android.database.Cursor}
	 */
    public Cursor queryMarks(final String id, final Integer sioriKind) {
        // sioriKind both filters the rows and chooses their order. A value of 0 (SORT_BY_WORD)
        // sorts by word ascending, 1 (SORT_BY_TIMESTAMP) puts the newest first, and any other
        // value leaves the order unset.
        final String sioriStr = String.valueOf(sioriKind);

        final String[] sioris = new String[] { id, sioriStr };
        final StringBuilder query = new StringBuilder();
        query.append(SELECT_BY_SIORI);

        // equals is called on the Integer, so a null sioriKind throws NullPointerException here.
        // The int constant is autoboxed first, so Integer 0 equals SORT_BY_WORD.
        if (sioriKind.equals(SORT_BY_WORD)) {
            query.append(ORDER_BY_WORD_STRING);
        } else if (sioriKind.equals(SORT_BY_TIMESTAMP)) {
            query.append(ORDER_BY_TIMESTAMP_DESC);
        }
        return database.rawQuery(query.toString(), sioris);
    }

    /**
     *  引数のIDと一致するカウントを取得します。<br>
     * @param id 識別キーカラム(ID)
     * @param sioriKind 識別キーカラム(栞スロット)
     * @return 指定したもののカウント
     */
    public int countMarks(final String id, final Integer sioriKind) {
        final String sioriStr = String.valueOf(sioriKind);
        final String[] sioris = new String[] { id, sioriStr };
        // COUNT returns one row even when no mark matches, giving 0 in that case.
        final Cursor cursor = database.rawQuery(COUNT_BY_SIORI, sioris);
        int result = 0;
        // moveToFirst runs before the guard; on an empty cursor the guard skips getInt and the
        // result stays 0.
        cursor.moveToFirst();
        if (cursor.getCount() != 0) {
            result = cursor.getInt(cursor.getColumnIndex(COUNT_ALIAS3));
        }
        cursor.close();
        return result;
    }

    /**
     *  引数のIDと栞種類に一致するマークのうち最も古いものを返却します。<br>
     * @param id 識別キーカラム(ID)
     * @param sioriKind 識別キーカラム(栞スロット)
     * @return 最も古いマーク
     */
    public Cursor queryOldestMark(final String id, final Integer sioriKind) {
        // The query sorts by timestamp ascending and keeps one row. The cursor therefore holds the
        // earliest inserted mark for the id and slot, or is empty if there is none; the caller
        // must close it.
        final String sioriStr = String.valueOf(sioriKind);

        final String[] sioris = new String[] { id, sioriStr };
        return database.rawQuery(SELECT_OLDEST_BY_SIORI, sioris);
    }
}
