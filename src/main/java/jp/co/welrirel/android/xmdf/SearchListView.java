package jp.co.welrirel.android.xmdf;

import android.graphics.Canvas;
import android.graphics.Rect;

/**
 * 全文検索一覧を実現するクラスです。
 */
public final class SearchListView extends XmdfViewer {
	
	/**
	 * ネイティブライブラリをロードします。
	 */
	static {
		// Loading the native library in a static initializer makes sure the JNI_ methods are bound
		// before any instance is built.
		LoadLibraryHelper.xmdfLoadLibrary();
	}

	/**
	 * 検索結果表示矩形を設定・取得するフラグです。
	 * <br/>setSearchDisplaySetting() の第一引数 flag に設定します。
	 */
	public static final int SETTING_SA_RLIST_WINRECT = 0x00000002;

	/**
	 * 検索結果表示位置を設定・取得するフラグです。
	 * <br/>setSearchDisplaySetting() の第一引数 flag に設定します。
	 */
	public static final int SETTING_SA_PREVIEW_WINRECT = 0x00000004;

	/**
	 * 検索結果を表す文字情報を設定・取得するフラグです。
	 * <br/>setSearchDisplaySetting() の第一引数 flag に設定します。
	 */
	public static final int SETTING_SA_CHAR_INFO = 0x00000008;

	/**
	 * 検索結果を表す一覧用文字情報を設定・取得するフラグです。
	 * <br/>setSearchDisplaySetting() の第一引数 flag に設定します。
	 */
	public static final int SETTING_SA_CHAR_INFO_PREVIEW = 0x00000010;

	/**
	 * 検索最大数を設定・取得するフラグです。
	 * <br/>setSearchDisplaySetting() の第一引数 flag に設定します。
	 */
	public static final int SETTING_SA_SEARCH_MAX_COUNT = 0x00000040;

	/**
	 * コールバック関数を設定・取得するフラグです。
	 * <br/>setSearchDisplaySetting() の第一引数 flag に設定します。
	 */
	public static final int SETTING_SA_CALLBACK_FUNC = 0x00000020;

	/**
	 * イメージの描画先を設定・取得するフラグです。
	 * <br/>setSearchDisplaySetting() の第一引数 flag に設定します。
	 */
	public static final int SETTING_SA_DRAW_OUTPUT = 0x00000001;

	
	/**
	 * コンテンツ名を設定・取得するフラグです。
	 * <br/>setSearchDisplaySetting() の第一引数 flag に設定します。
	 */
	public static final int SETTING_SA_CONTENTS_NAMES = 0x00000080;

    /**
     * 描画キャッシュを設定・取得するフラグです。
     * <br/>setSearchDisplaySetting の flag に設定します。
     */
    public static final int SETTING_SA_DRAW_CACHE = 0x00000100;

	
	/**
	 * 簡略表示・拡張表示切替のフラグです。
	 */
	public static final int XE_SA_OUT_TYPE_DISP = 0x00008000;
	/**
	 * XML出力指定のフラグです。
	 */
	public static final int XE_SA_OUT_TYPE_XML = 0x00004000;
	/**
	 * データ出力指定のフラグです。
	 */
	public static final int XE_SA_OUT_TYPE_DATA = 0x00002000;

	/**
	 * 名前を付加して検索結果に付与するフラグです。
	 */
	public static final int XE_SA_ADD_NAME = 0x00004000;
	/**
	 * 短い名前を付加して検索結果に付与するフラグです。
	 */
	public static final int XE_SA_ADD_SHORT_NAME = 0x00002000;
	/**
	 * 名前を付加しないフラグです。
	 */
	public static final int XE_SA_ADD_NO_NAME = 0x00008000;

	/**
	 * SearchListViewコンストラクタです。
	 * @throws RuntimeException 空きの領域を確保できなかったとき。
	 */
	public SearchListView() {

		// heapPtr holds the native heap handle; every later JNI_ call on this instance depends on
		// it, and destroy() releases it.
		try {

			// JNI_initializeを呼び出し、ヒープ領域のポインタを保存する
			heapPtr = JNI_initialize();

		} catch (RuntimeException ex) {

			// JNI呼び出しで発生したRuntimeExceptionをそのまま渡す
			throw ex;
		}
	}

	/**
	 * closeBooks関数です。<br/>
	 * 開いているドキュメントを閉じます。
	 */
	public void closeBooks() {
		try {
			// A bookNum of -1 here closes all open documents; the second argument says whether the
			// current index is kept.
			JNI_closeBooks(-1, false);
		} catch (IllegalStateException e) {
			throw e;
		} catch (RuntimeException e) {
			throw e;
		}
	}

	/**
	 * closeBooks関数です。<br/>
	 * 指定したドキュメントを閉じます。
	 * @param bookNum 閉じるドキュメントの指定。
	 * @return 常に -1 を返します。
	 */
	public int closeBooks(int bookNum) {
		try {
			JNI_closeBooks(bookNum, false);
			// The result from the native call is ignored, and -1 is always returned.
			return -1;
		} catch (IllegalStateException e) {
			throw e;
		} catch (RuntimeException e) {
			throw e;
		}
	}

	/**
	 * カレントインデックスを残して、開いているドキュメントを閉じます。
	 */
	public void closeBooksRemainCurrentIndex() {
		try {
			// Same as closeBooks() except the current index is kept (true).
			JNI_closeBooks(-1, true);
		} catch (IllegalStateException e) {
			throw e;
		} catch (RuntimeException e) {
			throw e;
		}
	}

	/**
	 * destroy関数です。<br/>
	 * ネイティブ側で確保した領域を解放します。
	 */
	@Override
	public void destroy() {
		try {
			// After this the native area is released. Further calls on this instance rely on the
			// native side to reject use, which presumably surfaces as IllegalStateException.
			JNI_finalize();
		} catch (IllegalStateException e) {
			throw e;
		} catch (RuntimeException e) {
			throw e;
		}
	}

	/**
	 * finalzie関数です。<br/>
	 * 実装しません。
	 */
	protected void finalzie() {
	}

	/**
	 * getBookMark関数です。<br/>
	 * しおり情報を取得します。
	 * @param bookType
	 * <br/>ドキュメントタイプを設定します。
	 * @param markKind
	 * <br/>しおりの種類を設定します。
	 * @param bookKey
	 * <br/>ドキュメントのキーを設定します。
	 * @return しおり情報の取得結果を返します。
	 */
	public int getBookMark(int bookType, int markKind, String bookKey) {
		try {
			return JNI_getBookMark(bookType, markKind, bookKey);
		} catch (IllegalStateException e) {
			throw e;
		} catch (RuntimeException e) {
			throw e;
		}
	}

	/**
	 * getGaijiData関数です。<br/>
	 * 外字データを取得するためのメソッドです。
	 * @param docKey
	 * <B>X</B>
	 * <br/>外字の実体が入っているファイルを設定します。
	 * @param gaijiNo
	 * <B>X</B>
	 * <br/>取得したい外字の番号を設定します。
	 * @param fontSize
	 * <B>X</B>
	 * <br/>出力の際のフォントのサイズを設定します。
	 * @param bkcolor
	 * <B>X</B>
	 * <br/>背景色を設定します。
	 * @param flag
	 * <B>X</B>
	 * <br/>フラグを設定します。
	 * @return 外字データを返します。
	 */
	public int[] getGaijiData(String docKey, int gaijiNo, int fontSize,
			int bkcolor, int flag) {
		try {
			// The Java parameters fontSize, bkcolor and flag map in order to the native fontSys,
			// fontInfoExt and gaijiGetType.
			return JNI_getGaijiData(docKey, gaijiNo, fontSize, bkcolor, flag);
		} catch (IllegalStateException e) {
			throw e;
		} catch (IllegalArgumentException e) {
			throw e;
		} catch (RuntimeException e) {
			throw e;
		}
	}

	/**
	 * getGaijiDataSize関数です。<br/>
	 * 外字のサイズを取得します。<br/>
	 * @param docKey
	 * <B>X</B>
	 * <br/>外字の実体が入っているファイルを設定します。
	 * @param gaijiNo
	 * <B>X</B>
	 * <br/>取得したい外字の番号を設定します。
	 * @param fontSize
	 * <B>X</B>
	 * <br/>出力の際のフォントのサイズを設定します。
	 * @return  外字のサイズを返します。
	 */
	public int getGaijiDataSize(String docKey, int gaijiNo, int fontSize) {
		try {
			return JNI_getGaijiDataSize(docKey, gaijiNo, fontSize);
		} catch (IllegalStateException e) {
			throw e;
		} catch (IllegalArgumentException e) {
			throw e;
		} catch (RuntimeException e) {
			throw e;
		}
	}

	/**
	 * getGaijiDataWidth関数です。<br/>
	 * 外字の幅を取得します。
	 * @param docKey
	 * <B>X</B>
	 * <br/>外字の実体が入っているファイルを設定します。
	 * @param gaijiNo
	 * <B>X</B>
	 * <br/>取得したい外字の番号を設定します。
	 * @param fontSize
	 * <B>X</B>
	 * <br/>出力の際のフォントのサイズを設定します。
	 * @return 外字の幅を返します。
	 */
	public int getGaijiDataWidth(String docKey, int gaijiNo, int fontSize) {
		try {
			return JNI_getGaijiDataWidth(docKey, gaijiNo, fontSize);
		} catch (IllegalStateException e) {
			throw e;
		} catch (IllegalArgumentException e) {
			throw e;
		} catch (RuntimeException e) {
			throw e;
		}
	}

	/**
	 * 検索処理のステータスを取得します。<BR/>
	 * 取得した値は返しません。
	 */
	public void getSearchStatus() {
		try {
			// The native status value is discarded.
			JNI_getSearchStatus();
		} catch (IllegalStateException e) {
			throw e;
		} catch (RuntimeException e) {
			throw e;
		}

	}

	/**
	 * 現在不使用のメソッドです。常に false を返します。<BR/>
	 */
	public boolean checkSearchHitCount() {
		// This does not query the native search state; it always returns false.
		return false;
	}

	/**
	 * 現在不使用のメソッドです。常に false を返します。<BR/>
	 */
	public boolean checkSearchIsComplete() {
		return false;
	}

	/**
	 * 現在不使用のメソッドです。常に false を返します。<BR/>
	 */
	public boolean checkSearchIsOverMaxCount() {
		return false;
	}

	/**
	 * getSimpleExplanation関数です。<br/>
	 * 注釈のテキストを取得します。
	 * @param mark
	 * <B>X</B>
	 * <br/>注釈を取得するしおりを設定します。
	 * @return 注釈のテキストを返します。
	 */
	public String getSimpleExplanation(BookMark mark) {
		try {
			return JNI_getSimpleExplanation(mark);
		} catch (IllegalStateException e) {
			throw e;
		} catch (RuntimeException e) {
			throw e;
		}
	}

	/**
	 * nextSearchメソッドです。<br/>
	 * 検索処理を継続します。
	 */
	public void nextSearch() {
		try {
			JNI_nextSearch();
		} catch (IllegalStateException e) {
			throw e;
		} catch (RuntimeException e) {
			throw e;
		}
	}

	/**
	 * searchAll関数です。<br/>
	 * 開いているドキュメント全体に対して文字列検索します。
	 * @param wholeDoc
	 * <B>X</B>
	 * <br/>文字列一致を設定します。
	 * @param text
	 * <B>X</B>
	 * <br/>検索文字列を設定します。
	 * @param startBookIndex
	 * <B>X</B>
	 * <br/>検索対象ブックのブックインデックスを設定します。
	 * @param endBookIndex
	 * <B>X</B>
	 * <br/>検索対象ブックのブックインデックスを設定します。
	 * @param searchMethod
	 * <B>X</B>
	 * <br/>検索方法の種別を設定します。
	 * @param maxCount
	 * <B>X</B>
	 * <br/>最大検索数を設定します。
	 * @param searchListType
	 * <B>X</B>
	 * <br/>全文検索一覧で使用するtypeを設定します。<br/>
	 * <br>{@link #XE_SA_OUT_TYPE_DISP}
	 * <br>{@link #XE_SA_OUT_TYPE_XML}
	 * <br>{@link #XE_SA_OUT_TYPE_DATA}
	 * <br>{@link #XE_SA_ADD_SHORT_NAME}
	 * <br>{@link #XE_SA_ADD_NAME}
	 * <br>{@link #XE_SA_ADD_NO_NAME}
	 * @param addHeader
	 * <B>X</B>
	 * <br/>ヘッダ情報を付加する/しないを設定します。
	 * @return SearchAllListInfoオブジェクトを返します。
	 */
	public SearchAllListInfo searchAll(boolean wholeDoc, String text,
			int startBookIndex, int endBookIndex, int searchMethod,
			int maxCount, int searchListType, boolean addHeader) {
		try {
			// All arguments go through unchecked; range and flag validation is left to the native
			// side, which may throw IllegalArgumentException.
			return JNI_searchAll(wholeDoc, text, startBookIndex, endBookIndex,
					searchMethod, maxCount, searchListType, addHeader);
		} catch (IllegalStateException e) {
			throw e;
		} catch (IllegalArgumentException e) {
			throw e;
		} catch (RuntimeException e) {
			throw e;
		}

	}

	/**
	 * アクティブオブジェクトを設定します。<br/>
	 * すべての項目に null を渡します。
	 */
	
	public void setActiveObject() {
		// All six arguments are null, which sets no active object for the list view.
		super.setActiveObject(null, null, null, null, null, null);
	}

	/**
	 * setSearchDisplaySetting関数です。<br/>
	 * 全文検索用表示情報を設定します。
	 * @param flag
	 * <B>X</B>
	 * <br/>全文検索用表示情報のフラグを設定します。<br/>
	 * <br>{@link #SETTING_SA_DRAW_OUTPUT}
	 * <br>{@link #SETTING_SA_RLIST_WINRECT}
	 * <br>{@link #SETTING_SA_PREVIEW_WINRECT}
	 * <br>{@link #SETTING_SA_CHAR_INFO}
	 * <br>{@link #SETTING_SA_CHAR_INFO_PREVIEW}
	 * <br>{@link #SETTING_SA_SEARCH_MAX_COUNT}
	 * @param drawOutput
	 * <B>X</B>
	 * <br/>全文検索結果表示画像の描画を行うキャンバスを設定します。
	 * @param listWinRect
	 * <B>X</B>
	 * <br/>全文検索結果表示画像の描画範囲を設定します。
	 * @param previewWinRect
	 * <B>X</B>
	 * <br/>全文検索・プレビュー画像の描画範囲を設定します。
	 * @param listDrawCharInfo
	 * <B>X</B>
	 * <br/>全文検索結果表示文字情報を設定します。
	 * @param previewDrawCharInfo
	 * <B>X</B>
	 * <br/>プレビュー表示文字情報を設定します。
	 * @param searchListType
	 * <B>X</B>
	 * <br/>全文検索一覧で使用するtypeを設定します。<br/>
	 * <br>{@link #XE_SA_OUT_TYPE_DISP}
	 * <br>{@link #XE_SA_OUT_TYPE_XML}
	 * <br>{@link #XE_SA_OUT_TYPE_DATA}
	 * <br>{@link #XE_SA_ADD_SHORT_NAME}
	 * <br>{@link #XE_SA_ADD_NAME}
	 * <br>{@link #XE_SA_ADD_NO_NAME}
	 * @param maxCount
	 * <B>X</B>
	 * <br/>検索最大数を設定します。
	 * @param xmdfContentName
	 * <B>X</B>
	 * <br/>検索対象となるコンテンツ名を設定します。
	 * @param cacheFlag
	 * <B>X</B>
	 * <br/>キャッシュを使用するかどうかを設定します。
	 */
	public void setSearchDisplaySetting(long flag, Canvas drawOutput,
			Rect listWinRect, Rect previewWinRect,
			FontInfo listDrawCharInfo, FontInfo previewDrawCharInfo,
			int searchListType, int maxCount, String[] xmdfContentName,
			boolean cacheFlag) {
		try {
			// Flags can be combined. For example, SETTING_SA_DRAW_OUTPUT|SETTING_SA_RLIST_WINRECT
			// is 0x3. Values for unset flags are passed anyway.
			JNI_setSearchDisplaySetting(flag, drawOutput, listWinRect,
					previewWinRect, listDrawCharInfo, previewDrawCharInfo,
					searchListType, maxCount, xmdfContentName, cacheFlag);
		} catch (IllegalStateException e) {
			throw e;
		} catch (IllegalArgumentException e) {
			throw e;
		} catch (RuntimeException e) {
			throw e;
		}
	}

	/**
	 * removeCurrentIndex is true only from closeBooksRemainCurrentIndex.
	 */
	private native void JNI_closeBooks(int bookNum, boolean removeCurrentIndex);

	/**
	 * ネイティブ側で確保した領域を解放します。
	 */
	private native void JNI_finalize();

	/**
	 * しおり情報を取得します。
	 * @param bookType ドキュメントタイプ。
	 * @param markKind しおりの種類。
	 * @param bookKey ドキュメントのキー。
	 * @return しおり情報の取得結果。
	 */
	private native int JNI_getBookMark(int bookType, int markKind,
			String bookKey);

	/**
	 * getGaijiData関数です。<br/>
	 * 外字データを取得するためのメソッドです。
	 * @param docKey
	 * <B>X</B>
	 * <br/>外字の実体が入っているファイルを設定します。
	 * @param gaijiNo
	 * <B>X</B>
	 * <br/>取得したい外字の番号を設定します。
	 * @param fontSys
	 * <B>X</B>
	 * <br/>出力の際のフォントのサイズを設定します。
	 * @param fontInfoExt
	 * <B>X</B>
	 * <br/>背景色を設定します。
	 * @param gaijiGetType
	 * <B>X</B>
	 * <br/>フラグを設定します。
	 * @return 外字データを返します。
	 */
	private native int[] JNI_getGaijiData(String docKey, int gaijiNo,
			int fontSys, int fontInfoExt, int gaijiGetType);

	/**
	 * getGaijiDataSize関数です。<br/>
	 * 外字のサイズを取得します。
	 * @param docKey
	 * <B>X</B>
	 * <br/>外字の実体が入っているファイルを設定します。
	 * @param gaijiNo
	 * <B>X</B>
	 * <br/>取得したい外字の番号を設定します。
	 * @param fontSys
	 * <B>X</B>
	 * <br/>出力の際のフォントのサイズを設定します。
	 * @return 外字のサイズを返します。
	 */
	private native int JNI_getGaijiDataSize(String docKey, int gaijiNo,
			int fontSys);

	/**
	 * getGaijiDataWidth関数です。<br/>
	 * 外字の幅を取得します。
	 * @param docKey
	 * <B>X</B>
	 * <br/>外字の実体が入っているファイルを設定します。
	 * @param gaijiNo
	 * <B>X</B>
	 * <br/>取得したい外字の番号を設定します。
	 * @param fontSys
	 * <B>X</B>
	 * <br/>出力の際のフォントのサイズを設定します。
	 * @return 外字の幅を返します。
	 */
	private native int JNI_getGaijiDataWidth(String docKey, int gaijiNo,
			int fontSys);

	/**
	 * It returns an int status, which getSearchStatus drops.
	 */
	private native int JNI_getSearchStatus();

	/**
	 * 注釈のテキストを取得します。
	 * @param newMark 注釈を取得するしおり。
	 * @return 注釈のテキストを返します。
	 */
	private native String JNI_getSimpleExplanation(BookMark newMark);

	/**
	 * SearchListViewで使用する領域を確保します。
	 * @return 確保した領域のポインタ値を返します。
	 */
	private native int JNI_initialize();

	/**
	 * It continues a search that searchAll has already started.
	 */
	private native void JNI_nextSearch();

	/**
	 * 開いているドキュメント全体に対して文字列検索します。<BR/>
	 * @param wholeDoc 文字列一致を設定します。
	 * @param text 検索文字列を設定します。
	 * @param startBookIndex 検索対象ブックのブックインデックスを設定します。
	 * @param endBookIndex 検索対象ブックのブックインデックスを設定します。
	 * @param searchMethod 検索方法の種別を設定します。
	 * @param maxCount 最大検索数を設定します。
	 * @param search_list_type 全文検索一覧で使用するtypeを設定します。
	 * <br>{@link #XE_SA_OUT_TYPE_DATA}
	 * <br>{@link #XE_SA_OUT_TYPE_XML}
	 * <br>{@link #XE_SA_ADD_SHORT_NAME}
	 * <br>{@link #XE_SA_ADD_NAME}
	 * <br>{@link #XE_SA_ADD_NO_NAME}
	 * @param addHeader ヘッダ情報を付加する/しないを設定します。
	 * @return SearchAllListInfoオブジェクトを返します。
	 */
	private native SearchAllListInfo JNI_searchAll(boolean wholeDoc,
			String text, int startBookIndex, int endBookIndex,
			int searchMethod, int maxCount, int search_list_type,
			boolean addHeader);

	/**
	 * 全文検索用表示情報を設定します。
	 * @param flag 全文検索用表示情報のフラグを設定します。<br/>
	 * <br>{@link #SETTING_SA_DRAW_OUTPUT}
	 * <br>{@link #SETTING_SA_RLIST_WINRECT}
	 * <br>{@link #SETTING_SA_PREVIEW_WINRECT}
	 * <br>{@link #SETTING_SA_CHAR_INFO}
	 * <br>{@link #SETTING_SA_CHAR_INFO_PREVIEW}
	 * <br>{@link #SETTING_SA_SEARCH_MAX_COUNT}
	 * @param drawOutput 全文検索結果表示画像の描画を行うキャンバスを設定します。
	 * @param listWinRect 全文検索結果表示画像の描画範囲を設定します。
	 * @param previewWinRect 全文検索・プレビュー画像の描画範囲を設定します。
	 * @param listDrawCharInfo 全文検索結果表示文字情報を設定します。
	 * @param previewDrawCharInfo プレビュー表示文字情報を設定します。
	 * @param searchListType 全文検索一覧で使用するtypeを設定します。<br/>
	 * <br>{@link #XE_SA_OUT_TYPE_DISP}
	 * <br>{@link #XE_SA_OUT_TYPE_XML}
	 * <br>{@link #XE_SA_OUT_TYPE_DATA}
	 * <br>{@link #XE_SA_ADD_SHORT_NAME}
	 * <br>{@link #XE_SA_ADD_NAME}
	 * <br>{@link #XE_SA_ADD_NO_NAME}
	 * @param maxCount 検索最大数を設定します。
	 * @param contentNames コンテンツ名を設定します。
	 * @param cacheFlag キャッシュを使用するかどうかを設定します。
	 */
	private native void JNI_setSearchDisplaySetting(long flag,
			Canvas drawOutput, Rect listWinRect, Rect previewWinRect,
			FontInfo listDrawCharInfo, FontInfo previewDrawCharInfo,
			int searchListType, int maxCount, String[] contentNames,
			boolean cacheFlag);
}
