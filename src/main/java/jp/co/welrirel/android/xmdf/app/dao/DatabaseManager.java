/*
 * Holds one shared manager per process that owns a single XmdfOpenHelper and hands out one DAO of
 * each kind. Each DAO is built lazily over the helper's writable database on first request, and
 * every later call returns that same DAO object.
 */
package jp.co.welrirel.android.xmdf.app.dao;

import android.content.Context;

/**
 * データベース処理を行う各DAOオブジェクトを管理するクラス<br>
 *
 */
public class DatabaseManager {
	// コンテキスト
	private Context context = null;
	// データベースヘルパ
	private XmdfOpenHelper dbHelper = null;
	// コンテンツ情報ＤＡＯ
	private ContentsDao contentsDao = null;
	// フォント設定情報ＤＡＯ
	private FontDao fontDao = null;
	// しおりＤＡＯ
	private WordMarkDao wordMarkDao = null;
	// 読書位置ＤＡＯ
	private BookMarkDao bookMarkDao = null;
	// アイコン情報ＤＡＯ
	private ImageDao imageDao = null;
	// 板画像情報ＤＡＯ
	private BookPlateDao bookPlateDao = null;
	// アイテム情報ＤＡＯ
	private BookItemDao bookItemDao = null;
	
	
	/**
	 * コンストラクタ
	 */
	private DatabaseManager( Context context ) {
		// コンテキスト
		this.context = context.getApplicationContext();
		//ヘルパの生成
		dbHelper = new XmdfOpenHelper( this.context );
	}

	
	//マネージャを取得する
	private static DatabaseManager _manager = null;
	/**
	 * The context is only used on the first call; later calls return the existing manager whatever
	 * context they pass. Storing the application context means no activity is held by the manager.
	 */
	public static DatabaseManager getInstance( Context context ) {
		if( _manager == null ) {
			_manager = new DatabaseManager( context );
		}
		return _manager;
	}
	
	
	/**
	 * コンテンツ情報テーブルのＤＡＯを取得する
	 *
	 */
	public ContentsDao getContentsDao(){
		if( contentsDao == null ) {
			// Opening the writable database is deferred to this first request, so a failure to
			// open the file surfaces here rather than in getInstance.
			contentsDao = new ContentsDao( dbHelper.getWritableDatabase() );
		}
		
		return contentsDao;
	}
	
	
	/**
	 * しおりのＤＡＯを取得する
	 *
	 */
	public WordMarkDao getWordMarkDao(){
		if( wordMarkDao == null ) {
			wordMarkDao = new WordMarkDao( dbHelper.getWritableDatabase() );
		}
		
		return wordMarkDao;
	}

	
	/**
	 * 読書位置のＤＡＯを取得する
	 *
	 */
	public BookMarkDao getBookMarkDao(){
		if( bookMarkDao == null ) {
			bookMarkDao = new BookMarkDao( dbHelper.getWritableDatabase() );
		}
		
		return bookMarkDao;
	}

	
	/**
	 * フォント設定情報のＤＡＯを取得する
	 * 
	 */	
	public FontDao getFontDao(){
		if( fontDao == null ) {
			fontDao = new FontDao( dbHelper.getWritableDatabase() );
		}
		
		return fontDao;
	}
	
	
	/**
	 * アイコン情報のＤＡＯを取得する
	 * 
	 */	
	public ImageDao getImageDao(){
		if( imageDao == null ) {
			imageDao = new ImageDao( dbHelper.getWritableDatabase() );
		}
		
		return imageDao;
	}
	
	
	/**
	 * 板情報のＤＡＯを取得する
	 * 
	 */	
	public BookPlateDao getBookPlateDao(){
		
		if( bookPlateDao == null ) {
			bookPlateDao = new BookPlateDao( dbHelper.getWritableDatabase() );
		}
		
		return bookPlateDao;
	}
	
	
	/**
	 * アイテム情報のＤＡＯを取得する
	 * 
	 */	
	public BookItemDao getBookItemDao(){
		
		if( bookItemDao == null ) {
			bookItemDao = new BookItemDao( dbHelper.getWritableDatabase() );
		}
		
		return bookItemDao;
	}
	
}
