package jp.co.welrirel.android.xmdf.app.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

import jp.co.welrirel.android.xmdf.app.database.BookIconTable;

/**
 * アイコン情報を保持するクラス<br/>
 * BookIconTableラッパー
 * 
 *
 */
public class ImageDao {
	// 種別（標準）
	public static final int KIND_DEFAULT = 0;
	// 種別（カスタム）
	public static final int KIND_CUSTOM = 1;
	// ステータス値
	public static final int STATE_OFF = 0;
	public static final int STATE_ON = 1;
	
	// テーブルカラム名
	public static final String KIND_COLUMN = "kind";
	public static final String ID_COLUMN = "_id";
	public static final String NAME_COLUMN = "name";
	public static final String ICON_COLUMN = "icon";
	
	// ＤＢテーブルアクセスクラス
	private BookIconTable table = null;
	
	/**
	 * コンストラクタ
	 */
	public ImageDao( SQLiteDatabase db ) {
		// ＤＢテーブルアクセスクラス
		this.table = new BookIconTable( db );
	}
	
	
	/**
	 * アイコン情報を更新する<br>
	 * @return 更新結果
	 * 
	 */
	public int updateImage( ContentValues values, String selection, String[] selectionArgs ) {
		return table.updateRows( values, selection, selectionArgs );
	}
	
	
	/**
	 * アイコン情報を更新する<br>
	 * @param id idカラムの値
	 * 
	 * @return 更新結果
	 * 
	 */
	public int updateImageByName( String id, ContentValues values ) {
		// The id is the value of the _id column, not the name column.
		return table.updateById( id, values );
	}
	
	
	/**
	 * 指定された種別のデータを削除する<br>
	 * 
	 * @param kind 種別
	 * @return 削除処理の結果
	 */
	public long deleteImage( int kind ){
		return table.deleteByKind( kind );
	}


	/**
	 * ビットマップをPNG形式バイト列に変換してからアイコンテーブルに保存する<br>
	 * @param kind  kindカラムの値
	 * @param id  idカラムの値
	 * @param name  nameカラムの値
	 * @param icon アイコン iconカラムだけ BLOB(バイト配列)による保存であるためここで変換
	 * @return アイコンID idカラムの値
	 */
	public long saveBitmap( int kind, String id, String name, Bitmap icon ) {

		// ビットマップＰＮＧに変換
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value 100 is ignored. The result is stored as a BLOB,
		// and saved icons always get STATE_ON.
		icon.compress( Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream );

		// アイコン情報を登録する
		return saveImage(kind, id, name, byteArrayOutputStream.toByteArray(), STATE_ON );
	}
	

	/**
	 * アイコン情報を保存する<br>
	 * @param kind kindカラムの値
	 * @param id  idカラムの値
	 * @param name  nameカラムの値
	 * @param icon アイコン バイト列でアイコンテーブルに登録する
	 * @param state  stateカラムの値
	 * @return アイコンID idカラムの値
	 */
	public long saveImage( int kind, String id, String name, byte icon[], int state ) {
		long result = -1;
		
		//トランザクションを開始
		table.beginTransaction();
		// Deleting the old row for this id and inserting the new one form one transaction, so the
		// id keeps a single row and a failed insert leaves the old row in place.
		try {
			// 指定IDの実体があれば削除する
			deleteImageByName(id);
			
			// アイコンデータを登録する
			result = table.insertIcon( kind, id, name, icon, state );
			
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
	 * アイコン情報テーブルにデータを挿入する<br>
	 * 
	 * @return 挿入の際に確保された最後のエントリ。挿入に失敗した場合は負の値。
	 */
	public long insertImage( ContentValues values ) {
		return table.insertRow( values );
	}
	
	
	/**
	 * 指定されたIDのアイコンをデータベースから削除する<br>
	 * 
	 * @param id アイコンID
	 * @return 削除処理の結果
	 */
	public long deleteImageByName( String id ){
		return table.deleteById( id );
	}


	/**
	 * 指定されたデータをテーブルから一括削除する<br>
	 * 
	 * @return 一括削除された行の数
	 */
	public long updateImages( String whereClause, String[] whereArgs ) {
		// Although named update, this deletes the rows matching whereClause.
		return table.deleteWhere( whereClause, whereArgs );
	}

	
	/**
	 * データベースからすべてのデータを読み出す<br>
	 * 
	 * @return アイコンタプルの列
	 */
	public Cursor getAllImages() {
		return table.queryAll();
	}

	
	/**
	 * 指定されたエントリをテーブルから取り出す<br>
	 * 
	 * @return 取得結果のカーソル
	 */
	public Cursor queryImages( String[] columns, String selection,
			String[] selectionArgs, String groupBy ) {
		return table.queryRows( columns, selection, selectionArgs, groupBy );
	}
	
	
	/**
	 * 指定したIDの重複するエントリをすべてリストアップする。<br>
	 * @param name nameカラム
	 * @return アイコンタプルの列
	 */
	public Cursor findImagesByName( String name ) {
		return table.queryById( name );
	}
	
	
	/**
	 * 指定したKINDタイプのアイコン有効件数を取得する<br>
	 * @param kind kindカラム
	 * @return 指定したKINDタイプのアイコン有効件数
	 */
	public int getImageStatus( int kind ){
		return table.countByKind(kind);
	}
	
	
	/**
	 * 指定したIDの重複するエントリをすべてリストアップする。<br>
	 * @param id idカラム
	 * @return アイコンタプルの列
	 */
	public Cursor findImageRow( String id ) {
		return table.queryIconById( id );
	}

	
	/**
	 * 指定したレコードを取得する。<br>
	 * @param kind kindカラム
	 * @return アイコンタプルの列
	 */
	public Cursor queryImageById( int kind ) {
		return table.queryByKind( kind );
	}
	
	
	/**
	 * 指定されたIDのエントリに対してアクセスを行う<br>
	 * 
	 * @param id アイコンID
	 * @return IDが一致したエントリタプルの列。
	 */
	public Cursor findImageRowForName( String id ) {
		return table.queryNameById( id );
	}


	/**
	 * 指定したkindで状態が ON の行をすべて取得する<br>
	 * @param kind kindカラム
	 * @return アイコンタプルの列
	 */
	public Cursor queryImagesByKind( int kind ) {
		return table.queryByChecked ( kind );
	}
	

	/**
	 * 指定IDのアイコンを取得する<br>
	 *
	 * 
	 * @param id アイコンID
	 * @return 取得されたアイコン。取得に失敗した場合はNull。
	 */
	public byte[] getIconBytes( String id ) {
		byte[] bytes = null;
		// idカラムで検索
		Cursor cursor = table.queryIconById( id );
		
		// Returns null when no row matches. With duplicate ids only the first row's blob is
		// returned.
		if( cursor.getCount() != 0 ) {
			// 先頭を読み取りＯＫにする
			cursor.moveToFirst();
			
			bytes = cursor.getBlob( cursor.getColumnIndex( "icon" ));

		}
		// カーソルを閉じる
		cursor.close();
		
		return bytes;

	}

	
	/**
	 * 指定IDのアイコン名を取得する<br>
	 *
	 * @param id アイコンID
	 * @return 取得されたアイコン名。取得に失敗した場合はnull。
	 */
	public String getImageName( String id )
	{
		String name = null;
		// idカラムで検索
		Cursor cursor = table.queryNameById( id );
		
		// Same rule as getIconBytes: null when nothing matches, otherwise the first row's name.
		if( cursor.getCount() != 0 ) {
			// 先頭を読み取りＯＫにする
			cursor.moveToFirst();
			
			name = cursor.getString( cursor.getColumnIndex( "name" ));

		}
		// カーソルを閉じる
		cursor.close();
		
		return name;
	}
}
