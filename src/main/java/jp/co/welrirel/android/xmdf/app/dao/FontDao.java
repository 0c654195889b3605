/*
 * Keeps font and display settings as key/value integer rows in BookConfigTable. Each save replaces
 * any row for the key inside a transaction, and flags are stored as 1 or 0. loadFontInfo reads
 * every row into one FontInfo by switching on the key, leaving settings that have no row at
 * FontInfo's own defaults.
 */
package jp.co.welrirel.android.xmdf.app.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import jp.co.welrirel.android.xmdf.FontInfo;
import jp.co.welrirel.android.xmdf.app.database.BookConfigTable;

/**
 * フォント設定情報テーブルのDAO<br>
 */
public class FontDao {
	// KEY値（0番から17番までのKEY値を定義）
	public static final int KEY_NONE						= 0;
	public static final int KEY_CHAR_SIZE_INDEX				= 1;
	/**
	 * Shares the value 1 with KEY_CHAR_SIZE_INDEX, so both names address the same row.
	 */
	public static final int KEY_CHAR_SIZE_INDEX_ALT			= 1;
	public static final int KEY_DIRECTION					= 2;
	public static final int KEY_LINE_PITCH				 	= 3;
	public static final int KEY_RUBY_FLAG					= 4;
	public static final int KEY_BOLD_FLAG					= 5;
	public static final int KEY_FIT_FLAG					= 6;
	public static final int KEY_MOTI_TYPE_FLAG				= 7;
	public static final int KEY_CHAR_PITCH					= 8;
	public static final int KEY_MARGIN					 	= 9;	
	public static final int KEY_MAGNIFY_RATE				= 10;
	public static final int KEY_HARDWARE_VIBRATION_FLAG		= 11;
	public static final int KEY_FOREGROUND_COLOR			= 12;
	public static final int KEY_BACKGROUND_COLOR			= 13;
	public static final int KEY_LINK_COLOR			 		= 14;	
	public static final int KEY_BACKLIGHT_BLINK_FLAG		= 15;
	public static final int KEY_TELOP_RATE			 	 	= 16;
	/**
	 * KEY_NONE and KEY_VOLUME have no case in readFontInfo, so rows stored under them can be saved
	 * and read through getFontSetting but are not copied into FontInfo.
	 */
	public static final int KEY_VOLUME						= 17;	
	
	// ＤＢテーブルアクセスクラス
	private BookConfigTable table = null;
		
	/**
	 * コンストラクタ<br>
	 */
	public FontDao( SQLiteDatabase db ) {
		this.table = new BookConfigTable( db );
	}
	

	/**
	 * 指定されたキーのフォント設定情報を削除する<br>
	 * 
	 * @param key キーとなるエントリのID
	 * @return 削除処理の結果
	 */
	public long deleteFontSetting( int key ) {
		return table.deleteByKey( key );
	}
	
	
	/**
	 * フォント設定情報をデータベースに保存する<br>
	 * 
	 * @param key キーとなるエントリのID
	 * @param newValue 新しい値
	 * @return 挿入に成功したエントリのID。挿入に失敗した場合は-1L。
	 */
	public long saveFontSetting( int key, Integer newValue ) {
		long result = -1;
		
		table.beginTransaction();
		// Delete and insert run in one transaction, so if the insert throws, the delete is rolled
		// back and the old value survives. A null newValue throws NullPointerException on unboxing
		// inside the try, with the same rollback.
		try {
			// 新設定のキーと重複するものを削除する
			this.deleteFontSetting( key );
			
			// 新設定を挿入する
			result = table.insertValue( key, newValue.intValue() );
			
			//トランザクション完了をマーク
			table.setTransactionSuccessful();
		}
		finally {
			table.endTransaction();
		}

		return result;
	}

	
	/**
	 * 指定されたキーのフォント設定フラグを保存する<br>
	 * 
	 * @param key キーとなるエントリのID
	 * @param flag キーに対応する値。
	 * @return 挿入に成功したエントリのID。挿入に失敗した場合は-1L。
	 */
	public long saveFontFlag( int key, boolean flag ) {
		// For example, true is stored as 1 and false as 0.
		return this.saveFontSetting( key, Integer.valueOf( toFlagValue(flag) ) );
	}
	
	
	/**
	 * データベースからフォント設定情報を一度に読み出す<br>
	 * 
	 * @return オブジェクトとして保存されているフォント設定
	 */
	public FontInfo loadFontInfo() {
		// フォント情報の取得
		Cursor cursor = table.queryAll();
		return readFontInfo( cursor );
	}
	
	
	/**
	 * 指定したテーブル内のエントリ数を取得する<br>
	 * 
	 * @return データベース内のエントリ数
	 */
	public int countFontSettings() {
		// Counts rows by opening an unfiltered cursor and closing it again, rather than with a
		// count query.
		int result;

		// カーソルを取得
		Cursor cursor = table.queryAll();
	
		// 内容物の数を取得する
		result = cursor.getCount();
	
		// カーソルを閉じる
		cursor.close();
	
		return result;
	}
	
	
	/**
	 * 指定されたキーのフォント設定を取得する<br>
	 * 
	 * @param key フォント設定のキー
	 * @return フォント設定
	 */
	public int getFontSetting( int key ) {
		return table.getValue( key );
	}
	
	
	/**
	 * 指定されたキーのフォント設定フラグを取得する<br>
	 * 
	 * @param key フォント設定のキー
	 * @return 設定値が1の場合はtrue、それ以外はfalse。
	 */
	public boolean isFontFlagSet( int key ) {
		return toFlagBoolean( getFontSetting( key ) );
	}
	
	
	/**
	 * フラグ値を数値へ変換する<br>
	 * 
	 * @param flag フラグ値
	 * @return データベース値
	 */
	private static int toFlagValue( boolean flag ) {
		return ( flag ) ? 1 : 0;
	}
	
	
	/**
	 * 数値をフラグ値へ変換する<br>
	 * 
	 * @param value データベース値
	 * @return フラグ値
	 */
	private static boolean toFlagBoolean( int value ) {
		// Only exactly 1 reads as true; 0, 2 or any other stored number reads as false.
		return ( value == 1 ) ? true : false;
	}

	
	/**
	 * カーソルからフォント設定情報を読み込む<br>
	 * 
	 * @param cursor 読み込み元のカーソル
	 * @return フォント設定オブジェクト
	 */
	private static FontInfo readFontInfo( Cursor cursor ) {
		// カーソルの内容物の総数を取得
		int rowCount = cursor.getCount();
		
		// フォント情報を生成する。
		FontInfo fontInfo = new FontInfo();

		// カーソルの読み取り位置を０行目に移動
		cursor.moveToFirst();
		
		// フォント設定情報の読み込み
		int key;
		int value;
		
		// Rows are applied in cursor order, so when a key appears in more than one row the last
		// one read wins.
		for( int count = 0; count < rowCount; count++ ) {
			key = cursor.getInt( cursor.getColumnIndex( "key" ) );
			value = cursor.getInt( cursor.getColumnIndex( "value" ) );

			switch(key) {
				case FontDao.KEY_CHAR_SIZE_INDEX	 :	// 文字サイズ
					// The value is cast to byte, so stored values outside -128 to 127 wrap.
					fontInfo.setCharSizeIndex( (byte)value );
					break;
					
				case FontDao.KEY_DIRECTION 			 :	//表示方向
					// Direction is stored as a flag, so only a stored 1 gives true here.
					fontInfo.setDirection( toFlagBoolean( value ) );
					break;
					
				case FontDao.KEY_LINE_PITCH			 :	//行間
					fontInfo.setLinePitch( value );
					break;
					
				case FontDao.KEY_RUBY_FLAG			 :											 
					fontInfo.setRubyFlag( toFlagBoolean( value ) );	//ルビ表示
					// ルビ表示フラグの取得時に、テキストのルビフラグの初期値も設定する
					fontInfo.setTextRubyFlag( (byte)2 );
					break;												
					
				case FontDao.KEY_BOLD_FLAG			 :	//太字表示
					fontInfo.setBoldFlag( toFlagBoolean( value ) );	
					break;
					
				case FontDao.KEY_FIT_FLAG			 :	//合わせ
					fontInfo.setFitFlag( toFlagBoolean( value ) );	
					break;
					
				case FontDao.KEY_MOTI_TYPE_FLAG		 :	//基準
					fontInfo.setMotiTypeFlag( toFlagBoolean( value ) );	
					break;
					
				case FontDao.KEY_CHAR_PITCH			 :	//字間 
					fontInfo.setCharPitch( value );
					break;
					
				case FontDao.KEY_MARGIN				 :	//余白 		
					fontInfo.setMargin( value );
					break;
					
				case FontDao.KEY_MAGNIFY_RATE		 :	//文字サイズ倍率
					fontInfo.setMagnifyRate( value );  
					break;
					
				case FontDao.KEY_HARDWARE_VIBRATION_FLAG :	//バイブレータ設定
					fontInfo.setHardwareVibrationFlag( toFlagBoolean( value ) );  
					break;
					
				case FontDao.KEY_FOREGROUND_COLOR	 :	//文字色
					fontInfo.setForegroundColor( value );
					break;
					
				case FontDao.KEY_BACKGROUND_COLOR	 :	//背景色
					fontInfo.setBackgroundColor( value );
					break;
									
				case FontDao.KEY_LINK_COLOR		 :			//リンク色
					fontInfo.setLinkColor( value );
					break;						
					
				case FontDao.KEY_BACKLIGHT_BLINK_FLAG :	 //バックライト点滅設定
					fontInfo.setBacklightBlinkFlag( toFlagBoolean( value ) );
					break;
					
				case FontDao.KEY_TELOP_RATE :			//テロップ速度
					fontInfo.setTelopRate( value );
					break;						
											
				default:
					break;
				}
				
			// カーソルの読み取り位置を次の行目に移動
			cursor.moveToNext();
		}

		// データベースの読み込みを終了
		cursor.close();
		
		// The cursor is closed just above, so loadFontInfo leaves no cursor open.
		return fontInfo;
	}
}
