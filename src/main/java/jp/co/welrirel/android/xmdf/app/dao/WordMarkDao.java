package jp.co.welrirel.android.xmdf.app.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.IOException;

import jp.co.welrirel.android.xmdf.BookMark;
import jp.co.welrirel.android.xmdf.app.database.BookMarkTable;

public class WordMarkDao {

	// しおりの種別
	public static final int SLOT_FIRST = 0;
	public static final int SLOT_SECOND = 1;
	
	/** カラム名：ＩＤ */
	public static final String COLUMN_ID = "_id";
	/** カラム名：しおりのflowID */
	public static final String COLUMN_FLOW_ID = "flowID";
	/** カラム名：しおりのブロックNO */
	public static final String COLUMN_BLOCK_NO = "blockNo";
	/** カラム名：しおりのワード文字列 */
	public static final String COLUMN_WORD_STRING = "wordString";
	
	/** しおりのデータベース上の上限数（種別0） */
	private static final int MAX_ENTRIES_PRIMARY = 1000;
	
	/** しおりのデータベース上の上限数（種別1） */
	private static final int MAX_ENTRIES_SECONDARY = 100;

	/**
	 * Static but reassigned by every constructor, so all instances, and the static save methods,
	 * use the most recently constructed table.
	 */
	private static BookMarkTable table = null;
	
	/**
	 * コンストラクタ
	 */
	public WordMarkDao( SQLiteDatabase db ) {
		// テーブルアクセスクラス
		table = new BookMarkTable( db );
	}

	
	/*
	 * 1000件以上ある場合は保存せずに例外を投げる
	 */
	private static long saveWordMarkPrimary( String contentsName, int flowID, int blockNo, String wordString ) throws IOException{
		// 返値
		long result = 0L;
		
		//トランザクションを開始
		table.beginTransaction();
		// The existing mark with the same flowID and blockNo is deleted before counting, so
		// re-saving an existing mark does not count twice against the limit.
		try {
			
			// 同じしおりを削除する
			insertWordMark( contentsName, Integer.valueOf(SLOT_FIRST), Integer.valueOf(flowID), Integer.valueOf(blockNo), wordString );
			
			// 保存数を取得する。
			int rowCount = table.countMarks( contentsName, Integer.valueOf(SLOT_FIRST));
			
			// データベースエントリ上限数以上なら処理しない。
			if( MAX_ENTRIES_PRIMARY <= rowCount ) {
				// At 1000 or more slot-0 marks, nothing is inserted. The transaction ends without
				// success, so the delete made above is rolled back as well.
				throw new IOException();
			}			
			
			// データベースに保存
			result = table.insertMark( contentsName, SLOT_FIRST, flowID, blockNo, wordString );
			
			//トランザクション成功を設定
			table.setTransactionSuccessful();
		}
		finally {
			//このスコープを抜けるときに必ずトランザクションを終了する
			table.endTransaction();
		}

		return result;
	}
	
	
	/*
	 * 100件以上ある場合は、取得したしおりを削除してから保存する
	 */
	private static long saveWordMarkSecondary( String contentsName, int flowID, int blockNo, String wordString ){
		// 返値
		long result = 0L;

		//トランザクションを開始
		table.beginTransaction();
		try {
			
			// 同じしおりを削除する
			insertWordMark( contentsName, Integer.valueOf(SLOT_SECOND), Integer.valueOf(flowID), Integer.valueOf(blockNo), wordString );
			
			// 保存数を取得する。
			int rowCount = table.countMarks( contentsName, Integer.valueOf(SLOT_SECOND) );
			
			// データベースエントリ上限数以上なら削除
			if( MAX_ENTRIES_SECONDARY <= rowCount ) {
				// At 100 or more slot-1 marks, the oldest one is removed first, so the count stays
				// at most 100 after the insert.
				restoreWordMark( contentsName, SLOT_SECOND );
			}			
			
			// データベースに保存
			result = table.insertMark( contentsName, SLOT_SECOND, flowID, blockNo, wordString );
			
			//トランザクション成功を設定
			table.setTransactionSuccessful();
		}
		finally {
			//このスコープを抜けるときに必ずトランザクションを終了する
			table.endTransaction();
		}

		return result;
	}
	
	
	/*
	 * 同じflowIDとblockNoをもつしおりを削除する
	 */
	private static long insertWordMark( String contentsName, Integer kind, Integer flowID, Integer blockNo, String word ) {
		
		// 同じflowIDとblockNoをもつしおりを削除する

		return table.deleteMark( contentsName, kind, flowID, blockNo, word );
	}

	
	/*
	 * 最古のしおりを取得して削除する
	 */
	private static long restoreWordMark( String contentsName, int kind ) {
		long result = 0L;
		
		// 最古のしおりを取得
		Cursor cursor = table.queryOldestMark( contentsName, Integer.valueOf(kind) );
		// The cursor is moved before its count is checked; when it is empty, nothing is deleted
		// and 0 is returned.
		cursor.moveToFirst();
		
		// 取得できた場合は、そのしおりを削除する。
		if( cursor.getCount() > 0 ) {
			int flowID = cursor.getInt( cursor.getColumnIndex( COLUMN_FLOW_ID ));
			int blockNo = cursor.getInt( cursor.getColumnIndex( COLUMN_BLOCK_NO ));
			String word = cursor.getString( cursor.getColumnIndex( COLUMN_WORD_STRING ));
			
			// 削除する
			result = insertWordMark( contentsName, Integer.valueOf(kind), Integer.valueOf(flowID), Integer.valueOf(blockNo), word );
		}
		
		cursor.close();
		
		return result;
	}
	
	
	/**
	 * 
	 * コンテンツ名と種類をキーにしてしおり件数を取得する<br>
	 * @param contentsName 取得したい値の所属するファイルの名前
	 * @param kind しおりの種別
	 * @return しおりエントリの数
	 */
	public int countWordMarks( String contentsName, Integer kind ) {
		return table.countMarks( contentsName, kind );
	}
	
	
	/**
	 * しおりを保存する（種別0）<br>
	 * @param contentsName ファイル名
	 * @param flowID SBFコントロールのフローID
	 * @param blockNo SBFコントロールのブロック番号
	 * @param word しおりの原単語
	 * @return 保存処理の結果
	 * @throws IOException データベースエントリ上限オーバー
	 */
	public long saveWordMark( String contentsName, long flowID, int blockNo, String word )throws IOException {
		// The cast to int keeps only the low 32 bits of flowID.
		return saveWordMarkPrimary( contentsName, (int)flowID, blockNo, word );
	}
	
	
	/**
	 * 指定したしおりを削除する<br>
	 * @param contentsName ファイル名
	 * @param kind しおりの種別
	 * @param flowID SBFコントロールのフローID
	 * @param blockNo SBFコントロールのブロック番号
	 * @param word しおりの原単語
	 * @return 削除処理の結果
	 */
	public long addWordMark( String contentsName, Integer kind, Integer flowID, Integer blockNo, String word ){
		// Although named add, this only deletes the matching mark.
		return insertWordMark( contentsName, kind, flowID, blockNo, word );
	}
	
	
	/**
	 * 指定したBookMarkオブジェクトのワード内容をしおりに追加する<br>
	 * @param mark Bookmarkオブジェクト
	 * @param contentsName ファイル名
	 * @return 保存処理の結果
	 * @throws IOException データベースエントリ上限オーバー
	 */
	public long saveWordMark( BookMark mark, String contentsName )throws IOException {
		return saveWordMarkPrimary( contentsName, (int)mark.getFlowID(), mark.getBlockNo(), mark.getWordString() );
	}
	
	
	/**
	 * しおりを取得する<br>
	 * @param contentsName コンテンツの名前
	 * @param kind しおりの種別
	 * @param maxRowCount 取得件数
	 * @return しおりのカーソル
	 */
	public Cursor queryWordMarks( String contentsName, Integer kind, int maxRowCount ) {
		return table.queryRandomMarks( contentsName, kind, maxRowCount );
	}
	
	
	/**
	 * しおりを検索し、カーソルを返す<br>
	 * @param contentsName ファイル名
	 * @param kind しおりの種別
	 * @return しおりのカーソル
	 */
	public Cursor findWordMarks( String contentsName, Integer kind ) {
		return table.queryMarks( contentsName, kind );
	}
	

	/**
	 * 指定した種別のしおりを削除する<br>
	 * @param contentsName ファイル名
	 * @param saveKind しおりの種別
	 * @return 削除処理の結果
	 */
	public long deleteWordMark( String contentsName, Integer saveKind ) {
		return table.deleteBySioriKind(contentsName, saveKind );
	}
	
	
	/**
	 * しおりを保存する（種別1）<br>
	 * @param contentsName ファイル名
	 * @return 保存処理の結果
	 */
	public long writeWordMark( String contentsName, long flowID, int blockNo, String word ) {
		return saveWordMarkSecondary( contentsName, (int)flowID, blockNo, word );
	}
	
	
	/**
	 * 指定したBookMarkオブジェクトの内容をしおりに保存する（種別1）<br>
	 * @param mark Bookmarkオブジェクト
	 * @param contentsName ファイル名
	 * @return 保存処理の結果
	 */
	public long writeWordMark( BookMark mark, String contentsName ) {
		return saveWordMarkSecondary( contentsName, (int)mark.getFlowID(), mark.getBlockNo(), mark.getWordString());
	}
}
