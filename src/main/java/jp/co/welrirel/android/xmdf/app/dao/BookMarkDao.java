/*
 * Stores and reads reading positions per contents name and slot kind through BookPositionTable.
 * Saving runs inside one transaction: the old row for the same contents and slot is removed and
 * the new one inserted. When slot three then holds more than MAX_ENTRIES rows, all positions of
 * one contents name chosen by the table are removed. Loading reads the first matching row back
 * into a BookMark, or returns null when none exists.
 */
package jp.co.welrirel.android.xmdf.app.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import jp.co.welrirel.android.xmdf.BookMark;
import jp.co.welrirel.android.xmdf.app.database.BookPositionTable;

public class BookMarkDao {
	// 読書位置APIのkind値
	public static final int SLOT_ONE = 1;
	public static final int SLOT_TWO = 2;
	public static final int SLOT_THREE = 3;
	
	// テーブルの最大行数
	private static final int MAX_ENTRIES = 10;
	
	// ＤＢテーブルアクセスクラス
	private BookPositionTable table = null;
	
	/**
	 * コンストラクタ
	 */
	public BookMarkDao( SQLiteDatabase db ) {
		this.table = new BookPositionTable( db );
	}
	

	/**
	 * 読書位置テーブルのエントリを挿入する<br>
	 * 
	 * @param contentsName
	 *            コンテンツ名
	 * @param kind
	 *            セーブデータの種別
	 * @param flowID
	 *            現在の読書位置
	 * @param charID
	 *            読書位置の文字ＩＤ
	 * @param wordID
	 *            読書位置の単語ＩＤ
	 * @param blockNo
	 *            読書位置のブロック番号
	 * @param offset
	 *            読書位置のオフセット
	 * @param secDirStartPos
	 *            読書位置のセクションディレクトリ開始位置
	 * @param secClippingOffset
	 *            読書位置のクリッピングオフセット
	 * 
	 * @return 挿入に成功したエントリのID。失敗した場合は-1L。
	 */
	private long saveBookMark( String contentsName, int kind, int flowID, int charID, int wordID, int blockNo, int offset, int secDirStartPos, int secClippingOffset ) {
		long result = -1;

		//トランザクションを開始
		table.beginTransaction();
		
		try {
			
			// 新設定のカインドと重複するものを削除する
			deleteBookMarksForSlot( contentsName, Integer.valueOf(kind) );
			
			// 新設定を挿入する
			result = table.insertPosition(contentsName, kind, flowID, charID,wordID, blockNo, offset, secDirStartPos, secClippingOffset);
			
			// 種別3のエントリ数が上限を超えた場合、対象のコンテンツの読書位置を削除
			int rowCount = table.countBySioriKind( Integer.valueOf(SLOT_THREE) );
			// The count covers slot-three rows of every contents name, not just this one. For
			// example, with ten stored and an eleventh inserted, rowCount is 11 and all positions
			// of the name getLatestId returns are deleted; when that name is this contents name,
			// the row just written goes too.
			if( rowCount > MAX_ENTRIES ) {
				String targetName = table.getLatestId( Integer.valueOf(SLOT_THREE) );
				deleteBookMarks( targetName );
			}

			//トランザクション成功を設定
			table.setTransactionSuccessful();
		}
		finally {
			//このスコープを抜けるときに必ずトランザクションを終了する
			table.endTransaction();
		}
		
		return result;
	}


	/**
	 * 指定されたブックに対する読書位置データを削除する<br>
	 *
	 * @param contentsName ファイル名
	 * @return 削除処理の結果
	 */
	public long deleteBookMarks( String contentsName ) {
		return table.deleteById( contentsName );
	}

	
	/**
	 * 指定されたブックに対する読書位置データを指定種別で削除する<br>
	 * 
	 *
	 * @param contentsName ファイル名
	 * @param saveKind セーブデータの種別
	 * @return 削除処理の結果
	 */
	public long deleteBookMarksForSlot( String contentsName, Integer saveKind ) {
		return table.deleteBySioriKind( contentsName, saveKind );
	}

	
	/**
	 * 指定された読書位置を保存する<br>
	 *
	 * @param contentsName
	 *            コンテンツ名
	 * @param kind
	 *            セーブデータの種別
	 * @return 挿入に成功したエントリのID。失敗した場合は-1L。
	 */
	public long saveBookMark( BookMark mark, String contentsName, int kind ) {
		// The flow ID, char ID and offset are narrowed to int by cast before storage, so values
		// outside the int range do not come back unchanged from loadBookMark.
		return saveBookMark( contentsName, kind, (int)mark.getFlowID(), (int)mark.getCharID(), mark.getWordID(), mark.getBlockNo(), (int)mark.getOffset(), mark.getSecDirStartPos(), mark.getSecClippingOffset() );
	}


	/**
	 * 指定されたセーブデータ種別の読み取り位置を取得する<br>
	 *
	 * @return 読書位置。テーブルに情報がない場合はnull。
	 */
	public BookMark loadBookMark( String contentsName, Integer saveKind ) {
		BookMark mark = null;
		
		// カーソルを取得
		Cursor cursor = table.queryPositions( contentsName, saveKind );
	
		// カーソルの読み取り位置を０行目に移動
		cursor.moveToFirst();
		
		// 読み込み結果がある場合は読書位置を読み込む
		if( cursor.getCount() != 0 ) {
	
			// Only the first row is read even if the query returns several; flowID and charID are
			// read as int and widened to long, matching the int values the save path writes.
			long flowID = cursor.getInt( cursor.getColumnIndex( "flowID" ));
			long charID = cursor.getInt( cursor.getColumnIndex( "charID" ));
			int wordID = cursor.getInt( cursor.getColumnIndex( "wordID" ));
			int blockNo = cursor.getInt( cursor.getColumnIndex( "blockNo" ));
			int offset = cursor.getInt( cursor.getColumnIndex( "offset" ));
			int secDirStartPos = cursor.getInt( cursor.getColumnIndex( "secDirStartPos" ));
			int secClippingOffset = cursor.getInt( cursor.getColumnIndex( "secClippingOffset" ));
				
			mark = new BookMark();
			
			mark.setFlowID(flowID);		//現在の読書位置
			mark.setCharID(charID);	//読書位置の文字ＩＤ
			mark.setWordID(wordID);	//読書位置の単語ＩＤ
			mark.setBlockNo(blockNo);					//読書位置のブロック番号
			mark.setOffset(offset);					//読書位置のオフセット
			// The two section values are narrowed to short by cast, so stored ints outside the
			// short range wrap.
			mark.setSecDirStartPos((short)secDirStartPos);			//読書位置のセクションディレクトリ開始位置
			mark.setSecClippingOffset((short)secClippingOffset);	//読書位置のクリッピングオフセット
		}
		
		// カーソルを閉じる
		cursor.close();
		
		return mark;
	}
}
