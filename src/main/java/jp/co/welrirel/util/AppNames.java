/*
 * Shared string constants that name applications, control modules and a load-complete status. Most
 * values are short tokens such as "back" or "DLM" rather than full package names. Their case
 * differs from one to another ("Desk" and "Viewer" against "store" and "tool"), so any exact
 * comparison must match that case.
 */
package jp.co.welrirel.util;

/**
 * 共通的なアプリケーション名
 */

public class AppNames {
	// アプリケーション名
	public static final String BACK_KEY = "back";			// バックキーから戻る場合
	public static final String DESK_APP = "Desk";			// DeskApp(書棚画面)
	public static final String BOOKSHELF_APP = "bookshelf";	// BookApp(本棚画面)
	public static final String STORE_APP = "store";			// StoreApp(ストアアプリ)
	public static final String TOOL_APP = "tool";			// ToolMenuApp(Toolアプリ)
	public static final String VIEWER_APP = "Viewer";		// ViewApp(Viewerアプリ)
	public static final String SYNC_APP = "sync";			// 同期アプリ
	public static final String VERUP_APP = "verup";
	public static final String BROWSER_APP = "browser";		// ブラウザアプリ
	public static final String NOT_AVAILABLE = "na";		// その他のアプリ
	
	// 制御モジュール名定義
	public static final String SD_CARD = "SD";				// SDカード制御
	public static final String DLM_APP = "DLM";				// DownLoadManager
	public static final String NOTIFY_APP = "NFY";			// NOTIFY(読込処理)
	public static final String OK_STATUS = "ok";			// 読込完了状態
	
	
	// パッケージ名・アクティビティ名
	public static final String EX_HOME_APP = "ExHomeApp";
	public static final String LAUNCHER_APP = "Launcher";
}
