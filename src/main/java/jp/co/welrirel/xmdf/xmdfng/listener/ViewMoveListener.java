/*
 * Splits navigation between the abstract methods, which the view owner must implement, and default
 * methods that cost an implementer nothing. The first group of defaults only forwards each call
 * one-to-one to an abstract method, so a view may call either name and reach the same
 * implementation. The second group does nothing or answers false unless overridden, apart from
 * requestMove, which forwards. An implementer therefore writes only the abstract methods.
 * Overriding an alias on its own would make its two names behave differently.
 */
package jp.co.welrirel.xmdf.xmdfng.listener;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

import jp.co.welrirel.xmdf.xmdfng.util.BookmarkRecord;

/**
 * ビュー間の移動(前後のビュー、ページ、検索、カバー表示)をビューの持ち主へ伝えるリスナー。
 * 上半分は持ち主(BaseWebViewCallbacks)が実装するもの、下半分は各ビューが呼ぶ名前で、
 * 同じ働きのものは上半分へ渡し、それ以外は何もしない既定の実装を持ちます。
 */
public interface ViewMoveListener {

	public void moveToPrevView();
	/**
	 * viewMode receives the view id from moveTo and jumpTo, so any id passed to either alias
	 * arrives here unchanged.
	 */
	public void openPage(int viewMode, BookmarkRecord mark, int effect);
	public void removeContentView(View content);
	public void addContentView(View child, ViewGroup.LayoutParams params);
	public void showNaviPallet();
	public void resetScreen();
	public void moveToNextView();
	public boolean isExistViewId(int viewId);
	public boolean isNextSingleView();
	public boolean isPrevSingleView();
	public boolean hasNextTopView();
	public boolean hasPreviousChapterView();
	public boolean hasNextView();
	public boolean hasPrevView();
	public String getCurrentRateText();
	public OptionPanel getOptionPanel();
	public void endSearch();
	public void addSearchRound(int move);
	public boolean isSameViewNeighbor(boolean next);
	public void advanceSearchRound(boolean next);
	public boolean isSearchFromStart();
	public void onPageMoveFinished();
	public void setCoverBitmap(Bitmap coverBmp);
	public boolean isOptionPanelOpen();
	public void markCanUndo(boolean b);
	public void reopenCurrentView();
	public void setBlankCoverVisibility(int shown);

	/**
	 * Each alias forwards to exactly one abstract method with its arguments unchanged. Overriding
	 * the abstract method alone changes both names together.
	 */
	default void movePrevView() { moveToPrevView(); }
	default void moveNextView() { moveToNextView(); }
	/**
	 * moveTo and jumpTo are identical here: both open the page through openPage with the same
	 * three values.
	 */
	default void moveTo(int viewId, BookmarkRecord mark, int effect) { openPage(viewId, mark, effect); }
	default void jumpTo(int viewId, BookmarkRecord mark, int effect) { openPage(viewId, mark, effect); }
	/**
	 * canMoveTo and canJumpTo both reduce to isExistViewId, so they always agree for the same id.
	 */
	default boolean canMoveTo(int viewId) { return isExistViewId(viewId); }
	default boolean canJumpTo(int viewId) { return isExistViewId(viewId); }
	default void addLoadingView(View child, ViewGroup.LayoutParams params) { addContentView(child, params); }
	default void removeLoadingView(View child) { removeContentView(child); }
	default String getPageLabel() { return getCurrentRateText(); }
	default OptionPanel getTextSearchEffectListener() { return getOptionPanel(); }
	/**
	 * The int is passed straight through as setBlankCoverVisibility's shown argument, with no
	 * conversion.
	 */
	default void setCoverVisibility(int visibility) { setBlankCoverVisibility(visibility); }
	default void setCaptureBitmap(Bitmap bitmap) { setCoverBitmap(bitmap); }
	default void onViewMoved() { onPageMoveFinished(); }
	default void finishSearchMove() { endSearch(); }

	/**
	 * Unless overridden, the void methods from here on do nothing and the boolean ones return
	 * false. The one exception is requestMove.
	 */
	default void moveNext() {}
	default void movePrevious() {}
	default boolean canMoveNext() { return false; }
	default boolean canMovePrevious() { return false; }
	default boolean hasNext() { return false; }
	default boolean hasPrevious() { return false; }
	default void moveForward() {}
	default void moveBackward() {}
	default boolean canMoveForward() { return false; }
	default boolean canMoveBackward() { return false; }
	/**
	 * Answers isSameViewNeighbor for the same direction, so overriding isSameViewNeighbor changes
	 * this result too.
	 */
	default boolean requestMove(boolean forward) { return isSameViewNeighbor(forward); }
	default boolean checkMove(boolean next) { return false; }
	default void finishMove() {}
	default boolean isMoving() { return false; }
	default boolean isNaviActive() { return false; }
	default boolean isSearchStarted() { return false; }
	default void moveNextForSearch() {}
	default void movePrevForSearch() {}
	default void showSearchHitCount(int count) {}
	default void onSearchResult(boolean hadHit) {}
	default void notifyState(int state) {}
	default void notifyFullComplete() {}
	default void onEffectBitmap(Bitmap bitmap) {}
	default void showBitmap(Bitmap bitmap) {}
	default void attach() {}
	default void onSnapshot(Bitmap bitmap) {}
	default void onCaptureFinished() {}
	default boolean canHandleMissingFile() { return false; }
	default void onFileMissing() {}
	default void onBookOpened(boolean hasBook) {}
	default void onDestroy() {}
	default void onSwitchConfirmed() {}
	default void onCancelConfirmed() {}

	default void release() {}
}
