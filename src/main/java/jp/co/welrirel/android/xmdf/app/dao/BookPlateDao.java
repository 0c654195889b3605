/*
 * Builds a single BookPlate from the plate table. The query methods hand back PlateTable cursors,
 * and readBookPlate copies only the first row of a cursor and closes it, or yields null for an
 * empty cursor. getBookPlate selects by orientation and page number, while getFirstBookPlate takes
 * the first row of the unfiltered query, so its result depends on the table's row order.
 */
package jp.co.welrirel.android.xmdf.app.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import jp.co.welrirel.android.xmdf.BookPlate;
import jp.co.welrirel.android.xmdf.app.database.PlateTable;

public class BookPlateDao {
	// ＤＢテーブルアクセスクラス
	private PlateTable table = null;
	
	/**
	 * コンストラクタ
	 */
	public BookPlateDao( SQLiteDatabase db ) {
		this.table = new PlateTable( db );
	}
	
	
	/**
	 * カーソルからBookPlateオブジェクトを作成する<br>
	 * @param cursor クエリで取得したカーソル
	 * @return BookPlateオブジェクト<br>
	 * 該当なしの場合はnull
	 */
	public BookPlate readBookPlate( Cursor cursor ) {
		// カーソルの読み取り位置を０行目に移動
		cursor.moveToFirst();
		
		// Stays null when the cursor is empty; rows after the first are ignored.
		BookPlate bookPlate = null;
		
		// 読み込み結果がある場合はプレート情報を読み込む
		if( cursor.getCount() != 0 ) {
			
			// ＤＢ値の取得
			int id = cursor.getInt( cursor.getColumnIndex( "ID" ));
			// Every column is looked up by name, so the cursor must carry these eight columns;
			// plate_root is the only string.
			int platePageNo = cursor.getInt( cursor.getColumnIndex("plate_page_no"));
			int orientation = cursor.getInt( cursor.getColumnIndex( "orientation" ));
			String plateRoot = cursor.getString( cursor.getColumnIndex( "plate_root" ));
			int itemNum = cursor.getInt( cursor.getColumnIndex( "item_num" ));
			int effect = cursor.getInt( cursor.getColumnIndex( "item_effect_flag" ));
			int spread = cursor.getInt( cursor.getColumnIndex( "spread_flag" ) );
			int color = cursor.getInt( cursor.getColumnIndex( "back_color" ) );
			
			bookPlate = new BookPlate();
			
			
			bookPlate.setID(id);
			bookPlate.setPlatePageNo(platePageNo);
			bookPlate.setOrientation(orientation);
			bookPlate.setPlateRoot(plateRoot);
			bookPlate.setItemNum(itemNum);
			bookPlate.setItemEffectFlag(effect);
			bookPlate.setSpreadFlag(spread);
			bookPlate.setBackColor(color);

		}
		
		// カーソルを閉じる
		cursor.close();
		
		return bookPlate;
	}

	
	/**
	 * データベースから指定した向き、ページ番号のプレート情報を取得する<br>
	 * @param kind プレートの向き
	 * @param pageNo ページ番号
	 * @return BookPlateオブジェクト<br>
	 * 該当なしの場合はnull
	 */
	public BookPlate getBookPlate( int kind, int pageNo ) {
		// The parameter named kind is passed as the orientation to queryPlates.
		return readBookPlate( queryPlates( kind, pageNo ) );
	}
	
	
	/**
	 * 最大ページ番号を取得<br>
	 * @return 最大ページ番号<br>
	 */
	public int getMaxPlatePageNo() {
		return table.countDistinctPages();
	}

	
	/**
	 * 板情報数を取得する<br>
	 * @return 板情報数<br>
	 */
	public int countBookPlates() {
		return table.countAll();
	}

	
	/**
	 * 先頭の板情報を取得する<br>
	 * @return BookPlateオブジェクト<br>
	 * 該当なしの場合はnull
	 */
	public BookPlate getFirstBookPlate() {
		// Queries all plates and keeps only the first row, so the cursor is opened and closed
		// within this call.
		return readBookPlate( queryAllPlates() );
	}
	
	
	/**
	 * データベースから全プレート情報を取得する<br>
	 * 
	 * @return 全プレート情報カーソル
	 */
	public Cursor queryAllPlates() {
		return table.queryAll();
	}
	

	/**
	 * データベースから指定した向き、ページ番号のプレート情報を取得する<br>
	 * 
	 * @param orientation 向き
	 * @param platePageNo ページ番号
	 * @return 指定したプレート情報カーソル
	 */
	public Cursor queryPlates( int orientation, int platePageNo ) {
		return table.queryByPage( orientation, platePageNo );
	}
	
}
