/*
 * Saves a reading position per content id and slot: flow, character, word, block, offset and two
 * section values, plus the insert time. The composite primary key on id and slot allows one row
 * per pair, so insertPosition for a pair that is already stored returns -1 unless
 * deleteBySioriKind removes the old row first. The constructor creates the table when it is
 * missing. Reads return the full row for an id and slot, count the rows in a slot, or find the id
 * saved earliest in a slot.
 */
package jp.co.welrirel.android.xmdf.app.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * 書籍の位置情報テーブルを操作のためのクラスです。
 * 
 */
public class BookPositionTable extends DatabaseTable {

    /** フローIDカラム */
    // フローIDカラム
    public static final String FLOW_ID_COLUMN = "flowID";

    /** センテンスIDカラム */
    // センテンスIDカラム
    public static final String WORD_ID_COLUMN = "wordID";

    /** ブロック番号カラム */
    // ブロック番号カラム
    public static final String BLOCK_NO_COLUMN = "blockNo";

    /** オフセットカラム */
    // オフセットカラム
    public static final String OFFSET_COLUMN = "offset";

    /** セクションディレクトリ開始位置カラム */
    // セクションディレクトリ開始位置カラム
    public static final String SEC_DIR_START_POS_COLUMN = "secDirStartPos";

    /** セクションクリッピングオフセットカラム */
    // セクションクリッピングオフセットカラム
    public static final String SEC_CLIPPING_OFFSET_COLUMN = "secClippingOffset";

    /** テーブル名 */
    // テーブル名
    private static final String TABLE_NAME = "T_BookMark";

    /** タイムスタンプカラム */
    // タイムスタンプカラム
    private static final String TIMESTAMP_COLUMN = "timestamp";

    /** aliasを付けたカウント */
    private static final String COUNT_ALIAS4 = "count";

    /** SELECT句(全カラム) */
    private static final String SELECT_PREFIX = SELECT + BookPositionTable.ID_COLUMN + ", " + BookPositionTable.SIORI_KIND_COLUMN + ", "
        + FLOW_ID_COLUMN + ", " + BookPositionTable.CHAR_ID_COLUMN + ", " + WORD_ID_COLUMN + ", " + BLOCK_NO_COLUMN + ", "
        + OFFSET_COLUMN + ", " + SEC_DIR_START_POS_COLUMN + ", " + SEC_CLIPPING_OFFSET_COLUMN;

    /** WHERE句(識別キー) */
    // ID指定両方
    private static final String ID_SIORI_CLAUSE = " ( " + BookPositionTable.ID_COLUMN + " = ? " + AND
        + BookPositionTable.SIORI_KIND_COLUMN + " = ? " + " ) ";

    /** WHERE句(識別キー) */
    // ID指定
    private static final String ID_CLAUSE = " ( " + BookPositionTable.ID_COLUMN + " = ? " + " ) ";

    /** CREATE TABLE文 */
    // テーブル作成文
    private static final String CREATE_TABLE_SQL = CREATE_TABLE + TABLE_NAME + "(" + BookPositionTable.ID_COLUMN
        + TEXT_TYPE + NOT_NULL + ", " + BookPositionTable.SIORI_KIND_COLUMN + INTEGER_TYPE + ", " + FLOW_ID_COLUMN
        + INTEGER_TYPE + ", " + BookPositionTable.CHAR_ID_COLUMN + INTEGER_TYPE + ", " + WORD_ID_COLUMN + INTEGER_TYPE
        + ", " + BLOCK_NO_COLUMN + INTEGER_TYPE + ", " + OFFSET_COLUMN + INTEGER_TYPE + ", "
        + SEC_DIR_START_POS_COLUMN + INTEGER_TYPE + ", " + SEC_CLIPPING_OFFSET_COLUMN + INTEGER_TYPE
        + ", " + TIMESTAMP_COLUMN + INTEGER_TYPE + ", " + CONSTRAINT_KEYS + PRIMARY_KEY + "("
        + BookPositionTable.ID_COLUMN + ", " + BookPositionTable.SIORI_KIND_COLUMN + ")" + ")";

    /** 栞ID */
    // SELECT文(ブックマークIDを取得)
    private static final String SELECT_IDS_BY_SIORI =
        SELECT + BookPositionTable.ID_COLUMN + FROM + TABLE_NAME + WHERE + BookPositionTable.SIORI_KIND_COLUMN + " = ? ";

    /** カウントSQL */
    // SELECT文(栞数を取得)
    private static final String COUNT_BY_SIORI =
        SELECT + COUNT + "(" + BookPositionTable.ID_COLUMN + ")" + AS + COUNT_ALIAS4 + FROM + "(" + SELECT_IDS_BY_SIORI + ")";

    /** 古いID先頭取得のSQL */
    private static final String SELECT_LATEST_ID_BY_SIORI =
        SELECT_IDS_BY_SIORI + ORDER_BY + TIMESTAMP_COLUMN + LIMIT + "1";

    /** IDと栞種類指定取得用のSQL */
    private static final String SELECT_BY_ID_SIORI =
        SELECT_PREFIX + FROM + TABLE_NAME + WHERE + ID_SIORI_CLAUSE;

    /** 識別キーカラム(ID) */
    // IDカラム
    public static final String ID_COLUMN = "_id";

    /** 識別キーカラム(栞スロット) */
    // 栞種類カラム
    public static final String SIORI_KIND_COLUMN = "sioriKind";

    /** キャラクタIDカラム */
    // キャラクタIDカラム
    public static final String CHAR_ID_COLUMN = "charID";

    /**
     * Constructor.
     * 
     * @param db SQLiteDatabaseオブジェクト
     */
    public BookPositionTable(final SQLiteDatabase db) {
        // The table is created only when no table of this name exists; an existing table is used
        // as it stands.
        super(db, TABLE_NAME);

        // テーブルを作成する
        if (!isTableCreated()) {
            // 既にテーブルが存在していなければ、テーブル自動生成
            database.execSQL(CREATE_TABLE_SQL);
        }
    }

    /**
     * どこまで種類から栞の数をカウントするSQL
     * 
     * @param sioriKind 栞スロット
     * @return カウント結果
     */
    public int countBySioriKind(final Integer sioriKind) {
        // COUNT_BY_SIORI counts over the subquery SELECT_IDS_BY_SIORI, so the single bound value
        // fills the subquery's ? placeholder. For example, slot 2 with three stored rows gives 3.
        final String sioriStr = String.valueOf(sioriKind);
        final String[] sioris = new String[] { sioriStr };
        final Cursor cursor = database.rawQuery(COUNT_BY_SIORI, sioris);
        int result = 0;
        // COUNT returns one row even when nothing matches, so the result is 0 for an empty slot.
        cursor.moveToFirst();
        if (cursor.getCount() != 0) {
            result = cursor.getInt(cursor.getColumnIndex(COUNT_ALIAS4));
        }
        cursor.close();
        return result;
    }

    /**
     * 位置情報の削除
     * 
     * @param id コンテントID
     * @return 削除した件数
     */
    public long deleteById(final String id) {
        // Only the id is matched, so this content's positions are removed from every slot.
        final String[] identities = new String[] { id };
        // 削除するレコードを指定
        return database.delete(TABLE_NAME, ID_CLAUSE, identities);
    }

    /**
     * 位置情報の挿入
     * 
     * @param id コンテントID
     * @param sioriKind 栞種類
     * @param flowID フローID
     * @param charID キャラクタID
     * @param wordID センテンスID
     * @param blockNo ブロック番号
     * @param offset オフセット
     * @param secDirStartPos セクションディレクトリ開始位置
     * @param secClippingOffset セクションクリッピングオフセット
     * @return 挿入したデータのID
     */
    public long insertPosition(final String id, final int sioriKind, final long flowID,
        final int charID, final int wordID, final int blockNo, final long offset,
        final int secDirStartPos, final int secClippingOffset) {
        // 挿入する値を設定
        final ContentValues values = new ContentValues();
        // The timestamp stored here is what SELECT_LATEST_ID_BY_SIORI orders by. Inserting an id
        // and slot pair that already exists breaks the primary key, and insert returns -1.
        values.put(ID_COLUMN, id);
        values.put(SIORI_KIND_COLUMN, sioriKind);
        values.put(FLOW_ID_COLUMN, flowID);
        values.put(CHAR_ID_COLUMN, charID);
        values.put(WORD_ID_COLUMN, wordID);
        values.put(BLOCK_NO_COLUMN, blockNo);
        values.put(OFFSET_COLUMN, offset);
        values.put(SEC_DIR_START_POS_COLUMN, secDirStartPos);
        values.put(SEC_CLIPPING_OFFSET_COLUMN, secClippingOffset);
        values.put(TIMESTAMP_COLUMN, getTimestampSeconds());

        // データベースに挿入
        return database.insert(TABLE_NAME, null, values);
    }

    /**
     * IDと栞種類に一致する位置情報を削除します。
     * 
     * @param id 　コンテントID
     * @param sioriKind 栞種類
     * @return 削除した件数
     */
    public long deleteBySioriKind(final String id, final Integer sioriKind) {
        final String sioriStr = String.valueOf(sioriKind);
        // id and slot are bound in the order of ID_SIORI_CLAUSE. At most one row is removed, since
        // this pair is the primary key.
        final String[] identities = new String[] { id, sioriStr };
        // どこまでと共に削除
        return database.delete(TABLE_NAME, ID_SIORI_CLAUSE, identities);
    }

    /**
     * 栞を取得するSQL
     * 
     * @param id 識別キーカラム(ID)
     * @param sioriKind 識別キーカラム(栞スロット)
     * @return {@link android.database.Cursor} 並び替え無し、片っ端から取ってくる
     */
    public Cursor queryPositions(final String id, final Integer sioriKind) {
        final String sioriStr = String.valueOf(sioriKind);
        // Returns the nine selected columns, without the timestamp, for the pair; the cursor holds
        // at most one row because the pair is the primary key.
        final String[] ids = new String[] { id, sioriStr }; // ID番号と栞種類
        return database.rawQuery(SELECT_BY_ID_SIORI, ids);
    }

    /**
     * 空き栞の取得(最も古い栞を選択する)
     * 
     * @param sioriKind どこまで栞種類
     * @return 古い栞ID or null(0件)
     */
    public String getLatestId(final Integer sioriKind) {
        // The query sorts ascending by timestamp and keeps one row, so the returned id belongs to
        // the position saved earliest in this slot. Returns null when the slot has no rows.
        final String sioriStr = String.valueOf(sioriKind);
        final String[] sioris = new String[] { sioriStr };
        // 作成日時が最も古い1件
        final Cursor cursor = database.rawQuery(SELECT_LATEST_ID_BY_SIORI, sioris);
        String id = null;
        cursor.moveToFirst();
        if (cursor.getCount() != 0) {
            id = cursor.getString(cursor.getColumnIndex(ID_COLUMN));
        }
        cursor.close();
        return id;
    }
}
