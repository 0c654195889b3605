/*
 * Accepts only names starting with books.db, so a directory listing yields that database file and
 * any files whose names extend it.
 */
package jp.co.welrirel.bsfw.cmc.provider;

import java.io.File;
import java.io.FilenameFilter;

/**
 * 派生データベースを消すためのファイルフィルター
 * 
 */
class DatabaseFileFilter implements FilenameFilter{

	final DatabaseHelper helper;

	DatabaseFileFilter(DatabaseHelper helper){
		this.helper = helper;
	}
	@Override
	public boolean accept(File dir, String filename) {
		// books.dbで始まるファイルだけにＯｎ
		return filename.startsWith("books.db");
	}

}
