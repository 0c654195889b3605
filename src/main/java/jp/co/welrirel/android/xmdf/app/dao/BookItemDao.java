/*
 * Turns rows of the plate-item table into BookItem objects. The query methods delegate to
 * PlateItemTable for a cursor, and readBookItems copies every row of that cursor into an array,
 * closing the cursor when it is done. The get methods chain the two, so callers receive either a
 * filled array or null. The count methods return numbers straight from the table without opening a
 * cursor.
 */
package jp.co.welrirel.android.xmdf.app.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import jp.co.welrirel.android.xmdf.BookItem;
import jp.co.welrirel.android.xmdf.app.database.PlateItemTable;

public class BookItemDao {
	// ＤＢテーブルアクセスクラス
	private PlateItemTable table = null;
	
	/**
	 * コンストラクタ
	 */
	public BookItemDao( SQLiteDatabase db ) {
		this.table = new PlateItemTable( db );
	}
	
	
	/**
	 * カーソルからBookItemオブジェクト配列を作成する<br>
	 * @param cursor クエリで取得したカーソル
	 * @return BookItemオブジェクトの配列<br>
	 * 該当なしの場合はnull
	 */
	public BookItem[] readBookItems( Cursor cursor ) {
		// カーソルの内容物の総数を取得
		int itemNum = cursor.getCount();
				
		BookItem[] items = null;
		
		// An empty cursor leaves items null, so callers must check for null rather than for a
		// zero-length array; the loop below then runs zero times.
		if( itemNum > 0  ) {
			items = new BookItem[ itemNum ]; 
		}
		
		int plateID = 0;
		int itemNo = 0;
		int itemKind = 0;
		String itemRoot = null;
		String flowID = null;
		int spreadFlag = 0;
		String linkEvent = null;
		String itemRect = null;
		String itemClickmap = null;		

		// カーソルの位置を最初の行に移動		
		cursor.moveToFirst();
		
		// 取得したアイテム数だけカーソルを移動させて、BookItemをつくる
		for( int i = 0; i < itemNum; i++ ) {
			// Columns are looked up by name on every row, so the cursor must carry all nine named
			// columns for the values to be read.
			plateID = cursor.getInt( cursor.getColumnIndex( "plate_ID" ));				
			itemNo = cursor.getInt( cursor.getColumnIndex( "item_no" ));
			itemKind = cursor.getInt( cursor.getColumnIndex( "item_kind" ));
			itemRoot = cursor.getString( cursor.getColumnIndex("item_root"));
			flowID = cursor.getString( cursor.getColumnIndex( "flowid" ));
			spreadFlag = cursor.getInt( cursor.getColumnIndex( "spread_flag" ));
			linkEvent = cursor.getString( cursor.getColumnIndex( "link_event" ));
			itemRect = cursor.getString( cursor.getColumnIndex( "item_rect" ));
			itemClickmap = cursor.getString( cursor.getColumnIndex( "item_clickmap" ));
			
			items[i] = new BookItem();
			items[i].setPlateID(plateID);
			items[i].setItemNo(itemNo);
			items[i].setItemKind(itemKind);
			items[i].setItemRoot(itemRoot);
			items[i].setFlowId(flowID);
			items[i].setSpreadFlag(spreadFlag);
			items[i].setLinkEvent(linkEvent);
			items[i].setItemRect(itemRect);
			items[i].setItemClickmap(itemClickmap);
			
			// The count fixed before the loop bounds it, so moveToNext is called once per row. The
			// cursor is closed after the loop, so a cursor passed in here cannot be reused by the
			// caller.
			cursor.moveToNext();
		}

		// カーソルを閉じる
		cursor.close();
		
		return items;
	}

	
	/**
	 * データベースから指定プレートのアイテム情報を読み取る<br>
	 * @param id プレートＩＤ
	 * @return BookItemオブジェクトの配列<br>
	 * 該当なしの場合はnull
	 */
	public BookItem[] getBookItemsByPlate( int id ) {
		return readBookItems( queryBookItemsByPlate(id) );
	}
	
	
	/**
	 * データベースからすべてのアイテム情報を読み取る<br>
	 * @return BookItemオブジェクトの配列<br>
	 * 該当なしの場合はnull
	 */
	public BookItem[] getAllBookItems(){
		return readBookItems( queryAllBookItems() );
	}
	
	
	/**
	 * アイテム数を取得<br>
	 * @return アイテム数
	 */
	public int countBookItems(){
		return table.countAll();
	}

	
	/**
	 * 指定IDのアイテム数を取得<br>
	 * @param id プレートＩＤ
	 * @return プレートＩＤに指定されたプレートのアイテム数
	 */
	public int getBookItemCount( int id ) {
		return table.countByPlateId( id );
	}

	
	/**
	 * データベースからすべてのアイテム情報を取得する<br>
	 * 
	 * @return 全アイテム情報カーソル
	 */
	public Cursor queryAllBookItems() {
		return table.queryAll();
	}

	
	/**
	 * データベースからプレートＩＤに対応したアイテム情報を取得する<br>
	 * 
	 * @return アイテム情報カーソル
	 */
	public Cursor queryBookItemsByPlate( int id ) {
		return table.queryByPlateId( id );
	}

	
}
