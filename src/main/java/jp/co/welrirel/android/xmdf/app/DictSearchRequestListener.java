package jp.co.welrirel.android.xmdf.app;

import android.graphics.Point;
import android.graphics.Rect;

import jp.co.welrirel.android.xmdf.BookMark;
import jp.co.welrirel.android.xmdf.FontInfo;
import jp.co.welrirel.android.xmdf.SearchResultData;
import jp.co.welrirel.android.xmdf.SearchResultListInfo;
import jp.co.welrirel.android.xmdf.depend.XmdfDraw;

/**
 * 辞書検索ビューからの要求を受け取るリスナー。
 *
 */
public interface DictSearchRequestListener {

	/** 検索結果へのジャンプ
	 * @param result 検索結果データ
	 */
	boolean requestJump(SearchResultData result);

	/**
	 * 指定位置でポインタを解放する。
	 * @param pos タップしたポイント
	 */
	public void requestReleasePointer( Point pos );

	/** ブックマーク位置へのジャンプ
	 * @param bookMark ブックマーク
	 */
	void requestJump(BookMark bookMark);

	/** 検索語句指定
	 * @param key 検索キー
	 */
	boolean startSearch(String key);

	/** 指定位置が辞書入力欄かを判定する
	 * @param pos 指定位置
	 */
	boolean isDictEditText(Point pos);

	/** 検索状態のクリア */
	void clearSearch();

	/** 検索ステータスの取得 */
	boolean isSearchFlowTop();

	/** 検索結果リスト取得
	 * @param startCellNo 開始セル番号
	 * @param isResultAreaBack 結果領域の指定
	 */
	SearchResultListInfo getSearchResult(int startCellNo, boolean isResultAreaBack);

	/** 入力欄の表示更新 */
	void onUpdateEditLayout();

	/**
	 * No documentation accompanies the preview methods below. XmdfUIBase's own preview calls act
	 * only in book view status 1 or 2.
	 */
	public void previewDestroy();
	
	public void setXmdfDrawPreviewListener(XmdfDraw.XmdfDrawPreviewListener listener);
	public void setIsEnableDrawUpdate(boolean isEnable);
	
	public void previewSetting(FontInfo info,Rect rect);
	public void updatePreview(BookMark bookMark);
	
	/**
	 * Returns a listener type declared in GaijiListAdapter.
	 */
	public GaijiListAdapter.RequestGaijiImageListener getRequestGaijiImageListener();
}
